/*
 * Builds a Notification.Builder preset with the app name as title, the launcher icon and the
 * current time, for callers to finish with their own content and post. On API 26 and later it
 * first registers either the normal or the silent channel through the caller's
 * NotificationManager, then ties the builder to that channel's ID. Below API 26 it uses the plain
 * builder.
 */
package top.glimpse.tomatoplan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

public class NotificationCoreUtil {
    public static final String NOTIFICATION_CHANNEL_ID = "TOMATO_DIARY";
    public static final String SILENT_NOTIFICATION_CHANNEL_ID = "TOMATO_DIARY_SILENT";
    /**
     * Read when the class loads, so MyApplication.getInstance() must already return the running
     * application before any member of this class is first used.
     */
    public static final String NOTIFICATION_CHANNEL_NAME = MyApplication.getInstance().getResources().getString(R.string.appName);

    public static Notification.Builder makeCommonNotificationBuilder(Context context, NotificationManager mNotificationMan, boolean isSilentNotify){

        int androidVersion = Build.VERSION.SDK_INT;
        String channelId = isSilentNotify ? SILENT_NOTIFICATION_CHANNEL_ID : NOTIFICATION_CHANNEL_ID;

        // Channels exist only from API 26. A channel keeps the sound and vibration it was created
        // with, so silent and normal calls register channels of their own.
        if (androidVersion >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            if(isSilentNotify) {
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                notificationChannel.setVibrationPattern(new long[]{0});
                notificationChannel.setSound(null, null);
            }
            mNotificationMan.createNotificationChannel(notificationChannel);
        }

        Notification.Builder builder = null;
        if(androidVersion >= Build.VERSION_CODES.O){
            builder = new Notification.Builder(context, channelId);
        }else{
            builder = new Notification.Builder(context);
        }

        // Below API 26 there is no channel to carry these settings, so silence is also set on the
        // builder itself.
        if(isSilentNotify) {
            builder.setVibrate(new long[]{0});
            builder.setSound(null);
        }
        builder.setWhen(System.currentTimeMillis());
        builder.setLargeIcon(BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.mipmap.ic_launcher));
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(context.getResources().getString(R.string.appName));

        return builder;
    }
}
