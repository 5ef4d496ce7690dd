/*
 * Tests how a plan counts its tomatoes: which done tomatoes fall in the period its repeat sets,
 * how a top-level plan adds in its sub-plans, and when it counts as punched by count or by
 * minutes. Plans are built in memory. PlanHandler.allPlans is the list in which sub-plans are
 * found, so setup empties it and one test fills it.
 */
package top.glimpse.tomatoplan.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import top.glimpse.tomatoplan.Launcher;
import top.glimpse.tomatoplan.TimeUtils;
import top.glimpse.tomatoplan.db.PlanHandler;

@RunWith(RobolectricTestRunner.class)
public class PlanTest {
    @Before
    public void newProcess() {
        Launcher.newProcess();
        PlanHandler.allPlans = new ArrayList<>();
    }

    static Tomato tomato(int minutes, long at, boolean isDone) {
        // Formats the start time in the default time zone, in the pattern stored startTimes use.
        return new Tomato(minutes, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(at)), isDone, 1, false, "");
    }

    static Plan plan(long id, int fatherId, int targetType, int repeat, Tomato... tomatos) {
        // Every plan here has target frequency 2 and target time 30, so isPunched needs two done
        // tomatoes or 30 minutes in the period.
        return new Plan(id, "p", 25, new ArrayList<>(Arrays.asList(tomatos)), false, fatherId, targetType, 2, 30, repeat, "", 1);
    }

    /** A plan of this repeat with a done tomato of 10 minutes inside the window, 20 before it and an undone one. */
    static Plan aroundWindow(int repeat, long windowStart) {
        return plan(1, Plan.DEFAULT_FATHER_ID, Plan.TARGET_TYPE_FREQUENCY, repeat,
                tomato(10, windowStart + 1000, true), tomato(20, windowStart - 1000, true), tomato(40, windowStart + 1000, false));
    }

    @Test
    public void eachRepeatCountsOnlyTheDoneTomatoesOfItsPeriod() {
        long[][] windows = {
                {Plan.REPEAT_EVERYDAY, TimeUtils.INSTANCE.getThisDayStart()},
                {Plan.REPEAT_WEEK_SELECTED_DAY, TimeUtils.INSTANCE.getThisDayStart()},
                {Plan.REPEAT_EVERYWEEK, TimeUtils.INSTANCE.getThisWeekFirstDay()},
                {Plan.REPEAT_EVERYMONTH, TimeUtils.INSTANCE.getThisMonthFirstDay()}};
        for (long[] window : windows) {
            // Each of these repeats counts only the 10-minute tomato: the 20-minute one starts a
            // second before the window and the 40-minute one is not done.
            Plan plan = aroundWindow((int) window[0], window[1]);
            assertEquals("repeat " + window[0], 1, plan.getTodayPunchedFreq());
            assertEquals("repeat " + window[0], 10, plan.getAllTimesToday());
        }
        // Long-term and no-repeat plans have no window, so both done tomatoes count: 2 tomatoes
        // and 10 + 20 = 30 minutes.
        for (int repeat : new int[]{Plan.REPEAT_LONGTERM, Plan.REPEAT_NULL}) {
            Plan plan = aroundWindow(repeat, TimeUtils.INSTANCE.getThisDayStart());
            assertEquals(2, plan.getTodayPunchedFreq());
            assertEquals(30, plan.getAllTimesToday());
        }
    }

    @Test
    public void aWeeklyPlanCountsFromMondayMidnight() {
        Calendar monday = Calendar.getInstance();
        monday.set(Calendar.HOUR_OF_DAY, 0);
        monday.set(Calendar.MINUTE, 0);
        monday.set(Calendar.SECOND, 0);
        monday.set(Calendar.MILLISECOND, 0);
        // DAY_OF_WEEK is 1 on Sunday, giving (1 + 5) % 7 = 6 days back to Monday; Monday (2) gives
        // 0 and Saturday (7) gives 5.
        monday.add(Calendar.DATE, -((monday.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        long weekStart = monday.getTimeInMillis();
        assertEquals(1, aroundWindow(Plan.REPEAT_EVERYWEEK, weekStart).getTodayPunchedFreq());

        // The older copy of the plan counts its week the same way.
        List<top.glimpse.tomatoplan.Tomato> olderTomatoes = new ArrayList<>();
        for (long at : new long[]{weekStart + 1000, weekStart - 1000}) {
            olderTomatoes.add(ReflectionHelpers.callConstructor(top.glimpse.tomatoplan.Tomato.class, ClassParameter.from(int.class, 10),
                    ClassParameter.from(String.class, tomato(10, at, true).startTime), ClassParameter.from(boolean.class, true)));
        }
        // Of the older plan's two done tomatoes, only the one after Monday midnight counts: 10
        // minutes.
        top.glimpse.tomatoplan.Plan older = new top.glimpse.tomatoplan.Plan(1, "p", 25, olderTomatoes,
                false, 2, Plan.TARGET_TYPE_FREQUENCY, 1, 0, Plan.REPEAT_EVERYWEEK, "");
        assertEquals(10, older.getAllTimesToday());
    }

    @Test
    public void aTopLevelPlanAlsoCountsItsSubPlansTomatoes() {
        long now = System.currentTimeMillis();
        Plan father = plan(1, Plan.DEFAULT_FATHER_ID, Plan.TARGET_TYPE_FREQUENCY, Plan.REPEAT_EVERYDAY, tomato(5, now, true));
        Plan sub = plan(2, 1, Plan.TARGET_TYPE_FREQUENCY, Plan.REPEAT_EVERYDAY, tomato(7, now, true));
        Plan subOfSub = plan(3, 2, Plan.TARGET_TYPE_FREQUENCY, Plan.REPEAT_EVERYDAY, tomato(9, now, true));
        PlanHandler.allPlans = new ArrayList<>(Arrays.asList(father, sub, subOfSub));

        // The father adds its direct sub-plan but not that sub-plan's own sub-plan: 2 tomatoes and
        // 5 + 7 = 12 minutes, not 21.
        assertEquals(2, father.getTodayPunchedFreq());
        assertEquals(12, father.getAllTimesToday());
        assertEquals(1, sub.getTodayPunchedFreq());
        assertFalse(sub.isFatherPlan());
    }

    @Test
    public void aPlanIsPunchedByCountOrByMinutesAndPunchedDaysAreDistinctDays() {
        long now = System.currentTimeMillis();
        long twoDaysAgo = now - 2 * TimeUtils.ONE_DAY_TIME_MILLIS;
        Plan byCount = plan(1, Plan.DEFAULT_FATHER_ID, Plan.TARGET_TYPE_FREQUENCY, Plan.REPEAT_EVERYDAY,
                tomato(25, now, true), tomato(25, twoDaysAgo, true), tomato(25, twoDaysAgo, true));
        // Today holds one tomato against a target of 2, so the plan is not punched; a second one
        // today punches it. Punched days counts distinct days, so four tomatoes on two days give
        // 2.
        assertFalse(byCount.isPunched());
        byCount.tomatos.add(tomato(25, now, true));
        assertTrue(byCount.isPunched());
        assertEquals(2, byCount.getPunchedDays());

        // By time, 29 minutes falls short of the 30 target and one more minute meets it.
        Plan byTime = plan(2, Plan.DEFAULT_FATHER_ID, Plan.TARGET_TYPE_TIME, Plan.REPEAT_EVERYDAY, tomato(29, now, true));
        assertFalse(byTime.isPunched());
        byTime.tomatos.add(tomato(1, now, true));
        assertTrue(byTime.isPunched());

        // Target type 2 is neither by count nor by time, and the plan is not punched even at 198
        // minutes.
        Plan otherType = plan(3, Plan.DEFAULT_FATHER_ID, 2, Plan.REPEAT_EVERYDAY, tomato(99, now, true), tomato(99, now, true));
        assertFalse(otherType.isPunched());
    }
}
