/*
 * Holds one plan with its tomato records and decides whether its target for the current period is
 * met. Progress counts or sums the done tomatoes that started after the start of today, for daily
 * and selected-day plans, or after the start of this week, for weekly plans. A top-level plan also
 * takes in its sub-plans' tomatoes, found by scanning PlanHandler.allPlans, so that shared list
 * must be loaded before isPunched or the progress getters run. Start times are parsed from text
 * into epoch milliseconds for these comparisons.
 */
package top.glimpse.tomatoplan;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Plan {

    public static final int TARGET_TYPE_FREQUENCY=0; //目标类型：番茄数量
    public static final int TARGET_TYPE_TIME=1; //目标类型：专注时间
    static int REPEAT_DAILY=1; //重复模式：每天
    static int REPEAT_WEEKLY=2; //重复模式：每周
    static int REPEAT_SELECTED_DAYS=5; //重复模式：每周的星期几
    private static final String TAG = "Plan";
    /**
     * fatherId value of a top-level plan; a sub-plan holds its parent's id instead.
     */
    static int NO_FATHER_ID=-1;

    public long id;

    public String planName;

    public int consumeTime;

    public List<Tomato> tomatos;

    public int fatherId=NO_FATHER_ID;

    public boolean isDone=false; //计划是否完成

    public int targetType=TARGET_TYPE_TIME; //目标类型：专注时间
    public int targetFrequency=1;           //目标番茄数量，默认为1
    public int targetTime=25;               //目标专注时间，默认25分钟
    public int repeat=REPEAT_DAILY;         //重复模式：每天
    public String repeatWeekSelectedDay;    //重复的星期几

    public Plan(long id, String planName, int consumeTime, List<Tomato> tomatos, boolean isDone, int fatherId, int targetType, int targetFrequency, int targetTime, int repeat, String repeatWeekSelectedDay) {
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
    }


    private static long ONE_DAY_TIME_MILLIS =1000*60*60*24;
    private static long EIGHT_HOUR_MILLIS=1000*60*60*8;

    //当天零点（东八区）的时间戳
    private static long getThisDayStart() {
        long today_start= System.currentTimeMillis()+(EIGHT_HOUR_MILLIS);
        // Adding eight hours turns the instant into UTC+8 wall-clock time, the modulo drops the
        // time of day, and subtracting eight hours gives the epoch value again. Example: 20:00 UTC
        // is 04:00 the next day in UTC+8; shifted and reduced it becomes 00:00 of that next day,
        // and minus eight hours it is 16:00 UTC, that day's midnight in UTC+8.
        today_start=today_start-(today_start%ONE_DAY_TIME_MILLIS)-(EIGHT_HOUR_MILLIS);

        return today_start;
    }
    /**
     * DAY_OF_WEEK is Sunday=1 to Saturday=7 whatever setFirstDayOfWeek says, so this counts the
     * days since Monday from it. Example: Wednesday (4) adds -2 days. HOUR_OF_DAY, MINUTE and
     * SECOND are subtracted; milliseconds keep their current value.
     */
    public static long getThisWeekFirstDay() {
        Calendar weekFirstDayTime = Calendar.getInstance();
        weekFirstDayTime.setTime(new Date());
        weekFirstDayTime.setFirstDayOfWeek(Calendar.MONDAY);
        weekFirstDayTime.add(Calendar.DATE, -((weekFirstDayTime.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        weekFirstDayTime.add(Calendar.HOUR_OF_DAY, -weekFirstDayTime.get(Calendar.HOUR_OF_DAY));
        weekFirstDayTime.add(Calendar.MINUTE, -weekFirstDayTime.get(Calendar.MINUTE));
        weekFirstDayTime.add(Calendar.SECOND, -weekFirstDayTime.get(Calendar.SECOND));
        return weekFirstDayTime.getTime().getTime();
    }

    public static long getTimeStamp(String dateStr) {
        // Parses in the device's default time zone; start times are expected in this shape,
        // milliseconds included, so they can be compared with the period starts.
        SimpleDateFormat sf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date date=null;
        try {
            date=sf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    public static String getTomatoDay(String dateStr){
        // Returns the text before the first space, so a start time in the getTimeStamp format
        // yields its yyyy-MM-dd part; text with no space comes back whole.
        String date[]=dateStr.split(" ");
        return date[0];
    }

    public int getPunchedDays(){
        if(tomatos==null)return 0;
        // A set, so that several done tomatoes on the same date count as one punched day.
        Set<String> daySet=new HashSet<>();
        for (int i = 0; i < tomatos.size(); i++) {
            if (tomatos.get(i).isDone)
                daySet.add(getTomatoDay(tomatos.get(i).startTime));
        }
        return daySet.size();
    }

    public int getAllTimesToday(){
        List<Tomato> allTomatoes = new ArrayList<Tomato>();
        allTomatoes.addAll(tomatos);
        // Only a top-level plan folds in its sub-plans' tomatoes, so a sub-plan's progress covers
        // just its own records.
        if (fatherId==NO_FATHER_ID) {
            List<Plan> subTasks = getSubTasks(id);
            for (int i = 0; i < subTasks.size(); i++) {
                allTomatoes.addAll(subTasks.get(i).tomatos);
            }
        }
        if (allTomatoes.size() == 0)
            return 0;
        int todayTimes = 0;
        for (int i = 0; i < allTomatoes.size(); i++) {
            if (allTomatoes.get(i).isDone){
                Log.i(TAG, "" + allTomatoes.get(i).startTime);

                boolean flag=true;
                // A repeat value other than the three known ones leaves flag true, so every done
                // tomato counts whatever its date.
                if (repeat==REPEAT_DAILY || repeat==REPEAT_SELECTED_DAYS){
                    flag = getTimeStamp(allTomatoes.get(i).startTime) > getThisDayStart();
                } else if (repeat==REPEAT_WEEKLY){
                    flag =  getTimeStamp(allTomatoes.get(i).startTime) > getThisWeekFirstDay();

                }
                // Example: done tomatoes with time 25 and 15 that started after today's start give
                // 40 for a daily plan.
                if (flag)
                    todayTimes += allTomatoes.get(i).time;
            }
        }
        return todayTimes;

    }

    /**
     * Uses the same tomato selection and period test as getAllTimesToday, but counts done tomatoes
     * instead of summing their time.
     */
    public int getTodayPunchedFreq(){
        List<Tomato> allTomatoes = new ArrayList<Tomato>();
        allTomatoes.addAll(tomatos);
        if (fatherId==NO_FATHER_ID) {
            List<Plan> subTasks = getSubTasks(id);
            for (int i = 0; i < subTasks.size(); i++) {
                allTomatoes.addAll(subTasks.get(i).tomatos);
            }
        }
        if (allTomatoes.size() == 0)
            return 0;
        int todayPunchedFreq = 0;
        for (int i = 0; i < allTomatoes.size(); i++) {
            if (allTomatoes.get(i).isDone){
                Log.i(TAG, "" + allTomatoes.get(i).startTime);

                boolean flag = true;
                if (repeat==REPEAT_DAILY || repeat==REPEAT_SELECTED_DAYS){
                    flag = getTimeStamp(allTomatoes.get(i).startTime) > getThisDayStart();
                } else if (repeat==REPEAT_WEEKLY){
                    flag =  getTimeStamp(allTomatoes.get(i).startTime) > getThisWeekFirstDay();
                }
                if (flag)
                    todayPunchedFreq ++ ;
            }
        }
        return todayPunchedFreq;
    }

    public List<Plan> getSubTasks(long id){
        List<Plan> subTasks=new ArrayList<>();
        for (int i = 0; i < PlanHandler.allPlans.size(); i++) {
            // The int fatherId is widened to long for the comparison; the result reflects whatever
            // PlanHandler.allPlans holds at call time.
            if (PlanHandler.allPlans.get(i).fatherId==id)
                subTasks.add(PlanHandler.allPlans.get(i));
        }
        return subTasks;
    }

    public boolean isFatherPlan(){
        return fatherId==NO_FATHER_ID;
    }

    public boolean isPunched(){
        // Example: a frequency plan with targetFrequency 2 is punched once two done tomatoes fall
        // in the current period; a targetType other than the two constants is never punched.
        if(this.targetType==TARGET_TYPE_FREQUENCY){
            return (this.getTodayPunchedFreq() >= this.targetFrequency);
        }else if(this.targetType==TARGET_TYPE_TIME){
            return this.getAllTimesToday()>=this.targetTime;
        }
        return false;
    }
}
