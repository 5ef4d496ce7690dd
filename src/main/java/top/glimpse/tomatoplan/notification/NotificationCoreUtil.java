/*
 * Builds the shared starting point for the app's notifications: it picks a normal or silent
 * channel, creates that channel on Android O and later, and returns a builder with the time, icons
 * and app-name title already set. The boolean choice runs through both halves, because on O and
 * later sound and vibration come from the channel, while on older versions they are set on the
 * builder itself. Callers then add text, intents and flags and post the result themselves.
 */
package top.glimpse.tomatoplan.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import top.glimpse.tomatoplan.MyApplication;
import top.glimpse.tomatoplan.R;

public class NotificationCoreUtil {
    public static final String NOTIFICATION_CHANNEL_ID = "TOMATO_DIARY";
    public static final String SILENT_NOTIFICATION_CHANNEL_ID = "TOMATO_DIARY_SILENT";
    /**
     * Filled in when the class is first used, so MyApplication.getInstance() must already return
     * an instance with resources at that point; both channels share this display name.
     */
    public static final String NOTIFICATION_CHANNEL_NAME = MyApplication.getInstance().getResources().getString(R.string.appName);

    public static Notification.Builder makeCommonNotificationBuilder(Context context, NotificationManager notificationManager, boolean isSilent) {
        Notification.Builder builder;
        String channelId = isSilent ? SILENT_NOTIFICATION_CHANNEL_ID : NOTIFICATION_CHANNEL_ID;
        // The channel is created on every call, which also makes sure it exists before the builder
        // names it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelSetup.setup();
            NotificationChannel channel = new NotificationChannel(channelId, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            // Android keeps a channel's sound and vibration as they were when it was first
            // created, so silent notifications have a channel of their own.
            if (isSilent) {
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[]{0L});
                channel.setSound(null, null);
            }
            notificationManager.createNotificationChannel(channel);
        }

        // Before O there are no channels, so the plain constructor is used and the channel id is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = NotificationBuilderFactory.newChannelBuilder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }

        // Covers versions before O, where the builder's own sound and vibration apply; on O and
        // later the silent channel already supplies these settings.
        if (isSilent) {
            builder.setVibrate(new long[]{0L});
            builder.setSound(null);
        }

        builder.setWhen(System.currentTimeMillis());
        // The launcher bitmap is decoded again on every call.
        Bitmap largeIcon = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.mipmap.ic_launcher);
        builder.setLargeIcon(largeIcon);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        // Default title only; callers such as the finish alert replace it with their own.
        builder.setContentTitle(context.getResources().getString(R.string.appName));

        return builder;
    }

}
