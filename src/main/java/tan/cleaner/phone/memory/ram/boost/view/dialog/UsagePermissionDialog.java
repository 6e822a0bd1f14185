/*
 * Shows the dialog_app_usage_permission_remind layout in a transparent window with OK and cancel
 * buttons. A click is forwarded to the PermissionCallback from the constructor, and then the
 * dialog dismisses. This is the same callback-then-dismiss order that ConfirmDialog uses.
 */
package tan.cleaner.phone.memory.ram.boost.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import tan.cleaner.phone.memory.ram.boost.R;

public class UsagePermissionDialog extends Dialog implements View.OnClickListener {
    /**
     * Called on each button click without a null check, so it must not be null.
     */
    private PermissionCallback listener;

    private ImageView packageIcon;
    private Context context;

    public UsagePermissionDialog(Context context, PermissionCallback listener) {
        super(context, R.style.ProcessCleanDialog);
        this.context = context;
        this.listener = listener;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                listener.onConfirm();
                break;
            case R.id.cancel_button:
                listener.onCancel();
                break;
            default:
                // Other view ids return before dismiss and leave the dialog showing.
                return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_usage_permission_remind);
        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
        this.packageIcon = findViewById(R.id.package_icon);
    }

    public interface PermissionCallback {
        void onConfirm();

        void onCancel();
    }
}
