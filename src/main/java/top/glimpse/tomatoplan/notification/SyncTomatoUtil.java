/*
 * Static bridge that code elsewhere in the app calls to drive SyncTomatoService. The two start
 * methods bind to the service, and once it connects they store its binder and call the matching
 * start method on it. The other methods forward to the stored binder and do nothing until a first
 * connection has set it. The static binder and the last connection are shared by all calls, so the
 * most recent start decides which binding is kept. The METHOD_ strings are names matching the sync
 * methods.
 */
package top.glimpse.tomatoplan.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class SyncTomatoUtil {

    /**
     * Set on every connect and left in place afterwards, because onServiceDisconnected does
     * nothing.
     */
    private static SyncTomatoService.MyBinder mBinder;
    /**
     * The connection of the last start call. The next start binds anew, then releases it.
     */
    private static ServiceConnection mConnection;
    public static SyncTomatoService.MyBinder getBinder() {
        return mBinder;
    }

    public static void setBinder(SyncTomatoService.MyBinder _mBinder) {
        mBinder=_mBinder;
    }

    public static final String METHOD_SYNC_STARTTOMATO = "syncStartTomato";
    public static final String METHOD_SYNC_STARTTIMMINGTOMATO = "syncStartTimmingTomato";
    public static final String METHOD_SYNC_SKIPREST = "syncSkipRest";
    public static final String METHOD_SYNC_STARTREST = "syncStartRest";
    public static final String METHOD_SYNC_PAUSETOMATO = "syncPauseTomato";
    public static final String METHOD_SYNC_CONTINUETOMATO = "syncContinueTomato";
    public static final String METHOD_SYNC_FINISHTOMATO = "syncFinishTomato";
    public static final String METHOD_SYNC_GIVEUPTOMATO = "syncGiveupTomato";
    /**
     * Each call binds again with a new connection, through the application context, and then
     * unbinds the one before it. BIND_AUTO_CREATE creates the service if needed. The binder is
     * used in onServiceConnected, which runs on the main thread.
     */
    public static void syncStartTimmingTomato(Context context, final String startTimeStr, final boolean isPause, final int timeOffset) {
        Intent intent = new Intent(context, SyncTomatoService.class);
        // The previous connection is released only after the new bind is requested, so the service
        // always has at least one binding and is not destroyed in between.
        ServiceConnection lastConnection = mConnection;
        // The application context keeps the binding from depending on the calling activity's
        // lifetime.
        context.getApplicationContext().bindService(intent, mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                setBinder((SyncTomatoService.MyBinder)service);
                if (getBinder() != null) {
                    getBinder().startTimmingTomato(startTimeStr, isPause, timeOffset);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        if (lastConnection != null) context.getApplicationContext().unbindService(lastConnection);
    }

    /**
     * Binding is asynchronous, so a call made right after a start call reaches the binder from an
     * earlier connection, or is dropped if none has connected yet.
     */
    public static void syncSkipRest() {
        if(getBinder()!=null)
            getBinder().skipRest();
    }

    public static void syncStartRest() {
        if(getBinder()!=null)
            getBinder().startRest();
    }

    public static void syncPauseTomato() {
        if(getBinder()!=null)
            getBinder().pauseTomato();
    }

    /**
     * The value reaches continueTomato as timeEscape, in milliseconds.
     */
    public static void syncContinueTomato(int timeOffset) {
        if(getBinder()!=null)
            getBinder().continueTomato(timeOffset);
    }

    public static void syncGiveupTomato() {
        if(getBinder()!=null)
            getBinder().giveupTomato();
    }

    /**
     * Follows the same bind-then-unbind pattern as syncStartTimmingTomato, but runs a countdown
     * with a rest length.
     */
    public static void syncStartTomato(Context context, final String startTimeStr, final int timerMinuteCount, final int restMinuteCount, final boolean isPause, final int timeOffset) {
        Intent intent = new Intent(context, SyncTomatoService.class);
        ServiceConnection lastConnection = mConnection;
        context.getApplicationContext().bindService(intent, mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                setBinder((SyncTomatoService.MyBinder)service);
                if (getBinder() != null) {
                    getBinder().startTomato(startTimeStr, timerMinuteCount, restMinuteCount, isPause, timeOffset);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        if (lastConnection != null) context.getApplicationContext().unbindService(lastConnection);
    }

    public static void syncFinishTomato() {
        if(getBinder()!=null)
            getBinder().finishTomato();
    }

}
