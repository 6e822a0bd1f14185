/*
 * Introduces the notification cleaner with an animated guide and, when asked, a bottom-sheet
 * dialog that leads to the notification-listener settings. Access can be granted either before the
 * dialog button is pressed or when the settings screen returns. In both cases the activity opens
 * NotificationCleanerListActivity and finishes, so it is not left on the back stack. The dialog is
 * built in initViews during onCreate, before any click can reach the button that shows it.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;
import tan.cleaner.phone.memory.ram.boost.view.NotificationCloseBoxGuideView;

public class NotificationCleanerGuideActivity extends BaseActivity {

    /**
     * Each activity compares this code only against results it requested itself.
     */
    private static int REQUEST_CODE_SETTINGS = 1003;

    private Dialog permissionDialog;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_cleaner_guide);
        setStatusBarUpperAPI21(Color.parseColor("#e4e3ea"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        initViews();

        // Writes the same opened flag and timestamp as the cleaner screen, here both with apply.
        SharedPrefsProvider.getLocalStatShared(this).edit().putBoolean("is_main_alert_dialog", true).apply();
        SharedPrefsProvider.getLocalStatShared(this).edit().putLong("stat_notification_clean_time", System.currentTimeMillis()).apply();
    }

    private void initViews() {
        rootView=findViewById(R.id.rlRoot);
        // The setting area acts as a back control on this screen.
        findViewById(R.id.rl_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Button cleanButton = findViewById(R.id.clean_button);
        cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.show();
            }
        });
        NotificationCloseBoxGuideView guideView = findViewById(R.id.notification_guide_view);
        guideView.startGuideAnimation();

        initPermissionDialog();
    }

    private void initPermissionDialog() {
        // Styled as an action sheet: full width, content height, anchored to the bottom with its
        // own animation. Tapping outside or pressing back cancels it.
        permissionDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View contentView = View.inflate(this, R.layout.layout_pop_notification_permission, null);
        permissionDialog.setContentView(contentView);
        permissionDialog.setCanceledOnTouchOutside(true);
        permissionDialog.setCancelable(true);
        Window dialogWindow = permissionDialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setWindowAnimations(R.style.PopupWindowAnimation);
        }

        contentView.findViewById(R.id.rl_draw_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNotificationEnabled(NotificationCleanerGuideActivity.this)) {
                    //有权限的时候直接跳转列表
                    Intent intent = new Intent(NotificationCleanerGuideActivity.this, NotificationCleanerListActivity.class);
                    permissionDialog.dismiss();
                    startActivity(intent);
                    finish();
                } else {
                    // Dismissed before leaving, so it is not showing when the user comes back from
                    // settings.
                    if (permissionDialog != null) {
                        permissionDialog.dismiss();
                    }
                    Intent i = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                    startActivityForResult(i, REQUEST_CODE_SETTINGS);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not used; access is re-checked directly, and if it is still off the
        // guide stays open.
        if (requestCode == REQUEST_CODE_SETTINGS) {
            if (AppUtils.isNotificationEnabled(NotificationCleanerGuideActivity.this)) {
                // Calling finish before startActivity still launches the list, because finish only
                // schedules this activity's removal.
                finish();
                Intent intent = new Intent(NotificationCleanerGuideActivity.this, NotificationCleanerListActivity.class);
                startActivity(intent);
            }
        }
    }

}
