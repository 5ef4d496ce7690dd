/*
 * Forwards analytics events and error labels to FlavorUtils, so callers depend only on this class
 * while FlavorUtils decides what is reported.
 */
package top.glimpse.tomatoplan;

import android.content.Context;

import java.util.Map;

public class EventStatUtils {
    /**
     * These values match the names of the two forwarding methods below.
     */
    public static final String METHOD_STAT = "stat";
    public static final String METHOD_STAT_ERROR = "statError";

    public static void stat(Context context, String eventId, Map<String, String> kw) {
        FlavorUtils.stat(context, eventId, kw);
    }

    public static void statError(Context context, String label) {
        FlavorUtils.statError(context, label);
    }
}
