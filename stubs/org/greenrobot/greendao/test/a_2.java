// Stand-in for the scene-ad framework (org.greenrobot.greendao.*): the settings the app hands in.
package org.greenrobot.greendao.test;

public interface a_2 {
    /** Install time, ms. */
    long gIT();

    /** Last server time, ms. */
    long gST();

    org.greenrobot.greendao.internal.a_2 getScc(org.greenrobot.greendao.database.a_2 sceneId);

    boolean isCV();

    boolean isfsc();

    org.greenrobot.greendao.c.a_2 gsc();
}
