/*
 * Checks that the app boots from its manifest under Robolectric. The Application it creates is the
 * one MyApplication.getInstance returns, the launch intent resolves to MainActivity and that
 * activity starts, the category picker stays open once plan.db exists, and the widget layouts
 * inflate with the view ids the widget code looks up.
 */
package top.glimpse.tomatoplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import top.glimpse.tomatoplan.widget.SelectCategoryActivity;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Before
    public void newProcess() {
        // Drops singletons and cached holders that another test in the same JVM may have left.
        Launcher.newProcess();
    }

    @Test
    public void bootsFromTheManifestLaunchesAndInflatesTheWidget() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertEquals(app, MyApplication.getInstance());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(MainActivity.class, launch).setup().get());

        // An empty extra SQL string creates plan.db from the shipped schema alone, before the
        // picker opens.
        Launcher.planDb("");
        assertFalse(Robolectric.buildActivity(SelectCategoryActivity.class).setup().get().isFinishing());

        View widget = LayoutInflater.from(app).inflate(R.layout.widget_layout, null);
        assertNotNull(widget.findViewById(R.id.list_todo));
        assertNotNull(widget.findViewById(R.id.iv_refresh));
        View item = LayoutInflater.from(app).inflate(R.layout.widget_item, null);
        assertEquals(R.id.widget_item, item.getId());
    }
}
