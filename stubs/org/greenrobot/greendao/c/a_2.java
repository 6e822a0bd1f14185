// Stand-in for the scene-ad framework (org.greenrobot.greendao.*): settings shared by all scenes.
package org.greenrobot.greendao.c;

public class a_2 {
    public final int dailyLimit;
    public final int intervalMinutes;
    public final int installWaitMinutes;
    public final org.greenrobot.greendao.async.a_2 strategy;

    public a_2(int dailyLimit, int intervalMinutes, int installWaitMinutes, org.greenrobot.greendao.async.a_2 strategy) {
        this.dailyLimit = dailyLimit;
        this.intervalMinutes = intervalMinutes;
        this.installWaitMinutes = installWaitMinutes;
        this.strategy = strategy;
    }
}
