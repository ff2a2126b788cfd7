/*
 * Stand-in for the app's backend server: the store it keeps in memory. The starting content is the data
 * file (stubs/server/data/store.json) that an operator set up; what the app uploads is added here, and
 * every answer is computed from it. Identity values are kept in plain text; they travel encrypted with
 * the app's ApiEncrypt (see enc/dec).
 */
package com.belnezo.spoz.standin;

import com.belnezo.spoz.api.ApiEncrypt;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** Places on a video's leaderboard that count as "in the ranking". */
    static final int RANKING_SIZE = 10;
    /** A body detection is due again after this many days. */
    static final int DETECT_INTERVAL_DAYS = 90;

    // ---- set up by the operator (data file) ----
    public int app_version;
    public List<Area> areas = new ArrayList<>();
    public List<Topic> topics = new ArrayList<>();
    public List<SongGroup> song_groups = new ArrayList<>();
    public List<Team> teams = new ArrayList<>();
    public List<Video> videos = new ArrayList<>();
    public List<JsonObject> score_types = new ArrayList<>();
    public List<Level> levels = new ArrayList<>();
    public List<Course> courses = new ArrayList<>();
    public List<News> news = new ArrayList<>();

    // ---- written by the app ----
    public List<Login> logins = new ArrayList<>();
    public List<TrainingRecord> training_records = new ArrayList<>();
    public List<ActionScore> action_scores = new ArrayList<>();
    public List<Favourite> favourites = new ArrayList<>();
    public List<CourseDone> course_done = new ArrayList<>();
    public List<RawData> rawdata = new ArrayList<>();
    public List<Detection> detections = new ArrayList<>();

    public static class Text {
        public String language;
        public String name;

        Text() {
        }

        Text(String language, String name) {
            this.language = language;
            this.name = name;
        }
    }

    public static class Area {
        public String account;
        public String password;
        public String name;
        public String community_id;
        /** Epoch seconds of the last change to the member list (reply_timestamps). */
        public long member_timestamps;
        public List<JsonObject> services = new ArrayList<>();
        public List<Device> devices = new ArrayList<>();
        public List<Group> groups = new ArrayList<>();
        public List<Member> members = new ArrayList<>();
    }

    public static class Member {
        public String member_code;
        public String area_member_id;
        public String member_id;
        public String name;
        public int sex;
        public String birthday;
        public int height;
        public int weight;
        /** Name of the course plan (courses[].name) the member follows, or null. */
        public String course;
    }

    public static class Device {
        public int index;
        public String bind_ble;
        /** Epoch milliseconds of the last (re)binding. */
        public long bind_time;
    }

    public static class Group {
        public long group_id;
        public String group_name;
        public int number_people;
        public List<GroupDevice> device = new ArrayList<>();
    }

    public static class GroupDevice {
        public int index;
        public String member_code = "";
        public String bind_ble;
    }

    public static class Topic {
        public String topic_code;
        public List<Text> topic_name = new ArrayList<>();
        public List<Text> topic_introduction = new ArrayList<>();
        public List<String> video_types = new ArrayList<>();
        public int sort;
        public int is_free;
        public int is_disabled;
        public int get_timestamps;
    }

    public static class SongGroup {
        public String video_type;
        public String song_language;
        public String topic_name;
        public String topic_introduction;
        public int sort;
        public int is_free;
        public int is_disabled;
        public int get_timestamps;
    }

    public static class Team {
        public String video_type;
        public String team_language;
        public String team_title;
        public String team_content;
    }

    public static class Video {
        public int video_code;
        public String type_name;
        public String use_type;
        public List<Text> video_name = new ArrayList<>();
        public String introduction;
        public int difficulty;
        public int video_time;
        public int is_disabled;
        public int get_timestamps;
        public List<String> video_types = new ArrayList<>();
        public List<String> body_parts = new ArrayList<>();
    }

    public static class Level {
        public int level;
        /** Continuous exercise days needed for this level. */
        public int days;
        public List<Text> name = new ArrayList<>();
        public List<Text> offer = new ArrayList<>();
    }

    public static class Course {
        public String name;
        public String app_name;
        public String start_date;
        /** One list of steps per day; the plan repeats after the last day. */
        public List<List<Step>> days = new ArrayList<>();
    }

    public static class Step {
        public int video_code;
        public String video_type;
        public String body_parts;
        /** Set when another app of the course (Parameter's app schemes) runs this step. */
        public String app_name;
    }

    public static class News {
        public String date;
        public List<Text> title = new ArrayList<>();
        public List<Text> content = new ArrayList<>();
    }

    public static class Login {
        public String account;
        public String way;
        public String time;
    }

    public static class TrainingRecord {
        public String member_code;
        public String account;
        public long training_code;
        public int video_code;
        public float difficulty;
        public int duration;
        public float correct;
        public float calories;
        public int score;
        public int result_score;
        public String start_time;
        public String end_time;
        public String add_time;
        public String is_individual;
        public String max_gyroscope;
        public String max_gsensor;
        public String avg_gyroscope;
        public String avg_gsensor;
        public String body_parts;
    }

    public static class ActionScore {
        public String account;
        public String member_code;
        public String income_type;
        public float income;
        public String rank;
        public String days;
        public String day_time;
        public String add_time;
    }

    public static class Favourite {
        public String account;
        public int video_code;
        public String add_time;
    }

    public static class CourseDone {
        public String member_code;
        public String date;
        public int video_code;
        public String app_name;
    }

    public static class RawData {
        public String member_code;
        public String account;
        public String training_code;
        public String video_code;
        public String body_parts;
        public String rawdata_url;
        public String file_name;
        public long file_size;
    }

    public static class Detection {
        public String member_code;
        public String account;
        public long detection_code;
        public String body_parts;
        public int action_id;
        public String detect_data;
        public String detect_score;
        public int speed;
        public int angle;
        public String add_time;
    }

    // ------------------------------------------------------------------------------------------
    // loading and saving

    static Gson gson() {
        return new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    }

    static Store load(Path file) throws IOException {
        Store store;
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            store = gson().fromJson(r, Store.class);
        }
        if (store == null)
            throw new IOException("empty data file " + file);
        return store;
    }

    void save(Path file) throws IOException {
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try (Writer w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
            gson().toJson(this, w);
        }
        Files.move(tmp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    // ------------------------------------------------------------------------------------------
    // identity values

    static String enc(String plain) {
        return plain == null || plain.isEmpty() ? "" : ApiEncrypt.encryptData(plain);
    }

    /** Plain text of an identity value, whether it came encrypted or not. */
    static String dec(String value) {
        if (value == null)
            return "";
        return ApiEncrypt.decryptData(value.trim()).trim();
    }

    static String base64(String plain) {
        return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }

    static String unBase64(String value) {
        try {
            return new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    Area area(String account) {
        String plain = dec(account);
        for (Area a : areas) {
            if (a.account.equalsIgnoreCase(plain))
                return a;
        }
        return null;
    }

    Member member(String memberCode) {
        String plain = dec(memberCode);
        if (plain.isEmpty())
            return null;
        for (Area a : areas) {
            for (Member m : a.members) {
                if (m.member_code.equals(plain))
                    return m;
            }
        }
        return null;
    }

    Area areaOf(Member m) {
        for (Area a : areas) {
            if (a.members.contains(m))
                return a;
        }
        return null;
    }

    /**
     * A member named in a page URL: by member code (plain or encrypted) or by the Base64 of the area
     * member id (the health passport, the daily report and the detection reports use that form).
     */
    Member memberFromPath(String id) {
        Member m = member(id);
        if (m != null)
            return m;
        String areaMemberId = unBase64(id);
        if (areaMemberId == null)
            return null;
        for (Area a : areas) {
            for (Member x : a.members) {
                if (x.area_member_id.equals(areaMemberId))
                    return x;
            }
        }
        return null;
    }

    Area areaFromCommunityId(String id) {
        String plain = dec(id);
        for (Area a : areas) {
            if (a.community_id.equals(plain))
                return a;
        }
        return null;
    }

    Video video(int code) {
        for (Video v : videos) {
            if (v.video_code == code)
                return v;
        }
        return null;
    }

    static String text(List<Text> list, String language) {
        if (list == null || list.isEmpty())
            return "";
        for (Text t : list) {
            if (t.language.equals(language))
                return t.name;
        }
        for (Text t : list) {
            if (t.language.equals("en"))
                return t.name;
        }
        return list.get(0).name;
    }

    static String today() {
        return LocalDate.now().format(DATE);
    }

    static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    // ------------------------------------------------------------------------------------------
    // members

    /** A member code that no member of any area uses yet. */
    String newMemberCode() {
        Set<String> used = new HashSet<>();
        for (Area a : areas)
            for (Member m : a.members)
                used.add(m.member_code);
        int n = used.size() + 1;
        while (used.contains(String.format("A%04d", n)))
            n++;
        return String.format("A%04d", n);
    }

    String newMemberId() {
        long max = 0;
        for (Area a : areas)
            for (Member m : a.members)
                max = Math.max(max, parseLong(m.member_id));
        return String.valueOf(max + 1);
    }

    static String newAreaMemberId(Area area) {
        long max = 0;
        for (Member m : area.members)
            max = Math.max(max, parseLong(m.area_member_id));
        return String.valueOf(max + 1);
    }

    // ------------------------------------------------------------------------------------------
    // services and courses

    /** The account's services in force today. */
    List<JsonObject> activeServices(Area area) {
        List<JsonObject> list = new ArrayList<>();
        String today = now();
        for (JsonObject s : area.services) {
            String from = s.has("enable_date") ? s.get("enable_date").getAsString() : "";
            String to = s.has("deadline_date") ? s.get("deadline_date").getAsString() : "";
            if ((from.isEmpty() || from.compareTo(today) <= 0) && (to.isEmpty() || today.compareTo(to) <= 0))
                list.add(s);
        }
        return list;
    }

    /** The course plan the member follows, if the member's account has a service in force for it. */
    Course course(Member m) {
        if (m.course == null)
            return null;
        Area area = areaOf(m);
        for (Course c : courses) {
            if (!c.name.equals(m.course) || c.days.isEmpty())
                continue;
            for (JsonObject s : activeServices(area)) {
                if (s.has("app_name") && s.get("app_name").getAsString().equals(c.app_name))
                    return c;
            }
        }
        return null;
    }

    /** The member's course steps for the day, or an empty list. */
    List<Step> steps(Member m, LocalDate day) {
        Course c = course(m);
        if (c == null)
            return new ArrayList<>();
        long n = ChronoUnit.DAYS.between(LocalDate.parse(c.start_date, DATE), day);
        int i = (int) Math.floorMod(n, (long) c.days.size());
        return c.days.get(i);
    }

    boolean stepDone(Member m, String date, int videoCode) {
        for (CourseDone d : course_done) {
            if (d.member_code.equals(m.member_code) && d.date.equals(date) && d.video_code == videoCode)
                return true;
        }
        return false;
    }

    boolean courseFinished(Member m, LocalDate day) {
        String date = day.format(DATE);
        for (Step s : steps(m, day)) {
            if (!stepDone(m, date, s.video_code))
                return false;
        }
        return true;
    }

    // ------------------------------------------------------------------------------------------
    // points, levels and rankings, from the uploads

    List<ActionScore> scoresOf(Member m) {
        List<ActionScore> list = new ArrayList<>();
        for (ActionScore s : action_scores) {
            if (m.member_code.equals(s.member_code))
                list.add(s);
        }
        return list;
    }

    int subtotal(Member m) {
        float sum = 0;
        for (ActionScore s : scoresOf(m))
            sum += s.income;
        return Math.round(sum);
    }

    /** 1-based place of the member among the area's members by points. */
    int pointsRank(Member m) {
        int mine = subtotal(m);
        int rank = 1;
        for (Member other : areaOf(m).members) {
            if (other != m && subtotal(other) > mine)
                rank++;
        }
        return rank;
    }

    /** The latest login-day count and its date that the app reported with set_action_score. */
    String[] loginDays(Member m) {
        String days = "0";
        String dayTime = "";
        for (ActionScore s : scoresOf(m)) {
            if (s.day_time != null && !s.day_time.isEmpty() && s.day_time.compareTo(dayTime) >= 0) {
                dayTime = s.day_time;
                if (s.days != null && !s.days.isEmpty())
                    days = s.days;
            }
        }
        return new String[]{days, dayTime};
    }

    static LocalDate recordDay(TrainingRecord r) {
        String t = r.end_time != null && r.end_time.length() >= 10 ? r.end_time : r.start_time;
        if (t != null && t.length() >= 10) {
            try {
                return LocalDate.parse(t.substring(0, 10).replace('/', '-'), DATE);
            } catch (RuntimeException ignored) {
            }
        }
        return java.time.Instant.ofEpochSecond(r.training_code).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
    }

    List<TrainingRecord> recordsOf(Member m) {
        List<TrainingRecord> list = new ArrayList<>();
        for (TrainingRecord r : training_records) {
            if (m.member_code.equals(r.member_code))
                list.add(r);
        }
        list.sort(Comparator.comparingLong((TrainingRecord r) -> r.training_code).reversed());
        return list;
    }

    /** Days in a row with training, ending today (or yesterday, when today has none yet). */
    int continuousDays(Member m) {
        Set<LocalDate> days = new HashSet<>();
        for (TrainingRecord r : recordsOf(m))
            days.add(recordDay(r));
        LocalDate d = LocalDate.now();
        if (!days.contains(d))
            d = d.minusDays(1);
        int n = 0;
        while (days.contains(d)) {
            n++;
            d = d.minusDays(1);
        }
        return n;
    }

    /** Index in levels of the member's level, or -1 when no levels are set up. */
    int levelIndex(Member m) {
        int days = continuousDays(m);
        int found = -1;
        for (int i = 0; i < levels.size(); i++) {
            if (levels.get(i).days <= days)
                found = i;
        }
        return found;
    }

    int level(Member m) {
        int i = levelIndex(m);
        return i < 0 ? 0 : levels.get(i).level;
    }

    /** Best score per member on a video, best first (earlier training wins a tie). */
    List<TrainingRecord> leaderboard(int videoCode) {
        Map<String, TrainingRecord> best = new LinkedHashMap<>();
        for (TrainingRecord r : training_records) {
            if (r.video_code != videoCode)
                continue;
            TrainingRecord b = best.get(r.member_code);
            if (b == null || r.score > b.score || (r.score == b.score && r.training_code < b.training_code))
                best.put(r.member_code, r);
        }
        List<TrainingRecord> list = new ArrayList<>(best.values());
        list.sort((a, b) -> a.score != b.score ? Integer.compare(b.score, a.score) : Long.compare(a.training_code, b.training_code));
        return list;
    }

    /** 1-based place of the member on the video's leaderboard, or 0 without a record. */
    int videoRank(String memberCode, int videoCode) {
        List<TrainingRecord> board = leaderboard(videoCode);
        for (int i = 0; i < board.size(); i++) {
            if (board.get(i).member_code.equals(memberCode))
                return i + 1;
        }
        return 0;
    }

    // ------------------------------------------------------------------------------------------
    // body detection

    List<Detection> latestDetection(Member m) {
        long latest = -1;
        for (Detection d : detections) {
            if (d.member_code.equals(m.member_code))
                latest = Math.max(latest, d.detection_code);
        }
        List<Detection> list = new ArrayList<>();
        for (Detection d : detections) {
            if (d.member_code.equals(m.member_code) && d.detection_code == latest)
                list.add(d);
        }
        return list;
    }

    /** {detect_mode, next_detect_date}: "1" never detected, "3" over the interval, "0" not due. */
    String[] detectionStatus(Member m) {
        LocalDate last = null;
        for (Detection d : detections) {
            if (!d.member_code.equals(m.member_code) || d.add_time == null || d.add_time.length() < 10)
                continue;
            LocalDate day = LocalDate.parse(d.add_time.substring(0, 10), DATE);
            if (last == null || day.isAfter(last))
                last = day;
        }
        if (last == null)
            return new String[]{"1", today()};
        LocalDate next = last.plusDays(DETECT_INTERVAL_DAYS);
        return new String[]{next.isAfter(LocalDate.now()) ? "0" : "3", next.format(DATE)};
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Numbers the app formats in the device locale may carry a decimal comma. */
    static float parseFloat(String s) {
        try {
            return Float.parseFloat(s.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static int parseInt(String s) {
        try {
            return (int) Float.parseFloat(s.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
