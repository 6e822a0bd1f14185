// Stand-in for the scene-ad framework (org.greenrobot.greendao.*): base of its scene pages; hands the
// page's ad container to the app and tells the app when the page is left.
package org.greenrobot.greendao.splash;

import android.app.Activity;
import android.widget.LinearLayout;

import org.greenrobot.greendao.R;
import org.greenrobot.greendao.async.AppManager;
import org.greenrobot.greendao.database.SceneId;
import org.greenrobot.greendao.indentityscope.LaunchTarget;

public class CloseableActivity extends Activity {
    protected SceneId dataRecord;
    private boolean adShown = false;

    @Override
    protected void onStart() {
        super.onStart();
        if (!adShown && AppManager.getInstance().getCallbacks() != null) {
            adShown = true;
            AppManager.getInstance().getCallbacks().b(toA2(dataRecord), findViewById(android.R.id.content),
                    (LinearLayout) findViewById(R.id.ll_scene_ad), this);
        }
    }

    public void close(Activity activity, LaunchTarget target) {
        if (AppManager.getInstance().getCallbacks() != null) {
            AppManager.getInstance().getCallbacks().d(toA2(dataRecord),
                    org.greenrobot.greendao.indentityscope.a_2.valueOf(target.name()));
        }
        activity.finish();
    }

    private static org.greenrobot.greendao.database.a_2 toA2(SceneId sceneId) {
        return org.greenrobot.greendao.database.a_2.valueOf(sceneId.name());
    }
}
