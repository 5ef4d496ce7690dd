/*
 * Reads and writes categories, plans and tomatoes in the SQLite database plan.db through one
 * shared helper. Each data method is synchronized, opens the database, does its work and closes
 * the helper in finally, so no connection stays open between calls. On an exception a method logs
 * it and returns null, 0 or -1 instead of throwing. getShowPlan reloads every unfinished plan into
 * the static allPlans list that Plan.getSubTasks reads. It then filters by today's weekday, the
 * widget's selected category, today's progress, finished state and top-level status.
 */
package top.glimpse.tomatoplan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import top.glimpse.tomatoplan.bean.Category;
import top.glimpse.tomatoplan.bean.CategoryKt;
import top.glimpse.tomatoplan.bean.Plan;
import top.glimpse.tomatoplan.bean.Tomato;
import top.glimpse.tomatoplan.widget.WidgetMMKV;

public class PlanHandler {
    public static final String DB_NAME = "plan.db";


    /**
     * Static and shared by all instances; each constructor call replaces it with a new helper.
     */
    private static SQLiteDbHelper dbHelper;

    private static PlanHandler instance = null;

    private static final String TAG = "PlanHandler";

    /**
     * Shared cache written only by getShowPlan; it becomes null when getPlanList fails.
     * Plan.getSubTasks iterates it directly, so its contents decide which sub-plans count toward a
     * parent.
     */
    public static List<Plan> allPlans = new ArrayList<>();

    /**
     * Creates the single instance on first use, and synchronized keeps concurrent first calls from
     * creating two. Only the first caller's Context is used; later ones are ignored.
     */
    public static synchronized PlanHandler getInstance(Context context) {
        if (instance == null) {
            instance = new PlanHandler(context);
        }
        return instance;
    }


    /**
     * Returns categories ordered by sortId ascending. An empty table gives an empty list, and any
     * exception gives null.
     */
    public synchronized List<Category> getCategory() {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        List<Category> categoryList;

        try {
            categoryList = new ArrayList<>();
            db = dbHelper.getWritableDatabase();

            cursor = db.query("category", new String[]{
                            "cid",
                            "name",
                            "sortId"},
                    null,
                    null,
                    null,
                    null,
                    "sortId");
            while (cursor.moveToNext()) {
                // getColumnIndex returns -1 for a missing column, so the getter throws and the
                // method returns null.
                int cid = cursor.getInt(cursor.getColumnIndex("cid"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int sortId = cursor.getInt(cursor.getColumnIndex("sortId"));

                Log.i(TAG, "query------->id:" + cid + ",name=" + name + ",sortId=" + sortId);
                categoryList.add(new Category(cid, name, sortId));
            }

        } catch (Exception e) {
            Log.i(TAG, "update book error:" + e.toString());
            categoryList = null;
        } finally {
            // Closes the cursor before closing the helper, since the cursor reads from the
            // database the helper owns.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                try {
                    // Closing the helper closes the database opened above; the next call opens it
                    // again.
                    dbHelper.close();
                } catch (Exception err) {
                    Log.i(TAG, err.getMessage());
                }
            }
        }

        return categoryList;
    }

    /**
     * Loads only rows with isDone = 0, ordered by sortIndex. For each plan, a second query loads
     * its tomatoes while the outer cursor is still open, so n plans cost n+1 queries. Any
     * exception discards the partly built list and returns null.
     */
    public synchronized List<Plan> getPlanList() {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        List<Plan> planList;

        try {
            planList = new ArrayList<>();
            db = dbHelper.getWritableDatabase();

            cursor = db.query("plan", new String[]{
                            "_id",
                            "name",
                            "consumeTime",
                            "fatherId",
                            "isDone",
                            "targetType",
                            "targetFrequency",
                            "targetTime",
                            "repeat",
                            "repeatWeekSelectedDay",
                            "cid"},
                    "isDone = 0",
                    null,
                    null,
                    null,
                    "sortIndex");
            while (cursor.moveToNext()) {
                long tid = cursor.getLong(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int consumeTime = cursor.getInt(cursor.getColumnIndex("consumeTime"));
                int fatherId = cursor.getInt(cursor.getColumnIndex("fatherId"));
                // Only a stored 1 reads as true; 0 or any other integer reads as false.
                boolean isDone = (cursor.getInt(cursor.getColumnIndex("isDone")) == 1);
                int targetType = cursor.getInt(cursor.getColumnIndex("targetType"));
                int targetFrequency = cursor.getInt(cursor.getColumnIndex("targetFrequency"));
                int targetTime = cursor.getInt(cursor.getColumnIndex("targetTime"));
                int repeat = cursor.getInt(cursor.getColumnIndex("repeat"));
                int cid = cursor.getInt(cursor.getColumnIndex("cid"));
                String repeatWeekSelectedDay = cursor.getString(cursor.getColumnIndex("repeatWeekSelectedDay"));
                Log.i(TAG, "query------->id:" + tid + ",name=" + name + ",consumeTime=" + consumeTime);

                List<Tomato> tomatos = new ArrayList<>();

                // The pid is bound as a selection argument, with the long id turned into decimal
                // text.
                Cursor tomatoCursor = db.query(Tomato.tableTomato,
                        new String[]{Tomato.columnTime,
                                Tomato.columnStartTime,
                                Tomato.columnIsDone,
                                Tomato.columnPid,
                                Tomato.columnIsManualPatchTime,
                                Tomato.columnRemarks},
                        Tomato.columnPid + "=?",
                        new String[]{tid + ""},
                        null,
                        null,
                        null
                );

                while (tomatoCursor.moveToNext()) {
                    int tTime = tomatoCursor.getInt(tomatoCursor.getColumnIndex(Tomato.columnTime));
                    String tStartTime = tomatoCursor.getString(tomatoCursor.getColumnIndex(Tomato.columnStartTime));
                    boolean tIsDone = (tomatoCursor.getInt(tomatoCursor.getColumnIndex(Tomato.columnIsDone)) == 1);
                    long tPid = tomatoCursor.getLong(tomatoCursor.getColumnIndex(Tomato.columnPid));
                    boolean tIsManualPatchTime = (tomatoCursor.getInt(tomatoCursor.getColumnIndex(Tomato.columnIsManualPatchTime)) == 1);
                    String tRemarks = tomatoCursor.getString(tomatoCursor.getColumnIndex(Tomato.columnRemarks));
                    tomatos.add(new Tomato(tTime, tStartTime, tIsDone, tPid, tIsManualPatchTime, tRemarks));
                }
                // Each plan's tomato cursor is closed before the next plan opens another.
                tomatoCursor.close();

                planList.add(new Plan(tid, name, consumeTime, tomatos, isDone, fatherId, targetType, targetFrequency, targetTime, repeat, repeatWeekSelectedDay, cid));
                System.out.println("query------->任务名：" + name + " 耗时：" + consumeTime + " 番茄：" + tomatos);
                Log.i(TAG, "query------->任务名：" + name + " 耗时：" + consumeTime + " 番茄：" + tomatos);
            }

        } catch (Exception e) {
            Log.i(TAG, "update book error:" + e.toString());
            planList = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                try {
                    dbHelper.close();
                } catch (Exception err) {
                    Log.i(TAG, err.getMessage());
                }
            }
        }

        return planList;
    }

    /**
     * Fetches one plan by _id whether or not it is finished, and gives it an empty tomato list.
     * Its progress methods therefore see only sub-plan tomatoes from allPlans. Returns null when
     * no row matches or an exception occurs.
     */
    public synchronized Plan getPlan(int pid) {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        Plan plan;

        try {
            db = dbHelper.getWritableDatabase();

            // pid is an int, so the concatenated selection holds only a number.
            cursor = db.query("plan", new String[]{
                            "_id",
                            "name",
                            "consumeTime",
                            "fatherId",
                            "isDone",
                            "targetType",
                            "targetFrequency",
                            "targetTime",
                            "repeat",
                            "repeatWeekSelectedDay",
                            "cid"},
                    "_id = " + pid,
                    null,
                    null,
                    null,
                    "sortIndex");
            // Uses only the first matching row.
            if (cursor.moveToNext()) {
                long tid = cursor.getLong(cursor.getColumnIndex("_id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                int consumeTime = cursor.getInt(cursor.getColumnIndex("consumeTime"));
                int fatherId = cursor.getInt(cursor.getColumnIndex("fatherId"));
                boolean isDone = (cursor.getInt(cursor.getColumnIndex("isDone")) == 1);
                int targetType = cursor.getInt(cursor.getColumnIndex("targetType"));
                int targetFrequency = cursor.getInt(cursor.getColumnIndex("targetFrequency"));
                int targetTime = cursor.getInt(cursor.getColumnIndex("targetTime"));
                int repeat = cursor.getInt(cursor.getColumnIndex("repeat"));
                int cid = cursor.getInt(cursor.getColumnIndex("cid"));
                String repeatWeekSelectedDay = cursor.getString(cursor.getColumnIndex("repeatWeekSelectedDay"));

                Log.i(TAG, "query------->id:" + tid + ",name=" + name + ",consumeTime=" + consumeTime);
                plan = new Plan(tid, name, consumeTime, new ArrayList<Tomato>(), isDone, fatherId, targetType, targetFrequency, targetTime, repeat, repeatWeekSelectedDay, cid);
            } else {
                plan = null;
            }

        } catch (Exception e) {
            Log.i(TAG, "update book error:" + e.toString());
            plan = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                try {
                    dbHelper.close();
                } catch (Exception err) {
                    Log.i(TAG, err.getMessage());
                }
            }
        }

        return plan;
    }

    /**
     * Reloads allPlans before the loop, so each isPunched call below looks up sub-plans in fresh
     * data.
     */
    public synchronized List<Plan> getShowPlan() {
        List<Plan> showPlans = new ArrayList<>();
        allPlans = this.getPlanList();

        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7 in every locale. It is shifted to Monday=1
        // through Sunday=7 (Sunday 1→0→7, Monday 2→1).
        Calendar thisCalender = Calendar.getInstance();

        int weekDay = thisCalender.get(Calendar.DAY_OF_WEEK);
        weekDay = weekDay - 1;
        if (weekDay == 0) {
            weekDay = 7;
        }

        // When getPlanList failed, allPlans is null and the method returns an empty list.
        if (allPlans != null) {
            for (Plan plan : allPlans) {
                // 过滤掉不是今天的每周重复日期的任务
                if (plan.repeat == Plan.REPEAT_WEEK_SELECTED_DAY) {
                    // A substring test on the day's digit; for example, on Wednesday (3) any
                    // stored text containing "3" keeps the plan.
                    if (!plan.repeatWeekSelectedDay.contains(weekDay + "")) {
                        continue;
                    }
                }

                // 过滤掉不是选中类别的任务（CATEGORY_ALL 表示未选择类别）
                boolean isTheSelectedCategory = true;
                // The CATEGORY_ALL id disables the category filter; otherwise only plans whose cid
                // equals the selected id pass.
                if (WidgetMMKV.INSTANCE.getSelectedCategory().getId() != CategoryKt.CATEGORY_ALL) {
                    if (plan.cid != WidgetMMKV.INSTANCE.getSelectedCategory().getId()) {
                        isTheSelectedCategory = false;
                    }
                }

                // 只写入未打卡且为父任务的任务
                if (!plan.isPunched() && !plan.isDone && plan.isFatherPlan() && isTheSelectedCategory) {
                    // Reached only for an unfinished top-level plan in the chosen category whose
                    // target is not yet met. For example, a frequency plan with target 4 and 2
                    // finished tomatoes today is listed.
                    showPlans.add(plan);
                }
            }
        }
        return showPlans;
    }

    /**
     * Writes all six tomato fields as one new row. Boolean fields are bound as 1 or 0, matching
     * the == 1 test used when reading. Returns the new row id; SQLiteDatabase.insert gives -1 when
     * the insert fails, and a caught exception gives 0.
     */
    public synchronized long insertTomato(Tomato tomato) {
        SQLiteDatabase db = null;

        long rtnTid;

        try {
            db = dbHelper.getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            contentValues.put(Tomato.columnIsDone, tomato.isDone);
            contentValues.put(Tomato.columnPid, tomato.pid);
            contentValues.put(Tomato.columnRemarks, tomato.remarks);
            contentValues.put(Tomato.columnStartTime, tomato.startTime);
            contentValues.put(Tomato.columnTime, tomato.time);
            contentValues.put(Tomato.columnIsManualPatchTime, tomato.isManualPatchTime);

            rtnTid = db.insert(Tomato.tableTomato, null, contentValues);
            Log.d(TAG, "insertTomato：" + rtnTid);

        } catch (Exception e) {
            Log.i(TAG, "update book error:" + e.toString());
            rtnTid = 0;
        } finally {
            if (db != null) {
                try {
                    dbHelper.close();
                } catch (Exception err) {
                    Log.i(TAG, err.getMessage());
                }
            }
        }

        return rtnTid;
    }

    /**
     * Rewrites every editable column of the row whose _id is plan.id, leaving sortIndex and the
     * plan's tomatoes untouched. Returns the number of rows changed, so 0 means no such row, and
     * -1 means an exception.
     */
    public synchronized int updatePlan(Plan plan) {
        SQLiteDatabase db = null;
        int rtnCode = -1;

        try {
            db = dbHelper.getWritableDatabase();
            ContentValues args = new ContentValues();
            args.put("name", plan.planName);
            args.put("consumeTime", plan.consumeTime);
            args.put("fatherId", plan.fatherId);
            args.put("isDone", plan.isDone);
            args.put("targetType", plan.targetType);
            args.put("targetFrequency", plan.targetFrequency);
            args.put("targetTime", plan.targetTime);
            args.put("targetFrequency", plan.targetFrequency);
            args.put("repeat", plan.repeat);
            args.put("repeatWeekSelectedDay", plan.repeatWeekSelectedDay);
            args.put("cid", plan.cid);
            rtnCode = db.update("plan", args, "_id=?", new String[]{String.valueOf(plan.id)});
        } catch (Exception e) {
            Log.i(TAG, "update book error:" + e.toString());
            rtnCode = -1;
        } finally {
            if (db != null) {
                try {
                    dbHelper.close();
                } catch (Exception err) {
                    Log.i(TAG, err.getMessage());
                }
            }
        }

        return rtnCode;
    }

    /**
     * Uses the application context, so the helper keeps no reference to the caller's Context
     * object.
     */
    public PlanHandler(Context context) {
        dbHelper = new SQLiteDbHelper(context.getApplicationContext());
    }

    /**
     * Opens plan.db at version DB_VERSION with the default cursor factory. SQLiteOpenHelper calls
     * onCreate for a new file and onUpgrade when the stored version is lower; both hooks here
     * leave the schema as it is.
     */
    public class SQLiteDbHelper extends SQLiteOpenHelper {

        /**
         * Version passed to SQLiteOpenHelper; a database stored at a lower version triggers
         * onUpgrade on open.
         */
        public static final int DB_VERSION = 13;

        public SQLiteDbHelper(Context context) {
            super(context, PlanHandler.DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onOpen(SQLiteDatabase sqLiteDatabase) {
            // Only delegates to SQLiteOpenHelper; no per-open setup is added.
            super.onOpen(sqLiteDatabase);
        }


        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }
}
