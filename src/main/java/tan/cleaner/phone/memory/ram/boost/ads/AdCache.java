package tan.cleaner.phone.memory.ram.boost.ads;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Ads loaded ahead for a screen, one per tag (the screen's class name). A loaded ad can be shown
 * once, so getCacheAd hands it out and forgets it.
 */
public class AdCache {

    /**
     * A newer ad under the same tag replaces an unclaimed older one.
     */
    private final Map<String, Object> ads = new HashMap<>();

    public AdCache(Context context) {
    }

    public synchronized Object getCacheAd(String tag) {
        // This returns null when no ad is cached for the tag, or when it was already taken.
        return ads.remove(tag);
    }

    public synchronized void putCacheAd(String tag, Object ad) {
        ads.put(tag, ad);
    }
}
