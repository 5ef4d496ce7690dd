/*
 * Each test starts from cleared process state. FlutterConfig values are written either through its
 * setters or straight into the shared file through BaseConfig, and both paths read back the same.
 * Vibrator turns a level and custom times into a pattern array and plays it on the system
 * vibrator. Utils formats durations and builds MD5 hex strings.
 */
package top.glimpse.tomatoplan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

/** The settings shared with the main UI, vibration and the small library calls. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** The preferences file the main UI and FlutterConfig share. */
    static final String SHARED = "FUCK_YOU_FlutterSharedPreferences";

    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        Launcher.newProcess();
    }

    @Test
    public void flutterConfigReadsBackWhatIsWrittenAndDefaultsOtherwise() {
        // Defaults before anything is written: vibration on, level 2, the default theme colour,
        // and no custom vibration setting.
        assertTrue(FlutterConfig.getVibratorEnable());
        assertEquals(2, FlutterConfig.getVibratorLevel());
        assertEquals(0x673AB7, FlutterConfig.getThemeColor());
        assertNull(FlutterConfig.getVibratorSetting());

        FlutterConfig.setVibratorEnable(false);
        FlutterConfig.setVibratorLevel(0);
        FlutterConfig.setVibratorSetting(new Vibrator(300, 200, 3));
        // The theme colour goes straight into the shared file, so getThemeColor reads that file's
        // THEME_COLOR key.
        BaseConfig.putInt2(SHARED, "THEME_COLOR", 0x123456);

        assertFalse(FlutterConfig.getVibratorEnable());
        assertEquals(0, FlutterConfig.getVibratorLevel());
        assertEquals(0x123456, FlutterConfig.getThemeColor());
        Vibrator setting = FlutterConfig.getVibratorSetting();
        assertEquals(300, setting.vibratorTime);
        assertEquals(200, setting.restTime);
        assertEquals(3, setting.repeat);
    }

    @Test
    public void malformedOrPartialSettingsReadAsNullAndAValueOfAnotherTypeAsTheDefault() {
        // Truncated JSON, or JSON missing the repeat field, both read as null, so the custom
        // setting needs all three fields.
        BaseConfig.putString(SHARED, "VIBRATOR_SETTING", "{\"vibratorTime\":300,");
        assertNull(FlutterConfig.getVibratorSetting());
        BaseConfig.putString(SHARED, "VIBRATOR_SETTING", "{\"vibratorTime\":300,\"restTime\":200}");
        assertNull(FlutterConfig.getVibratorSetting());

        // A string stored under a key that is read as an int gives the default level 2 and does
        // not throw.
        BaseConfig.putString(SHARED, "VIBRATOR_LEVEL", "high");
        assertEquals(2, FlutterConfig.getVibratorLevel());
    }

    @Test
    public void vibratorPatternsForEachLevel() {
        // Level -1 uses the custom times: a leading 0, then one vibrate/rest pair for each repeat.
        // Repeat -1 or 0 still gives one pair, and repeat 3 gives 0 followed by 300,200 three
        // times.
        assertArrayEquals(new long[]{0, 300, 200}, Vibrator.getVibratorPattern(-1, 300, 200, -1));
        assertArrayEquals(new long[]{0, 300, 200}, Vibrator.getVibratorPattern(-1, 300, 200, 0));
        assertArrayEquals(new long[]{0, 300, 200, 300, 200, 300, 200}, Vibrator.getVibratorPattern(-1, 300, 200, 3));
        // Preset levels ignore the custom times. Level 0 gives three 200 ms pulses with 100 ms
        // gaps, level 1 and level 7 give three 500 ms pulses, and level 2 gives three 1000 ms
        // pulses with 500 ms gaps.
        assertArrayEquals(new long[]{0, 200, 100, 200, 100, 200}, Vibrator.getVibratorPattern(0, 0, 0, 0));
        assertArrayEquals(new long[]{0, 500, 500, 500, 500, 500}, Vibrator.getVibratorPattern(1, 0, 0, 0));
        assertArrayEquals(new long[]{0, 500, 500, 500, 500, 500}, Vibrator.getVibratorPattern(7, 0, 0, 0));
        assertArrayEquals(new long[]{0, 1000, 500, 1000, 500, 1000}, Vibrator.getVibratorPattern(2, 0, 0, 0));
    }

    @Test
    public void vibratorPlaysThePatternAndDropsACallWithinASecond() {
        ShadowVibrator device = shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));

        Vibrator.vibrator(app, -1, 300, 200, 0);
        assertArrayEquals(new long[]{0, 300, 200}, device.getPattern());
        assertEquals(0, device.getRepeat());

        // A second call within a second is dropped, so the device keeps the first pattern;
        // newProcess resets the lastTime this depends on.
        Vibrator.vibrator(app, 0, 0, 0, 0);
        assertArrayEquals(new long[]{0, 300, 200}, device.getPattern());
    }

    @Test
    public void utilsFormatTimesAndDigests() {
        // formatTime gives mm:ss under an hour and hh:mm:ss above it, as with 3725 s; formatTime2
        // takes minutes, so 125 gives 2 hours 5 minutes, and 0 gives "0".
        assertEquals("01:05", Utils.formatTime(65));
        assertEquals("01:02:05", Utils.formatTime(3725));
        assertEquals("2小时5分钟", Utils.formatTime2(125));
        assertEquals("45分钟", Utils.formatTime2(45));
        assertEquals("0", Utils.formatTime2(0));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Utils.encryptionMD5("abc".getBytes()));
    }

    @Test
    public void signMd5IsTheDigestOfTheFirstSignature() {
        Signature first = new Signature(new byte[]{1, 2, 3});
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{first, new Signature(new byte[]{4})};

        // The expected value is the lowercase MD5 hex of the bytes 1, 2, 3, the first signature;
        // the second signature is ignored.
        assertEquals("5289df737df57326fcdd22597afb1fac", Utils.getSignMd5Str(app));
    }
}
