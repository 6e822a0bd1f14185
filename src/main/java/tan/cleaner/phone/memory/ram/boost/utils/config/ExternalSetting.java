package tan.cleaner.phone.memory.ram.boost.utils.config;

/**
 * Scene-ad settings from the server config. A scene with no entry is null, and the scene
 * framework then uses its own default.
 */
public class ExternalSetting {
    public AdSlotConfig mcccAConfig;
    public AdSlotConfig mcccBConfig;
    public AdSlotConfig mcccCConfig;
    public AdSlotConfig mcccDConfig;
    public AdSlotConfig mcccEConfig;
    public AdSlotConfig mcccFConfig;
    public AdSlotConfig mcccIConfig;
    /**
     * Both stay off unless "cv" or "fsc" is true in the config.
     */
    public boolean cvEnabled = false;
    public boolean fscEnabled = false;
    /**
     * These three come only from the "sc" array, by position 0, 1 and 2.
     */
    public int dailyLimit = 10;             // scenes per day, all scenes together
    public int intervalMinutes = 30;        // minutes between two scenes
    public int installWaitMinutes = 0;      // minutes after install before the first scene
}
