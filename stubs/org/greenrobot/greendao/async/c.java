// Stand-in for the scene-ad framework (org.greenrobot.greendao.*): the name the app's AdManager uses for AppManager.
package org.greenrobot.greendao.async;

public class c extends AppManager {
    private static final c INSTANCE = new c();

    private c() {
    }

    public static c getInstance() {
        return INSTANCE;
    }
}
