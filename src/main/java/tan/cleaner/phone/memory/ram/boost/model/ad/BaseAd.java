/*
 * Base type for ads that load from an ordered list of slot ids and report load results and user
 * interaction through two optional listeners, which stay null until a caller assigns them.
 */
package tan.cleaner.phone.memory.ram.boost.model.ad;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public abstract class BaseAd {

    public Context context;
    public List<String> adIds;
    /**
     * Index into adIds of the slot id to try next; FullScreenVideoAd advances it after each failed
     * load.
     */
    public int retryIndex = 0;
    public enum AdType{
        OnlyTT,
        All
    }
    public abstract void loadAd();
    public abstract boolean showAd();
    public abstract boolean showAd(Activity activity);
    public AdEventListener eventListener = null;
    public AdLoadListener loadListener = null;
    public interface AdEventListener{
        void clickAd(BaseAd baseAd);
        void showedAd(BaseAd baseAd);
        void closedAd(BaseAd baseAd);
    }
    public interface AdLoadListener{
        void loaded(BaseAd baseAd);
        void loadFailed(BaseAd baseAd);
        void showedAd(BaseAd baseAd);
    }

}
