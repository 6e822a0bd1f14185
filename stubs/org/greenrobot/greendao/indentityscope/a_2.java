// Stand-in for the scene-ad framework (org.greenrobot.greendao.*): how a scene page was left, as the app's callbacks see it.
package org.greenrobot.greendao.indentityscope;

public enum a_2 {
    CTTT_B, CTTT_C, CTTT_D
}
