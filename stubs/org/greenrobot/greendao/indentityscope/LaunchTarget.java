// Stand-in for the scene-ad framework (org.greenrobot.greendao.*): how a scene page was left, as its pages see it (same names as a_2).
package org.greenrobot.greendao.indentityscope;

public enum LaunchTarget {
    CTTT_B, CTTT_C, CTTT_D
}
