package top.glimpse.tomatoplan.widget;

import android.annotation.SuppressLint;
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

import top.glimpse.tomatoplan.MyApplication;
import top.glimpse.tomatoplan.R;
import top.glimpse.tomatoplan.Utils;
import top.glimpse.tomatoplan.bean.Plan;
import top.glimpse.tomatoplan.db.PlanHandler;

/**
 * RemoteViewsFactory用于提供给RemoteViews数据。
 */
class TodayTodoRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Starts as an empty list, so the widget shows no rows when onCreate skips loading because the
     * database is missing.
     */
    private List<Plan> mWidgetItems = new ArrayList<Plan>();//计划清单
    private Context mContext;
    /**
     * Id of the widget this factory serves, or INVALID_APPWIDGET_ID when the service Intent
     * carried none.
     */
    private int mAppWidgetId;

    public TodayTodoRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    //获取单个视图的消耗时间字符串
    private String getConsumeTimeStr(Plan plan){
        // A one-time plan shows the one-time label whatever its consumeTime. For repeating plans
        // the sign of consumeTime picks the label: for example, 25 gives the consumeTime string,
        // then "25", then the minutes string; 0 gives noConsume; any negative value gives countUp.
        if (plan.repeat == Plan.REPEAT_NULL){
            return mContext.getResources().getString(R.string.oneTimeTodo);
        }
        if (plan.consumeTime > 0){
            return  mContext.getResources().getString(R.string.consumeTime)+ plan.consumeTime+mContext.getResources().getString(R.string.minutes);
        } else if (plan.consumeTime == 0){
            return mContext.getResources().getString(R.string.noConsume);
        }else {
            return mContext.getResources().getString(R.string.countUp);
        }
    }

    /**
     * 根据重复类型和目标类型生成进度文字
     */
    @SuppressLint("StringFormatInvalid")
    private String getProgressString(Plan plan) {
        // One-time plans get an empty progress line, so tv_progress shows nothing for them.
        if (plan.repeat == Plan.REPEAT_NULL) return "";
        int dailyPunchedFreq = plan.getTodayPunchedFreq();
        int dailyPunchedTime = plan.getAllTimesToday();
        String timeRange = "";
        // Repeat types not matched here leave timeRange as "", so the formatted text just has an
        // empty range part.
        if (plan.repeat == Plan.REPEAT_EVERYDAY || plan.repeat == Plan.REPEAT_WEEK_SELECTED_DAY) {
            // 每日 每周指定日期
            timeRange = MyApplication.getInstance().getResources().getString(R.string.today);
        } else if (plan.repeat == Plan.REPEAT_EVERYWEEK) {
            // 每周
            timeRange = MyApplication.getInstance().getResources().getString(R.string.thisWeek);
        } else if (plan.repeat == Plan.REPEAT_LONGTERM) {
            // 长期
            timeRange = MyApplication.getInstance().getResources().getString(R.string.longTerm);
        } else if (plan.repeat == Plan.REPEAT_EVERYMONTH) {
            // 每月
            timeRange = MyApplication.getInstance().getResources().getString(R.string.thisMonth);
        }
        String allProcessText = "";
        String allProcess = "";
        String unit = "";
        // For a frequency target with 2 punches today and targetFrequency 5, allProcess is "2/5".
        // Any other target type besides time shows only the punched count, e.g. "2", with no
        // target after it.
        if (plan.targetType == Plan.TARGET_TYPE_FREQUENCY) {
            allProcessText = "共" + MyApplication.getInstance().getResources().getString(R.string.execute);
            allProcess = dailyPunchedFreq + "/" + plan.targetFrequency;
            unit = MyApplication.getInstance().getResources().getString(R.string.times);
        } else if (plan.targetType == Plan.TARGET_TYPE_TIME) {
            allProcessText = " ";
            allProcess = Utils.formatTime2(dailyPunchedTime) + "/" + Utils.formatTime2(plan.targetTime);
            unit = "";
        } else {
            allProcessText = "共" + MyApplication.getInstance().getResources().getString(R.string.execute);
            allProcess = dailyPunchedFreq + "";
            unit = MyApplication.getInstance().getResources().getString(R.string.times);
        }
        // The four values fill targetProcess's placeholders in order: range, label, progress,
        // unit.
        return MyApplication.getInstance().getResources().getString(R.string.targetProcess, timeRange, allProcessText, allProcess, unit);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the other methods never index into it.
        return mWidgetItems == null?0:mWidgetItems.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the plan's, so it stays with the plan when rows shift.
        return position < getCount() ? mWidgetItems.get(position).id : position;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // A position past the end of the list gets a row with the item hidden, not an
        // IndexOutOfBoundsException.
        if (position >= getCount()){
            RemoteViews rv = new RemoteViews(mContext.getPackageName(),R.layout.widget_item);
            rv.setViewVisibility(R.id.widget_item, View.GONE);
            return rv;
        }
        Plan plan = mWidgetItems.get(position);
        RemoteViews rv = new RemoteViews(mContext.getPackageName(),
                R.layout.widget_item);
        rv.setTextViewText(R.id.plan_name, plan.planName);
        rv.setTextViewText(R.id.punched_days, ""+plan.getPunchedDays());
        rv.setTextViewText(R.id.consume_time, getConsumeTimeStr(plan));
        rv.setTextViewText(R.id.tv_progress, getProgressString(plan));
        // 设置intent，以区分点击了widget上的哪个item
        Intent fillInIntent;
        Uri data = Uri.parse("tomatodiary://detail/" + plan.id);
        fillInIntent = new Intent(Intent.ACTION_VIEW, data);
        fillInIntent.setPackage("top.glimpse.tomatoplan");
        fillInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The provider looks the tapped plan up by this id.
        fillInIntent.putExtra(TodayTodoWidgetProvider.EXTRA_ITEM_PID, (int) plan.id);
        rv.setOnClickFillInIntent(R.id.widget_item, fillInIntent);
        return rv;
    }

    @Override
    public int getViewTypeCount() {
        // Every row, including the hidden past-the-end one, uses widget_item.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        // True holds because getItemId returns the plan id rather than the position.
        return true;
    }

    @Override
    public void onCreate() {
        if (!mContext.getDatabasePath(PlanHandler.DB_NAME).exists()){
            //数据库文件不存在时不加载
            return;
        }
        mWidgetItems = PlanHandler.getInstance(mContext).getShowPlan();
    }

    @Override
    public void onDataSetChanged() {
        Log.i("TodayTodoRemoteViewsFactory","onDataSetChanged");
        if (!mContext.getDatabasePath(PlanHandler.DB_NAME).exists()){
            return;
        }
        // Runs after refreshWidget calls notifyAppWidgetViewDataChanged. If the database file is
        // missing, the previous list stays.
        mWidgetItems = PlanHandler.getInstance(mContext).getShowPlan();
    }

    @Override
    public void onDestroy() {
        if (mWidgetItems != null){
            // Emptying the list makes getCount return 0 for any call that still arrives.
            mWidgetItems.clear();
        }
    }
}
