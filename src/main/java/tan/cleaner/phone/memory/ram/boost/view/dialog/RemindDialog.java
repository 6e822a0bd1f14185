/*
 * Shows a cancelable reminder whose message is a string resource formatted with the text passed to
 * the constructor. It reports the user's answer through an optional ButtonListener. The OK button
 * counts as positive; the cancel button and the back key count as negative. Each path dismisses
 * first and then calls the listener if one is set.
 */
package tan.cleaner.phone.memory.ram.boost.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import tan.cleaner.phone.memory.ram.boost.R;

public class RemindDialog extends Dialog implements View.OnClickListener {
    /**
     * May stay null, in which case the buttons and back key only dismiss.
     */
    private ButtonListener listener;
    private Context context;
    private String content;

    public RemindDialog(Context context, String content) {
        super(context, R.style.ProcessCleanDialog);
        setCancelable(true);
        this.content = content;
        this.context = context;
    }

    @Override
    public void onBackPressed() {
        dismiss();
        if (listener != null) {
            listener.onNegative();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok_button:
                dismiss();
                if (listener != null) {
                    listener.onPositive();
                }
                break;
            case R.id.tv_cancel_button:
                dismiss();
                if (listener != null) {
                    listener.onNegative();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_app_install_remind);
        TextView tvContent = findViewById(R.id.tv_content);
        // The content string fills the format argument of new_install_app_dialog_content.
        tvContent.setText(context.getString(R.string.new_install_app_dialog_content, content));

        findViewById(R.id.btn_ok_button).setOnClickListener(this);
        findViewById(R.id.tv_cancel_button).setOnClickListener(this);
    }

    /**
     * Can be called before or after show, because the listener is only read when a button is
     * pressed.
     */
    public void setOnButtonListener(ButtonListener listener) {
        this.listener = listener;
    }

    public interface ButtonListener {
        void onNegative();

        void onPositive();
    }
}
