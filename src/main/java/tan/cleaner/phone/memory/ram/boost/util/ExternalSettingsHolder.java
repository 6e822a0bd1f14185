package tan.cleaner.phone.memory.ram.boost.util;

/**
 * Holder of the server-config readers under the names the ad and battery code import.
 */
public class ExternalSettingsHolder {

    /**
     * The same settings as utils.config.AdConfig, whose static readers it inherits.
     */
    public static class AdConfig extends tan.cleaner.phone.memory.ram.boost.utils.config.AdConfig {
    }
}
