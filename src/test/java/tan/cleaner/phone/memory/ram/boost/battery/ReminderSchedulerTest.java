/*
 * Checks the clean reminder that MainService schedules as a repeating 30-minute alarm. A test
 * fires the alarm's PendingIntent by hand and inspects notification 10001 on channel "666". Its
 * content intent opens SplashActivity with CleanActivity's simple name in the "to" extra, and
 * Splash forwards to CleanActivity. The reminder is withheld on the first launch day, at 23:00,
 * and on an alarm within six hours of one that posted. The tests set the local hour by switching
 * the JVM's default time zone, and set the first launch time through StatsReporter's static field.
 */
package tan.cleaner.phone.memory.ram.boost.battery;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.TimeZone;

import tan.cleaner.phone.memory.ram.boost.activity.CleanActivity;
import tan.cleaner.phone.memory.ram.boost.activity.SplashActivity;
import tan.cleaner.phone.memory.ram.boost.analytics.tracking.StatsReporter;
import tan.cleaner.phone.memory.ram.boost.service.MainService;
import tan.cleaner.phone.memory.ram.boost.service.MonitorTestSupport;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderSchedulerTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * useLocalHour changes the JVM-wide default zone, so the zone in force before the test is kept
     * and restored in tearDown.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private Application app;
    private NotificationManager manager;
    private ServiceController<MainService> controller;

    @Before
    public void setUp() {
        MonitorTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        manager = app.getSystemService(NotificationManager.class);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void alarmPostsCleanReminderThatOpensSplashWithItsTarget() {
        useLocalHour(15);
        // First launch three days ago and last junk clean four days ago, so every condition for a
        // reminder holds at 15:00.
        ReflectionHelpers.setStaticField(StatsReporter.class, "firstLaunchTime", System.currentTimeMillis() - 3 * DAY);
        SharedPrefsProvider.getLocalStatShared(app).edit()
                .putLong("stat_junk_clean_time", System.currentTimeMillis() - 4 * DAY).commit();
        controller = Robolectric.buildService(MainService.class).create();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // 30 × 60 × 1000 = 1,800,000 ms, a 30-minute repeat.
        assertEquals(30 * 60 * 1000L, alarm.getIntervalMs());
        fire(alarm);

        Notification reminder = shadowOf(manager).getNotification(10001);
        assertEquals("666", reminder.getChannelId());
        Intent toSplash = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        assertEquals(CleanActivity.class.getSimpleName(), toSplash.getStringExtra("to"));
        // Setting up SplashActivity with the reminder's intent is enough for it to start
        // CleanActivity.
        Robolectric.buildActivity(SplashActivity.class, toSplash).setup();
        assertEquals(CleanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The next alarm within six hours posts nothing more.
        manager.cancelAll();
        fire(alarm);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void quietOnTheFirstLaunchDayAndAtNight() {
        useLocalHour(15);
        // A first launch at the current moment keeps the 15:00 alarm silent.
        ReflectionHelpers.setStaticField(StatsReporter.class, "firstLaunchTime", System.currentTimeMillis());
        controller = Robolectric.buildService(MainService.class).create();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        fire(alarm);
        assertNull(shadowOf(manager).getNotification(10001));

        // The same scheduled alarm is fired again at 23:00 with an old first launch, and it stays
        // silent because of the hour.
        useLocalHour(23);
        ReflectionHelpers.setStaticField(StatsReporter.class, "firstLaunchTime", System.currentTimeMillis() - 3 * DAY);
        fire(alarm);
        assertNull(shadowOf(manager).getNotification(10001));
    }

    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        try {
            // Sending the PendingIntent stands in for the alarm going off; a checked failure
            // becomes an AssertionError so the test fails, and the idle afterwards lets the
            // broadcast be handled.
            alarm.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        MonitorTestSupport.idle();
    }

    /** Picks a whole-hour zone in which the wall clock now reads the given hour. */
    private static void useLocalHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The needed offset is the wanted hour minus the UTC hour, then shifted by 24 into
        // -12..+14: for 15:00 with UTC at 22 it gives -7, and for 23:00 with UTC at 3 it gives 20,
        // which becomes -4.
        int offset = hour - utcHour;
        if (offset > 14) {
            offset -= 24;
        } else if (offset < -12) {
            offset += 24;
        }
        // "%+d" always writes a sign, so an offset of -7 gives the zone id "GMT-7" and +5 gives
        // "GMT+5".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
    }
}
