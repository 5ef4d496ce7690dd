/*
 * Loads plans and their tomato records from the SQLite database and picks which of them the widget
 * shows today. A process-wide singleton owns the open helper. getPlan reads every plan row not
 * marked done, in sortIndex order, queries each plan's tomatoes by pid, and closes the database
 * again. getShowPlan stores that result in the static allPlans, which Plan's sub-plan lookup
 * reads, and only then asks each plan whether it is punched, so this order must hold.
 */
package top.glimpse.tomatoplan;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlanHandler {
    private static PlanHandler instance;
    /**
     * Static but assigned by the constructor, which getInstance runs only once.
     */
    private static SQLiteDbHelper dbHelper;
    /**
     * 数据库名称
     */
    public static final String DB_NAME = "plan.db";
    private static final String TAG = "PlanHandler";

    // 获得单实例对象
    public static synchronized PlanHandler getInstance(Context context) {
        if (instance == null) {
            instance = new PlanHandler(context);
        }
        return instance;
    }

    PlanHandler(Context context) {
        // Keeps the application context, so the helper does not hold on to a short-lived Activity
        // or Service.
        dbHelper = new SQLiteDbHelper(context.getApplicationContext());
    }

    /**
     * Shared with Plan.getSubTasks; replaced on each getShowPlan call, and null if loading failed.
     */
    public static List<Plan> allPlans = new ArrayList<>();

    public synchronized List<Plan> getPlan()
            throws RuntimeException {
        List<Plan> planArrayList = null;
        SQLiteDatabase database = null;
        Cursor planCursor = null;
        try {
            planArrayList = new ArrayList<Plan>();
            // The helper's onCreate and onUpgrade are empty, so the plan and tomato tables must
            // already exist in the file for the queries below to succeed.
            database = dbHelper.getWritableDatabase();
            //计划表
            planCursor = database.query("plan", new String[]{"_id", "name", "consumeTime", "fatherId", "isDone",
                    "targetType", "targetFrequency", "targetTime", "repeat", "repeatWeekSelectedDay"}, "isDone = 0", null, null, null, "sortIndex");
            while (planCursor.moveToNext()) {
                long id = planCursor.getLong(planCursor.getColumnIndex("_id"));
                String planName = planCursor.getString(planCursor.getColumnIndex("name"));
                int consumeTime = planCursor.getInt(planCursor.getColumnIndex("consumeTime"));
                int fatherId = planCursor.getInt(planCursor.getColumnIndex("fatherId"));
                // The query keeps only rows with isDone = 0, so this reads as false for every plan
                // returned here.
                boolean isDone = planCursor.getInt(planCursor.getColumnIndex("isDone")) == 1;
                int targetType = planCursor.getInt(planCursor.getColumnIndex("targetType"));
                int targetFrequency = planCursor.getInt(planCursor.getColumnIndex("targetFrequency"));
                int targetTime = planCursor.getInt(planCursor.getColumnIndex("targetTime"));
                int repeat = planCursor.getInt(planCursor.getColumnIndex("repeat"));
                String repeatWeekSelectedDay = planCursor.getString(planCursor.getColumnIndex("repeatWeekSelectedDay"));

                Log.i(TAG, "query------->id:" + id + ",name=" + planName + ",consumeTime=" + consumeTime);
                //该计划的番茄记录
                List<Tomato> tomatos = new ArrayList<Tomato>();
                // Tomatoes are matched to this plan by their pid column holding the plan's _id.
                Cursor tomatoCursor = database.query("tomato", new String[]{"time", "startTime", "isDone"}, "pid=?", new String[]{id + ""}, null, null, null);

                while (tomatoCursor.moveToNext()) {
                    int time = tomatoCursor.getInt(tomatoCursor.getColumnIndex("time"));
                    String startTime = tomatoCursor.getString(tomatoCursor.getColumnIndex("startTime"));
                    boolean tomatoIsDone = tomatoCursor.getInt(tomatoCursor.getColumnIndex("isDone")) == 1;
                    Tomato tomato = new Tomato(time, startTime, tomatoIsDone);
                    tomatos.add(tomato);
                }
                tomatoCursor.close();
                Plan plan = new Plan(id, planName, consumeTime, tomatos, isDone, fatherId, targetType, targetFrequency, targetTime, repeat, repeatWeekSelectedDay);
                planArrayList.add(plan);
                System.out.println("query------->任务名：" + planName + " 耗时：" + consumeTime + " 番茄：" + tomatos);
                Log.i(TAG, "query------->任务名：" + planName + " 耗时：" + consumeTime + " 番茄：" + tomatos);
            }
        } catch (Exception e) {
            // Any failure while reading discards the partial list and returns null, so callers
            // must handle a null result.
            Log.i(TAG, "update book error:" + e.toString());
            return null;
        } finally {
            if (null != planCursor) planCursor.close();
            if (null != database) try {
                // Closing the helper closes the database connection, so each call opens it anew.
                dbHelper.close();
            } catch (Exception e2) {
                Log.i(TAG, e2.getMessage());
            }
        }
        return planArrayList;
    }

    /*
    获得展示的计划，不包括被筛选掉的子计划
     */
    public synchronized List<Plan> getShowPlan(){
        List<Plan> showPlans=new ArrayList<>();
        // Must come before the isPunched calls below, since sub-plan progress is looked up through
        // allPlans.
        allPlans = getPlan();

        Calendar calendar = Calendar.getInstance();
        // In every locale DAY_OF_WEEK is remapped to Monday=1 through Sunday=7. Example: Sunday 1
        // becomes 0, then 7; Monday 2 becomes 1.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        dayOfWeek--;
        if (dayOfWeek == 0) {
            dayOfWeek = 7;
        }
        if (allPlans != null) {
            for (Plan plan : allPlans) {
                // A selected-days plan is shown only if its day string contains today's digit; for
                // example, a string containing "3" shows on Wednesday.
                if(plan.repeat==Plan.REPEAT_SELECTED_DAYS
                        && !plan.repeatWeekSelectedDay.contains(dayOfWeek+""))continue;
                if (plan.isPunched())
                    continue;
                if (plan.isDone)
                    continue;
                // Sub-plans are never listed on their own; their tomatoes count toward their
                // parent's progress.
                if (!plan.isFatherPlan())
                    continue;

                showPlans.add(plan);

            }
        }
        return showPlans;
    }

    /**
     * Opens plan.db at version 13 without creating or migrating any schema.
     */
    private class SQLiteDbHelper extends SQLiteOpenHelper {
        /**
         * 数据库版本
         */
        public static final int DB_VERSION = 13;

        public SQLiteDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

}
