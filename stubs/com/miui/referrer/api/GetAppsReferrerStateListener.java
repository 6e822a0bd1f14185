// Stand-in for the GetApps (Xiaomi store) install-referrer library that AppsFlyer links against; not served here.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {

    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
