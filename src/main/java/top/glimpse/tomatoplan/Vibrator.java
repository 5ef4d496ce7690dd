/*
 * Builds and plays vibration patterns in Android's format: a leading delay, then alternating on
 * and off durations in milliseconds. Three preset levels map to fixed patterns. VIBRATOR_CUSTOM
 * builds a pattern from a pulse length, a gap and a repeat count. Instances only carry those three
 * custom values, which FlutterConfig stores, and getVibratorPattern returns the same arrays that
 * vibrator plays.
 */
package top.glimpse.tomatoplan;

import android.app.Service;
import android.content.Context;

public class Vibrator {
    public static final int VIBRATOR_SOFT = 0;
    public static final int VIBRATOR_MIDDLE = 1;
    public static final int VIBRATOR_HIGH = 2;
    public static final int VIBRATOR_CUSTOM = -1;

    /**
     * Holds the time of the last accepted vibrator call, shared by all callers; any call made
     * within 1000 ms of it is dropped.
     */
    private static long lastTime = 0;

    public int vibratorTime;
    public int restTime;
    public int repeat;

    public Vibrator(int vibratorTime, int restTime, int repeat) {
        this.vibratorTime = vibratorTime;
        this.restTime = restTime;
        this.repeat = repeat;
    }

    public static long[] getVibratorPattern(int vibratorLevel, int vibratorTime, int restTime, int repeat) {
        if (vibratorLevel == VIBRATOR_CUSTOM) {
            // A repeat of zero or -1 yields a single pulse-and-rest cycle.
            if (repeat == -1 || repeat == 0) {
                return new long[]{0, vibratorTime, restTime};
            }
            // A repeat of 3 gives length 7: {0, vibratorTime, restTime, vibratorTime, restTime,
            // vibratorTime, restTime}.
            long[] pattern = new long[repeat * 2 + 1];
            pattern[0] = 0;
            for (int i = 1; i < pattern.length; i += 2) {
                if (i + 1 >= pattern.length) break;
                pattern[i] = vibratorTime;
                pattern[i + 1] = restTime;
            }

            return pattern;
        } else if (vibratorLevel == VIBRATOR_SOFT) {
            return new long[]{0, 200, 100, 200, 100, 200};
        } else if (vibratorLevel == VIBRATOR_HIGH) {
            return new long[]{0, 1000, 500, 1000, 500, 1000};
        } else {
            // Any level other than the three handled above, including VIBRATOR_MIDDLE, gets 500 ms
            // pulses and 500 ms gaps.
            return new long[]{0, 500, 500, 500, 500, 500};
        }
    }

    public static void vibrator(Context context, int vibratorLevel, int vibratorTime, int restTime, int repeat) {
        long curTime = System.currentTimeMillis();
        if(curTime - lastTime < 1000) {
            return;
        }

        // This is set only after the throttle check passes, so in a burst only the first call
        // plays, and later calls are ignored until a second has passed.
        lastTime = curTime;

        if (vibratorLevel == VIBRATOR_CUSTOM) {
            // Repeat is passed through as Android's repeat index: 0 replays the three-element
            // pattern until it is cancelled, while -1 plays it once.
            if (repeat == -1 || repeat == 0) {
                ((android.os.Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE)).vibrate(new long[]{0, vibratorTime, restTime}, repeat);
                return;
            }
            long[] pattern = new long[repeat * 2 + 1];
            pattern[0] = 0;
            for (int i = 1; i < pattern.length; i += 2) {
                if (i + 1 >= pattern.length) break;
                pattern[i] = vibratorTime;
                pattern[i + 1] = restTime;
            }

            ((android.os.Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE)).vibrate(pattern, -1);
        } else if (vibratorLevel == VIBRATOR_SOFT) {
            long[] pattern = new long[]{0, 200, 100, 200, 100, 200};
            ((android.os.Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE)).vibrate(pattern, -1);
        } else if (vibratorLevel == VIBRATOR_HIGH) {
            long[] pattern = new long[]{0, 1000, 500, 1000, 500, 1000};
            ((android.os.Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE)).vibrate(pattern, -1);
        } else {
            long[] pattern = new long[]{0, 500, 500, 500, 500, 500};
            ((android.os.Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE)).vibrate(pattern, -1);
        }
    }
}
