/*
 * Holds one competition group as the server lists it, with a getter and setter per field and
 * helpers that turn stored values into display text. The four setInit methods fill a numbered
 * preset group through setPreset. getEnd_date and getSettlementTimeString format settlement_time.
 * getCompetitionGoalMessage parses competition_goal, kept as JSON object text, into one line per
 * goal. All fields are strings or ints, so the whole object can go through Java serialization.
 */
package com.belnezo.spoz.data;

import android.app.Activity;

import com.belnezo.spoz.R;
import com.belnezo.spoz.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Iterator;

/**
 * 競賽群組 (get_line_activity_group). competition_goal is kept as the JSON object text.
 */
public class CompetitionGroupData implements Serializable {
    private String app_name = "";
    private String activity_name = "";
    private String activity_id = "";
    private String line_group_id = "";
    private String line_qr_code = "";
    private String settlement_time = "";
    private int max_people;
    /**
     * Stored as raw JSON object text and parsed again on each getCompetitionGoalMessage call;
     * setPreset puts "{}" here, so a preset group gives an empty goal message.
     */
    private String competition_goal = "";
    private int join_people;
    private int is_join;
    private int ranking;
    private String song_language = "";
    private String account = "";
    private String member_code = "";

    //預設群組, shown until the server list arrives
    public void setInit1() {
        setPreset("1");
    }

    public void setInit2() {
        setPreset("2");
    }

    public void setInit3() {
        setPreset("3");
    }

    public void setInit4() {
        setPreset("4");
    }

    /**
     * Sets only the naming fields and the goal; counts, ranking and QR code keep whatever they
     * held before, 0 or "" on a fresh object. setInit2 gives activity_id "2" and activity_name
     * "SPOZ 2".
     */
    private void setPreset(String id) {
        app_name = "spoz";
        activity_id = id;
        activity_name = "SPOZ " + id;
        competition_goal = "{}";
    }

    //截止日 yyyy-MM-dd
    public String getEnd_date() {
        // setSettlement_time can store null, so this returns "" instead of throwing.
        if (settlement_time == null)
            return "";
        // Keeps the first ten characters, the date part of a date-and-time value of 19 characters;
        // a value of ten characters or fewer is returned whole.
        return settlement_time.length() > 10 ? settlement_time.substring(0, 10) : settlement_time;
    }

    public String getSettlementTimeString(BaseActivity activity) {
        // A null time still gives the localized label followed by a trailing space.
        return activity.getString(R.string.textDueDate) + " " + (settlement_time == null ? "" : settlement_time);
    }

    //競賽目標, one "key: value" line per item of competition_goal
    public String getCompetitionGoalMessage(Activity activity) {
        StringBuilder message = new StringBuilder();
        try {
            JSONObject goal = new JSONObject(competition_goal);
            Iterator<String> keys = goal.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // The newline goes before every item but the first, so {"a":1,"b":2} gives "a:
                // 1\nb: 2" with no trailing newline.
                if (message.length() > 0)
                    message.append("\n");
                message.append(key).append(": ").append(goal.get(key));
            }
        } catch (JSONException | NullPointerException e) {
            // Goal text that does not parse as a JSON object gives an empty message.
            return "";
        }
        return message.toString();
    }

    public int getImageIcon() {
        // Every group shows the app's launcher icon, whatever its app_name.
        return R.mipmap.ic_spoz_launcher;
    }

    public String getQrCodeURL() {
        return line_qr_code;
    }

    public String getQrcodeURLHtml() {
        return "<u>" + line_qr_code + "</u>";
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public void setActivity_name(String activity_name) {
        this.activity_name = activity_name;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public String getLine_group_id() {
        return line_group_id;
    }

    public void setLine_group_id(String line_group_id) {
        this.line_group_id = line_group_id;
    }

    public String getLine_qr_code() {
        return line_qr_code;
    }

    public void setLine_qr_code(String line_qr_code) {
        this.line_qr_code = line_qr_code;
    }

    public String getSettlement_time() {
        return settlement_time;
    }

    public void setSettlement_time(String settlement_time) {
        this.settlement_time = settlement_time;
    }

    public int getMax_people() {
        return max_people;
    }

    public void setMax_people(int max_people) {
        this.max_people = max_people;
    }

    public String getCompetition_goal() {
        return competition_goal;
    }

    public void setCompetition_goal(String competition_goal) {
        this.competition_goal = competition_goal;
    }

    public int getJoin_people() {
        return join_people;
    }

    public void setJoin_people(int join_people) {
        this.join_people = join_people;
    }

    public int getIs_join() {
        return is_join;
    }

    public void setIs_join(int is_join) {
        this.is_join = is_join;
    }

    public int getRanking() {
        return ranking;
    }

    public void setRanking(int ranking) {
        this.ranking = ranking;
    }

    public String getSong_language() {
        return song_language;
    }

    public void setSong_language(String song_language) {
        this.song_language = song_language;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getMember_code() {
        return member_code;
    }

    public void setMember_code(String member_code) {
        this.member_code = member_code;
    }
}
