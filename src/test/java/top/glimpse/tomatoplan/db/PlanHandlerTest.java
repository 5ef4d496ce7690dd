package top.glimpse.tomatoplan.db;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import top.glimpse.tomatoplan.Launcher;
import top.glimpse.tomatoplan.bean.Category;
import top.glimpse.tomatoplan.bean.Plan;
import top.glimpse.tomatoplan.widget.WidgetMMKV;

@RunWith(RobolectricTestRunner.class)
public class PlanHandlerTest {
    @Before
    public void newProcess() {
        Launcher.newProcess();
    }

    static String plan(int id, String days, int cid) {
        return "INSERT INTO plan (_id, name, consumeTime, targetType, targetFrequency, targetTime, repeat, repeatWeekSelectedDay, cid, sortIndex)"
                + " VALUES (" + id + ", 'p" + id + "', 25, 0, 1, 0, 5, '" + days + "', " + cid + ", " + id + ");";
    }

    static List<Long> shown() {
        List<Long> ids = new ArrayList<>();
        for (Plan plan : PlanHandler.getInstance(RuntimeEnvironment.getApplication()).getShowPlan()) {
            ids.add(plan.id);
        }
        return ids;
    }

    @Test
    public void showPlanKeepsTodaysWeekdaysAndTheSelectedCategory() throws Exception {
        // The locale's week starts on Sunday, so Monday is 1 and Sunday 7.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        String today1 = String.valueOf(today == 0 ? 7 : today);
        Launcher.planDb(plan(1, "1234567".replace(today1, ""), 1) + plan(2, today1, 1) + plan(3, "1234567", 2) + plan(4, "1234567", -1));

        assertEquals(List.of(2L, 3L, 4L), shown());
        // The weekday numbers do not depend on the locale's first day of the week.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(List.of(2L, 3L, 4L), shown());
            assertEquals(3, top.glimpse.tomatoplan.PlanHandler.getInstance(RuntimeEnvironment.getApplication()).getShowPlan().size());
        } finally {
            Locale.setDefault(locale);
        }
        // Every cursor the loads opened is closed again.
        assertEquals(List.of(), ShadowCloseGuard.getErrors());
        WidgetMMKV.INSTANCE.setSelectedCategory(new Category(-1, "收集箱", 0));
        assertEquals(List.of(4L), shown());
        WidgetMMKV.INSTANCE.setSelectedCategory(new Category(2, "学习", 2));
        assertEquals(List.of(3L), shown());
    }
}
