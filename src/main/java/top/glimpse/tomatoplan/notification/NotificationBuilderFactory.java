/*
 * Builds a Notification.Builder tied to a channel id, using the constructor that exists only from
 * Android O (API 26) on.
 */
package top.glimpse.tomatoplan.notification;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilderFactory {

    public static Notification.Builder newChannelBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
