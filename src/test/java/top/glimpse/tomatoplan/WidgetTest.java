/*
 * Drives the Today widget through Robolectric. Each test writes plan.db with SQL through Launcher
 * and adds a widget whose list Launcher renders. It then sends the taps, clicks and broadcasts
 * that the provider, WidgetOperatorReceiver and the category picker answer, and reads back the
 * database, rendered rows, alarms, toasts and started activities. Each send or click is followed
 * by idleMainLooper, because delivery runs on the main looper. The chosen category lives in
 * WidgetMMKV, and a newProcess call inside a test shows that the choice is read back from storage.
 */
package top.glimpse.tomatoplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import top.glimpse.tomatoplan.bean.Category;
import top.glimpse.tomatoplan.bean.Tomato;
import top.glimpse.tomatoplan.db.PlanHandler;
import top.glimpse.tomatoplan.widget.SelectCategoryActivity;
import top.glimpse.tomatoplan.widget.TodayTodoWidgetProvider;
import top.glimpse.tomatoplan.widget.WidgetMMKV;
import top.glimpse.tomatoplan.widget.WidgetOperatorReceiver;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    @Before
    public void newProcess() {
        Launcher.newProcess();
    }

    /**
     * SQLite expression for the current local time with milliseconds, in the same form as a
     * tomato's startTime, so a tomato made with it falls today.
     */
    static final String NOW = "strftime('%Y-%m-%d %H:%M:%f', 'now', 'localtime')";

    /**
     * Builds an INSERT for a plan in category 1 with sortIndex equal to its id, so rows sort by id
     * unless a test changes it. The name is pasted between quotes as given.
     */
    static String plan(int id, String name, int consumeTime, int targetType, int frequency, int time, int repeat) {
        return "INSERT INTO plan (_id, name, consumeTime, targetType, targetFrequency, targetTime, repeat, cid, sortIndex) VALUES ("
                + id + ", '" + name + "', " + consumeTime + ", " + targetType + ", " + frequency + ", " + time + ", " + repeat + ", 1, " + id + ");";
    }

    /**
     * Builds an INSERT for a done, not manually patched tomato; startTime is an SQL expression
     * such as NOW, not a quoted literal.
     */
    static String tomato(int planId, int minutes, String startTime) {
        return "INSERT INTO tomato (time, startTime, isDone, pid, isManualPatchTime, remarks) VALUES ("
                + minutes + ", " + startTime + ", 1, " + planId + ", 0, '');";
    }

    @Test
    public void todayWidgetListsTodaysUnfinishedPlansWithTheirTexts() throws Exception {
        // Plan 2 has met its count of 1 and plan 3 has met its 30 minutes today, plan 8 is done
        // and plan 9 is a sub-plan of plan 1, so none of these four are listed.
        Launcher.planDb(plan(1, "daily", 25, 0, 3, 0, 1) + tomato(1, 25, NOW)
                + plan(2, "punched", 25, 0, 1, 0, 1) + tomato(2, 25, NOW)
                + plan(3, "punchedByTime", 0, 1, 0, 30, 1) + tomato(3, 30, NOW)
                + plan(4, "weekly", -1, 1, 0, 90, 2)
                + plan(5, "monthly", 25, 2, 0, 0, 4)
                + plan(6, "longTerm", 0, 0, 2, 0, 3)
                + plan(7, "oneTime", 0, 0, 1, 0, 0)
                + plan(8, "done", 0, 0, 1, 0, 1) + "UPDATE plan SET isDone = 1 WHERE _id = 8;"
                + plan(9, "sub", 0, 0, 1, 0, 1) + "UPDATE plan SET fatherId = 1 WHERE _id = 9;");

        int widget = Launcher.addWidget();

        // consumeTime 25 gives the minutes label, and -1 and 0 give the two timer labels. Repeat 0
        // shows the one-time label instead, with empty progress. The 90-minute weekly target is
        // shown as hours and minutes.
        assertEquals(Arrays.asList(
                "daily | 1 | 耗时25分钟 | 今日共执行1/3次",
                "weekly | 0 | 正向计时 | 本周 0/1小时30分钟",
                "monthly | 0 | 耗时25分钟 | 本月共执行0次",
                "longTerm | 0 | 不计时 | 长期共执行0/2次",
                "oneTime | 0 | 一次性待办 | "), Launcher.rows(widget));
        assertEquals("全部任务", Launcher.text(Launcher.widgetView(widget), R.id.tv_category));
    }

    @Test
    public void withoutPlanDbTheListIsEmptyAndTheEmptyViewShows() {
        int widget = Launcher.addWidget();
        View view = Launcher.widgetView(widget);

        assertEquals(0, Launcher.rows(widget).size());
        assertEquals(View.VISIBLE, view.findViewById(R.id.empty_view).getVisibility());
        assertEquals("今天没有待办了", Launcher.text(view, R.id.empty_view));
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What the widget's list sends for a tapped row: the template intent filled in with the row's intent. */
    static void tap(long planId) {
        app().sendBroadcast(new Intent(app(), TodayTodoWidgetProvider.class)
                .setAction(TodayTodoWidgetProvider.JUMP_ACTION)
                .setData(Uri.parse("tomatodiary://detail/" + planId))
                .putExtra(TodayTodoWidgetProvider.EXTRA_ITEM_PID, (int) planId));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void tappingARowPunchesAPlanWithoutTimerOrOpensTheApp() throws Exception {
        // Plans 1 and 2 have no timer (consumeTime 0); plan 3 has a 25-minute timer.
        Launcher.planDb(plan(1, "daily", 0, 0, 3, 0, 1) + plan(2, "oneTime", 0, 0, 1, 0, 0) + plan(3, "timer", 25, 0, 1, 0, 1));
        int widget = Launcher.addWidget();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The app adds a plan that sorts first; the widget still shows the rows it drew before.
        Launcher.sql(plan(4, "addedFirst", 0, 0, 1, 0, 1) + "UPDATE plan SET sortIndex = 0 WHERE _id = 4;");

        // The tap carries plan id 1, not a row position, so the new first plan does not redirect
        // it. Plan 1 then holds a done tomato dated today, and the reloaded list shows it at row
        // 1.
        tap(1);
        List<top.glimpse.tomatoplan.bean.Plan> plans = PlanHandler.getInstance(app()).getPlanList();
        assertTrue(plans.get(0).tomatos.isEmpty());
        Tomato punched = plans.get(1).tomatos.get(0);
        assertTrue(punched.isDone);
        assertTrue(punched.startTime.startsWith(today));
        assertEquals("daily | 1 | 不计时 | 今日共执行1/3次", Launcher.rows(widget).get(1));

        // Tapping the one-time plan marks the plan itself done, which drops it from the list.
        tap(2);
        assertTrue(PlanHandler.getInstance(app()).getPlan(2).isDone);
        assertEquals(Arrays.asList("addedFirst", "daily", "timer"), names(widget));

        // A plan with a timer is not punched: the tap opens MainActivity with the row's detail
        // link and stores no tomato.
        tap(3);
        Intent opened = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("tomatodiary://detail/3", opened.getDataString());
        assertTrue(PlanHandler.getInstance(app()).getPlanList().get(2).tomatos.isEmpty());
    }

    /**
     * Takes each rendered row's text before the first separator, the plan name.
     */
    static List<String> names(int widget) {
        List<String> names = new ArrayList<>();
        for (String row : Launcher.rows(widget)) {
            names.add(row.substring(0, row.indexOf(" | ")));
        }
        return names;
    }

    @Test
    public void theRefreshButtonReloadsTheListAndTheCategoryTitle() throws Exception {
        Launcher.planDb(plan(1, "first", 25, 0, 1, 0, 1));
        int widget = Launcher.addWidget();
        // Plan 2 is added in category 2 after the widget drew, so the list still shows only plan
        // 1.
        Launcher.sql(plan(2, "addedLater", 25, 0, 1, 0, 1) + "UPDATE plan SET cid = 2 WHERE _id = 2;");
        assertEquals(Arrays.asList("first"), names(widget));

        // The refresh button toasts and reloads under the default all-tasks choice, which includes
        // category 2.
        Launcher.widgetView(widget).findViewById(R.id.iv_refresh).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("正在刷新…", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("first", "addedLater"), names(widget));

        // A receiver broadcast with no work type reloads the list and title for the stored
        // category; the toast count staying at 1 shows that this path does not toast.
        WidgetMMKV.INSTANCE.setSelectedCategory(new Category(2, "学习", 2));
        app().sendBroadcast(new Intent(app(), WidgetOperatorReceiver.class));
        ShadowLooper.idleMainLooper();

        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("学习", Launcher.text(Launcher.widgetView(widget), R.id.tv_category));
        assertEquals(Arrays.asList("addedLater"), names(widget));
    }

    @Test
    public void theWidgetSchedulesItsRefreshWhileEnabled() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        Launcher.addWidget();
        // Adding the widget schedules a repeating RTC alarm every 900000 ms, which is 15 minutes.
        assertEquals(900000L, alarms.getScheduledAlarms().get(0).getIntervalMs());
        assertEquals(AlarmManager.RTC, alarms.getScheduledAlarms().get(0).getType());

        // Disabling, which the platform sends when the last widget goes, cancels the alarm;
        // enabling schedules it again.
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app(), TodayTodoWidgetProvider.class));
        ShadowLooper.idleMainLooper();
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app(), TodayTodoWidgetProvider.class));
        ShadowLooper.idleMainLooper();
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Another widget is still placed, so deleting one keeps the alarm.
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app(), TodayTodoWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 2));
        ShadowLooper.idleMainLooper();
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void checkInRecordsATomatoForThePlanAndRefreshes() throws Exception {
        Launcher.planDb(plan(1, "oneTime", 25, 0, 1, 0, 0));
        Intent checkIn = new Intent(app(), WidgetOperatorReceiver.class)
                .putExtra(WidgetOperatorReceiver.getWORK_TYPE(), WidgetOperatorReceiver.getWORK_TYPE_CHECK_IN());

        // Without a plan id the check-in stores nothing.
        app().sendBroadcast(checkIn);
        ShadowLooper.idleMainLooper();
        assertTrue(PlanHandler.getInstance(app()).getPlanList().get(0).tomatos.isEmpty());

        // With plan id 1 the receiver stores a done tomato with the plan's 25 minutes, started
        // within a minute of now. Its last broadcast is REFRESH_WIDGET, and it shows no toast.
        app().sendBroadcast(checkIn.putExtra(WidgetOperatorReceiver.getPLAN_ID(), 1));
        ShadowLooper.idleMainLooper();
        Tomato tomato = PlanHandler.getInstance(app()).getPlanList().get(0).tomatos.get(0);
        assertEquals(1L, tomato.pid);
        assertEquals(25, tomato.time);
        assertTrue(tomato.isDone);
        assertTrue(Math.abs(TimeUtils.INSTANCE.getTimeStamp(tomato.startTime) - System.currentTimeMillis()) < 60_000);
        List<Intent> sent = shadowOf((Application) app()).getBroadcastIntents();
        assertEquals(TodayTodoWidgetProvider.REFRESH_WIDGET, sent.get(sent.size() - 1).getAction());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void theCategoryPickerStoresTheChoiceAndTheWidgetFiltersByIt() throws Exception {
        // Category 8 has sortId 1 and category 7 has sortId 2; plan 1 sits in category 8 and plan
        // 2 in -1, the inbox.
        Launcher.planDb("INSERT INTO category (cid, name, sortId) VALUES (7, '学习', 2), (8, '工作', 1);"
                + plan(1, "work", 25, 0, 1, 0, 1) + "UPDATE plan SET cid = 8 WHERE _id = 1;"
                + plan(2, "inbox", 25, 0, 1, 0, 1) + "UPDATE plan SET cid = -1 WHERE _id = 2;");
        int widget = Launcher.addWidget();

        Launcher.widgetView(widget).findViewById(R.id.iv_filter).performClick();
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals(SelectCategoryActivity.class.getName(), open.getComponent().getClassName());
        SelectCategoryActivity picker = Robolectric.buildActivity(SelectCategoryActivity.class, open).setup().get();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rv_category);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        // The all-tasks and inbox entries come first, then categories by sortId.
        assertEquals(Arrays.asList("所有任务", "收集箱", "工作", "学习"), shown);

        // The third row is category 8: picking it closes the picker, saves the choice and filters
        // the widget to plan 1 under that title.
        list.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(picker.isFinishing());
        assertEquals(Arrays.asList("work"), names(widget));
        assertEquals("工作", Launcher.text(Launcher.widgetView(widget), R.id.tv_category));
        Launcher.newProcess();
        assertEquals(new Category(8, "工作", 1), WidgetMMKV.INSTANCE.getSelectedCategory());
    }

    @Test
    public void cancellingThePickerClosesIt() throws Exception {
        Launcher.planDb("");
        SelectCategoryActivity picker = Robolectric.buildActivity(SelectCategoryActivity.class).setup().get();

        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();

        assertTrue(picker.isFinishing());
    }

    @Test
    public void theFirstOpenMovesOldPreferencesIntoMmkv() {
        // A choice saved as JSON in the old preferences file is read on first access, moved into
        // MMKV and deleted from the old file.
        SharedPreferences old = app().getSharedPreferences("floating_app_preferences", Context.MODE_PRIVATE);
        old.edit().putString("selectedCategoryKey", "{\"id\":3,\"name\":\"旧\",\"sortId\":1}").commit();

        assertEquals(new Category(3, "旧", 1), WidgetMMKV.INSTANCE.getSelectedCategory());
        assertTrue(old.getAll().isEmpty());
        Launcher.newProcess();
        assertEquals(new Category(3, "旧", 1), WidgetMMKV.INSTANCE.getSelectedCategory());
    }
}
