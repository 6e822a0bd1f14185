package tan.cleaner.phone.memory.ram.boost.utils.config;

/**
 * One scene's settings from the server config, in the order the scene framework takes them.
 */
public class AdSlotConfig {
    public boolean sccFirst = true;     // scene on
    public int sccSecond = 2000;        // ms before a hidden close button shows
    public int sccThird = 50;           // % of pages that hide the close button at first
    public int sccFourth = 30;          // minutes between two scenes
    public int sccFifth = 10;           // scenes per day
    public int sccSixth = 0;            // minutes after install before the first scene
    public long sccSeventh = 10000L;    // ms a scene may take to come up
}
