/*
 * Keeps one UTF-8 CSV report per member on external storage, in one folder per area under the CSV
 * directory, named from the member id and the name. lookForFile checks whether the file exists
 * and, when it does not, creates the folder chain. buildFile then writes the whole report once
 * from the member record and the history database. Later, writeNewestRecord and
 * updateBaseInformation read the file back, change fixed rows and rewrite it. The report has a
 * fixed layout: a header row and the member row, a blank row, a stats header, then the mean, count
 * and radar rows, a blank row, the history header, and one row per game. The rewrite methods
 * depend on those row indexes, so buildFile must have produced the file first, and a context or
 * activity must be set before any call that loads string resources.
 */
package com.belnezo.spoz.library;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.belnezo.spoz.R;
import com.belnezo.spoz.data.HistoryData;
import com.belnezo.spoz.data.MemberData;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.data.XyzData;
import com.belnezo.spoz.db.HistoryDataDB;
import com.belnezo.spoz.db.VideoNameDB;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class CSVFile {

    private final String TAG = "CSVFile";
    /**
     * Root of external storage; every path in this class starts from it.
     */
    String SDCardRoot= Environment.getExternalStorageDirectory().getAbsolutePath();
    private final String appPageName = "com.ideabus.spoz.multiplayer";
    /**
     * Folder under SDCardRoot that holds one subfolder per area; each report path is SDCardRoot +
     * SavePath + area + "/" + memberId + " " + name + ".csv".
     */
    private final String SavePath = "/Android/data/" + appPageName +"/files/CSV/";
    /**
     * Column headers of row 0; there are seven entries, matching the seven fields of the member
     * row written under them.
     */
    private final int[] OFFLINE_ROW1 = new int[] {
            R.string.OfflineRaw1_1, R.string.OfflineRaw1_2, R.string.OfflineRaw1_3,
            R.string.OfflineRaw1_4, R.string.OfflineRaw1_5, R.string.OfflineRaw1_6,
            R.string.OfflineRaw1_7, };
    /**
     * Column headers of the stats section at row 3; the mean, count and radar rows below keep the
     * same seven columns.
     */
    private final int[] OFFLINE_ROW2 = new int[] {
            R.string.OfflineRaw2_1, R.string.OfflineRaw2_2, R.string.OfflineRaw2_3,
            R.string.OfflineRaw2_4, R.string.OfflineRaw2_5, R.string.OfflineRaw2_6,
            R.string.OfflineRaw2_7, };
    /**
     * Labels for column 0 of the mean, count and radar rows, used in that order.
     */
    private final int[] OFFLINE_ROW3 = new int[] {
            R.string.OfflineRaw3_1, R.string.OfflineRaw4_1, R.string.OfflineRaw5_1,};
    /**
     * Column headers of the history section at row 8; each history row beneath it has seven
     * fields.
     */
    private final int[] OFFLINE_ROW4 = new int[] {
            R.string.OfflineRaw2_1, R.string.OfflineRaw6_2, R.string.OfflineRaw6_3,
            R.string.OfflineRaw6_4, R.string.OfflineRaw6_5, R.string.OfflineRaw6_6,
            R.string.OfflineRaw6_7, };

    /**
     * Filled from the activity in buildFile and writeNewestRecord when still null;
     * getResIntToString dereferences it directly.
     */
    private Context context = null;
    /**
     * Upper bounds for getRadarNumber: a mean at or above the bound maps to radar value 20. MUSCLE
     * pairs with the max g-sensor column, ENDURANCE with the average g-sensor, SOFTNESS with the
     * max gyroscope and AGILE with the average gyroscope.
     */
    private final int MAX_MUSCLE = 25000;
    private final int MAX_ENDURANCE = 3500;
    private final int MAX_SOFTNESS = 22000;
    private final int MAX_AGILE = 3500;

    /**
     * Used both as the fallback source of the context and as the argument to HistoryDataDB in
     * buildFile.
     */
    private Activity activity;


    /**
     * Takes nothing; context and activity are supplied afterwards through the setters.
     */
    public CSVFile(){
    }

    /**
     * 刪掉個人檔案
     * @return true = 刪除成功或檔案不存在
     */
    public boolean deleteItem(String memberId, String name, String communityName){
        // Starts true so that a missing file counts as success; only an existing file that
        // File.delete fails to remove yields false.
        boolean blResult = true;
        String CSVName = memberId + " " +  name  + ".csv";
        String removePath = SDCardRoot + SavePath + communityName + "/" + CSVName;
        File f = new File(removePath);
        if (f.exists()){
            if (f.delete()){
                blResult = true;
            }else{
                blResult = false;
            }
        }
        return blResult;
    }

    /**
     * 查看使用者檔案是否存在，不存在則建立所需的資料夾
     * @param memberId
     * @param name
     * @return true = 找到該使用者檔案
     */
    public boolean lookForFile(String memberId, String name, String areaName){
        // The path is built the same way as in buildFile, so areaName must match the area value
        // buildFile uses for the file to be found.
        boolean blResult = false;
        String CSVName = memberId + " " +  name  + ".csv";
        String BuildPath = SDCardRoot + SavePath + areaName + "/" + CSVName;
        File f = new File(BuildPath);
        if (f.exists()){
            blResult = true;
        }else{
            // Each step is a mkdirs on a deeper folder, ending with the area folder buildFile
            // writes into; the CSV file itself is not created here, so the caller still needs
            // buildFile.
            buildPageNameFile();
            buildFilesPath();
            buildCSVPath();
            buildCommunityPath(areaName);
        }
        return blResult;
    }

    /**
     * buildFile needs this even when a context has been set, because it passes the activity to
     * HistoryDataDB.
     */
    public void setActivity(Activity activity){
        this.activity = activity;
    }

    public void setContext(Context context){
        this.context = context;
    }

    /**
     * 創新CSV檔案
     * @param memberId
     * @param name
     */
    public void buildFile(String memberId, String name, MemberData memberData){
        // Falls back to the activity's application context; if neither setContext nor setActivity
        // was called, this dereferences null and throws.
        if (context == null) {
            this.context = activity.getApplicationContext();
        }
        // A null or empty id returns before any file is created.
        if (memberId==null)
            return;
        if (memberId.contentEquals(""))
            return;
        String CSVName = memberId + " " +  name  + ".csv";
        //檔案備份的路徑
        String BuildPath = SDCardRoot + SavePath +
                memberData.getAreaName_Decode() + "/" + CSVName;
        File f = new File(BuildPath);
        try {
            //檔案是否存在，不存在則新建并返回true，存在則返回
            if (!f.createNewFile()) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException nfe){
            nfe.printStackTrace();
            return;
        }

        try {
            // Append mode on a file that was just created empty still writes from its start.
            Writer w = new OutputStreamWriter(new FileOutputStream(f,true),"UTF-8");
            BufferedWriter bw = new BufferedWriter(w);
            //UTF-8 BOM
            char basicFlag = '\uFEFF';
            bw.write(basicFlag);
            int Count = 0;
            // Joins the headers with commas: the first header without a leading comma, each later
            // one prefixed with ",".
            for (int i : OFFLINE_ROW1){
                if (Count==0) {
                    bw.write(getResIntToString(i));
                }else{
                    bw.write("," + getResIntToString(i));
                }
                Count++;
            }
            bw.newLine();
            String Sex = getSex(memberData.getGender());
            String StrN = memberData.getName_Decode();
            String StrA = memberData.getAreaName_Decode();
            // Only the year part of the birthday is used (see getNowAge), so age is 0 when the
            // birthday string is eight characters or shorter.
            int age = getNowAge(memberData.getBirthday());
            int height = memberData.getHeight();
            int weight = memberData.getWeight();
            // Row 1, the member row; columns 0 to 6 are id, name, area, sex, age, height and
            // weight, and updateBaseInformation later rewrites columns 1 and 3 to 6 in place.
            bw.write(memberData.getMemberId() + "," + StrN + "," + StrA + "," + Sex + "," + age + "," + height + "," + weight);
            bw.newLine();
            // The second newline leaves row 2 empty, which keeps the stats section at rows 3 to 6.
            bw.newLine();
            Count = 0;
            for (int i : OFFLINE_ROW2){
                if (Count==0) {
                    bw.write(getResIntToString(i));
                }else{
                    bw.write("," + getResIntToString(i));
                }
                Count++;
            }
            bw.newLine();

            ArrayList<Score> Scorelist = new ArrayList<Score>();
            //取得歷史記錄
            HistoryDataDB historyDataDB = new HistoryDataDB(activity);
            // memberId is parsed as an integer for the history query; non-numeric text throws
            // NumberFormatException, which the catch below absorbs.
            ArrayList<HistoryData> arrHist = historyDataDB.getMemberIdHistory(Integer.valueOf(memberId));
            long maxgyroscopeSum = 0;
            long averagegsensorSum = 0;
            long maxgsensorSum = 0;
            long averagegyroscopeSum= 0;
            int maxgyroscopeCount = 0;
            int averagegyroscopeCount= 0;
            int averagegsensorCount = 0;
            int maxgsensorCount = 0;
            // Each history record contributes the largest axis of the first sample of each of its
            // four sensor series; a record with an empty series adds 0 but is still counted.
            for(HistoryData h : arrHist) {
                //累加每筆紀錄的四項感測值
                long data = StringJSON_MaxLong(h.getMaxGyroscope());
                maxgyroscopeSum += data;
                data = StringJSON_MaxLong(h.getMaxGsensor());
                maxgsensorSum += data;
                data = StringJSON_MaxLong(h.getAvgGsensor());
                averagegsensorSum += data;
                data = StringJSON_MaxLong(h.getAvgGyroscope());
                averagegyroscopeSum += data;
                // The four counters rise together, so each ends equal to arrHist.size();
                // setCalculation relies on this when it divides every column by one count.
                maxgsensorCount++;
                averagegsensorCount++;
                maxgyroscopeCount++;
                averagegyroscopeCount++;
            }
            // Radar values run from 0 to 20 per attribute; for example, a max g-sensor sum of
            // 50000 over 4 records gives mean 12500, and 12500*20/25000 = 10.
            int max_muscle = getRadarNumber (maxgsensorCount, maxgsensorSum, MAX_MUSCLE);
            int max_endurance = getRadarNumber (averagegsensorCount, averagegsensorSum, MAX_ENDURANCE);
            int max_softness = getRadarNumber (maxgyroscopeCount, maxgyroscopeSum, MAX_SOFTNESS);
            int max_agile = getRadarNumber (averagegyroscopeCount, averagegyroscopeSum, MAX_AGILE);

            Scorelist.add(getObjectScore(maxgsensorCount, maxgsensorSum, max_muscle));
            Scorelist.add(getObjectScore(averagegsensorCount, averagegsensorSum, max_endurance));
            Scorelist.add(getObjectScore(maxgyroscopeCount, maxgyroscopeSum, max_softness));
            Scorelist.add(getObjectScore(averagegyroscopeCount, averagegyroscopeSum, max_agile));
            //平均值列
            bw.write(getResIntToString(OFFLINE_ROW3[0]) + "," +
                    getDivideIntToString(maxgsensorSum, maxgsensorCount) + "," + //肌力maxGsensor
                    getDivideIntToString(averagegsensorSum, averagegsensorCount) + "," + //耐力averageGsensor
                    getDivideIntToString(maxgyroscopeSum, maxgyroscopeCount) + ",0,0," + //柔軟maxGyroscope
                    getDivideIntToString(averagegyroscopeSum, averagegyroscopeCount) + ","
            ); //敏捷averageGyroscope
            // The mean row just written puts max g-sensor, average g-sensor and max gyroscope in
            // columns 1 to 3, fixed zeros in columns 4 and 5, and average gyroscope in column 6,
            // followed by a trailing comma; split(",") drops the trailing empty field, so
            // setCalculation sees exactly seven fields.
            bw.newLine();
            //次數列
            bw.write(getResIntToString(OFFLINE_ROW3[1]) + "," +
                    Int32ToString(maxgsensorCount) + "," +
                    Int32ToString(averagegsensorCount) + "," +
                    Int32ToString(maxgyroscopeCount) + "," +
                    "0,0," +
                    Int32ToString(averagegyroscopeCount) + ","
            );
            // The count row follows the same column layout and holds the number of history records
            // per attribute.
            bw.newLine();
            //雷達圖數值列
            bw.write(getResIntToString(OFFLINE_ROW3[2]) + "," +
                    Int32ToString(max_muscle) + "," +
                    Int32ToString(max_endurance) + "," +
                    Int32ToString(max_softness) + "," +
                    "0,0," +
                    Int32ToString(max_agile) + ","
            );
            // The extra newline leaves row 7 empty, so the history header lands at row 8, the
            // index after which writeNewestRecord inserts.
            bw.newLine();
            bw.newLine();
            // The history header is written without a closing newline; each history row below
            // begins with newLine instead, so the file ends without a trailing line break.
            Count = 0;
            for (int i : OFFLINE_ROW4){
                if (Count==0) {
                    bw.write(getResIntToString(i));
                }else{
                    bw.write("," + getResIntToString(i));
                }
                Count++;
            }
            //歷史紀錄
            for(HistoryData h : arrHist) {
                bw.newLine();
                // Columns are the video name (or the raw code when the name table lacks it), start
                // time, duration, rating, correct, calories and score.
                bw.write(getVideoName(context, h.getVideoCode()) + "," +
                        h.getStartTime() + "," + h.getDuration() + "," +
                        h.getRating() + "," + h.getCorrect() + "," + h.getCalories() + "," + h.getScore());
            }
            Log.d(TAG, "buildFile bw=" + bw.toString());
            bw.flush();
            bw.close();
            historyDataDB.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (MyVariable.deBugMode) Log.d(TAG, "error:" + e.getMessage().toString());
        } catch (NumberFormatException nfe){
            nfe.printStackTrace();
        }catch (ArrayIndexOutOfBoundsException a){
            if (MyVariable.deBugMode) Log.e(TAG, a.getMessage());
        }
    }

    /**
     * 更新最新的遊戲資訊
     * @param memberId
     * @param name
     * @param areaName
     * @param newData
     */
    public void writeNewestRecord(String memberId, String name, String areaName, HistoryData newData){
        if (MyVariable.deBugMode) Log.d(TAG, "20240818 writeNewestRecord");
        // Same context fallback as buildFile; getVideoName needs the context for the new row's
        // video name.
        if (context == null) {
            this.context = activity.getApplicationContext();
        }
        String CSVName = memberId + " " + name  + ".csv";
        //檔案備份的路徑
        String BuildPath = SDCardRoot + SavePath + areaName +
                "/" + CSVName;
        if (MyVariable.deBugMode) Log.d(TAG, "20240818 writeNewestRecord fileName" + CSVName);
        if (MyVariable.deBugMode) Log.d(TAG, "20240818 writeNewestRecord 目錄=" + BuildPath);
        // The file must already exist; if it does not, FileReader throws FileNotFoundException,
        // which is caught, and nothing is written.
        File f = new File(BuildPath);
        StringBuilder sb = new StringBuilder();
        try {
            // Reads the whole file into memory with "\n" after each line, so the rewrite below can
            // replace it completely.
            BufferedReader bufferedReader = new BufferedReader(new FileReader(f));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            bufferedReader.close();
            String[] strfile = sb.toString().replace("\uFEFF", "").split("\n");
            // The split keeps the blank rows 2 and 7 as empty strings, which keeps every row index
            // fixed. The BOM is dropped when read back and is written again below.
            String[] strfile_Temp = new String[strfile.length + 1];
            // rowCount is the write index into strfile_Temp; after the insertion it runs one ahead
            // of the read position, shifting the older history rows down by one.
            int rowCount = 0;
            for (String s : strfile){
                if (MyVariable.deBugMode) Log.d(TAG, "20240818 writeNewestRecord=" + s);
                strfile_Temp[rowCount] = s;
                //在歷史紀錄標題列之後插入最新一筆
                if (rowCount==8){
                    String strYear = getVideoName(context,
                            newData.getVideoCode()) + "," +
                            newData.getStartTime() + "," +
                            newData.getDuration() + "," + newData.getRating() + "," +
                            newData.getCorrect() + "," + newData.getCalories() + "," +
                            newData.getScore();
                    rowCount += 1;
                    strfile_Temp[rowCount] = strYear;
                }
                rowCount+=1;
            }
            //更新統計列
            String[] strfile_New = setCalculation(strfile_Temp, newData);
            // Opening with append set to false truncates the file, so the new content replaces all
            // of it.
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f,false), "UTF-8"));
            char basicFlag = '\uFEFF';
            bw.write(basicFlag);
            // writeToCSV also flushes and closes this writer.
            writeToCSV(bw, strfile_New);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException nfe){
            nfe.printStackTrace();
        }catch (ArrayIndexOutOfBoundsException a){
            Log.e(TAG, a.getMessage());
        }
    }

    /**
     * 更新名字、性別、年齡、身高、體重等概要資訊
     * @param memberData
     */
    public void updateBaseInformation(MemberData memberData){
        // The path uses the id, name and area now held in memberData, so it only finds a file
        // created under that same name and area; if none exists, the IOException is caught and
        // nothing changes. getSex below needs the context to be set already.
        String CSVName = memberData.getMemberId() + " " + memberData.getName_Decode() + ".csv";
        //檔案備份的路徑
        String BuildPath = SDCardRoot + SavePath + memberData.getAreaName_Decode()
                + "/" + CSVName;
        File f = new File(BuildPath);
        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader(f));
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            bufferedReader.close();
            String[] strfile = sb.toString().replace("\uFEFF", "").split("\n");
            // Splits row 1; columns 0 (id) and 2 (area) keep the values written by buildFile.
            String[] newstrfile = strfile[1].split(",");
            newstrfile[1] = memberData.getName_Decode();
            newstrfile[3] = getSex(memberData.getGender());
            newstrfile[4] = String.valueOf(getNowAge(memberData.getBirthday()));
            newstrfile[5] = String.valueOf(memberData.getHeight());
            newstrfile[6] = String.valueOf(memberData.getWeight());
            // Rejoins row 1 with commas; all other rows pass through unchanged, except the byte
            // order mark, which was stripped on read and is written again below.
            strfile[1] = ArrayToString(newstrfile);
            // Truncating open, so the rebuilt rows replace the whole file.
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f,false), "UTF-8"));
            char basicFlag = '\uFEFF';
            bw.write(basicFlag);
            writeToCSV(bw, strfile);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException nfe){
            nfe.printStackTrace();
        }
    }

    /**
     * 建立App資料夾
     * @return
     */
    private boolean buildPageNameFile(){
        // Returns true whether or not mkdirs succeeded; the next three builders behave the same
        // way.
        File file = new File(SDCardRoot + "/Android/data/" + appPageName);
        if (!file.exists()){
            file.mkdirs();
        }
        return true;
    }

    /**
     * 建立Files資料夾
     * @return
     */
    private boolean buildFilesPath(){
        File file = new File(SDCardRoot + "/Android/data/" + appPageName + "/files");
        if (!file.exists()){
            file.mkdirs();
        }
        return true;
    }

    /**
     * 建立CSV資料夾
     * @return
     */
    private boolean buildCSVPath(){
        File file = new File(SDCardRoot + "/Android/data/" + appPageName + "/files/CSV");
        if (!file.exists()){
            file.mkdirs();
        }
        return true;
    }

    /**
     * 建立社區名資料夾
     * @param communityName
     * @return
     */
    private boolean buildCommunityPath(String communityName){
        File file = new File(SDCardRoot + "/Android/data/" + appPageName + "/files/CSV/" + communityName);
        if (!file.exists()){
            file.mkdirs();
        }
        return true;
    }

    private String getResIntToString(int Resid){
        // Requires context to be non-null; used for every header, label and sex string.
        return context.getResources().getString(Resid);
    }

    /**
     * 由生日字串前四碼的年份算出年齡，字串太短時回傳0
     * @param Time
     * @return
     */
    private int getNowAge(String Time){
        int age = 0;
        // Only strings longer than eight characters are used; the first four characters are read
        // as the year, and if they do not parse, StringToInt32 gives 0 and the age equals the
        // current year.
        if (Time.length()>8){
            Time = Time.substring(0,4);
            int date_user = StringToInt32(Time);
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            age = year - date_user;
        }
        return age;
    }

    /**
     * Logs and returns 0 when the text is not an integer, so callers get 0 instead of an
     * exception; for example, an empty count field reads as 0.
     */
    private int StringToInt32(String value){
        int intResult = 0;
        try{
            intResult = Integer.valueOf(value);
        }catch (Exception e){
            Log.e("CSVError", e.getMessage().toString());
        }
        return intResult;
    }

    /**
     * 相除後轉成字串，除數為0時回傳"0"
     * @param be
     * @param af
     * @return
     */
    private String getDivideIntToString(long be, int af){
        String str = "";
        // A count of 0 gives "0" instead of dividing by zero; otherwise integer division
        // truncates, so 550 over 4 gives "137".
        if (af == 0){
            str = "0";
        }else {
            str = Int32ToString((int) (be / af));
        }
        return str;
    }

    private String Int32ToString(int value){
        try{
            return String.valueOf(value);
        }catch (Exception e){
            return "";
        }
    }

    /**
     * videoName
     * @param context
     * @param ID
     * @return
     */
    private String getVideoName(Context context, int ID){
        String strResult = "";
        //DataBase 搜尋影片名稱
        VideoNameDB videoNameDB = new VideoNameDB(context);
        VideoName videoName = videoNameDB.getVideoName(ID);
        videoNameDB.close();
        if (videoName != null){
            strResult = videoName.getName();
        }else{
            // Unknown codes fall back to the numeric code as text, so the history row still has
            // seven fields.
            strResult = String.valueOf(ID);
        }
        return strResult;
    }

    /**
     * true maps to the member_man string, false to member_woman.
     */
    private String getSex(boolean gender){
        if (gender){
            return getResIntToString(R.string.member_man);
        }else{
            return getResIntToString(R.string.member_woman);
        }
    }

    /**
     * 取第一筆XYZ中最大的值，沒有資料時為0
     * @param value
     * @return
     */
    private Long StringJSON_MaxLong(ArrayList<XyzData> value){
        List<Long> one = new ArrayList<Long>();
        // An empty series yields three zeros, so the result is 0.
        if (value.size()==0){
            String zero = String.valueOf('0');
            one.add(StringToLong(zero));
            one.add(StringToLong(zero));
            one.add(StringToLong(zero));
            Collections.sort(one);
        }else {
            // Only the first sample is used: its x, y and z are parsed, sorted ascending, and
            // index 2 holds the largest; for example, "3.7", "-12" and "8" become 3, -12 and 8,
            // giving 8.
            XyzData first = value.get(0);
            one.add(StringToLong(first.getX()));
            one.add(StringToLong(first.getY()));
            one.add(StringToLong(first.getZ()));
            Collections.sort(one);
        }
        return one.get(2);
    }

    /**
     * string double to long
     * @param value
     * @return
     */
    private long StringToLong(String value){
        long intResult = 0;
        // Commas become dots so that decimal-comma text parses, and the double is truncated toward
        // zero, so "12,9" gives 12; non-numeric text throws NumberFormatException.
        intResult = (long) Double.parseDouble(value.replace(",", "."));
        return intResult;
    }

    /**
     * Count, mean and radar value of one attribute, as filled in by getObjectScore.
     */
    private class Score {
        public int Count_;
        public long Score_;
        public int Radar_;
    }

    private Score getObjectScore(int count, long score, int radar){
        Score s = new Score();
        s.Count_ = count;
        if (count==0){
            s.Score_ = 0;
        }else{
            // Integer mean of the sum; a zero count gives 0 instead of dividing by zero.
            s.Score_ = 0 + score / count;
        }
        s.Radar_ = radar;
        return s;
    }

    /**
     * per value position
     * @param Val0
     * @param Val1
     * @param Val2
     * @param Val3
     * @param Val6
     * @return
     */
    private String getNewStringArray(String Val0, String Val1, String Val2, String Val3, String Val6){
        // Rebuilds a stats row from its existing text, replacing only columns 1, 2, 3 and 6 and
        // keeping column 0 and the zero columns 4 and 5; the row needs at least seven fields, or
        // an ArrayIndexOutOfBoundsException is thrown.
        String[] newstrfile = Val0.split(",");
        newstrfile[1] = Val1; //肌力
        newstrfile[2] = Val2; //耐力
        newstrfile[3] = Val3; //柔軟
        newstrfile[6] = Val6; //敏捷
        return ArrayToString(newstrfile);
    }

    /**
     * string array to string
     * @param strStringArray
     * @return
     */
    private String ArrayToString(String[] strStringArray){
        // Joins with commas and no trailing separator; an empty array yields "".
        String str = "";
        int rowCount = 0;
        for (String s : strStringArray) {
            if (rowCount==0){
                str = s;
            }else {
                str += "," + s;
            }
            rowCount++;
        }
        return str;
    }

    /**
     * A zero count gives 0, which avoids division by zero.
     */
    private int getRadarNumber(int count, long score, int Max){
        int serialized_score = 0;
        if (count==0){
            serialized_score = 0;
        }else {
            long value = 0;
            // The mean is capped at Max before scaling: mean 30000 against 25000 is capped and
            // gives 20, while mean 1750 against 3500 gives 1750*20/3500 = 10.
            if (score / count > Max) {
                value = Max;
            } else {
                value = score / count;
            }
            // value*20 is computed in long arithmetic before the division, and the clamp keeps the
            // result at most 20.
            serialized_score = (int) (value * 20 / Max);
            if (serialized_score > 20) {
                serialized_score = 20;
            }
        }
        return serialized_score;
    }

    /**
     * 以最新一筆紀錄更新平均值、次數與雷達圖三列
     * @param strfile_Temp
     * @param newData
     * @return
     */
    private String[] setCalculation(String[] strfile_Temp, HistoryData newData){
        // Rows 4, 5 and 6 are the mean, count and radar rows laid out by buildFile; these indexes
        // hold because writeNewestRecord inserts its new record only after row 8.
        String ScoreLevel = strfile_Temp[4];
        String QuantityMuscle = strfile_Temp[5];
        String RadarStart = strfile_Temp[6];
        // Columns 1, 2, 3 and 6 of these rows are the four attributes used below; columns 4 and 5
        // are left as they are.
        String[] strScoreLevel = ScoreLevel.split(",");
        String[] strQuantityMuscle = QuantityMuscle.split(",");
        String[] strRadar = RadarStart.split(",");
        try {
            // Reads the new record's four sensor values the same way buildFile reads each history
            // record.
            long score = StringJSON_MaxLong(newData.getMaxGyroscope());
            long maxgyroscope_score= score;
            score = StringJSON_MaxLong(newData.getMaxGsensor());
            long maxgsensor_score= score;
            score = StringJSON_MaxLong(newData.getAvgGsensor());
            long averagegsensor_score= score;
            score = StringJSON_MaxLong(newData.getAvgGyroscope());
            long averagegyroscope_score= score;

            //舊平均乘以次數再加上本次數值
            maxgyroscope_score = getMaxScore(StringToLong(strScoreLevel[3]), maxgyroscope_score,
                    StringToInt32(strQuantityMuscle[3]));
            // Each running sum is rebuilt from the stored mean times the stored count, plus the
            // new value; because the stored mean is already truncated, the rebuilt sum can be
            // lower than the true one. For example, mean 1750 with count 1 and a new value 3500
            // gives 5250.
            maxgsensor_score = getMaxScore(StringToLong(strScoreLevel[1]), maxgsensor_score,
                    StringToInt32(strQuantityMuscle[1]));
            averagegsensor_score = getMaxScore(StringToLong(strScoreLevel[2]), averagegsensor_score,
                    StringToInt32(strQuantityMuscle[2]));
            averagegyroscope_score = getMaxScore(StringToLong(strScoreLevel[6]), averagegyroscope_score,
                    StringToInt32(strQuantityMuscle[6]));
            //次數各加1
            int b50 = StringToInt32(strQuantityMuscle[3])+1;
            // Each count rises by one; in the example, the count becomes 2.
            int g25000 = StringToInt32(strQuantityMuscle[1])+1;
            int r3500 = StringToInt32(strQuantityMuscle[2])+1;
            int u50 = StringToInt32(strQuantityMuscle[6])+1;

            //計算雷達圖
            // 雷達圖數值 = 平均值/最大值*20
            int rdu25000 = getRadarNumber(g25000, maxgsensor_score, MAX_MUSCLE);
            // Continuing the example, 5250 over 2 is 2625, and against 3500 this gives
            // 2625*20/3500 = 15.
            int rdr3500 = getRadarNumber(r3500, averagegsensor_score, MAX_ENDURANCE);
            int rdb50 = getRadarNumber(b50, maxgyroscope_score, MAX_SOFTNESS);
            int rdg50 = getRadarNumber(u50, averagegyroscope_score, MAX_AGILE);

            // All four sums are divided by b50, the max gyroscope count; buildFile writes the four
            // counts equal and this method raises each by one, so they stay equal. In the example,
            // the mean becomes 5250/2 = 2625.
            strfile_Temp[4] = RewriteScoreText(strScoreLevel, maxgsensor_score, averagegsensor_score,
                    maxgyroscope_score,  averagegyroscope_score,b50);
            // The count row is rewritten with the raised counts; because all four are equal, every
            // attribute column shows the same number.
            strfile_Temp[5] = RewriteText(strQuantityMuscle, g25000, r3500, u50, b50);
            // Columns 1, 2, 3 and 6 of the radar row receive the muscle, endurance, softness and
            // agile radar values.
            strfile_Temp[6] = RewriteText(strRadar, rdu25000, rdr3500, rdb50, rdg50);
        } catch (ArrayIndexOutOfBoundsException a){
            if (MyVariable.deBugMode) Log.e(TAG, a.getMessage());
        }
        return strfile_Temp;
    }

    private String RewriteScoreText(String[] strfile_Temp,
                                    long U25000, long R3500, long B50, long G50,
                                    int c){
        // Mutates the caller's array in place, setting columns 1, 2, 3 and 6 to sum divided by c,
        // truncated to int; c is a stored count plus one, so it is at least 1 for any non-negative
        // stored count.
        strfile_Temp[1] = Int32ToString((int) (U25000 / c));
        strfile_Temp[2] = Int32ToString((int) (R3500 / c));
        strfile_Temp[3] = Int32ToString((int) (B50 / c));
        strfile_Temp[6] = Int32ToString((int) (G50 / c));
        int rowCount = strfile_Temp.length;
        String str2 = "";
        // rowCount counts down from the array length, so a comma follows every field except the
        // last; the trailing comma buildFile wrote is not restored.
        for (String s2 : strfile_Temp){
            if ((rowCount - 1)==0){
                str2 += s2;
            }else {
                str2 += s2 + ",";
            }
            rowCount--;
        }
        return str2;
    }

    /**
     * 把欄位改成新的int值後重新組成字串
     * @param strfile_Temp
     * @param U25000
     * @param R3500
     * @param B50
     * @param G50
     * @return
     */
    private String RewriteText(String[] strfile_Temp,
                               int U25000, int R3500, int B50, int G50){
        // Same in-place replacement of columns 1, 2, 3 and 6 and the same join as
        // RewriteScoreText, without any division.
        strfile_Temp[1] = Int32ToString(U25000);
        strfile_Temp[2] = Int32ToString(R3500);
        strfile_Temp[3] = Int32ToString(B50);
        strfile_Temp[6] = Int32ToString(G50);
        int rowCount = strfile_Temp.length;
        String str2 = "";
        for (String s2 : strfile_Temp){
            if ((rowCount - 1)==0){
                str2 += s2;
            }else {
                str2 += s2 + ",";
            }
            rowCount--;
        }
        return str2;
    }

    /**
     * 把字串陣列逐行寫入CSV檔案
     * @param bw
     * @param strfile
     * @return
     */
    private boolean writeToCSV(BufferedWriter bw, String[] strfile){
        // Writes a newline between rows but not after the last one, matching the ending buildFile
        // produces; the writer is flushed and closed here, so callers must not use it afterwards.
        int rowCount = strfile.length;
        int scount = 0;
        try {
            for (String s : strfile) {
                bw.write(s);
                scount++;
                if (scount!=rowCount)
                    bw.newLine();
            }
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (MyVariable.deBugMode) Log.e(TAG, "writeToCSV error:" + e.getMessage().toString());
        } catch (NumberFormatException nfe){
            nfe.printStackTrace();
        }
        // Returns true even when writing failed; the error only reaches the stack trace and the
        // debug log.
        return true;
    }

    /**
     * 平均值乘以次數再加上本次數值，得到總和
     * @param databaseScore
     * @param scoreStation
     * @param databaseCount
     * @return
     */
    private long getMaxScore(long databaseScore, long scoreStation, int databaseCount){
        // With a stored count of 0, the sum reduces to the new value alone, which is the case for
        // a file built with no history.
        long score = databaseScore * databaseCount + scoreStation;
        return score;
    }
}
