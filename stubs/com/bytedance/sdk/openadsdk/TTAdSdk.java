// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): SDK entry point.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TTAdSdk {
    private static TTAdConfig config;
    private static TTAdManager adManager;
    private static final List<String> reports = new ArrayList<>();

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        adManager = new TTAdManager();
    }

    public static TTAdConfig getAdConfig() {
        return config;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }

    /** What the SDK would report to its server ("show <slot id>", "click <slot id>"), in order. */
    public static synchronized List<String> getReports() {
        return new ArrayList<>(reports);
    }

    static synchronized void report(String event) {
        reports.add(event);
    }
}
