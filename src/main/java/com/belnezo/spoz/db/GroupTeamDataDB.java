/*
 * Stores team records in the "groupTeam" SQLite table and fetches each record's picture into app
 * storage. insertData and insertMultipleData update the row that matches the record's video type,
 * language and title, or insert a new one. getNoPictureData finds the rows whose picture path is
 * still null, and those rows are what the download methods work through. downloadAllPic fetches
 * them one at a time by calling itself from each success callback. downloadAllPic1 starts them all
 * on a thread pool, polls the table with a timer, and learns of failures through a static counter
 * that the Task runnables increment.
 */
package com.belnezo.spoz.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belnezo.spoz.data.GroupTeamData;
import com.belnezo.spoz.library.MyVariable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.DownloadUtil;

public class GroupTeamDataDB {
    static final String TABLE_NAME = "groupTeam";
    static final String PK = "pk";
    static final String VIDEO_TYPE = "video_type";
    static final String TEAM_LANGUAGE = "team_language";
    static final String TEAM_TITLE = "team_title";
    static final String TEAM_CONTENT = "team_content";
    static final String TEAM_PIC_URL = "team_picurl";
    static final String PICTURE_PATH = "picture_path";

    private Context mContext;
    private BaseDB dbHelper;
    private SQLiteDatabase db;
    private String savePath;
    /**
     * Count of failed downloads, incremented by every Task and read by the polling timer in
     * downloadAllPic1. It is static, so all instances share it, and each downloadAllPic1 call
     * resets it to zero.
     */
    private static int downloadFailed;

    public GroupTeamDataDB(Context context) {
        dbHelper = new BaseDB(context);
        db = dbHelper.getReadableDatabase();
        savePath = context.getFilesDir().getAbsolutePath() + "/" + TABLE_NAME;
    }

    /**
     * Closes and clears both handles. A later call through getDb reopens them with the context
     * from MyVariable.NowActivity, because the constructor does not keep its context.
     */
    public void close() {
        db.close();
        dbHelper.close();
        db = null;
        dbHelper = null;
    }

    private Context getContext() {
        if (mContext == null) {
            mContext = MyVariable.NowActivity.getBaseContext();
        }
        return mContext;
    }

    private BaseDB getDbHelper() {
        if (dbHelper == null) {
            dbHelper = new BaseDB(getContext());
        }
        return dbHelper;
    }

    private SQLiteDatabase getDb() {
        if (db == null) {
            db = getDbHelper().getReadableDatabase();
        }
        return db;
    }

    /**
     * Upserts one record by its video type, language and title. update returns a count of changed
     * rows and never -1, so false can only come from a failed insert.
     */
    public boolean insertData(GroupTeamData groupTeamData) {

        long resultId;
        ContentValues values = this.toContentValues(groupTeamData);
        if (MyVariable.deBugMode) {
            Log.d("測試", "groupTeamData=null" + groupTeamData.toString());
        }
        if (this.dataExists(groupTeamData)) {
            resultId = this.getDb().update(TABLE_NAME, values, VIDEO_TYPE + " = ? AND " + TEAM_LANGUAGE + " = ? AND " + TEAM_TITLE + " = ?",
                    new String[]{groupTeamData.getVideoType(), groupTeamData.getTeamLanguage(), groupTeamData.getTeamTitle()});
        } else {
            resultId = this.getDb().insert(TABLE_NAME, null, values);
        }
        values.clear();
        return resultId != -1;
    }

    /**
     * Upserts each record in list order. A constraint or state exception during an update sets the
     * result to false but the loop goes on. A failed insert returns false at once, and the records
     * written before it stay written.
     */
    public boolean insertMultipleData(ArrayList<GroupTeamData> groupTeamData) {

        boolean resultId = true;
        for (GroupTeamData itrGroupTeamData : groupTeamData) {
            ContentValues values = this.toContentValues(itrGroupTeamData);
            if (this.dataExists(itrGroupTeamData)) {
                GroupTeamData oldData = getGroupTeamData(itrGroupTeamData);
                // When the picture URL is unchanged, the stored picture path is copied into the
                // update. That path may be null, and then the row stays queued for download.
                if (oldData.getTeamPicUrl().contentEquals(itrGroupTeamData.getTeamPicUrl())) {
                    values.put(PICTURE_PATH, oldData.getPicturePath());
                }

                try {
                    int noStateChange = this.getDb().update(TABLE_NAME, values, VIDEO_TYPE + " = ? AND " + TEAM_LANGUAGE + " = ? AND " + TEAM_TITLE + " = ?",
                            new String[]{itrGroupTeamData.getVideoType(), itrGroupTeamData.getTeamLanguage(), itrGroupTeamData.getTeamTitle()});
                    if (noStateChange == -1) {
                        return false;
                    }
                } catch(SQLiteConstraintException e) {
                    resultId = false;
                    if(MyVariable.deBugMode) {
                        Log.e("groupTeam", e.getMessage());
                    }
                } catch(IllegalStateException e) {
                    resultId = false;
                    if(MyVariable.deBugMode) {
                        Log.e("groupTeam", e.getMessage());
                    }
                }
            } else {
                long insertId = this.getDb().insert(TABLE_NAME, null, values);
                if (insertId == -1) {
                    return false;
                }
            }
            values.clear();
        }

        return resultId;

    }

    /**
     * Downloads pending pictures one after another. Each call queries for rows with a null path
     * and takes the first one. Its success callback stores the path and then calls this method
     * again, so the next call queries again. loadComplete fires once no row is pending. The first
     * failure reports onNetworkOrServerFailed and ends the chain. Because every step queries
     * again, a row whose path update threw is picked again.
     */
    public void downloadAllPic(final DownloadCallback downloadCallback) {
        ArrayList<GroupTeamData> pictureData = this.getNoPictureData();

        if (pictureData.size() == 0) {
            downloadCallback.loadComplete();
        } else {
            final GroupTeamData groupTeamData = pictureData.get(0);
            String pk = String.valueOf(groupTeamData.getPk());
            // The file is named after the primary key, so pk 7 is saved as "7.png" under savePath.
            String fileName = pk + ".png";
            final String teamPicUrl = groupTeamData.getTeamPicUrl();

            DownloadUtil.get().download(teamPicUrl, this.savePath, fileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloading(int progress, String message) {
                }

                @Override
                public void onDownloadSuccess(String savedFileName) {
                    if (MyVariable.deBugMode) {
                        Log.d("測試onDownloadSuccess", "下载完成");
                    }

                    // The path is kept relative to the files directory, for example
                    // "groupTeam/7.png", rather than as an absolute path.
                    String localPicturePath = TABLE_NAME + "/" + savedFileName;
                    groupTeamData.setPicturePath(localPicturePath);
                    try {
                        // Rewrites all columns from the record, now including its path. The row is
                        // matched by primary key, not by the three-column key used for upserts.
                        GroupTeamDataDB.this.getDb().update(TABLE_NAME,
                                GroupTeamDataDB.this.toContentValues(groupTeamData),
                                PK + " = ? ", new String[]{pk});
                    } catch(SQLiteConstraintException e) {
                        if(MyVariable.deBugMode) {
                            Log.e("groupTeam", e.getMessage());
                        }
                    } catch(IllegalStateException e) {
                        if(MyVariable.deBugMode) {
                            Log.e("groupTeam", e.getMessage());
                        }
                    }
                    GroupTeamDataDB.this.downloadAllPic(downloadCallback);
                }

                @Override
                public void onDownloadFailed() {
                    if (MyVariable.deBugMode) {
                        Log.d("測試0313", "onDownloadFailed teamPicUrl=" + teamPicUrl);
                    }
                    downloadCallback.onNetworkOrServerFailed();
                }

                @Override
                public void onDownloadFileSize(long fileSize) {

                }
            });
        }
    }

    /**
     * Runs a single Task on a new pool, and shutdown lets that queued task still finish. No
     * callback is made. The result shows only as the stored path or as a rise in the shared
     * failure counter.
     */
    public void downloadSpecifyPic(GroupTeamData groupTeamData) {

        ExecutorService eExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

        String pk = String.valueOf(groupTeamData.getPk());
        String fileName = pk + ".png";
        String teamPicUrl = groupTeamData.getTeamPicUrl();

        eExecutor.execute(new Task(teamPicUrl, savePath, fileName, pk, groupTeamData));
        eExecutor.shutdown();
    }

    /**
     * Parallel variant: one Task per pending row goes to a pool sized to the processor count. A
     * Timer then checks the table every 3 seconds, starting after 5 seconds, and both callbacks
     * are invoked on that Timer thread.
     */
    public void downloadAllPic1(final DownloadCallback downloadCallback) {
        // Resets the counter before any task starts, so failures from an earlier run cannot end
        // this one. Runs that overlap share the counter.
        downloadFailed = 0;
        ArrayList<GroupTeamData> pictureData = this.getNoPictureData();

        if (MyVariable.deBugMode) {
            Log.d("pictureTest3.6", "pictureData Size = " + pictureData.size());
        }

        ExecutorService eExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

        if (pictureData.size() == 0) {
            downloadCallback.loadComplete();
        } else {
            for (int i = 0; i < pictureData.size(); i++) {
                GroupTeamData groupTeamData = pictureData.get(i);
                String pk = String.valueOf(groupTeamData.getPk());
                String fileName = pk + ".png";
                String teamPicUrl = groupTeamData.getTeamPicUrl();

                eExecutor.execute(new Task(teamPicUrl, savePath, fileName, pk, groupTeamData));

                if (MyVariable.deBugMode) {
                    Log.d("pictureTest3.6", "start Download Picture Executor " + i);
                }
            }

            final long startTime = System.currentTimeMillis();
            final Timer timer = new Timer();
            // Poll the table until every picture is stored, giving up after ten minutes
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // Queries again on every tick, so completion is judged by the table's contents
                    // rather than by counting task callbacks.
                    int emptyDataSize = getNoPictureData().size();
                    if (System.currentTimeMillis() < startTime + 10 * 60 * 1000) {
                        // Completion takes precedence over a failure seen in the same tick.
                        if (emptyDataSize == 0) {
                            downloadCallback.loadComplete();
                            if (MyVariable.deBugMode) {
                                Log.d("pictureTest3.6", "All Picture Download Complete");
                            }
                            timer.cancel();
                        } else if (downloadFailed != 0) {
                            // After any failure this reports once and stops polling.
                            downloadCallback.onNetworkOrServerFailed();
                            timer.cancel();
                        }
                    } else {
                        if (MyVariable.deBugMode) {
                            Log.d("0513", "Time Out");
                        }
                        downloadCallback.onNetworkOrServerFailed();
                        timer.cancel();
                    }
                }
            }, 5000, 3000);
        }
        // Stops the pool from accepting new work while the submitted tasks still run. When nothing
        // was pending, this only releases the unused pool.
        eExecutor.shutdown();

    }

    /**
     * Matches only SQL NULL. toContentValues never writes an empty path and leaves the column out
     * instead, so rows inserted without a picture land here.
     */
    public ArrayList<GroupTeamData> getNoPictureData() {
        Cursor c = this.getDb().query(
                TABLE_NAME, null,
                PICTURE_PATH + " is null ", null,
                null, null, null);
        ArrayList<GroupTeamData> groupTeamData = new ArrayList<>();
        try {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                GroupTeamData me = this.setData(c);
                groupTeamData.add(me);
            }
        } finally {
            c.close();
        }
        return groupTeamData;
    }

    /**
     * Returns every title for one video type and language, closing the cursor even if reading a
     * row throws.
     */
    public ArrayList<GroupTeamData> getGroupTeamByVideoType(String videoType, String language) {

        Cursor c = this.getDb().query(TABLE_NAME, null,
                VIDEO_TYPE + " = ? and " + TEAM_LANGUAGE + " = ?", new String[]{videoType, language}, null, null, null);
        ArrayList<GroupTeamData> groupTeamData = new ArrayList<>();

        try {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                GroupTeamData me = this.setData(c);
                groupTeamData.add(me);
            }
        } finally {
            c.close();
        }

        return groupTeamData;
    }

    /**
     * Downloads one picture for downloadAllPic1 or downloadSpecifyPic. On success it writes the
     * path into the row by primary key. On failure it only increments the shared counter, which
     * the polling timer turns into onNetworkOrServerFailed.
     */
    private class Task implements Runnable {

        private String teamPicUrl, savePath, fileName, pk;
        private GroupTeamData groupTeamData;

        private Task(String teamPicUrl, String savePath, String fileName, String pk, GroupTeamData groupTeamData) {
            this.teamPicUrl = teamPicUrl;
            this.savePath = savePath;
            this.fileName = fileName;
            this.pk = pk;
            this.groupTeamData = groupTeamData;
        }

        @Override
        public void run() {
            DownloadUtil.get().download(teamPicUrl, savePath, fileName, new DownloadUtil.OnDownloadListener() {
                @Override
                public void onDownloading(int progress, String message) {
                }

                @Override
                public void onDownloadSuccess(String savedFileName) {
                    if (MyVariable.deBugMode) {
                        Log.d("測試onDownloadSuccess", "下载完成");
                    }
                    ContentValues values = new ContentValues();
                    String localPicturePath = TABLE_NAME + "/" + savedFileName;
                    values.put(PICTURE_PATH, localPicturePath);
                    if (MyVariable.deBugMode) {
                        Log.d("pictureTest3.6", savedFileName + " download pic API3.6 Success");
                    }
                    groupTeamData.setPicturePath(localPicturePath);
                    try {
                        GroupTeamDataDB.this.getDb().update(TABLE_NAME,
                                GroupTeamDataDB.this.toContentValues(groupTeamData),
                                PK + " = ? ", new String[]{pk});
                    } catch(SQLiteConstraintException e) {
                        if(MyVariable.deBugMode) {
                            Log.e("groupTeam", e.getMessage());
                        }
                    } catch(IllegalStateException e) {
                        if(MyVariable.deBugMode) {
                            Log.e("groupTeam", e.getMessage());
                        }
                    } finally {
                        values.clear();
                    }
                }

                @Override
                public void onDownloadFailed() {
                    if (MyVariable.deBugMode) {
                        Log.d("測試0313", "onDownloadFailed teamPicUrl=" + teamPicUrl);
                    }
                    downloadFailed++;
                }

                @Override
                public void onDownloadFileSize(long fileSize) {

                }
            });
        }

    }

    /**
     * Counts the rows by querying the whole table.
     */
    public int getAllDataSize() {
        Cursor c = this.getDb().query(TABLE_NAME, null, null, null, null, null, null, null);
        int size = c.getCount();

        c.close();
        return size;
    }

    /**
     * True when at least one row matches all three key columns. A null record gives false without
     * running a query.
     */
    public boolean dataExists(GroupTeamData groupTeamData) {
        boolean result = false;
        if (groupTeamData != null) {
            Cursor c = this.getDb().query(TABLE_NAME, null, VIDEO_TYPE + " = ? AND " + TEAM_LANGUAGE + " = ? AND " + TEAM_TITLE + " = ?",
                    new String[]{groupTeamData.getVideoType(), groupTeamData.getTeamLanguage(), groupTeamData.getTeamTitle()}, null, null, null, null);
            result = c.moveToFirst();
            c.close();
        } else {
            if (MyVariable.deBugMode) {
                Log.d("測試", "teamTitle=null");
            }

        }
        return result;
    }

    /**
     * Caller must first confirm with dataExists that a row matches. With no match, moveToFirst
     * fails and reading columns from the unpositioned cursor throws.
     */
    public GroupTeamData getGroupTeamData(GroupTeamData data) {
        Cursor c = this.getDb().query(TABLE_NAME, null,
                VIDEO_TYPE + " = ? AND " + TEAM_LANGUAGE + " = ? AND " + TEAM_TITLE + " = ?",
                new String[]{data.getVideoType(), data.getTeamLanguage(), data.getTeamTitle()}, null, null, null, null);
        c.moveToFirst();
        GroupTeamData newData = this.setData(c);
        c.close();
        return newData;
    }

    /**
     * Maps every column except pk. An empty picture path leaves that column out, so an update
     * keeps the stored path and an insert leaves it to the column default.
     */
    private ContentValues toContentValues(GroupTeamData groupTeamData) {

        ContentValues values = new ContentValues();
        values.put(VIDEO_TYPE, groupTeamData.getVideoType());
        values.put(TEAM_LANGUAGE, groupTeamData.getTeamLanguage());
        values.put(TEAM_TITLE, groupTeamData.getTeamTitle());
        values.put(TEAM_CONTENT, groupTeamData.getTeamContent());
        values.put(TEAM_PIC_URL, groupTeamData.getTeamPicUrl());
        if(!groupTeamData.getPicturePath().contentEquals("")) {
            values.put(PICTURE_PATH, groupTeamData.getPicturePath());
        }

        return values;
    }

    /**
     * Reads the cursor's current row. A null picture_path column gives the record a null path.
     */
    private GroupTeamData setData(Cursor c) {
        GroupTeamData groupTeamData = new GroupTeamData();
        groupTeamData.setPk(c.getInt(c.getColumnIndexOrThrow(PK)));
        groupTeamData.setVideoType(c.getString(c.getColumnIndexOrThrow(VIDEO_TYPE)));
        groupTeamData.setTeamLanguage(c.getString(c.getColumnIndexOrThrow(TEAM_LANGUAGE)));
        groupTeamData.setTeamTitle(c.getString(c.getColumnIndexOrThrow(TEAM_TITLE)));
        groupTeamData.setTeamContent(c.getString(c.getColumnIndexOrThrow(TEAM_CONTENT)));
        groupTeamData.setTeamPicUrl(c.getString(c.getColumnIndexOrThrow(TEAM_PIC_URL)));
        groupTeamData.setPicturePath(c.getString(c.getColumnIndexOrThrow(PICTURE_PATH)));
        return groupTeamData;
    }

    /**
     * loadComplete fires when no row lacks a picture. onNetworkOrServerFailed fires on a failed
     * download or, in downloadAllPic1, once ten minutes pass.
     */
    public interface DownloadCallback {
        void loadComplete();

        void onNetworkOrServerFailed();
    }
}
