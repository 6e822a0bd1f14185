// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): a full-screen video ad, shown as a
// full-screen dialog; its callbacks fire when it is shown, tapped and closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTFullScreenVideoAd {
    private final String codeId;
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView body = new TextView(activity);
        body.setText(codeId + "\n\nAD  (back closes it)");
        body.setGravity(Gravity.CENTER);
        body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTAdSdk.report("click " + codeId);
                if (listener != null) listener.onAdVideoBarClick();
            }
        });
        dialog.setContentView(body);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                TTAdSdk.report("show " + codeId);
                if (listener != null) {
                    listener.onAdShow();
                    // Fires right at show, with no video played, unlike the Pangle SDK, which
                    // calls it when the video ends.
                    listener.onVideoComplete();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) listener.onAdClose();
            }
        });
        dialog.show();
    }
}
