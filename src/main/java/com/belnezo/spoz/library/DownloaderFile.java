/*
 * Downloads a URL on a background thread with OkHttp and streams the body into the public
 * Downloads folder, named by URLUtil.guessFileName from the URL, content disposition and MIME
 * type. The result is the written File. null is returned when the folder cannot be made, the
 * response fails or has no body, or an exception is thrown; after an exception the file is
 * deleted.
 */
package com.belnezo.spoz.library;

import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下載檔案到公用 Download 資料夾: execute(url, contentDisposition, mimeType). The name is the one the
 * WebView would give the file. The result is the saved file, or null.
 */
public class DownloaderFile extends AsyncTask<String, Void, File> {

    @Override
    protected File doInBackground(String... params) {
        String url = params[0];
        // params must hold url, content disposition and MIME type in that order; fewer than three
        // throws ArrayIndexOutOfBoundsException.
        String fileName = URLUtil.guessFileName(url, params[1], params[2]);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists() && !dir.mkdirs())
            return null;
        File file = new File(dir, fileName);
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful() || response.body() == null)
                    return null;
                InputStream is = response.body().byteStream();
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // Copies in 8192-byte chunks until read returns -1 at the end of the body.
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = is.read(buf)) != -1)
                        fos.write(buf, 0, len);
                } finally {
                    fos.close();
                }
                return file;
            } finally {
                // Runs on every path, including the early null return, so the connection is
                // released.
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partly written file; if the exception came before the file was created,
            // delete just returns false.
            file.delete();
            return null;
        }
    }
}
