package com.google.android.gms.common;

import android.app.NotificationChannel;

/**
 * Stand-in for an obfuscated helper of an outside library (Google Play services), which
 * notification/NotificationCoreUtil calls to make its notification channel.
 */
public class e {
    public static NotificationChannel a(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
