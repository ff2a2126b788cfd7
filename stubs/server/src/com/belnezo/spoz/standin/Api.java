/*
 * Stand-in for the app's backend server: the /spoz/api/<name> endpoints that ApiConnection calls. Each
 * takes the form fields ApiConnection sends and answers {"code","message","data":[...]}, 10000 being
 * success, computed from the store. Identity values are read and written with the app's ApiEncrypt.
 */
package com.belnezo.spoz.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class Api {

    static final int OK = 10000;
    static final int ACCOUNT_ERROR = 1001;
    static final int NOT_FOUND = 1003;
    static final int NO_SUCH_API = 1004;
    static final int MISSING_FIELD = 1005;
    static final int NO_NEW_DATA = 1007;
    static final int FILE_MISSING = 1008;
    static final int NO_EMAIL = 2006;
    static final int NO_APP_NAME = 2022;
    static final int NO_TRAINING_TYPE = 2024;
    static final int NO_ACCOUNT = 2025;
    static final int NOT_IN_COURSE = 2029;
    static final int ALREADY_DONE = 2030;

    private final Store store;
    private final String base;
    private final Path filesDir;
    private final Path rawDataDir;
    private final Gson gson = new Gson();

    Api(Store store, String base, Path filesDir, Path rawDataDir) {
        this.store = store;
        this.base = base;
        this.filesDir = filesDir;
        this.rawDataDir = rawDataDir;
    }

    /** Answers one call; Reply.changed tells whether it changed the store. */
    Reply call(String name, Map<String, String> f) throws IOException {
        switch (name) {
            case "area_login": return areaLogin(f);
            case "edit_member": return editMember(f);
            case "reply_timestamps": return replyTimestamps(f);
            case "get_member_service": return memberService(f);
            case "get_systime": return reply(data(obj("systime", System.currentTimeMillis())));
            case "get_app_version": return reply(data(obj("version", String.valueOf(store.app_version))));
            case "get_score_type": return reply(toArray(store.score_types));
            case "get_action_score": return actionScore(f);
            case "set_action_score": return setActionScore(f);
            case "get_level_discount": return levelDiscount(f);
            case "get_topic_area": return topicArea(f);
            case "get_song_topic": return songTopic(f);
            case "get_song_team": return songTeam();
            case "get_download_video": return downloadVideo(f);
            case "get_all_video": return allVideo(f);
            case "get_ai_training_day": return aiTrainingDay(f);
            case "set_ai_training_day": return setAiTrainingDay(f);
            case "get_ai_offline_course": return aiOfflineCourse(f);
            case "set_ai_offline_course": return setAiOfflineCourse(f);
            case "get_group_bind": return groupBind(f);
            case "set_group_bind": return setGroupBind(f);
            case "get_bind_and_unbind": return bindAndUnbind(f);
            case "get_area_video_favourite": return areaFavourite(f);
            case "set_area_video_favourite": return setAreaFavourite(f);
            case "set_spoz_training_records": return trainingRecords(f);
            case "set_workouts_records": return workoutRecord(f);
            case "set_spoz_rawdata_list": return rawDataList(f);
            case "set_spoz_detection": return setDetection(f);
            case "get_spoz_detection": return detection(f);
            case "get_detection_status": return detectionStatus(f);
            default: return fail(NO_SUCH_API, "no such api: " + name);
        }
    }

    static class Reply {
        final JsonObject body;
        final boolean changed;

        Reply(JsonObject body, boolean changed) {
            this.body = body;
            this.changed = changed;
        }
    }

    // ------------------------------------------------------------------------------------------
    // members and login

    private Reply areaLogin(Map<String, String> f) {
        Store.Area area = store.area(f.get("account"));
        if (area == null)
            return fail(ACCOUNT_ERROR, "account error");
        Store.Login login = new Store.Login();
        login.account = area.account;
        login.way = "area_login";
        login.time = Store.now();
        store.logins.add(login);
        return changed(reply(members(area)));
    }

    private JsonArray members(Store.Area area) {
        JsonArray list = new JsonArray();
        for (Store.Member m : area.members)
            list.add(member(area, m));
        return list;
    }

    private JsonObject member(Store.Area area, Store.Member m) {
        JsonObject o = new JsonObject();
        o.addProperty("area_member_id", m.area_member_id);
        o.addProperty("isPaired", false);
        o.addProperty("name", Store.enc(m.name));
        o.addProperty("sex", m.sex);
        o.addProperty("member_code", Store.enc(m.member_code));
        o.addProperty("area_name", Store.enc(area.name));
        o.addProperty("account", Store.enc(area.account));
        o.addProperty("member_id", m.member_id);
        o.addProperty("level", store.level(m));
        o.addProperty("fraction", (float) store.subtotal(m));
        o.addProperty("communityId", area.community_id);
        o.addProperty("birthday", m.birthday);
        o.addProperty("height", m.height);
        o.addProperty("weight", m.weight);
        JsonArray subject = new JsonArray();
        Store.Course course = store.course(m);
        if (course != null)
            subject.add(obj("app_name", course.app_name, "is_finish", store.courseFinished(m, LocalDate.now()) ? "1" : "0"));
        JsonObject status = new JsonObject();
        status.add("subject", subject);
        o.add("member_status", status);
        return o;
    }

    /** Adds, changes or removes a member; the field of the three flags that reads "false" is the action. */
    private Reply editMember(Map<String, String> f) {
        Store.Area area = store.area(f.get("account"));
        String code = Store.dec(f.get("member_code"));
        String type = "false".equals(f.get("ins_upload")) ? "ins"
                : "false".equals(f.get("upd_upload")) ? "upd"
                : "false".equals(f.get("del_upload")) ? "del" : "";
        if (area == null)
            return editReply(ACCOUNT_ERROR, "account error", f.get("account"), code, type);
        Store.Member m = null;
        for (Store.Member x : area.members) {
            if (x.member_code.equals(code))
                m = x;
        }
        switch (type) {
            case "ins":
                if (m == null) {
                    if (code.isEmpty() || store.member(code) != null)
                        code = store.newMemberCode();
                    m = new Store.Member();
                    m.member_code = code;
                    m.area_member_id = Store.newAreaMemberId(area);
                    m.member_id = store.newMemberId();
                    area.members.add(m);
                }
                fill(m, f);
                break;
            case "upd":
                if (m == null)
                    return editReply(NOT_FOUND, "member not found", Store.enc(area.account), code, type);
                fill(m, f);
                break;
            case "del":
                if (m == null)
                    return editReply(NOT_FOUND, "member not found", Store.enc(area.account), code, type);
                area.members.remove(m);
                break;
            default:
                return editReply(MISSING_FIELD, "no edit type", Store.enc(area.account), code, type);
        }
        area.member_timestamps = System.currentTimeMillis() / 1000;
        return changed(editReply(OK, "success", Store.enc(area.account), code, type));
    }

    private static void fill(Store.Member m, Map<String, String> f) {
        if (f.containsKey("member_name"))
            m.name = Store.dec(f.get("member_name"));
        if (f.containsKey("sex"))
            m.sex = Store.parseInt(f.get("sex"));
        if (f.containsKey("birthday"))
            m.birthday = f.get("birthday");
        if (f.containsKey("height"))
            m.height = Store.parseInt(f.get("height"));
        if (f.containsKey("weight"))
            m.weight = Store.parseInt(f.get("weight"));
    }

    /** edit_member reads data[0] before its code, so even a failure carries one element. */
    private static Reply editReply(int code, String message, String account, String memberCode, String type) {
        JsonObject o = obj("account", account == null ? "" : account, "member_code", Store.enc(memberCode), "edit_type", type);
        JsonObject body = envelope(code, message, data(o));
        return new Reply(body, false);
    }

    private Reply replyTimestamps(Map<String, String> f) {
        Store.Area area = store.area(f.get("account"));
        if (area == null)
            return fail(ACCOUNT_ERROR, "account error");
        String now = String.valueOf(area.member_timestamps);
        // "0" tells the app that its members are up to date
        if (now.equals(f.get("set_timestamps")))
            return reply(data(obj("get_timestamps", "0", "is_buy", "0")));
        JsonObject o = obj("get_timestamps", now, "is_buy", "0");
        o.add("member_data", members(area));
        return reply(data(o));
    }

    private Reply memberService(Map<String, String> f) {
        Store.Area area = store.area(f.get("email"));
        if (area == null)
            return fail(ACCOUNT_ERROR, "account error");
        return reply(toArray(store.activeServices(area)));
    }

    // ------------------------------------------------------------------------------------------
    // points and levels

    private Reply actionScore(Map<String, String> f) {
        Store.Member m = store.member(f.get("email"));
        if (m == null)
            return fail(ACCOUNT_ERROR, "account error");
        String[] days = store.loginDays(m);
        JsonObject o = new JsonObject();
        o.addProperty("subtotal", store.subtotal(m));
        o.addProperty("rank", store.pointsRank(m));
        o.addProperty("days", days[0]);
        o.addProperty("day_time", days[1]);
        o.addProperty("is_received", 0);
        return reply(data(o));
    }

    private Reply setActionScore(Map<String, String> f) {
        Store.Area area = store.area(f.get("email"));
        if (area == null)
            return fail(ACCOUNT_ERROR, "account error");
        String memberCode = Store.dec(f.get("member_code"));
        if (!memberCode.isEmpty() && store.member(memberCode) == null)
            return fail(ACCOUNT_ERROR, "member error");
        String type = f.getOrDefault("income_type", "");
        if (type.isEmpty() || !f.containsKey("income"))
            return fail(MISSING_FIELD, "please input income_type and income");
        Store.ActionScore s = new Store.ActionScore();
        s.account = area.account;
        s.member_code = memberCode;
        s.income_type = type;
        s.income = Store.parseFloat(f.get("income"));
        s.rank = f.getOrDefault("rank", "0");
        s.days = f.getOrDefault("days", "");
        s.day_time = f.getOrDefault("day_time", "");
        s.add_time = f.getOrDefault("add_time", Store.now());
        store.action_scores.add(s);
        return changed(reply(new JsonArray()));
    }

    private Reply levelDiscount(Map<String, String> f) {
        Store.Member m = store.member(f.get("email"));
        if (m == null)
            return fail(ACCOUNT_ERROR, "account error");
        int days = store.continuousDays(m);
        int i = store.levelIndex(m);
        Store.Level level = i >= 0 ? store.levels.get(i) : null;
        Store.Level next = i + 1 < store.levels.size() ? store.levels.get(i + 1) : null;
        JsonObject o = new JsonObject();
        o.addProperty("continuous_exercise_days", String.valueOf(days));
        o.addProperty("few_days_next_level", String.valueOf(next == null ? 0 : next.days - days));
        o.add("this_level_name", texts(level == null ? null : level.name));
        o.add("this_offer_content", texts(level == null ? null : level.offer));
        o.add("next_offer_content", texts(next == null ? null : next.offer));
        return reply(data(o));
    }

    // ------------------------------------------------------------------------------------------
    // catalogue: topics, song groups, teams, videos

    private Reply topicArea(Map<String, String> f) {
        long since = Store.parseLong(f.getOrDefault("set_timestamps", "0"));
        JsonArray list = new JsonArray();
        for (Store.Topic t : store.topics) {
            if (t.get_timestamps <= since)
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("topic_code", t.topic_code);
            o.addProperty("picture_url", file(MediaFiles.topicPicture(t)));
            o.addProperty("get_timestamps", t.get_timestamps);
            o.addProperty("is_free", t.is_free);
            o.addProperty("sort", t.sort);
            o.addProperty("is_disabled", t.is_disabled);
            o.add("topic_name", texts(t.topic_name));
            // the app reads the introductions by the index of the names
            JsonArray intro = new JsonArray();
            for (Store.Text name : t.topic_name)
                intro.add(obj("language", name.language, "name", Store.text(t.topic_introduction, name.language)));
            o.add("topic_introduction", intro);
            JsonArray types = new JsonArray();
            for (String type : t.video_types)
                types.add(obj("video_type", type, "topic_code", t.topic_code));
            o.add("video_type_list", types);
            list.add(o);
        }
        if (list.size() == 0)
            return fail(NO_NEW_DATA, "no new data");
        return reply(list);
    }

    /** Newest get_timestamps among the videos of a video type. */
    private int videoTimestamps(String type) {
        int max = 0;
        for (Store.Video v : store.videos) {
            if (v.video_types.contains(type))
                max = Math.max(max, v.get_timestamps);
        }
        return max;
    }

    private Reply songTopic(Map<String, String> f) {
        // without set_timestamps the app asks for the whole list
        long since = f.containsKey("set_timestamps") ? Store.parseLong(f.get("set_timestamps")) : -1;
        JsonArray list = new JsonArray();
        for (Store.SongGroup g : store.song_groups) {
            int videos = videoTimestamps(g.video_type);
            if (Math.max(g.get_timestamps, videos) <= since)
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("video_type", g.video_type);
            o.addProperty("topic_name", g.topic_name);
            o.addProperty("topic_introduction", g.topic_introduction);
            o.addProperty("song_language", g.song_language);
            o.addProperty("sort", String.valueOf(g.sort));
            o.addProperty("is_free", String.valueOf(g.is_free));
            o.addProperty("is_disabled", String.valueOf(g.is_disabled));
            o.addProperty("picture_url", file(MediaFiles.groupPicture(g, false)));
            o.addProperty("picture_path", "");
            o.addProperty("pic_detail_url", file(MediaFiles.groupPicture(g, true)));
            o.addProperty("pic_detail_path", "");
            o.addProperty("get_timestamps", String.valueOf(g.get_timestamps));
            o.addProperty("video_timestamps", String.valueOf(videos));
            list.add(o);
        }
        if (list.size() == 0)
            return fail(NO_NEW_DATA, "no new data");
        return reply(list);
    }

    private Reply songTeam() {
        JsonArray list = new JsonArray();
        for (Store.Team t : store.teams) {
            JsonObject o = obj("video_type", t.video_type, "team_title", t.team_title, "team_content", t.team_content,
                    "team_language", t.team_language);
            o.addProperty("team_picurl", file(MediaFiles.teamPicture(t)));
            list.add(o);
        }
        return reply(list);
    }

    private Reply downloadVideo(Map<String, String> f) {
        String type = f.getOrDefault("video_type", "");
        long since = Store.parseLong(f.getOrDefault("set_timestamps", ""));
        JsonArray list = new JsonArray();
        for (Store.Video v : store.videos) {
            if (v.video_types.contains(type) && v.get_timestamps > since)
                list.add(video(v));
        }
        if (list.size() == 0)
            return fail(NO_NEW_DATA, "no new data");
        return reply(list);
    }

    private Reply allVideo(Map<String, String> f) {
        long since = Store.parseLong(f.getOrDefault("set_timestamps", "0"));
        JsonArray list = new JsonArray();
        for (Store.Video v : store.videos) {
            if (v.get_timestamps > since)
                list.add(video(v));
        }
        if (list.size() == 0)
            return fail(NO_NEW_DATA, "no new data");
        return reply(list);
    }

    private JsonObject video(Store.Video v) {
        JsonObject o = new JsonObject();
        o.addProperty("video_code", v.video_code);
        o.addProperty("video_type", v.video_types.isEmpty() ? "" : v.video_types.get(0));
        o.addProperty("type_name", v.type_name);
        o.addProperty("use_type", v.use_type);
        o.addProperty("introduction", v.introduction);
        o.addProperty("difficulty", v.difficulty);
        o.addProperty("video_time", v.video_time);
        o.addProperty("filesize", fileSize(MediaFiles.videoFile(v)));
        o.addProperty("is_disabled", v.is_disabled);
        o.addProperty("download_url", file(MediaFiles.videoFile(v)));
        o.addProperty("video_path", "");
        o.addProperty("picture_url", file(MediaFiles.videoPicture(v)));
        o.addProperty("picture_path", "");
        o.addProperty("feature_path", "");
        o.addProperty("youtube_url", "");
        o.addProperty("youtube_video_id", "");
        o.addProperty("youtube_start_time", 0);
        o.addProperty("youtube_end_time", 0);
        o.addProperty("get_timestamps", v.get_timestamps);
        JsonArray names = new JsonArray();
        for (Store.Text t : v.video_name) {
            JsonObject n = obj("language", t.language, "name", t.name);
            n.addProperty("video_code", v.video_code);
            names.add(n);
        }
        o.add("video_name", names);
        JsonArray groups = new JsonArray();
        for (String type : v.video_types) {
            JsonObject g = obj("video_type", type, "is_del", "add");
            g.addProperty("video_code", v.video_code);
            groups.add(g);
        }
        o.add("group_video", groups);
        // body_parts[i] goes with feature_url[i]
        JsonArray features = new JsonArray(), parts = new JsonArray(), videoFeatures = new JsonArray();
        for (String part : v.body_parts) {
            String url = file(MediaFiles.featureFile(v, part));
            JsonObject fu = obj("part_type", part, "url", url);
            fu.addProperty("video_code", v.video_code);
            features.add(fu);
            JsonObject bp = obj("part_type", part, "is_enable", "1");
            bp.addProperty("video_code", v.video_code);
            parts.add(bp);
            JsonObject vf = obj("video_type", o.get("video_type").getAsString(), "part_type", part, "url", url, "is_enable", "1", "path", "");
            vf.addProperty("videoCode", v.video_code);
            videoFeatures.add(vf);
        }
        o.add("feature_url", features);
        o.add("body_parts", parts);
        o.add("video_feature", videoFeatures);
        return o;
    }

    // ------------------------------------------------------------------------------------------
    // daily AI course and offline course

    private Reply aiTrainingDay(Map<String, String> f) {
        if (f.getOrDefault("email", "").isEmpty())
            return fail(NO_EMAIL, "please input email");
        Store.Member m = store.member(f.get("email"));
        if (m == null)
            return fail(ACCOUNT_ERROR, "account error");
        String appName = f.getOrDefault("app_name", "all");
        Store.Course course = store.course(m);
        JsonArray list = new JsonArray();
        if (course != null && (appName.equals("all") || appName.equals(course.app_name))) {
            JsonObject app = obj("app_name", course.app_name);
            app.add("daily_training_data", steps(m, LocalDate.now(), 0, true));
            list.add(app);
        }
        return reply(list);
    }

    /** The member's steps of a day from the index "from" on, with their finished flags. */
    JsonArray steps(Store.Member m, LocalDate day, int from, boolean withState) {
        String date = day.format(Store.DATE);
        List<Store.Step> steps = store.steps(m, day);
        JsonArray list = new JsonArray();
        for (int i = from; i < steps.size(); i++) {
            Store.Step s = steps.get(i);
            JsonObject o = obj("video_type", s.video_type, "body_parts", s.body_parts);
            o.addProperty("video_code", s.video_code);
            int done = withState && store.stepDone(m, date, s.video_code) ? 1 : 0;
            o.addProperty("is_finished", done);
            o.addProperty("isFinished", done);
            list.add(o);
        }
        return list;
    }

    /** training_type is the video code of the course step the member has just trained. */
    private Reply setAiTrainingDay(Map<String, String> f) {
        if (f.getOrDefault("email", "").isEmpty())
            return fail(NO_EMAIL, "please input email");
        if (f.getOrDefault("app_name", "").isEmpty())
            return fail(NO_APP_NAME, "no app_name value");
        if (f.getOrDefault("training_type", "").isEmpty())
            return fail(NO_TRAINING_TYPE, "no training_type value");
        Store.Member m = store.member(f.get("email"));
        if (m == null)
            return fail(ACCOUNT_ERROR, "account error");
        int code = Store.parseInt(f.get("training_type"));
        boolean inCourse = false;
        for (Store.Step s : store.steps(m, LocalDate.now()))
            inCourse |= s.video_code == code;
        if (!inCourse)
            return fail(NOT_IN_COURSE, "training_type is not in today's course");
        if (store.stepDone(m, Store.today(), code))
            return fail(ALREADY_DONE, "already uploaded today");
        Store.CourseDone d = new Store.CourseDone();
        d.member_code = m.member_code;
        d.date = Store.today();
        d.video_code = code;
        d.app_name = f.get("app_name");
        store.course_done.add(d);
        return changed(reply(new JsonArray()));
    }

    private Reply aiOfflineCourse(Map<String, String> f) {
        Store.Area area = store.area(f.get("account"));
        if (area == null)
            return fail(ACCOUNT_ERROR, "account error");
        String start = f.getOrDefault("start_date", Store.today());
        try {
            LocalDate.parse(start, Store.DATE);
        } catch (RuntimeException e) {
            start = Store.today();
        }
        JsonArray list = new JsonArray();
        for (Store.Member m : area.members) {
            if (store.course(m) == null)
                continue;
            JsonObject o = obj("member_code", Store.enc(m.member_code), "member_id", Store.base64(m.area_member_id));
            o.addProperty("course_csv_path", base + "/spoz/ai_offline_course/" + m.member_code + "/" + start + ".csv");
            list.add(o);
        }
        return reply(list);
    }

    /** The offline course file: the member's next 14 course days, in the layout the app parses. */
    String offlineCourseFile(Store.Member m, LocalDate start) {
        JsonArray days = new JsonArray();
        for (int i = 0; i < 14; i++) {
            JsonObject day = new JsonObject();
            day.add("daily_training_data", steps(m, start.plusDays(i), 0, false));
            days.add(day);
        }
        JsonObject app = obj("app_name", store.course(m).app_name);
        app.add("daily_training_list", days);
        JsonArray apps = new JsonArray();
        apps.add(app);
        JsonObject root = new JsonObject();
        root.add("data", apps);
        JsonArray file = new JsonArray();
        file.add(root);
        return gson.toJson(file);
    }

    private Reply setAiOfflineCourse(Map<String, String> f) {
        Store.Area area = store.area(f.get("account"));
        if (area == null)
            return fail(ACCOUNT_ERROR, "account error");
        JsonArray items;
        try {
            items = JsonParser.parseString(f.getOrDefault("data", "[]")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail(MISSING_FIELD, "data is not a JSON array");
        }
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            Store.Member m = store.member(str(item, "email"));
            if (m == null && item.has("member_id"))
                m = store.memberFromPath(str(item, "member_id"));
            if (m == null || !area.members.contains(m))
                continue;
            String date = str(item, "date");
            if (!item.has("daily_training"))
                continue;
            for (JsonElement c : item.getAsJsonArray("daily_training")) {
                JsonObject step = c.getAsJsonObject();
                int code = Store.parseInt(str(step, "video_code"));
                if (!"1".equals(str(step, "is_finished")) || store.stepDone(m, date, code))
                    continue;
                Store.CourseDone d = new Store.CourseDone();
                d.member_code = m.member_code;
                d.date = date;
                d.video_code = code;
                d.app_name = str(step, "app_name");
                store.course_done.add(d);
            }
        }
        return changed(reply(new JsonArray()));
    }

    // ------------------------------------------------------------------------------------------
    // sensor groups and bindings

    private Reply groupBind(Map<String, String> f) {
        Store.Area area = store.area(f.get("account"));
        if (area == null)
            return fail(ACCOUNT_ERROR, "account error");
        JsonArray list = new JsonArray();
        for (Store.Group g : area.groups) {
            JsonObject o = new JsonObject();
            o.addProperty("group_id", g.group_id);
            o.addProperty("group_name", g.group_name);
            JsonArray devices = new JsonArray();
            for (Store.GroupDevice d : g.device) {
                JsonObject x = obj("member_code", Store.enc(d.member_code), "bind_ble", d.bind_ble);
                x.addProperty("index", d.index);
                devices.add(x);
            }
            o.add("device", devices);
            list.add(o);
        }
        return reply(list);
    }

    /** group_state 0 new, 1 changed, 2 deleted (MemberBLEGroupView). */
    private Reply setGroupBind(Map<String, String> f) {
        Store.Area area = store.area(f.get("account"));
        if (area == null)
            return fail(ACCOUNT_ERROR, "account error");
        long id = Store.parseLong(f.getOrDefault("group_id", "0"));
        int state = Store.parseInt(f.getOrDefault("group_state", "0"));
        Store.Group group = null;
        for (Store.Group g : area.groups) {
            if (g.group_id == id)
                group = g;
        }
        if (state == 2) {
            if (group == null)
                return fail(NOT_FOUND, "group not found");
            area.groups.remove(group);
            return changed(reply(new JsonArray()));
        }
        JsonArray items;
        try {
            items = JsonParser.parseString(f.getOrDefault("data", "[]")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail(MISSING_FIELD, "data is not a JSON array");
        }
        List<Store.GroupDevice> devices = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            Store.GroupDevice d = new Store.GroupDevice();
            d.index = Store.parseInt(str(item, "index"));
            d.member_code = Store.dec(str(item, "member_code"));
            d.bind_ble = str(item, "bind_ble");
            if (!d.member_code.isEmpty() && store.member(d.member_code) == null)
                return fail(ACCOUNT_ERROR, "member error: " + d.member_code);
            devices.add(d);
            bindDevice(area, d.index, d.bind_ble);
        }
        if (group == null) {
            group = new Store.Group();
            group.group_id = id;
            area.groups.add(group);
        }
        group.group_name = f.getOrDefault("group_name", "");
        group.number_people = Store.parseInt(f.getOrDefault("number_people", "0"));
        group.device = devices;
        return changed(reply(new JsonArray()));
    }

    /** Records that the account's sensor at this slot is bind_ble (a new binding when it changed). */
    private static void bindDevice(Store.Area area, int index, String bindBle) {
        if (bindBle == null || bindBle.isEmpty())
            return;
        for (Iterator<Store.Device> it = area.devices.iterator(); it.hasNext(); ) {
            Store.Device d = it.next();
            if (d.index == index && d.bind_ble.equals(bindBle))
                return;
            if (d.index == index || d.bind_ble.equals(bindBle))
                it.remove();
        }
        Store.Device d = new Store.Device();
        d.index = index;
        d.bind_ble = bindBle;
        d.bind_time = System.currentTimeMillis();
        area.devices.add(d);
    }

    /** The account's sensor bindings made after set_timestamps (milliseconds; 0 for all). */
    private Reply bindAndUnbind(Map<String, String> f) {
        Store.Area area = store.area(f.get("account"));
        if (area == null)
            return fail(ACCOUNT_ERROR, "account error");
        long since = Store.parseLong(f.getOrDefault("set_timestamps", "0"));
        JsonArray list = new JsonArray();
        for (Store.Device d : area.devices) {
            if (since == 0 || d.bind_time > since) {
                JsonObject o = obj("bind_ble", d.bind_ble);
                o.addProperty("index", d.index);
                list.add(o);
            }
        }
        return reply(list);
    }

    // ------------------------------------------------------------------------------------------
    // favourites

    private Reply areaFavourite(Map<String, String> f) {
        Store.Area area = store.area(f.get("account"));
        if (area == null)
            return fail(ACCOUNT_ERROR, "account error");
        JsonArray list = new JsonArray();
        for (Store.Favourite fav : store.favourites) {
            if (!fav.account.equals(area.account))
                continue;
            JsonObject o = obj("account", Store.enc(area.account), "add_time", fav.add_time, "add_or_del", "add");
            o.addProperty("video_code", fav.video_code);
            list.add(o);
        }
        return reply(list);
    }

    private Reply setAreaFavourite(Map<String, String> f) {
        Store.Area area = store.area(f.get("account"));
        if (area == null)
            return fail(ACCOUNT_ERROR, "account error");
        int code = Store.parseInt(f.getOrDefault("video_code", "0"));
        if (store.video(code) == null)
            return fail(NOT_FOUND, "no such video: " + code);
        store.favourites.removeIf(x -> x.account.equals(area.account) && x.video_code == code);
        if ("add".equals(f.get("add_or_del"))) {
            Store.Favourite fav = new Store.Favourite();
            fav.account = area.account;
            fav.video_code = code;
            fav.add_time = f.getOrDefault("add_time", Store.now());
            store.favourites.add(fav);
        }
        return changed(reply(new JsonArray()));
    }

    // ------------------------------------------------------------------------------------------
    // training results

    /** A batch of training records; the reply is each record's place on its video's leaderboard. */
    private Reply trainingRecords(Map<String, String> f) {
        JsonArray items;
        try {
            items = JsonParser.parseString(f.getOrDefault("post_data", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail(MISSING_FIELD, "post_data is not a JSON array");
        }
        List<Store.TrainingRecord> saved = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            Store.Member m = store.member(str(o, "email"));
            if (m == null)
                continue;
            Store.TrainingRecord r = record(m, key -> str(o, key));
            saved.add(save(r));
        }
        if (saved.isEmpty())
            return fail(ACCOUNT_ERROR, "account error");
        JsonArray ranking = new JsonArray();
        for (Store.TrainingRecord r : saved) {
            JsonObject x = rank(r);
            x.addProperty("email", Store.enc(r.member_code));
            ranking.add(x);
        }
        return changed(reply(ranking));
    }

    /** One training record (the email is the member's encrypted member code). */
    private Reply workoutRecord(Map<String, String> f) {
        Store.Member m = store.member(f.get("email"));
        if (m == null)
            return fail(ACCOUNT_ERROR, "account error");
        Store.TrainingRecord r = save(record(m, key -> f.getOrDefault(key, "")));
        return changed(reply(data(rank(r))));
    }

    private Store.TrainingRecord record(Store.Member m, java.util.function.Function<String, String> field) {
        Store.TrainingRecord r = new Store.TrainingRecord();
        r.member_code = m.member_code;
        r.account = store.areaOf(m).account;
        r.training_code = Store.parseLong(field.apply("training_code"));
        r.video_code = Store.parseInt(field.apply("video_code"));
        r.difficulty = Store.parseFloat(field.apply("difficulty"));
        r.duration = Store.parseInt(field.apply("duration"));
        r.correct = Store.parseFloat(field.apply("correct"));
        r.calories = Store.parseFloat(field.apply("calories"));
        r.score = Store.parseInt(field.apply("score"));
        r.result_score = Store.parseInt(field.apply("result_score"));
        r.start_time = field.apply("start_time");
        r.end_time = field.apply("end_time");
        r.add_time = field.apply("add_time");
        r.is_individual = field.apply("is_individual");
        r.max_gyroscope = field.apply("max_gyroscope");
        r.max_gsensor = field.apply("max_gsensor");
        r.avg_gyroscope = field.apply("avg_gyroscope");
        r.avg_gsensor = field.apply("avg_gsensor");
        r.body_parts = field.apply("body_parts");
        return r;
    }

    /** An upload of the same training again replaces the earlier copy. */
    private Store.TrainingRecord save(Store.TrainingRecord r) {
        store.training_records.removeIf(x -> x.member_code.equals(r.member_code) && x.training_code == r.training_code
                && x.video_code == r.video_code && String.valueOf(x.body_parts).equals(String.valueOf(r.body_parts)));
        store.training_records.add(r);
        return r;
    }

    private JsonObject rank(Store.TrainingRecord r) {
        int place = store.videoRank(r.member_code, r.video_code);
        JsonObject o = obj("video_code", String.valueOf(r.video_code), "rank", String.valueOf(place),
                "in_ranking", place > 0 && place <= Store.RANKING_SIZE ? "1" : "0");
        return o;
    }

    /** Names the raw-data CSVs stored over FTP; each must be there. */
    private Reply rawDataList(Map<String, String> f) throws IOException {
        JsonArray items;
        try {
            items = JsonParser.parseString(f.getOrDefault("post_data", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail(MISSING_FIELD, "post_data is not a JSON array");
        }
        List<Store.RawData> list = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            Store.Member m = store.member(str(o, "email"));
            if (m == null)
                return fail(ACCOUNT_ERROR, "account error: " + str(o, "email"));
            String url = str(o, "rawdata_url");
            String name = url.substring(url.lastIndexOf('/') + 1);
            Path file = rawDataDir.resolve(name).normalize();
            if (name.isEmpty() || !file.startsWith(rawDataDir) || !Files.isRegularFile(file))
                return fail(FILE_MISSING, "raw data file not uploaded: " + name);
            Store.RawData r = new Store.RawData();
            r.member_code = m.member_code;
            r.account = store.areaOf(m).account;
            r.training_code = str(o, "training_code");
            r.video_code = str(o, "video_code");
            r.body_parts = str(o, "body_parts");
            r.rawdata_url = url;
            r.file_name = name;
            r.file_size = Files.size(file);
            list.add(r);
        }
        for (Store.RawData r : list) {
            store.rawdata.removeIf(x -> x.file_name.equals(r.file_name));
            store.rawdata.add(r);
        }
        return changed(reply(new JsonArray()));
    }

    // ------------------------------------------------------------------------------------------
    // body detection

    /** Community mode: account is the login account, member_code the member's; otherwise account is the member's code. */
    private Store.Member detectionMember(Map<String, String> f) {
        String code = f.getOrDefault("member_code", "");
        return store.member(code.isEmpty() ? f.get("account") : code);
    }

    private Reply setDetection(Map<String, String> f) {
        if (f.getOrDefault("account", "").isEmpty())
            return fail(NO_EMAIL, "please input email");
        if (f.getOrDefault("app_name", "").isEmpty())
            return fail(NO_APP_NAME, "no app_name value");
        Store.Member m = detectionMember(f);
        if (m == null)
            return fail(ACCOUNT_ERROR, "account error");
        Store.Detection d = new Store.Detection();
        d.member_code = m.member_code;
        d.account = store.areaOf(m).account;
        d.detection_code = Store.parseLong(f.getOrDefault("detection_code", "0"));
        d.body_parts = f.getOrDefault("body_parts", "");
        d.action_id = Store.parseInt(f.getOrDefault("action_id", "0"));
        d.detect_data = f.getOrDefault("detect_data", "");
        d.detect_score = f.getOrDefault("detect_score", "");
        // the same sums the app shows: angle from the gyro scores, speed from the g-sensor scores
        d.angle = scoreSum(d.detect_score, "gyro");
        d.speed = scoreSum(d.detect_score, "gensor");
        d.add_time = Store.now();
        store.detections.removeIf(x -> x.member_code.equals(d.member_code) && x.detection_code == d.detection_code
                && x.body_parts.equals(d.body_parts) && x.action_id == d.action_id);
        store.detections.add(d);
        return changed(reply(new JsonArray()));
    }

    private static int scoreSum(String detectScore, String sensor) {
        int sum = 0;
        try {
            JsonArray a = JsonParser.parseString(detectScore).getAsJsonArray();
            if (a.size() == 0)
                return 0;
            JsonObject o = a.get(0).getAsJsonObject();
            for (String axis : new String[]{"x", "y", "z"}) {
                for (String end : new String[]{"max", "min"}) {
                    String key = axis + "_" + sensor + "_" + end + "_score";
                    if (o.has(key))
                        sum += Store.parseInt(o.get(key).getAsString());
                }
            }
        } catch (RuntimeException e) {
            return 0;
        }
        return sum;
    }

    private Reply detection(Map<String, String> f) {
        if (f.getOrDefault("account", "").isEmpty())
            return fail(NO_ACCOUNT, "please input account");
        Store.Member m = detectionMember(f);
        if (m == null)
            return fail(ACCOUNT_ERROR, "account error");
        List<Store.Detection> latest = store.latestDetection(m);
        if (latest.isEmpty())
            return fail(NO_NEW_DATA, "no detection data");
        JsonArray parts = new JsonArray();
        for (Store.Detection d : latest) {
            JsonObject o = obj("body_parts", d.body_parts);
            o.addProperty("action_id", d.action_id);
            o.addProperty("speed", d.speed);
            o.addProperty("angle", d.angle);
            parts.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("detection_code", latest.get(0).detection_code);
        o.add("detect_data", parts);
        return reply(data(o));
    }

    private Reply detectionStatus(Map<String, String> f) {
        if (f.getOrDefault("email", "").isEmpty())
            return fail(NO_EMAIL, "please input email");
        if (f.getOrDefault("app_name", "").isEmpty())
            return fail(NO_APP_NAME, "no app_name value");
        Store.Member m = store.member(f.get("email"));
        if (m == null)
            return fail(ACCOUNT_ERROR, "account error");
        String[] status = store.detectionStatus(m);
        return reply(data(obj("detect_mode", status[0], "next_detect_date", status[1])));
    }

    // ------------------------------------------------------------------------------------------
    // replies

    String file(String relative) {
        return base + "/files/" + relative;
    }

    private long fileSize(String relative) {
        try {
            return Files.size(filesDir.resolve(relative));
        } catch (IOException e) {
            return 0;
        }
    }

    static JsonObject envelope(int code, String message, JsonArray data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data);
        return o;
    }

    private static Reply reply(JsonArray data) {
        return new Reply(envelope(OK, "success", data), false);
    }

    /** A failure: "message" set and "data" an empty array, as the app's parsers expect. */
    static Reply fail(int code, String message) {
        return new Reply(envelope(code, message, new JsonArray()), false);
    }

    private static Reply changed(Reply r) {
        return new Reply(r.body, true);
    }

    private static JsonArray data(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list)
            a.add(o.deepCopy());
        return a;
    }

    private static JsonArray texts(List<Store.Text> list) {
        JsonArray a = new JsonArray();
        if (list != null) {
            for (Store.Text t : list)
                a.add(obj("language", t.language, "name", t.name));
        }
        return a;
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            if (v instanceof Number)
                o.addProperty((String) keyValues[i], (Number) v);
            else
                o.addProperty((String) keyValues[i], v == null ? "" : v.toString());
        }
        return o;
    }

    private static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull())
            return "";
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
