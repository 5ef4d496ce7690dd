/*
 * Static helpers read and write typed values in named SharedPreferences files, opened in private
 * mode through the application instance. When the underlying call throws, each getter falls back
 * to the caller's default and each setter returns silently, both logging the file name.
 */
package top.glimpse.tomatoplan;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public abstract class BaseConfig {
    private static final String TAG = "BaseConfig";

    /**
     * If a key holds a value of another type, SharedPreferences throws ClassCastException; it is
     * caught here and def is returned, so callers never see the exception.
     */
    public static boolean getBoolean2(String spName, String key, boolean def) {
        try {
            return getSp(spName).getBoolean(key, def);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getBoolean: " + spName);
            return def;
        }
    }

    public static int getInt2(String spName, String key, int def) {
        try {
            return getSp(spName).getInt(key, def);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getInt: " + spName);
            return def;
        }
    }

    public static String getString2(String spName, String key, String def) {
        try {
            return getSp(spName).getString(key, def);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "getString: " + spName);
            return def;
        }
    }

    /**
     * commit() writes synchronously on the calling thread before returning, and its boolean result
     * is ignored.
     */
    public static void putBoolean2(String spName, String key, boolean b) {
        try {
            getEditor(spName).putBoolean(key, b).commit();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "putBoolean: " + spName);
        }
    }

    public static void putInt2(String spName, String key, int n) {
        try {
            getEditor(spName).putInt(key, n).commit();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "putInt: " + spName);
        }
    }

    private static SharedPreferences.Editor getEditor(String spName) {
        return getSp(spName).edit();
    }

    /**
     * The application instance is fetched on every call rather than cached, so every helper above
     * depends on it.
     */
    private static SharedPreferences getSp(String spName) {
        Context context = MyApplication.getInstance();
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static void putString(String spName, String key, String s) {
        try {
            getEditor(spName).putString(key, s).commit();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "putString: " + spName);
        }
    }

}
