package tan.cleaner.phone.memory.ram.boost.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import tan.cleaner.phone.memory.ram.boost.model.bean.ResultItem;
import tan.cleaner.phone.memory.ram.boost.util.PermissionUtil;
import tan.cleaner.phone.memory.ram.boost.view.BatterySaveOverlay;

/**
 * Force-stops the given apps one after another. For each it opens the app's details page, where
 * ForceSaveAccessibilityService presses "Force stop", confirms and reports back, while
 * BatterySaveOverlay covers the screen with the progress. An app not reported within STEP_TIMEOUT
 * counts as done, so the job always ends; then the saver screen comes back and onFinish runs.
 */
public class ForceSaveController {
    /**
     * This is the wait per app in milliseconds. With STEP_DELAY, 3 unresponsive apps end the job
     * after about 3 × 6.5 s.
     */
    private static final long STEP_TIMEOUT = 6000;
    /**
     * This is the pause after each stop before the next details page opens.
     */
    private static final long STEP_DELAY = 500;
    /**
     * The service reaches only one job at a time, and start replaces any previous one.
     */
    private static ForceSaveController running;

    private Activity activity;
    private ArrayList<ResultItem> items;
    private int index;
    private boolean finished;
    /**
     * Set from a reported stop until the next app's details page is opened.
     */
    private boolean betweenApps;
    private BatterySaveOverlay overlay;
    private ForceSaveListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // A timeout counts as a confirmed stop, so one app that never answers cannot hold up
            // the job.
            onForceStopped();
        }
    };

    private Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            stopNext();
        }
    };

    public ForceSaveController(Activity activity, ArrayList<ResultItem> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * The controller whose job is in progress, or null; the accessibility service acts only while
     * one runs.
     */
    public static ForceSaveController getRunning() {
        return running;
    }

    public void setPowerSaverCallback(ForceSaveListener listener) {
        this.listener = listener;
    }

    public void init() {
        overlay = new BatterySaveOverlay(activity);
        overlay.setData(items);
    }

    public void start() {
        // This is set before the first details page opens, because the service finds the job
        // through getRunning.
        running = this;
        overlay.show();
        overlay.startStar();
        stopNext();
    }

    /**
     * The package whose details page is open, or null when none is.
     */
    public String getCurrentPackage() {
        // It returns null between apps, so the service does not act on a page whose app was
        // already counted.
        return finished || betweenApps || index >= items.size() ? null : items.get(index).packageName;
    }

    private void stopNext() {
        if (finished) {
            return;
        }
        // This is cleared before the next page opens, so getCurrentPackage names the new app.
        betweenApps = false;
        if (index >= items.size()) {
            complete();
            return;
        }
        overlay.setNextCleanProgress();
        // The timeout is armed before the page opens, so a page that never reports still moves the
        // job on.
        handler.postDelayed(timeoutRunnable, STEP_TIMEOUT);
        PermissionUtil.showInstalledAppDetails(activity, items.get(index).packageName, 0);
    }

    /**
     * Called by the service once the current app's force stop is confirmed, and by the timeout.
     */
    public void onForceStopped() {
        // A report is ignored once the job has ended or every app has been counted.
        if (finished || index >= items.size()) {
            return;
        }
        handler.removeCallbacks(timeoutRunnable);
        overlay.setCurrentCompleteProgress();
        // The index moves before the next page opens. With 5 items, the count shows 3 after the
        // second stop.
        index++;
        betweenApps = true;
        overlay.setAppCount(items.size() - index);
        handler.postDelayed(nextRunnable, STEP_DELAY);
    }

    private void complete() {
        // Brings the saver screen back over the settings page before it opens the result.
        Intent intent = new Intent(activity, activity.getClass());
        // This brings the existing instance forward instead of creating another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
        // finish clears running before onFinish runs, so the listener sees no job in progress.
        finish();
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * Stops the job and removes the overlay; safe to call at any time and more than once.
     */
    public void finish() {
        // This is set first, so any later call from the service or the handler returns at once.
        finished = true;
        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacks(nextRunnable);
        // A newer controller may already be running, and it is left in place.
        if (running == this) {
            running = null;
        }
        if (overlay != null) {
            overlay.dismiss();
            overlay.finish();
        }
    }

    public interface ForceSaveListener {
        void onFinish();
    }

    /**
     * This listener does nothing, for callers that need no callback.
     */
    public static class EmptyForceSaveListener implements ForceSaveListener {
        @Override
        public void onFinish() {
        }
    }
}
