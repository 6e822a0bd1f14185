/*
 * Shows a two-button confirmation dialog from the dialog_allow_install_permission layout and
 * reports the user's choice to the ConfirmCallback passed to the constructor. onCreate wires both
 * buttons to onClick, which calls the matching callback method and then dismisses the dialog.
 */
package tan.cleaner.phone.memory.ram.boost.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import tan.cleaner.phone.memory.ram.boost.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * Must not be null, because both button clicks call it without a check.
     */
    private ConfirmCallback callback;
    private Context context;

    public ConfirmDialog(Context context, ConfirmCallback permissionCallback) {
        super(context, R.style.ProcessCleanDialog);
        this.context = context;
        this.callback = permissionCallback;
        // Makes the window background transparent so that only the inflated layout is drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                callback.onConfirm();
                break;
            case R.id.cancel_button:
                callback.onCancel();
                break;
            default:
                // Clicks from any other view return before dismiss, so the dialog stays open.
                return;
        }

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_allow_install_permission);

        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.cancel_button).setOnClickListener(this);
    }

    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }
}
