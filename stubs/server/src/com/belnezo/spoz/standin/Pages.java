/*
 * Stand-in for the app's backend server: the plain HTML pages the app shows in its WebViews, with the
 * links and redirects their WebViewClients act on. The login form (LoginActivity) ends, for a right
 * account and password, in a redirect to "com.ideabus...?data=" + the account JSON; the daily-task page
 * (DailyTask) lists the day's course steps as "com.ideabus.<app>.training://?data=" links.
 */
package com.belnezo.spoz.standin;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

class Pages {

    /** Where the login page sends the app; LoginActivity only checks the "com.ideabus" start. */
    static final String LOGIN_RESULT = "com.ideabus.spoz.multiplayer://login?data=";

    private final Store store;
    private final Api api;

    Pages(Store store, Api api) {
        this.store = store;
        this.api = api;
    }

    /** The result of a page: HTML, or a redirect when location is set. */
    static class Page {
        final int status;
        final String html;
        final String location;

        Page(int status, String html, String location) {
            this.status = status;
            this.html = html;
            this.location = location;
        }

        static Page html(String html) {
            return new Page(200, html, null);
        }

        static Page notFound(String what) {
            return new Page(404, doc("Not found", "<p>" + esc(what) + "</p>"), null);
        }
    }

    // ------------------------------------------------------------------------------------------
    // login: /spoz/app/area_index/spoz/0/<lang>

    static Page loginForm(String action, String lang, String error) {
        StringBuilder b = new StringBuilder();
        b.append("<h1>SPOZ</h1>");
        if (error != null)
            b.append("<p class=\"error\" id=\"error\">").append(esc(error)).append("</p>");
        b.append("<form method=\"post\" action=\"").append(esc(action)).append("\">")
                .append("<p><label>Account <input type=\"text\" name=\"account\" id=\"account\"></label></p>")
                .append("<p><label>Password <input type=\"password\" name=\"password\" id=\"password\"></label></p>")
                .append("<input type=\"hidden\" name=\"lang\" value=\"").append(esc(lang)).append("\">")
                .append("<p><button type=\"submit\" id=\"login\">Log in</button></p></form>");
        return Page.html(doc("Log in", b.toString()));
    }

    /**
     * A right account and password redirect to the login result with the JSON that
     * LoginActivity.saveLoginData reads: account, password and name encrypted, community_id plain (the
     * app puts it into page URLs as it is).
     */
    Page login(String action, String lang, Map<String, String> form) {
        Store.Area area = store.area(form.getOrDefault("account", "").trim());
        if (area == null || !area.password.equals(form.getOrDefault("password", "")))
            return loginForm(action, lang, "Wrong account or password.");
        Store.Login login = new Store.Login();
        login.account = area.account;
        login.way = "web";
        login.time = Store.now();
        store.logins.add(login);

        JsonObject data = Api.obj("account", Store.enc(area.account), "password", Store.enc(area.password),
                "name", Store.enc(area.name), "community_id", area.community_id);
        JsonObject root = new JsonObject();
        root.add("data", data);
        return new Page(302, doc("Logged in", "<p>" + esc(area.name) + "</p>"), LOGIN_RESULT + pct(root.toString()));
    }

    // ------------------------------------------------------------------------------------------
    // daily task: /spoz/login/member_daily_task/<member code or community id>/<lang>

    /** The course scheme of each course app (Parameter.urlSpozCommunity, Parameter.urlSpoz, Parameter.urlBrainRich). */
    static String scheme(String appName) {
        if ("brainrich".equals(appName))
            return "com.ideabus.brainrich.training://?data=";
        return "spoz".equals(appName) ? "com.ideabus.spoz.training://?data=" : "com.ideabus.spoz-community.training://?data=";
    }

    Page dailyTask(String id, String lang) {
        Store.Member m = store.memberFromPath(id);
        if (m == null) {
            Store.Area area = store.areaFromCommunityId(id);
            if (area == null)
                return Page.notFound("No member " + id);
            StringBuilder b = new StringBuilder("<h1>" + esc(area.name) + "</h1><ul>");
            for (Store.Member x : area.members) {
                b.append("<li><a href=\"/spoz/login/member_daily_task/").append(esc(x.member_code)).append('/')
                        .append(esc(lang)).append("\">").append(esc(x.name)).append("</a></li>");
            }
            return Page.html(doc("Daily task", b.append("</ul>").toString()));
        }
        Store.Area area = store.areaOf(m);
        LocalDate today = LocalDate.now();
        StringBuilder b = new StringBuilder();
        b.append("<h1>").append(esc(m.name)).append("</h1><p>").append(Store.today()).append("</p>");
        Store.Course course = store.course(m);
        List<Store.Step> steps = store.steps(m, today);
        if (course == null || steps.isEmpty())
            return Page.html(doc("Daily task", b.append("<p id=\"no_course\">No course today.</p>").toString()));
        if (store.courseFinished(m, today))
            b.append("<p id=\"finished\">Today's course is finished.</p>");
        else
            b.append("<p><a id=\"start\" href=\"").append(stepLink(area, m, course, 0)).append("\">Start today's course</a></p>");
        b.append("<ol>");
        for (int i = 0; i < steps.size(); i++) {
            Store.Step s = steps.get(i);
            Store.Video v = store.video(s.video_code);
            String title = (v == null ? "Video " + s.video_code : Store.text(v.video_name, lang)) + " (" + s.body_parts + ")";
            b.append("<li class=\"step\">");
            if (store.stepDone(m, Store.today(), s.video_code))
                b.append(esc(title)).append(" - done");
            else
                b.append("<a class=\"step_link\" href=\"").append(stepLink(area, m, course, i)).append("\">").append(esc(title)).append("</a>");
            b.append("</li>");
        }
        return Page.html(doc("Daily task", b.append("</ol>").toString()));
    }

    /** A step's link: the account, the member and the day's steps from this one on (Parameter.setJson). */
    private String stepLink(Store.Area area, Store.Member m, Store.Course course, int from) {
        JsonObject json = Api.obj("account", Store.enc(area.account), "memberCode", Store.enc(m.member_code));
        json.add("data", api.steps(m, LocalDate.now(), from, true));
        Store.Step step = store.steps(m, LocalDate.now()).get(from);
        return esc(scheme(step.app_name != null ? step.app_name : course.app_name) + pct(json.toString()));
    }

    // ------------------------------------------------------------------------------------------
    // member pages

    /** /spoz/login/member_profile/<id>[/spoz]/<lang>: the member's card and latest trainings. */
    Page memberProfile(String id, String lang) {
        Store.Member m = store.memberFromPath(id);
        if (m == null)
            return Page.notFound("No member " + id);
        Store.Area area = store.areaOf(m);
        StringBuilder b = new StringBuilder();
        b.append("<h1>").append(esc(m.name)).append("</h1><table>")
                .append(row("Community", area.name))
                .append(row("Birthday", m.birthday))
                .append(row("Height", m.height + " cm"))
                .append(row("Weight", m.weight + " kg"))
                .append(row("Points", String.valueOf(store.subtotal(m))))
                .append(row("Level", levelName(m, lang)))
                .append(row("Days in a row", String.valueOf(store.continuousDays(m))))
                .append("</table><p><a id=\"report\" href=\"/spoz/login/download_member_profile_pdf/").append(esc(id)).append('/')
                .append(esc(lang)).append("\">Download the report (PDF)</a></p><h2>Latest trainings</h2>");
        records(b, store.recordsOf(m), lang, 20);
        return Page.html(doc("Member profile", b.toString()));
    }

    /** /spoz/login/download_member_profile_pdf/<id>/<lang>: the member's card as a one-page PDF, or null. */
    byte[] memberProfilePdf(String id, String lang) {
        Store.Member m = store.memberFromPath(id);
        if (m == null)
            return null;
        String[] lines = {"Member profile: " + m.name, "Community: " + store.areaOf(m).name, "Points: " + store.subtotal(m),
                "Level: " + levelName(m, lang), "Days in a row: " + store.continuousDays(m)};
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 780 Td 18 TL");
        for (String line : lines)
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        text.append(" ET");
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + text.length() + ">>stream\n" + text + "\nendstream", "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj").append(objects[i]).append("endobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer<</Size ").append(objects.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** /spoz/login/member_daily_report/web/<start>/<end>/<id>/<lang> */
    Page dailyReport(String start, String end, String id, String lang) {
        Store.Member m = store.memberFromPath(id);
        if (m == null)
            return Page.notFound("No member " + id);
        LocalDate from, to;
        try {
            from = LocalDate.parse(start, Store.DATE);
            to = LocalDate.parse(end, Store.DATE);
        } catch (RuntimeException e) {
            return Page.notFound("Bad dates " + start + " " + end);
        }
        StringBuilder b = new StringBuilder();
        b.append("<h1>").append(esc(m.name)).append("</h1><p>").append(start).append(" - ").append(end).append("</p>");
        java.util.List<Store.TrainingRecord> list = new java.util.ArrayList<>();
        int seconds = 0;
        float calories = 0;
        for (Store.TrainingRecord r : store.recordsOf(m)) {
            LocalDate day = Store.recordDay(r);
            if (!day.isBefore(from) && !day.isAfter(to)) {
                list.add(r);
                seconds += r.duration;
                calories += r.calories;
            }
        }
        b.append("<table>").append(row("Trainings", String.valueOf(list.size())))
                .append(row("Minutes", String.valueOf(seconds / 60)))
                .append(row("Calories", String.format(java.util.Locale.US, "%.1f", calories))).append("</table>");
        records(b, list, lang, list.size());
        String prev = from.minusDays(1).format(Store.DATE), next = to.plusDays(1).format(Store.DATE);
        b.append("<p><a href=\"/spoz/login/member_daily_report/web/").append(prev).append('/').append(prev).append('/')
                .append(esc(id)).append('/').append(esc(lang)).append("\">Previous day</a> ")
                .append("<a href=\"/spoz/login/member_daily_report/web/").append(next).append('/').append(next).append('/')
                .append(esc(id)).append('/').append(esc(lang)).append("\">Next day</a></p>");
        return Page.html(doc("Daily report", b.toString()));
    }

    private void records(StringBuilder b, List<Store.TrainingRecord> list, String lang, int max) {
        if (list.isEmpty()) {
            b.append("<p>No trainings.</p>");
            return;
        }
        b.append("<table><tr><th>Time</th><th>Video</th><th>Body part</th><th>Score</th><th>Calories</th></tr>");
        for (int i = 0; i < list.size() && i < max; i++) {
            Store.TrainingRecord r = list.get(i);
            Store.Video v = store.video(r.video_code);
            b.append("<tr><td>").append(esc(r.start_time)).append("</td><td>")
                    .append(esc(v == null ? String.valueOf(r.video_code) : Store.text(v.video_name, lang))).append("</td><td>")
                    .append(esc(r.body_parts)).append("</td><td>").append(r.score).append("</td><td>")
                    .append(String.format(java.util.Locale.US, "%.1f", r.calories)).append("</td></tr>");
        }
        b.append("</table>");
    }

    private String levelName(Store.Member m, String lang) {
        int i = store.levelIndex(m);
        return i < 0 ? "" : Store.text(store.levels.get(i).name, lang);
    }

    /** /spoz/login/member_training_video/<video code>/<lang>: the video's leaderboard. */
    Page leaderboard(String code, String lang) {
        Store.Video v = store.video(Store.parseInt(code));
        if (v == null)
            return Page.notFound("No video " + code);
        StringBuilder b = new StringBuilder("<h1>" + esc(Store.text(v.video_name, lang)) + "</h1>");
        List<Store.TrainingRecord> board = store.leaderboard(v.video_code);
        if (board.isEmpty())
            return Page.html(doc("Leaderboard", b.append("<p>No scores yet.</p>").toString()));
        b.append("<table><tr><th>Rank</th><th>Name</th><th>Community</th><th>Score</th></tr>");
        for (int i = 0; i < board.size() && i < Store.RANKING_SIZE; i++) {
            Store.TrainingRecord r = board.get(i);
            Store.Member m = store.member(r.member_code);
            Store.Area a = m == null ? null : store.areaOf(m);
            b.append("<tr><td>").append(i + 1).append("</td><td>").append(esc(m == null ? r.member_code : m.name))
                    .append("</td><td>").append(esc(a == null ? "" : a.name)).append("</td><td>").append(r.score).append("</td></tr>");
        }
        return Page.html(doc("Leaderboard", b.append("</table>").toString()));
    }

    /** /spoz/api/get_latest_news/spoz/<lang> */
    Page news(String lang) {
        StringBuilder b = new StringBuilder("<h1>News</h1>");
        for (Store.News n : store.news) {
            b.append("<h2>").append(esc(Store.text(n.title, lang))).append("</h2><p>").append(esc(n.date)).append("</p><p>")
                    .append(esc(Store.text(n.content, lang))).append("</p>");
        }
        return Page.html(doc("News", b.toString()));
    }

    /**
     * /spoz/ai_app/member_inspection_record/<id>/<lang> and
     * /spoz/ai_app/member_dementia_new_report/<id>/spoz/dementia_spoz/<lang>: the member's latest body
     * detection. The id is the Base64 of the area member id without padding.
     */
    Page detectionReport(String id, boolean expert) {
        Store.Member m = store.memberFromPath(id);
        if (m == null)
            return Page.notFound("No member " + id);
        StringBuilder b = new StringBuilder("<h1>" + esc(m.name) + "</h1>");
        List<Store.Detection> latest = store.latestDetection(m);
        String[] status = store.detectionStatus(m);
        if (latest.isEmpty()) {
            b.append("<p>No detection yet.</p>");
        } else {
            b.append("<p>").append(esc(latest.get(0).add_time)).append("</p><table><tr><th>Body part</th><th>Speed</th><th>Angle</th><th>Total</th></tr>");
            int total = 0;
            for (Store.Detection d : latest) {
                total += d.speed + d.angle;
                b.append("<tr><td>").append(esc(d.body_parts)).append("</td><td>").append(d.speed).append("</td><td>")
                        .append(d.angle).append("</td><td>").append(d.speed + d.angle).append("</td></tr>");
            }
            b.append("</table><p>Total: ").append(total).append("</p>");
        }
        b.append("<p>Next detection: ").append(esc(status[1])).append("</p>");
        if (expert)
            b.append("<p>Trainings in the last days in a row: ").append(store.continuousDays(m)).append("</p>");
        return Page.html(doc(expert ? "Expert report" : "Detection record", b.toString()));
    }

    // ------------------------------------------------------------------------------------------

    private static String row(String name, String value) {
        return "<tr><th>" + esc(name) + "</th><td>" + esc(value) + "</td></tr>";
    }

    static String doc(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>";
    }

    static String esc(String s) {
        if (s == null)
            return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Percent-encoding that Uri.decode undoes (a space is %20, not "+"). */
    static String pct(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
