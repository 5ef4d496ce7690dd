/*
 * Provides a lowercase hex MD5 digest, two duration formatters and the MD5 of the app's first
 * signing certificate. formatTime takes seconds and returns clock-style text. formatTime2 takes
 * minutes and appends localized unit strings from resources.
 */
package top.glimpse.tomatoplan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
    public static String encryptionMD5(byte[] buffer) {
        MessageDigest md;
        StringBuffer sb = new StringBuffer();
        try {
            md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(buffer);
            buffer = md.digest();

            // Each byte is masked to the range 0 to 255 and padded to two hex digits: 0x0A gives
            // "a", which becomes "0a". A 16-byte digest therefore yields 32 characters.
            for (int i = 0; i < buffer.length; i++) {
                if (Integer.toHexString((buffer[i]) & 0xFF).length() == 1) {
                    sb.append("0").append(Integer.toHexString(buffer[i] & 0xFF));
                } else {
                    sb.append(Integer.toHexString(buffer[i] & 0xFF));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // If MD5 is unavailable, nothing was appended and an empty string is returned.
        return sb.toString();
    }

    /**
     * time is in seconds. For example, 3725 gives hour 1, minute 2 and second 5, producing
     * "01:02:05", while 125 omits the hour and gives "02:05".
     */
    public static String formatTime(int time) {
        int hour = time / 3600;
        int minute = time % 3600 / 60;
        int second = time % 60;

        String hourStr = hour > 0 ? (hour < 10 ? "0" + hour : "" + hour) : "";
        String minuteStr = minute < 10 ? "0" + minute : "" + minute;
        String secondStr = second < 10 ? "0" + second : "" + second;

        if (hour > 0) {
            return hourStr + ":" + minuteStr + ":" + secondStr;
        } else {
            return minuteStr + ":" + secondStr;
        }
    }

    /**
     * time is in minutes. For example, 75 gives "1" plus the hours string plus "15" plus the
     * minutes string, while 0 returns "0" with no unit.
     */
    public static String formatTime2(int time) {
        if (time == 0) return "0";

        int hour = time / 60;
        int minute = time % 60;

        String hourStr = hour > 0 ? hour + MyApplication.getInstance().getResources().getString(R.string.hours) : "";
        String minuteStr = minute + MyApplication.getInstance().getResources().getString(R.string.minutes);

        return hourStr + minuteStr;
    }

    public static String getSignMd5Str(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            Signature sign = signs[0];
            return Utils.encryptionMD5(sign.toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
