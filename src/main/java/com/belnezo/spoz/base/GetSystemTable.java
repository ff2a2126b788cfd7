/*
 * Keeps a JSON hand-off table in a file under external storage, mirrored as a string in Config,
 * through which a course or AI exercise is passed to another training app and picked up again when
 * this app starts. The writeGoTo methods resolve the target package against the table's Table
 * list, then set OpenCourse to 1 together with account, memberCode, TodayCourse and TrainingAPP.
 * The getIsTake methods read that state, apply the account and member, load the day's course into
 * Parameter and write OpenCourse back to 0. When the handed-over account differs from the
 * logged-in one, a dialog offers to wipe local data and resync: getAreaMember, then, when
 * Global.IsCommunity30 is set, the bind/unbind and group downloads, ending in setShowUpdateFinish
 * or setShowUpdateFail. The prepare fields carry the pending account, member code and course list
 * across these callbacks, and IsLogoPageSynchronize routes the outcome to MyVariable.NowActivity
 * instead of a dialog.
 */
package com.belnezo.spoz.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnezo.spoz.R;
import com.belnezo.spoz.TopicMenuActivity;
import com.belnezo.spoz.api.ApiConnection;
import com.belnezo.spoz.data.AIExerciseObject;
import com.belnezo.spoz.data.BLEGroupItemData;
import com.belnezo.spoz.data.BLEGroupNameData;
import com.belnezo.spoz.data.CourseProjectObject;
import com.belnezo.spoz.data.DailyData;
import com.belnezo.spoz.data.ExerciseServiceData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.db.BLECommunityDeviceDB;
import com.belnezo.spoz.db.BLEGroupItemDB;
import com.belnezo.spoz.db.BLEGroupNameDB;
import com.belnezo.spoz.db.CoursePathCSVDB;
import com.belnezo.spoz.db.FourteenDayCourseDB;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.MemberDataDB;
import com.belnezo.spoz.db.ThirtyAI_RawDataDB;
import com.belnezo.spoz.library.Config;
import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.library.Parameter;
import com.belnezo.spoz.protocol.Global;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSystemTable
{
    /**
     * Log tag for the debug output of getIsTakeCourse and setSynchronize; it is a plain string and
     * does not tie this class to any activity.
     */
    private static final String TAG = "BaseActivity";

    /**
     * Config remembered by getIsTakeCourse whenever it gets past its type and null checks;
     * setDownloadDevices fills it from Config.getInstance when still null, and the finish dialog
     * hands it back to getIsTakeCourse.
     */
    private Config myConfig;
    /**
     * Member made current after a resync, stored in setSynchronize so the group download callback,
     * which has no member parameter, can pass it on to setShowUpdateFinish.
     */
    private MemberData currentMemberData;
    /**
     * Last object passed to the CourseProjectObject overload of writeGoToCourseTableCSV, kept
     * after its target package may have been rewritten; read back through
     * getChangeCourseProjectObject.
     */
    private CourseProjectObject myCourseProjectObject;


    /**
     * File name joined to the folder from getFilePath; despite the extension the content is a
     * single JSON object preceded by a byte order mark.
     */
    private String tableCSV = "ideabusTable.csv"; //存放路徑資料的 CSV
    /**
     * JSON keys of the table: Table is the array of package names that may be targeted, OpenCourse
     * is 1 while a hand-off is pending and 0 once consumed, TodayCourse holds the DailyData list,
     * and account and memberCode name who the course is for.
     */
    private String paramTable = "Table";
    private String paramCourse = "OpenCourse";
    private String paramTodayCourse = "TodayCourse";
    private String account = "account";
    private String memberCode = "memberCode";
    private String data = "data";
    /**
     * moreSPOZ and presetSPOZ only matter when the target is the community or multiplayer package;
     * see the resolution loop in the writeGoToCourseTableCSV overloads.
     */
    private String paramMoreSPOZ = "moreSPOZ"; //全APP型 1:有 0:沒有
    private String paramPresetSPOZ = "presetSPOZ"; // 預設型 1:community 0:multiplayer
    private String paramTrainingAPP = "TrainingAPP"; //欲跳板APP package name

    /**
     * Reason for the last failed write, taken from string resources or a JSONException message; it
     * is never cleared, so after a later success it still holds the old failure text.
     */
    private String ErrorMessage = "";
    /**
     * Course list waiting for the account resync to finish; set when the handed-over account
     * differs from the login, and pushed to Parameter.putCourseProject in the finish dialog's
     * delayed step.
     */
    private ArrayList<DailyData> prepareDaily = new ArrayList<>();
    /**
     * Area name of the first downloaded member, written in setSynchronize; it stays unchanged when
     * the member list comes back empty.
     */
    private String prepareUpdateCommunityName = "";
    /**
     * Member code to make current once resync data is stored; set by getIsTakeCourse or
     * setLogoPageAskSynchronize before the sync dialog opens.
     */
    private String prepareUpdateMemberCode = "";
    /**
     * Account the hand-off is for; setDownloadDeviceGroup uses it to request the band groups bound
     * to that account.
     */
    private String prepareUpdateAccount = "";
    /**
     * Set only by setLogoPageAskSynchronize and reset to false by whichever of setShowUpdateFinish
     * or setShowUpdateFail runs first.
     */
    private boolean IsLogoPageSynchronize = false; //是logo頁執行同步 true:是 false:不是

    /**
     * Resets the table at start-up: creates the file from the Config string when missing,
     * otherwise reads it, then forces OpenCourse to 0 and TodayCourse to an empty array and saves
     * the result to both file and Config, so a stale hand-off is not acted on later. An empty
     * Config string with no file, an unreadable file or unparsable JSON leaves file and Config
     * unchanged.
     */
    public void setBuildTableInitCSV(BaseActivity mThis, Config myConfig)
    {
        File eFile = checkCSVIsExists(mThis);
        try
        {
            String jsonTable = "";
            if (eFile == null)
            {
                // With no file the Config copy is the only source; an empty string means no table
                // was ever stored, so nothing is written.
                jsonTable = myConfig.getIdeabusTableString();
                if (jsonTable.contentEquals(""))
                    return;
                setBuildTableCSV(jsonTable);
                // The path is rebuilt whether or not setBuildTableCSV created the file, since
                // writeCSV below overwrites it anyway.
                eFile = new File(getFilePath() + "/" + tableCSV);
            }
            else
            {
                jsonTable = readCSV(mThis, eFile);
                if (jsonTable == null)
                    return;
            }
            JSONObject json = new JSONObject(jsonTable);
            // Both hand-off fields are cleared together; an OpenCourse of 0 alone would still
            // leave the previous TodayCourse in the file.
            json.put(paramCourse, 0);
            JSONArray array = new JSONArray();
            json.put(paramTodayCourse, array);
            String newJsonTable = json.toString();
            //將抓取到的 Table 字串寫進 table.CSV 內
            writeCSV(eFile, newJsonTable);

            //將 Table 字串存入設定內
            myConfig.setIdeabusTableString(newJsonTable);
        } catch (JSONException e)
        {
            e.printStackTrace();
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
            return;
        }
    }


    private String getFilePath()
    {
        // Folder under the external storage root; checkFilePath runs on every call, so the folder
        // is created on first use.
        String path = Environment.getExternalStorageDirectory() + "/IdeabusTable";
        checkFilePath(path);
        return path;
    }

    private void checkFilePath(String pathName)
    {
        File myDir = new File(pathName);
        if (!myDir.exists())
        {
            myDir.mkdir();
        }
    }

    /**
     * 檢查 table CSV 是否存在
     *
     * @return 存在回傳檔案，不存在回傳 null
     */
    private File checkCSVIsExists(Context mThis)
    {
        File eFile;
        String fileUri = tableCSV;
        eFile = new File(getFilePath() + "/" + fileUri);
        if(MyVariable.deBugMode)
            Log.d("測試0908", "20240611 page="+MyVariable.NowActivity+",eFile path="+eFile.getPath());
        // Only existence is tested; an empty or unreadable file is still returned and fails later
        // in readCSV or in JSON parsing.
        if (!eFile.exists())
        {
            if(MyVariable.deBugMode)
                Log.d("測試0908", "20240611 page="+MyVariable.NowActivity+"csv 檔案不存在");
            return null;
        }
        else
        {
            return eFile;
        }
    }

    /**
     * Replaces the whole file (append false) with a byte order mark followed by info, encoded as
     * UTF-8; failures are printed and swallowed, so callers cannot tell whether the write
     * happened.
     */
    private void writeCSV(File file, String info)
    {
        try (BufferedWriter bfw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8")))
        {
            // U+FEFF is written first on every save, so the file always starts with a byte order
            // mark ahead of the JSON text.
            bfw.write('\ufeff');
            bfw.write(info);//要存在 csv 裡面的資訊
            bfw.flush();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * 建立 table CSV 檔案
     *
     * @param info 要寫入的內容
     * @return 建立並寫入成功回傳 true
     */
    private boolean setBuildTableCSV(String info)
    {
        File eFile;
        String fileUri = tableCSV;
        eFile = new File(getFilePath() + "/" + fileUri);

        BufferedWriter bfw;
        try
        {
            // createNewFile returns false when the file already exists, so this method never
            // overwrites and only seeds a missing file; callers ignore the result.
            if (!eFile.createNewFile())
                return false;
            // Append mode on a file that was just created empty gives the same content as an
            // overwrite.
            bfw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(eFile, true), "UTF-8"));
            try
            {
                bfw.write('\ufeff');
                bfw.write(info);//要存在 csv 裡面的資訊
                bfw.flush();
            }
            finally
            {
                // Closed in finally so the stream is released even if a write throws; that
                // IOException still reaches the catch below and yields false.
                bfw.close();
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reads the text behind a content Uri through the app's ContentResolver and joins its lines
     * with no separator, so line breaks are lost; a null stream becomes a NullPointerException
     * from requireNonNull, and IOException propagates to the caller.
     */
    private String readTextFromUri(Activity baseActivity, Uri uri) throws IOException
    {
        StringBuilder stringBuilder = new StringBuilder();
        try (InputStream inputStream = baseActivity.getApplicationContext().getContentResolver().openInputStream(uri);
             BufferedReader reader = new BufferedReader(new InputStreamReader(Objects.requireNonNull(inputStream))))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                stringBuilder.append(line);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * @param file
     * @return 讀取失敗回傳 null
     */
    private String readCSV(Activity baseActivity, File file)
    {
        String result = "";
        String path = file.getPath();
        // Decoded with the platform default charset; lines are concatenated without their
        // terminators, so the JSON must not depend on line breaks, and an empty file yields an
        // empty string rather than null.
        try (FileInputStream fis = new FileInputStream(path);
             BufferedReader reader = new BufferedReader(new InputStreamReader(fis)))
        {
            String line;
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = reader.readLine()) != null)
            {
                stringBuilder.append(line);
            }
            result = stringBuilder.toString();
        } catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * 將資料的 OpenCourse 設為 0
     *
     * @param info
     * @return 更新後的資料，解析失敗時回傳原資料
     */
    private String changeUpdateState(String info)
    {
        try
        {
            // Only OpenCourse is touched; TodayCourse, account and memberCode keep whatever the
            // Config copy held.
            JSONObject json = new JSONObject(info);
            json.put(paramCourse, 0);
            return json.toString();
        } catch (JSONException e)
        {
            e.printStackTrace();
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Decides whether this start-up continues a pending hand-off and applies it. With
     * IsSynchronize true it re-reads account and memberCode after a resync, switches the current
     * member and returns true only when the stored login account equals the table's account;
     * otherwise it acts only when OpenCourse is 1. Branches that consume the hand-off write
     * OpenCourse back to 0 through setUpdateOpenCourseState. Returns false for spoz_type 1 or 2, a
     * null config, no table source, or a JSON error.
     */
    public boolean getIsTakeCourse(Activity mThis, Config myConfig, boolean IsSynchronize)
    {
        if(MyVariable.deBugMode){
            Log.d(TAG, "20240622 getIsTakeCourse()");
        }
        // These two app types never take hand-offs, and a null config also ends the check before
        // any file or database access.
        if (Global.spoz_type == 2 || Global.spoz_type == 1)
            return false;
        else if (myConfig == null)
            return false;

        // Remembered for later calls, such as the one made from the finish dialog.
        this.myConfig = myConfig;

        File eFile = checkCSVIsExists(mThis);
        String jsonTable = "";
        if (eFile == null)
        {
            jsonTable = myConfig.getIdeabusTableString();

            if (jsonTable.contentEquals(""))
                return false;

            // When seeding the file from Config, OpenCourse is reset first, so a fresh file never
            // starts with a pending hand-off; without IsSynchronize the method then reaches the
            // OpenCourse 0 branch and returns false.
            jsonTable = changeUpdateState(jsonTable);
            //將抓取到的 Table 字串寫進 table.CSV 內
            setBuildTableCSV(jsonTable);
            eFile = new File(getFilePath() + "/" + tableCSV);
        }
        else
        {
            jsonTable = readCSV(mThis, eFile);
            if (jsonTable == null)
                return false;

            //因為有換行 \n 字元所以必須先取代
            jsonTable = jsonTable.replace("\n", "");
        }

        try
        {
            JSONObject json = new JSONObject(jsonTable);
            if(MyVariable.deBugMode){
                Log.d(TAG, "20240622 object="+json);
            }
            // getInt throws JSONException when the key is missing, sending control to the catch
            // and a false result.
            int OpenCourse = json.getInt(paramCourse);
            if(MyVariable.deBugMode){
                Log.d(TAG, "20240622 OpenCourse="+OpenCourse);
            }
            // Each return inside the branches below closes this helper before leaving.
            MemberDataDB memberDB = new MemberDataDB(mThis);

            if (IsSynchronize)
            {
                if(MyVariable.deBugMode){
                    Log.d(TAG, "20240622 onlyUpdateOpenCourse");
                }
                // In the resync pass the table's account and member code become the global ones
                // before any check, so they stay set even when this method returns false.
                prepareUpdateAccount = json.getString(account);
                if(MyVariable.deBugMode){
                    Log.d(TAG, "20240622 prepareUpdateAccount="+prepareUpdateAccount);
                }
                Global.setAccount(prepareUpdateAccount);
                String newMemberCode = json.getString(memberCode);
                if(MyVariable.deBugMode){
                    Log.d(TAG, "20240622 memberCode="+newMemberCode);
                }
                Global.memberCode_ = newMemberCode;

                MemberData memberData = memberDB.getCurrentMember();//取得目前member_code對應的資料
                if(MyVariable.deBugMode){
                    Log.d(TAG, "20240622 memberData="+memberData);
                }
                // With no current member there is nobody to switch from; the method returns false
                // without resetting OpenCourse.
                if(memberData == null){
                    memberDB.close();
                    return false;
                }else{
                    String nowMember_code = memberData.getMemberCode_Encode();
                    if(MyVariable.deBugMode){
                        Log.d(TAG, "20240622 nowMember_code="+nowMember_code);
                    }
                    if(MyVariable.deBugMode){
                        Log.d(TAG, "20240622 " + "目前memer_code：" + memberData.getMemberCode_Encode() + " " + " 要課程的member_code：" + newMemberCode);
                    }
                    // Example: current member code X, table memberCode Y: Y is looked up and made
                    // current; if Y is not in the database the method returns false and OpenCourse
                    // stays as it was.
                    if (!nowMember_code.contentEquals(newMemberCode))
                    {
                        memberData = memberDB.getMember(newMemberCode);//取得要抓取資料的 member_code對應的資料
                        if(memberData == null){
                            memberDB.close();
                            return false;
                        }else{
                            memberDB.setCurrent(memberData);
                        }
                    }
                }

                //設定課程 member_code, account
                Parameter.setAccount(Global.account_);
                Parameter.setMemberCode(newMemberCode);

                //同步資料與課程資料 account 相同繼續進站流程，不相同不再往下走
                LoginDataDB loginDB = new LoginDataDB(mThis);
                // Without a stored login there is no account to compare, so the method returns
                // false and OpenCourse stays pending.
                if (!loginDB.isLogin())
                {
                    memberDB.close();
                    loginDB.close();
                    return false;
                }

                LoginData loginData = loginDB.getData();
                loginDB.close();
                // A match means the resync produced the account the course was sent for; in both
                // outcomes OpenCourse is cleared so the same table is not replayed on the next
                // call.
                if (loginData.getAccount_Encode().contentEquals(prepareUpdateAccount))
                {
                    //OpenCourse 設定 0
                    setUpdateOpenCourseState(json, eFile);
                    memberDB.close();
                    return true;
                }
                else
                {
                    if (MyVariable.deBugMode)
                        Log.d("20211015", "清除OpenCourse狀態");
                    setUpdateOpenCourseState(json, eFile);
                    memberDB.close();
                    return false;
                }
            }
            else if (OpenCourse == 1)
            {
                // Only hand-offs whose TrainingAPP is the multiplayer package carry a member and
                // course to apply; any other target clears OpenCourse and returns true with
                // IsCourse false.
                String page = json.getString(paramTrainingAPP);
                if (page.contentEquals("com.ideabus.spoz.multiplayer"))
                {
                    LoginDataDB loginDB = new LoginDataDB(mThis);
                    LoginData loginData;
                    if (!loginDB.isLogin())
                        loginData = new LoginData("", "", "", "", "0");
                    else
                        loginData = loginDB.getData();
                    loginDB.close();

                    String newAccount = json.getString(account);

                    // Stored with newline characters removed, while the comparison below uses the
                    // unmodified value.
                    prepareUpdateAccount = newAccount.replace("\n", "");
                    // Example: table account A, logged-in account B: A differs and is not empty,
                    // so the resync dialog is shown and false returned; with A equal to B, or A
                    // empty, the hand-off is applied here directly.
                    if (!newAccount.contentEquals(loginData.getAccount_Encode()) && !newAccount.contentEquals(""))
                    {
                        // This fixed encoded account is never resynced: the hand-off is cleared
                        // and ignored.
                        if (newAccount.contentEquals("tW+BGVQzY9Mcj2YA0lUDgg=="))
                        {
                            setUpdateOpenCourseState(json, eFile);
                            memberDB.close();
                            return false;
                        }
                        //帳號不相同需要詢問是否可以刪除資料並同步
                        prepareUpdateMemberCode = json.getString(memberCode);
                        // Seconds since the epoch, as a string, used as the update time of the
                        // login record built for the resync.
                        String updateTime = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                        LoginData loginCommunityData = new LoginData(newAccount, "", "", "", updateTime);
                        showDialogAskAccountNeedSynchronize(mThis, loginCommunityData);

                        memberDB.close();
                        //準備好課程資料
                        JSONArray TodayCourse = json.getJSONArray(paramTodayCourse);
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<DailyData>>() {}.getType();
                        prepareDaily = gson.fromJson(TodayCourse.toString(), type);
                        return false;
                    }
                    // IsCourse is set before the checks below, so it remains true even when one of
                    // them returns false.
                    MyVariable.IsCourse = true;
                    String newMemberCode = json.getString(memberCode);
                    // Both empty means there is no one to apply the course to; this is reached
                    // because an empty account always passes the mismatch test above.
                    if (newAccount.contentEquals("") && newMemberCode.contentEquals(""))
                    {
                        //OpenCourse 設定 0
                        setUpdateOpenCourseState(json, eFile);
                        memberDB.close();
                        return false;
                    }

                    Global.setAccount(json.getString(account));
                    Parameter.setMemberCode(newMemberCode);
                    Parameter.setAccount(Global.account_);
                    //新資料已經設定好取出資料進行
                    MemberData memberData = memberDB.getMember(newMemberCode);
                    //DB無此筆會員
                    if (memberData == null)
                    {
                        memberDB.close();
                        return false;
                    }
                    memberDB.setCurrent(memberData);

                    JSONArray TodayCourse = json.getJSONArray(paramTodayCourse);
                    Gson gson = new Gson();
                    Type type = new TypeToken<ArrayList<DailyData>>() {}.getType();
                    // Gson maps each TodayCourse element onto DailyData by field name; an empty
                    // array gives an empty list.
                    ArrayList<DailyData> daily = gson.fromJson(TodayCourse.toString(), type);
                    Parameter.putCourseProject(daily);
                    // The hand-off is cleared only after the course has been stored in Parameter.
                    setUpdateOpenCourseState(json, eFile);

                    //背景更新課程資料
                    ApiConnection.get_ai_training_day("all", false, false, null);
                    memberDB.close();

                    return true;
                }
                else
                {
                    MyVariable.IsCourse = false;
                    memberDB.close();
                    setUpdateOpenCourseState(json, eFile);
                    return true;
                }
            }
            else //未開啟課程
            {
                MyVariable.IsCourse = false;
                memberDB.close();
                return false;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
            return false;
        }

        return false;
    }

    /**
     * 關閉課程開啟狀態
     */
    public void setCloseCourseState(Activity mThis)
    {
        File eFile = checkCSVIsExists(mThis);
        if (eFile == null)
            return;

        String jsonTable = readCSV(mThis, eFile);
        if (jsonTable == null)
            return;

        try
        {
            JSONObject json = new JSONObject(jsonTable);
            setUpdateOpenCourseState(json, eFile);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Personal-course counterpart of getIsTakeCourse with no app-type or null-config guard, so
     * myConfig must be non-null whenever the file is missing. With IsSynchronize it only clears
     * OpenCourse and returns false. For a multiplayer hand-off it compares the table account with
     * the login and, on a match, loads the course and points the daily URL at the login's
     * community id; it does not change the current member.
     */
    public boolean getIsTakePersonalCourse(Activity mThis, Config myConfig, boolean IsSynchronize)
    {
        File eFile = checkCSVIsExists(mThis);
        String jsonTable = "";
        if (eFile == null)
        {
            jsonTable = myConfig.getIdeabusTableString();
            if (jsonTable.contentEquals(""))
                return false;
            setBuildTableCSV(jsonTable);
            eFile = new File(getFilePath() + "/" + tableCSV);
        }
        else
        {
            jsonTable = readCSV(mThis, eFile);
            if (jsonTable == null)
                return false;
        }

        try
        {
            JSONObject json = new JSONObject(jsonTable);

            int OpenCourse = json.getInt(paramCourse);

            MemberDataDB memberDB = new MemberDataDB(mThis);
            if (IsSynchronize)
            {
                // Clearing happens here, but control then falls past the branches to the final
                // false.
                setUpdateOpenCourseState(json, eFile);
            }
            else if (OpenCourse == 1)
            {
                String page = json.getString(paramTrainingAPP);
                if (page.contentEquals("com.ideabus.spoz.multiplayer"))
                {
                    LoginDataDB loginDB = new LoginDataDB(mThis);
                    LoginData loginData;
                    if (!loginDB.isLogin())
                        loginData = new LoginData("", "", "", "", "0");
                    else
                        loginData = loginDB.getData();
                    this.prepareUpdateAccount = json.getString(account);

                    // No empty-account or fixed-account exception here, unlike getIsTakeCourse:
                    // any difference from the login, an empty account included, opens the resync
                    // dialog.
                    if (!prepareUpdateAccount.contentEquals(loginData.getAccount_Encode()))
                    {
                        String updateTime = Long.valueOf(System.currentTimeMillis() / 1000).toString();
                        LoginData loginCommunityData = new LoginData(prepareUpdateAccount, "", "", "", updateTime);
                        showDialogAskAccountNeedSynchronize(mThis, loginCommunityData);

                        loginDB.close();
                        memberDB.close();
                        //準備好課程資料
                        JSONArray TodayCourse = json.getJSONArray(paramTodayCourse);
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<DailyData>>() {}.getType();
                        prepareDaily = gson.fromJson(TodayCourse.toString(), type);
                        return false;
                    }
                    else
                    {
                        MyVariable.IsCourse = true;
                        Global.setAccount(json.getString(this.account));
                        Parameter.setAccount(Global.account_);
                        JSONArray TodayCourse = json.getJSONArray(paramTodayCourse);
                        Gson gson = new Gson();
                        Type type = new TypeToken<ArrayList<DailyData>>() {}.getType();
                        ArrayList<DailyData> daily = gson.fromJson(TodayCourse.toString(), type);
                        Parameter.putCourseProject(daily);
                        //社區課程
                        Parameter.setUrlDaily(mThis.getResources().getString(R.string.api_url) + "/spoz/login/member_daily_task/" + loginData.getCommunityId_Decode() + "/" + BaseApplication.language);
                        setUpdateOpenCourseState(json, eFile);

                        //背景更新課程資料
                        ApiConnection.get_ai_training_day("all", false, false, null);
                        return true;
                    }
                }
                else
                {
                    setUpdateOpenCourseState(json, eFile);
                    return true;
                }
            }
            else
            {
                return false;
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 準備設定社區端詢問對話窗
     *
     * @param mThis              目前頁面
     * @param loginCommunityData 要同步的社區登入資料
     */
    public void setLogoPageAskSynchronize(Activity mThis, LoginData loginCommunityData)
    {
        // Pending values come from Parameter rather than the table file, and the flag makes finish
        // and fail report to MyVariable.NowActivity.
        this.prepareUpdateAccount = Parameter.getAccount();
        this.prepareUpdateMemberCode = Parameter.getMemCode();
        this.prepareDaily = Parameter.getDailyData();
        this.IsLogoPageSynchronize = true;

        showDialogAskAccountNeedSynchronize(mThis, loginCommunityData);
    }

    /**
     * Asks whether to replace local data with the other account's data. Confirming wipes the
     * member keys, history, course path, fourteen-day and AI raw data tables, plus the band group,
     * item and device tables and the bind timestamp when Global.IsCommunity30 is set, then starts
     * the background resync; declining finishes the activity.
     */
    private void showDialogAskAccountNeedSynchronize(Activity baseActivity, LoginData loginCommunityData)
    {
        MyAlert.showAccountNeedSynchronize(baseActivity, baseActivity.getResources().getString(R.string.textAccountNoSameTitle), baseActivity.getResources().getString(R.string.textAccountNoSameMsg));
        MyAlert.setOnDialogClickListener(new MyAlert.OnDialogClickListener()
        {
            @Override
            public void onDialogClick(View v, boolean isEnter)
            {
                if (isEnter)
                {
                    //清除會員、歷史紀錄與課程資料
                    MemberDataDB memberDB = new MemberDataDB(baseActivity);
                    memberDB.setPrimaryKeyReturnZero();
                    memberDB.close();
                    HistoryDataDB historyDB = new HistoryDataDB(baseActivity);
                    historyDB.deleteAll();//删除所有歷史紀錄的資料庫
                    historyDB.close();
                    CoursePathCSVDB coursePathCSVDB = new CoursePathCSVDB(baseActivity);
                    coursePathCSVDB.deleteAllItems();
                    coursePathCSVDB.close();
                    FourteenDayCourseDB fourteenDayCourseDB = new FourteenDayCourseDB(baseActivity);
                    fourteenDayCourseDB.deleteAllItems();
                    fourteenDayCourseDB.close();
                    ThirtyAI_RawDataDB ai_rawDataDB = new ThirtyAI_RawDataDB(baseActivity);
                    ai_rawDataDB.deleteAllItems();
                    ai_rawDataDB.close();

                    //清除手環群組與綁定資料
                    if (Global.IsCommunity30)
                    {
                        BLEGroupNameDB bleGroupNameDB = new BLEGroupNameDB(baseActivity);
                        bleGroupNameDB.deleteAll();
                        bleGroupNameDB.close();
                        BLEGroupItemDB bleGroupItemDB = new BLEGroupItemDB(baseActivity);
                        bleGroupItemDB.deleteAll();
                        bleGroupItemDB.close();
                        BLECommunityDeviceDB bleCommunityDeviceDB = new BLECommunityDeviceDB(baseActivity);
                        bleCommunityDeviceDB.deleteAll();
                        bleCommunityDeviceDB.close();
                        // Zero is the since-value later sent to getBindAndUnbind, so the next
                        // device download is not limited by an earlier sync time.
                        Config.getInstance(baseActivity).setBindBleSetTimestamps(0L);
                    }

                    // Wiping happens before the download starts, and a retry from the fail dialog
                    // does not wipe again, so these tables stay empty until a resync succeeds.
                    setBackgroundLoading(baseActivity, loginCommunityData);
                }
                else
                {
                    // When reached from the getIsTake methods, OpenCourse was left at 1 in the
                    // table.
                    baseActivity.finish();
                }
            }
        });
    }

    //進行背景同步會員資料
    private void setBackgroundLoading(Activity baseActivity, LoginData loginCommunityData)
    {
        Parameter.setFromOtherAppOpen();
        Global.IsSpozFinish = false;
        setSynchronize(baseActivity, loginCommunityData);
    }

    /**
     * Downloads the area members for the login built from the hand-off and stores them: replaces
     * the login row, inserts members and their status, makes prepareUpdateMemberCode current and
     * requests service data. With Global.IsCommunity30 the chain continues with device and group
     * downloads; otherwise getIsTakeCourse and setShowUpdateFinish end it here. Both failure
     * callbacks go to setShowUpdateFail, whose retry calls this method again with the same login
     * data.
     */
    private void setSynchronize(Activity baseActivity, LoginData loginCommunityData)
    {
        setShowInUpdateIng(baseActivity);
        //打 API 抓人 2.2
        if(MyVariable.deBugMode)
            Log.d(TAG, "20241217 call API2.2");
        ApiConnection.getAreaMember(baseActivity, loginCommunityData, new ApiConnection.OnGetAreaMemberListener()
        {
            @Override
            public void onRequestSuccess(ArrayList<MemberData> memberDataList, JSONArray member_status)
            {
                String CommunityName = "";
                //儲存目前抓取的社區會員資料
                LoginDataDB loginDB = new LoginDataDB(MyVariable.NowActivity);
                // With an empty list the existing login row stays; only a non-empty result
                // replaces it with loginCommunityData named after the first member's area.
                if (memberDataList.size() > 0)
                {
                    CommunityName = memberDataList.get(0).getAreaName_Encode();
                    loginCommunityData.setName(CommunityName);

                    if (loginDB.isLogin())
                        loginDB.deleteAll();
                    loginDB.insertData(loginCommunityData);
                    prepareUpdateCommunityName = CommunityName;
                }
                loginDB.close();

                MemberDataDB memberDB = new MemberDataDB(baseActivity);
                memberDB.insertMultipleData(memberDataList);
                //更新會員狀態的資料
                for (int i = 0; i < memberDataList.size(); i++)
                {
                    try
                    {
                        JSONObject memberInfo = member_status.getJSONObject(i);
                        JSONObject status = memberInfo.getJSONObject("member_status");
                        memberDataList.get(i).setMember_status(status.toString());
                        String memberCode = memberInfo.getString("member_code");
                        memberDB.setMemberStatus(memberCode, status.toString());
                    } catch (JSONException e)
                    {
                        //略過沒有狀態資料的會員
                    } catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                        return;
                    }
                }
                Log.d("SyncMember", "會員資料存入SQLite完成");
                // Looked up after all inserts, so a member present only in the downloaded list can
                // be found.
                MemberData currentData = memberDB.getMember(prepareUpdateMemberCode);
                //記住目前會員資訊
                memberDB.setCurrent(currentData);
                memberDB.close();

                // Started without waiting; its callbacks are empty, so the outcome of this request
                // does not affect the rest of the chain.
                setMemberContract(baseActivity, loginCommunityData);
                currentMemberData = currentData;

                if (Global.IsCommunity30)
                {
                    //Show Running progress Dialog
                    MyVariable.setUpdateStartingRunProgressDialogMsg(baseActivity.getResources().getString(R.string.textGetSenserMsg));

                    setDownloadDevices(baseActivity, loginCommunityData);
                }
                else
                {
                    getIsTakeCourse(baseActivity, null, true);
                    //完成更新
                    setShowUpdateFinish(baseActivity, currentData);
                }
            }

            @Override
            public void onRequestFail(String message)
            {
                setShowUpdateFail(baseActivity, loginCommunityData);
            }

            @Override
            public void onNetworkOrServerFailed(String errorMessage)
            {
                setShowUpdateFail(baseActivity, loginCommunityData);
            }
        });
    }

    /**
     * Last step of the IsCommunity30 resync: downloads the groups and group items bound to
     * prepareUpdateAccount, inserts them, and reports on baseActivity, or on
     * MyVariable.NowActivity when baseActivity is finishing, so the dialog goes to a screen that
     * is still running.
     */
    private void setDownloadDeviceGroup(Activity baseActivity, LoginData loginCommunityData)
    {
        //抓帳號下的所有組
        ApiConnection.getGroupBind(prepareUpdateAccount, new ApiConnection.OnGetGroupBindListener()
        {
            @Override
            public void onRequestSuccess(ArrayList<BLEGroupNameData> nameList, ArrayList<BLEGroupItemData> itemList)
            {
                BLEGroupNameDB groupNameDB = new BLEGroupNameDB(baseActivity);
                groupNameDB.insertMultipleData(nameList);
                groupNameDB.close();

                BLEGroupItemDB groupItemDB = new BLEGroupItemDB(baseActivity);
                groupItemDB.insertMultipleData(itemList);
                groupItemDB.close();

                if (!baseActivity.isFinishing())
                {
                    setShowUpdateFinish(baseActivity, currentMemberData);
                }
                else
                {
                    setShowUpdateFinish(MyVariable.NowActivity, currentMemberData);
                }
            }

            @Override
            public void onRequestFail(String message)
            {
                setShowUpdateFail(!baseActivity.isFinishing() ? baseActivity : MyVariable.NowActivity, loginCommunityData);
            }

            @Override
            public void onNetworkOrServerFailed(String errorMessage)
            {
                setShowUpdateFail(!baseActivity.isFinishing() ? baseActivity : MyVariable.NowActivity, loginCommunityData);
            }
        });
    }

    /**
     * Requests the service data for the handed-over account with the shared Config; none of the
     * three callbacks does anything here.
     */
    private void setMemberContract(Activity baseActivity, LoginData loginCommunityData)
    {
        ApiConnection.get_member_service(loginCommunityData.getAccount_Encode(), Config.getInstance(baseActivity), new ApiConnection.OnGetMemberServiceListener()
        {
            @Override
            public void onResponse(ArrayList<ExerciseServiceData> serviceDataList)
            {
            }

            @Override
            public void onNoData()
            {

            }

            @Override
            public void onFailure()
            {
            }
        });
    }

    /**
     * Fetches band bind and unbind changes since the stored timestamp; on success stores the
     * current time in milliseconds as the new mark and moves on to the group download, on failure
     * reports through setShowUpdateFail on whichever activity is still running.
     */
    private void setDownloadDevices(Activity baseActivity, LoginData loginCommunityData)
    {
        // Falls back to the singleton when no getIsTakeCourse call has stored a config yet, as on
        // the logo-page path.
        if (myConfig == null)
            myConfig = Config.getInstance(baseActivity);

        ApiConnection.getBindAndUnbind(baseActivity, loginCommunityData, myConfig.getBindBleSetTimestamps(), new ApiConnection.OnGetBindAndUnbindListener()
        {
            @Override
            public void onRequestSuccess()
            {

                //手環綁定更新紀錄
                myConfig.setBindBleSetTimestamps(System.currentTimeMillis());
                setDownloadDeviceGroup(baseActivity, loginCommunityData);

            }

            @Override
            public void onRequestFail(String message)
            {
                if (!baseActivity.isFinishing())
                    setShowUpdateFail(baseActivity, loginCommunityData);
                else
                    setShowUpdateFail(MyVariable.NowActivity, loginCommunityData);
            }

            @Override
            public void onNetworkOrServerFailed(String errorMessage)
            {
                if (!baseActivity.isFinishing())
                    setShowUpdateFail(baseActivity, loginCommunityData);
                else
                    setShowUpdateFail(MyVariable.NowActivity, loginCommunityData);
            }
        });
    }

    /**
     * Shows the running progress with the synchronizing text; setShowUpdateFinish and
     * setShowUpdateFail end it through MyVariable.setCompletingRun.
     */
    public void setShowInUpdateIng(Activity baseActivity)
    {
        MyVariable.setStartingRun(baseActivity.getResources().getString(R.string.textAccountNoSameSynchronizing), true, false, baseActivity);
    }

    /**
     * Ends the progress and reports success. On the logo-page path it only notifies
     * MyVariable.NowActivity; otherwise it shows a finish dialog whose click re-runs
     * getIsTakeCourse in resync mode and, when that returns true, opens TopicMenuActivity with the
     * pending course after 500 ms. memberData must be non-null on that path because its member
     * code builds the daily URL.
     */
    public void setShowUpdateFinish(Activity baseActivity, MemberData memberData)
    {
        MyVariable.setCompletingRun();
        if (IsLogoPageSynchronize)
        {
            IsLogoPageSynchronize = false;
            MyVariable.NowActivity.setAccountSynchronizeFinish();
        }
        else
        {
            MyAlert.showAccountSynchronizeFinish(baseActivity, baseActivity.getResources().getString(R.string.textAccountSynchronizingFinishTitle), baseActivity.getResources().getString(R.string.textAccountSynchronizingFinishMsg));
            MyAlert.setOnDialogClickListener(new MyAlert.OnDialogClickListener()
            {
                @Override
                public void onDialogClick(View v, boolean isEnter)
                {
                    // isEnter is not checked, so both dialog buttons lead here.
                    if(getIsTakeCourse(baseActivity, myConfig, true)){
                        // Handler() binds to the looper of the calling thread, here the one
                        // delivering the dialog click, and runs the hand-off 500 ms later.
                        new Handler().postDelayed(new Runnable()
                        {
                            public void run()
                            {
                                Parameter.setFromOtherAppOpen();
                                // The resync pass of getIsTakeCourse does not load a course, so
                                // the list saved in prepareDaily is pushed here.
                                Parameter.putCourseProject(prepareDaily);
                                Bundle bundle = new Bundle();
                                String url = baseActivity.getResources().getString(R.string.api_url) + "/spoz/login/member_daily_task/" + memberData.getMemberCode_Decode() + "/" + BaseApplication.language;
                                bundle.putString("mem_code", memberData.getMemberCode_Decode());
                                Parameter.setUrlDaily(url);

                                //背景更新課程資料
                                ApiConnection.get_ai_training_day("all", true, false, null);

                                // Started from and finishing MyVariable.NowActivity rather than
                                // baseActivity, with FIRST_OPEN and IsCourse both passed as true.
                                Intent intent = new Intent(MyVariable.NowActivity, TopicMenuActivity.class);
                                intent.putExtra("FIRST_OPEN", true);
                                intent.putExtra("IsCourse", true);
                                MyVariable.NowActivity.startActivity(intent);
                                MyVariable.NowActivity.finish();
                            }
                        }, 500);
                    }
                }
            });
        }
    }

    /**
     * Ends the progress and offers a retry. Unlike setShowUpdateFinish, the dialog appears on the
     * logo-page path too, after MyVariable.NowActivity is told of the failure. Confirming calls
     * setSynchronize again with the same login data; declining runs getIsTakeCourse with a null
     * config and finishes baseActivity.
     */
    public void setShowUpdateFail(Activity baseActivity, LoginData loginCommunityData)
    {
        MyVariable.setCompletingRun();
        if (IsLogoPageSynchronize)
        {
            IsLogoPageSynchronize = false;
            MyVariable.NowActivity.setAccountSynchronizeFail();
        }
        MyAlert.showAccountNeedSynchronize(baseActivity, baseActivity.getResources().getString(R.string.textAccountSynchronizingFailTitle), baseActivity.getResources().getString(R.string.textAccountSynchronizingFailMsg));
        MyAlert.setOnDialogClickListener(new MyAlert.OnDialogClickListener()
        {
            @Override
            public void onDialogClick(View v, boolean isEnter)
            {
                if (isEnter)
                {
                    setSynchronize(baseActivity, loginCommunityData);
                }
                else
                {
                    getIsTakeCourse(baseActivity, null, true);
                    baseActivity.finish();
                }
            }
        });
    }

    /**
     * Marks the hand-off consumed by setting OpenCourse to 0 on the caller's JSON object and
     * rewriting the whole file from it, so account, memberCode and TodayCourse remain in the file;
     * the Config copy is not updated.
     */
    private void setUpdateOpenCourseState(JSONObject json, File eFile)
    {
        try
        {
            json.put(paramCourse, 0);
            writeCSV(eFile, json.toString());
        } catch (JSONException e)
        {
            e.printStackTrace();
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
            return;
        }
    }

    /**
     * 寫進 table.CSV 內，啟動課程
     */
    public boolean writeGoToCourseTableCSV(Activity baseActivity, CourseProjectObject myCourseProjectObject, Config myConfig)
    {
        if (Global.spoz_type == 2 || Global.spoz_type == 1)
            return false;

        File eFile = checkCSVIsExists(baseActivity);

        try
        {
            String jsonTable = "";
            if (eFile == null)
            {
                jsonTable = myConfig.getIdeabusTableString();
                if (jsonTable.contentEquals(""))
                    return false;
                setBuildTableCSV(jsonTable);
                eFile = new File(getFilePath() + "/" + tableCSV);
            }
            else
            {
                jsonTable = readCSV(baseActivity, eFile);
                if (jsonTable == null)
                    return false;
            }

            JSONObject json = new JSONObject(jsonTable);
            // Config receives the table as read, before the hand-off fields are added below.
            myConfig.setIdeabusTableString(jsonTable);
            JSONArray tableArray = json.getJSONArray(paramTable);
            int paramMoreSPOZIsOK = json.getInt(paramMoreSPOZ);        //全APP型 1:有 0:沒有
            int paramPresetSPOZIsOK = json.getInt(paramPresetSPOZ); // 預設型 1:community 0:multiplayer
            String packageName = myCourseProjectObject.finalNextPageName;     //欲跳板APP package name
            boolean match = false;

            // Example: target community, moreSPOZ 0, presetSPOZ 1 gives community; presetSPOZ 0
            // gives multiplayer; moreSPOZ 1 with Table [P, Q] gives P. Any other target matches
            // only if it appears in Table. An empty Table leaves match false, even for the two
            // shared packages.
            for (int i = 0; i < tableArray.length(); i++)
            {
                String item = tableArray.getString(i);
                if (packageName.contentEquals("com.ideabus.spoz.community") || packageName.contentEquals("com.ideabus.spoz.multiplayer"))
                {
                    if (paramMoreSPOZIsOK == 1)
                    {
                        myCourseProjectObject.finalNextPageName = item;
                        match = true;
                        break;
                    }
                    else
                    {
                        if (paramPresetSPOZIsOK != 1)
                            myCourseProjectObject.finalNextPageName = "com.ideabus.spoz.multiplayer";
                        else
                            myCourseProjectObject.finalNextPageName = "com.ideabus.spoz.community";
                        match = true;
                        // The preset choice does not depend on the element, so the loop keeps
                        // going and each remaining element sets the same value.
                        continue;
                    }
                }
                else
                {
                    if (packageName.contentEquals(item))
                    {
                        match = true;
                        break;
                    }
                }
            }
            // Stored even when nothing matched, so getChangeCourseProjectObject returns the last
            // object passed to this overload.
            this.myCourseProjectObject = myCourseProjectObject;

            if (match)
            {
                //檢查有無安裝此程式
                Intent intent = baseActivity.getPackageManager().getLaunchIntentForPackage(myCourseProjectObject.finalNextPageName);
                if (intent == null)
                {
                    ErrorMessage = baseActivity.getResources().getString(R.string.textTableNotInstall);
                    return false;
                }

                JSONObject finalObject = new JSONObject(myCourseProjectObject.finalJson);
                String newAccount = myCourseProjectObject.getAccount();
                String newMemberCode = myCourseProjectObject.getMemberCode();
                JSONArray data = finalObject.getJSONArray("data");

                // The fixed encoded account literal is replaced by the stored login account, which
                // requires a login row to be present.
                if (newAccount.contentEquals("tW+BGVQzY9Mcj2YA0lUDgg=="))
                {
                    LoginDataDB loginDB = new LoginDataDB(baseActivity);
                    LoginData data_ = loginDB.getData();
                    newAccount = data_.getAccount_Encode();
                    loginDB.close();
                }

                //開始跳板
                json.put(paramCourse, 1);
                json.put(account, newAccount);

                json.put(memberCode, newMemberCode);
                json.put(paramTodayCourse, data);
                json.put(paramTrainingAPP, myCourseProjectObject.finalNextPageName);

                String newJsonTable = json.toString();
                writeCSV(eFile, newJsonTable);
                return true;
            }
            else
            {
                ErrorMessage = baseActivity.getResources().getString(R.string.textTableNotOpen);
                return false;
            }

        } catch (JSONException e)
        {
            ErrorMessage = e.getMessage();
            e.printStackTrace();
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Writes an AI-exercise hand-off only when the file already exists and the package appears
     * exactly in Table. Account, member code and data all come from the object's JSON, so a
     * missing key gives false; there is no type guard, install check, Config update or
     * ErrorMessage change.
     */
    public boolean writeGoToPersonalCourseTableCSV(Activity baseActivity, AIExerciseObject aiExerciseObject)
    {
        File eFile = checkCSVIsExists(baseActivity);

        if (eFile == null)
            return false;

        try
        {
            String jsonTable = readCSV(baseActivity, eFile);
            if (jsonTable == null)
                return false;

            JSONObject json = new JSONObject(jsonTable);
            JSONArray tableArray = json.getJSONArray(paramTable);

            for (int i = 0; i < tableArray.length(); i++)
            {
                String item = tableArray.getString(i);
                if (aiExerciseObject.packageName.contentEquals(item))
                {
                    JSONObject finalObject = new JSONObject(aiExerciseObject.json);
                    String newAccount = finalObject.getString(account);
                    String newMemberCode = finalObject.getString(memberCode);
                    JSONArray data = finalObject.getJSONArray("data");

                    //開始AI運動跳板
                    json.put(paramCourse, 1);
                    json.put(account, newAccount);
                    json.put(memberCode, newMemberCode);
                    json.put(paramTodayCourse, data);
                    json.put(paramTrainingAPP, aiExerciseObject.packageName);

                    String newJsonTable = json.toString();
                    writeCSV(eFile, newJsonTable);
                    return true;
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 寫進 table.CSV 內，啟動課程
     */
    public boolean writeGoToCourseTableCSV(Activity baseActivity, AIExerciseObject aiExerciseObject, Config myConfig)
    {
        if (Global.spoz_type == 2 || Global.spoz_type == 1)
            return false;

        File eFile = checkCSVIsExists(baseActivity);

        if (MyVariable.deBugMode)
            Log.d("測試0908", "eFile=" + eFile);
        try
        {
            String jsonTable = "";
            if (eFile == null)
            {
                jsonTable = myConfig.getIdeabusTableString();
                if (jsonTable.contentEquals(""))
                {
                    if (MyVariable.deBugMode)
                        Log.d("測試0908", "建檔失敗=");
                    return false;
                }
                if (MyVariable.deBugMode)
                    Log.d("測試0908", "建檔成功");
                setBuildTableCSV(jsonTable);
                eFile = new File(getFilePath() + "/" + tableCSV);
            }
            else
            {
                jsonTable = readCSV(baseActivity, eFile);
                if (jsonTable == null)
                    return false;
            }

            JSONObject json = new JSONObject(jsonTable);
            myConfig.setIdeabusTableString(jsonTable);
            JSONArray tableArray = json.getJSONArray(paramTable);
            int paramMoreSPOZIsOK = json.getInt(paramMoreSPOZ);        //全APP型 1:有 0:沒有
            int paramPresetSPOZIsOK = json.getInt(paramPresetSPOZ); // 預設型 1:community 0:multiplayer

            String packageName = aiExerciseObject.packageName;     //欲跳板APP package name
            boolean match = false;

            for (int i = 0; i < tableArray.length(); i++)
            {
                String item = tableArray.getString(i);
                if (packageName.contentEquals("com.ideabus.spoz.community") || packageName.contentEquals("com.ideabus.spoz.multiplayer"))
                {
                    if (paramMoreSPOZIsOK == 1)
                    {
                        aiExerciseObject.packageName = item;
                        match = true;
                        break;
                    }
                    else
                    {
                        if (paramPresetSPOZIsOK != 1)
                            aiExerciseObject.packageName = "com.ideabus.spoz.multiplayer";
                        else
                            aiExerciseObject.packageName = "com.ideabus.spoz.community";
                        match = true;
                        continue;
                    }
                }
                else
                {
                    if (packageName.contentEquals(item))
                    {
                        match = true;
                        break;
                    }
                }
            }

            if (match)
            {
                //檢查有無安裝此程式
                Intent intent = baseActivity.getPackageManager().getLaunchIntentForPackage(aiExerciseObject.packageName);
                if (intent == null)
                {
                    ErrorMessage = baseActivity.getResources().getString(R.string.textTableNotInstall);
                    return false;
                }

                JSONObject finalObject = new JSONObject(aiExerciseObject.json);
                String newAccount = aiExerciseObject.getAccount();
                if (newAccount.contentEquals("tW+BGVQzY9Mcj2YA0lUDgg==") || newAccount.contentEquals(""))
                {
                    LoginDataDB loginDB = new LoginDataDB(baseActivity);
                    LoginData data = loginDB.getData();
                    newAccount = data.getAccount_Encode();
                    loginDB.close();
                }

                String newMemberCode = aiExerciseObject.getMemberCode();
                // With no member code and no current member the app is launched without touching
                // the table, so OpenCourse is not set for that launch.
                if (newMemberCode.contentEquals(""))
                {
                    //沒有會員 code 改用目前會員
                    MemberDataDB memberDB = new MemberDataDB(baseActivity);
                    MemberData memberData = memberDB.getCurrentMember();
                    memberDB.close();
                    if (memberData == null)
                    {
                        intent.putExtra("time", System.currentTimeMillis()); //沒有目前會員也需要送出
                        intent.putExtra("data", aiExerciseObject.json);
                        intent.putExtra("url", "");
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        baseActivity.startActivity(intent);
                        return true;
                    }
                    else
                    {
                        newMemberCode = memberData.getMemberCode_Encode();
                    }
                }

                JSONArray data = finalObject.getJSONArray("data");

                //開始跳板
                json.put(paramCourse, 1);
                json.put(account, newAccount);
                json.put(memberCode, newMemberCode);
                json.put(paramTodayCourse, data);
                json.put(paramTrainingAPP, aiExerciseObject.packageName);

                String newJsonTable = json.toString();
                writeCSV(eFile, newJsonTable);
                // The table is written before startActivity, so the file already holds OpenCourse
                // 1 when the launch is requested.
                intent.putExtra("time", System.currentTimeMillis());
                intent.putExtra("data", aiExerciseObject.json);
                intent.putExtra("url", "");
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                baseActivity.startActivity(intent);
                return true;
            }
            else
            {
                ErrorMessage = baseActivity.getResources().getString(R.string.textTableNotOpen);
                return false;
            }

        } catch (JSONException e)
        {
            ErrorMessage = e.getMessage();
            e.printStackTrace();
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns null until the CourseProjectObject overload of writeGoToCourseTableCSV has run on
     * this instance.
     */
    public CourseProjectObject getChangeCourseProjectObject()
    {
        return myCourseProjectObject;
    }

    /**
     * Not every false result sets this: type checks, missing tables and read failures leave the
     * previous text in place.
     */
    public String getErrorMessage()
    {
        return ErrorMessage;
    }
}
