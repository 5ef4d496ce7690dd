/*
 * Bound service whose binder holds all timer state and shows it as notifications. A start call
 * sets either a countdown with a rest length or a count-up timer, posts an ongoing silent
 * foreground notification and begins a Handler loop that checks the timer after 1 s and then every
 * 500 ms. Continue, finish, skip and give-up only change binder fields, which the loop reads on
 * its next tick; pause also redraws the notification at once. When the loop sees a requested
 * finish, a give-up, or a countdown or rest reaching zero, it drops the foreground notification
 * and stops. For a countdown that was not given up, it then brings the app forward and posts a
 * vibrating alert.
 */
package top.glimpse.tomatoplan.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import top.glimpse.tomatoplan.FlutterConfig;
import top.glimpse.tomatoplan.MainActivity;
import top.glimpse.tomatoplan.R;
import top.glimpse.tomatoplan.Utils;
import top.glimpse.tomatoplan.Vibrator;

public class SyncTomatoService extends Service {
    /**
     * One binder per service instance, so every client that binds gets the same object and shares
     * its timer state.
     */
    private MyBinder mBinder = new MyBinder();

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

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("call", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    public class MyBinder extends Binder {
        private static final String TAG = "MyBinder";
        private static final int NOTIFICATION_ID_TIMMING = 1;
        private static final int NOTIFICATION_ID_FINISH = 2;

        /**
         * Start of the current tomato phase in epoch milliseconds; getTime measures elapsed time
         * from here.
         */
        public long startTime;
        /**
         * Set when the rest phase begins, either by startRest or by the loop when a countdown
         * ends.
         */
        public long restStartTime;
        public long originalStartTime;
        /**
         * Countdown length in milliseconds; continueTomato extends it by each paused span.
         */
        public long timerDuration;
        public long restDuration;

        private boolean isGiveup = false;

        /**
         * Last text shown for the time, reused as the frozen text while paused.
         */
        private String lastTimeStr;
        /**
         * Milliseconds subtracted from elapsed time for count-up timers; continueTomato replaces
         * it rather than adding to it.
         */
        public int timeOffset = 0;

        /**
         * Assigned by both send methods; the loop and startRest call cancelAll on it.
         */
        public NotificationManager notificationManager;
        public Notification.Builder notificationBuilder;
        private boolean isPause = false;
        public boolean isPositiveTimer = false;
        public boolean isFinishRequested = false;
        /**
         * True for the working phase and false for rest; it chooses which clock getTime reads.
         */
        public boolean isInTomato = true;
        /**
         * Seconds value that getTime returns while paused, so the loop keeps running without
         * reaching zero.
         */
        public int pausedTime = 0;
        /** Runs the refresh loop; a new loop drops the one before it. */
        private final Handler handler = new Handler();

        // Seconds elapsed for a positive timer, otherwise seconds remaining.
        private int getTime() {
            // Example: a 25-minute countdown has timerDuration 1,500,000; after 1,499,500 ms the
            // remainder is 500 ms, which truncates to 0 and counts as finished. Overdue time gives
            // negative values.
            if (this.isPause) {
                return pausedTime;
            }
            if (isInTomato) {
                long elapsedMillis = new Date().getTime() - startTime - timeOffset;
                if (isPositiveTimer) {
                    return (int) (elapsedMillis / 1000);
                } else {
                    int surplusMillis = (int) (timerDuration - elapsedMillis);
                    Log.i(TAG, "surplus long:" + surplusMillis);
                    return surplusMillis / 1000;
                }
            } else {
                long elapsedMillis = new Date().getTime() - restStartTime;
                int surplusMillis = (int) (restDuration - elapsedMillis);
                Log.i(TAG, "surplus rest long:" + surplusMillis);
                return surplusMillis / 1000;
            }
        }

        /**
         * Updates lastTimeStr as a side effect, which is what the paused notification later shows.
         */
        private String getTimeStr() {
            lastTimeStr = Utils.formatTime(getTime());
            return lastTimeStr;
        }

        /**
         * Checked before the phase tests, so a finish request or a give-up ends the loop in any
         * phase.
         */
        private boolean isAllFinish() {
            return isFinishRequested || isGiveup;
        }

        private boolean isFinish() {
            return !isPositiveTimer && (getTime() <= 0 || isGiveup);
        }

        private boolean isRestFinish() {
            return getTime() <= 0;
        }

        /**
         * Brings the app to the front if possible, and ignores any failure. It then posts an
         * auto-cancelling alert on the non-silent channel and vibrates. Without a vibration
         * setting it uses the high level and zeros.
         */
        private void sendFinishNotification(String title, String content) {
            try {
                Intent openapp = new Intent(SyncTomatoService.this, MainActivity.class);
                openapp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(openapp);
            } catch (Exception e) {
            }

            // Storing the builder and manager in fields lets later loop ticks cancel this
            // notification's siblings.
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification.Builder builder = NotificationCoreUtil.makeCommonNotificationBuilder(SyncTomatoService.this, notificationManager, false);
            notificationBuilder = builder;

            builder.setAutoCancel(true);

            builder.setContentTitle(title);
            builder.setContentText(content);
            // Request code 0 with FLAG_CANCEL_CURRENT replaces the earlier pending intent;
            // FLAG_IMMUTABLE is required for newer Android targets.
            PendingIntent pendingIntent = PendingIntent.getActivity(SyncTomatoService.this, 0,
                    new Intent(SyncTomatoService.this, MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            builder.setContentIntent(pendingIntent);

            // Asks the system to show the alert as a full-screen interruption, using the same
            // intent to open MainActivity.
            builder.setFullScreenIntent(pendingIntent, true);
            Notification notification = builder.build();
            notificationManager.notify(NOTIFICATION_ID_FINISH, notification);

            if (FlutterConfig.getVibratorEnable()) {
                Vibrator vibratorSetting = FlutterConfig.getVibratorSetting();

                Vibrator.vibrator(getService(),
                        vibratorSetting == null ? Vibrator.VIBRATOR_HIGH : FlutterConfig.getVibratorLevel(),
                        vibratorSetting == null ? 0 : vibratorSetting.vibratorTime,
                        vibratorSetting == null ? 0 : vibratorSetting.restTime,
                        vibratorSetting == null ? 0 : vibratorSetting.repeat
                );
            }
        }

        /**
         * Posts the ongoing notification through startForeground with a fresh silent builder each
         * time. The first call makes the service a foreground service, and later calls with the
         * same id replace the displayed notification.
         */
        private void sendTomatoNotification() {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification.Builder builder = NotificationCoreUtil.makeCommonNotificationBuilder(SyncTomatoService.this, notificationManager, true);
            notificationBuilder = builder;

            builder.setOngoing(true);

            if (isPause) {
                builder.setContentTitle(getResources().getString(R.string.pauseTimming));
                // If no time string has been built yet, lastTimeStr + "" gives the text "null".
                builder.setContentText(lastTimeStr + "");
            } else {
                if (isInTomato) {
                    if (isPositiveTimer) {
                        builder.setContentTitle(getResources().getString(R.string.positiveTimming));
                    } else {
                        builder.setContentTitle(getResources().getString(R.string.countdown));
                    }
                } else {
                    builder.setContentTitle(getResources().getString(R.string.resting));
                }
                // Refreshes lastTimeStr, so a later pause shows the value from the most recent
                // tick, up to 500 ms old.
                builder.setContentText(getTimeStr() + "");
            }

            PendingIntent pendingIntent = PendingIntent.getActivity(SyncTomatoService.this, 0, new Intent(SyncTomatoService.this, MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);

            Notification notification = builder.build();
            startForeground(NOTIFICATION_ID_TIMMING, notification);
        }

        // Polls the timer, refreshing the ongoing notification until a phase ends. A loop still
        // running from an earlier start is stopped first.
        private void updateTimeState() {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // None of the end branches reposts the runnable, so each of them stops the
                    // loop.
                    if (isAllFinish()) {
                        if (notificationManager != null) {
                            notificationManager.cancelAll();
                        }
                        stopForeground(true);
                        // Count-up timers and give-ups end silently, without an alert or
                        // vibration.
                        if (!isPositiveTimer && !isGiveup) {
                            sendFinishNotification(getResources().getString(R.string.finishTimming), getResources().getString(R.string.finishTip));
                        }
                    }else if (isInTomato && isFinish()) {
                        notificationManager.cancelAll();
                        stopForeground(true);
                        isInTomato = false;
                        restStartTime = new Date().getTime();
                        if (!isPositiveTimer && !isGiveup) {
                            sendFinishNotification(getResources().getString(R.string.finishTimming), getResources().getString(R.string.finishTip));
                        }
                    }else  if (!isInTomato && isRestFinish()) {
                        notificationManager.cancelAll();
                        stopForeground(true);
                        if (!isPositiveTimer && !isGiveup) {
                            sendFinishNotification(getResources().getString(R.string.finishTimming), getResources().getString(R.string.finishTip));
                        }
                    } else {
                        sendTomatoNotification();
                        handler.postDelayed(this, 500);
                    }
                }
            }, 1000);
        }

        /**
         * Needs a prior start call, because notificationManager is used here without a null check.
         * It reuses restDuration from the last startTomato.
         */
        public void startRest() {
            isInTomato = false;
            restStartTime = new Date().getTime();
            notificationManager.cancelAll();
            stopForeground(true);
            sendTomatoNotification();
            updateTimeState();
        }

        /**
         * Sets the same flag as finishTomato, so the loop ends on its next tick.
         */
        public void skipRest() {
            isFinishRequested = true;
        }

        /**
         * Starts a count-up timer from the given start time, first clearing the flags and
         * notifications left by any earlier run.
         */
        public void startTimmingTomato(String startTimeStr, boolean isPause, int timeOffset) {
            Log.i(TAG, "startTimmingTomato");

            isPositiveTimer = true;
            isGiveup = false;
            this.isPause = false;

            this.timerDuration = 0;
            this.isFinishRequested = false;
            isInTomato = true;

            if (notificationManager != null) {
                notificationManager.cancelAll();
            }

            stopForeground(true);

            // The pattern is parsed in the device's default time zone. A string that does not
            // parse leaves the start at the current time, so the timer counts from zero.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date startTime = new Date();
            try {
                startTime = dateFormat.parse(startTimeStr);
                Log.i(TAG, startTime + "");
            } catch (ParseException e) {
                Log.i(TAG, "Unparseable using" + dateFormat);
            }

            this.startTime = startTime.getTime();
            this.isPause = isPause;
            this.timeOffset = timeOffset;

            if (isPause) {
                // The millisecond difference is cast to int before dividing, so it stays exact
                // only for spans under about 24.8 days.
                int time = (int) (new Date().getTime() - this.startTime - timeOffset) / 1000;
                lastTimeStr = Utils.formatTime(time);
            }

            Log.i(TAG, "startTimeLong long:" + this.startTime);
            Log.i(TAG, "nowTimeLong long:" + new Date().getTime());

            sendTomatoNotification();
            updateTimeState();
        }

        /**
         * Starts a countdown of timerMinuteCount minutes, followed by a rest of restMinuteCount
         * minutes, from the parsed start time. If isPause is set, the timer starts frozen at the
         * current remainder.
         */
        public void startTomato(String startTimeStr, int timerMinuteCount, int restMinuteCount, boolean isPause, int timeOffset) {
            isGiveup = false;
            this.isPause = false;
            this.timeOffset = timeOffset;
            this.isPositiveTimer = false;
            this.isFinishRequested = false;

            if (notificationManager != null) {
                notificationManager.cancelAll();
            }

            stopForeground(true);

            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date startTime = new Date();
            try {
                startTime = dateFormat.parse(startTimeStr);
                Log.i(TAG, startTime + "");
            } catch (ParseException e) {
                Log.i(TAG, "Unparseable using" + dateFormat);
            }

            this.originalStartTime = startTime.getTime();
            this.startTime = startTime.getTime();
            isInTomato = true;

            Log.i(TAG, "startTimeLong long:" + this.startTime);
            Log.i(TAG, "nowTimeLong long:" + new Date().getTime());

            // The product is computed in int before widening: 25 minutes gives 1,500,000 ms, and
            // anything above 35,791 minutes overflows.
            this.timerDuration = 60000 * timerMinuteCount;
            this.restDuration = 60000 * restMinuteCount;

            // isPause was cleared above, so getTime computes the live remainder instead of
            // returning the old pausedTime.
            if (isPause) {
                pausedTime = getTime();
            }
            // Runs while isPause is still false, so lastTimeStr holds the live remainder that the
            // paused notification shows.
            getTimeStr();
            this.isPause = isPause;

            sendTomatoNotification();
            updateTimeState();
        }

        /**
         * Freezes the value that getTime returns. The loop keeps ticking but shows the paused
         * title and lastTimeStr.
         */
        public void pauseTomato() {
            pausedTime = getTime();
            isPause = true;
            sendTomatoNotification();
        }

        /**
         * timeEscape is in milliseconds. For a count-up timer it replaces timeOffset, so it must
         * cover all paused time since the start. For a countdown it is added, so a 30000 pause
         * turns 1,500,000 into 1,530,000 and the remainder resumes where it stopped. The display
         * updates on the next tick.
         */
        public void continueTomato(int timeEscape) {
            isPause = false;
            if (isPositiveTimer) {
                timeOffset = timeEscape;
            } else {
                timerDuration += timeEscape;
            }
        }

        public void finishTomato() {
            isFinishRequested = true;
        }

        /**
         * Unlike finishTomato, this also suppresses the finish alert for countdowns.
         */
        public void giveupTomato() {
            isGiveup = true;
        }

        /**
         * Passed to the vibration call as its context.
         */
        public SyncTomatoService getService() {
            return SyncTomatoService.this;
        }
    }
}
