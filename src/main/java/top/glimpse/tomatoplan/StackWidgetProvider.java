/*
 * Drives the home-screen plan-list widget. onUpdate binds each widget's list to
 * TodayTodoWidgetService and sets a click template. onReceive forwards row clicks to MainActivity
 * and turns refresh broadcasts into data-change notices for the list. The enable, disable and
 * delete callbacks start and stop a repeating alarm that fires WidgetRefreshService, and the
 * alarm's PendingIntent is rebuilt from identical parts each time so that cancel matches the
 * scheduled one.
 */
package top.glimpse.tomatoplan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import top.glimpse.tomatoplan.widget.TodayTodoWidgetService;

public class StackWidgetProvider extends AppWidgetProvider {
    public static final String TAG = "StackWidgetProvider";
    /**
     * Action of the row-click broadcast; the template in onUpdate sets it and onReceive matches
     * it.
     */
    public static final String JUMP_ACTION = "top.glimpse.tomatoplan.stackwidget.JUMP_ACTION";

    public static final String EXTRA_ITEM = "top.glimpse.tomatoplan.stackwidget.EXTRA_ITEM";
    /**
     * Broadcast action that makes every widget of this provider reload its list.
     */
    public static final String REFRESH_WIDGET = "top.glimpse.tomatoplan.stackwidget.REFRESH_WIDGET";


    /**
     * 第一个AppWidget被添加的时候调用
     *
     * @param context context
     */
    @Override
    public void onEnabled(Context context) {
        Log.d(TAG, "onEnabled");
        super.onEnabled(context);
        enableUpdateService(context);//启用更新数据服务
    }

    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "onDisabled");
        super.onDisabled(context);
        // Runs when the last widget is removed and stops the refresh alarm.
        disableUpdateService(context);
    }

    /**
     * 每次AppWidget被删除的时候，对应的被调用。
     *
     * @param context  context
     * @param appWidgetIds appWidgetIds
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d(TAG, "onDeleted");
        super.onDeleted(context, appWidgetIds);
        // The refresh alarm serves every widget, so it is cancelled only once none is left.
        if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, StackWidgetProvider.class)).length == 0) {
            disableUpdateService(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget actions to onUpdate, onEnabled, onDisabled
        // and onDeleted before the checks below run.
        super.onReceive(context, intent);
        Log.d(TAG, "onReceive");

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // With the screen off the method stops here, so a row click or refresh arriving then is
        // ignored; the standard callbacks have already run in super.onReceive.
        if (!pm.isScreenOn()) { //如果屏幕关闭
            return;
        }
        //对桌面控件的点击事件进行监听
        if (intent.getAction().equals(JUMP_ACTION)) {

            Intent toJump = new Intent(context, MainActivity.class);
            toJump.setData(intent.getData());
            // A receiver has no activity task of its own, so NEW_TASK is needed to start an
            // activity from here.
            toJump.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(toJump);
        }
        //刷新桌面控件的广播监听
        if (intent.getAction().equals(REFRESH_WIDGET) ||
                intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            Log.d(TAG, "ACTION_APPWIDGET_UPDATE");
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context.getPackageName(), StackWidgetProvider.class.getName());
            // Makes the host call onDataSetChanged on the list's RemoteViewsFactory for every
            // widget of this provider.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(componentName), R.id.list_todo);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate");

        // Each widget gets its own RemoteViews, adapter binding and click template.
        for (int i = 0; i < appWidgetIds.length; i++) {
            //这里是指为appWidgetId所代表的小部件所显示的视图
            //实例化这个RemoteViews,实例化layout文件
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);

            //指定由适配器提供数据的远程视图，和RemoteViewsFactory连接
            Intent adapterIntent = new Intent(context, TodayTodoWidgetService.class);
            adapterIntent.setPackage("top.glimpse.tomatoplan");
            // The widget ID extra alone would not make the intents differ, because intent equality
            // ignores extras.
            adapterIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            //把Intent内容写入data，使每个小部件的Intent互不相同
            adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));

            // Rows come from the adapter; when it reports zero rows, the empty_view text is shown
            // instead.
            remoteViews.setRemoteAdapter(appWidgetIds[i], R.id.list_todo, adapterIntent);
            remoteViews.setEmptyView(R.id.list_todo, R.id.empty_view);
            remoteViews.setTextViewText(R.id.empty_view, context.getResources().getString(R.string.empty_view_text));

            //PendingIntent可以在其它进程中使用自身的权限来执行这个Intent
            Intent intent = new Intent(context, StackWidgetProvider.class);
            adapterIntent.setPackage("top.glimpse.tomatoplan");
            intent.setAction(JUMP_ACTION);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Request code 0 with FLAG_UPDATE_CURRENT gives every widget the same PendingIntent,
            // so the widget ID extra from the last loop pass wins. The template stays mutable so
            // that the rows' fill-in intents can be merged in; Android 12 and later require the flag.
            PendingIntent startPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            remoteViews.setPendingIntentTemplate(R.id.list_todo, startPendingIntent); //为每个Item设置Intent模板

            //更新该小部件的RemoteViews
            appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
        }


        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }


    //获取刷新服务的PendingIntent
    private static PendingIntent createUpdateIntent(Context context) {
        Intent intent = new Intent(context, WidgetRefreshService.class);
        intent.setPackage("top.glimpse.tomatoplan");
        // Uses the same component, request code 0 and flags every time, so the PendingIntent built
        // for cancel equals the one handed to setInexactRepeating.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    //启用自动刷新数据服务，每15分钟一次
    private static void enableUpdateService(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, and the inexact repeat lets the system batch the 15-minute
        // firings; the first firing is due immediately.
        alarmManager.setInexactRepeating(AlarmManager.RTC
                , System.currentTimeMillis()
                , AlarmManager.INTERVAL_FIFTEEN_MINUTES
                , createUpdateIntent(context));
    }

    private static void disableUpdateService(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancels the alarm whose PendingIntent matches createUpdateIntent's; nothing happens if
        // none is set.
        alarmManager.cancel(createUpdateIntent(context));
    }
}
