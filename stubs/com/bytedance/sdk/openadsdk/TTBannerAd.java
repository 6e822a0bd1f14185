// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): banner ad type.
package com.bytedance.sdk.openadsdk;

public interface TTBannerAd {
}
