package top.glimpse.tomatoplan;

import android.app.Activity;

/**
 * The launcher activity, opened by the widget and the notifications. The app's main UI, which runs
 * here in the full app, is not part of this code.
 */
public class MainActivity extends Activity {
}
