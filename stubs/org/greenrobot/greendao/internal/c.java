// Stand-in for the scene-ad framework (org.greenrobot.greendao.*): the app's scene callbacks.
package org.greenrobot.greendao.internal;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public interface c {
    /** May the scene show now? */
    boolean a(org.greenrobot.greendao.database.a_2 sceneId);

    /** A scene page is up: show the app's ad in the container. */
    void b(org.greenrobot.greendao.database.a_2 sceneId, View adView, LinearLayout container, Activity activity);

    /** A scene did not come up within the timeout. */
    void c(long timeout, org.greenrobot.greendao.database.a_2 sceneId, org.greenrobot.greendao.indentityscope.a_2 launchTarget);

    /** A scene page was left. */
    void d(org.greenrobot.greendao.database.a_2 sceneId, org.greenrobot.greendao.indentityscope.a_2 launchTarget);

    /** The user switched a scene on or off. */
    void e(org.greenrobot.greendao.database.a_2 sceneId, boolean on);
}
