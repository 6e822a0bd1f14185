// Stand-in for the scene-ad framework (org.greenrobot.greendao.*): the scene ids, as the app's settings see them.
package org.greenrobot.greendao.database;

public enum a_2 {
    MCCC_A, MCCC_B, MCCC_C, MCCC_D, MCCC_E, MCCC_F, MCCC_I
}
