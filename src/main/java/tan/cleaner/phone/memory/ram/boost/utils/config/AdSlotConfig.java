package tan.cleaner.phone.memory.ram.boost.utils.config;

/**
 * One scene's settings from the server config, in the order the scene framework takes them.
 */
public class AdSlotConfig {
    /**
     * These defaults apply to any key a scene's object leaves out, because AdConfig.slot starts
     * from a new instance.
     */
    public boolean enabled = true;          // scene on
    public int delay = 2000;                // ms before a hidden close button shows
    public int percentage = 50;             // % of pages that hide the close button at first
    public int intervalMinutes = 30;        // minutes between two scenes
    public int dailyLimit = 10;             // scenes per day
    public int installWaitMinutes = 0;      // minutes after install before the first scene
    public long timeout = 10000L;           // ms a scene may take to come up
}
