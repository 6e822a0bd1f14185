// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): interaction ad type.
package com.bytedance.sdk.openadsdk;

public interface TTInteractionAd {
    interface AdInteractionListener {
        void onAdDismiss();

        void onAdClicked();

        void onAdShow();
    }
}
