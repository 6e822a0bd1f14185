// Stand-in for the scene-ad framework (org.greenrobot.greendao.*): scene strategy.
package org.greenrobot.greendao.async;

public enum a_2 {
    STTT_B
}
