// Stand-in for the ImageFrame frame-animation library (com.mrwang.imageframe), which no registry serves; written from
// PrepareTrainingActivity's calls. It decodes the given drawables in turn and hands each frame, on the main thread,
// to the listener that the view installs (CustomImageFrameView.startImageFrame), at FPS frames a second, looping
// or stopping on the last frame as set. With the LRU cache open, decoded frames are kept for the next rounds.
package com.mrwang.imageframe;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

public class ImageFrameHandler {

    public static final int FPS = 30;

    public interface OnImageLoadListener {
        void onImageLoad(BitmapDrawable drawable);

        void onPlayFinish();
    }

    public static class ResourceHandlerBuilder {
        private final Resources mResources;
        private final int[] mResIds;
        private boolean mLoop = false;
        private boolean mOpenLruCache = false;

        public ResourceHandlerBuilder(Resources resources, int[] resIds) {
            mResources = resources;
            mResIds = resIds;
        }

        public ResourceHandlerBuilder setLoop(boolean loop) {
            mLoop = loop;
            return this;
        }

        public ResourceHandlerBuilder openLruCache(boolean openLruCache) {
            mOpenLruCache = openLruCache;
            return this;
        }

        public ImageFrameHandler build() {
            return new ImageFrameHandler(mResources, mResIds, mLoop, mOpenLruCache);
        }
    }

    private final Resources mResources;
    private final int[] mResIds;
    private final boolean mLoop;
    private final LruCache<Integer, BitmapDrawable> mCache;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnImageLoadListener mListener;
    private int mIndex = 0;
    private boolean mRunning = false;

    private final Runnable mNextFrame = new Runnable() {
        @Override
        public void run() {
            if (!mRunning || mResIds == null || mResIds.length == 0) return;
            BitmapDrawable frame = loadFrame(mResIds[mIndex]);
            if (frame != null && mListener != null) mListener.onImageLoad(frame);
            mIndex++;
            if (mIndex >= mResIds.length) {
                mIndex = 0;
                if (!mLoop) {
                    mRunning = false;
                    if (mListener != null) mListener.onPlayFinish();
                    return;
                }
            }
            mHandler.postDelayed(this, 1000 / FPS);
        }
    };

    private ImageFrameHandler(Resources resources, int[] resIds, boolean loop, boolean openLruCache) {
        mResources = resources;
        mResIds = resIds;
        mLoop = loop;
        if (openLruCache) {
            // An eighth of the heap, counted in bytes.
            int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
            mCache = new LruCache<Integer, BitmapDrawable>(maxBytes) {
                @Override
                protected int sizeOf(Integer key, BitmapDrawable value) {
                    Bitmap bitmap = value.getBitmap();
                    return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount());
                }
            };
        } else {
            mCache = null;
        }
    }

    public void setOnImageLoadListener(OnImageLoadListener listener) {
        mListener = listener;
    }

    // Plays from the current frame; a finished (not looping) animation starts over.
    public void start() {
        if (mRunning) return;
        mRunning = true;
        mHandler.post(mNextFrame);
    }

    // Stops on the current frame; start() goes on from there.
    public void pause() {
        mRunning = false;
        mHandler.removeCallbacks(mNextFrame);
    }

    private BitmapDrawable loadFrame(int resId) {
        if (mCache != null) {
            BitmapDrawable cached = mCache.get(resId);
            if (cached != null) return cached;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(mResources, resId);
        if (bitmap == null) return null;
        BitmapDrawable drawable = new BitmapDrawable(mResources, bitmap);
        if (mCache != null) mCache.put(resId, drawable);
        return drawable;
    }
}
