/*
 * Asks whether a newly installed app, named by package in the "new_package_name" extra, should be
 * added to the locked-app list, then closes itself. onCreate checks the extra and either opens the
 * dialog or finishes at once. The confirm path merges the package into the list stored through
 * AppUtils2, posts a SortItem event, shows a toast and finishes a second later. The cancel path
 * finishes right away, and onDestroy dismisses the dialog so it does not outlive the activity
 * window.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.event.SortItem;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;
import tan.cleaner.phone.memory.ram.boost.util.ToastUtils;
import tan.cleaner.phone.memory.ram.boost.view.dialog.RemindDialog;

public class NewInstallAppRemindActivity extends BaseActivity {
    /**
     * Built once and then reused, because showAppLockDialog only creates it when null; each call
     * to showAppLockDialog still replaces its button listener.
     */
    private RemindDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_app_installed);
        Intent intent = getIntent();
        final String packageName = intent.getStringExtra("new_package_name");
        // A null or empty extra leaves nothing to ask about, so the activity closes without
        // showing any UI.
        if (!TextUtils.isEmpty(packageName)) {
            showAppLockDialog(packageName);
        } else {
            finish();
        }
    }

    private void showAppLockDialog(final String packageName) {
        final String appName = getAppLabel(packageName);

        if (confirmDialog == null) {
            confirmDialog = new RemindDialog(this, appName);
        }
        confirmDialog.setOnButtonListener(new RemindDialog.ButtonListener() {
            @Override
            public void onPositive() {
                ArrayList<String> allLockPackages = AppUtils2.getLockedApp(NewInstallAppRemindActivity.this);
                // Duplicates are skipped, so confirming the same package twice saves it and posts
                // SortItem only once, while the toast still shows both times.
                if (!allLockPackages.contains(packageName)) {
                    allLockPackages.add(packageName);
                    AppUtils2.saveLockedApp(NewInstallAppRemindActivity.this, allLockPackages);
                    EventBus.getDefault().post(new SortItem());
                }
                ToastUtils.makeLongToast(NewInstallAppRemindActivity.this,
                        getString(R.string.app_lock_success_tip, appName));
                // The 1000 ms delay lets the long toast appear before the activity goes away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }

            @Override
            public void onNegative() {
                finish();
            }
        });
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * Resolves the visible app name for the dialog and the toast. If the package cannot be found,
     * the generic dialog-head string is used as the name instead.
     */
    private String getAppLabel(String packageName) {
        String appName = null;
        final PackageManager pm = getPackageManager();
        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            appName = ai.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            appName = getString(R.string.new_install_app_dialog_head);
        }
        return appName;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so that a showing dialog is not left
        // attached to a destroyed window.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        super.onDestroy();
    }
}
