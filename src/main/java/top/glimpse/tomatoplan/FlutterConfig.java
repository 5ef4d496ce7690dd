/*
 * Reads and writes theme and vibration settings in one SharedPreferences file through BaseConfig's
 * helpers, logging each value. Scalar settings use plain typed keys. The custom vibration pattern
 * is packed into a single JSON string holding vibratorTime, restTime and repeat, and is rebuilt
 * into a Vibrator on read. Reads fall back to fixed defaults when a key is missing.
 */
package top.glimpse.tomatoplan;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class FlutterConfig extends BaseConfig {
    private static final String FLUTTER_SETTING = "FUCK_YOU_FlutterSharedPreferences";
    private static final String THEME_COLOR = "THEME_COLOR";

    private static final String VIBRATOR_ENABLE = "VIBRATOR_ENABLE";
    private static final String VIBRATOR_LEVEL = "VIBRATOR_LEVEL";
    private static final String VIBRATOR_SETTING = "VIBRATOR_SETTING";

    public static int getThemeColor() {
        // The default 0x673AB7 is returned until a color is stored; its top byte is zero, so it
        // carries no alpha component.
        int result = getInt2(FLUTTER_SETTING, THEME_COLOR, 0x673AB7);
        Log.i("FLUTTER_SETTING", "" + result);
        return result;
    }

    public static boolean getVibratorEnable() {
        boolean result = getBoolean2(FLUTTER_SETTING, VIBRATOR_ENABLE, true);
        Log.i("FlutterConfig", "getVibratorEnable：" + result);
        return result;
    }

    public static void setVibratorEnable(boolean enable) {
        Log.i("FlutterConfig", "setVibratorEnable：" + enable);
        putBoolean2(FLUTTER_SETTING, VIBRATOR_ENABLE, enable);
    }

    public static int getVibratorLevel() {
        // Falls back to Vibrator.VIBRATOR_HIGH, the preset with 1000 ms pulses.
        int result = getInt2(FLUTTER_SETTING, VIBRATOR_LEVEL, Vibrator.VIBRATOR_HIGH);
        Log.i("FlutterConfig", "getVibratorLevel：" + result);
        return result;
    }

    public static void setVibratorLevel(int level) {
        Log.i("FlutterConfig", "setVibratorLevel：" + level);
        putInt2(FLUTTER_SETTING, VIBRATOR_LEVEL, level);
    }

    public static Vibrator getVibratorSetting() {
        // Returns null both when nothing was saved and when the stored JSON is malformed or lacks
        // any of the three keys, because getInt throws JSONException in those cases.
        String result = getString2(FLUTTER_SETTING, VIBRATOR_SETTING, null);
        Log.i("FlutterConfig", "getVibratorSetting：" + result);
        if (result == null) return null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            int vibratorTime = jsonObject.getInt("vibratorTime");
            int restTime = jsonObject.getInt("restTime");
            int repeat = jsonObject.getInt("repeat");

            return new Vibrator(vibratorTime, restTime, repeat);

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setVibratorSetting(Vibrator vibrator) {
        // vibrator must be non-null, because this log line dereferences it before the try block.
        Log.i("FlutterConfig", "setVibratorSetting：" + vibrator.vibratorTime + "," + vibrator.restTime + "," + vibrator.repeat);
        try {
            JSONObject vibratorJson = new JSONObject();
            vibratorJson.put("vibratorTime", vibrator.vibratorTime);
            vibratorJson.put("restTime", vibrator.restTime);
            vibratorJson.put("repeat", vibrator.repeat);
            putString(FLUTTER_SETTING, VIBRATOR_SETTING, vibratorJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
