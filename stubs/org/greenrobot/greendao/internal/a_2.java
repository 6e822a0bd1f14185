// Stand-in for the scene-ad framework (org.greenrobot.greendao.*): one scene's settings. It keeps what
// the pages read; the timing settings are taken but unused, as this stand-in schedules no scenes.
package org.greenrobot.greendao.internal;

public class a_2 {
    public final boolean enabled;
    /** ms before a page's close button shows, when it is hidden. */
    public final int delay;
    /** Chance in percent that a page hides its close button at first. */
    public final int percentage;

    public a_2(boolean enabled, int delay, int percentage, int intervalMinutes, int dailyLimit,
               int installWaitMinutes, long timeout, long lastShowTime) {
        this.enabled = enabled;
        this.delay = delay;
        this.percentage = percentage;
    }
}
