/*
 * Drives the app-lock screens end to end under Robolectric. Before each test, one system app is
 * installed and its package is stored as the only locked app, usage access is granted, the setup
 * guide is marked as skipped and the locker is switched on. Every activity is opened through open,
 * which sets it up, idles the main looper and records its controller so tearDown can wind it down.
 * The tests cover toggling apps in the lock list, the recovery-email dialog for system apps,
 * changing the passcode, and mailing a forgotten password through a local PasswordServer.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.CleanApplication;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.network.PasswordServer;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;
import tan.cleaner.phone.memory.ram.boost.view.dialog.EmailLockDialog;
import tan.cleaner.phone.memory.ram.boost.view.lock.PasswordView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static tan.cleaner.phone.memory.ram.boost.view.lock.LockTestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class AppLockSettingsTest {
    private static final String GALLERY = "com.example.gallery";
    private static final String NOTES = "com.example.notes";

    /**
     * Every controller built through open is kept here so tearDown can pause, stop and destroy it;
     * activities that are not torn down could keep running work into the next test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private SharedPreferences prefs;
    private PasswordServer server;

    @Before
    public void setUp() {
        resetSingletons();
        // The third argument marks the gallery as a system app, which is what decides the grouping
        // and the email-dialog path in the list.
        installApp(GALLERY, "Gallery", true);
        grantUsageAccess();
        prefs = SharedPrefsProvider.getLocalStatShared(app());
        // The locked apps are stored as a JSON array string, here holding only the gallery. commit
        // rather than apply writes the values before any screen reads them.
        prefs.edit().putBoolean("stat_lock_skip_guide", true).putBoolean("clean_locker_setting_enable", true)
                .putString("clean_locker_setting_locked_apps", "[\"" + GALLERY + "\"]").commit();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        // Only the forgotten-password test creates a server, so the field is null in every other
        // test.
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The main looper is idled after setup so work posted during onCreate and onResume has run
     * before the test touches the views.
     */
    private <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    private LockActivity lockScreenFor(String pkg) {
        // The lock screen reads the package it guards from the "pkg" extra.
        return open(LockActivity.class, new Intent(app(), LockActivity.class).putExtra("pkg", pkg));
    }

    @Test
    public void theListLocksAndUnlocksAppsAndSystemAppsAskForARecoveryEmailFirst() throws Exception {
        // Notes is not a system app, so it is listed under the other apps and can be locked with a
        // single tap.
        installApp(NOTES, "Notes", false);
        ((CleanApplication) app()).setUnLockedSelf(true);
        AppLockMainActivity lockMain = open(AppLockMainActivity.class, new Intent(app(), AppLockMainActivity.class));
        final RecyclerView list = lockMain.findViewById(R.id.recycler_app_lock_list);
        // System apps (locked gallery), then other apps (notes)
        waitFor(() -> list.getAdapter().getItemCount() == 4 && list.findViewHolderForAdapterPosition(3) != null);

        // Position 3 is the Notes row. The first tap locks it and appends it after the gallery,
        // with a toast naming the app; the second tap unlocks it again.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(Arrays.asList(GALLERY, NOTES), AppUtils2.getLockedApp(app()));
        assertEquals(app().getString(R.string.app_lock_success_tip, "Notes"), ShadowToast.getTextOfLatestToast());
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(Collections.singletonList(GALLERY), AppUtils2.getLockedApp(app()));

        // Tapping the system app at position 1 opens the recovery-email dialog and leaves the
        // locked list unchanged, because no email has been saved yet.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof EmailLockDialog);
        assertEquals(Collections.singletonList(GALLERY), AppUtils2.getLockedApp(app()));

        lockMain.findViewById(R.id.cv_note_missing_permissions).performClick();
        // The intent started by the missing-permissions card is passed to open so the target
        // screen can be driven in turn.
        MissingPermissionActivity missing = open(MissingPermissionActivity.class, shadowOf(lockMain).getNextStartedActivity());
        missing.findViewById(R.id.ll_permission_overlay).performClick();
        Intent ask = shadowOf(missing).getNextStartedActivity();
        assertEquals(DrawOverAllActivity.class.getName(), ask.getComponent().getClassName());
        // The overlay request says which page sent it through the "to_page" extra.
        assertEquals("missing_permission_activity", ask.getStringExtra("to_page"));
    }

    @Test
    public void theUsageAccessPageClosesAtOnceWhenAccessIsAlreadyGranted() {
        // Usage access was granted in setUp, so the screen finishes during setup without showing
        // anything.
        assertTrue(open(AppUsagePermissionActivity.class, new Intent(app(), AppUsagePermissionActivity.class)).isFinishing());
    }

    @Test
    public void theRecoveryEmailDialogLocksTheSystemAppTappedLast() throws Exception {
        // A second system app gives a list of 3 rows: the system header at 0, the camera at 1 and
        // the locked gallery at 2.
        installApp("com.example.camera", "Camera", true);
        ((CleanApplication) app()).setUnLockedSelf(true);
        AppLockMainActivity lockMain = open(AppLockMainActivity.class, new Intent(app(), AppLockMainActivity.class));
        final RecyclerView list = lockMain.findViewById(R.id.recycler_app_lock_list);
        // the system apps' header, camera, gallery (locked)
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Closing the first dialog, opened from the gallery row, must not lock anything; the next
        // dialog has to act on the camera, the row tapped last.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        EmailLockDialog dialog = (EmailLockDialog) ShadowDialog.getLatestDialog();
        EditText first = dialog.findViewById(R.id.dialog_edit_email);
        EditText second = dialog.findViewById(R.id.dialog_ok_edit_email);
        // The two fields matched before the first one changed, so OK has to refuse; the dialog
        // staying open and no saved email prove it did.
        confirmThenChangeFirst(first, second);
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        assertTrue(dialog.isShowing());
        assertFalse(prefs.contains("clean_locker_email"));
        // Once the confirmation matches the edited first field, OK saves the address, closes the
        // dialog and locks the camera after the gallery.
        second.setText("user@example.com");
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("user@example.com", prefs.getString("clean_locker_email", ""));
        assertEquals(Arrays.asList(GALLERY, "com.example.camera"), AppUtils2.getLockedApp(app()));
    }

    @Test
    public void changingThePasscodeRetiresTheOldOne() {
        // Mode 1 with "1234" sets up a PIN lock, which the later typed codes are checked against.
        prefs.edit().putInt("locker_setting_locker_mode", 1).putString("locker_password", "1234").commit();
        MainActivity2 main = open(MainActivity2.class, new Intent(app(), MainActivity2.class));
        main.findViewById(R.id.tab_more).performClick();
        idle();
        main.findViewById(R.id.app_lock_btn).performClick();
        AppLockMainActivity lockMain = open(AppLockMainActivity.class, shadowOf(main).getNextStartedActivity());

        // the app lock's own screens ask for the passcode first
        Intent gate = shadowOf(lockMain).getNextStartedActivity();
        // The gate screen guards the app's own package, so the lock applies to the app-lock
        // screens themselves.
        assertEquals(LockActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals(app().getPackageName(), gate.getStringExtra("pkg"));
        LockActivity selfLock = open(LockActivity.class, gate);
        type((PasswordView) selfLock.findViewById(R.id.passwordView), "1234");
        // Typing the right PIN closes the gate and sets the unlocked-self flag, so the screens
        // opened after it do not ask again.
        assertTrue(selfLock.isFinishing());
        assertTrue(((CleanApplication) app()).isUnLockedSelf());

        lockMain.findViewById(R.id.rl_setting).performClick();
        AppLockerSettingsActivity settings = open(AppLockerSettingsActivity.class, shadowOf(lockMain).getNextStartedActivity());
        settings.findViewById(R.id.btn_change_passcode).performClick();
        ApplockModifyPasswordActivity modify = open(ApplockModifyPasswordActivity.class, shadowOf(settings).getNextStartedActivity());
        // The modify screen asks for no passcode of its own, because the flag set by the gate is
        // still on.
        assertNull(shadowOf(modify).getNextStartedActivity());
        modify.findViewById(R.id.change_to_pin_button).performClick();
        PasswordView keypad = modify.findViewById(R.id.passwordView);
        // The same PIN is typed twice, once to enter and once to confirm; only then is the result
        // view shown and the new PIN saved.
        type(keypad, "5678");
        type(keypad, "5678");
        assertEquals(View.VISIBLE, modify.findViewById(R.id.locker_result_view).getVisibility());
        assertEquals("5678", prefs.getString("locker_password", ""));

        LockActivity lock = lockScreenFor(GALLERY);
        PasswordView lockKeypad = lock.findViewById(R.id.passwordView);
        // The old PIN now fails: the lock screen stays open and shows the invalid-password text.
        type(lockKeypad, "1234");
        assertFalse(lock.isFinishing());
        assertEquals(app().getString(R.string.lock_invalid_password), text(lock.getWindow().getDecorView(), R.id.toast_email_addr_not_setup));
        type(lockKeypad, "5678");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void forgotPasswordMailsItToTheSavedRecoveryAddress() throws Exception {
        // Mode 0 is a pattern lock; "0125" is the stored form of the pattern through dots 0, 1, 2
        // and 5.
        prefs.edit().putInt("locker_setting_locker_mode", 0).putString("locker_password", "0125").commit();
        server = new PasswordServer(0);
        // The server's URL is stored in prefs so the lock screen's mail request goes to this local
        // server.
        prefs.edit().putString("password_server_url", server.getUrl()).commit();

        // no address yet: only a hint
        LockActivity lock = lockScreenFor(GALLERY);
        lock.findViewById(R.id.layout_app_lock_cover_more).performClick();
        // one back press only closes the menu
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Only the key-up completes the back press; with the menu open it hides the menu and
        // neither starts nor leaves any screen.
        lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, lock.findViewById(R.id.ll_setting).getVisibility());
        assertNull(shadowOf(lock).getNextStartedActivity());
        lock.findViewById(R.id.layout_app_lock_cover_more).performClick();
        lock.findViewById(R.id.layout_retrieve).performClick();
        // With no recovery address saved, retrieve only shows a hint and sends nothing.
        assertEquals(app().getString(R.string.lock_setting_email_tips), text(lock.getWindow().getDecorView(), R.id.toast_email_addr_not_setup));

        ((CleanApplication) app()).setUnLockedSelf(true);
        AppLockerSettingsActivity settings = open(AppLockerSettingsActivity.class, new Intent(app(), AppLockerSettingsActivity.class));
        settings.findViewById(R.id.btn_change_email).performClick();
        AppLockerEmailActivity email = open(AppLockerEmailActivity.class, shadowOf(settings).getNextStartedActivity());
        EditText first = email.findViewById(R.id.edit_email);
        EditText second = email.findViewById(R.id.ok_edit_email);
        // This leaves the fields out of step, so the first OK must keep the screen open and save
        // nothing.
        confirmThenChangeFirst(first, second);
        email.findViewById(R.id.btn_ok).performClick();
        assertFalse(email.isFinishing());
        assertFalse(prefs.contains("clean_locker_email"));
        second.setText("user@example.com");
        email.findViewById(R.id.btn_ok).performClick();
        assertTrue(email.isFinishing());
        assertEquals("user@example.com", prefs.getString("clean_locker_email", ""));

        // A fresh lock screen is opened so the saved address is read again.
        final LockActivity again = lockScreenFor(GALLERY);
        again.findViewById(R.id.layout_app_lock_cover_more).performClick();
        again.findViewById(R.id.layout_retrieve).performClick();
        // The status is expected to show the saved address in masked form, not in full.
        final String sent = app().getString(R.string.lock_send_email_ok, "us******example.com");
        // The mail is sent off the main thread, so the test polls until the status text appears.
        waitFor(() -> sent.equals(text(again.getWindow().getDecorView(), R.id.tv_send_email_status)));
        assertEquals(1, server.getSentMails().size());
        JSONObject mail = server.getSentMails().get(0);
        assertEquals("user@example.com", mail.getString("email"));
        assertEquals("0125", mail.getString("password"));
        // The request carries the address, the stored password and the type value 2.
        assertEquals(2, mail.getInt("type"));
    }

    /** Both fields agree, then the first one changes: the confirmation must be asked again. */
    private static void confirmThenChangeFirst(EditText first, EditText second) {
        // Focus is moved to each field before it is typed into, in the order a user would edit
        // them.
        first.requestFocus();
        first.setText("other@example.com");
        second.requestFocus();
        second.setText("other@example.com");
        first.requestFocus();
        first.setText("user@example.com");
    }
}
