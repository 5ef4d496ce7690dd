package top.glimpse.tomatoplan.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowVibrator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import top.glimpse.tomatoplan.FlutterConfig;
import top.glimpse.tomatoplan.Launcher;
import top.glimpse.tomatoplan.MainActivity;
import top.glimpse.tomatoplan.Vibrator;

@RunWith(RobolectricTestRunner.class)
public class TimerNotificationTest {
    Application app = RuntimeEnvironment.getApplication();
    ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    ShadowVibrator vibrator = shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));

    @Before
    public void hostTheService() {
        Launcher.newProcess();
        SyncTomatoService service = Robolectric.buildService(SyncTomatoService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SyncTomatoService.class), service.onBind(null));
    }

    static String startedAgo(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(System.currentTimeMillis() - millis));
    }

    /** Lets the service's refresh loop run once, as one second of the main looper's clock passes. */
    static void tick() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    String shown(int id) {
        Notification notification = notifications.getNotification(id);
        return notification == null ? null : notification.extras.getString(Notification.EXTRA_TITLE) + " "
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    NotificationChannel channelOf(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return manager.getNotificationChannel(notifications.getNotification(id).getChannelId());
    }

    @Test
    public void aCountdownShowsItsRemainingTimeAndFollowsPauseAndContinue() {
        SyncTomatoUtil.syncStartTomato(app, startedAgo(10_000), 25, 5, false, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(1), shown(1).matches("倒计时中 24:(50|49)"));

        SyncTomatoUtil.syncPauseTomato();
        tick();
        assertTrue(shown(1), shown(1).matches("已暂停 24:(50|49)"));

        SyncTomatoUtil.syncContinueTomato(60_000);
        tick();
        assertTrue(shown(1), shown(1).matches("倒计时中 25:(49|48)"));
    }

    @Test
    public void aCountdownThatRunsOutPostsTheFinishAlertAndVibrates() {
        runOut();

        assertNull(shown(1));
        assertEquals("计时结束 专注完成，休息一下吧", shown(2));
        Intent opens = shadowOf(notifications.getNotification(2).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertArrayEquals(new long[]{0, 1000, 500, 1000, 500, 1000}, vibrator.getPattern());
        // The ongoing notification came first and is silent; the alert keeps its sound.
        assertNotNull(channelOf(2).getSound());
    }

    void runOut() {
        SyncTomatoUtil.syncStartTomato(app, startedAgo(25 * 60_000 + 500), 25, 5, false, 0);
        ShadowLooper.idleMainLooper();
        tick();
    }

    @Test
    public void aNewStartReplacesThePausedTimerAndItsRefreshLoop() {
        SyncTomatoUtil.syncStartTomato(app, startedAgo(10_000), 25, 5, false, 0);
        ShadowLooper.idleMainLooper();
        SyncTomatoUtil.syncPauseTomato();
        SyncTomatoUtil.syncStartTomato(app, startedAgo(60_000), 25, 5, true, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(1), shown(1).matches("已暂停 2(4:00|3:59)"));

        runOut();
        assertNull(shown(1));
        assertEquals("计时结束 专注完成，休息一下吧", shown(2));
    }

    @Test
    public void theOlderServiceAlsoReplacesItsPausedTimerAndAlertsWithSound() {
        Class<top.glimpse.tomatoplan.SyncTomatoService> older = top.glimpse.tomatoplan.SyncTomatoService.class;
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, older), Robolectric.buildService(older).create().get().onBind(null));
        top.glimpse.tomatoplan.SyncTomatoUtil.syncStartTomato(app, startedAgo(10_000), 25, 5, false, 0);
        ShadowLooper.idleMainLooper();
        top.glimpse.tomatoplan.SyncTomatoUtil.syncPauseTomato();
        top.glimpse.tomatoplan.SyncTomatoUtil.syncStartTomato(app, startedAgo(60_000), 25, 5, true, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(1), shown(1).matches("已暂停 2(4:00|3:59)"));

        top.glimpse.tomatoplan.SyncTomatoUtil.syncStartTomato(app, startedAgo(25 * 60_000 + 500), 25, 5, false, 0);
        ShadowLooper.idleMainLooper();
        tick();
        assertNull(shown(1));
        assertNotNull(channelOf(2).getSound());
    }

    @Test
    public void theFinishAlertVibratesAsTheSettingsSay() {
        FlutterConfig.setVibratorSetting(new Vibrator(300, 200, 2));
        FlutterConfig.setVibratorLevel(-1);
        runOut();
        assertArrayEquals(new long[]{0, 300, 200, 300, 200}, vibrator.getPattern());
    }

    @Test
    public void theFinishAlertDoesNotVibrateWhenVibrationIsOff() {
        FlutterConfig.setVibratorEnable(false);
        runOut();
        assertEquals("计时结束 专注完成，休息一下吧", shown(2));
        assertNull(vibrator.getPattern());
    }

    @Test
    public void restCountsDownAfterTheTomatoAndSkippingEndsIt() {
        runOut();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2);

        SyncTomatoUtil.syncStartRest();
        tick();
        assertTrue(shown(1), shown(1).matches("休息中 0(5:00|4:59|4:58)"));

        SyncTomatoUtil.syncSkipRest();
        tick();
        assertNull(shown(1));
        assertEquals("计时结束 专注完成，休息一下吧", shown(2));
    }

    @Test
    public void givingUpClearsWithoutTheAlertWhileFinishingAlerts() {
        SyncTomatoUtil.syncStartTomato(app, startedAgo(10_000), 25, 5, false, 0);
        ShadowLooper.idleMainLooper();
        SyncTomatoUtil.syncGiveupTomato();
        tick();
        assertEquals(0, notifications.size());
        assertNull(vibrator.getPattern());

        SyncTomatoUtil.syncStartTomato(app, startedAgo(10_000), 25, 5, false, 0);
        ShadowLooper.idleMainLooper();
        SyncTomatoUtil.syncFinishTomato();
        tick();
        assertNull(shown(1));
        assertEquals("计时结束 专注完成，休息一下吧", shown(2));
    }

    @Test
    public void aCountUpShowsTheElapsedTimeAndEndsOnlyWhenFinishedWithoutAlert() {
        SyncTomatoUtil.syncStartTimmingTomato(app, startedAgo(70_000), false, 0);
        ShadowLooper.idleMainLooper();
        tick();
        assertTrue(shown(1), shown(1).matches("正向计时中 01:1[01]"));

        SyncTomatoUtil.syncPauseTomato();
        tick();
        assertTrue(shown(1), shown(1).matches("已暂停 01:1[01]"));
        SyncTomatoUtil.syncContinueTomato(60_000);
        tick();
        assertTrue(shown(1), shown(1).matches("正向计时中 00:1[01]"));

        SyncTomatoUtil.syncFinishTomato();
        tick();
        assertEquals(0, notifications.size());
    }

    @Test
    public void anUnparsableStartTimeStartsTheTimerNow() {
        SyncTomatoUtil.syncStartTomato(app, "soon", 25, 5, false, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(1), shown(1).matches("倒计时中 (25:00|24:59)"));
    }
}
