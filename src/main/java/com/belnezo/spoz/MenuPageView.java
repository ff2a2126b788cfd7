/*
 * Builds one page of a menu grid that shows up to four group entries, taken from indices
 * pagePosition*4 to pagePosition*4+3 of a list that is first padded with nulls to a multiple of
 * four. Each filled slot gets a picture from the app files directory (or a placeholder plus a
 * delayed background download), a title, an introduction, a "more" button that opens TeamActivity,
 * and a click handler that passes the entry and a needDownload flag to the listener set through
 * setOnItemClickListener. The flag and the visible "new" badge come from comparing timestamps read
 * from GroupVideoTimestampDataDB and GroupListDataDB; both are opened for the whole build and
 * closed in a finally block. On TV-style builds (Global.IsTOP or Global.IsOTT) the slots are wired
 * for D-pad focus, and the slot last chosen, kept in MyVariable.music_menu_page_focus_item[1],
 * regains focus; otherwise focus is turned off.
 */
package com.belnezo.spoz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnezo.spoz.data.GroupListData;
import com.belnezo.spoz.db.GroupListDataDB;
import com.belnezo.spoz.db.GroupVideoTimestampDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;

/**
 * Slots 1 and 2 form the top row under btn_top, and slots 3 and 4 form the bottom row, as the
 * focus links below show.
 */
public class MenuPageView extends LinearLayout {//單個頁面view

    /**
     * Holds the padded list, which is the same object as the caller's list, because addBlank
     * appends to it in place and returns it.
     */
    ArrayList<GroupListData> groupListDatas;
    /**
     * Read when a click happens rather than at construction, so a listener set after the
     * constructor still receives clicks; while it is null, item clicks do nothing.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Only consulted on non-TV builds, to work out downloadFinish for each slot.
     */
    private VideoDataDB videoDataDB;
    /**
     * Absolute path of the app's internal files directory; each entry's picture path is appended
     * to it after a slash.
     */
    private String PATH;
    Context mContext;

    /**
     * pagePosition picks which block of four entries is shown; btn_top is the shared top button,
     * and this constructor sets its focus links to slot 1.
     */
    public MenuPageView(Context context, final ArrayList<GroupListData> groupListDatas, int pagePosition, final ImageView btn_top) {
        super(context);
        mContext = context;
        PATH = String.valueOf(context.getFilesDir().getAbsolutePath());
        // addBlank changes the passed list itself, so the groupListDatas parameter indexed below
        // is the padded list too; without padding, a last page with fewer than four entries would
        // throw on get.
        this.groupListDatas = addBlank(groupListDatas);//增加空Layout
        videoDataDB = new VideoDataDB(context);
        // Inflated with no parent, so it is not attached until addView at the end, after all four
        // slots are filled.
        View menuPageView = LayoutInflater.from(context).inflate(R.layout.include_menu, null);
        // Likewise pagePosition 2 gives indices 8 to 11.
        int position = pagePosition * 4;//第一頁 position=0  第二頁 position=4

        // An empty list stays empty after padding, because 0 is already a multiple of four, so
        // nothing is inflated into this view and neither database is opened.
        if (groupListDatas.size() != 0) {
            final GroupVideoTimestampDataDB groupVideoTimestampDataDB = new GroupVideoTimestampDataDB(context);
            final GroupListDataDB groupListDataDB = new GroupListDataDB(context);

            // There is no catch here. An index past the end of the list, or a non-numeric
            // timestamp in Integer.valueOf, ends construction with an exception, but the finally
            // block still closes both databases first.
            try {
                final GroupListData data_1 = groupListDatas.get(position);
                final View layout_1 = menuPageView.findViewById(R.id.item_1_layout);
                // Null marks a padding slot; INVISIBLE keeps its space, so the filled slots stay
                // in their grid positions.
                if (data_1 == null) {
                    layout_1.setVisibility(INVISIBLE);//將其他item設為透明
                } else {
                    ImageView img_1 = layout_1.findViewById(R.id.item_background_iv);
                    // The stored picture path is relative, so it is joined to the files directory,
                    // e.g. "pics/a.png" becomes PATH + "/pics/a.png".
                    String pathName = PATH + "/" + data_1.getPicturePath();
                    if (MyVariable.deBugMode)
                        Log.d("devlog", "20250107 1106 pathName=" + pathName);

                    // decodeFile returns null when the file is missing or cannot be decoded, and
                    // that null selects the download branch.
                    final Bitmap bitmap_1 = BitmapFactory.decodeFile(pathName);
                    if (bitmap_1 != null) {
                        img_1.setImageBitmap(bitmap_1);
                    } else {
                        // The Handler is bound to the thread running the constructor, and 500 ms
                        // later it starts a download of this entry's picture. A fresh
                        // GroupListDataDB is opened inside because the outer one has been closed
                        // by the finally block before this runs; each callback closes the fresh
                        // one.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                final GroupListDataDB groupListDataDB = new GroupListDataDB(context);
                                groupListDataDB.downloadSpecifyPic(data_1, new GroupListDataDB.onDownloadPictureCallBack() {
                                    @Override
                                    public void downloadPictureFinish() {
                                        groupListDataDB.close();
                                    }

                                    @Override
                                    public void downloadPictureFail() {
                                        groupListDataDB.close();
                                    }
                                });

                            }
                        }, 500);
                        // Placeholder shown at once. Neither download callback touches img_1, so
                        // this instance keeps the placeholder even when the download succeeds.
                        img_1.setImageResource(R.mipmap.mainmenu_btn_a_spoz);
                    }

                    TextView title_1 = layout_1.findViewById(R.id.title_tv);
                    title_1.setText(data_1.getTopicName());

                    TextView intro_1 = layout_1.findViewById(R.id.intro_tv);
                    intro_1.setText(data_1.getTopicIntroduction());

                    final TextView more_1 = layout_1.findViewById(R.id.more_tv);
                    // The "more" button records slot 0 as the focused item, then opens
                    // TeamActivity with the entry under the "data" extra. FLAG_ACTIVITY_NEW_TASK
                    // lets startActivity work when context is not an Activity.
                    more_1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Recorded before leaving, so that on TV builds a rebuilt page puts
                            // focus back on this slot.
                            MyVariable.music_menu_page_focus_item[1] = 0;
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent(context, TeamActivity.class);
                            intent.putExtra("data", data_1);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent.putExtras(bundle));
                        }
                    });

                    //是否已下載
                    final TextView tv_new_1 = menuPageView.findViewById(R.id.new_tv);
                    // Stays false on TV builds, because only the else branch below assigns it.
                    boolean downloadFinish = false;
                    // D-pad wiring: each slot moves down to its own "more" button and up to the
                    // row above, or to btn_top for the top row.
                    if (Global.IsTOP || Global.IsOTT) {
                        // Index 1 of the static array holds the slot number, 0 to 3, written by
                        // the click handlers; a match restores focus to this slot.
                        if (MyVariable.music_menu_page_focus_item[1] == 0) {
                            layout_1.requestFocus();
                        }
                        // Up and forward from the first slot both lead to btn_top.
                        layout_1.setNextFocusUpId(btn_top.getId());
                        layout_1.setNextFocusForwardId(btn_top.getId());
                        layout_1.setNextFocusDownId(more_1.getId());

                        more_1.setNextFocusUpId(layout_1.getId());

                        // btn_top is shared by every page, and each page built rewrites these
                        // links. Every page inflates the same layout, so layout_1.getId() gives
                        // the same id on all of them.
                        btn_top.setNextFocusDownId(layout_1.getId());
                        btn_top.setNextFocusLeftId(layout_1.getId());
                    } else {
                        // Touch builds: neither the slot nor its button can take focus, so clicks
                        // come only from touch.
                        layout_1.setFocusable(false);
                        more_1.setFocusable(false);
                        // True when getNoVideoData returns at least one row for this entry's video
                        // type, and that alone marks the slot new.
                        downloadFinish = videoDataDB.getNoVideoData(data_1.getVideoType()).size() > 0;
                    }

                    // If MusicMenuActivity.needReDownloadVideoType is null, equals gives false; a
                    // null video type on the entry would throw here instead.
                    Boolean needReDownload = data_1.getVideoType().equals(MusicMenuActivity.needReDownloadVideoType);
                    // Both timestamps are stored as strings and parsed here. For example "1600"
                    // becomes 1600, while a non-numeric string throws NumberFormatException and
                    // aborts the whole page.
                    int getVideo_timestamp = Integer.valueOf(groupVideoTimestampDataDB.getTimesTamp(data_1.getVideoType()));
                    // Looked up by both video type and song language, so two entries with the same
                    // type but different languages can compare differently against the same video
                    // timestamp.
                    int getGroupListTimestamp = Integer.valueOf(groupListDataDB.getVideoTimesTamp(data_1.getVideoType(), data_1.getSongLanguage()));

                    if (MyVariable.deBugMode) {
                        Log.d("MenuPage_", data_1.getVideoType() + "  DownloadFinish:" + downloadFinish + " , needReDownload:" + needReDownload + " , VideoTimestamp:" + getVideo_timestamp + " , ListTimeStamp:" + getGroupListTimestamp);
                    }
                    // Marks the slot as new, and passes needDownload=true, in four cases: the list
                    // timestamp is 0, it is newer than the stored video timestamp, downloadFinish
                    // is set, or the type matches MusicMenuActivity.needReDownloadVideoType. Example:
                    // list 1700 against video 1600 gives true; 1600 against 1600 with both flags
                    // false gives false.
                    if (getGroupListTimestamp == 0 || getGroupListTimestamp > getVideo_timestamp || downloadFinish || needReDownload) {
                        tv_new_1.setVisibility(VISIBLE);
                        // The listener receives needDownload=true. The focus slot is recorded only
                        // when a listener exists.
                        layout_1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onItemClickListener != null) {
                                    MyVariable.music_menu_page_focus_item[1] = 0;
                                    onItemClickListener.onItemClick(data_1, true);
                                }
                            }
                        });
                    } else {
                        tv_new_1.setVisibility(INVISIBLE);
                        // Same handler as above, except that the listener receives
                        // needDownload=false.
                        layout_1.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onItemClickListener != null) {
                                    MyVariable.music_menu_page_focus_item[1] = 0;
                                    onItemClickListener.onItemClick(data_1, false);
                                }
                            }
                        });
                    }
                }

                // Slot 2 repeats slot 1's steps for index position+1. It differs only in the
                // recorded slot number 1 and in its focus links.
                final GroupListData data_2 = groupListDatas.get(position + 1);
                final View layout_2 = menuPageView.findViewById(R.id.item_2_layout);
                if (data_2 == null) {
                    layout_2.setVisibility(INVISIBLE);//將其他item設為透明
                } else {
                    ImageView img_2 = layout_2.findViewById(R.id.item_background_iv);
                    final Bitmap bitmap_2 = BitmapFactory.decodeFile(PATH + "/" + data_2.getPicturePath());
                    if (bitmap_2 != null) {
                        img_2.setImageBitmap(bitmap_2);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                final GroupListDataDB groupListDataDB = new GroupListDataDB(context);
                                groupListDataDB.downloadSpecifyPic(data_2, new GroupListDataDB.onDownloadPictureCallBack() {
                                    @Override
                                    public void downloadPictureFinish() {
                                        groupListDataDB.close();
                                    }

                                    @Override
                                    public void downloadPictureFail() {
                                        groupListDataDB.close();
                                    }
                                });

                            }
                        }, 500);
                        img_2.setImageResource(R.mipmap.mainmenu_btn_a_spoz);
                    }

                    TextView title_2 = layout_2.findViewById(R.id.title_tv);
                    title_2.setText(data_2.getTopicName());

                    TextView intro_2 = layout_2.findViewById(R.id.intro_tv);
                    intro_2.setText(data_2.getTopicIntroduction());

                    final TextView more_2 = layout_2.findViewById(R.id.more_tv);
                    more_2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyVariable.music_menu_page_focus_item[1] = 1;
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent(context, TeamActivity.class);
                            intent.putExtra("data", data_2);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent.putExtras(bundle));
                        }
                    });

                    //是否已下載
                    TextView tv_new_2 = layout_2.findViewById(R.id.new_tv);
                    boolean downloadFinish = false;
                    if (Global.IsTOP || Global.IsOTT) {
                        // Restores focus here when slot 1 (index 1) was the one last chosen.
                        if (MyVariable.music_menu_page_focus_item[1] == 1) {
                            layout_2.requestFocus();
                        }
                        // Up goes to btn_top like slot 1, but no forward link is set for this
                        // slot.
                        layout_2.setNextFocusUpId(btn_top.getId());
                        layout_2.setNextFocusDownId(more_2.getId());

                        more_2.setNextFocusUpId(layout_2.getId());

                        // Left from slot 2's "more" button goes to slot 1, the slot beside it.
                        more_2.setNextFocusLeftId(layout_1.getId());
                    } else {
                        layout_2.setFocusable(false);
                        more_2.setFocusable(false);
                        downloadFinish = videoDataDB.getNoVideoData(data_2.getVideoType()).size() > 0;
                    }

                    Boolean needReDownload = data_2.getVideoType().equals(MusicMenuActivity.needReDownloadVideoType);
                    int getVideo_timestamp = Integer.valueOf(groupVideoTimestampDataDB.getTimesTamp(data_2.getVideoType()));
                    int getGroupListTimestamp = Integer.valueOf(groupListDataDB.getVideoTimesTamp(data_2.getVideoType(), data_2.getSongLanguage()));
                    if (MyVariable.deBugMode) {
                        Log.d("MenuPage_", data_2.getVideoType() + "  DownloadFinish:" + downloadFinish + " , needReDownload:" + needReDownload + " , VideoTimestamp:" + getVideo_timestamp + " , ListTimeStamp:" + getGroupListTimestamp);
                    }


                    // Same four-way test as slot 1. For example, a list timestamp of 0 marks the
                    // slot new whatever the video timestamp is.
                    if (getGroupListTimestamp == 0 || getGroupListTimestamp > getVideo_timestamp || downloadFinish || needReDownload) {
                        tv_new_2.setVisibility(VISIBLE);
                        layout_2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onItemClickListener != null) {
                                    // Slot number 1 is stored, so this second slot regains focus
                                    // on TV builds.
                                    MyVariable.music_menu_page_focus_item[1] = 1;
                                    onItemClickListener.onItemClick(data_2, true);
                                }
                            }
                        });
                    } else {
                        tv_new_2.setVisibility(INVISIBLE);
                        layout_2.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onItemClickListener != null) {
                                    MyVariable.music_menu_page_focus_item[1] = 1;
                                    onItemClickListener.onItemClick(data_2, false);
                                }
                            }
                        });
                    }
                }

                // Slot 3 starts the bottom row at index position+2.
                final GroupListData data_3 = groupListDatas.get(position + 2);
                final View layout_3 = menuPageView.findViewById(R.id.item_3_layout);
                if (data_3 == null) {
                    layout_3.setVisibility(INVISIBLE);//將其他item設為透明
                } else {
                    ImageView img_3 = layout_3.findViewById(R.id.item_background_iv);
                    final Bitmap bitmap_3 = BitmapFactory.decodeFile(PATH + "/" + data_3.getPicturePath());
                    if (bitmap_3 != null) {
                        img_3.setImageBitmap(bitmap_3);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                final GroupListDataDB groupListDataDB = new GroupListDataDB(context);
                                groupListDataDB.downloadSpecifyPic(data_3, new GroupListDataDB.onDownloadPictureCallBack() {
                                    @Override
                                    public void downloadPictureFinish() {
                                        groupListDataDB.close();
                                    }

                                    @Override
                                    public void downloadPictureFail() {
                                        groupListDataDB.close();
                                    }
                                });

                            }
                        }, 500);
                        img_3.setImageResource(R.mipmap.mainmenu_btn_a_spoz);
                    }

                    TextView title_3 = layout_3.findViewById(R.id.title_tv);
                    title_3.setText(data_3.getTopicName());

                    TextView intro_3 = layout_3.findViewById(R.id.intro_tv);
                    intro_3.setText(data_3.getTopicIntroduction());

                    final TextView more_3 = layout_3.findViewById(R.id.more_tv);
                    more_3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyVariable.music_menu_page_focus_item[1] = 2;
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent(context, TeamActivity.class);
                            intent.putExtra("data", data_3);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent.putExtras(bundle));
                        }
                    });

                    //是否已下載
                    TextView tv_new_3 = layout_3.findViewById(R.id.new_tv);
                    boolean downloadFinish = false;
                    if (Global.IsTOP || Global.IsOTT) {
                        if (MyVariable.music_menu_page_focus_item[1] == 2) {
                            layout_3.requestFocus();
                        }
                        // Up and forward go to slot 1, the slot above, instead of btn_top.
                        layout_3.setNextFocusUpId(layout_1.getId());
                        layout_3.setNextFocusForwardId(layout_1.getId());
                        layout_3.setNextFocusDownId(more_3.getId());

                        more_3.setNextFocusUpId(layout_3.getId());

                        // Left from slot 3's "more" button jumps to slot 2, the last slot of the
                        // row above.
                        more_3.setNextFocusLeftId(layout_2.getId());
                    } else {
                        layout_3.setFocusable(false);
                        more_3.setFocusable(false);
                        downloadFinish = videoDataDB.getNoVideoData(data_3.getVideoType()).size() > 0;
                    }

                    Boolean needReDownload = data_3.getVideoType().equals(MusicMenuActivity.needReDownloadVideoType);
                    int getVideo_timestamp = Integer.valueOf(groupVideoTimestampDataDB.getTimesTamp(data_3.getVideoType()));
                    int getGroupListTimestamp = Integer.valueOf(groupListDataDB.getVideoTimesTamp(data_3.getVideoType(), data_3.getSongLanguage()));
                    if (MyVariable.deBugMode) {
                        Log.d("MenuPage_", data_3.getVideoType() + "  DownloadFinish:" + downloadFinish + " , needReDownload:" + needReDownload + " , VideoTimestamp:" + getVideo_timestamp + " , ListTimeStamp:" + getGroupListTimestamp);
                    }

                    // Example: list timestamp 1700 against video timestamp 1700 with both flags
                    // false fails every test, so the badge is hidden and needDownload is false.
                    if (getGroupListTimestamp == 0 || getGroupListTimestamp > getVideo_timestamp || downloadFinish || needReDownload) {
                        tv_new_3.setVisibility(VISIBLE);
                        layout_3.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onItemClickListener != null) {
                                    MyVariable.music_menu_page_focus_item[1] = 2;
                                    onItemClickListener.onItemClick(data_3, true);
                                }
                            }
                        });
                    } else {
                        tv_new_3.setVisibility(INVISIBLE);
                        layout_3.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onItemClickListener != null) {
                                    MyVariable.music_menu_page_focus_item[1] = 2;
                                    onItemClickListener.onItemClick(data_3, false);
                                }
                            }
                        });
                    }
                }

                // Slot 4 is the last on the page, at index position+3. layout_4 is not final
                // because no later slot links to it.
                final GroupListData data_4 = groupListDatas.get(position + 3);
                View layout_4 = menuPageView.findViewById(R.id.item_4_layout);
                if (data_4 == null) {
                    layout_4.setVisibility(INVISIBLE);//將其他item設為透明
                } else {
                    ImageView img_4 = layout_4.findViewById(R.id.item_background_iv);
                    final Bitmap bitmap_4 = BitmapFactory.decodeFile(PATH + "/" + data_4.getPicturePath());
                    if (bitmap_4 != null) {
                        img_4.setImageBitmap(bitmap_4);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                final GroupListDataDB groupListDataDB = new GroupListDataDB(context);
                                groupListDataDB.downloadSpecifyPic(data_4, new GroupListDataDB.onDownloadPictureCallBack() {
                                    @Override
                                    public void downloadPictureFinish() {
                                        groupListDataDB.close();
                                    }

                                    @Override
                                    public void downloadPictureFail() {
                                        groupListDataDB.close();
                                    }
                                });

                            }
                        }, 500);
                        img_4.setImageResource(R.mipmap.mainmenu_btn_a_spoz);
                    }

                    TextView title_4 = layout_4.findViewById(R.id.title_tv);
                    title_4.setText(data_4.getTopicName());

                    TextView intro_4 = layout_4.findViewById(R.id.intro_tv);
                    intro_4.setText(data_4.getTopicIntroduction());

                    final TextView more_4 = layout_4.findViewById(R.id.more_tv);
                    more_4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MyVariable.music_menu_page_focus_item[1] = 3;
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent(context, TeamActivity.class);
                            intent.putExtra("data", data_4);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent.putExtras(bundle));
                        }
                    });

                    //是否已下載
                    TextView tv_new_4 = layout_4.findViewById(R.id.new_tv);
                    boolean downloadFinish = false;
                    if (Global.IsTOP || Global.IsOTT) {
                        if (MyVariable.music_menu_page_focus_item[1] == 3) {
                            layout_4.requestFocus();
                        }
                        // Up goes to slot 2 directly above; no forward link is set.
                        layout_4.setNextFocusUpId(layout_2.getId());
                        layout_4.setNextFocusDownId(more_4.getId());

                        more_4.setNextFocusUpId(layout_4.getId());

                        // Left from slot 4's "more" button goes to slot 3.
                        more_4.setNextFocusLeftId(layout_3.getId());
                    } else {
                        layout_4.setFocusable(false);
                        more_4.setFocusable(false);
                        downloadFinish = videoDataDB.getNoVideoData(data_4.getVideoType()).size() > 0;
                    }

                    Boolean needReDownload = data_4.getVideoType().equals(MusicMenuActivity.needReDownloadVideoType);
                    int getVideo_timestamp = Integer.valueOf(groupVideoTimestampDataDB.getTimesTamp(data_4.getVideoType()));
                    int getGroupListTimestamp = Integer.valueOf(groupListDataDB.getVideoTimesTamp(data_4.getVideoType(), data_4.getSongLanguage()));
                    if (MyVariable.deBugMode) {
                        Log.d("MenuPage_", data_4.getVideoType() + "  DownloadFinish:" + downloadFinish + " , needReDownload:" + needReDownload + " , VideoTimestamp:" + getVideo_timestamp + " , ListTimeStamp:" + getGroupListTimestamp);
                    }

                    // Example: list timestamp 1600 against video timestamp 1700 shows the badge
                    // only if downloadFinish or needReDownload is true.
                    if (getGroupListTimestamp == 0 || getGroupListTimestamp > getVideo_timestamp || downloadFinish || needReDownload) {
                        tv_new_4.setVisibility(VISIBLE);
                        layout_4.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onItemClickListener != null) {
                                    MyVariable.music_menu_page_focus_item[1] = 3;
                                    onItemClickListener.onItemClick(data_4, true);
                                }
                            }
                        });
                    } else {
                        tv_new_4.setVisibility(INVISIBLE);
                        layout_4.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onItemClickListener != null) {
                                    MyVariable.music_menu_page_focus_item[1] = 3;
                                    onItemClickListener.onItemClick(data_4, false);
                                }
                            }
                        });
                    }
                }

                // Attached only after all four slots are built; an exception above leaves this
                // view with no child.
                addView(menuPageView);
            } finally {
                // Runs on both success and exception. The delayed picture downloads use their own
                // database instances, so closing these does not affect them.
                groupVideoTimestampDataDB.close();
                groupListDataDB.close();
            }
        }
    }

    /**
     * Pads the list in place with nulls until its size is a multiple of four, and returns the same
     * list. Example: 6 entries get two nulls to reach 8, so page 1 shows indices 4 and 5 and hides
     * slots 3 and 4. A list whose size is already a multiple of four, including an empty one, is
     * left unchanged, so a second call adds nothing.
     */
    private ArrayList<GroupListData> addBlank(ArrayList<GroupListData> groupListDatas) {
        //防呆機制 當data不是4的倍數 則以null塞到4的倍數為止

        while (groupListDatas.size() % 4 != 0) {
            groupListDatas.add(null);
        }
        return groupListDatas;
    }

    /**
     * Can be called at any time after construction, because the click handlers read the field only
     * when clicked.
     */
    void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * needDownload is true exactly when the slot showed the "new" badge, that is, when the
     * timestamp test took its first branch.
     */
    interface OnItemClickListener {
        /**
         * data is always the non-null entry of the clicked slot, since padding slots get no click
         * handler.
         */
        void onItemClick(GroupListData data, Boolean needDownload);
    }
}
