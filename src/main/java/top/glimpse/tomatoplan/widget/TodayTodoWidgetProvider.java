package top.glimpse.tomatoplan.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;

import top.glimpse.tomatoplan.MainActivity;
import top.glimpse.tomatoplan.R;
import top.glimpse.tomatoplan.bean.Plan;
import top.glimpse.tomatoplan.bean.Tomato;
import top.glimpse.tomatoplan.db.PlanHandler;

/**
 * 今日待办小组件，负责列表点击和刷新的响应
 */
public class TodayTodoWidgetProvider extends AppWidgetProvider {
    public static final String TAG = "TodayTodoWidgetProvider";
    public static final String REFRESH_WIDGET = "top.glimpse.tomatoplan.stackwidget.REFRESH_WIDGET";
    public static final String EXTRA_ITEM = "top.glimpse.tomatoplan.stackwidget.EXTRA_ITEM";
    public static final String EXTRA_ITEM_PID = "top.glimpse.tomatoplan.stackwidget.EXTRA_ITEM_PID";
    public static final String JUMP_ACTION = "top.glimpse.tomatoplan.stackwidget.JUMP_ACTION";

    /**
     * Extras do not count in intent equality, so the request code follows isFromUser: the refresh
     * button (1) and the alarm (0) each keep a PendingIntent with their own isFromUser. Calls with
     * the same flag return the same PendingIntent, which lets disableUpdateService cancel the alarm
     * that enableUpdateService set.
     */
    public static PendingIntent createUpdateIntent(Context context, Boolean isFromUser) {
        Intent intent = new Intent(context, WidgetOperatorReceiver.class);
        intent.setPackage("top.glimpse.tomatoplan");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(WidgetOperatorReceiver.getWORK_TYPE(), WidgetOperatorReceiver.getWORK_TYPE_REFRESH());
        intent.putExtra(WidgetOperatorReceiver.getIS_FROM_USER(), isFromUser);
        //适配Android12
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 (S) a PendingIntent must declare its mutability, so this one is
            // immutable there.
            return PendingIntent.getBroadcast(context, isFromUser ? 1 : 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            return PendingIntent.getBroadcast(context, isFromUser ? 1 : 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    private static void disableUpdateService(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Passes FALSE so the lookup matches the alarm's PendingIntent, not the refresh button's.
        // If no such alarm is set, cancel does nothing.
        alarmManager.cancel(createUpdateIntent(context, Boolean.FALSE));
    }

    private static void enableUpdateService(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 立即开始更新，之后每隔15分钟更新一次
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), AlarmManager.INTERVAL_FIFTEEN_MINUTES, createUpdateIntent(context, Boolean.FALSE));
    }

    private void refreshWidget(Context context) {
        Log.d(TAG, "ACTION_APPWIDGET_UPDATE");
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context.getPackageName(), TodayTodoWidgetProvider.class.getName());
        int[] appWidgetIds = mgr.getAppWidgetIds(cn);
        // Makes each widget's factory run onDataSetChanged and reload its plans.
        mgr.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.list_todo);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        String categoryName = WidgetMMKV.INSTANCE.getSelectedCategory().getName();
        views.setTextViewText(R.id.tv_category, categoryName);
        for (int i = 0; i < appWidgetIds.length; i++){
            // A partial update changes only the category text and keeps the adapter and click
            // bindings set in onUpdate. A full updateAppWidget with these bare views would drop
            // them.
            mgr.partiallyUpdateAppWidget(appWidgetIds[i], views);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d(TAG, "onDeleted");
        super.onDeleted(context, appWidgetIds);
        // The alarm serves every widget, so it is cancelled only once none is left.
        if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, TodayTodoWidgetProvider.class)).length == 0) {
            // Cancels the alarm only when no widget is left, so deleting one of several widgets
            // keeps updates running.
            disableUpdateService(context);
        }
    }

    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "onDisabled");
        super.onDisabled(context);
        // Runs when the last widget instance is removed. It may follow a cancel in onDeleted, and
        // a second cancel has no effect.
        disableUpdateService(context);
    }

    @Override
    public void onEnabled(Context context) {
        Log.d(TAG, "onEnabled");
        super.onEnabled(context);
        // Runs when the first instance is added, so one alarm serves all widgets.
        enableUpdateService(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget actions to onUpdate, onEnabled, onDisabled
        // and onDeleted before the custom handling below.
        super.onReceive(context, intent);
        Log.d(TAG, "onReceive");
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean screenOn = pm.isScreenOn();
        // Nothing below runs while the screen is off, neither row clicks nor refreshes.
        if (!screenOn) return;
        // A row click arrives as the template Intent filled in by the row's Intent. The action
        // stays JUMP_ACTION because the template already has one, while the data and the plan-id
        // extra come from the row.
        if (intent.getAction().equals(JUMP_ACTION)) {
            int pid = intent.getIntExtra(EXTRA_ITEM_PID, -1);
            // -1 means the click carried no plan id. The row's plan is looked up by its id, so a
            // row drawn before the list changed still acts on its own plan; a removed plan is
            // ignored.
            if (pid == -1) return;
            Plan plan = PlanHandler.getInstance(context).getPlan(pid);
            if (plan == null) return;
            // A plan with zero consume time is punched straight from the widget. A plan with a
            // timer or count-up opens the app at its detail URI instead.
            if (plan.consumeTime == 0) {
                SimpleDateFormat df = new SimpleDateFormat();// 格式化时间
                df.applyPattern("yyyy-MM-dd HH:mm:ss.SSS"); //时间精确到毫秒
                Date date = new Date();
                String title = "";
                Tomato tomato = new Tomato(plan.consumeTime, df.format(date), true, plan.id, false, title);
                PlanHandler.getInstance(context).insertTomato(tomato);
                // Only one-time plans are marked done. Repeating plans just gain the tomato
                // record.
                if (plan.repeat == Plan.REPEAT_NULL) {
                    plan.isDone = true;
                    PlanHandler.getInstance(context).updatePlan(plan);
                }
                refreshWidget(context);
            } else {
                Intent openAppIntent = new Intent(context, MainActivity.class);
                openAppIntent.setData(intent.getData());
                openAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(openAppIntent);
            }
        }
        if (intent.getAction().equals(REFRESH_WIDGET) || intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            // Also runs after the base class has passed ACTION_APPWIDGET_UPDATE to onUpdate, so
            // the list data reloads as well.
            refreshWidget(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        Log.d(TAG, "onUpdate");
        for (int i = 0; i < appWidgetIds.length; i++) {

            RemoteViews rv = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);

            Intent selectCategoryIntent = new Intent(context, SelectCategoryActivity.class);
            PendingIntent selectCategoryPendingIntent = PendingIntent.getActivity(context,
                    0,
                    selectCategoryIntent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.iv_filter, selectCategoryPendingIntent);
            rv.setOnClickPendingIntent(R.id.tv_category, selectCategoryPendingIntent);
            String cname = WidgetMMKV.INSTANCE.getSelectedCategory().getName();
            rv.setTextViewText(R.id.tv_category, cname);

            // Request code 1 keeps the button's PendingIntent separate from the alarm's, which
            // uses 0.
            rv.setOnClickPendingIntent(R.id.iv_refresh, createUpdateIntent(context, Boolean.TRUE));

            //远程服务的绑定
            Intent serviceIntent = new Intent( context,
                 TodayTodoWidgetService.class);
    
            serviceIntent.setPackage("top.glimpse.tomatoplan");
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    appWidgetIds[i]);
            // 让每个小组件的服务Intent互不相同
            serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
    
            // 列表数据交给ListView
            rv.setRemoteAdapter(appWidgetIds[i], R.id.list_todo,serviceIntent);
    
            // The empty view shows whenever the factory's getCount returns 0.
            rv.setEmptyView(R.id.list_todo, R.id.empty_view);
            rv.setTextViewText(R.id.empty_view,context.getResources().getString(R.string.empty_view_text));

            // 设置列表点击的广播PendingIntent
            Intent clickWidgetIntent = new Intent(context, TodayTodoWidgetProvider.class);
            clickWidgetIntent.setPackage("top.glimpse.tomatoplan");
            // onReceive recognizes row clicks by this action. The plan id comes from each row's
            // fill-in Intent, not from this template.
            clickWidgetIntent.setAction(JUMP_ACTION);
            clickWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            PendingIntent clickPI;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                clickPI = PendingIntent.getBroadcast(context, 0, clickWidgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                // 模板需可变，列表项的fill-in Intent才能填入
                clickPI = PendingIntent.getBroadcast(context, 0, clickWidgetIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            }
            // 绑定点击事件
            rv.setPendingIntentTemplate(R.id.list_todo, clickPI);

            // A full update replaces everything set on this widget before, which is why
            // refreshWidget uses partial updates instead.
            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
