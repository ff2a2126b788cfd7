package com.belnezo.spoz.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mrwang.imageframe.ImageFrameHandler;

/**
 * Shows the frames of an ImageFrameHandler animation. startImageFrame hooks this view to the
 * handler and starts it; a handler given earlier is paused first.
 */
public class CustomImageFrameView extends ImageView {
    private ImageFrameHandler imageFrameHandler;

    public CustomImageFrameView(Context context) {
        super(context);
    }

    public CustomImageFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startImageFrame(ImageFrameHandler handler) {
        if (imageFrameHandler != null && imageFrameHandler != handler) {
            imageFrameHandler.pause();
        }
        imageFrameHandler = handler;
        handler.setOnImageLoadListener(new ImageFrameHandler.OnImageLoadListener() {
            @Override
            public void onImageLoad(BitmapDrawable drawable) {
                setImageDrawable(drawable);
            }

            @Override
            public void onPlayFinish() {
            }
        });
        handler.start();
    }

    /**
     * The animation stops with the view, so no frame is posted to a view that is gone.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (imageFrameHandler != null) {
            imageFrameHandler.pause();
        }
    }
}
