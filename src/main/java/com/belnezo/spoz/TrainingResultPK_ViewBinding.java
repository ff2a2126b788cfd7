/*
 * Binds the views of a TrainingResultPK screen to its fields with Butter Knife and releases them
 * in unbind. Most fields form four numbered slots, 1 to 4. Each slot has a block layout, a score
 * text, a small image, a text and a body image, plus hand, waist and foot point texts and layouts.
 * The constructor finds every view by id under one root, casts it to its field type and attaches
 * debounced click handlers to the share and back icons, both ending in onViewClicked. unbind must
 * be called once after binding to drop all those references and both listeners.
 */
package com.belnezo.spoz;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TrainingResultPK_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which treats null as already released.
   */
  private TrainingResultPK target;

  /**
   * Kept so that unbind can detach the share icon's click listener.
   */
  private View shareIvView;

  /**
   * Plays the same role for the back icon.
   */
  private View backIvView;

  /**
   * Resolves ids against the window's decor view, so the activity's layout must already be set and
   * must hold every required id.
   */
  public TrainingResultPK_ViewBinding(TrainingResultPK target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because the anonymous click listeners below capture it.
   */
  public TrainingResultPK_ViewBinding(final TrainingResultPK target, View source) {
    this.target = target;

    View view;
    // A missing id makes the lookup throw an IllegalStateException that quotes the description
    // string, and a view of the wrong type fails its cast. Layout mismatches therefore surface as
    // soon as the screen binds.
    target.resultSv = Utils.findRequiredViewAsType(source, R.id.result_sv, "field 'resultSv'", ScrollView.class);
    target.next_iv = Utils.findRequiredViewAsType(source, R.id.next_iv, "field 'next_iv'", ImageView.class);
    // Slot 1 is bound as its container, score text, small image and text; slots 2 to 4 repeat this
    // order with their own ids.
    target.block_top1 = Utils.findRequiredViewAsType(source, R.id.block_top1, "field 'block_top1'", LinearLayout.class);
    target.textViewsScoreOne = Utils.findRequiredViewAsType(source, R.id.textViewsScoreOne, "field 'textViewsScoreOne'", TextView.class);
    target.smallpeople1 = Utils.findRequiredViewAsType(source, R.id.smallpeople1, "field 'smallpeople1'", ImageView.class);
    target.p1_text = Utils.findRequiredViewAsType(source, R.id.p1_text, "field 'p1_text'", TextView.class);
    target.block_top2 = Utils.findRequiredViewAsType(source, R.id.block_top2, "field 'block_top2'", LinearLayout.class);
    target.textViewsScoreTwo = Utils.findRequiredViewAsType(source, R.id.textViewsScoreTwo, "field 'textViewsScoreTwo'", TextView.class);
    target.smallpeople2 = Utils.findRequiredViewAsType(source, R.id.smallpeople2, "field 'smallpeople2'", ImageView.class);
    target.p2_text = Utils.findRequiredViewAsType(source, R.id.p2_text, "field 'p2_text'", TextView.class);
    target.block_top3 = Utils.findRequiredViewAsType(source, R.id.block_top3, "field 'block_top3'", LinearLayout.class);
    target.textViewsScoreThree = Utils.findRequiredViewAsType(source, R.id.textViewsScoreThree, "field 'textViewsScoreThree'", TextView.class);
    target.smallpeople3 = Utils.findRequiredViewAsType(source, R.id.smallpeople3, "field 'smallpeople3'", ImageView.class);
    target.p3_text = Utils.findRequiredViewAsType(source, R.id.p3_text, "field 'p3_text'", TextView.class);
    target.block_top4 = Utils.findRequiredViewAsType(source, R.id.block_top4, "field 'block_top4'", LinearLayout.class);
    // The fourth score uses the spelling textViewsScoreFore for both its id and its field, and
    // every reference must use that spelling.
    target.textViewsScoreFore = Utils.findRequiredViewAsType(source, R.id.textViewsScoreFore, "field 'textViewsScoreFore'", TextView.class);
    target.smallpeople4 = Utils.findRequiredViewAsType(source, R.id.smallpeople4, "field 'smallpeople4'", ImageView.class);
    target.p4_text = Utils.findRequiredViewAsType(source, R.id.p4_text, "field 'p4_text'", TextView.class);
    // These are single views, not per slot.
    target.nextVideoLl = Utils.findRequiredViewAsType(source, R.id.next_video_ll, "field 'nextVideoLl'", LinearLayout.class);
    target.countdown_iv = Utils.findRequiredViewAsType(source, R.id.countdown_iv, "field 'countdown_iv'", ImageView.class);
    target.nextVideoTv = Utils.findRequiredViewAsType(source, R.id.next_video_tv, "field 'nextVideoTv'", TextView.class);
    // The share icon is looked up as a plain View and kept in shareIvView for unbind. It is then
    // checked as an ImageView before being stored in the field.
    view = Utils.findRequiredView(source, R.id.share_iv, "field 'share_iv' and method 'onViewClicked'");
    target.share_iv = Utils.castView(view, R.id.share_iv, "field 'share_iv'", ImageView.class);
    shareIvView = view;
    // The debounced listener forwards the tapped view to onViewClicked, the same method that the
    // back icon uses.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.replayTv = Utils.findRequiredViewAsType(source, R.id.replay_tv, "field 'replayTv'", TextView.class);
    // The back icon follows the share icon's pattern and keeps its view in backIvView.
    view = Utils.findRequiredView(source, R.id.back_iv, "field 'back_iv' and method 'onViewClicked'");
    target.back_iv = Utils.castView(view, R.id.back_iv, "field 'back_iv'", ImageView.class);
    backIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // shareView is bound as a plain View with no cast, so any view type with this id fits it.
    target.shareView = Utils.findRequiredView(source, R.id.share_view, "field 'shareView'");
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoView.class);
    target.commentTv = Utils.findRequiredViewAsType(source, R.id.comment_tv, "field 'commentTv'", TextView.class);
    // One body image per slot, bound in slot order 1 to 4.
    target.p1_body = Utils.findRequiredViewAsType(source, R.id.p1_body, "field 'p1_body'", ImageView.class);
    target.p2_body = Utils.findRequiredViewAsType(source, R.id.p2_body, "field 'p2_body'", ImageView.class);
    target.p3_body = Utils.findRequiredViewAsType(source, R.id.p3_body, "field 'p3_body'", ImageView.class);
    target.p4_body = Utils.findRequiredViewAsType(source, R.id.p4_body, "field 'p4_body'", ImageView.class);
    // Hand, waist and foot point texts, three per slot and twelve in all.
    target.p1_text_hand_point = Utils.findRequiredViewAsType(source, R.id.p1_text_hand_point, "field 'p1_text_hand_point'", TextView.class);
    target.p1_text_waist_point = Utils.findRequiredViewAsType(source, R.id.p1_text_waist_point, "field 'p1_text_waist_point'", TextView.class);
    target.p1_text_foot_point = Utils.findRequiredViewAsType(source, R.id.p1_text_foot_point, "field 'p1_text_foot_point'", TextView.class);
    target.p2_text_hand_point = Utils.findRequiredViewAsType(source, R.id.p2_text_hand_point, "field 'p2_text_hand_point'", TextView.class);
    target.p2_text_waist_point = Utils.findRequiredViewAsType(source, R.id.p2_text_waist_point, "field 'p2_text_waist_point'", TextView.class);
    target.p2_text_foot_point = Utils.findRequiredViewAsType(source, R.id.p2_text_foot_point, "field 'p2_text_foot_point'", TextView.class);
    target.p3_text_hand_point = Utils.findRequiredViewAsType(source, R.id.p3_text_hand_point, "field 'p3_text_hand_point'", TextView.class);
    target.p3_text_waist_point = Utils.findRequiredViewAsType(source, R.id.p3_text_waist_point, "field 'p3_text_waist_point'", TextView.class);
    target.p3_text_foot_point = Utils.findRequiredViewAsType(source, R.id.p3_text_foot_point, "field 'p3_text_foot_point'", TextView.class);
    target.p4_text_hand_point = Utils.findRequiredViewAsType(source, R.id.p4_text_hand_point, "field 'p4_text_hand_point'", TextView.class);
    target.p4_text_waist_point = Utils.findRequiredViewAsType(source, R.id.p4_text_waist_point, "field 'p4_text_waist_point'", TextView.class);
    target.p4_text_foot_point = Utils.findRequiredViewAsType(source, R.id.p4_text_foot_point, "field 'p4_text_foot_point'", TextView.class);
    // Hand, waist and foot layouts, again twelve, in the same slot and part order as the texts
    // above.
    target.p1_hand_point_l = Utils.findRequiredViewAsType(source, R.id.p1_hand_point_l, "field 'p1_hand_point_l'", LinearLayout.class);
    target.p1_waist_point_l = Utils.findRequiredViewAsType(source, R.id.p1_waist_point_l, "field 'p1_waist_point_l'", LinearLayout.class);
    target.p1_foot_point_l = Utils.findRequiredViewAsType(source, R.id.p1_foot_point_l, "field 'p1_foot_point_l'", LinearLayout.class);
    target.p2_hand_point_l = Utils.findRequiredViewAsType(source, R.id.p2_hand_point_l, "field 'p2_hand_point_l'", LinearLayout.class);
    target.p2_waist_point_l = Utils.findRequiredViewAsType(source, R.id.p2_waist_point_l, "field 'p2_waist_point_l'", LinearLayout.class);
    target.p2_foot_point_l = Utils.findRequiredViewAsType(source, R.id.p2_foot_point_l, "field 'p2_foot_point_l'", LinearLayout.class);
    target.p3_hand_point_l = Utils.findRequiredViewAsType(source, R.id.p3_hand_point_l, "field 'p3_hand_point_l'", LinearLayout.class);
    target.p3_waist_point_l = Utils.findRequiredViewAsType(source, R.id.p3_waist_point_l, "field 'p3_waist_point_l'", LinearLayout.class);
    target.p3_foot_point_l = Utils.findRequiredViewAsType(source, R.id.p3_foot_point_l, "field 'p3_foot_point_l'", LinearLayout.class);
    target.p4_hand_point_l = Utils.findRequiredViewAsType(source, R.id.p4_hand_point_l, "field 'p4_hand_point_l'", LinearLayout.class);
    target.p4_waist_point_l = Utils.findRequiredViewAsType(source, R.id.p4_waist_point_l, "field 'p4_waist_point_l'", LinearLayout.class);
    target.p4_foot_point_l = Utils.findRequiredViewAsType(source, R.id.p4_foot_point_l, "field 'p4_foot_point_l'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Reads and nulls the target first, so a second unbind call throws an IllegalStateException.
    TrainingResultPK target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here; keep both lists in step when a view is
    // added or removed.
    target.resultSv = null;
    target.next_iv = null;
    target.block_top1 = null;
    target.textViewsScoreOne = null;
    target.smallpeople1 = null;
    target.p1_text = null;
    target.block_top2 = null;
    target.textViewsScoreTwo = null;
    target.smallpeople2 = null;
    target.p2_text = null;
    target.block_top3 = null;
    target.textViewsScoreThree = null;
    target.smallpeople3 = null;
    target.p3_text = null;
    target.block_top4 = null;
    target.textViewsScoreFore = null;
    target.smallpeople4 = null;
    target.p4_text = null;
    target.nextVideoLl = null;
    target.countdown_iv = null;
    target.nextVideoTv = null;
    target.share_iv = null;
    target.replayTv = null;
    target.back_iv = null;
    target.shareView = null;
    target.videoView = null;
    target.commentTv = null;
    // Next come the body images, the twelve point texts and the twelve point layouts, in the order
    // they were bound.
    target.p1_body = null;
    target.p2_body = null;
    target.p3_body = null;
    target.p4_body = null;
    target.p1_text_hand_point = null;
    target.p1_text_waist_point = null;
    target.p1_text_foot_point = null;
    target.p2_text_hand_point = null;
    target.p2_text_waist_point = null;
    target.p2_text_foot_point = null;
    target.p3_text_hand_point = null;
    target.p3_text_waist_point = null;
    target.p3_text_foot_point = null;
    target.p4_text_hand_point = null;
    target.p4_text_waist_point = null;
    target.p4_text_foot_point = null;
    target.p1_hand_point_l = null;
    target.p1_waist_point_l = null;
    target.p1_foot_point_l = null;
    target.p2_hand_point_l = null;
    target.p2_waist_point_l = null;
    target.p2_foot_point_l = null;
    target.p3_hand_point_l = null;
    target.p3_waist_point_l = null;
    target.p3_foot_point_l = null;
    target.p4_hand_point_l = null;
    target.p4_waist_point_l = null;
    target.p4_foot_point_l = null;

    // Each listener captures target, so both are detached before the stored views are dropped.
    shareIvView.setOnClickListener(null);
    shareIvView = null;
    backIvView.setOnClickListener(null);
    backIvView = null;
  }
}
