/*
 * Stand-in for the app's backend server (R.string.api_url = http://127.0.0.1:18080): a program of its own
 * that serves, on this machine, what the app reaches online: the ApiConnection endpoints under
 * /spoz/api/, the pages the app shows in WebViews, the files named in its replies, the ping at
 * R.string.webPinUrl (/ping), and FTP for the raw-data CSVs (FtpStandIn).
 *
 * Start: main() (runs until killed), or start()/stop() from tests in the same JVM.
 * System properties:
 *   spoz.standin.data     data directory with store.json and placeholder.mp4 (default stubs/server/data)
 *   spoz.standin.work     directory for the generated files and the FTP uploads (default: a new temp dir)
 *   spoz.standin.ftpPort  FTP port (default 21, the port UploadCSVFilesIntentService uses)
 *   spoz.standin.saveTo   if set, the store is written to this file after every change
 *   spoz.standin.log      true: one line per request on stdout (main() turns it on)
 */
package com.belnezo.spoz.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendStandIn {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18080;
    public static final String BASE = "http://" + HOST + ":" + PORT;

    private static final int ROUND_TRIP_MS = 500;
    private static BackendStandIn running;

    private final Store store;
    private final Path filesDir;
    private final Path rawDataDir;
    private final Path saveTo;
    private final boolean log;
    private final Api api;
    private final Pages pages;
    private final HttpServer http;
    private final ExecutorService executor;
    private final FtpStandIn ftp;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public static void main(String[] args) throws Exception {
        System.setProperty("spoz.standin.log", System.getProperty("spoz.standin.log", "true"));
        start();
        if (running == null) {
            System.out.println("Backend stand-in: " + BASE + " is already served");
            return;
        }
        Runtime.getRuntime().addShutdownHook(new Thread(BackendStandIn::stop));
        System.out.println("Backend stand-in: " + BASE + " (FTP " + HOST + ":" + ftpPort() + "), files in "
                + running.filesDir.getParent());
        Thread.currentThread().join();
    }

    /**
     * Starts the stand-in; a later call while it runs does nothing. When the port is already served by a
     * stand-in (one started through another class loader of the same JVM, e.g. a Robolectric sandbox),
     * that one is used.
     */
    public static synchronized void start() throws Exception {
        if (running != null)
            return;
        try {
            running = new BackendStandIn();
        } catch (BindException e) {
            if (!answersPing())
                throw e;
        }
    }

    public static synchronized void stop() {
        if (running == null)
            return;
        running.http.stop(0);
        running.executor.shutdownNow();
        running.ftp.stop();
        running = null;
    }

    private static boolean answersPing() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/ping").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            try (InputStream in = c.getInputStream()) {
                return c.getResponseCode() == 200 && new String(FormData.readAll(in), StandardCharsets.UTF_8).equals("ok");
            }
        } catch (IOException e) {
            return false;
        }
    }

    static int ftpPort() {
        return Integer.getInteger("spoz.standin.ftpPort", 21);
    }

    private BackendStandIn() throws Exception {
        // the port first: when it is taken nothing else is set up
        http = HttpServer.create(new InetSocketAddress(HOST, PORT), 50);
        try {
            Path dataDir = Paths.get(System.getProperty("spoz.standin.data", "stubs/server/data")).toAbsolutePath();
            String work = System.getProperty("spoz.standin.work");
            Path workDir = work != null ? Files.createDirectories(Paths.get(work)) : Files.createTempDirectory("spoz-standin");
            String save = System.getProperty("spoz.standin.saveTo");
            saveTo = save == null ? null : Paths.get(save);
            log = Boolean.getBoolean("spoz.standin.log");

            store = Store.load(dataDir.resolve("store.json"));
            filesDir = workDir.resolve("files");
            MediaFiles.make(store, dataDir, filesDir);
            Path ftpRoot = workDir.resolve("ftp");
            rawDataDir = ftpRoot.resolve(FtpStandIn.RAW_DATA_DIR).toAbsolutePath().normalize();
            api = new Api(store, BASE, filesDir, rawDataDir);
            pages = new Pages(store, api);
            ftp = new FtpStandIn(ftpRoot, HOST, ftpPort());
        } catch (Exception e) {
            http.stop(0);
            throw e;
        }
        executor = Executors.newFixedThreadPool(8);
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String[] seg = Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
            Map<String, String> form = new LinkedHashMap<>();
            FormData.parseQuery(ex.getRequestURI().getRawQuery(), form);
            form.putAll(FormData.parse(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody()));
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
            if (log)
                System.out.println("stand-in: " + ex.getRequestMethod() + " " + path);

            if (path.equals("/ping")) {
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (starts(seg, "files")) {
                sendFile(ex, filesDir, seg, 1);
            } else if (starts(seg, "public_html", "trainingRawData")) {
                sendFile(ex, rawDataDir, seg, 2);
            } else if (starts(seg, "spoz", "api", "get_latest_news") && seg.length >= 4) {
                page(ex, synced(() -> pages.news(seg[seg.length - 1])));
            } else if (starts(seg, "spoz", "api") && seg.length == 3) {
                api(ex, seg[2], form);
            } else if (starts(seg, "spoz", "app", "area_index") && seg.length >= 4) {
                String lang = seg[seg.length - 1];
                page(ex, post ? synced(() -> pages.login(path, lang, form)) : Pages.loginForm(path, lang, null));
            } else if (starts(seg, "spoz", "login", "member_daily_task") && seg.length >= 5) {
                // a Base64 id may itself hold "/": everything up to the language is the id
                String id = String.join("/", Arrays.copyOfRange(seg, 3, seg.length - 1));
                page(ex, synced(() -> pages.dailyTask(id, seg[seg.length - 1])));
            } else if (starts(seg, "spoz", "login", "member_profile") && seg.length >= 5) {
                page(ex, synced(() -> pages.memberProfile(seg[3], seg[seg.length - 1])));
            } else if (starts(seg, "spoz", "login", "download_member_profile_pdf") && seg.length >= 5) {
                byte[] pdf;
                synchronized (store) {
                    pdf = pages.memberProfilePdf(seg[3], seg[seg.length - 1]);
                }
                if (pdf == null) {
                    page(ex, Pages.Page.notFound(path));
                } else {
                    ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"member_profile.pdf\"");
                    send(ex, 200, "application/pdf", pdf);
                }
            } else if (starts(seg, "spoz", "login", "member_daily_report", "web") && seg.length >= 8) {
                page(ex, synced(() -> pages.dailyReport(seg[4], seg[5], seg[6], seg[7])));
            } else if (starts(seg, "spoz", "login", "member_training_video") && seg.length >= 5) {
                page(ex, synced(() -> pages.leaderboard(seg[3], seg[4])));
            } else if (starts(seg, "spoz", "ai_app", "member_inspection_record") && seg.length >= 5) {
                page(ex, synced(() -> pages.detectionReport(seg[3], false)));
            } else if (starts(seg, "spoz", "ai_app", "member_dementia_new_report") && seg.length >= 5) {
                page(ex, synced(() -> pages.detectionReport(seg[3], true)));
            } else if (starts(seg, "spoz", "ai_offline_course") && seg.length == 4) {
                offlineCourse(ex, seg[2], seg[3]);
            } else {
                page(ex, Pages.Page.notFound(path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String name, Map<String, String> form) throws IOException {
        Api.Reply reply;
        synchronized (store) {
            reply = api.call(name, form);
            if (reply.changed && saveTo != null)
                store.save(saveTo);
        }
        if (log)
            System.out.println("stand-in:   " + name + " -> " + reply.body.get("code"));
        // a training upload's reply (its ranking) comes back after a round trip as over the
        // device's network: by then the app's result screen is up to show it
        if (name.equals("set_spoz_training_records"))
            try {
                Thread.sleep(ROUND_TRIP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8));
    }

    private interface PageMaker {
        Pages.Page make() throws IOException;
    }

    /** Pages read the store and the login page writes to it, so they run under the store's lock too. */
    private Pages.Page synced(PageMaker maker) throws IOException {
        synchronized (store) {
            int logins = store.logins.size();
            Pages.Page p = maker.make();
            if (saveTo != null && store.logins.size() != logins)
                store.save(saveTo);
            return p;
        }
    }

    private void page(HttpExchange ex, Pages.Page p) throws IOException {
        if (p.location != null)
            ex.getResponseHeaders().set("Location", p.location);
        send(ex, p.status, "text/html; charset=utf-8", p.html.getBytes(StandardCharsets.UTF_8));
    }

    private void offlineCourse(HttpExchange ex, String memberCode, String file) throws IOException {
        String body = null;
        synchronized (store) {
            Store.Member m = store.member(memberCode);
            if (m != null && store.course(m) != null && file.endsWith(".csv")) {
                try {
                    body = api.offlineCourseFile(m, java.time.LocalDate.parse(file.substring(0, file.length() - 4), Store.DATE));
                } catch (RuntimeException ignored) {
                }
            }
        }
        if (body == null)
            page(ex, Pages.Page.notFound(memberCode + "/" + file));
        else
            send(ex, 200, "text/csv; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private void sendFile(HttpExchange ex, Path dir, String[] seg, int from) throws IOException {
        Path file = dir.resolve(String.join("/", Arrays.copyOfRange(seg, from, seg.length))).normalize();
        if (seg.length <= from || !file.startsWith(dir) || !Files.isRegularFile(file)) {
            page(ex, Pages.Page.notFound(ex.getRequestURI().getPath()));
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".csv") ? "text/csv" : "text/plain; charset=utf-8";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static boolean starts(String[] seg, String... prefix) {
        if (seg.length < prefix.length)
            return false;
        for (int i = 0; i < prefix.length; i++) {
            if (!seg[i].equals(prefix[i]))
                return false;
        }
        return true;
    }
}
