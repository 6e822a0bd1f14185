/*
 * Robolectric tests of the notification cleaner: NotificationMonitorService catches notifications
 * from blocked apps, taking them off the status bar and adding them to the list kept by
 * CleanApplication, while the list, settings and combined screens show, open and clear them.
 * Blocked apps are saved in shared preferences as a JSON object keyed by package name under
 * stat_block_notification_apps, next to the stat_block_notification_apps_all switch; tests write
 * these directly or through the settings screen. Notifications come in through post(), which adds
 * one to the shadow's active set and hands that same entry to onNotificationPosted.
 */
package tan.cleaner.phone.memory.ram.boost.service;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.CleanApplication;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.activity.MainActivity2;
import tan.cleaner.phone.memory.ram.boost.activity.NotificationCleanerActivity;
import tan.cleaner.phone.memory.ram.boost.activity.NotificationCleanerListActivity;
import tan.cleaner.phone.memory.ram.boost.activity.NotificationSettingsActivity;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tan.cleaner.phone.memory.ram.boost.service.MonitorTestSupport.idle;

@RunWith(RobolectricTestRunner.class)
public class NotificationMonitorServiceTest {
    /**
     * Chat is the app blocked in most tests; News is never blocked, so its notifications show what
     * is left alone.
     */
    private static final String CHAT = "com.example.chat";
    private static final String NEWS = "com.example.news";
    private Application app;

    @Before
    public void setUp() {
        // Clears the process-wide singletons before the apps are installed.
        MonitorTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Both apps get launcher activities so they appear by label in the settings lists.
        MonitorTestSupport.installApp(CHAT, "Chat", 10101, 0);
        MonitorTestSupport.installApp(NEWS, "News", 10102, 0);
        // Listener access granted in the system settings.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationMonitorService.class).flattenToString());
    }

    @Test
    public void blockedAppsNotificationIsCaughtListedCountedOpenedAndCleared() {
        // The more tab is opened from the main screen; its notification button leads to the list,
        // which opens the settings because nothing is blocked yet.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        main.findViewById(R.id.tab_more).performClick();
        idle();
        main.findViewById(R.id.notification_btn).performClick();
        Intent toList = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationCleanerListActivity.class.getName(), toList.getComponent().getClassName());
        // Building the list from the intent the button sent is what starts the settings screen
        // read next.
        NotificationCleanerListActivity list = Robolectric.buildActivity(NotificationCleanerListActivity.class, toList).setup().get();

        // With no blocked app yet, the list opens the settings, where Chat is blocked.
        Intent toSettings = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationSettingsActivity.class.getName(), toSettings.getComponent().getClassName());
        NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class, toSettings).setup().get();
        // Clicking the check area of Chat's row in the unblocked list blocks Chat; rowOf fails the
        // test if no row carries that label.
        rowOf((ListView) settings.findViewById(R.id.listUnBlocked), "Chat").findViewById(R.id.check_layout).performClick();
        settings.onBackPressed();

        // The listener is created after the block choice is saved.
        NotificationMonitorService service = Robolectric.setupService(NotificationMonitorService.class);
        Intent chatScreen = new Intent("com.example.chat.OPEN");
        StatusBarNotification chat = post(service, CHAT, 1, "Hello",
                PendingIntent.getActivity(app, 0, chatScreen, PendingIntent.FLAG_IMMUTABLE));
        StatusBarNotification news = post(service, NEWS, 2, "Headline", null);
        // Drains posted work so the list and main screens update before the checks.
        idle();

        // Chat's notification left the status bar for the list; News's stayed.
        List<String> active = new ArrayList<>();
        // Keys identify each notification across the active set and the caught list.
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            active.add(sbn.getKey());
        }
        assertEquals(1, active.size());
        assertEquals(news.getKey(), active.get(0));
        List<StatusBarNotification> caught = CleanApplication.getInstance().getNotificationList();
        assertEquals(1, caught.size());
        assertEquals(chat.getKey(), caught.get(0).getKey());
        ListView listView = list.findViewById(R.id.notification_list);
        assertEquals(1, listView.getAdapter().getCount());
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Hello", ((TextView) row.findViewById(R.id.title)).getText().toString());
        TextView count = main.findViewById(R.id.tvNotificationCount);
        // The main screen's counter uses the notifications format string with the count 1.
        assertEquals(main.getString(R.string.notifications, "1"), count.getText().toString());

        // Opening fires the notification's own intent and drops it from the list.
        row.performClick();
        assertEquals("com.example.chat.OPEN", shadowOf(app).getNextStartedActivity().getAction());
        // The opened entry is gone from the caught list right after the click.
        assertTrue(caught.isEmpty());

        // A second Chat notification is caught the same way and fills the emptied list again.
        post(service, CHAT, 3, "Again", null);
        idle();
        assertEquals(1, listView.getAdapter().getCount());
        // Clear empties the caught list, hides its own button and shows the completion toast.
        list.findViewById(R.id.clear_button).performClick();
        assertTrue(caught.isEmpty());
        assertEquals(View.GONE, list.findViewById(R.id.clear_button).getVisibility());
        assertEquals(list.getString(R.string.optimize_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void returningFromSettingsCatchesWhatIsAlreadyShowing() {
        NotificationMonitorService service = Robolectric.setupService(NotificationMonitorService.class);
        // Posted while nothing is blocked, so it stays active.
        StatusBarNotification chat = post(service, CHAT, 1, "Hello", null);
        assertEquals(1, service.getActiveNotifications().length);

        // Chat is blocked afterwards by writing the JSON object directly, with Chat's package as
        // its key.
        SharedPrefsProvider.getLocalStatShared(app).edit()
                .putString("stat_block_notification_apps", "{\"" + CHAT + "\":0}").commit();
        ActivityController<NotificationCleanerListActivity> list = Robolectric.buildActivity(NotificationCleanerListActivity.class).setup();
        // The settings item starts the settings screen for a result.
        list.get().findViewById(R.id.rl_setting).performClick();
        Intent toSettings = shadowOf(list.get()).getNextStartedActivityForResult().intent;
        // A cancelled result is enough: on return the Chat notification already showing is caught,
        // as the checks below expect.
        shadowOf(list.get()).receiveResult(toSettings, Activity.RESULT_CANCELED, null);
        idle();

        assertEquals(0, service.getActiveNotifications().length);
        assertEquals(chat.getKey(), CleanApplication.getInstance().getNotificationList().get(0).getKey());
    }

    @Test
    public void combinedScreenLeavesItsGuideWhenTheListenerConnects() {
        // Listener access is withdrawn so the combined screen opens on its guide.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        SharedPrefsProvider.getLocalStatShared(app).edit()
                .putString("stat_block_notification_apps", "{\"" + CHAT + "\":0}").commit();
        NotificationCleanerActivity screen = Robolectric.buildActivity(NotificationCleanerActivity.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notification_guide_layout).getVisibility());
        // The clean button sends the user to the system's listener settings for a result.
        screen.findViewById(R.id.clean_button).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(screen).getNextStartedActivityForResult().intent.getAction());

        // Access is granted in the settings; the system binds the listener, which catches what is
        // already showing.
        NotificationMonitorService service = Robolectric.setupService(NotificationMonitorService.class);
        // The notification is added before the listener connects, so only the connect step can
        // catch it.
        shadowOf(service).addActiveNotification(CHAT, 1, new Notification.Builder(app, "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle("Hello").build());
        // Called directly, as the system would once access is granted.
        service.onListenerConnected();
        idle();

        assertEquals(View.GONE, screen.findViewById(R.id.notification_guide_layout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.main_list_layout).getVisibility());
        ListView listView = screen.findViewById(R.id.notification_list);
        // The first adapter item is a header whose count reads 1; with the one caught row the
        // adapter holds 2 items.
        View head = listView.getAdapter().getView(0, null, listView);
        assertEquals("1", ((TextView) head.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(2, listView.getAdapter().getCount());
        // Catching took it out of the active set.
        assertEquals(0, service.getActiveNotifications().length);
    }

    @Test
    public void switchOffNoKeyOrOngoingLeavesNotificationsAlone() {
        NotificationMonitorService service = Robolectric.setupService(NotificationMonitorService.class);
        // This app blocked: its ongoing toolbar notification can't be cleared, so it stays.
        SharedPrefsProvider.getLocalStatShared(app).edit()
                .putString("stat_block_notification_apps", "{\"" + app.getPackageName() + "\":0}").commit();
        // This app's own ongoing notification, on id 666 and channel 666, is expected to stay
        // active even with this app blocked.
        shadowOf(service).addActiveNotification(app.getPackageName(), 666, new Notification.Builder(app, "666")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setOngoing(true).build());
        // The entry is taken from the active set so the service sees the same notification the
        // shadow holds.
        service.onNotificationPosted(service.getActiveNotifications()[0]);
        // With the settings switch off nothing is blocked, whatever keys are saved.
        SharedPrefsProvider.getLocalStatShared(app).edit()
                .putString("stat_block_notification_apps", "{\"" + CHAT + "\":0,\"\":0}")
                .putBoolean("stat_block_notification_apps_all", false).commit();
        post(service, CHAT, 1, "Hello", null);
        // Switched on again, only the saved keys count.
        SharedPrefsProvider.getLocalStatShared(app).edit()
                .putString("stat_block_notification_apps", "{\"\":0}")
                .putBoolean("stat_block_notification_apps_all", true).commit();
        post(service, CHAT, 2, "Hello", null);

        // Worked count: this app's ongoing notification, Chat 1 posted with the switch off and
        // Chat 2 posted when Chat was no longer saved make 3 still active, and none was caught.
        assertEquals(3, service.getActiveNotifications().length);
        assertTrue(CleanApplication.getInstance().getNotificationList().isEmpty());
    }

    @Test
    public void switchingBlockingOffUnblocksTheBlockedApps() {
        // Chat starts blocked, so it is the one row in the blocked list.
        SharedPrefsProvider.getLocalStatShared(app).edit()
                .putString("stat_block_notification_apps", "{\"" + CHAT + "\":0}").commit();
        NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        ListView blocked = settings.findViewById(R.id.listBlocked);
        assertEquals(1, blocked.getAdapter().getCount());

        // Turning the switch off empties the blocked list at once and returns Chat to the
        // unblocked list, where rowOf must find it.
        settings.findViewById(R.id.rlSwitch).performClick();
        assertEquals(0, blocked.getAdapter().getCount());
        rowOf((ListView) settings.findViewById(R.id.listUnBlocked), "Chat");
        // Still unblocked when the settings open again.
        settings.findViewById(R.id.rlSwitch).performClick();
        // Turning the switch back on restores nothing: the reopened screen reads the saved state
        // and lists no blocked app.
        NotificationSettingsActivity reopened = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        assertEquals(0, ((ListView) reopened.findViewById(R.id.listBlocked)).getAdapter().getCount());
    }

    @Test
    public void styledTitleAndTextShowInTheList() {
        SharedPrefsProvider.getLocalStatShared(app).edit()
                .putString("stat_block_notification_apps", "{\"" + CHAT + "\":0}").commit();
        NotificationMonitorService service = Robolectric.setupService(NotificationMonitorService.class);
        SpannableString title = new SpannableString("Ann");
        // The title is bold over all three letters, and the first three letters of the text are
        // italic.
        title.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 0);
        SpannableString text = new SpannableString("See you at six");
        text.setSpan(new StyleSpan(Typeface.ITALIC), 0, 3, 0);
        shadowOf(service).addActiveNotification(CHAT, 1, new Notification.Builder(app, "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title).setContentText(text).build());
        service.onNotificationPosted(service.getActiveNotifications()[0]);

        NotificationCleanerListActivity list = Robolectric.buildActivity(NotificationCleanerListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.notification_list);
        View row = listView.getAdapter().getView(0, null, listView);
        // toString drops the spans, so only the plain words are compared.
        assertEquals("Ann", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("See you at six", ((TextView) row.findViewById(R.id.content)).getText().toString());
    }

    /**
     * Builds a notification on the chat channel with the given title, a text of "text of " plus
     * the title and an optional content intent, then adds it to the shadow's active set under the
     * given package and id.
     */
    private StatusBarNotification post(NotificationMonitorService service, String pkg, int id, String title, PendingIntent contentIntent) {
        Notification notification = new Notification.Builder(app, "chat")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText("text of " + title)
                .setContentIntent(contentIntent)
                .build();
        String key = shadowOf(service).addActiveNotification(pkg, id, notification);
        StatusBarNotification posted = null;
        // Looks up the active entry with the key the shadow returned, so the service gets the same
        // entry it lists.
        for (StatusBarNotification sbn : service.getActiveNotifications()) {
            if (sbn.getKey().equals(key)) {
                posted = sbn;
            }
        }
        // A missing entry fails here instead of passing null to the service.
        assertNotNull(posted);
        service.onNotificationPosted(posted);
        return posted;
    }

    /**
     * Builds each adapter row in turn and returns the first whose app_name text equals the label.
     */
    private static View rowOf(ListView listView, String label) {
        ListAdapter adapter = listView.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            if (label.equals(((TextView) row.findViewById(R.id.app_name)).getText().toString())) {
                return row;
            }
        }
        // With a non-null label this assertion fails, naming the row that was not found, so the
        // return below is not reached.
        assertNull("no row " + label, label);
        return null;
    }
}
