package com.belnezo.spoz.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belnezo.spoz.LoginActivity;
import com.belnezo.spoz.LogoActivity;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TopicMenuActivity;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.preferences.GuidePreferences;
import com.belnezo.spoz.standin.BackendStandIn;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * The host's part of a start, as the Android system and a browser would do it under Robolectric: the
 * device (shared storage, granted permissions, Bluetooth on), the backend stand-in, the launch of
 * LogoActivity, the clock of the main looper, the services and activities the app starts, and for a
 * WebView screen the page itself (fetched from the stand-in, its form submitted, its navigation handed
 * to the app's WebViewClient).
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> screen;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<Class<?>, Integer> lastStartId = new HashMap<>();
    private int startId;
    /** The screens under the one on top, as the system keeps them (the last one right under it). */
    private final List<ActivityController<? extends Activity>> under = new ArrayList<>();
    /** The page the browser part shows on the current WebView screen, and its address. */
    public String page = "", pageUrl;

    public AppHost() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // the system's download ids are row ids, never 0: Robolectric's first one is taken here
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        dm.remove(dm.enqueue(new DownloadManager.Request(android.net.Uri.parse("http://127.0.0.1/"))));
        BackendStandIn.start();
        // a new device: the app's one Config is made on this one's settings, where the user has the
        // detection reminder off, so that it does not come over the screens the other jobs look at
        // (DetectReminderTest switches it on in the settings)
        ReflectionHelpers.setStaticField(Config.class, "config", null);
        Config.getInstance(app).setShowDetectToastDialog(false);
        // a new process: no receivers of an earlier run's screens on the app's local broadcasts
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** The launcher icon (or another app) starts LogoActivity with this intent. */
    public Activity launch(Intent intent) {
        screen = Robolectric.buildActivity(LogoActivity.class, intent).setup();
        return screen.get();
    }

    public Activity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** From the launcher: the stand-in's login page filled in and sent, then the home screen once its first sync has ended and its drawer is built. */
    public Activity logIn() throws Exception {
        GuidePreferences.setReadGuide(app);
        launch();
        WebView web = runUntil(15000, LoginActivity.class).findViewById(R.id.web);
        openPage(web);
        submitForm(web, Map.of("account", "sunrise@spoz.test", "password", "spoz1234"));
        Activity home = runUntil(30000, TopicMenuActivity.class);
        RecyclerView drawer = home.findViewById(R.id.recycler);
        long end = System.currentTimeMillis() + 120000;
        while ((home.findViewById(R.id.progressBar_ll).isShown() || drawer.getAdapter() == null) && System.currentTimeMillis() < end)
            runFor(300);
        if (home.findViewById(R.id.progressBar_ll).isShown() || drawer.getAdapter() == null)
            throw new AssertionError("the first sync has not ended: " + texts());
        return home;
    }

    /** Opens the drawer of the screen on top with its button and taps the item with this title. */
    public void drawer(String title) {
        Activity a = current();
        a.findViewById(R.id.menu_iv).performClick();
        RecyclerView list = a.findViewById(R.id.recycler);
        list.measure(0, 0);
        list.layout(0, 0, 800, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.title_tv)).getText().toString().equals(title)) {
                list.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + title + " on " + texts());
    }

    public Activity current() {
        return screen.get();
    }

    /** Runs the clock, the started services and activities until a screen of one of these classes is on top. */
    public Activity runUntil(long timeoutMs, Class<?>... classes) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            for (Class<?> cls : classes) {
                if (cls.isInstance(screen.get()))
                    return screen.get();
            }
            if (System.currentTimeMillis() > end)
                throw new AssertionError("still on " + screen.get().getClass().getSimpleName());
            Thread.sleep(50);
        }
    }

    /** Runs for a while whatever is on screen. */
    public void runFor(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            step();
            Thread.sleep(50);
        }
    }

    private void step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            startService(intent);
        for (Map.Entry<Class<?>, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
            if (shadowOf(e.getValue().get()).isStoppedBySelf() && shadowOf(e.getValue().get()).getStopSelfId() == lastStartId.get(e.getKey())) {
                e.getValue().destroy();
                services.remove(e.getKey());
            }
        }
        systemDownloads();
        while ((intent = shadowOf(app).getNextStartedActivity()) != null)
            startActivity(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        ServiceController<? extends Service> c = services.get(cls);
        if (c == null) {
            c = Robolectric.buildService(cls, intent).create();
            services.put(cls, c);
        }
        lastStartId.put(cls, ++startId);
        c.withIntent(intent).startCommand(0, startId);
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) throws Exception {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            System.out.println("(the app asked the system for " + intent + ")");
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> previous = screen;
        screen = Robolectric.buildActivity(cls, intent).setup();
        previous.pause().stop();
        if (previous.get().isFinishing())
            previous.destroy();
        else
            under.add(previous);
        page = "";
        pageUrl = null;
    }

    /** The screen on top has finished itself: the system destroys it and brings back the screen under it. */
    public Activity returnToPrevious() {
        if (!screen.get().isFinishing())
            throw new AssertionError(screen.get().getClass().getSimpleName() + " has not finished");
        screen.pause().stop().destroy();
        screen = under.remove(under.size() - 1);
        screen.restart().resume();
        return screen.get();
    }

    /** The camera's part of a QR scan on the screen's scanner: the decoded text goes once to its result handler. */
    public void scanQr(String text) throws Exception {
        ZXingScannerView scanner = find(current().getWindow().getDecorView(), ZXingScannerView.class);
        Field handler = ZXingScannerView.class.getDeclaredField("mResultHandler");
        handler.setAccessible(true);
        ZXingScannerView.ResultHandler resultHandler = (ZXingScannerView.ResultHandler) handler.get(scanner);
        if (resultHandler == null)
            throw new AssertionError("the scanner is not scanning");
        handler.set(scanner, null);
        scanner.stopCameraPreview();
        resultHandler.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v))
            return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** The device's network drops or comes back: the connectivity state changes and the system broadcasts it. */
    @SuppressWarnings("deprecation")
    public void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Home key: the system closes its dialogs, saying why, and the launcher comes up. */
    public void pressHome() {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The system's download service: each request enqueued with DownloadManager is fetched to its
     * destination, then DOWNLOAD_COMPLETE is broadcast with its id.
     */
    private void systemDownloads() throws Exception {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        try (Cursor c = dm.query(new DownloadManager.Query())) {
            while (c.moveToNext()) {
                long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                ShadowDownloadManager.ShadowRequest request = Shadow.extract(shadowOf(dm).getRequest(id));
                if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL)
                    continue;
                File to = new File(request.getDestination().getPath());
                to.getParentFile().mkdirs();
                try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                    Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            }
        }
    }

    /**
     * The device's media player plays the clip (clipMs long) of this VideoView: it reports it
     * prepared, its position follows the time it is playing, and at its end it reports completion.
     */
    public void playVideo(VideoView video, int clipMs) throws Exception {
        ShadowVideoView player = shadowOf(video);
        MediaPlayer mp = new MediaPlayer();
        player.getOnPreparedListener().onPrepared(mp);
        long last = System.currentTimeMillis();
        while (video.getCurrentPosition() < clipMs) {
            step();
            Thread.sleep(50);
            long now = System.currentTimeMillis();
            if (player.getCurrentVideoState() == ShadowVideoView.START)
                video.seekTo((int) Math.min(clipMs, video.getCurrentPosition() + now - last));
            last = now;
        }
        if (player.getOnCompletionListener() != null)
            player.getOnCompletionListener().onCompletion(mp);
    }

    // ---- the browser's part

    /** Shows the page the WebView loaded: fetched from the stand-in; the page's end goes to the app's client. */
    public void openPage(WebView webView) throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        load(webView, (HttpURLConnection) new URL(url).openConnection());
    }

    /** Types the values into the page's form fields and submits it, as a user would. */
    public void submitForm(WebView webView, Map<String, String> typed) throws Exception {
        Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]*)\"").matcher(page);
        if (!form.find())
            throw new AssertionError("no form on " + pageUrl);
        StringBuilder body = new StringBuilder();
        Matcher input = Pattern.compile("<input[^>]*name=\"([^\"]*)\"(?:[^>]*value=\"([^\"]*)\")?").matcher(page);
        while (input.find()) {
            String name = input.group(1);
            String value = typed.containsKey(name) ? typed.get(name) : input.group(2) == null ? "" : input.group(2);
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(new URL(pageUrl), form.group(1)).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        load(webView, c);
    }

    /** Taps the page's link with this id (or the first of this class): the app's client may take the navigation over. */
    public void tapLink(WebView webView, String idOrClass) throws Exception {
        Matcher a = Pattern.compile("<a[^>]*(?:id|class)=\"" + Pattern.quote(idOrClass) + "\"[^>]*href=\"([^\"]*)\"").matcher(page);
        if (!a.find())
            throw new AssertionError("no link " + idOrClass + " on " + pageUrl);
        String href = a.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        String next = href.contains("://") ? href : new URL(new URL(pageUrl), href).toString();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        if (client != null && client.shouldOverrideUrlLoading(webView, next))
            return;
        if (next.startsWith("http"))
            load(webView, (HttpURLConnection) new URL(next).openConnection());
    }

    private void load(WebView webView, HttpURLConnection c) throws Exception {
        c.setInstanceFollowRedirects(false);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        int status = c.getResponseCode();
        String location = c.getHeaderField("Location");
        String html = read(status >= 400 ? c.getErrorStream() : c.getInputStream());
        String disposition = c.getHeaderField("Content-Disposition");
        if (disposition != null && disposition.startsWith("attachment") && shadowOf(webView).getDownloadListener() != null) {
            // a file, not a page: handed to the app's download listener, and the page stays
            shadowOf(webView).getDownloadListener().onDownloadStart(c.getURL().toString(), "Robolectric", disposition,
                    c.getContentType(), c.getContentLengthLong());
            return;
        }
        if (status / 100 == 3 && location != null) {
            // a redirect: a new navigation that the app's client may take over
            String next = location.contains("://") ? location : new URL(c.getURL(), location).toString();
            if (client != null && client.shouldOverrideUrlLoading(webView, next))
                return;
            if (next.startsWith("http")) {
                load(webView, (HttpURLConnection) new URL(next).openConnection());
                return;
            }
            pageUrl = next;    // a scheme no browser can show: the page stays, the load ends
        } else {
            pageUrl = c.getURL().toString();
            page = html;
        }
        if (client != null) {
            client.onPageStarted(webView, pageUrl, null);
            client.onPageFinished(webView, pageUrl);
        }
    }

    private static String read(InputStream in) throws Exception {
        if (in == null)
            return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        in.close();
        return out.toString(StandardCharsets.UTF_8);
    }

    // ---- what the screen shows

    /** The activity on screen and the texts it shows (a showing dialog's too, and a WebView's page). */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(current().getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private void collect(View v, List<String> texts) {
        if (!v.isShown())
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            texts.add(((TextView) v).getText().toString());
        if (v instanceof WebView && !page.isEmpty())
            texts.add(page.replaceAll("(?s)<head>.*?</head>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    public void print() {
        System.out.println("On screen: " + current().getClass().getName());
        for (String t : texts())
            System.out.println("  " + t);
    }

    /** Draws the screen (and a showing dialog over it) into a PNG; needs native graphics. */
    public void writePng(String file) throws Exception {
        View decor = current().getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.drawColor(0x99000000);
            canvas.translate((bmp.getWidth() - d.getWidth()) / 2f, (bmp.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
