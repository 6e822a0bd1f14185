// Stand-in for the scene-ad framework (org.greenrobot.greendao.*): the scene ids, as its pages see them (same names as a_2).
package org.greenrobot.greendao.database;

public enum SceneId {
    MCCC_A, MCCC_B, MCCC_C, MCCC_D, MCCC_E, MCCC_F, MCCC_I
}
