package top.glimpse.tomatoplan;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The README's start: boots the app in Robolectric, opens MainActivity, makes plan.db from the
 * shipped schema and the SQL file named by -Drows, adds a Today widget and prints what it shows.
 * Not part of the test suite: run it with mvn test -Dtest=WidgetHost -Drows=FILE.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetHost {
    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Launcher.planDb(new String(Files.readAllBytes(Paths.get(System.getProperty("rows"))), StandardCharsets.UTF_8));
        int widget = Launcher.addWidget();
        View view = Launcher.widgetView(widget);
        System.out.println("== Today widget: " + Launcher.text(view, R.id.tv_category) + " ==");
        for (String row : Launcher.rows(widget)) {
            System.out.println(row);
        }
        if (view.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE) {
            System.out.println(Launcher.text(view, R.id.empty_view));
        }
    }
}
