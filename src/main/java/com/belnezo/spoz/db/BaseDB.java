/*
 * Defines and evolves the app's local SQLite schema through Android's SQLiteOpenHelper. A fresh
 * database is built by onCreate, which hands off to createDB; createDB runs a fixed series of
 * table builders and picks some tables by the Global.IsCommunity30 and Global.IsCommunity flags.
 * An existing database whose stored version is below DB_VERSION goes through onUpgrade instead.
 * onUpgrade either drops core tables and rebuilds everything, or re-runs selected builders and
 * applies ALTER statements for the exact old version. Every builder uses CREATE TABLE IF NOT
 * EXISTS, so builders can be called again from both paths without failing on tables that already
 * exist.
 */
package com.belnezo.spoz.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.belnezo.spoz.library.MyVariable;
import com.belnezo.spoz.protocol.Global;

/**
 * Holds the database name and version; the public setBuild methods each take an already open
 * SQLiteDatabase handle rather than opening one themselves.
 */
public class BaseDB extends SQLiteOpenHelper {
	private static final String DB_NAME = "Spoz";
	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade for a database stored at a lower
	 * version; e.g. a file stored at 27 reaches onUpgrade with oldVersion 27 and newVersion 28 and
	 * runs case 27 of the switch.
	 */
	private static final int DB_VERSION = 28;
	/**
	 * Used for the Toast messages in onUpgrade, which run on whichever thread first opens the
	 * database, so that thread needs a Looper for Toast to work.
	 */
	protected Context context;

	public BaseDB(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createDB(db);
	}

	/**
	 * Builds the full schema for the current version and is reused by onUpgrade after it drops old
	 * tables; a table that was not dropped beforehand keeps its existing columns, since IF NOT
	 * EXISTS skips it instead of rewriting it.
	 */
	private void createDB(SQLiteDatabase db) {
		if (MyVariable.deBugMode) {
			Log.e("test", "0130 createDB");
		}

		// No table here declares foreign keys, so each builder creates independent tables and
		// their relative order does not affect the result.
		setBuildMemberData(db);
		setBuildThirtyAI_RawData(db);
		setBuildOffline(db);
		setVersion26NewDB(db);
		setBuildLineActivityGroup(db);
		setBuildSPOZCouldDetectRecord(db);
		// Community 3.0 builds get the BLE group tables and a history table keyed by
		// (training_code, member_id), so the same training can be stored once per member; other
		// builds get the billing tables and a history keyed by training_code alone.
		if (Global.IsCommunity30) {
			setBuildThirtyCommunity(db);
			setBuildHistoryDataDB(db);
			setBuildBLECommunityDevice(db);
			setBuildBLE_GroupName(db);
			setBuildBLE_GroupItem(db);
			setBuildSampleLevel(db);
		} else {
			// The history table below differs from setBuildHistoryDataDB only in its key:
			// training_code alone, so a second row with the same training_code is rejected even
			// for another member; declared LONG rather than INTEGER, it is an ordinary unique key
			// and not an alias for SQLite's rowid.
			setBuildBeforeBuySpozBillingDB(db);
			// 歷史紀錄
			db.execSQL("CREATE TABLE IF NOT EXISTS history"
							+ "(member_id INT,"
							+ "upload INT,"
							+ "training_code LONG PRIMARY KEY,"
							+ "video_code INT,"
							+ "rating INT,"
							+ "duration INT,"
							+ "correct FLOAT,"
							+ "calories FLOAT,"
							+ "score INT,"
							+ "result_score INT,"
							+ "live_path TEXT,"
							+ "start_time TEXT,"
							+ "end_time TEXT,"
							+ "is_individual TEXT,"
							+ "max_gyroscope TEXT,"
							+ "max_gsensor TEXT,"
							+ "avg_gyroscope TEXT,"
							+ "avg_gsensor TEXT,"
							+ "body_parts TEXT)");
			// The billing contract table is created only when neither community flag is set; with
			// IsCommunity true, only SpozBeroreBilling exists on this path.
			if (!Global.IsCommunity) {
				setBuildSpozBillingDB(db);
			}
		}

		//紀錄收入
		db.execSQL("CREATE TABLE IF NOT EXISTS income"
						+ "(member_id INT,"
						+ "income INT,"
						+ "income_type INT,"
						+ "got_income_timestamp LONG)"
		);

		// 收藏
		db.execSQL("CREATE TABLE IF NOT EXISTS favorite"
						+ "(favourite_code INTEGER PRIMARY KEY,"
						+ "account INT,"
						+ "video_code INT,"
						+ "calories TEXT,"
						+ "add_or_del TEXT,"
						+ "add_time TEXT,"
						+ "ins_upload INT "
						+ ")");

		// 紀錄影片細節
		db.execSQL("CREATE TABLE IF NOT EXISTS videoData"
						+ "(pk INTEGER PRIMARY KEY,"
						+ "video_code INTEGER,"
						+ "video_name TEXT,"
						+ "video_type TEXT,"
						+ "type_name TEXT,"
						+ "difficulty REAL,"
						+ "video_time INTEGER,"
						+ "introduction TEXT,"
						+ "youtube_url TEXT,"
						+ "youtube_videoID TEXT,"
						+ "youtube_startTime INTEGER,"
						+ "youtube_endTime INTEGER,"
						+ "download_url TEXT,"
						+ "feature_url TEXT,"
						+ "picture_url TEXT,"
						+ "video_path TEXT,"
						+ "picture_path TEXT,"
						+ "feature_path TEXT,"
						+ "use_type TEXT,"
						+ "timestamps INT, "
						+ "is_disabled INT, "
						+ "filesize INTEGER "
						+ ")");
		//紀錄課綱
		db.execSQL("CREATE TABLE IF NOT EXISTS groupList"
						+ "(pk INTEGER PRIMARY KEY,"
						+ "video_type TEXT,"
						+ "song_language TEXT,"
						+ "topic_name TEXT,"
						+ "topic_introduction TEXT,"
						+ "picture_url TEXT,"
						+ "picture_path TEXT,"
						+ "pic_detail_url TEXT,"
						+ "pic_detail_path TEXT,"
						+ "timestamps INT,"
						+ "video_timestamps INT,"
						+ "is_free INT,"
						+ "sort INT,"
						+ "isSpecial INT,"
						+ "is_disabled TEXT)");
		//小編推薦
		db.execSQL("CREATE TABLE IF NOT EXISTS groupTeam"
						+ "(pk INTEGER PRIMARY KEY,"
						+ "video_type TEXT,"
						+ "team_language TEXT,"
						+ "team_title TEXT,"
						+ "team_content TEXT,"
						+ "team_picurl TEXT,"
						+ "picture_path TEXT)");
		//紀錄登入member_id
		db.execSQL("CREATE TABLE IF NOT EXISTS login"
						+ "(account TEXT,"
						+ "password TEXT,"
						+ "name TEXT,"    // community name
						+ "communityId TEXT,"
						+ "timeStamp TEXT)");
		//紀錄課綱的子影片
		db.execSQL("CREATE TABLE IF NOT EXISTS groupVideo"
						+ "(pk INTEGER PRIMARY KEY,"
						+ "video_code INTEGER,"
						+ "video_type TEXT,"
						+ "is_del TEXT)");
		//紀錄影片名稱
		db.execSQL("CREATE TABLE IF NOT EXISTS videoName"
						+ "(pk INTEGER PRIMARY KEY,"
						+ "video_code INTEGER,"
						+ "language TEXT,"
						+ "name TEXT "
						+ ")");
		//紀錄所有分類
		db.execSQL("CREATE TABLE IF NOT EXISTS groupVideoTimestamps"
						+ "(pk INTEGER PRIMARY KEY,"
						+ "video_type TEXT,"
						+ "timestamps TEXT)");
		//收入類型,金額,時間 (日/連續日/排名)
		db.execSQL("CREATE TABLE IF NOT EXISTS incomeTypeDetail"
						+ "(id INT,"
						+ "income_type TEXT,"
						+ "score TEXT,"
						+ "start_time TEXT,"
						+ "end_time TEXT,"
						+ "n_day TEXT,"
						+ "multiple TEXT,"
						+ "ranking TEXT,"
						+ "continuous_days TEXT)");
		//帳號是否啟用
		db.execSQL("CREATE TABLE IF NOT EXISTS memberActivate"
						+ "(account TEXT PRIMARY KEY,"
						+ "is_buy TEXT "
						+ ")");
		//收入(累積金額,是否瓜分獎金,獎金日期,天數)
		db.execSQL("CREATE TABLE IF NOT EXISTS memberIncome"
						+ "(subtotal INT,"
						+ "rank INT,"
						+ "isReceived INT,"
						+ "days TEXT,"
						+ "dayTime TEXT)");
		//課程11個部位
		db.execSQL("CREATE TABLE IF NOT EXISTS videoFeature"
						+ "(pk INTEGER PRIMARY KEY,"
						+ "video_code INTEGER,"
						+ "video_type TEXT,"
						+ "part TEXT,"
						+ "url TEXT ,"
						+ "isEnable TEXT ,"
						+ "path TEXT "
						+ ")");
		// These contract, topic, calorie and body-measurement tables are created for every build
		// flavour, after the flavour-specific ones.
		setBuildContract(db);
		setBuildTopic(db);
		setBuildEveryDayCal(db);
		setBuildWeeklyCal(db);
		setBuildWeightChange(db);
		setBuildHeightChange(db);
	}
	/**
	 * Keyed by (GroupId, sort), so binding the same slot of a group again collides with the
	 * existing row instead of adding a second one.
	 */
	public void setBuildBodyBindRecord(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS BodyBindRecord"
						+ "(GroupId LONG,"
						+ "sort INT,"
						+ "Player INT,"
						+ "MAC TEXT,"
						+ "Body INT,"
						+ "PRIMARY KEY (GroupId,sort))");
	}

	/**
	 * Keyed by (topic_code, language), giving one translated name per topic and language; the same
	 * topic_code in two languages is two rows.
	 */
	public void setBuildTopic(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS topicName" +
				"(topic_code TEXT," +
				"language TEXT," +
				"topic_name TEXT," +
				"topic_introduction_name TEXT," +
				"PRIMARY KEY (topic_code,language))");
		// PK is INTEGER PRIMARY KEY, so SQLite fills it from the rowid when an insert leaves it
		// null.
		db.execSQL("CREATE TABLE IF NOT EXISTS topicArea" +
				"(PK INTEGER PRIMARY KEY," +
				"topic_code TEXT," +
				"picture_url TEXT," +
				"path TEXT," +
				"get_timestamps INT," +
				"is_free INT," +
				"sort INT," +
				"is_disabled INT," +
				"video_type_list TEXT)");
	}

	/**
	 * video_code is the INTEGER PRIMARY KEY, so it doubles as the rowid and each video has at most
	 * one sample-level row.
	 */
	public void setBuildSampleLevel(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS sampleData" +
				"(sample_level INT," +
				"video_code INTEGER PRIMARY KEY," +
				"video_name TEXT," +
				"video_type TEXT)");
	}

	/**
	 * Called from createDB and again in upgrade cases 16 and 18; IF NOT EXISTS makes the repeat
	 * harmless when the table is already there.
	 */
	public void setBuildContract(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE IF NOT EXISTS spozContract" +
				"(PK INTEGER PRIMARY KEY," +
				"account TEXT," +
				"app_name TEXT," +
				"service_type TEXT," +// 租賃,發售
				"program_type TEXT," + // 教學,福利,運動
				"product_item TEXT," +
				"enable_date LONG," +
				"deadline_date LONG)");
	}

	/**
	 * Keyed by (member_code, training_code); upgrades from versions 16, 18 and 19 drop this table
	 * first, discarding its rows, before calling this.
	 */
	public void setBuildThirtyAI_RawData(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS thirtyAI_RawData" +
				"(account TEXT," +
				"member_code TEXT," +
				"file_name TEXT," +
				"body_parts TEXT," +
				"video_code INTEGER," +
				"feature_json TEXT," +
				"training_code LONG," +
				"upload INT," +
				"PRIMARY KEY (member_code,training_code))");
	}

	/**
	 * One row per (account, member_code) pair.
	 */
	public void setBuildThirtyCommunity(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS thirtyCommunity" +
				"(account TEXT," +
				"area_name TEXT," +
				"member_code TEXT," +
				"ble_pair TEXT," +
				"is_upload INT," +
				"PRIMARY KEY (account,member_code))");
	}

	/**
	 * index_number is part of the key, so each account holds at most one device per index.
	 */
	public void setBuildBLECommunityDevice(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS BLECommunityDevice" +
				"(account TEXT," +
				"bind_ble TEXT," +
				"index_number INT," +
				"timestamps LONG," +
				"PRIMARY KEY (account,index_number))");
	}

	/**
	 * Keying by (account, group_id) lets the same group_id appear under different accounts.
	 */
	public void setBuildBLE_GroupName(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS BLEGroupName" +
				"(account TEXT," +
				"group_id LONG," +
				"group_name TEXT," +
				"is_upload INT," +
				"number_people INT," +
				"is_current INT," +
				"PRIMARY KEY (account,group_id))");
	}

	/**
	 * On older databases the account column is added by ALTER in upgrades from 16, and from 18 to
	 * 20 only under IsCommunity30; a fresh database gets it here directly.
	 */
	public void setBuildBLE_GroupItem(SQLiteDatabase db) {
		// "account" is used for upload.
		db.execSQL("CREATE TABLE IF NOT EXISTS BLEGroupItem" +
				"(index_number INTEGER," +
				"group_id LONG," +
				"member_code TEXT," +
				"bind_ble TEXT," +
				"account TEXT," +   //會員ID
				"PRIMARY KEY (group_id,index_number))");
	}

	/**
	 * id uses AUTOINCREMENT, so SQLite never hands out the id of a deleted member row again;
	 * member_code, account and the other columns carry no unique constraint and may repeat.
	 */
	public void setBuildMemberData(SQLiteDatabase db) {
		//已登入的使用者
		db.execSQL("CREATE TABLE IF NOT EXISTS member" +
				"(community_id TEXT," +
				"area_name TEXT," +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"member_code TEXT," +
				"member_id TEXT," +
				"account TEXT," +
				"password TEXT," +
				"name TEXT," +
				"gender INT," +
				"height INT," +
				"weight INT," +
				"height_unit INT," +
				"weight_unit INT," +
				"birthday TEXT," +
				"live_video INT," +
				"imperial_unit INT," + //US||unit
				"offline INT," +
				"level INT," +
				"income INT," +
				"photo_path TEXT," +
				"sync_time TEXT," +
				"is_add TINYINT," +
				"is_upload TINYINT," +
				"is_delete TINYINT," +
				"ins_upload INT," +
				"is_current INT," +
				"member_status TEXT," +
				"ble_pair TEXT," +
				"Is_Able INT," +              // 0 unAble //1 onAble
				"area_member_id INT )");
	}

	/**
	 * Used only on the IsCommunity30 path of createDB; it shares the name history with the other
	 * flavour's table, and whichever CREATE runs first on a database decides which key that table
	 * has.
	 */
	public void setBuildHistoryDataDB(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS history"
						+ "(member_id INT,"
						+ "upload INT,"
						+ "training_code LONG,"
						+ "video_code INT,"
						+ "rating INT,"
						+ "duration INT,"
						+ "correct FLOAT,"
						+ "calories FLOAT,"
						+ "score INT,"
						+ "result_score INT,"
						+ "live_path TEXT,"
						+ "start_time TEXT,"
						+ "end_time TEXT,"
						+ "is_individual TEXT,"
						+ "max_gyroscope TEXT,"
						+ "max_gsensor TEXT,"
						+ "avg_gyroscope TEXT,"
						+ "avg_gsensor TEXT,"
						+ "body_parts TEXT,"
						+ "PRIMARY KEY (training_code,member_id))");
	}

	/**
	 * Key (startday, product_item) allows one record per product per start day; a second record
	 * for the same product and startday collides.
	 */
	public void setBuildSpozBillingDB(SQLiteDatabase db) {
		// 紀錄購買合約
		db.execSQL("CREATE TABLE IF NOT EXISTS spozBillingDB" +
				"(language TEXT," +
				"paykind TEXT, " +
				"unit TEXT, " +
				"startday TEXT, " +
				"startTimeMillis LONG, " +
				"endday TEXT, " +
				"expiryTimeMillis LONG, " +
				"email TEXT, " +
				"app_name TEXT, " +
				"product_item TEXT, " +
				"contract_time INT, " +
				"systemkind TEXT, " +
				"orderid TEXT, " +
				"gmail TEXT, " +
				"product_token TEXT, " +
				"qrcodestr TEXT, " +
				"sku TEXT, " +
				"purchaseToken TEXT, " +
				"IsUpload INT, " +
				"signature TEXT, " +
				"PRIMARY KEY (startday,product_item))");
	}

	/**
	 * Key (email, product_token): one email can hold several tokens, each token at most once per
	 * email.
	 */
	public void setBuildBeforeBuySpozBillingDB(SQLiteDatabase db) {
		// 紀錄在狗ios安卓購買
		db.execSQL("CREATE TABLE IF NOT EXISTS SpozBeroreBilling" +
				"(email TEXT," +
				"app_name TEXT," +
				"platform TEXT," +
				"startday TEXT," +
				"endday TEXT," +
				"orderid TEXT," +
				"gmail TEXT," +
				"product_token TEXT," +
				"PRIMARY KEY (email,product_token))");
	}

	/**
	 * One row per member per get_timestamps value; the composite key rejects a second entry for
	 * the same member and timestamp.
	 */
	public void setBuildEveryDayCal(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS everyDayCalories" +
				"(member_id INT, " +
				"get_timestamps LONG, " +
				"weeks INT, " +
				"day_of_week TEXT, " +
				"goal_cal TEXT, " +
				"execute_cal TEXT, " +
				"is_achieve_goals  INT, " +
				"PRIMARY KEY (member_id,get_timestamps))");
	}

	/**
	 * weeks is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it in rising order when an
	 * insert omits it, independent of member_id, and two members never share a weeks value.
	 */
	public void setBuildWeeklyCal(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS weeklyCalories" +
				"(member_id INT, " +
				"weeks INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"start_timestamps LONG, " +
				"end_timestamps LONG, " +
				"goal_cal TEXT, " +
				"execute_cal TEXT )");
	}

	/**
	 * Metric and imperial readings sit in separate TEXT columns of the same row, keyed like
	 * everyDayCalories by member and timestamp.
	 */
	public void setBuildWeightChange(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS weightChange" +
				"(member_id INT, " +
				"get_timestamps LONG, " +
				"weight_metric TEXT, " +
				"weight_imperial TEXT, " +
				"PRIMARY KEY (member_id,get_timestamps))");
	}

	/**
	 * Same layout as weightChange, applied to height.
	 */
	public void setBuildHeightChange(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS heightChange" +
				"(member_id INT, " +
				"get_timestamps LONG, " +
				"height_metric TEXT, " +
				"height_imperial TEXT, " +
				"PRIMARY KEY (member_id,get_timestamps))");
	}


	/**
	 * Creates both offline training tables and, through setBuildCoursePathCSV, the course CSV path
	 * table, so every caller of this method gets all three.
	 */
	public void setBuildOffline(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS fourteenDayCourse" +
				"(training_sort INT, " +
				"member_code TEXT, " +
				"member_id TEXT, " +
				"training_content TEXT, " +
				"PRIMARY KEY ( training_sort,member_id))");

		// The column is spelled member_iD; SQLite matches column names without regard to case, so
		// queries naming member_id still reach it.
		db.execSQL("CREATE TABLE IF NOT EXISTS OfflineCourse" +
				"(training_date TEXT, " +
				"training_time LONG, " +
				"member_code TEXT, " +
				"member_iD TEXT, " +
				"training_video_code TEXT, " +
				"training_video_type TEXT, " +
				"training_video_code_is_finish TEXT, " +
				"is_upload INT, " +
				"PRIMARY KEY ( training_time,member_iD))");
		setBuildCoursePathCSV(db);
	}

	/**
	 * member_id alone is the key, so each member has a single CSV path row.
	 */
	public void setBuildCoursePathCSV(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS coursePathCSV" +
				"(member_id TEXT," +
				"member_code TEXT," +
				"course_csv_path TEXT," +
				"next_update_timestamps LONG, " +
				"PRIMARY KEY ( member_id))");
	}

	/**
	 * Groups the three tables that onUpgrade treats together; from version 23 or lower their
	 * tables are dropped first, so this call recreates them empty.
	 */
	public void setVersion26NewDB(SQLiteDatabase db) {
		setBuildDetectStatus(db);
		setBuildSPOZDetectRecord(db);
		setBuildBodyBindRecord(db);
	}

	/**
	 * sort auto-increments, so repeated status entries for the same member_code are all kept as
	 * separate rows.
	 */
	public void setBuildDetectStatus(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS detect_status" +
				"(sort INTEGER PRIMARY KEY AUTOINCREMENT," +
				"account TEXT," +
				"member_code TEXT," +
				"next_detect_date LONG, " +
				"last_inspection_date TEXT )");
	}

	/**
	 * One detect record per (training_code, member_code).
	 */
	public void setBuildSPOZDetectRecord(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS spoz_detect_record" +
				"(training_code LONG, " +
				"member_code TEXT, " +
				"body_parts TEXT, " +
				"action_id INT, " +
				"detect_data TEXT, " +
				"detect_score TEXT, " +
				"is_finish INT, " +
				"is_enable INT, " +
				"is_upload INT,  " +
				"PRIMARY KEY ( training_code, member_code))");
	}

	/**
	 * Key (line_group_id, account, member_code) lets one group hold a row for each member of each
	 * account.
	 */
	public void setBuildLineActivityGroup(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS line_activity_group" +
				"(app_name TEXT, " +
				"activity_id TEXT, " +
				"activity_name TEXT, " +
				"line_group_id TEXT, " +
				"line_qr_code TEXT, " +
				"settlement_time TEXT, " +
				"max_people INT, " +
				"competition_goal TEXT, " +
				"join_people INT, " +
				"is_join INT, " +
				"ranking INT, " +
				"song_language TEXT, " +
				"account TEXT, " +
				"member_code TEXT,  " +
				"PRIMARY KEY ( line_group_id, account, member_code))");
	}

	/**
	 * Key (member_code, action_id, body_parts) keeps one row per action and body part for each
	 * member; detection_code is outside the key and may repeat.
	 */
	public void setBuildSPOZCouldDetectRecord(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS spoz_detect_table" +
				"(detection_code LONG, " +
				"member_code TEXT, " +
				"body_parts TEXT, " +
				"action_id INT, " +
				"angle_data INT, " +
				"speed_score INT,  " +
				"PRIMARY KEY ( member_code, action_id, body_parts))");
	}

	/**
	 * Both overrides only delegate to SQLiteOpenHelper; no extra setup runs on open or close.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
	@Override
	public synchronized void close() {
		super.close();
	}

	/**
	 * Runs when the stored version is below DB_VERSION. Below 18, core tables are dropped and
	 * createDB rebuilds them. From 18 to 23, the detection tables are first rebuilt and newer
	 * tables created, and then the switch on oldVersion adds what that exact version lacks. E.g.
	 * from 22 the first block runs, and since there is no case 22 the switch does nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (MyVariable.deBugMode) {
			Log.e("test", "0130 onUpgrade");
		}
		// Shows the change on screen before any schema change, e.g. "database from 24 upgrade to
		// 28".
		Toast.makeText(context, "database from " +
				oldVersion + " upgrade to "
				+ DB_VERSION, Toast.LENGTH_LONG).show();

		// The drop list does not cover every table: spozContract, the topic, BLE community,
		// billing, calorie, offline and detection tables stay in place, and createDB then skips
		// them because they exist.
		if (oldVersion < 18) {
			db.execSQL("DROP TABLE IF EXISTS member");
			db.execSQL("DROP TABLE IF EXISTS memberActivate");
			db.execSQL("DROP TABLE IF EXISTS memberIncome");
			db.execSQL("DROP TABLE IF EXISTS login");
			db.execSQL("DROP TABLE IF EXISTS history");
			db.execSQL("DROP TABLE IF EXISTS income");
			db.execSQL("DROP TABLE IF EXISTS favorite");
			db.execSQL("DROP TABLE IF EXISTS videoData");
			db.execSQL("DROP TABLE IF EXISTS groupList");
			db.execSQL("DROP TABLE IF EXISTS groupTeam");
			db.execSQL("DROP TABLE IF EXISTS groupVideo");
			db.execSQL("DROP TABLE IF EXISTS BLEGroupItem");
			db.execSQL("DROP TABLE IF EXISTS videoName");
			db.execSQL("DROP TABLE IF EXISTS groupVideoTimestamps");
			db.execSQL("DROP TABLE IF EXISTS incomeTypeDetail");
			db.execSQL("DROP TABLE IF EXISTS videoFeature");
			db.execSQL("DROP TABLE IF EXISTS thirtyAI_RawData");
			// The dropped tables are created again with the current layout, so no ALTER step is
			// needed for them.
			createDB(db);
		} else {
			// Versions 18 to 23 reach this block: the three tables rebuilt by setVersion26NewDB
			// are dropped with their rows and created again, and the other builders create
			// whichever of their tables are missing.
			if (oldVersion <= 23) {
				db.execSQL("DROP TABLE IF EXISTS detect_status");
				db.execSQL("DROP TABLE IF EXISTS spoz_detect_record");
				db.execSQL("DROP TABLE IF EXISTS BodyBindRecord");

				setBuildEveryDayCal(db);
				setBuildWeeklyCal(db);
				setBuildWeightChange(db);
				setBuildHeightChange(db);
				setBuildOffline(db);
				setVersion26NewDB(db);
				setBuildLineActivityGroup(db);
				setBuildSPOZCouldDetectRecord(db);


			}
			// Only the exact oldVersion is matched, and most cases end in break, so each version
			// runs its own list rather than chaining through later cases; 24 is the one case that
			// continues into 25.
			if (newVersion > oldVersion) {
				// The statements of the chosen case commit together once setTransactionSuccessful
				// and endTransaction are reached.
				db.beginTransaction();
				switch (oldVersion) {
					case 8:
						db.execSQL("ALTER TABLE history ADD COLUMN is_individual TEXT");
						db.execSQL("ALTER TABLE history ADD COLUMN max_gyroscope TEXT");
						db.execSQL("ALTER TABLE history ADD COLUMN max_gsensor TEXT");
						db.execSQL("ALTER TABLE history ADD COLUMN avg_gyroscope TEXT");
						db.execSQL("ALTER TABLE history ADD COLUMN avg_gsensor TEXT");
						db.execSQL("ALTER TABLE member ADD COLUMN imperial_unit TEXT");

						db.execSQL("ALTER TABLE videoData ADD COLUMN is_disabled INT");
						break;

					case 9:
						db.execSQL("ALTER TABLE member ADD COLUMN imperial_unit TEXT");
						db.execSQL("ALTER TABLE videoData ADD COLUMN is_disabled INT");
						break;
					case 10:
						db.execSQL("ALTER TABLE videoData ADD COLUMN is_disabled INT");
						break;
					case 13:
						db.execSQL("ALTER TABLE groupList ADD COLUMN is_disabled TEXT");
						break;
					case 14:
						db.execSQL("ALTER TABLE member ADD COLUMN member_status TEXT");
						break;
					case 15:
						db.execSQL("ALTER TABLE history ADD COLUMN body_parts TEXT");
						break;

					case 16:
						db.execSQL("ALTER TABLE videoData ADD COLUMN filesize INTEGER");
						db.execSQL("ALTER TABLE BLEGroupItem ADD COLUMN account TEXT");
						db.execSQL("ALTER TABLE member ADD COLUMN Is_Able INT");
						db.execSQL("ALTER TABLE member ADD COLUMN ble_pair TEXT");
						db.execSQL("ALTER TABLE member ADD COLUMN area_member_id INT");
						setBuildContract(db);
						setBuildTopic(db);
						db.execSQL("DROP TABLE IF EXISTS thirtyAI_RawData");
						setBuildThirtyAI_RawData(db);
						setBuildSampleLevel(db);
						break;
					// From 18, the contract, topic, sample and offline tables are created if
					// missing, thirtyAI_RawData is dropped and recreated, and member gains Is_Able
					// and area_member_id; SQLite's ADD COLUMN fails with an error if the column
					// already exists.
					case 18:
						setBuildContract(db);
						setBuildTopic(db);
						db.execSQL("DROP TABLE IF EXISTS thirtyAI_RawData");
						setBuildThirtyAI_RawData(db);
						setBuildSampleLevel(db);
						// BLEGroupItem is created only on the IsCommunity30 path of createDB, so
						// the ALTER is guarded by the same flag.
						if (Global.IsCommunity30) {
							db.execSQL("ALTER TABLE BLEGroupItem ADD COLUMN account TEXT");
						}
						db.execSQL("ALTER TABLE member ADD COLUMN Is_Able INT");
						db.execSQL("ALTER TABLE member ADD COLUMN area_member_id INT");
						setBuildOffline(db);
						break;
					case 19:
						db.execSQL("DROP TABLE IF EXISTS thirtyAI_RawData");
						setBuildThirtyAI_RawData(db);
						setBuildSampleLevel(db);
						if (Global.IsCommunity30) {
							db.execSQL("ALTER TABLE BLEGroupItem ADD COLUMN account TEXT");
						}
						db.execSQL("ALTER TABLE member ADD COLUMN Is_Able INT");
						db.execSQL("ALTER TABLE member ADD COLUMN area_member_id INT");
						setBuildOffline(db);
						break;
					case 20:
						if (Global.IsCommunity30) {
							db.execSQL("ALTER TABLE BLEGroupItem ADD COLUMN account TEXT");
						}
						db.execSQL("ALTER TABLE member ADD COLUMN area_member_id INT");
						db.execSQL("ALTER TABLE member ADD COLUMN Is_Able INT");
						setBuildOffline(db);
						break;
					// No break here: after its own steps, 24 continues into case 25 and repeats
					// three builders, whose IF NOT EXISTS makes the second run a no-op.
					case 24:
						setBuildOffline(db);
						setVersion26NewDB(db);
						setBuildLineActivityGroup(db);
						setBuildSPOZCouldDetectRecord(db);
					case 25:
						setVersion26NewDB(db);
						setBuildLineActivityGroup(db);
						setBuildSPOZCouldDetectRecord(db);
						break;
					case 26:
						setBuildLineActivityGroup(db);
						setBuildSPOZCouldDetectRecord(db);
						break;
					// A database at 27 only lacks spoz_detect_table, which this creates.
					case 27:
						setBuildSPOZCouldDetectRecord(db);
						break;

					default:
						break;
				}
				// Commits the case's statements; the Toast then reports DB_VERSION as the version
				// reached.
				db.setTransactionSuccessful();
				db.endTransaction();
				Toast.makeText(context, "database upgrade " + DB_VERSION, Toast.LENGTH_LONG).show();
			} else {
				// When newVersion does not exceed oldVersion, onCreate runs every builder again;
				// existing tables stay as they are and only missing ones are created.
				onCreate(db);
			}
		}
	}

	private void setWriteSQL() {
	}


	/**
	 * Returns the Context given to the constructor, for callers in the same package.
	 */
	Context getContext() {
		return context;
	}
}
