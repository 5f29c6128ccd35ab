/*
 * Keeps the app's data in one SQLite file opened through a private SQLiteOpenHelper. getDb() is
 * the single entry point: it reopens the helper and empties every cache whenever
 * AppColorDreamer.getInstance() returns a different object. Template rows are turned into ImgInfo
 * objects by queryImgInfo, which returns the kept instance for any id already seen. The tool-stock
 * and user-property rows are each read into one kept bean, which callers change and then write
 * back as row 1. Everything is static, and the query methods that touch the caches are
 * synchronized.
 */
package com.obtetro.coloringbynumber.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.obtetro.coloringbynumber.tools.LogUtils;
import com.tapque.ads.AppColorDreamer;

import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The local database on Android's SQLite: templates (img_info), the user's works (user_work, one
 * per template), the tool stock (app_info) and the analytics counters (user_property), the last two
 * a single row each. The template list ships in assets/templates.json and fills img_info when the
 * database is first created.
 */
public class GreenDaoUtils {

    /**
     * The helper opens this file at version 1, so onCreate, including the template import, runs
     * only when the file does not exist yet.
     */
    private static final String DB_NAME = "coloring.db";
    /**
     * Read only in onCreate, so a changed asset reaches only databases created after the change.
     */
    private static final String TEMPLATE_FILE = "templates.json";

    /**
     * The context the current helper was opened with. getDb compares it by identity.
     */
    private static Context sContext;
    private static DbHelper sHelper;
    /**
     * Read on first request and dropped by getDb when the context changes.
     */
    private static AppInfoBean sAppInfoBean;
    private static UserPropertyBean sUserPropertyBean;
    /**
     * One kept ImgInfo per id, as greenDAO's identity scope gave: the grid and the painting screen
     * share the object, so a change made through one shows in the other.
     */
    private static final Map<Long, ImgInfo> sImgInfos = new HashMap<>();

    /**
     * Pages through the visible templates (hidden bonus pictures excluded), newest first.
     * offset is a row offset (the number of items already shown). isUpdateCategory is true for the
     * "update" tab (category "-1"), which lists every category; otherwise only that category is listed.
     * isHideFinishPic leaves out finished templates (isPainted 2).
     */
    public static List<ImgInfo> queryServerImg(int offset, int limit, String category, boolean isUpdateCategory, boolean isHideFinishPic) {
        // isHide is stored as 0 or 1, so this keeps only visible rows.
        String selection = "isHide = 0";
        List<String> args = new ArrayList<>();
        if (!isUpdateCategory) {
            selection += " AND category = ?";
            args.add(category);
        }
        // isPainted value 2 marks a finished template, which is the value this filter drops.
        if (isHideFinishPic) {
            selection += " AND isPainted != 2";
        }
        // Example: offset 20, limit 10, category "A", not the update tab, hiding finished. The
        // selection is "isHide = 0 AND category = ? AND isPainted != 2" with args ["A"] and limit
        // "20,10", which SQLite reads as skip 20, take 10. updateTime is a TEXT column and sorts
        // as text; id DESC breaks ties so pages do not overlap.
        return queryImgInfo(selection, args.toArray(new String[0]), "updateTime DESC, id DESC", offset + "," + limit);
    }

    /**
     * The daily pictures (category "每日") whose day has come, newest first.
     */
    public static List<ImgInfo> queryCalendarImg() {
        // The current time is written zero-padded in the same text layout as activeTime, so the
        // text comparison in the query orders like time. It only works if activeTime is stored in
        // that layout. Locale.ENGLISH keeps the digits ASCII, and the device's default time zone
        // applies.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(System.currentTimeMillis());
        // A null limit returns every matching row.
        return queryImgInfo("category = ? AND isHide = 0 AND activeTime <= ?", new String[]{"每日", now}, "activeTime DESC", null);
    }

    public static ImgInfo queryTemplate(String name) {
        // With no order given, if several rows share a name, the row SQLite returns first is used.
        List<ImgInfo> list = queryImgInfo("name = ?", new String[]{name}, null, "1");
        // A null result is what makes ThemeActivityModel drop a theme item.
        return list.isEmpty() ? null : list.get(0);
    }

    public static ImgInfo queryTemplateById(long id) {
        List<ImgInfo> list = queryImgInfo("id = ?", new String[]{String.valueOf(id)}, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static void updateTemplate(ImgInfo imgInfo) {
        // Every column of the row, id included, is rewritten from the object. If no row has that
        // id, nothing is written; there is no insert.
        getDb().update("img_info", toValues(imgInfo), "id = ?", new String[]{String.valueOf(imgInfo.id)});
    }

    /**
     * Every bonus picture, hidden or not.
     */
    public static List<ImgInfo> queryAllBonusImg() {
        // The selection has no isHide filter, so hidden bonus pictures are returned too, ordered
        // by bonusId.
        return queryImgInfo("bonusId > 0", null, "bonusId", null);
    }

    /**
     * Stores the given bonus pictures (insert or replace by id), e.g. once they are unlocked.
     */
    public static void insertBonusData(List<ImgInfo> list) {
        SQLiteDatabase db = getDb();
        // The transaction makes the batch all-or-nothing: an exception before
        // setTransactionSuccessful rolls back every row of this call.
        db.beginTransaction();
        try {
            for (ImgInfo imgInfo : list) {
                // CONFLICT_REPLACE drops any existing row with the same id and writes the new one
                // in its place.
                db.insertWithOnConflict("img_info", null, toValues(imgInfo), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The user's work on this template, or null if it was never started.
     */
    public static UserWork queryProductByImgInfo(ImgInfo imgInfo) {
        // imgInfoId is the primary key of user_work, so there is at most one matching row.
        List<UserWork> list = queryUserWork("imgInfoId = ?", new String[]{String.valueOf(imgInfo.id)});
        return list.isEmpty() ? null : list.get(0);
    }

    public static void deleteUserWork(UserWork userWork) {
        // Only the imgInfoId of the given work is used to find the row.
        getDb().delete("user_work", "imgInfoId = ?", new String[]{String.valueOf(userWork.imgInfoId)});
    }

    /**
     * The finished (isFinished 1) or unfinished works, newest saved first.
     */
    public static List<UserWork> queryUserWorks(boolean finished) {
        // The order is updateTime descending, set in queryUserWork.
        return queryUserWork(finished ? "isFinished = 1" : "isFinished != 1", null);
    }

    /**
     * Inserts the work or replaces the one of the same imgInfoId, stamped with the save time.
     */
    public static void saveUserWork(UserWork userWork) {
        ContentValues values = new ContentValues();
        values.put("imgInfoId", userWork.imgInfoId);
        values.put("svgFileName", userWork.svgFileName);
        values.put("isFinished", userWork.isFinished);
        values.put("paintProgress", userWork.paintProgress);
        values.put("finishPicUrl", userWork.finishPicUrl);
        values.put("thumbnailUrl", userWork.thumbnailUrl);
        values.put("signature", userWork.signature);
        // Here updateTime is epoch milliseconds in an INTEGER column, unlike the TEXT updateTime
        // of img_info.
        values.put("updateTime", System.currentTimeMillis());
        // Replacing on the imgInfoId key keeps one work per template. A second save overwrites
        // every column of the first.
        getDb().insertWithOnConflict("user_work", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * One kept instance; store changes with updateAppInfoBean().
     */
    public static synchronized AppInfoBean queryAppInfoBean() {
        // getDb runs before the cache check because it may have just cleared sAppInfoBean for a
        // new context. Reversing the order could hand out a bean from the old database.
        SQLiteDatabase db = getDb();
        if (sAppInfoBean == null) {
            sAppInfoBean = new AppInfoBean();
            // If row 1 is missing, the bean keeps all counts at 0.
            try (Cursor c = db.query("app_info", null, "id = 1", null, null, null, null)) {
                if (c.moveToFirst()) {
                    sAppInfoBean.editHintCount = c.getInt(c.getColumnIndexOrThrow("editHintCount"));
                    sAppInfoBean.toolWandCount = c.getInt(c.getColumnIndexOrThrow("toolWandCount"));
                    sAppInfoBean.toolBrushCount = c.getInt(c.getColumnIndexOrThrow("toolBrushCount"));
                }
            }
        }
        return sAppInfoBean;
    }

    public static void updateAppInfoBean() {
        // Writes the kept instance, not a bean passed in. Changes made to an instance held from
        // before a context switch are not stored by this call.
        AppInfoBean bean = queryAppInfoBean();
        ContentValues values = new ContentValues();
        values.put("editHintCount", bean.editHintCount);
        values.put("toolWandCount", bean.toolWandCount);
        values.put("toolBrushCount", bean.toolBrushCount);
        // Only row 1 is updated. If it is missing, nothing is written.
        getDb().update("app_info", values, "id = 1", null);
    }

    /**
     * One kept instance; its setters store the row.
     */
    public static synchronized UserPropertyBean queryUserPropertyBean() {
        // As in queryAppInfoBean, getDb runs first so a context switch has already cleared the
        // stale bean.
        SQLiteDatabase db = getDb();
        if (sUserPropertyBean == null) {
            sUserPropertyBean = new UserPropertyBean();
            try (Cursor c = db.query("user_property", null, "id = 1", null, null, null, null)) {
                if (c.moveToFirst()) {
                    sUserPropertyBean.pic_taped = c.getInt(c.getColumnIndexOrThrow("pic_taped"));
                    sUserPropertyBean.open_date = c.getString(c.getColumnIndexOrThrow("open_date"));
                    sUserPropertyBean.open_day = c.getInt(c.getColumnIndexOrThrow("open_day"));
                    sUserPropertyBean.reward_watched = c.getInt(c.getColumnIndexOrThrow("reward_watched"));
                    sUserPropertyBean.kouzhao_activity_state = c.getInt(c.getColumnIndexOrThrow("kouzhao_activity_state"));
                }
            }
        }
        return sUserPropertyBean;
    }

    /**
     * Writes all five columns of row 1 from the given bean; as with the other updates, nothing is
     * inserted when the row is missing.
     */
    static void updateUserPropertyBean(UserPropertyBean bean) {
        ContentValues values = new ContentValues();
        values.put("pic_taped", bean.pic_taped);
        values.put("open_date", bean.open_date);
        values.put("open_day", bean.open_day);
        values.put("reward_watched", bean.reward_watched);
        values.put("kouzhao_activity_state", bean.kouzhao_activity_state);
        getDb().update("user_property", values, "id = 1", null);
    }

    /**
     * A new Application (as each Robolectric test makes) opens its own database and drops the
     * kept instances of the previous one.
     */
    private static synchronized SQLiteDatabase getDb() {
        Context context = AppColorDreamer.getInstance();
        // The reference comparison means any new instance of the context object triggers a full
        // reopen.
        if (sHelper == null || sContext != context) {
            if (sHelper != null) {
                // The old helper is closed before it is replaced, so its connection does not stay
                // open.
                sHelper.close();
            }
            sContext = context;
            sHelper = new DbHelper(context);
            // All three caches are cleared together, so no object loaded from the previous
            // database is handed out again.
            sAppInfoBean = null;
            sUserPropertyBean = null;
            sImgInfos.clear();
        }
        // SQLiteOpenHelper keeps the opened database. The first call on a new helper creates the
        // file and runs onCreate when the file is absent.
        return sHelper.getWritableDatabase();
    }

    /**
     * synchronized guards sImgInfos, a plain HashMap shared by every caller.
     */
    private static synchronized List<ImgInfo> queryImgInfo(String selection, String[] args, String orderBy, String limit) {
        List<ImgInfo> list = new ArrayList<>();
        try (Cursor c = getDb().query("img_info", null, selection, args, null, null, orderBy, limit)) {
            while (c.moveToNext()) {
                // A row already loaded is answered from sImgInfos without its columns being read
                // again. Values written to that row through a different object do not show until
                // the caches are cleared.
                ImgInfo info = sImgInfos.get(c.getLong(c.getColumnIndexOrThrow("id")));
                if (info != null) {
                    list.add(info);
                    continue;
                }
                info = new ImgInfo();
                info.id = c.getLong(c.getColumnIndexOrThrow("id"));
                info.name = c.getString(c.getColumnIndexOrThrow("name"));
                info.category = c.getString(c.getColumnIndexOrThrow("category"));
                info.contentUrl = c.getString(c.getColumnIndexOrThrow("contentUrl"));
                info.thumbnailUrl = c.getString(c.getColumnIndexOrThrow("thumbnailUrl"));
                info.okUrl = c.getString(c.getColumnIndexOrThrow("okUrl"));
                info.finishPicUrl = c.getString(c.getColumnIndexOrThrow("finishPicUrl"));
                info.saleType = c.getInt(c.getColumnIndexOrThrow("saleType"));
                info.isSubscriptionUsed = c.getInt(c.getColumnIndexOrThrow("isSubscriptionUsed"));
                info.isPainted = c.getInt(c.getColumnIndexOrThrow("isPainted"));
                info.paintProgress = c.getFloat(c.getColumnIndexOrThrow("paintProgress"));
                info.signature = c.getString(c.getColumnIndexOrThrow("signature"));
                info.isNew = c.getInt(c.getColumnIndexOrThrow("isNew"));
                info.tag = c.getString(c.getColumnIndexOrThrow("tag"));
                info.enterLocation = c.getString(c.getColumnIndexOrThrow("enterLocation"));
                info.toolGiftCount = c.getInt(c.getColumnIndexOrThrow("toolGiftCount"));
                info.audio1 = c.getString(c.getColumnIndexOrThrow("audio1"));
                info.audio2 = c.getString(c.getColumnIndexOrThrow("audio2"));
                info.audios = c.getString(c.getColumnIndexOrThrow("audios"));
                info.audioDomain = c.getString(c.getColumnIndexOrThrow("audioDomain"));
                info.title = c.getString(c.getColumnIndexOrThrow("title"));
                info.sub_title = c.getString(c.getColumnIndexOrThrow("sub_title"));
                info.shape = c.getString(c.getColumnIndexOrThrow("shape"));
                // Booleans are stored as 0 or 1, so 1 reads as true and any other value as false.
                info.isShare = c.getInt(c.getColumnIndexOrThrow("isShare")) == 1;
                info.activeTime = c.getString(c.getColumnIndexOrThrow("activeTime"));
                info.month = c.getString(c.getColumnIndexOrThrow("month"));
                info.bonusId = c.getInt(c.getColumnIndexOrThrow("bonusId"));
                info.isHide = c.getInt(c.getColumnIndexOrThrow("isHide")) == 1;
                info.updateTime = c.getString(c.getColumnIndexOrThrow("updateTime"));
                // The new object becomes the one every later query returns for this id.
                sImgInfos.put(info.id, info);
                list.add(info);
            }
        }
        return list;
    }

    private static ContentValues toValues(ImgInfo info) {
        ContentValues v = new ContentValues();
        // The id is included, so inserts keep the ids from templates.json and from bonus lists
        // instead of letting SQLite assign them.
        v.put("id", info.id);
        v.put("name", info.name);
        v.put("category", info.category);
        v.put("contentUrl", info.contentUrl);
        v.put("thumbnailUrl", info.thumbnailUrl);
        v.put("okUrl", info.okUrl);
        v.put("finishPicUrl", info.finishPicUrl);
        v.put("saleType", info.saleType);
        v.put("isSubscriptionUsed", info.isSubscriptionUsed);
        v.put("isPainted", info.isPainted);
        v.put("paintProgress", info.paintProgress);
        v.put("signature", info.signature);
        v.put("isNew", info.isNew);
        v.put("tag", info.tag);
        v.put("enterLocation", info.enterLocation);
        v.put("toolGiftCount", info.toolGiftCount);
        v.put("audio1", info.audio1);
        v.put("audio2", info.audio2);
        v.put("audios", info.audios);
        v.put("audioDomain", info.audioDomain);
        v.put("title", info.title);
        v.put("sub_title", info.sub_title);
        v.put("shape", info.shape);
        // Written as 1 or 0 to match the == 1 check used when reading.
        v.put("isShare", info.isShare ? 1 : 0);
        v.put("activeTime", info.activeTime);
        v.put("month", info.month);
        v.put("bonusId", info.bonusId);
        v.put("isHide", info.isHide ? 1 : 0);
        v.put("updateTime", info.updateTime);
        return v;
    }

    private static List<UserWork> queryUserWork(String selection, String[] args) {
        List<UserWork> list = new ArrayList<>();
        // Works are never cached; each call builds fresh objects.
        try (Cursor c = getDb().query("user_work", null, selection, args, null, null, "updateTime DESC")) {
            while (c.moveToNext()) {
                UserWork work = new UserWork();
                work.imgInfoId = c.getLong(c.getColumnIndexOrThrow("imgInfoId"));
                work.svgFileName = c.getString(c.getColumnIndexOrThrow("svgFileName"));
                work.isFinished = c.getInt(c.getColumnIndexOrThrow("isFinished"));
                work.paintProgress = c.getFloat(c.getColumnIndexOrThrow("paintProgress"));
                work.finishPicUrl = c.getString(c.getColumnIndexOrThrow("finishPicUrl"));
                work.thumbnailUrl = c.getString(c.getColumnIndexOrThrow("thumbnailUrl"));
                work.signature = c.getString(c.getColumnIndexOrThrow("signature"));
                list.add(work);
            }
        }
        return list;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        private final Context mContext;

        DbHelper(Context context) {
            super(context, DB_NAME, null, 1);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The id of img_info is the INTEGER PRIMARY KEY that the ImgInfo cache and the bonus
            // replace both key on.
            db.execSQL("CREATE TABLE img_info (id INTEGER PRIMARY KEY, name TEXT, category TEXT, contentUrl TEXT,"
                    + " thumbnailUrl TEXT, okUrl TEXT, finishPicUrl TEXT, saleType INTEGER, isSubscriptionUsed INTEGER,"
                    + " isPainted INTEGER, paintProgress REAL, signature TEXT, isNew INTEGER, tag TEXT, enterLocation TEXT,"
                    + " toolGiftCount INTEGER, audio1 TEXT, audio2 TEXT, audios TEXT, audioDomain TEXT, title TEXT,"
                    + " sub_title TEXT, shape TEXT, isShare INTEGER, activeTime TEXT, month TEXT, bonusId INTEGER,"
                    + " isHide INTEGER, updateTime TEXT)");
            db.execSQL("CREATE TABLE user_work (imgInfoId INTEGER PRIMARY KEY, svgFileName TEXT, isFinished INTEGER,"
                    + " paintProgress REAL, finishPicUrl TEXT, thumbnailUrl TEXT, signature TEXT, updateTime INTEGER)");
            db.execSQL("CREATE TABLE app_info (id INTEGER PRIMARY KEY, editHintCount INTEGER, toolWandCount INTEGER,"
                    + " toolBrushCount INTEGER)");
            db.execSQL("CREATE TABLE user_property (id INTEGER PRIMARY KEY, pic_taped INTEGER, open_date TEXT,"
                    + " open_day INTEGER, reward_watched INTEGER, kouzhao_activity_state INTEGER)");
            // Seeds the single rows with id 1 that every app_info and user_property query and
            // update address.
            db.execSQL("INSERT INTO app_info VALUES (1, 0, 0, 0)");
            db.execSQL("INSERT INTO user_property VALUES (1, 0, NULL, 0, 0, 0)");

            try (InputStreamReader reader = new InputStreamReader(mContext.getAssets().open(TEMPLATE_FILE), "UTF-8")) {
                // The asset must hold a JSON array of template objects.
                for (ImgInfo info : new Gson().fromJson(reader, ImgInfo[].class)) {
                    // A plain insert: a duplicate id in the asset makes insert return -1, and that
                    // template is skipped.
                    db.insert("img_info", null, toValues(info));
                }
            } catch (Exception e) {
                LogUtils.Loge("CJY==db", e.getMessage());
            }
        }

        /**
         * With the version fixed at 1, SQLiteOpenHelper never calls this method.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
