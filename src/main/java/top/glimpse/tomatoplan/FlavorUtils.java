/*
 * Holds lifecycle, upgrade and statistics hooks, each with an empty body, so every call returns at
 * once with no effect; EventStatUtils routes its stat and statError calls here.
 */
package top.glimpse.tomatoplan;

import android.content.Context;

import java.util.Map;

public class FlavorUtils {

    public static void checkUpgrade() {
    }

    public static void initFlavor(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void stat(Context context, String eventId, Map<String, String> kw) {
    }

    public static void statError(Context context, String label) {
    }
}
