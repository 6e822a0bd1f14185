// Stand-in for the scene-ad framework (org.greenrobot.greendao.*): keeps what the app registers and
// runs a scene only when its caller asks (runScene); no scheduling of its own.
package org.greenrobot.greendao.async;

import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.greendao.database.SceneId;
import org.greenrobot.greendao.test.Dsdfs;

public class AppManager {
    private Context context;
    private boolean inited = false;
    private org.greenrobot.greendao.test.a_2 settings;
    private org.greenrobot.greendao.internal.c callbacks;
    private org.greenrobot.greendao.b.a_2 conditions;
    private final Set<org.greenrobot.greendao.database.a_2> switchedOff = new HashSet<>();
    private int adClicks = 0;

    protected AppManager() {
    }

    public static AppManager getInstance() {
        return c.getInstance();
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        inited = true;
    }

    public boolean didInited() {
        return inited;
    }

    public void setSSSSS(org.greenrobot.greendao.test.a_2 settings) {
        this.settings = settings;
    }

    public void setOngfsaFGSDck(org.greenrobot.greendao.internal.c callbacks) {
        this.callbacks = callbacks;
    }

    public org.greenrobot.greendao.internal.c getCallbacks() {
        return callbacks;
    }

    public void sbrcb(org.greenrobot.greendao.b.a_2 conditions) {
        this.conditions = conditions;
    }

    /** The ad on a scene page was clicked. */
    public void hcppp() {
        adClicks++;
    }

    public int getAdClicks() {
        return adClicks;
    }

    /** Default scene settings: on, close button hidden for 2 s on half of the pages. */
    public org.greenrobot.greendao.internal.a_2 cddb() {
        return new org.greenrobot.greendao.internal.a_2(true, 2000, 50, 30, 10, 0, 10000L, 0L);
    }

    public org.greenrobot.greendao.internal.a_2 gsc(SceneId sceneId) {
        return scc(toA2(sceneId));
    }

    private org.greenrobot.greendao.internal.a_2 scc(org.greenrobot.greendao.database.a_2 sceneId) {
        org.greenrobot.greendao.internal.a_2 scc = settings == null ? null : settings.getScc(sceneId);
        return scc != null ? scc : cddb();
    }

    /** The user switched a scene on or off on its page. */
    public void sdfsdfdgfdew(SceneId sceneId, boolean on) {
        org.greenrobot.greendao.database.a_2 id = toA2(sceneId);
        if (on) switchedOff.remove(id); else switchedOff.add(id);
        if (callbacks != null) callbacks.e(id, on);
    }

    /**
     * Opens the scene's page if the app's settings, conditions and callbacks allow it. Only the
     * scenes with a page in the app (MCCC_F: Dsdfs) can run.
     */
    public boolean runScene(org.greenrobot.greendao.database.a_2 sceneId) {
        if (!inited || callbacks == null || switchedOff.contains(sceneId)) return false;
        if (conditions != null && !conditions.a()) return false;
        org.greenrobot.greendao.internal.a_2 scc = scc(sceneId);
        if (!scc.enabled || !callbacks.a(sceneId)) return false;
        if (sceneId != org.greenrobot.greendao.database.a_2.MCCC_F) return false;
        Intent intent = new Intent(context, Dsdfs.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    private static org.greenrobot.greendao.database.a_2 toA2(SceneId sceneId) {
        return org.greenrobot.greendao.database.a_2.valueOf(sceneId.name());
    }
}
