package top.glimpse.tomatoplan;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import top.glimpse.tomatoplan.db.PlanHandler;
import top.glimpse.tomatoplan.mmkvholder.MMKVHolder;
import top.glimpse.tomatoplan.notification.SyncTomatoUtil;
import top.glimpse.tomatoplan.widget.TodayTodoWidgetProvider;

/**
 * The home screen's part, which Robolectric leaves out: it hosts the widget's views, reloads the
 * list when the app says its data changed and applies partial updates.
 */
@Implements(AppWidgetManager.class)
public class Launcher extends ShadowAppWidgetManager {

    @Implementation
    protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
        for (int id : appWidgetIds) {
            reconstructWidgetViewAsIfPhoneWasRotated(id);
        }
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
    }

    /** Drops the app's process-wide state, as a new process would; each test starts with it. */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(PlanHandler.class, "instance", null);
        ReflectionHelpers.setStaticField(top.glimpse.tomatoplan.PlanHandler.class, "instance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(MMKVHolder.class, "spMap").clear();
        ReflectionHelpers.setStaticField(Vibrator.class, "lastTime", 0L);
        SyncTomatoUtil.setBinder(null);
        ReflectionHelpers.setStaticField(SyncTomatoUtil.class, "mConnection", null);
        ReflectionHelpers.setStaticField(top.glimpse.tomatoplan.SyncTomatoUtil.class, "mConnection", null);
    }

    /** Adds a Today widget to the home screen; its list is bound to the app's service. */
    public static int addWidget() {
        ShadowAppWidgetManager launcher = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        launcher.setAlwaysRecreateViewsDuringUpdate(true);
        return launcher.createWidget(TodayTodoWidgetProvider.class, R.layout.widget_layout);
    }

    public static View widgetView(int widgetId) {
        return shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widgetId);
    }

    /** Each row of the widget's list as "name | punched days | time label | progress". */
    public static List<String> rows(int widgetId) {
        ListView list = widgetView(widgetId).findViewById(R.id.list_todo);
        Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.plan_name) + " | " + text(row, R.id.punched_days) + " | "
                    + text(row, R.id.consume_time) + " | " + text(row, R.id.tv_progress));
        }
        return rows;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Stands in for the app's main UI: creates plan.db from the shipped schema, then runs the given SQL. */
    public static void planDb(String sql) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("plan.sql")) {
            sql(new String(in.readAllBytes(), StandardCharsets.UTF_8) + sql);
        }
    }

    /** Runs the given statements on plan.db, as the app's main UI would. */
    public static void sql(String sql) {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = context.openOrCreateDatabase(PlanHandler.DB_NAME, Context.MODE_PRIVATE, null);
        for (String statement : sql.split(";")) {
            if (!statement.trim().isEmpty()) {
                db.execSQL(statement);
            }
        }
        db.close();
    }
}
