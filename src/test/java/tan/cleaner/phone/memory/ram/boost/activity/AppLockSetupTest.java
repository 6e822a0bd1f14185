/*
 * Walks the first-time app-lock setup under Robolectric, with one system app (gallery) and one
 * other app (notes) installed before each test. The first test starts from the More tab of the
 * main screen and runs the guide in order: step 1 picks the apps to protect, step 2 sets a
 * pattern, and the lock list then opens without asking for the new code. Each screen is opened
 * from the intent the previous one started, through open, which idles the main looper and records
 * the controller for tearDown. The second test opens step 2 on its own and checks PIN
 * confirmation.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;
import tan.cleaner.phone.memory.ram.boost.view.lock.PasswordView;
import tan.cleaner.phone.memory.ram.boost.view.lock.PatternView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tan.cleaner.phone.memory.ram.boost.view.lock.LockTestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class AppLockSetupTest {
    /**
     * Controllers are kept so tearDown can pause, stop and destroy every activity a test opened.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private SharedPreferences prefs;

    private <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    @Before
    public void setUp() {
        resetSingletons();
        prefs = SharedPrefsProvider.getLocalStatShared(app());
        // The gallery is a system app and is preselected in step 1; the notes app is not.
        installApp("com.example.gallery", "Gallery", true);
        installApp("com.example.notes", "Notes", false);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void firstSetupWithAPatternProtectsTheChosenAppsAndTurnsTheLockerOn() throws Exception {
        // Usage access is granted before the tap, so the lock button goes straight to the guide
        // and not to a permission screen.
        grantUsageAccess();
        MainActivity2 main = open(MainActivity2.class, new Intent(app(), MainActivity2.class));
        main.findViewById(R.id.tab_more).performClick();
        idle();
        main.findViewById(R.id.app_lock_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The guide's first step is expected because no setup has been done, unlike the settings
        // tests, which skip the guide.
        assertEquals(LockerGuideStep1Activity.class.getName(), next.getComponent().getClassName());

        // Step 1: the launchable apps, system apps preselected, each with its icon
        final LockerGuideStep1Activity step1 = open(LockerGuideStep1Activity.class, next);
        final ListView list = step1.findViewById(R.id.protect_app_list);
        // the header row and the two apps
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 3 && list.getChildCount() > 1);
        // The count in the description is 1, the single preselected app.
        assertEquals(app().getString(R.string.locker_guide_step1_desc1, "1"), text(step1.getWindow().getDecorView(), R.id.applock_guide_desc1));
        // App icons load off the main thread, so the first app row's icon is polled for.
        waitFor(() -> ((ImageView) list.getChildAt(1).findViewById(R.id.appIcon)).getDrawable() != null);
        step1.findViewById(R.id.start_protect_button).performClick();
        // Only the preselected gallery is locked; notes stays unlocked because it was never
        // chosen.
        assertEquals(java.util.Collections.singletonList("com.example.gallery"), AppUtils2.getLockedApp(app()));
        next = shadowOf(step1).getNextStartedActivity();
        assertEquals(LockerGuideStep2Activity.class.getName(), next.getComponent().getClassName());

        // Step 2: a pattern of at least 4 dots, drawn twice alike
        LockerGuideStep2Activity step2 = open(LockerGuideStep2Activity.class, next);
        View screen = step2.getWindow().getDecorView();
        PatternView pattern = step2.findViewById(R.id.passwordPatternView);
        // A three-dot pattern is too short and leaves the screen waiting for a first pattern.
        draw(pattern, 0, 1, 2);
        assertEquals(app().getString(R.string.lock_connect_4dots), text(screen, R.id.introduce_text));
        // Four dots are accepted as the first pattern, and the screen asks for it again.
        draw(pattern, 0, 1, 2, 5);
        assertEquals(app().getString(R.string.lock_pattern_confirm), text(screen, R.id.introduce_text));
        // A different second pattern is refused, but the first one is kept, so one matching draw
        // afterwards is enough.
        draw(pattern, 0, 1, 2, 4);
        assertEquals(app().getString(R.string.lock_pattern_not_match), text(screen, R.id.introduce_text));
        assertFalse(step2.isFinishing());
        draw(pattern, 0, 1, 2, 5);
        assertTrue(step2.isFinishing());
        // The pattern is stored as its dot indices joined, so dots 0, 1, 2 and 5 give "0125", with
        // mode 0 for pattern.
        assertEquals("0125", prefs.getString("locker_password", ""));
        assertEquals(0, prefs.getInt("locker_setting_locker_mode", -1));
        // Finishing step 2 also marks the guide as done.
        assertTrue(prefs.getBoolean("stat_lock_skip_guide", false));

        // The lock screen list: the locker is on, the chosen app shows locked, no password asked
        next = shadowOf(step2).getNextStartedActivity();
        AppLockMainActivity lockMain = open(AppLockMainActivity.class, next);
        // The locker is on by the time the lock list opens.
        assertTrue(prefs.getBoolean("clean_locker_setting_enable", false));
        final RecyclerView recycler = lockMain.findViewById(R.id.recycler_app_lock_list);
        // Four rows are expected: the two group headers and the two apps.
        waitFor(() -> recycler.getAdapter().getItemCount() == 4);
        // No passcode gate opens, because the code was set a moment ago.
        assertNull(shadowOf(lockMain).getNextStartedActivity());
    }

    @Test
    public void setupWithAPinRefusesADifferentSecondEntry() {
        LockerGuideStep2Activity step2 = open(LockerGuideStep2Activity.class, new Intent(app(), LockerGuideStep2Activity.class));
        View screen = step2.getWindow().getDecorView();
        // Switching to PIN mode before typing makes the codes be read as a PIN and stored with
        // mode 1.
        step2.findViewById(R.id.change_to_pin_button).performClick();
        PasswordView keypad = step2.findViewById(R.id.passwordView);
        type(keypad, "1234");
        assertEquals(app().getString(R.string.lock_password_confirm), text(screen, R.id.introduce_text));
        // A second entry that differs is refused and nothing is saved; the first entry stays, so
        // typing it again completes the setup.
        type(keypad, "1235");
        assertEquals(app().getString(R.string.lock_pin_not_match), text(screen, R.id.introduce_text));
        assertFalse(step2.isFinishing());
        assertFalse(prefs.contains("locker_password"));
        type(keypad, "1234");
        assertTrue(step2.isFinishing());
        assertEquals("1234", prefs.getString("locker_password", ""));
        assertEquals(1, prefs.getInt("locker_setting_locker_mode", -1));
    }
}
