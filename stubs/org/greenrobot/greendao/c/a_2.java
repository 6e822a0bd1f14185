// Stand-in for the scene-ad framework (org.greenrobot.greendao.*): settings shared by all scenes; taken
// but unused, as this stand-in schedules no scenes.
package org.greenrobot.greendao.c;

public class a_2 {
    public a_2(int dailyLimit, int intervalMinutes, int installWaitMinutes, org.greenrobot.greendao.async.a_2 strategy) {
    }
}
