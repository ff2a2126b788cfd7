package com.belnezo.spoz.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belnezo.spoz.library.MyVariable;

import java.io.File;
import java.io.IOException;

/**
 * Camera preview of a training session that can also record it. The recording goes to
 * Downloads/&lt;fileName&gt;.mp4, the file the result screens replay through the history's live
 * path, and stops by itself after videoTime seconds. The view owns the camera it is given and
 * releases it when it is detached from its window.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";

    public interface CameraPreviewListener {
        void exec();
    }

    private final String fileName;
    private final int videoTime;
    private Camera camera;
    private final CameraPreviewListener previewListener;
    private MediaRecorder mediaRecorder;
    private boolean isRecording = false;

    /**
     * previewListener runs once the preview shows; videoTime is the recording length in seconds.
     */
    public CameraPreview(Context context, String fileName, int videoTime, Camera camera, CameraPreviewListener previewListener) {
        super(context);
        this.fileName = fileName;
        this.videoTime = videoTime;
        this.camera = camera;
        this.previewListener = previewListener;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "preview: " + e.getMessage());
            return;
        }
        if (previewListener != null)
            previewListener.exec();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopRecord();
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRecord();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Starts recording; listener runs once the recorder has started. If the recorder cannot be
     * prepared or started, nothing is recorded and listener is not called.
     */
    public void gravarVideo(CameraPreviewListener listener) {
        if (camera == null || isRecording)
            return;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        File file = new File(dir, fileName + ".mp4");

        mediaRecorder = new MediaRecorder();
        camera.unlock();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setOutputFile(file.getAbsolutePath());
        mediaRecorder.setMaxDuration(videoTime * 1000);
        mediaRecorder.setPreviewDisplay(getHolder().getSurface());
        mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecord();
                }
            }
        });
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "record: " + e.getMessage());
            releaseRecorder();
            return;
        }
        isRecording = true;
        if (MyVariable.deBugMode)
            Log.d(TAG, "recording " + file.getAbsolutePath());
        if (listener != null)
            listener.exec();
    }

    private void stopRecord() {
        if (mediaRecorder == null)
            return;
        if (isRecording) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop throws when nothing was written yet; the file is then unusable.
                Log.e(TAG, "stop: " + e.getMessage());
            }
            isRecording = false;
        }
        releaseRecorder();
    }

    private void releaseRecorder() {
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = null;
        if (camera != null)
            camera.lock();
    }
}
