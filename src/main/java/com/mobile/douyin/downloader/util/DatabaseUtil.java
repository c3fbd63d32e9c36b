/*
 * Keeps an app-private SQLite database with three tables of downloaded-item records, and converts
 * between their rows and DLFile objects. A single shared instance from getInstance opens the
 * database and creates any missing tables in its constructor, and every other method runs against
 * that one handle. The video table holds the base columns, while the media and download tables add
 * type, is_video, is_favorite, media_data and sort_by. Inserts bind DLFile fields into a prepared
 * statement inside a transaction, updates go through ContentValues keyed by id or file path, and
 * reads walk a cursor, copying each column into a fresh DLFile. Database errors are caught and
 * reported as false, -1, null or a shorter list rather than thrown.
 */
package com.mobile.douyin.downloader.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mobile.douyin.downloader.bean.DLFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached only through getInstance, because the constructor is private; all methods share the one
 * SQLiteDatabase opened there.
 */
public class DatabaseUtil {
    /**
     * Lazily created by the first getInstance call and kept for the life of the process, so the
     * Context passed on that first call is the one that opens the database.
     */
    private static DatabaseUtil _instance;
    /**
     * The open database handle; every query, insert, update and delete in this class goes through
     * it.
     */
    private final SQLiteDatabase mDb;
    private final String dbName;
    /**
     * Base table: the insert, query and update methods without a "2" suffix, plus
     * queryVideoByFilePath and delVideoItem, use it.
     */
    private final String videoTable;
    /**
     * Extended table used by addVideoItem2, queryVideoList2, updateVideo2, delVideoItem2,
     * checkItemExist, delAllVideoItems and the file-path and updated-time updates.
     */
    private final String mediaTable;
    /**
     * Same column layout as the media table; insertDownloadList reads it, and the constructor
     * creates it.
     */
    private final String downloadTable;
    /**
     * These strings only ever run as "create table if not exists", so editing a column here
     * changes nothing in a database that already has the table.
     */
    private final String createVideoTableSql;
    private final String createMediaTableSql;
    private final String createDownloadTableSql;

    private DatabaseUtil(Context context) {
        // Passed to openOrCreateDatabase, which keeps the file in the app's private database
        // directory.
        dbName = "douyin_libs.db";
        videoTable = "libs_video";
        mediaTable = "libs_media";
        downloadTable = "libs_download";
        //create table
        createVideoTableSql = "create table if not exists " + videoTable
                + " (id integer primary key autoincrement, "
                + "file_name  varchar(1024) not null,"
                + "file_path varchar(1024),"
                + "file_size long(16) not null default 0 ,"
                + "thumbnail_path varchar(1024),"
                + "upload_time long(16) not null default 0,"
                + "duration integer(10) not null default 0,"
                + "short_url varchar(1024) ,"

                + "user_id varchar(128) ,"
                + "user_name varchar(128) , "
                + "user_avatar_path varchar(128) ,"

                + "bgm_path varchar(1024) ,"
                + "cover_image_path varchar(1024) ,"
                + "updated_time long not null,"
                + "created_time long not null"
                + ")";

        // Repeats the video table's columns and adds type, is_video (default 1), is_favorite
        // (default 0), a media_data text blob and a sort_by value used for ordering.
        createMediaTableSql = "create table if not exists " + mediaTable
                + " (id integer primary key autoincrement, "
                + "file_name  varchar(1024) not null,"
                + "file_path varchar(1024),"
                + "file_size long(16) not null default 0 ,"
                + "thumbnail_path varchar(1024),"
                + "upload_time long(16) not null default 0,"
                + "duration integer(10) not null default 0,"
                + "short_url varchar(1024) ,"

                + "user_id varchar(128) ,"
                + "user_name varchar(128) , "
                + "user_avatar_path varchar(128) ,"

                + "bgm_path varchar(1024) ,"
                + "cover_image_path varchar(1024) ,"

                + "type integer(6) not null default 0,"
                + "is_video integer(2) not null default 1,"
                + "is_favorite integer(2) not null default 0,"
                + "media_data varchar(5120),"

                + "sort_by long not null,"

                + "updated_time long not null,"
                + "created_time long not null"
                + ")";

        // Column-for-column identical to the media table, so the row-to-DLFile copy in
        // insertDownloadList matches the one in queryVideoList2.
        createDownloadTableSql = "create table if not exists " + downloadTable
                + " (id integer primary key autoincrement, "
                + "file_name  varchar(1024) not null,"
                + "file_path varchar(1024),"
                + "file_size long(16) not null default 0 ,"
                + "thumbnail_path varchar(1024),"
                + "upload_time long(16) not null default 0,"
                + "duration integer(10) not null default 0,"
                + "short_url varchar(1024) ,"

                + "user_id varchar(128) ,"
                + "user_name varchar(128) , "
                + "user_avatar_path varchar(128) ,"

                + "bgm_path varchar(1024) ,"
                + "cover_image_path varchar(1024) ,"

                + "type integer(6) not null default 0,"
                + "is_video integer(2) not null default 1,"
                + "is_favorite integer(2) not null default 0,"
                + "media_data varchar(5120),"

                + "sort_by long not null,"

                + "updated_time long not null,"
                + "created_time long not null"
                + ")";

        // Opens the existing file or creates an empty one; MODE_PRIVATE keeps it readable only by
        // this app.
        mDb = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        // Running all three creates on every construction is harmless, because "if not exists"
        // turns each one into a no-op once the table is present.
        mDb.execSQL(createVideoTableSql);
        mDb.execSQL(createMediaTableSql);
        mDb.execSQL(createDownloadTableSql);
    }

    /**
     * The null check is not synchronized, so two threads that reach this first at the same moment
     * can each build an instance.
     */
    public static DatabaseUtil getInstance(Context context) {
        // Later calls ignore their context argument and return the instance built on the first
        // call.
        if (_instance == null) {
            _instance = new DatabaseUtil(context);
        }
        return _instance;
    }

    /**
     * Inserts one row into the video table and reports success as true; any exception, including a
     * failed bind, rolls the row back and yields false.
     */
    public boolean addVideoItem(DLFile videoMediaObject) {
        // One timestamp is taken up front so updated_time and created_time get the same value.
        long currentTime = System.currentTimeMillis();
        try {
            // Wrapping the single insert in a transaction lets the finally block undo it whenever
            // setTransactionSuccessful was not reached.
            mDb.beginTransaction();
            // Fourteen columns are matched by position to fourteen placeholders; a column added
            // here needs a matching "?" and bind index, or compileStatement or execute fails.
            String upsql = "insert into " + videoTable + " (file_name,file_path,file_size,thumbnail_path,upload_time,duration,short_url,user_id,user_name,user_avatar_path,bgm_path,cover_image_path,updated_time,created_time)"
                    + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // The statement is compiled fresh on each call, and its placeholders are numbered from
            // 1.
            SQLiteStatement stat = mDb.compileStatement(upsql);
            // SQLiteStatement.bindString rejects a null argument with IllegalArgumentException, so
            // a DLFile with any null string field here ends in the catch block and returns false.
            stat.bindString(1, videoMediaObject.getFileName());
            stat.bindString(2, videoMediaObject.getFilePath());
            stat.bindLong(3, videoMediaObject.getFileSize());
            stat.bindString(4, videoMediaObject.getThumbnailPath());
            stat.bindLong(5, videoMediaObject.getUploadTime());
            stat.bindLong(6, videoMediaObject.getVideoDuration());
            stat.bindString(7, videoMediaObject.getShortUrl());

            stat.bindString(8, videoMediaObject.getUserId());
            stat.bindString(9, videoMediaObject.getUserName());
            stat.bindString(10, videoMediaObject.getUserAvatarPath());

            stat.bindString(11, videoMediaObject.getBgmPath());
            stat.bindString(12, videoMediaObject.getCoverImagePath());

            // created_time and updated_time both start at the insert time; later updates move only
            // updated_time, which is what queryVideoList's creation order and
            // queryVideoByFilePath's recency order rely on.
            stat.bindLong(13, currentTime);
            stat.bindLong(14, currentTime);
            // execute runs the insert; the new row id is not read back, so a caller needing the id
            // has to query for it, for example by file path.
            stat.execute();
            // Marks the transaction to commit when endTransaction runs in the finally block.
            mDb.setTransactionSuccessful();

        } catch (Exception e) {
            // Any exception is printed and turned into false; the finally block still runs
            // afterwards and ends the transaction as a rollback.
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both the success and failure paths, committing only if
            // setTransactionSuccessful was called first.
            mDb.endTransaction();
        }

        return true;
    }

    /**
     * Same flow as addVideoItem but targets the media table and fills its five extra columns,
     * making nineteen bound values in all.
     */
    public boolean addVideoItem2(DLFile videoMediaObject) {
        long currentTime = System.currentTimeMillis();
        try {
            mDb.beginTransaction();
            // The placeholder groups mirror the column groups: 12 base columns, 5 extra columns,
            // then the two timestamps, for nineteen in total.
            String upsql = "insert into " + mediaTable + " (file_name,file_path,file_size,thumbnail_path,upload_time,duration,short_url,user_id,user_name,user_avatar_path,bgm_path,cover_image_path" +
                    ",type,is_video,is_favorite,media_data,sort_by" +
                    ",updated_time,created_time)"
                    + "values(?,?,?,?,?,?,?,?,?,?,?,?" +
                    ",?,?,?,?,?" +
                    ",?,?)";

            // Bind indexes 1 to 12 carry the same fields, in the same order, as addVideoItem.
            SQLiteStatement stat = mDb.compileStatement(upsql);
            stat.bindString(1, videoMediaObject.getFileName());
            stat.bindString(2, videoMediaObject.getFilePath());
            stat.bindLong(3, videoMediaObject.getFileSize());
            stat.bindString(4, videoMediaObject.getThumbnailPath());
            stat.bindLong(5, videoMediaObject.getUploadTime());
            stat.bindLong(6, videoMediaObject.getVideoDuration());
            stat.bindString(7, videoMediaObject.getShortUrl());

            stat.bindString(8, videoMediaObject.getUserId());
            stat.bindString(9, videoMediaObject.getUserName());
            stat.bindString(10, videoMediaObject.getUserAvatarPath());

            stat.bindString(11, videoMediaObject.getBgmPath());
            stat.bindString(12, videoMediaObject.getCoverImagePath());

            // Booleans are stored as 1 or 0, and the read path treats only 1 as true.
            stat.bindLong(13, videoMediaObject.getType());
            stat.bindLong(14, videoMediaObject.isVideo() ? 1 : 0);
            stat.bindLong(15, videoMediaObject.isFavorite() ? 1 : 0);
            // The media_data string is stored as given; readers parse it as JSON only for rows
            // where is_video is 0.
            stat.bindString(16, videoMediaObject.getMediaData());

            // sort_by starts out as the insertion time
            stat.bindLong(17, currentTime);

            // All three time columns get the same value on insert, e.g. 1700000000000 for sort_by,
            // updated_time and created_time alike.
            stat.bindLong(18, currentTime);
            stat.bindLong(19, currentTime);
            stat.execute();
            mDb.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            mDb.endTransaction();
        }

        return true;
    }
    /**
     * Looks up a media-table row by short_url and returns its id, or -1 when nothing matches or
     * the query throws SQLException.
     */
    public int checkItemExist(String shortUrl) {
        // -1 is the not-found value; ids generated by autoincrement start at 1, so it cannot
        // collide with a generated id.
        int did = -1;
        try {
            String sql = "select id from " + mediaTable + " where short_url=?";
            // String.valueOf turns a null argument into the four-character text "null", so a null
            // shortUrl searches for that literal instead of for NULL.
            Cursor c = mDb.rawQuery(sql, new String[]{String.valueOf(shortUrl)});
            // Only the first matching row is read; if several rows share a short_url, which id
            // comes back depends on SQLite's row order, since the query has no order by.
            if (c.moveToNext()) {
                did = c.getInt(c.getColumnIndex("id"));
            }
            // Closed only when no exception occurs, because the close call sits inside the try
            // block.
            c.close();

        } catch (SQLException e) {
            Logger.log(e.getMessage());

        }

        return did;
    }

    /**
     * Empties the media table, not the video table, inside a transaction, and returns false if
     * SQLException is thrown.
     */
    public boolean delAllVideoItems() {
        try {
            mDb.beginTransaction();
            // Rows created by this class get ids from 1 upward, so the id>0 filter matches each of
            // them.
            String delete = "delete from " + mediaTable + " where  id>0 ";
            mDb.execSQL(delete);
            mDb.setTransactionSuccessful();

        } catch (SQLException e) {
            Logger.log(e.getMessage());
            return false;
        } finally {
            mDb.endTransaction();
        }

        return true;
    }

    /**
     * Deletes the video-table row whose id equals the object's id; only getId is read from the
     * object.
     */
    public boolean delVideoItem(DLFile videoMediaObject) {
        try {
            mDb.beginTransaction();
            // The id is concatenated into the SQL text rather than bound; a missing id simply
            // deletes nothing and still returns true.
            String deletesql = "delete from " + videoTable + " where id=" + videoMediaObject.getId();
            mDb.execSQL(deletesql);
            mDb.setTransactionSuccessful();

        } catch (SQLException e) {
            Logger.log(e.getMessage());
            return false;
        } finally {
            mDb.endTransaction();
        }

        return true;
    }

    /**
     * Mirror of delVideoItem for the media table; deleting an id with no row is not reported as a
     * failure.
     */
    public boolean delVideoItem2(DLFile videoMediaObject) {
        try {
            mDb.beginTransaction();
            String deletesql = "delete from " + mediaTable + " where id=" + videoMediaObject.getId();
            mDb.execSQL(deletesql);
            mDb.setTransactionSuccessful();

        } catch (SQLException e) {
            Logger.log(e.getMessage());
            return false;
        } finally {
            mDb.endTransaction();
        }

        return true;
    }

    public List<DLFile> getDownloadList() {
        List<DLFile> videoMediaObjectList = new ArrayList<DLFile>();

        return videoMediaObjectList;
    }
    /**
     * Reads one page of the download table, newest created_time first, converting each row the
     * same way queryVideoList2 does.
     */
    public void insertDownloadList(int pageIndex,int pageSize) {
        List<DLFile> videoMediaObjectList = new ArrayList<DLFile>();
        // Converts the 1-based page number to 0-based, so page 1 starts at offset 0.
        pageIndex=pageIndex-1;
        try {
            // With pageIndex 3 and pageSize 10, the zero-based index is 2 and the limit clause
            // becomes "limit 20,10", which returns rows 21 to 30.
            String sql = "select id,file_name,file_path,file_size,thumbnail_path,upload_time,duration,short_url," +
                    "user_id,user_name,user_avatar_path,bgm_path,cover_image_path,type,is_video,is_favorite,media_data" +
                    ",sort_by from " + downloadTable + " order by created_time desc limit " + (pageIndex * pageSize) + "," + pageSize;

            Cursor c = mDb.rawQuery(sql, null);
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("id"));
                String fileName = c.getString(c.getColumnIndex("file_name"));
                String filePath = c.getString(c.getColumnIndex("file_path"));
                long fileSize = c.getLong(c.getColumnIndex("file_size"));
                String thumbnailPath = c.getString(c.getColumnIndex("thumbnail_path"));
                long uploadTime = c.getLong(c.getColumnIndex("upload_time"));
                int duration = c.getInt(c.getColumnIndex("duration"));
                String shortUrl = c.getString(c.getColumnIndex("short_url"));

                String userId = c.getString(c.getColumnIndex("user_id"));
                String userName = c.getString(c.getColumnIndex("user_name"));
                String userAvatarPath = c.getString(c.getColumnIndex("user_avatar_path"));

                String bgmPath = c.getString(c.getColumnIndex("bgm_path"));
                String coverImagePath = c.getString(c.getColumnIndex("cover_image_path"));

                int type = c.getInt(c.getColumnIndex("type"));
                // Only an exact 1 counts as true; any other stored integer reads as false.
                boolean is_video = c.getInt(c.getColumnIndex("is_video")) == 1 ? true : false;
                boolean is_favorite = c.getInt(c.getColumnIndex("is_favorite")) == 1 ? true : false;
                String media_data = c.getString(c.getColumnIndex("media_data"));
                long sort_by = c.getLong(c.getColumnIndex("sort_by"));
                // The image total defaults to 0 and stays 0 for video rows, for empty media_data,
                // and when parsing fails.
                int total = 0;
                try {
                    // Non-video rows keep an image count inside their media_data JSON under the
                    // key "total".
                    if (!is_video) {
                        Logger.log("mediaData====" + media_data);
                        // An empty string is skipped to avoid a JSONException from parsing "".
                        if (!"".equals(media_data)) {
                            JSONObject videoJo = new JSONObject(media_data);
                            // getInt throws JSONException when "total" is absent or not numeric,
                            // which leads to the catch block below.
                            total = videoJo.getInt("total");
                        }
                    }
                } catch (JSONException e) {
                    // A malformed media_data or a missing key resets total to 0 and lets the row
                    // through rather than aborting the whole page.
                    e.printStackTrace();
                    total = 0;
                }

                DLFile videoMediaObject = new DLFile();
                videoMediaObject.setId(id);
                videoMediaObject.setFileName(fileName);
                videoMediaObject.setFilePath(filePath);
                videoMediaObject.setFileSize(fileSize);
                videoMediaObject.setThumbnailPath(thumbnailPath);
                videoMediaObject.setUploadTime(uploadTime);
                videoMediaObject.setVideoDuration(duration);
                videoMediaObject.setShortUrl(shortUrl);

                videoMediaObject.setUserId(userId);
                videoMediaObject.setUserName(userName);
                videoMediaObject.setUserAvatarPath(userAvatarPath);

                videoMediaObject.setBgmPath(bgmPath);
                videoMediaObject.setCoverImagePath(coverImagePath);

                videoMediaObject.setType(type);
                videoMediaObject.setVideo(is_video);
                videoMediaObject.setFavorite(is_favorite);
                videoMediaObject.setMediaData(media_data);
                videoMediaObject.setImageTotal(total);
                videoMediaObject.setSortBy(sort_by);
                videoMediaObjectList.add(videoMediaObject);
            }
            c.close();

        } catch (SQLException e) {
            Logger.log(e.getMessage());

        }
    }

    /**
     * Returns the video-table row for a file path with the most recent updated_time, or null when
     * there is none or the query throws SQLException.
     */
    public DLFile queryVideoByFilePath(String filePath) {
        try {
            // Selects only the base columns, and "limit 1" together with the updated_time ordering
            // means that duplicate paths yield the most recently updated row.
            String sql = "select id,file_name,file_path,file_size,thumbnail_path,upload_time,duration,short_url," +
                    "user_id,user_name,user_avatar_path,bgm_path,cover_image_path from "
                    + videoTable + " where file_path=? order by updated_time desc limit 1 ";

            // The path is bound as a parameter, and a null path becomes the text "null" through
            // String.valueOf.
            Cursor c = mDb.rawQuery(sql, new String[]{String.valueOf(filePath)});
            // A single moveToNext reads just the first row; the cursor is closed on this return
            // path and again on the not-found path below.
            if (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("id"));
                String fileName = c.getString(c.getColumnIndex("file_name"));
                long fileSize = c.getLong(c.getColumnIndex("file_size"));
                String thumbnailPath = c.getString(c.getColumnIndex("thumbnail_path"));
                long uploadTime = c.getLong(c.getColumnIndex("upload_time"));
                int duration = c.getInt(c.getColumnIndex("duration"));
                String shortUrl = c.getString(c.getColumnIndex("short_url"));

                String userId = c.getString(c.getColumnIndex("user_id"));
                String userName = c.getString(c.getColumnIndex("user_name"));
                String userAvatarPath = c.getString(c.getColumnIndex("user_avatar_path"));

                String bgmPath = c.getString(c.getColumnIndex("bgm_path"));
                String coverImagePath = c.getString(c.getColumnIndex("cover_image_path"));

                DLFile videoMediaObject = new DLFile();
                videoMediaObject.setId(id);
                videoMediaObject.setFileName(fileName);
                // The path comes from the argument rather than the column; the two are equal
                // because the where clause matched on it.
                videoMediaObject.setFilePath(filePath);
                videoMediaObject.setFileSize(fileSize);
                videoMediaObject.setThumbnailPath(thumbnailPath);
                videoMediaObject.setUploadTime(uploadTime);
                videoMediaObject.setVideoDuration(duration);
                videoMediaObject.setShortUrl(shortUrl);

                videoMediaObject.setUserId(userId);
                videoMediaObject.setUserName(userName);
                videoMediaObject.setUserAvatarPath(userAvatarPath);

                videoMediaObject.setBgmPath(bgmPath);
                videoMediaObject.setCoverImagePath(coverImagePath);

                // Closed here before the early return, because the close below is reached only
                // when no row was found.
                c.close();
                return videoMediaObject;

            }
            c.close();
        } catch (SQLException e) {
            Logger.log(e.getMessage());

        }

        // Reached both when no row matches and when SQLException is caught.
        return null;
    }

    /**
     * Returns one page of video-table rows in creation order, oldest first, with pageIndex counted
     * from 1.
     */
    public List<DLFile> queryVideoList(int pageIndex, int pageSize) {
        // Page 2 with pageSize 15 gives startIndex 15, so rows 16 to 30 are returned; page 1
        // starts at 0.
        int startIndex = (pageIndex - 1) * pageSize;
        List<DLFile> videoMediaObjectList = new ArrayList<DLFile>();
        try {
            // The offset and count are concatenated as integers, and ascending created_time keeps
            // pages stable while new rows are appended at the end.
            String sql = "select id,file_name,file_path,file_size,thumbnail_path,upload_time,duration,short_url," +
                    "user_id,user_name,user_avatar_path,bgm_path,cover_image_path from " +
                    videoTable + " order by created_time asc limit " + startIndex + "," + pageSize;

            Cursor c = mDb.rawQuery(sql, null);
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("id"));
                String fileName = c.getString(c.getColumnIndex("file_name"));
                String filePath = c.getString(c.getColumnIndex("file_path"));
                long fileSize = c.getLong(c.getColumnIndex("file_size"));
                String thumbnailPath = c.getString(c.getColumnIndex("thumbnail_path"));
                long uploadTime = c.getLong(c.getColumnIndex("upload_time"));
                int duration = c.getInt(c.getColumnIndex("duration"));
                String shortUrl = c.getString(c.getColumnIndex("short_url"));

                String userId = c.getString(c.getColumnIndex("user_id"));
                String userName = c.getString(c.getColumnIndex("user_name"));
                String userAvatarPath = c.getString(c.getColumnIndex("user_avatar_path"));

                String bgmPath = c.getString(c.getColumnIndex("bgm_path"));
                String coverImagePath = c.getString(c.getColumnIndex("cover_image_path"));

                DLFile videoMediaObject = new DLFile();
                videoMediaObject.setId(id);
                videoMediaObject.setFileName(fileName);
                videoMediaObject.setFilePath(filePath);
                videoMediaObject.setFileSize(fileSize);
                videoMediaObject.setThumbnailPath(thumbnailPath);
                videoMediaObject.setUploadTime(uploadTime);
                videoMediaObject.setVideoDuration(duration);
                videoMediaObject.setShortUrl(shortUrl);

                videoMediaObject.setUserId(userId);
                videoMediaObject.setUserName(userName);
                videoMediaObject.setUserAvatarPath(userAvatarPath);

                videoMediaObject.setBgmPath(bgmPath);
                videoMediaObject.setCoverImagePath(coverImagePath);

                videoMediaObjectList.add(videoMediaObject);
            }
            c.close();

        } catch (SQLException e) {
            Logger.log(e.getMessage());

        }
        return videoMediaObjectList;
    }

    /**
     * Same paging as queryVideoList but over the media table, newest created_time first, and it
     * also fills type, flags, media_data, the image total and sort_by.
     */
    public List<DLFile> queryVideoList2(int pageIndex, int pageSize) {
        // For pageIndex 1 and pageSize 20 this yields "limit 0,20", the twenty newest rows.
        int startIndex = (pageIndex - 1) * pageSize;
        List<DLFile> videoMediaObjectList = new ArrayList<DLFile>();
        try {
            // Although sort_by is read back into each object, ordering here uses created_time, so
            // a changed sort_by does not move a row between pages.
            String sql = "select id,file_name,file_path,file_size,thumbnail_path,upload_time,duration,short_url," +
                    "user_id,user_name,user_avatar_path,bgm_path,cover_image_path" +
                    ",type,is_video,is_favorite,media_data" +
                    ",sort_by from " + mediaTable + " order by created_time desc limit " + startIndex + "," + pageSize;

            Cursor c = mDb.rawQuery(sql, null);
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("id"));
                String fileName = c.getString(c.getColumnIndex("file_name"));
                String filePath = c.getString(c.getColumnIndex("file_path"));
                long fileSize = c.getLong(c.getColumnIndex("file_size"));
                String thumbnailPath = c.getString(c.getColumnIndex("thumbnail_path"));
                long uploadTime = c.getLong(c.getColumnIndex("upload_time"));
                int duration = c.getInt(c.getColumnIndex("duration"));
                String shortUrl = c.getString(c.getColumnIndex("short_url"));

                String userId = c.getString(c.getColumnIndex("user_id"));
                String userName = c.getString(c.getColumnIndex("user_name"));
                String userAvatarPath = c.getString(c.getColumnIndex("user_avatar_path"));

                String bgmPath = c.getString(c.getColumnIndex("bgm_path"));
                String coverImagePath = c.getString(c.getColumnIndex("cover_image_path"));

                int type = c.getInt(c.getColumnIndex("type"));
                // Stored flags are 1 or 0 on insert and update, so comparing with 1 restores the
                // boolean.
                boolean is_video = c.getInt(c.getColumnIndex("is_video")) == 1 ? true : false;
                boolean is_favorite = c.getInt(c.getColumnIndex("is_favorite")) == 1 ? true : false;
                String media_data = c.getString(c.getColumnIndex("media_data"));
                long sort_by = c.getLong(c.getColumnIndex("sort_by"));
                int total = 0;
                try {
                    // Only image rows, where is_video is 0, are expected to have a JSON media_data
                    // carrying "total"; video rows skip parsing entirely.
                    if (!is_video) {
                        Logger.log("mediaData====" + media_data);
                        if (!"".equals(media_data)) {
                            JSONObject videoJo = new JSONObject(media_data);
                            total = videoJo.getInt("total");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    total = 0;
                }

                DLFile videoMediaObject = new DLFile();
                videoMediaObject.setId(id);
                videoMediaObject.setFileName(fileName);
                videoMediaObject.setFilePath(filePath);
                videoMediaObject.setFileSize(fileSize);
                videoMediaObject.setThumbnailPath(thumbnailPath);
                videoMediaObject.setUploadTime(uploadTime);
                videoMediaObject.setVideoDuration(duration);
                videoMediaObject.setShortUrl(shortUrl);

                videoMediaObject.setUserId(userId);
                videoMediaObject.setUserName(userName);
                videoMediaObject.setUserAvatarPath(userAvatarPath);

                videoMediaObject.setBgmPath(bgmPath);
                videoMediaObject.setCoverImagePath(coverImagePath);

                videoMediaObject.setType(type);
                videoMediaObject.setVideo(is_video);
                videoMediaObject.setFavorite(is_favorite);
                videoMediaObject.setMediaData(media_data);
                videoMediaObject.setImageTotal(total);
                videoMediaObject.setSortBy(sort_by);
                videoMediaObjectList.add(videoMediaObject);
            }
            c.close();

        } catch (SQLException e) {
            Logger.log(e.getMessage());

        }
        return videoMediaObjectList;
    }

    /**
     * Overwrites every base column of the video-table row whose id matches, and refreshes
     * updated_time while leaving created_time as it was.
     */
    public boolean updateVideo(DLFile videoMediaObject) {
        try {
            ContentValues values = new ContentValues();
            values.put("file_name", videoMediaObject.getFileName());
            values.put("file_path", videoMediaObject.getFilePath());
            values.put("file_size", videoMediaObject.getFileSize());
            values.put("thumbnail_path", videoMediaObject.getThumbnailPath());
            values.put("upload_time", videoMediaObject.getUploadTime());
            values.put("duration", videoMediaObject.getVideoDuration());
            values.put("user_id", videoMediaObject.getUserId());
            values.put("user_name", videoMediaObject.getUserName());
            values.put("user_avatar_path", videoMediaObject.getUserAvatarPath());
            values.put("short_url", videoMediaObject.getShortUrl());

            values.put("bgm_path", videoMediaObject.getBgmPath());
            values.put("cover_image_path", videoMediaObject.getCoverImagePath());

            // Bumping updated_time here affects which duplicate queryVideoByFilePath picks,
            // because that query prefers the newest update.
            values.put("updated_time", System.currentTimeMillis());
            // The numeric id is turned into a string to fill the "?" in the where clause.
            String[] args = {videoMediaObject.getId() + ""};

            // The affected-row count is not examined, so an id with no row still leads to a true
            // result.
            mDb.update(videoTable, values, "id=?", args);

        } catch (SQLException e) {
            // Returns false without logging; only SQLException is caught, so other exceptions
            // reach the caller.
            return false;
        }

        return true;
    }

    /**
     * Full update of a media-table row by id, covering the base columns, the five extra columns
     * and updated_time.
     */
    public boolean updateVideo2(DLFile videoMediaObject) {
        try {
            ContentValues values = new ContentValues();
            values.put("file_name", videoMediaObject.getFileName());
            values.put("file_path", videoMediaObject.getFilePath());
            values.put("file_size", videoMediaObject.getFileSize());
            values.put("thumbnail_path", videoMediaObject.getThumbnailPath());
            values.put("upload_time", videoMediaObject.getUploadTime());
            values.put("duration", videoMediaObject.getVideoDuration());
            values.put("user_id", videoMediaObject.getUserId());
            values.put("user_name", videoMediaObject.getUserName());
            values.put("user_avatar_path", videoMediaObject.getUserAvatarPath());
            values.put("short_url", videoMediaObject.getShortUrl());

            values.put("bgm_path", videoMediaObject.getBgmPath());
            values.put("cover_image_path", videoMediaObject.getCoverImagePath());

            // Unlike addVideoItem2, which sets sort_by to the insert time, this writes whatever
            // sort_by the object carries.
            values.put("type", videoMediaObject.getType());
            values.put("is_video", videoMediaObject.isVideo() ? 1 : 0);//default 视频类型
            values.put("is_favorite", videoMediaObject.isFavorite() ? 1 : 0);
            values.put("media_data", videoMediaObject.getMediaData());
            // Writing the object's sort_by back means a caller that read the row first keeps the
            // old value unless it changed it.
            values.put("sort_by", videoMediaObject.getSortBy());

            values.put("updated_time", System.currentTimeMillis());
            String[] args = {videoMediaObject.getId() + ""};
            // Matches by id; as in updateVideo, a missing row is not distinguished from success.
            mDb.update(mediaTable, values, "id=?", args);

        } catch (SQLException e) {
            return false;
        }

        return true;
    }

    /**
     * Changes only file_name, file_path and updated_time of the media-table row with the object's
     * id, leaving every other column untouched.
     */
    public boolean updateVideoFilePath(DLFile videoMediaObject) {
        try {
            ContentValues values = new ContentValues();
            values.put("file_name", videoMediaObject.getFileName());
            values.put("file_path", videoMediaObject.getFilePath());

            values.put("updated_time", System.currentTimeMillis());
            String[] args = {videoMediaObject.getId() + ""};
            // Only getId, getFileName and getFilePath are read from the object, so other fields
            // may hold stale values.
            mDb.update(mediaTable, values, "id=?", args);

        } catch (SQLException e) {
            return false;
        }

        return true;
    }

    /**
     * Touches updated_time on media-table rows matched by file path rather than by id.
     */
    public boolean updateVideoUpdatedTime(DLFile videoMediaObject) {
        try {
            ContentValues values = new ContentValues();

            values.put("updated_time", System.currentTimeMillis());
            // The file path is the only value taken from the object; its id is ignored.
            String[] args = {videoMediaObject.getFilePath()};
            // Every media row sharing that path gets the same new updated_time, and a path with no
            // rows changes nothing while the method still returns true.
            mDb.update(mediaTable, values, "file_path=?", args);

        } catch (SQLException e) {
            return false;
        }

        return true;
    }
}
