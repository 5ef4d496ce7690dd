/*
 * Static bridge between callers and the timer service's binder. The two start methods bind to the
 * service, keep the delivered binder in a static field and run the matching start on it once the
 * connection arrives. The other methods forward to that binder and do nothing until a first
 * connection has arrived. The string constants hold the names of these sync methods.
 */
package top.glimpse.tomatoplan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class SyncTomatoUtil {
    /**
     * Last binder delivered; onServiceDisconnected leaves it as is.
     */
    private static SyncTomatoService.MyBinder mBinder;
    /**
     * The connection of the last start call. The next start binds anew, then releases it.
     */
    private static ServiceConnection mConnection;

    public static final String METHOD_SYNC_GIVEUPTOMATO = "syncGiveupTomato";
    public static final String METHOD_SYNC_PAUSETOMATO = "syncPauseTomato";
    public static final String METHOD_SYNC_STARTREST = "syncStartRest";
    public static final String METHOD_SYNC_SKIPREST = "syncSkipRest";
    public static final String METHOD_SYNC_FINISHTOMATO = "syncFinishTomato";
    public static final String METHOD_SYNC_CONTINUETOMATO = "syncContinueTomato";
    public static final String METHOD_SYNC_STARTTOMATO = "syncStartTomato";
    public static final String METHOD_SYNC_STARTTIMMINGTOMATO="syncStartTimmingTomato";

    /**
     * Passed on in ms; continueTomato decides whether it replaces the offset or extends the
     * countdown.
     */
    public static void syncContinueTomato(int offsetMillis){
        if (mBinder != null)
            mBinder.continueTomato(offsetMillis);
    }


    public static void syncFinishTomato(){
        if (mBinder != null)
            mBinder.finishTomato();
    }

    public static void syncGiveupTomato(){
        if (mBinder != null)
            mBinder.giveupTomato();
    }

    public static void syncPauseTomato(){
        if (mBinder != null)
            mBinder.pauseTomato();
    }

    public static void syncSkipRest(){
        if (mBinder != null)
            mBinder.skipRest();
    }

    public static void syncStartRest(){
        if (mBinder != null)
            mBinder.startRest();
    }

    /**
     * Binds with a new connection on every call, through the application context, then unbinds
     * the one before it. BIND_AUTO_CREATE creates the service if it is not running. The timer
     * starts only once the connection arrives.
     */
    public static void syncStartTimmingTomato(Context context, String startTime,boolean isPause, int offset) {
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The cast holds because the service's onBind returns its MyBinder; the start
                // arguments are captured from the enclosing call.
                mBinder = (SyncTomatoService.MyBinder) iBinder;
                if(mBinder!=null)
                    mBinder.startTimmingTomato(startTime,isPause,offset);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
        context.getApplicationContext().bindService(new Intent(context, SyncTomatoService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        // Unbinding only after the new bind keeps one binding in place, so the service is not left
        // without any binding in between.
        if (mConnection != null) context.getApplicationContext().unbindService(mConnection);
        mConnection = serviceConnection;
    }

    /**
     * Same binding steps as the count-up start; `time` and `breakTime` are minutes, which
     * startTomato turns into ms.
     */
    public static void syncStartTomato(Context context, String startTime, int time, int breakTime,boolean isPause, int offset) {
        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                mBinder = (SyncTomatoService.MyBinder) iBinder;
                if(mBinder!=null)
                    mBinder.startTomato(startTime,time,breakTime,isPause,offset);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
        context.getApplicationContext().bindService(new Intent(context, SyncTomatoService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        if (mConnection != null) context.getApplicationContext().unbindService(mConnection);
        mConnection = serviceConnection;
    }
}
