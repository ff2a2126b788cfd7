/*
 * Turns a daily-task link into an AIExerciseObject and, from the course JSON held by Parameter,
 * chooses the next app to hand the course to. getAnalysisText matches the link's scheme against
 * SCHEMES and takes the kind and package name from the same index of KINDS and PACKAGES. Only a
 * link whose kind is this app's own, community or personal as Global.IsCommunity says, loads the
 * course into Parameter. getAllCourseMessage reads Parameter.getJson() and builds the JSON for the
 * first part, belonging to another app, that still has an unfinished item.
 */
package com.belnezo.spoz.library;

import android.app.Activity;

import com.belnezo.spoz.data.AIExerciseObject;
import com.belnezo.spoz.data.CourseProjectObject;
import com.belnezo.spoz.data.DailyData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.protocol.Global;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 課程字串分析.
 * A daily-task link reads "<scheme>://?data=<json>", the scheme naming the app that runs the course
 * (Parameter.url*) and json being {"account","memberCode","data":[items]}. The course of one day
 * may span several apps: "project" then lists every part as {"app": Parameter app code, "data":
 * [items]}, in order.
 */
public class StringAnalysis {

    /**
     * SCHEMES, KINDS and PACKAGES are parallel arrays: entry i of each describes the same app, so
     * an app added to one must go in the same slot of all three.
     */
    private static final String[] SCHEMES = {Parameter.urlBrainRich, Parameter.urlBrainRichCommunity,
            Parameter.urlSoda, Parameter.urlMeSoda, Parameter.urlMeSodaCommunity,
            Parameter.urlSpozCommunity, Parameter.urlSpoz, Parameter.urlKada, Parameter.urlWhiztoys};
    private static final Parameter.ideaBus[] KINDS = {Parameter.ideaBus.brainrich, Parameter.ideaBus.brainrich_community,
            Parameter.ideaBus.soda, Parameter.ideaBus.me_soda, Parameter.ideaBus.me_soda_community,
            Parameter.ideaBus.spoz_community, Parameter.ideaBus.spoz, Parameter.ideaBus.kada, Parameter.ideaBus.whiztoys};
    private static final String[] PACKAGES = {Parameter.BrainRich, Parameter.BrainRichCommunity,
            Parameter.SODA_health, Parameter.MeSODA_personal, Parameter.MeSODA_community,
            Parameter.SPOZ_community, Parameter.SPOZ_personal, Parameter.kada_community, Parameter.WhiztoysCommunity};

    /**
     * @param urlParts the link split at "//"
     * @param url      the decoded link
     * @param account  the logged-in account (encoded)
     */
    public static AIExerciseObject getAnalysisText(String[] urlParts, String url, String account) {
        AIExerciseObject object = new AIExerciseObject();
        String scheme = urlParts[0] + "//?data=";
        // A link without the "?data=" form returns a fresh object with none of its fields set
        // here.
        if (!url.startsWith(scheme))
            return object;

        for (int i = 0; i < SCHEMES.length; i++) {
            // Matching is exact and stops at the first equal entry, so a scheme not listed leaves
            // the object as it was created.
            if (!SCHEMES[i].contentEquals(scheme))
                continue;
            object.KIND = KINDS[i];
            object.packageName = PACKAGES[i];
            object.json = url.substring(scheme.length());
            // Only this app's own kind loads the course; every other listed app just gets
            // isTraining.
            if (KINDS[i] == getOwnKind()) {
                //本程式的課程: 載入每日課程
                if (Parameter.setJson(url)) {
                    // The account is set before encodingJson runs on the JSON that setJson stored.
                    Parameter.setAccount(account);
                    Parameter.encodingJson(Parameter.getJson());
                    Parameter.setFromOtherAppOpen();
                    object.StartTraining = true;
                }
            } else {
                object.isTraining = true;
            }
            // Ends the loop after the first matching scheme.
            break;
        }
        return object;
    }

    /**
     * The first part of the project, after this app's own, that still has an unfinished item.
     */
    public CourseProjectObject getAllCourseMessage(Activity activity) {
        // Stays with UnFinish unset when there is no project, no part qualifies or the JSON fails
        // to parse.
        CourseProjectObject object = new CourseProjectObject();
        // Parts of this app itself are skipped, since the course is being handed on to another
        // app.
        String ownPackage = Global.IsCommunity ? Parameter.SPOZ_community : Parameter.SPOZ_personal;
        try {
            JSONObject course = new JSONObject(Parameter.getJson());
            JSONArray project = course.optJSONArray("project");
            // A course without "project" lies in a single app, so there is no next app.
            if (project == null)
                return object;

            for (int i = 0; i < project.length(); i++) {
                JSONObject part = project.getJSONObject(i);
                // A missing "app" gives -1, which getPackageName maps to null, so the part is
                // skipped.
                String packageName = getPackageName(part.optInt("app", -1));
                JSONArray data = part.optJSONArray("data");
                // A part is skipped for an unknown app code, this app's package, no "data" array,
                // or items that are all finished.
                if (packageName == null || packageName.contentEquals(ownPackage) || data == null || !haveUnfinished(data))
                    continue;

                String account = course.optString("account", "");
                // With no account in the course, the encoded account of the stored login is used;
                // with no stored login it stays "".
                if (account.contentEquals("")) {
                    LoginDataDB loginDataDB = new LoginDataDB(activity);
                    LoginData loginData = loginDataDB.getData();
                    // The database is closed as soon as the login row is read.
                    loginDataDB.close();
                    if (loginData != null)
                        account = loginData.getAccount_Encode();
                }
                JSONObject next = new JSONObject();
                next.put("account", account);
                next.put("memberCode", course.optString("memberCode", Parameter.getMemCode()));
                next.put("data", data);
                // The whole project array goes along, not only the parts after this one.
                next.put("project", project);

                object.finalNextPageName = packageName;
                object.finalJson = next.toString();
                object.UnFinish = true;
                // Only the first qualifying part is used, keeping the project's order.
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Same choice as ownPackage in getAllCourseMessage, both driven by Global.IsCommunity.
     */
    private static Parameter.ideaBus getOwnKind() {
        return Global.IsCommunity ? Parameter.ideaBus.spoz_community : Parameter.ideaBus.spoz;
    }

    //Parameter 的 app 代碼 -> package name
    private static String getPackageName(int app) {
        // Any app code not listed here returns null; AI_EXE alone depends on Global.IsCommunity.
        switch (app) {
            case Parameter.AI_EXE:
                return Global.IsCommunity ? Parameter.AI_Exercise_Specialty : Parameter.AI_Exercise;
            case Parameter.b_Rich:
                return Parameter.BrainRich;
            case Parameter.b_Rich_C:
                return Parameter.BrainRichCommunity;
            case Parameter.SPOZ_C:
                return Parameter.SPOZ_community;
            case Parameter.SPOZ_P:
                return Parameter.SPOZ_personal;
            case Parameter.SODA_C:
                return Parameter.SODA_community;
            case Parameter.SODA_H:
                return Parameter.SODA_health;
            case Parameter.MeSODA_P:
                return Parameter.MeSODA_personal;
            case Parameter.MeSODA_C:
                return Parameter.MeSODA_community;
            default:
                return null;
        }
    }

    private static boolean haveUnfinished(JSONArray data) {
        // Gson reads each item as a DailyData; an empty array gives an empty list and so false.
        ArrayList<DailyData> list = new Gson().fromJson(data.toString(), new TypeToken<ArrayList<DailyData>>() {
        }.getType());
        for (DailyData item : list) {
            // isFinished() of 0 counts as unfinished, and the first such item ends the search.
            if (item.isFinished() == 0)
                return true;
        }
        return false;
    }
}
