/*
 * Supplies the rows of the widget's plan list. It loads today's shown plans through PlanHandler
 * when created and on every data-set change, then renders each plan as a row with its name,
 * punched-day count and consume time. Each row carries a fill-in intent whose data URI names the
 * plan id, and the provider's click template turns a tap on it into a JUMP_ACTION broadcast.
 */
package top.glimpse.tomatoplan;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.List;

class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context mContext;

    private int mAppWidgetId;
    /**
     * Starts empty, so the list has zero rows and the widget's empty view shows until a database
     * file exists to load from.
     */
    private List<Plan> mWidgetItems = new ArrayList<>();

    public StackRemoteViewsFactory(Context context, Intent intent) {
        this.mContext = context;
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
    }
    /**
     * 得到耗时时间
     */
    private String getConsumeTimeStr(int consumeTime) {
        // Example: 25 gives the consumeTime label, then 25, then the minutes label; 0 gives the
        // noConsume text; any negative value gives the countUp text.
        if (consumeTime > 0) {
            return mContext.getResources().getString(R.string.consumeTime) + consumeTime + mContext.getResources().getString(R.string.minutes);
        } else if (consumeTime == 0)
            return mContext.getResources().getString(R.string.noConsume);
        else {
            return mContext.getResources().getString(R.string.countUp);
        }
    }

    // 返回此RemoteViewsFactory的数据的数量
    @Override
    public int getCount() {
        return mWidgetItems == null ? 0 : mWidgetItems.size();
    }

    //返回该索引位置上所显示的view的id
    @Override
    public long getItemId(int position) {
        // The plan's id, so IDs follow plan identity, not list order.
        return position < getCount() ? mWidgetItems.get(position).id : position;
    }

    //返回加载效果的view
    public RemoteViews getLoadingView() {
        // Null lets the host use its default loading view.
        return null;
    }

    //返回某个索引位置上要显示的View
    @Override
    public RemoteViews getViewAt(int position) {
        // A position past the current list size gets a hidden row rather than an out-of-range
        // index.
        if (position >= getCount()) {
            RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.widget_item);
            remoteViews.setViewVisibility(R.id.widget_item, View.GONE);
            return remoteViews;
        }
        //实例化这个view
        RemoteViews views = new RemoteViews(mContext.getPackageName(),
                R.layout.widget_item);
        //填充widget_item
        views.setTextViewText(R.id.plan_name, mWidgetItems.get(position).planName);
        views.setTextViewText(R.id.punched_days, mWidgetItems.get(position).getPunchedDays() + "");
        views.setTextViewText(R.id.consume_time, getConsumeTimeStr(mWidgetItems.get(position).consumeTime));

        // The data URI carries the plan id; the provider's onReceive copies it onto the
        // MainActivity intent.
        Intent fillInIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tomatodiary://detail" + "/" + mWidgetItems.get(position).id));
        fillInIntent.setPackage("top.glimpse.tomatoplan");
        fillInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickFillInIntent(R.id.widget_item, fillInIntent);
        return views;

    }

    //此类型对应的视图显示多少个
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    //每个项目的id保持稳定
    @Override
    public boolean hasStableIds() {
        // Holds because getItemId returns each plan's database id.
        return true;
    }

    // 首次创建时调用，在此加载数据
    @Override
    public void onCreate() {
        // Checking the file first keeps PlanHandler from opening, and so creating, an empty
        // database without the tables it queries.
        if (!mContext.getDatabasePath(PlanHandler.DB_NAME).exists())//如果还没创建这个数据库就不进行操作
            return;
        mWidgetItems = PlanHandler.getInstance(mContext).getShowPlan();
    }

    //数据集已经改变时调用，重新加载数据
    @Override
    public void onDataSetChanged() {
        Log.i("StackRemoteViewsFactory", "onDataSetChanged");
        if (!mContext.getDatabasePath(PlanHandler.DB_NAME).exists()) //如果还没创建这个数据库就不进行操作
            return;

        // Runs after the provider calls notifyAppWidgetViewDataChanged, so a REFRESH_WIDGET or
        // update broadcast re-reads the plans and re-evaluates isPunched.
        mWidgetItems = PlanHandler.getInstance(mContext).getShowPlan();
    }

    //临近被销毁，在这个方法回调中尽量去释放资源。
    @Override
    public void onDestroy() {
        if (mWidgetItems != null) {
            mWidgetItems.clear();
        }
    }

}
