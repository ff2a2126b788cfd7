/*
 * Tests VideoDataDB's two batch downloads of ELDER videos against an in-process HTTP server on a
 * loopback port. setUp prepares the server, an external dir, a guest member and a
 * MineDetectActivity before the VideoDataDB is built. Each test stores rows with empty paths and
 * URLs on that server, runs one batch through download(), and checks the callbacks recorded and
 * the files under filesDir/videoData. The server answers 404 for any path ending in missing.mp4
 * and otherwise returns served(path), so the expected bytes can be rebuilt from the path alone.
 */
package com.belnezo.spoz.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belnezo.spoz.MineDetectActivity;
import com.belnezo.spoz.data.VideoData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

// Drives the video download that ShareCommonAPI.synchronizeVideoData (reached from
// DownloadCommonAPI.DownloadVideosArea) starts once the backend's list is stored: the app's own
// VideoDataDB.downloadAllVideoSideBySide or downloadAllVideoSequential, fetching from a local
// HTTP server.
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTest {

    private HttpServer server;
    private Application app;
    private VideoDataDB videoDataDB;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; storeRow reads it back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith("missing.mp4")) {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = served(path);
                // The exact body length is sent as the content length before the bytes are
                // written.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();

        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("sdcard");
        new MemberDataDB(app).initGuestMember();
        // The screen that asks for the download is the one the progress callbacks go to.
        Robolectric.buildActivity(MineDetectActivity.class).setup();
        videoDataDB = new VideoDataDB(app);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void theVideosOfTheTypeLandInTheVideoFolderUnderTheStoredPath() throws Exception {
        storeRow(1, "/v/1.mp4");
        storeRow(2, "/v/2.mp4");

        assertEquals(Collections.singletonList("complete"), download(false));

        for (int code = 1; code <= 2; code++) {
            VideoData row = videoDataDB.getDataVideo(code);
            File file = new File(app.getFilesDir(), row.getVideoPath());
            // The stored video path is relative to filesDir, and the file must sit directly in its
            // videoData folder.
            assertEquals(new File(app.getFilesDir(), "videoData"), file.getParentFile());
            assertArrayEquals(served("/v/" + code + ".mp4"), Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void aMissingVideoFailsTheBatchAndLeavesNothingToPlay() throws Exception {
        storeRow(3, "/v/missing.mp4");

        assertEquals(Collections.singletonList("failed"), download(false));

        // After a failed batch, the row keeps the empty path it was stored with, and the video
        // folder holds no file.
        assertEquals("", videoDataDB.getDataVideo(3).getVideoPath());
        assertEquals(0, new File(app.getFilesDir(), "videoData").list().length);
    }

    @Test
    public void oneAtATimeEachVideoIsFetchedInTurnAndTheBatchCompletes() throws Exception {
        storeRow(4, "/v/4.mp4");
        storeRow(5, "/v/5.mp4");

        assertEquals(Collections.singletonList("complete"), download(true));

        for (int code = 4; code <= 5; code++)
            assertArrayEquals(served("/v/" + code + ".mp4"), Files.readAllBytes(new File(app.getFilesDir(), videoDataDB.getDataVideo(code).getVideoPath()).toPath()));
    }

    private static byte[] served(String path) {
        // The body is derived from the path, e.g. "/v/1.mp4" gives "video bytes of /v/1.mp4", 23
        // bytes.
        return ("video bytes of " + path).getBytes(StandardCharsets.UTF_8);
    }

    private void storeRow(int code, String path) {
        VideoData row = new VideoData();
        row.setVideoCode(code);
        row.setVideoType(VideoData.ELDER);
        row.setVideoPath("");
        row.setDownloadUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
        // The stored size equals the byte count the server will send for this path.
        row.setVideo_size(served(path).length);
        assertTrue(videoDataDB.insertData(row));
    }

    // The callbacks the batch made, in order.
    private List<String> download(boolean oneAtATime) throws InterruptedException {
        final List<String> result = new ArrayList<>();
        Timer timer = new Timer();
        VideoDataDB.DownloadCallback callback = new VideoDataDB.DownloadCallback() {
            @Override
            public void loadProgress(int progress) {
            }

            @Override
            public void loadComplete() {
                result.add("complete");
            }

            @Override
            public void onDownloadFailed() {
                result.add("failed");
            }
        };
        // true runs the sequential download, false the side-by-side one; both report through the
        // same callback.
        if (oneAtATime)
            videoDataDB.downloadAllVideoSequential(timer, VideoData.ELDER, callback);
        else
            videoDataDB.downloadAllVideoSideBySide(timer, VideoData.ELDER, callback);
        // Polls for at most 10 seconds, running the main looper's pending tasks and then sleeping
        // 10 ms. It stops as soon as any callback has been recorded.
        long end = System.currentTimeMillis() + 10000;
        while (result.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The timer handed to the batch is cancelled so that its thread ends with the test.
        timer.cancel();
        return result;
    }
}
