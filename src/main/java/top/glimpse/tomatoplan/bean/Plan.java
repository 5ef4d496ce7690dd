/*
 * Models a plan with its tomato records and decides whether the plan's target for the current
 * period is met. getTodayPunchedFreq and getAllTimesToday first gather the plan's own tomatoes.
 * For a top-level plan they also add the tomatoes of every plan in PlanHandler.allPlans whose
 * fatherId equals its id. They keep only finished tomatoes inside the period chosen by repeat,
 * then count them or sum their time. isPunched compares that result with targetFrequency or
 * targetTime, depending on targetType. Sub-plan lookup reads the shared static list, so it sees
 * only what was last loaded into it.
 */
package top.glimpse.tomatoplan.bean;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import top.glimpse.tomatoplan.TimeUtils;
import top.glimpse.tomatoplan.db.PlanHandler;

public class Plan {
    private static final String TAG = "Plan";

    /**
     * targetType values: frequency compares the number of finished tomatoes, while time compares
     * the sum of their time fields.
     */
    public static final int TARGET_TYPE_FREQUENCY = 0;
    public static final int TARGET_TYPE_TIME = 1;

    /**
     * A fatherId equal to this marks a top-level plan; a sub-plan stores its parent's id instead.
     */
    public static int DEFAULT_FATHER_ID = -1;

    //重复方式：空、每天、每周、长期监督、每月
    public static int REPEAT_NULL = 0; //无
    public static int REPEAT_EVERYDAY = 1; //每天
    public static int REPEAT_EVERYWEEK = 2; //每周
    public static int REPEAT_LONGTERM = 3; //长期监督
    public static int REPEAT_EVERYMONTH = 4; //每月
    /**
     * For this repeat mode, getShowPlan lists the plan only when today's day number (Monday=1 to
     * Sunday=7) appears in repeatWeekSelectedDay.
     */
    public static int REPEAT_WEEK_SELECTED_DAY = 5; //每周指定日期


    public long id;
    public String planName;
    public int consumeTime;
    /**
     * Holds tomato records whose pid is this plan's id. getPlanList fills this list; getPlan
     * leaves it empty.
     */
    public List<Tomato> tomatos;
    public boolean isDone;

    /**
     * Holds DEFAULT_FATHER_ID for a top-level plan, otherwise the parent's id; compared with the
     * long id in getSubTasks after widening.
     */
    public int fatherId;

    public int targetType;
    public int targetFrequency;
    public int targetTime;
    public int repeat;
    public String repeatWeekSelectedDay;

    /**
     * Category id, compared against the widget's selected category in PlanHandler.getShowPlan.
     */
    public int cid;

    public Plan(long id, String planName, int consumeTime, List<Tomato> tomatos, boolean isDone, int fatherId, int targetType, int targetFrequency, int targetTime, int repeat, String repeatWeekSelectedDay, int cid) {
        this.id = id;
        this.planName = planName;
        this.consumeTime = consumeTime;
        this.tomatos = tomatos;
        this.isDone = isDone;
        this.fatherId = fatherId;
        this.targetType = targetType;
        this.targetFrequency = targetFrequency;
        this.targetTime = targetTime;
        this.repeat = repeat;
        this.repeatWeekSelectedDay = repeatWeekSelectedDay;
        this.cid = cid;
    }

    /**
     * Keeps the text before the first space as the day key, so "A B" gives "A"; a value with no
     * space comes back whole, and a null value throws NullPointerException.
     */
    public static String getTomatoDay(String startTime) {
        String[] strings = startTime.split(" ");
        return strings[0];
    }

    /**
     * Counts distinct day keys among finished tomatoes, so two finished tomatoes on the same day
     * count once. Only this plan's own tomatoes are counted, not those of sub-plans; a null list
     * gives 0.
     */
    public int getPunchedDays() {
        if (tomatos == null) return 0;
        Set<String> punchedTomatos = new HashSet<>();
        for (int tomatoI = 0; tomatoI < tomatos.size(); tomatoI++) {
            if (tomatos.get(tomatoI).isDone) {
                punchedTomatos.add(getTomatoDay(tomatos.get(tomatoI).startTime));
            }
        }
        return punchedTomatos.size();
    }

    /**
     * 计算今日已完成的时间
     */
    public int getAllTimesToday() {
        List<Tomato> tomatosToday = new ArrayList<>();

        // 加入所有该计划下的子任务的tomatos
        tomatosToday.addAll(tomatos);
        // Merges sub-plan tomatoes only for a top-level plan, so work logged under children counts
        // toward the parent's target.
        if (fatherId == DEFAULT_FATHER_ID) {
            for (Plan p :
                    getSubTasks(id)) {
                tomatosToday.addAll(p.tomatos);
            }
        }

        if (tomatosToday.size() == 0) return 0;
        int allTimes = 0;
        for (int tomatoI = 0; tomatoI < tomatosToday.size(); tomatoI++) {
            if (tomatosToday.get(tomatoI).isDone) {
                Log.i(TAG, "" + tomatosToday.get(tomatoI).startTime);
                // Period filter. Daily and selected-weekday plans keep tomatoes after the start of
                // today, weekly plans after the first day of this week, and monthly plans after
                // the first day of this month. REPEAT_NULL and REPEAT_LONGTERM keep every finished
                // tomato. The parent's repeat applies to sub-plan tomatoes too.
                if (repeat == REPEAT_EVERYDAY || repeat == REPEAT_WEEK_SELECTED_DAY) {
                    // The test is <=, so a tomato stamped exactly at the boundary is skipped.
                    if (TimeUtils.INSTANCE.getTimeStamp(tomatosToday.get(tomatoI).startTime) <= TimeUtils.INSTANCE.getThisDayStart()) {
                        continue;
                    }
                } else if (repeat == REPEAT_EVERYWEEK) {
                    if (TimeUtils.INSTANCE.getTimeStamp(tomatosToday.get(tomatoI).startTime) <= TimeUtils.INSTANCE.getThisWeekFirstDay())
                        continue;
                } else if (repeat == REPEAT_EVERYMONTH) {
                    if (TimeUtils.INSTANCE.getTimeStamp(tomatosToday.get(tomatoI).startTime) <= TimeUtils.INSTANCE.getThisMonthFirstDay())
                        continue;
                }
                // Adds each surviving tomato's time; for example, two finished tomatoes of 25
                // inside the period give 50.
                allTimes +=
                        tomatosToday
                                .get(tomatoI).time;
            }
        }
        return allTimes;
    }


    /**
     * 计算今日已完成的番茄数
     */
    public int getTodayPunchedFreq() {
        List<Tomato> tomatosToday = new ArrayList<>();

        // 加入所有该计划下的子任务的tomatos
        tomatosToday.addAll(tomatos);
        // Gathers the same set as getAllTimesToday, so the count and the time total always cover
        // the same tomatoes.
        if (fatherId == DEFAULT_FATHER_ID) {
            for (Plan p :
                    getSubTasks(id)) {
                tomatosToday.addAll(p.tomatos);
            }
        }

        if (tomatosToday.size() == 0) return 0;
        int count = 0;

        for (int tomatoI = 0; tomatoI < tomatosToday.size(); tomatoI++) {
            if (tomatosToday.get(tomatoI).isDone) {
                Log.i(TAG, "" + tomatosToday.get(tomatoI).startTime);
                // 过滤非今日的
                if (repeat == REPEAT_EVERYDAY || repeat == REPEAT_WEEK_SELECTED_DAY) {
                    if (TimeUtils.INSTANCE.getTimeStamp(tomatosToday.get(tomatoI).startTime) <= TimeUtils.INSTANCE.getThisDayStart()) {
                        continue;
                    }
                } else if (repeat == REPEAT_EVERYWEEK) {
                    if (TimeUtils.INSTANCE.getTimeStamp(tomatosToday.get(tomatoI).startTime) <= TimeUtils.INSTANCE.getThisWeekFirstDay())
                        continue;
                } else if (repeat == REPEAT_EVERYMONTH) {
                    if (TimeUtils.INSTANCE.getTimeStamp(tomatosToday.get(tomatoI).startTime) <= TimeUtils.INSTANCE.getThisMonthFirstDay())
                        continue;
                }
                // Counts tomatoes, not days: three finished tomatoes today in a daily plan give 3.
                count++;
            }
        }

        return count;
    }

    /**
     * Linear scan of the static list, using the id argument rather than this.id. Each call returns
     * a new list, which is empty when nothing has been loaded yet.
     */
    public List<Plan> getSubTasks(long id) {
        List<Plan> subPlans = new ArrayList<>();

        for (int planI = 0; planI < PlanHandler.allPlans.size(); planI++) {
            if (PlanHandler.allPlans.get(planI).fatherId == id) {
                subPlans.add(PlanHandler.allPlans.get(planI));
            }
        }
        return subPlans;
    }

    /**
     * Example: with targetFrequency 4 and 3 finished tomatoes in the period, this returns false;
     * an unknown targetType always returns false.
     */
    public boolean isPunched() {
        if (targetType == TARGET_TYPE_FREQUENCY) {
            return getTodayPunchedFreq() >= targetFrequency;
        } else if (targetType == TARGET_TYPE_TIME) {
            return getAllTimesToday() >= targetTime;
        } else {
            return false;
        }
    }

    public boolean isFatherPlan() {
        return fatherId == DEFAULT_FATHER_ID;
    }
}
