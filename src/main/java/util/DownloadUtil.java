/*
 * Downloads a URL over OkHttp into a file in a directory and reports the size, whole-percent
 * progress and the outcome to a listener. Two lazily created singletons share this code. They
 * differ only in whether the static closeResponseDownloadRequest flag stops their transfers. Both
 * public entry points go through enqueue, and download first wraps its plain listener as a course
 * listener. enqueue runs the request asynchronously, and saveFile streams the body into a fresh
 * temp file, renaming it over the target only once the whole body has been read.
 */
package util;

import com.belnezo.spoz.data.CoursePathCSVData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 檔案下載: GET a URL into saveDir/fileName. Listeners are called on the download thread.
 */
public class DownloadUtil {
    //true: stop the downloads of get() (home key / leaving the app)
    public static boolean closeResponseDownloadRequest = false;

    /**
     * Instance handed out by get(), built with followCloseStatus true, so the static flag can stop
     * its transfers.
     */
    private static DownloadUtil downloadUtil;
    /**
     * Instance handed out by getNoUpdateStatus(), built with followCloseStatus false, so its
     * transfers ignore the static flag.
     */
    private static DownloadUtil noUpdateStatusUtil;

    /**
     * Each singleton builds its own client, so cancelAllRequest on one leaves the other's calls
     * running.
     */
    private final OkHttpClient okHttpClient;
    //false: not stopped by closeResponseDownloadRequest
    private final boolean followCloseStatus;

    public interface OnDownloadListener {
        void onDownloadSuccess(String fileName);

        void onDownloading(int progress, String fileName);

        void onDownloadFileSize(long size);

        void onDownloadFailed();
    }

    public interface OnDownloadOfflineCourseListener {
        void onDownloadSuccess(String fileName, CoursePathCSVData data);

        void onDownloading(int progress, String fileName);

        void onDownloadFileSize(long size);

        void onDownloadFailed();
    }

    private DownloadUtil(boolean followCloseStatus) {
        this.followCloseStatus = followCloseStatus;
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    /**
     * synchronized keeps two threads from each building an instance on first use.
     */
    public static synchronized DownloadUtil get() {
        if (downloadUtil == null)
            downloadUtil = new DownloadUtil(true);
        return downloadUtil;
    }

    public static synchronized DownloadUtil getNoUpdateStatus() {
        if (noUpdateStatusUtil == null)
            noUpdateStatusUtil = new DownloadUtil(false);
        return noUpdateStatusUtil;
    }

    public void cancelAllRequest() {
        // Cancels this client's queued and running calls. A running saveFile sees isCanceled on
        // its next chunk, deletes its temp file and ends in onDownloadFailed.
        okHttpClient.dispatcher().cancelAll();
    }

    public void download(String url, String saveDir, final String fileName, final OnDownloadListener listener) {
        // The adapter passes null as the course data and drops it again on success.
        enqueue(url, saveDir, fileName, new OnDownloadOfflineCourseListener() {
            @Override
            public void onDownloadSuccess(String name, CoursePathCSVData data) {
                listener.onDownloadSuccess(name);
            }

            @Override
            public void onDownloading(int progress, String name) {
                listener.onDownloading(progress, name);
            }

            @Override
            public void onDownloadFileSize(long size) {
                listener.onDownloadFileSize(size);
            }

            @Override
            public void onDownloadFailed() {
                listener.onDownloadFailed();
            }
        }, null);
    }

    /**
     * The file name handed back is relative to saveDir.
     */
    public void downloadOfflineCourses(String url, String saveDir, String fileName, CoursePathCSVData data, OnDownloadOfflineCourseListener listener) {
        enqueue(url, saveDir, fileName, listener, data);
    }

    private void enqueue(String url, final String saveDir, final String fileName, final OnDownloadOfflineCourseListener listener, final CoursePathCSVData data) {
        Request request;
        try {
            // Request.Builder.url throws for a malformed or non-HTTP URL. In that case the failure
            // callback runs on the caller's thread, not on a network thread.
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            listener.onDownloadFailed();
            return;
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Runs on OkHttp's thread, so every listener call from here is off the main
                // thread.
                if (saveFile(call, response, saveDir, fileName, listener))
                    listener.onDownloadSuccess(fileName, data);
                else
                    listener.onDownloadFailed();
            }
        });
    }

    private boolean saveFile(Call call, Response response, String saveDir, String fileName, OnDownloadOfflineCourseListener listener) {
        ResponseBody body = response.body();
        // A non-2xx status counts as a failure. The response is closed so its connection is
        // released.
        if (!response.isSuccessful() || body == null) {
            response.close();
            return false;
        }
        File dir = new File(saveDir);
        // mkdirs returns false when the directory already exists, so isDirectory tells an existing
        // directory apart from a failed creation.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            response.close();
            return false;
        }
        File file = new File(dir, fileName);
        File tempFile;
        try {
            // a temp file of its own: the same file may be downloading twice at once
            tempFile = File.createTempFile(fileName, ".tmp", dir);
        } catch (IOException e) {
            response.close();
            return false;
        }
        // contentLength is -1 when the server sends no length, and the size callback receives that
        // -1 as it is.
        long total = body.contentLength();
        listener.onDownloadFileSize(total);
        byte[] buf = new byte[8192];
        long sum = 0;
        int lastProgress = -1;
        try (InputStream is = body.byteStream(); FileOutputStream fos = new FileOutputStream(tempFile)) {
            int len;
            while ((len = is.read(buf)) != -1) {
                // The stop check runs before each write, so a stop takes effect at most one
                // 8192-byte chunk late. The thrown IOException goes to the catch, which deletes
                // the partial temp file.
                if (call.isCanceled() || (followCloseStatus && closeResponseDownloadRequest)) {
                    call.cancel();
                    throw new IOException("download stopped");
                }
                fos.write(buf, 0, len);
                sum += len;
                if (total > 0) {
                    // The long arithmetic avoids overflow. With total 20000, the chunks give sums
                    // 8192, 16384 and 20000, so progress is 40, 81 and 100. Because of
                    // lastProgress, each percentage is reported once.
                    int progress = (int) (sum * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        listener.onDownloading(progress, fileName);
                    }
                }
            }
            fos.flush();
        } catch (IOException e) {
            // The target file is left untouched when a transfer fails.
            tempFile.delete();
            return false;
        } finally {
            // Runs after the streams are closed, on both success and failure.
            response.close();
        }
        // With an unknown length no percentage was sent during the loop, so a single 100 marks the
        // end.
        if (total <= 0)
            listener.onDownloading(100, fileName);
        // rename replaces a file already there
        return tempFile.renameTo(file);
    }
}
