// Stand-in for the scene-ad framework (org.greenrobot.greendao.*): the app's display conditions.
package org.greenrobot.greendao.b;

public interface a_2 {
    boolean a();

    boolean b();

    boolean c(boolean onFrontScreen, String recommendGridKey);

    boolean d(boolean onFrontScreen, String recommendGridKey);

    boolean e();

    boolean f(String recommendGridKey, long timeout);
}
