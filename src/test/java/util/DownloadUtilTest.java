/*
 * These Robolectric tests serve picture bytes from a local HttpServer and have
 * TopicAreaDB.downloadSpecifyPic fetch them into the app's files directory. Each test builds its
 * server, points a TopicAreaDate's picture_url at it, and waits on a CountDownLatch that either
 * download callback releases. Only then does it check the path set on the TopicAreaDate and the
 * bytes on disk. The field server is shared with start(), which reads its bound port, and with
 * tearDown, which stops it.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belnezo.spoz.data.TopicAreaDate;
import com.belnezo.spoz.db.TopicAreaDB;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

// The topic picture that InfinityRecycleTopicAdapter asks TopicAreaDB for, fetched by DownloadUtil.
@RunWith(RobolectricTestRunner.class)
public class DownloadUtilTest {
    /**
     * 13 bytes; the concurrent test sends the first 4, then the remaining 9.
     */
    private static final byte[] PICTURE = "picture bytes".getBytes();
    private HttpServer server;

    @After
    public void tearDown() {
        // A delay of 0 stops at once, so the bound port is freed before the next test.
        server.stop(0);
    }

    @Test
    public void aTopicPictureLandsInTheTopicFolderAndAMissingOneLeavesNothing() throws Exception {
        // Port 0 lets the system choose a free port; start() reads it back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only /t1.png gets a body; any other path gets 404, so "T2" exercises the failure
            // path.
            if (exchange.getRequestURI().getPath().equals("/t1.png")) {
                exchange.sendResponseHeaders(200, PICTURE.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(PICTURE);
                }
            } else {
                // A length of -1 means the 404 has no body.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        TopicAreaDB topicAreaDB = new TopicAreaDB(app);

        TopicAreaDate found = download(topicAreaDB, "T1", "/t1.png");
        TopicAreaDate missing = download(topicAreaDB, "T2", "/t2.png");

        assertEquals("topicArea/T1.png", found.getPath());
        assertArrayEquals(PICTURE, Files.readAllBytes(new File(app.getFilesDir(), found.getPath()).toPath()));
        // The failed download leaves the path as an empty string.
        assertEquals("", missing.getPath());
        // The folder holds only T1.png, so the 404 leaves no file, not even an empty one.
        assertEquals(Arrays.asList("T1.png"), Arrays.asList(new File(app.getFilesDir(), "topicArea").list()));
        topicAreaDB.close();
    }

    /** The sync can fetch one file twice at once (its feature downloads start once per finished picture batch): both land. */
    @Test
    public void theSameFileFetchedTwiceAtOnceLandsBothTimes() throws Exception {
        CountDownLatch bothSending = new CountDownLatch(2);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Two threads let both exchanges be in progress together; with the default executor the
        // second handler would wait until the first returned.
        server.setExecutor(Executors.newFixedThreadPool(2));
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, PICTURE.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(PICTURE, 0, 4);
                out.flush();
                bothSending.countDown();
                bothSending.await(5, TimeUnit.SECONDS);    // each app side has its file open by now
                out.write(PICTURE, 4, PICTURE.length - 4);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.close();
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        TopicAreaDB topicAreaDB = new TopicAreaDB(app);
        CountDownLatch done = new CountDownLatch(2);
        // Same code and URL twice, sharing one latch of 2.
        TopicAreaDate first = start(topicAreaDB, "T1", "/t1.png", done), second = start(topicAreaDB, "T1", "/t1.png", done);
        assertTrue(done.await(10, TimeUnit.SECONDS));

        assertEquals("topicArea/T1.png", first.getPath());
        assertEquals("topicArea/T1.png", second.getPath());
        // The whole 13 bytes, unmixed and untruncated, even though both downloads wrote the same
        // file at once.
        assertArrayEquals(PICTURE, Files.readAllBytes(new File(app.getFilesDir(), "topicArea/T1.png").toPath()));
        topicAreaDB.close();
    }

    private TopicAreaDate download(TopicAreaDB topicAreaDB, String code, String path) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        TopicAreaDate topic = start(topicAreaDB, code, path, done);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return topic;
    }

    /** Starts the topic picture's download; done counts down when it has landed or failed. */
    private TopicAreaDate start(TopicAreaDB topicAreaDB, String code, String path, final CountDownLatch done) {
        TopicAreaDate topic = new TopicAreaDate();
        topic.setTopic_code(code);
        // Built from the port actually bound, since it is chosen anew for each server.
        topic.setPicture_url("http://127.0.0.1:" + server.getAddress().getPort() + path);
        // Both callbacks count down, so a failure cannot hang the test; the assertions then tell
        // success from failure by getPath().
        topicAreaDB.downloadSpecifyPic(topic, new TopicAreaDB.TopicAreaPictureDownload() {
            @Override
            public void downloadSuccess() {
                done.countDown();
            }

            @Override
            public void downloadFail() {
                done.countDown();
            }
        });
        // The same object the download fills in; read it only after the latch is released.
        return topic;
    }
}
