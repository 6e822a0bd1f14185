/*
 * Robolectric tests of MainService, the service the app starts on opening, and the toolbar
 * notification it keeps in the foreground. The first test follows the path from SplashActivity to
 * the started service, its notification channel and id, the clean shortcut in the toolbar's remote
 * view, and the badge that counts caught notifications after a CleanEvent is posted on the event
 * bus. The second test checks that a service created again after being destroyed puts up the
 * toolbar and its badge again.
 */
package tan.cleaner.phone.memory.ram.boost.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import de.greenrobot.event.EventBus;
import tan.cleaner.phone.memory.ram.boost.CleanApplication;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.activity.CleanActivity;
import tan.cleaner.phone.memory.ram.boost.activity.SplashActivity;
import tan.cleaner.phone.memory.ram.boost.event.CleanEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    private Application app;
    /**
     * Kept so tearDown can destroy the service a test created; it stays null if a test fails
     * before building one.
     */
    private ServiceController<MainService> controller;

    @Before
    public void setUp() {
        // The singletons a new MainService sets up are cleared first, so each test's service
        // builds them afresh instead of reusing ones from an earlier test.
        MonitorTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void appStartRunsMainServiceWithToolbarNotificationOnChannel666() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MainService.class.getName(), started.getComponent().getClassName());
        // The service is built from the intent the splash screen sent, so it gets the same
        // component and extras as in the app.
        controller = Robolectric.buildService(MainService.class, started).create().startCommand(0, 1);
        MainService service = controller.get();

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("666"));
        // The foreground notification is expected on id 10000, the id the badge checks later read
        // back from the notification manager.
        assertEquals(10000, shadowOf(service).getLastForegroundNotificationId());
        Notification toolbar = shadowOf(service).getLastForegroundNotification();
        assertEquals("666", toolbar.getChannelId());

        // The clean shortcut goes through the splash screen to the clean screen.
        View stand = toolbar.contentView.apply(app, new FrameLayout(app));
        stand.findViewById(R.id.ll_clean).performClick();
        Intent toSplash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        // The splash screen receives the clean screen's simple class name in the "to" extra.
        assertEquals(CleanActivity.class.getSimpleName(), toSplash.getStringExtra("to"));

        // Caught notifications show as a badge on the toolbar notification.
        List<StatusBarNotification> caught = CleanApplication.getInstance().getNotificationList();
        caught.add(new StatusBarNotification("com.example.chat", "com.example.chat", 1, null, 10101, 0,
                new Notification(), android.os.Process.myUserHandle(), null, 0));
        // The clone has the same key as the first entry; the expected 2 shows each list entry is
        // counted, duplicates included.
        caught.add(caught.get(0).clone());
        // Posting the event makes the service redraw the toolbar, which is read back from the
        // notification manager under id 10000.
        EventBus.getDefault().post(new CleanEvent());
        Notification posted = shadowOf(manager).getNotification(10000);
        TextView badge = posted.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.tv_notify_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void restartedServiceShowsTheToolbarAndItsBadgeAgain() {
        // A first service is created and destroyed so the second one starts after a teardown.
        Robolectric.buildService(MainService.class).create().destroy();
        controller = Robolectric.buildService(MainService.class).create();
        // Only create is called, so the foreground toolbar is expected during creation, without a
        // start command.
        assertEquals(10000, shadowOf(controller.get()).getLastForegroundNotificationId());

        CleanApplication.getInstance().getNotificationList().add(new StatusBarNotification("com.example.chat",
                "com.example.chat", 1, null, 10101, 0, new Notification(), android.os.Process.myUserHandle(), null, 0));
        EventBus.getDefault().post(new CleanEvent());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification posted = shadowOf(manager).getNotification(10000);
        TextView badge = posted.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.tv_notify_count);
        // One caught notification gives a badge of 1 on the redrawn toolbar.
        assertEquals("1", badge.getText().toString());
    }
}
