/*
 * Keeps one shared, static state for a run of daily course items. That state is the current
 * DailyData list, a cursor to the next unfinished item, comma-joined offline strings, spoken title
 * names and flags for how the run was opened. A course list arrives either as JSON (setJson,
 * updateJson, encodingJson, setUpdateCoursesJson) or from built-in week tables whose codes are
 * looked up in VideoDataDB. Every route ends in putCourseProject, which replaces dailyData and
 * moves nowDailyData to the first unfinished item. Callers then loop haveNextDailyData,
 * getNextDailyData and setNowItemFinish, and call clear or clearFunction to reset the fields
 * before another run.
 */
package com.belnezo.spoz.library;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belnezo.spoz.R;
import com.belnezo.spoz.api.ApiEncrypt;
import com.belnezo.spoz.base.BaseApplication;
import com.belnezo.spoz.data.DailyData;
import com.belnezo.spoz.data.LoginData;
import com.belnezo.spoz.data.VideoData;
import com.belnezo.spoz.data.VideoName;
import com.belnezo.spoz.db.LoginDataDB;
import com.belnezo.spoz.db.VideoDataDB;
import com.belnezo.spoz.db.VideoNameDB;
import com.belnezo.spoz.protocol.Global;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各種參數值
 * @see MyVariable
 */
public class Parameter {


	/**
	 * Set to true by setJson when the incoming account differs from the one stored in LoginDataDB,
	 * together with isAccountNotSame below.
	 */
	public static boolean NeedCommunityName = false;//是否需要新開帳號時輸入名字
	public static boolean isAccountNotSame = false;
	public static boolean isGoCourse = false;

	/**-----------------------------------------------------------------------*/
	/**-----------------------------------目前應用狀態--------------------------*/
	/**-----------------------------------------------------------------------*/
	public static enum DailyState	{	NextItem, Finish, Loading, STOP, OPEN, NIL, HOT_KEY	}
	public static DailyState nowState;//目前應用程式狀態
	public static boolean IsFirstLoading = false;//判斷是否是第一次讀取

	/**-----------------------------------------------------------------------*/
	/**-----------------------------------檢查是否為離線課程---------------------*/
	/**-----------------------------------------------------------------------*/
	private static boolean IsOfflineCourse = false;

	//for SDK
	private static boolean OpenDailyTask = false;//是否開啟互動應用模式
	/**
	 * Written by IsFromHotKey, which also copies the same value into spozOpen, so opening from the
	 * key also counts as an active open.
	 */
	private static boolean hotKeyOpen = false;//Key鍵開啟SDK程式
	/**
	 * Reset to false by Init; set by OpenBySPOZ or IsFromHotKey and read back through
	 * IsUseSPOZOpen.
	 */
	private static boolean spozOpen = false;//主動開啟spoz
	/**
	 * Default daily task address; setJson replaces it when the community branch runs.
	 */
	private static String urlDaily = "https://health.example/spoz/login/member_daily_task/1511/";

	/****************離線課程************************/
	public static ArrayList<DailyData> dailyData = new ArrayList<DailyData>();
	/**
	 * The three strings are parallel comma lists built by setOfflineDaily: item i's code, its type
	 * and a "0"/"1" state sit at position i in each; for codes 5, 7, 9 they hold "5,7,9", the
	 * types, and "0,0,0".
	 */
	private static String offlineDaily = "";
	private static String offlineDailyType = "";
	private static String offlineDailyState = "";

	/**
	 * 設定離線課程的項目
	 * @param dailyData_ 課程項目
	 */
	public static void setOfflineDaily(ArrayList<DailyData> dailyData_){
		// The first item is detected by daily still being empty, so it gets no leading comma; an
		// empty input list leaves all three strings empty.
		String daily = "";
		String dailyType = "";
		String dailyState = "";

		for(DailyData data:dailyData_){
			if(daily.contentEquals("")) {
				daily += (data.getVideoCode());
				dailyType += (data.getVideoType());
				dailyState = "0";
			}
			else {
				daily += ("," + data.getVideoCode());
				dailyType += ("," + data.getVideoType());
				dailyState += ",0";
			}
		}

		offlineDaily = daily;
		offlineDailyType = dailyType;
		offlineDailyState = dailyState;
	}

	/**
	 * Rebuilds the state string by walking dailyData in order and pairing item i with state entry
	 * i, switching it to "1" when the code matches. Example: state "0,0,0", dailyData codes 5, 7,
	 * 9, videoCode 7 gives "0,1,0". Every item with that code is marked, and marked entries stay
	 * "1".
	 */
	public static void setOfflineDailyState(int videoCode){
		String[] state = offlineDailyState.split(",");
		try {
			int count = 0;
			String newState = "";
			for (DailyData data : dailyData) {
				String next = state[count];
				if(data.getVideoCode() == videoCode)
					next = "1";


				if(newState.contentEquals("")){
					newState = next;
				}else{
					newState += "," + next;
				}

				count++;
			}

			offlineDailyState = newState;
		}catch(ArrayIndexOutOfBoundsException e){
			// If dailyData has more items than the state string has entries, indexing throws here
			// and the old state string is kept unchanged.
			Log.e("setOfflineDailyState",e.getMessage().toString());
		}
	}

	/**
	 * Returns the JSON text stored by setJson after any scheme prefix was removed; Init and
	 * clearFunction reset it to empty.
	 */
	public static String getJson() {return myJSON;}

	public static void setUrlDaily(String urlDaily_){ urlDaily = urlDaily_; }
	public static String getUrlDaily(){ return  urlDaily;}
	public static String getOfflineDaily(){ return offlineDaily;}
	public static String getOfflineDailyType(){ return offlineDailyType;}
	public static String getOfflineDailyState(){ return offlineDailyState;}


	/****************離線課程************************/

	/****************課程管理************************/
	public static ArrayList<DailyData> figherCourseData = new ArrayList<>();
	/**
	 * Both group lists are rebuilt from the week tables and compared with dailyData by
	 * checkGroupCourse to decide whether that group is the one in progress.
	 */
	public static ArrayList<DailyData> exerciseCourseData = new ArrayList<>();
	/****************課程管理************************/

	/*********************課程管理*********************/
	private static int nowDailyData = 0;
	/**
	 * Index of the item setNowItemFinish marks next; it is separate from nowDailyData, and
	 * putCourseProject resets it.
	 */
	private static int isort = 0;//正確的讀取順序
	private static String myJSON = "";
	/**
	 * Chooses between the built-in weekly tables and the server JSON. The JSON array is read only
	 * in the else branch.
	 */
	public static void setUpdateCoursesJson(JSONArray res_json) {
		if(MyVariable.deBugMode)
			Log.d("Parameter", "20240417 setUpdateCoursesJson");

		// Table branch: the global type is 4, CourseMode is not 3 and CourseWeek is 1..12.
		// CourseWeek-1 then indexes the 12 weeks, and CourseMode must still be 0..2 because each
		// table has three modes. Exercise runs last, so dailyData ends up as the exercise list.
		if(Global.spoz_type == 4 && MyVariable.CourseMode != 3 && (MyVariable.CourseWeek > 0 && MyVariable.CourseWeek <= 12)){
			GetFingerGroupCourse();
			GetExerciseGroupCourse();
		}else {
			// Gson maps each JSON object to a DailyData; entries whose code has a VideoDataDB row
			// then take difficulty, type and time from the database, and the rest keep the values
			// from the JSON.
			ArrayList<DailyData> totalList = new Gson().fromJson(res_json.toString(), new TypeToken<ArrayList<DailyData>>() {
			}.getType());

			VideoDataDB videoDataDB = new VideoDataDB(MyVariable.NowActivity);
			for (int i = 0; i < totalList.size(); i++) {
				DailyData dailyData = totalList.get(i);
				VideoData getData = videoDataDB.getDataVideo(dailyData.getVideoCode());
				if (getData != null) {
					dailyData.setDifficulty(getData.getDifficulty());
					dailyData.setVideoType(getData.getVideoType());
					dailyData.setVideoTime(getData.getVideoTime());
				}
				totalList.set(i, dailyData);
			}
			videoDataDB.close();
			putCourseProject(totalList);
		}
	}
	/**
	 * Builds this week's list from the table and hands it to putCourseProject only when it differs
	 * from the current dailyData, so finished flags and the cursor are not reset on a repeat call.
	 */
	public static void GetFingerGroupCourse(){
		if(MyVariable.deBugMode)
			Log.d("Parameter", "20240311 getMaxDailyData.size()=" + getMaxDailyData());

		if(figherCourseData.size()!=0)
			figherCourseData.clear();

		if(MyVariable.deBugMode)
			Log.d("Parameter", "20240311 GetFingerGroupCourse");

		// Indexed [CourseMode][CourseWeek-1]: three modes of twelve weeks, each a row of video
		// codes passed to getDataVideo; for example mode 0, week 1 yields four items, and mode 1,
		// week 2 yields five.
		int [][][] courseData = {
				{{28734,98571,29380,94314}, {52004,44760,48516,20054}, {20727,22423,77225,28734}, {41120,75259,47808,58066}, {57342,85853,44116,77225},
				{52004,47410,81663,17112}, {20054,98571,32858,48516}, {94314,75259,81663,64421}, {17112,98571,29380,32858}, {85853,77225,44760,81663},
				{94748,58066,22423,47410}, {47808,44116,22423,32858}},
				{{14810,97267,28734,94314,47808}, {52004,94314,20727,47410,32858}, {28734,17112,64421,41120,64421}, {94748,98571,32858,22423,75259},
				{41120,44116,81663,47808,17112}, {64421,29380,94748,77225,94314}, {75259,98571,22423,98571,22423}, {20727,17112,44116,32858,41120},
				 {58066,48516,85853,44760,47410}, {98571,94314,22423,47808,41120}, {29380,47808,81663,44116,58066},{32858,44760,77225,85853,94748}},
				{{14810,14810,97267,97267}, {28734,28734,94314,94314}, {52004,52004,20727,20727}, {32858,32858,44116,44116},
				 {17112,17112,47410,47410}, {52004,41120,44116,81663}, {44116,81663,22423,94314}, {22423,94314,44116,32858}, {44116,32858,85853,44760},
				 {85853,44760,22423,47808},{22423,47808,81663,44116}, {32858,44760,77225,85853}}
		};

		ArrayList<DailyData> tempList = new ArrayList<>();

		VideoDataDB videoDataDB = new VideoDataDB(MyVariable.NowActivity);
		// One DailyData is added per table code even when the database has no row, so the list
		// length always equals the row length; such entries stay default-constructed.
		for(int i=0; i<courseData[MyVariable.CourseMode][MyVariable.CourseWeek-1].length; i++){
			DailyData dailyData = new DailyData();
			VideoData getData = videoDataDB.getDataVideo(courseData[MyVariable.CourseMode][MyVariable.CourseWeek-1][i]);
			if(getData!= null) {
				dailyData.setVideoCode(getData.getVideoCode());
				dailyData.setDifficulty(getData.getDifficulty());
				dailyData.setVideoType(getData.getVideoType());
				dailyData.setVideoTime(getData.getVideoTime());
			}
			tempList.add(dailyData);
		}
		videoDataDB.close();

		figherCourseData = tempList;

		// ArrayList.equals compares element by element through DailyData.equals; when the lists
		// are equal, dailyData and its progress are left untouched.
		if(!tempList.equals(Parameter.dailyData)) {
			putCourseProject(figherCourseData);
		}

		if(MyVariable.deBugMode)
			Log.d("Parameter", "20240311 list.size()=" + tempList.size());
	}

	/**
	 * Same flow as GetFingerGroupCourse, but for exerciseCourseData, using its own table.
	 */
	public static void GetExerciseGroupCourse(){
		if(MyVariable.deBugMode)
			Log.d("Parameter", "20240411 exerciseCourseData size=" + exerciseCourseData.size());

		if(exerciseCourseData.size()!=0)
			exerciseCourseData.clear();

		if(MyVariable.deBugMode)
			Log.d("Parameter", "20240411 GetExerciseGroupCourse");

		// The three mode blocks in this table are identical, so CourseMode only has to be in range
		// (0..2) and does not change the result; week rows vary, e.g. week 1 has 22 codes and week
		// 11 has 15.
		int [][][] courseData = {
				{{43987, 54720, 15101, 97280, 37793, 77973, 98434, 26875, 12925, 28378, 88788, 297, 102, 969, 100, 14826, 36659, 17378, 23205, 30002, 26240, 84397},//week1
						{63301, 51107, 64431, 75115, 66743, 36659, 51997, 17378, 100, 101, 103, 104, 660, 46362, 60150, 25224, 37548, 30002}, //week2
						{91534, 21658, 88384, 25768, 38452, 61809, 92417, 202, 203, 88788, 28378, 684, 100, 26240, 84397, 69477, 37080, 25790, 83823},//week3
						{49252, 79322, 70953, 419, 103, 100, 969, 204, 205, 270, 26240, 79985, 23205, 33617, 39894, 66804, 21222},//week4
						{77168, 26160, 57145, 536, 333, 18433, 62869, 91975, 63301, 51107, 64431, 75115, 66743, 37793, 77973, 98434, 26875},//week5
						{21658, 91534, 14976, 88384, 35824, 21471, 969, 46362, 14826, 17378, 36659, 30002, 79985, 26240, 84397},//week6
						{12925, 28378, 88788, 36659, 17378, 87701, 43497, 76234, 576, 388, 467, 884, 742, 43987, 54720, 15101, 97280, 63243, 95480, 86593, 18424},//week7
						{31992, 95593, 66720, 14976, 88384, 21471, 467, 884, 684, 969, 297, 17378, 25224, 37548, 95800, 23205, 35249, 30002},//week8
						{25768, 38452, 61809, 92417, 35201, 28378, 88788, 91631, 19019, 67956, 536, 333, 18433, 62869, 91975, 26240, 84397, 69477, 37080, 25790, 83823},//week9
						{63301, 51107, 64431, 75115, 66743, 576, 388, 467, 884, 742, 868, 28378, 88788, 36659, 37793, 77973, 98434, 26875},//week10
					  {21658, 91534, 88384, 868, 100, 102, 101, 201, 200, 202, 203, 300, 301, 88788, 28378},//week11
						{63301, 51107, 64431, 75115, 66743, 49252, 79322, 70953, 868, 204, 205, 270, 46362, 14826, 25224, 37548, 95800, 60150}},//week12

				{{43987, 54720, 15101, 97280, 37793, 77973, 98434, 26875, 12925, 28378, 88788, 297, 102, 969, 100, 14826, 36659, 17378, 23205, 30002, 26240, 84397},//week1
						{63301, 51107, 64431, 75115, 66743, 36659, 51997, 17378, 100, 101, 103, 104, 660, 46362, 60150, 25224, 37548, 30002}, //week2
						{91534, 21658, 88384, 25768, 38452, 61809, 92417, 202, 203, 88788, 28378, 684, 100, 26240, 84397, 69477, 37080, 25790, 83823},//week3
						{49252, 79322, 70953, 419, 103, 100, 969, 204, 205, 270, 26240, 79985, 23205, 33617, 39894, 66804, 21222},//week4
						{77168, 26160, 57145, 536, 333, 18433, 62869, 91975, 63301, 51107, 64431, 75115, 66743, 37793, 77973, 98434, 26875},//week5
						{21658, 91534, 14976, 88384, 35824, 21471, 969, 46362, 14826, 17378, 36659, 30002, 79985, 26240, 84397},//week6
						{12925, 28378, 88788, 36659, 17378, 87701, 43497, 76234, 576, 388, 467, 884, 742, 43987, 54720, 15101, 97280, 63243, 95480, 86593, 18424},//week7
						{31992, 95593, 66720, 14976, 88384, 21471, 467, 884, 684, 969, 297, 17378, 25224, 37548, 95800, 23205, 35249, 30002},//week8
						{25768, 38452, 61809, 92417, 35201, 28378, 88788, 91631, 19019, 67956, 536, 333, 18433, 62869, 91975, 26240, 84397, 69477, 37080, 25790, 83823},//week9
						{63301, 51107, 64431, 75115, 66743, 576, 388, 467, 884, 742, 868, 28378, 88788, 36659, 37793, 77973, 98434, 26875},//week10
						{21658, 91534, 88384, 868, 100, 102, 101, 201, 200, 202, 203, 300, 301, 88788, 28378},//week11
						{63301, 51107, 64431, 75115, 66743, 49252, 79322, 70953, 868, 204, 205, 270, 46362, 14826, 25224, 37548, 95800, 60150}},//week12

				{{43987, 54720, 15101, 97280, 37793, 77973, 98434, 26875, 12925, 28378, 88788, 297, 102, 969, 100, 14826, 36659, 17378, 23205, 30002, 26240, 84397},//week1
						{63301, 51107, 64431, 75115, 66743, 36659, 51997, 17378, 100, 101, 103, 104, 660, 46362, 60150, 25224, 37548, 30002}, //week2
						{91534, 21658, 88384, 25768, 38452, 61809, 92417, 202, 203, 88788, 28378, 684, 100, 26240, 84397, 69477, 37080, 25790, 83823},//week3
						{49252, 79322, 70953, 419, 103, 100, 969, 204, 205, 270, 26240, 79985, 23205, 33617, 39894, 66804, 21222},//week4
						{77168, 26160, 57145, 536, 333, 18433, 62869, 91975, 63301, 51107, 64431, 75115, 66743, 37793, 77973, 98434, 26875},//week5
						{21658, 91534, 14976, 88384, 35824, 21471, 969, 46362, 14826, 17378, 36659, 30002, 79985, 26240, 84397},//week6
						{12925, 28378, 88788, 36659, 17378, 87701, 43497, 76234, 576, 388, 467, 884, 742, 43987, 54720, 15101, 97280, 63243, 95480, 86593, 18424},//week7
						{31992, 95593, 66720, 14976, 88384, 21471, 467, 884, 684, 969, 297, 17378, 25224, 37548, 95800, 23205, 35249, 30002},//week8
						{25768, 38452, 61809, 92417, 35201, 28378, 88788, 91631, 19019, 67956, 536, 333, 18433, 62869, 91975, 26240, 84397, 69477, 37080, 25790, 83823},//week9
						{63301, 51107, 64431, 75115, 66743, 576, 388, 467, 884, 742, 868, 28378, 88788, 36659, 37793, 77973, 98434, 26875},//week10
						{21658, 91534, 88384, 868, 100, 102, 101, 201, 200, 202, 203, 300, 301, 88788, 28378},//week11
						{63301, 51107, 64431, 75115, 66743, 49252, 79322, 70953, 868, 204, 205, 270, 46362, 14826, 25224, 37548, 95800, 60150}},//week12
		};

		VideoDataDB videoDataDB = new VideoDataDB(MyVariable.NowActivity);
		ArrayList<DailyData> tempList = new ArrayList<>();

		for(int i=0; i<courseData[MyVariable.CourseMode][MyVariable.CourseWeek-1].length; i++){
			DailyData dailyData = new DailyData();
			VideoData getData = videoDataDB.getDataVideo(courseData[MyVariable.CourseMode][MyVariable.CourseWeek-1][i]);
			if(getData!= null) {
				dailyData.setVideoCode(getData.getVideoCode());
				dailyData.setDifficulty(getData.getDifficulty());
				dailyData.setVideoType(getData.getVideoType());
				dailyData.setVideoTime(getData.getVideoTime());
			}
			tempList.add(dailyData);
		}
		videoDataDB.close();

		exerciseCourseData = tempList;

		if(!tempList.equals(Parameter.dailyData))
			putCourseProject(exerciseCourseData);
	}

	/**
	 * Variant with two tables of only three weeks each, so CourseWeek must be 1..3 here. The first
	 * list is always put into dailyData, with no equality check. The second list is only stored in
	 * exerciseCourseData and not put.
	 */
	private static void UpdateCommunityCourse(){
		if(MyVariable.deBugMode)
			Log.d("Parameter", "20240217 UpdateCommunityCourse");

		int [][][] courseData = {
				{{44116,22423,32858},
						{47808,81663,48516,17112,64421,69477,37080,25790},
						{88310,25224,37548}},
				{{10,11,12},
						{13,14,15},
						{16,17,18}},
				{{19,20,21},
						{22,23,24},
						{25,26,27}}
		};

		int [][][] courseData1 = {
				{{29768,14826,46362,33127},
					{201,200,202},
					{684,660,419}},
				{{10,11,12},
						{13,14,15},
						{16,17,18}},
				{{19,20,21},
						{22,23,24},
						{25,26,27}}
		};

		ArrayList<DailyData> tempList = new ArrayList<>();

		VideoDataDB videoDataDB = new VideoDataDB(MyVariable.NowActivity);
		// The first table fills figherCourseData; week 2 of mode 0 gives eight items, each
		// enriched from VideoDataDB when a row exists.
		for(int i=0; i<courseData[MyVariable.CourseMode][MyVariable.CourseWeek-1].length; i++){
			DailyData dailyData = new DailyData();
			VideoData getData = videoDataDB.getDataVideo(courseData[MyVariable.CourseMode][MyVariable.CourseWeek-1][i]);
			if(getData!= null) {
				dailyData.setVideoCode(getData.getVideoCode());
				dailyData.setDifficulty(getData.getDifficulty());
				dailyData.setVideoType(getData.getVideoType());
				dailyData.setVideoTime(getData.getVideoTime());
			}
			tempList.add(dailyData);
		}

		figherCourseData = tempList;
		putCourseProject(figherCourseData);

		tempList = new ArrayList<>();
		// The database stays open across both loops and is closed only after the second one.
		for(int i=0; i<courseData1[MyVariable.CourseMode][MyVariable.CourseWeek-1].length; i++){
			DailyData dailyData = new DailyData();
			VideoData getData = videoDataDB.getDataVideo(courseData1[MyVariable.CourseMode][MyVariable.CourseWeek-1][i]);
			if(getData!= null) {
				dailyData.setVideoCode(getData.getVideoCode());
				dailyData.setDifficulty(getData.getDifficulty());
				dailyData.setVideoType(getData.getVideoType());
				dailyData.setVideoTime(getData.getVideoTime());
			}
			tempList.add(dailyData);
		}

		videoDataDB.close();

		exerciseCourseData = tempList;
	}

	/**
	 * Sets each finish flag when dailyData equals that group's list; it only ever sets them to
	 * true and leaves resetting to other code.
	 */
	public static void checkGroupCourse(){
		if(MyVariable.deBugMode)
			Log.d("Parameter", "20240311 checkGroupCourse");

		if(figherCourseData.equals(Parameter.dailyData))
			MyVariable.IsFingerFinish = true;

		if(exerciseCourseData.equals(Parameter.dailyData))
			MyVariable.IsExerciseFinish = true;
	}

	/**
	 * Reads memberCode and the data array; if data is missing, the member code has already been
	 * stored while dailyData stays as it was.
	 */
	public static void updateJson(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			setMemberCode(jo.getString("memberCode"));
			JSONArray list = jo.getJSONArray("data");

			ArrayList<DailyData> totalList = new Gson().fromJson(list.toString(), new TypeToken<ArrayList<DailyData>>() {
			}.getType());

			putCourseProject(totalList);
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts either raw JSON or a deep-link string carrying the JSON after "?data=". json must
	 * not be empty, because its first character is read before anything else.
	 */
	public static boolean setJson(String json) {
		String[] parts = json.split("//");
		//若不是JSON開頭，去掉 urlScheme 前綴 "xxx://?data="
		myJSON = !json.substring(0, 1).contentEquals("{") && parts.length > 0
				? json.substring((parts[0] + "//?data=").length(), json.length()) : json;

		if(MyVariable.deBugMode)
			Log.w("LuLu","setJson js:" + myJSON);

		try {
			JSONObject jo = new JSONObject(myJSON);
			setMemberCode(jo.getString("memberCode"));

			String account = jo.getString("account");
			LoginDataDB loginDataDB = new LoginDataDB(MyVariable.NowActivity);
			LoginData loginData = loginDataDB.getData();

			// Runs only for a community build whose account differs from the fixed encoded value.
			// Because this branch already needs Global.IsCommunity, the ternary always picks the
			// first URL form. That form is built from api_url, the decrypted member code stored
			// just above, and the current language.
			if(!account.contentEquals("tW+BGVQzY9Mcj2YA0lUDgg==") && Global.IsCommunity){
				setUrlDaily(Global.IsCommunity
						? MyVariable.NowActivity.getResources().getString(R.string.api_url)
						+ "/spoz/login/member_daily_task/" + ApiEncrypt.decryptData(memCode) + "/"
						+ BaseApplication.language
						: MyVariable.NowActivity.getResources().getString(R.string.api_url)
						+ "/spoz/login/member_daily_task/" + loginData.getCommunityId_Decode() + "/"
						+ BaseApplication.language);
				Global.setAccount(account);

				// Newlines are removed from the stored encoded account before comparing. With no
				// stored login, beforeAccount stays empty, so any non-empty incoming account
				// counts as different.
				String beforeAccount = "";
				if(loginData != null)
					beforeAccount = loginData.getAccount_Encode().replace("\n", "");

				if(MyVariable.deBugMode)
					Log.d("LuLu","beforeAccount:" + beforeAccount + " account:" + account);

				// A different account asks for a new community name; the same account marks the
				// app as not opened for the first time.
				if(!beforeAccount.contentEquals(account)){
					if(MyVariable.deBugMode)
						Log.d("LULU","account not same");
					NeedCommunityName = true;
					isAccountNotSame = true;
				}else{
					MyVariable.isFirstOpenApp = false;
				}
				loginDataDB.close();
			}else{
				// In any other case the account already stored in LoginDataDB becomes the global
				// account, and the incoming one is ignored.
				if(loginData != null)
					Global.setAccount(loginData.getAccount_Encode());
				loginDataDB.close();
			}
			// Returns true whenever memberCode and account parse; a missing key throws
			// JSONException, which is logged and reported as false.
			return true;
		}catch (JSONException e) {
			e.printStackTrace();
			Log.e("setJsonFail", e.getMessage());
			return false;
		}
	}

	/**
	 * 編碼Api的帳號Json字串
	 * @param json 字串
	 * @return 字串形式Json
	 */
	public static String encodingAccount(String json) {
		// Reads the account field as it is, without transforming it, stores it in Global.account_,
		// and returns it; on a parse failure it returns an empty string and leaves Global.account_
		// unchanged.
		String account = "";
		try {
			JSONObject jo = new JSONObject(json);
			account = jo.getString("account");

			if(MyVariable.deBugMode)
				Log.d("LuLu","json account:" + account);

			Global.account_ = account;
		}catch (JSONException e) {
			e.printStackTrace();
			if(MyVariable.deBugMode)
				Log.e("LuLu","encodingAccount error:" + e.getMessage().toString());
		}


		return account;
	}

	/**
	 * Like updateJson but without touching the member code; reports success, and returns false
	 * when the text is not JSON or has no data array.
	 */
	public static boolean encodingJson(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			JSONArray list = jo.getJSONArray("data");

			Gson gson = new Gson();
			ArrayList<DailyData> totalList = gson.fromJson(list.toString(), new TypeToken<ArrayList<DailyData>>() {
			}.getType());

			putCourseProject(totalList);

		}catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Marks the item at isort finished when it exists, then always advances isort and returns
	 * true. Past the end it only counts up, so calls must match the order of items.
	 */
	public static boolean setNowItemFinish(){ //確認此項目是否已經結束
		if(Parameter.dailyData.size() > isort)
			Parameter.dailyData.get(isort).setFinished(1); //告知此項目已經進行成功
		isort++;
		return true;
	}
	/**
	 * True while the cursor points inside dailyData; the cursor moves only through
	 * getNextDailyData, putCourseProject, clear and clearFunction.
	 */
	public static boolean haveNextDailyData(){ //是否還有下一個項目可進行
		if(MyVariable.deBugMode)
			Log.w("LuLu","dailyData size:" + Parameter.dailyData.size());
		if(MyVariable.deBugMode)
			Log.w("LuLu","nowDailyData:" + Parameter.nowDailyData);

		return Parameter.dailyData.size() > Parameter.nowDailyData;
	}
	/**
	 * Scans from the cursor for the first item with isFinished() == 0 and moves the cursor onto it
	 * but not past it. The same item is returned until it is marked finished. Example: flags
	 * [1,0,0] with cursor 0 return item 1, and the cursor becomes 1.
	 */
	public static DailyData getNextDailyData(){ //取得下個項目資料
		DailyData data = null;
		int i = Parameter.nowDailyData;
		if(MyVariable.deBugMode)
			Log.d("LuLu","daily Data size:" + Parameter.dailyData.size());

		for(; i < Parameter.dailyData.size(); i++){
			data = Parameter.dailyData.get(i);
			if(data.isFinished() != 0) { data = null; continue; } //若是項目已經結束，就往下面一個方向換
			if(MyVariable.deBugMode)
				Log.d("LuLu","daily Data Training Type:" + data.isFinished());
			Parameter.nowDailyData = i;
			break;
		}
		// When no unfinished item remains, the cursor is set to the list size, so
		// haveNextDailyData turns false and null is returned.
		if(data == null){
			Parameter.nowDailyData = Parameter.dailyData.size();
		}
		return data;
	}

	/**
	 * The old list is cleared and then replaced by a new list holding the same DailyData objects.
	 * Callers that kept the previous list from getDailyData see it emptied.
	 */
	public static void putCourseProject(ArrayList<DailyData> dailydata){
		Parameter.dailyData.clear();
		Parameter.dailyData = new ArrayList<DailyData>(dailydata);

		isort = 0;
		// Counts up to the first unfinished item: flags [1,1,0,0] give isort = nowDailyData = 2.
		// If every item is finished, isort ends at the list size and nowDailyData keeps its
		// earlier value.
		for( DailyData data : dailydata ){
			if(MyVariable.deBugMode)
				Log.d("LuLu_SHOW", "VideoCode:" + data.getVideoCode());

			if(data.isFinished() == 0) {
				nowDailyData = isort;
				break;
			}
			isort++;
		}
	}
	/**
	 * position must be a valid index in dailyData; the time is copied from getVideoTimeSec, so the
	 * stored value is in seconds.
	 */
	public static void updateDailyDataValue( DailyData dailyItem , int position ){
		Parameter.dailyData.get(position).setDifficulty(dailyItem.getDifficulty());
		Parameter.dailyData.get(position).setVideoTime(dailyItem.getVideoTimeSec());
	}

	/**
	 * Look-ahead index for reading the items after the current one, separate from the main cursor.
	 */
	private static int afterDailyData = 1;
	public static void setInitAfterDaily(){
		if(MyVariable.deBugMode)
			Log.d("LuLu","setInitAfterDaily nowDailyData:" + Parameter.nowDailyData);

		// Starts the look-ahead one past the cursor: cursor 2 makes the first getAfterDailyData
		// call return item 3.
		afterDailyData = Parameter.nowDailyData+1;
	}
	/**
	 * Does no bounds check, so callers must stop before getMaxDailyData; each call returns one
	 * item and moves forward one step.
	 */
	public static DailyData getAfterDailyData(){
		DailyData data = Parameter.dailyData.get(afterDailyData);
		afterDailyData++;
		return data;
	}
	public static int getMaxDailyData(){
		return Parameter.dailyData.size();
	}
	//清除資料
	public static void clear(){
		// Full reset, including the member code and isort, then Init clears the open flags and the
		// stored JSON; new list objects are created instead of clearing the old ones.
		OpenDailyTask = false;
		nameArr = new ArrayList<String>();
		afterDailyData = 1;
		nowDailyData = 0;
		isort = 0;
		dailyData = new ArrayList<DailyData>();
		memCode = "";
		/***************************************************/
		Init();
	}
	public static void clearFunction(){
		// Lighter reset: it keeps OpenDailyTask, spozOpen, isort and the member code, but clears
		// the stored JSON and the course progress.
		nameArr = new ArrayList<String>();
		afterDailyData = 1;
		nowDailyData = 0;
		dailyData = new ArrayList<DailyData>();
		myJSON = "";
	}

	//紀錄名字 在交互語音時用到
	private static ArrayList<String> nameArr = new ArrayList<String>();
	/**
	 * Clears the same list object that getTotalSoundTitleName returned, so callers holding it see
	 * it emptied too.
	 */
	public static void clearSoundTitleName(){
		nameArr.clear();
	}
	public static void putSoundTitleName(String data){
		nameArr.add(data);
	}
	/**
	 * Rebuilds one name per dailyData item in the same order, so nameArr index i names item i.
	 * Items with no name in VideoNameDB for the current language get the preset label and their
	 * 1-based position, e.g. the third becomes "<preset> 3". The shared list itself is returned.
	 */
	public static ArrayList<String> getTotalSoundTitleName(Context context){
		int i = 1;
		String language = BaseApplication.language;
		nameArr.removeAll(nameArr);
		VideoNameDB videoNameDB = new VideoNameDB(context);

		for(DailyData data : Parameter.dailyData){
			VideoName videoName = videoNameDB.getVideoName(data.getVideoCode(),language);
			String name;
			if(videoName != null)
				name = videoName.getName();
			else
				name = context.getResources().getString(R.string.presetCourse) + " " + i;
			putSoundTitleName(name);
			i++;
		}
		videoNameDB.close();
		return nameArr;
	}

	/**
	 * Name of the item under the cursor, or an empty string once the cursor passes the list or
	 * names have not been built.
	 */
	public static String getSoundTitleName(){
		if(nowDailyData < nameArr.size()) return nameArr.get(nowDailyData);
		return "";
	}
	/**
	 * Replaces the literal text "%1$d" in did with each name from the cursor onward; it is a plain
	 * text replace, not a format call. With names [A,B,C], cursor 1 and "Next %1$d", it yields
	 * ["Next B", "Next C"].
	 */
	public static ArrayList<String> getAllSoundTitleName(String did){
		ArrayList<String> info = new ArrayList<String>();
		for(int i = nowDailyData ;i < nameArr.size() ;i++ ){
			info.add(did.replace("%1$d", Parameter.nameArr.get(i)));
			if(MyVariable.deBugMode){
				Log.v("show", "un:" + did.replace("%1$d", nameArr.get(i)) + "\n");
			}
		}

		return info;
	}

	/**
	 * Takes its count from MyVariable.isfinishDataList and its names from the start of nameArr, so
	 * nameArr must hold at least that many entries.
	 */
	public static ArrayList<String> getFinishSoundTitleName(String did){
		ArrayList<String> info = new ArrayList<String>();
		for(int i = 0 ;i < MyVariable.isfinishDataList.size() ;i++ ){
			info.add(did.replace("%1$d", Parameter.nameArr.get(i)));
			if(MyVariable.deBugMode){
				Log.v("show", "now:" + did.replace("%1$d", nameArr.get(i)) + "\n");
			}
		}
		return info;
	}
	/*********************課程管理*********************/

	//取得日期時間
	public static String getNowDateTime(){
		// Uses the device's current local time from Calendar.getInstance.
		String currentDateTimeString = DateFormat.format("yyyy-MM-dd kk:mm:ss",
				Calendar.getInstance().getTime()).toString();
		return currentDateTimeString;
	}

	//初始化
	public static void Init(){
		// Resets how the run was opened and the stored JSON; called at the end of clear.
		spozOpen = false;
		OpenDailyTask = false;
		myJSON = "";
	}

	//從 Key鍵開啟
	public static void IsFromHotKey(boolean val){
		// One call sets both the key flag and the open flag to the same value.
		hotKeyOpen = val;
		spozOpen = hotKeyOpen;
	}

	/**
	 * True only after setFromOtherAppOpen; setCloseDailyTask, setFinish, clear and Init all set it
	 * back to false.
	 */
	public static boolean IsOpenDailyTask(){
		return OpenDailyTask;
	}//簡易判斷

	public static void MidwayPause(){

	}

	public static void setCloseDailyTask(){
		OpenDailyTask = false;
	}

	public static void OpenBySPOZ(boolean val){
		spozOpen = val;
	}

	public static boolean IsUseSPOZOpen(){
		return spozOpen;
	}

	public static void setFromOtherAppOpen(){
		OpenDailyTask = true;
	}

	private static String memCode = "";
	/**
	 * The code is kept here and mirrored into Global.memberCode_; setJson decrypts this value to
	 * build the daily task address.
	 */
	public static void setMemberCode(String key){
		memCode = key;
		Global.memberCode_ = key;
	}

	public static void setAccount(String account){
		Global.account_ = account;
	}

	/**
	 * Falls back to the global account while no member code is set, for example right after clear.
	 */
	public static String getMemCode(){
		if(memCode.contentEquals(""))
			return Global.account_;
		else
			return  memCode;
	}

	public static String getAccount(){
		return Global.account_;
	}

	public static void setFinish(){
		OpenDailyTask = false;
	}
	
	/**
	 * Returns the live list; putCourseProject replaces it with a new object, so a reference kept
	 * from here stops following later course changes.
	 */
	public static ArrayList<DailyData> getDailyData(){
		 return dailyData;
	}
	public static boolean getIsFromHotKey(){
		return hotKeyOpen;
	}
	public static int getNowDailyData(){ return nowDailyData;}
	public static void setIsOfflineCourse(boolean value){ IsOfflineCourse = value;}
	public static boolean getIsOfflineCourse(){ return IsOfflineCourse;}
	/**
	 * Replaces the whole state string; to keep setOfflineDailyState working, it needs at least one
	 * comma-separated entry per dailyData item.
	 */
	public static void setUpdateOfflineDailyState(String state){
		offlineDailyState = state;
	}

	public static enum ideaBus {
		brainrich ,  brainrich_community ,  soda ,  me_soda ,  me_soda_community , spoz_community , spoz, kada, whiztoys;
	}
	
	
	/**
	 * Package names, store links, deep-link prefixes and numeric ids of related apps; each prefix
	 * ends in "?data=", the same shape setJson removes from an incoming link.
	 */
	public static final String BrainRichPersonal="com.MemoryBillionaire.CN";//BrainRich個人版
    public static final String BrainRichCommunity="com.MemoryBillionaire.PR";//BrainRich永齡版
	/**
	 * Keys for body-part categories and for ability categories.
	 */
	public static final String Foot="Foot";//足部分類
	public static final String Waist="Waist";//腰部分類
    public static final String Hand="Hand";//手部分類
	public static final String memory="memory";//記憶力
	public static final String attention="attention";//注意力
	public static final String logical="logical";//邏輯力
	public static final String coordination="coordination";//協調性
	public static final String reaction="reaction";//反應能力
	//=============BrainRich====================
	
	//*****************BrainRich****************
	public static final String BrainRich="com.ideabus.brainrich";
	public static final int b_Rich=1;//BrainRich
	public static final int b_Rich_C=11;
	public static final String url_BrainRich="";//請填上BrainRich Android market 網址
	public static final String urlBrainRich = "com.ideabus.brainrich.training://?data=";
	//*****************BrainRich****************
	
	//*****************BrainRich Community****************
	public static final String url_BrainRich_community = "";//請填上BrainRich 永齡版Android market 網址
	public static final String urlBrainRichCommunity = "com.ideabus.brainrich-community.training://?data=";
	//*****************BrainRich Community****************
	
	//*****************SODA*******************************
	public static final String SODA_health = "com.soda.health";
	public static final int SODA_H = 6;
	public static final String url_SODA_health = "market://details?id=" + SODA_health;
	public static final String urlSoda = "com.ideabus.soda.training://?data=";
	public static final String url_SODA_personal = "market://details?id=com.ideabus.soda";
	
	public static final String SODA_community = "com.soda40";
	public static final int SODA_C = 4;
	public static final String url_SODA_community = "market://details?id=" + SODA_community;
	//*****************SODA*******************************
	
	//*****************MeSODA****************
	public static final String MeSODA_personal = "com.ideabus.mesoda";
	public static final int MeSODA_P = 5;//MeSODA
	public static final String urlMeSoda = "com.ideabus.me-soda.training://?data=";
	
	public static final String MeSODA_community = "com.ideabus.mesoda.community";
	public static final int MeSODA_C = 51;//MeSODA 永齡版
	public static final String url_MeSODA_community = "";//請填上MeSODA永齡版Android market 網址
	public static final String urlMeSodaCommunity = "com.ideabus.me-soda-community.training://?data=";
	//*****************MeSODA****************
	

	
	//**********************SPOZ*************************
	public static final String SPOZ_community = "com.ideabus.spoz.community";
	public static final int SPOZ_C = 2;//SPOZ 永齡版
	public static final String url_SPOZ_community = "market://details?id=" + SPOZ_community;
	public static final String urlSpozCommunity = "com.ideabus.spoz-community.training://?data=";
	
	public static final String SPOZ_personal = "com.ideabus.spoz";
	public static final int SPOZ_P = 3;//SPOZ
	public static final String url_SPOZ_personal = "market://details?id=" + SPOZ_personal;
	public static final String urlSpoz = "com.ideabus.spoz.training://?data=";
	//**********************SPOZ*************************


	//**********************Kada*************************
	public static final String kada_community = "com.ideabus.kada";
	public static final String urlKada = "com.ideabus.kada.training://?data=";
	//**********************Kada*************************
	//**********************Whiztoys*************************
	public static final String WhiztoysCommunity = "com.example.whiztoys";
	public static final String urlWhiztoys = "com.ideabus.whiztoys-community.training://?data=";
	//**********************Whiztoys*************************


	//**********************AIExercise*************************
	public static final String AI_Exercise = "com.ideabus.aiexercise";
	public static final String AI_Exercise_Specialty = "com.ideabus.aiexercise.community";
	public static final int AI_EXE = 0;
	//**********************AIExercise*************************
	
	
	//**********************BodyMotion*************************
	public static final String bm01="bm01";//爬行
	public static final String bm02="bm02";//捲腹運動
	public static final String bm03="bm03";//手腳平舉
	public static final String bm04="bm04";//大腿後側運動
	public static final String bm05="bm05";//腰背運動
	public static final String bm06="bm06";//平衡運動
	public static final String bm07="bm07";//躲避運動
	public static final String bm08="bm08";//摸手掌運動
	public static final String bm09="bm09";//喜歡運動
	public static final String bm10="bm10";//壯漢運動
	public static final String bm11="bm11";//靜坐
	//**********************BodyMotion*************************

}
