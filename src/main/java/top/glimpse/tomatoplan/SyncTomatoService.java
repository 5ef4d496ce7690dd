/*
 * Runs a bound service that times one tomato session and shows the time in an ongoing foreground
 * notification: either counting a work period up or down, then counting down a rest. Clients bind
 * and receive the single MyBinder, whose start methods reset its flags, parse the start timestamp,
 * post the notification and start a Handler loop that refreshes it. Seconds are recomputed from
 * the wall clock on each tick rather than accumulated, so pausing freezes a stored value and
 * resuming relies on the caller's offset. The pause, give-up, finish and skip methods only change
 * flags; the loop reads them on its next tick, removes the notification and posts a separate
 * finish alert for countdowns. When a countdown's work time runs out, the loop switches the state
 * to rest and stops, and startRest must be called to post and track the rest countdown.
 */
package top.glimpse.tomatoplan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SyncTomatoService extends Service {

    /**
     * Created with the service, one per instance; its fields hold the whole timer state.
     */
    private MyBinder mBinder = new MyBinder();

    /**
     * Every client gets this same binder instance, so all bound callers share one timer's state.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i("call", "onBind");
        return mBinder;
    }

    @Override
    public void onCreate() {
        Log.i("call", "onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.i("call", "onDestroy");
        super.onDestroy();
    }

    /**
     * Starting by intent does not touch the timer, which is driven only through the binder.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("call", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Holds the timer state and the operations on it; the refresh loop runs on the thread whose
     * looper the handler took when the service was built.
     */
    public class MyBinder extends Binder {

        private static final String TAG = "MyBinder";
        Notification.Builder notificationBuilder;
        private static final int NOTIFICATION_ID_TIMMING = 1;
        private static final int NOTIFICATION_ID_FINISH = 2;
        /**
         * Epoch milliseconds when the work period began, parsed from the caller's timestamp.
         */
        long startTimeMillis;
        /**
         * Epoch milliseconds when the rest phase began, set by startRest or when a countdown's
         * work time runs out.
         */
        long restStartTimeMillis;
        /**
         * Work length in ms for a countdown; zero for count-up.
         */
        long countdownMillis;
        long restDurationMillis;
        private boolean isGiveup = false;
        NotificationManager notificationManager;
        /**
         * Milliseconds subtracted from elapsed work time, used to discount time spent paused.
         */
        int offset = 0;
        /**
         * Text shown while paused; refreshed by getTimeStr on each running tick.
         */
        private String lastTimeStr;
        private boolean isPause = false;
        boolean isCountUp = false;
        boolean isFinished = false;
        /**
         * True during work, false during rest; selects which clock getTime reads.
         */
        boolean isWorking = true;
        /**
         * Seconds that getTime returns while paused.
         */
        int pausedTime = 0;
        /** Runs the refresh loop; a new loop drops the one before it. */
        private final Handler handler = new Handler();

        /**
         * Starts a count-up session; if `startTimeStr` fails to parse with the pattern below,
         * `date` keeps the current time, so counting starts from zero.
         */
        public void startTimmingTomato(String startTimeStr, boolean isPause,int offsetMillis) {
            Log.i(TAG, "startTimmingTomato");
            isCountUp = true;
            this.isGiveup = false;
            this.isPause = false;
            countdownMillis = 0;
            isFinished = false;
            isWorking = true;
            // Clears earlier notifications and leaves foreground before the new ongoing one is
            // posted.
            if (notificationManager != null)
                notificationManager.cancelAll();
            SyncTomatoService.this.stopForeground(true);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date date = new Date();
            try {
                date = sdf.parse(startTimeStr);
                Log.i(TAG, "" + date);
            } catch (ParseException e) {
                Log.i(TAG, "Unparseable using" + sdf);
            }
            startTimeMillis = date.getTime();
            this.isPause = isPause;
            this.offset = offsetMillis;
            // While paused, the text is computed straight from the clock, e.g. start 10:00:00.000,
            // now 10:05:30.000, offset 30000 gives (330000 - 30000) / 1000 = 300 seconds.
            if (isPause)
                lastTimeStr = Utils.formatTime((int)(new Date().getTime() - startTimeMillis - offsetMillis) / 1000);

            Log.i(TAG, "startTimeLong long:" + startTimeMillis);
            Log.i(TAG, "nowTimeLong long:" + new Date().getTime());
            sendTomatoNotification();
            updateTimeState();
        }

        /**
         * Starts a countdown of `time` minutes with a rest of `restLimit` minutes; an unparseable
         * start time falls back to now.
         */
        public void startTomato(String startTimeStr, int time, int restLimit, boolean isPause, int offsetMillis) {

            isGiveup = false;
            // Kept false until below so that getTime computes the live remaining time instead of
            // returning the stored paused value.
            this.isPause = false;
            this.offset = offsetMillis;
            isCountUp = false;
            isFinished = false;
            if (notificationManager != null)
                notificationManager.cancelAll();
            SyncTomatoService.this.stopForeground(true);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date date = new Date();
            try {
                date = sdf.parse(startTimeStr);
                Log.i(TAG, "" + date);
            } catch (ParseException e) {
                Log.i(TAG, "Unparseable using" + sdf);
            }
            this.startTimeMillis = date.getTime();
            isWorking = true;
            Log.i(TAG, "startTimeLong long:" + startTimeMillis);
            Log.i(TAG, "nowTimeLong long:" + new Date().getTime());

            // Minutes to ms: 25 gives 25 * 60 * 1000 = 1,500,000.
            countdownMillis = time * 60 * 1000;
            restDurationMillis = restLimit * 60 * 1000;

            // Freezes the remaining seconds as of now; getTimeStr then stores the matching text
            // for the paused notification.
            if (isPause)
                pausedTime = getTime();
            getTimeStr();
            this.isPause = isPause;
            sendTomatoNotification();
            updateTimeState();
        }


        /**
         * Returns seconds: elapsed for count-up, remaining for a countdown or rest, or the frozen
         * value while paused; remaining values go negative past the end. Example: countdown
         * 1,500,000 ms, start 10:00:00.000, no offset, now 10:24:59.400 leaves 600 ms, and 600 /
         * 1000 truncates to 0, which already counts as finished.
         */
        private int getTime() {
            if (isPause) return pausedTime;
            else {
                if (isWorking) {
                    long timeDiffMilli = (new Date().getTime() - startTimeMillis - offset);
                    if (isCountUp) return (int) (timeDiffMilli / 1000);
                    else {
                        int surplusLong = (int) (countdownMillis - timeDiffMilli);
                        Log.i(TAG, "surplus long:" + surplusLong);
                        return surplusLong / 1000;
                    }
                } else {
                    // Rest time ignores the offset and runs from restStartTimeMillis.
                    long timeDiffMilli = (new Date().getTime() - restStartTimeMillis);
                    int surplusLong = (int) (restDurationMillis - timeDiffMilli);
                    Log.i(TAG, "surplus rest long:" + surplusLong);
                    return surplusLong / 1000;
                }
            }
        }

        private String getTimeStr() {
            lastTimeStr = Utils.formatTime(getTime());
            return lastTimeStr;
        }


        /**
         * True after finishTomato, skipRest or giveupTomato; the loop checks this first.
         */
        private boolean isAllFinish() {
            return isFinished || isGiveup;
        }

        /**
         * Count-up never ends by time, only by give-up; since getTime returns the frozen value
         * while paused, a paused countdown cannot finish.
         */
        private boolean isFinish() {
            return isCountUp ? false : (getTime() <= 0 || isGiveup);
        }

        private boolean isRestFinish() {
            return getTime() <= 0;
        }

        /**
         * Brings the main screen forward, then posts an auto-cancelling alert with a full-screen
         * intent under an ID apart from the ongoing one; a failed activity launch is ignored so
         * the alert still posts.
         */
        private void sendFinishNotification(String title, String content) {
            try {
                Intent intent = new Intent(SyncTomatoService.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
            }
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = NotificationCoreUtil.makeCommonNotificationBuilder(SyncTomatoService.this, notificationManager, false);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(content);
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    SyncTomatoService.this, 0, new Intent(SyncTomatoService.this, MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setFullScreenIntent(pendingIntent, true);
            Notification notification = notificationBuilder.build();
            notificationManager.notify(NOTIFICATION_ID_FINISH, notification);
            // Vibrates only when enabled in the stored config; with no stored setting the times
            // and repeat passed are zero.
            if (FlutterConfig.getVibratorEnable()) {
                Vibrator vibrator = FlutterConfig.getVibratorSetting();
                // The high level is used when no vibration setting is stored
                Vibrator.vibrator(getService(), (vibrator != null ? FlutterConfig.getVibratorLevel() : Vibrator.VIBRATOR_HIGH), vibrator == null ? 0 : vibrator.vibratorTime, vibrator == null ? 0 : vibrator.restTime, vibrator == null ? 0 : vibrator.repeat);
            }
        }

        /**
         * Rebuilds the ongoing notification, and startForeground with the same ID replaces it in
         * place; when running, getTimeStr also refreshes lastTimeStr, which the paused text later
         * reuses.
         */
        private void sendTomatoNotification() {

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = NotificationCoreUtil.makeCommonNotificationBuilder(SyncTomatoService.this, notificationManager, true);
            notificationBuilder.setOngoing(true);

            if (isPause) {
                notificationBuilder.setContentTitle(getResources().getString(R.string.pauseTimming));
                notificationBuilder.setContentText(lastTimeStr + "");
            } else {
                notificationBuilder.setContentTitle(isWorking ? (isCountUp ? getResources().getString(R.string.positiveTimming) : getResources().getString(R.string.countdown)) : getResources().getString(R.string.resting));
                notificationBuilder.setContentText(getTimeStr() + "");
            }
            // Request code 0 with FLAG_CANCEL_CURRENT replaces the pending intent made on the
            // previous call.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    SyncTomatoService.this, 0, new Intent(SyncTomatoService.this, MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(pendingIntent);
            Notification notification = notificationBuilder.build();
            startForeground(NOTIFICATION_ID_TIMMING, notification);
        }


        /**
         * Refresh loop. The first tick comes after 1000 ms, then one every 500 ms while running.
         * Every terminal branch returns without rescheduling, so the loop stops there. A loop still
         * running from an earlier start is stopped first.
         */
        private void updateTimeState() {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Ended by finish, skip or give-up: only a countdown that was not given up
                    // gets the finish alert.
                    if (isAllFinish()) {
                        if (notificationManager != null)
                            notificationManager.cancelAll();
                        SyncTomatoService.this.stopForeground(true);
                        if (!isCountUp && !isGiveup) {
                            sendFinishNotification(getResources().getString(R.string.finishTimming), getResources().getString(R.string.finishTip));
                        }
                    } else if (isWorking && isFinish()) {
                        // notificationManager is set here because every start posts the ongoing
                        // notification before the loop begins.
                        notificationManager.cancelAll();
                        SyncTomatoService.this.stopForeground(true);
                        isWorking = false;
                        restStartTimeMillis = new Date().getTime();
                        if (!isCountUp && !isGiveup) {
                            sendFinishNotification(getResources().getString(R.string.finishTimming), getResources().getString(R.string.finishTip));
                        }
                    } else if (!isWorking && isRestFinish()) {
                        notificationManager.cancelAll();
                        SyncTomatoService.this.stopForeground(true);
                        if (!isCountUp && !isGiveup) {
                            sendFinishNotification(getResources().getString(R.string.finishTimming), getResources().getString(R.string.finishTip));
                        }
                    } else {
                        // Still running: refresh the shown time and tick again in 500 ms.
                        sendTomatoNotification();
                        handler.postDelayed(this, 500);
                    }
                }
            }, 1000);
        }


        /**
         * Reads the time before setting isPause, since getTime returns pausedTime once paused; the
         * loop keeps ticking and shows lastTimeStr from the last running tick.
         */
        public void pauseTomato() {
            pausedTime = getTime();
            isPause = true;
            sendTomatoNotification();
        }

        /**
         * `offsetMillis` is in ms. Count-up replaces the offset; countdown adds it to the countdown
         * length, moving its end later.
         */
        public void continueTomato(int offsetMillis) {
            // The clock kept running during the pause, so only the caller's offset removes the
            // paused span; a countdown paused 60 s and resumed with 60000 shows the same remaining
            // time it had at pause.
            isPause = false;
            if (isCountUp)
                offset = offsetMillis;
            else
                countdownMillis += offsetMillis;
        }


        /**
         * Takes effect on the next tick, and the loop ends with no finish alert.
         */
        public void giveupTomato() {
            isGiveup = true;
        }

        /**
         * Switches to rest and restarts the loop; it needs notificationManager, so a start method
         * must have run first.
         */
        public void startRest() {
            isWorking = false;
            restStartTimeMillis = new Date().getTime();
            notificationManager.cancelAll();
            SyncTomatoService.this.stopForeground(true);
            sendTomatoNotification();
            updateTimeState();
        }

        /**
         * Like finishTomato, this acts only while the refresh loop runs, and a countdown session
         * then gets the finish alert.
         */
        public void skipRest() {
            isFinished = true;
        }

        public void finishTomato() {
            isFinished = true;
        }

        /**
         * Gives the outer service, used as the context for vibration.
         */
        public SyncTomatoService getService() {
            return SyncTomatoService.this;
        }
    }
}
