/*
 * The controller keeps a single LockCoverView and adds it to the WindowManager as a full-screen
 * overlay. lock fills the view for a package and attaches it; hide detaches it; unLock reports the
 * unlock and then hides. The shown flag tracks whether the view is attached, so repeated lock or
 * hide calls don't add or remove it twice. The controller registers on EventBus when it is built,
 * and release is what unregisters it.
 */
package tan.cleaner.phone.memory.ram.boost.ads;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.WindowManager;

import de.greenrobot.event.EventBus;
import tan.cleaner.phone.memory.ram.boost.event.AppItem;
import tan.cleaner.phone.memory.ram.boost.event.ItemInfo;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;
import tan.cleaner.phone.memory.ram.boost.view.lock.LockCoverView;

/**
 * The lock screen as a window over the locked app, used by AppLocker when the overlay permission
 * is granted. It shows the same LockCoverView as LockActivity and reports an unlock the same way.
 */
public class LockController implements LockCoverView.LockViewListener {
    private Context context;
    private LockCoverView lockView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private String lockedPackage;
    /**
     * True only between a successful addView and the next hide.
     */
    private boolean shown;

    public LockController(Context context) {
        this.context = context;
        lockView = new LockCoverView(context);
        lockView.setOnLockViewListener(this);
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Android O and later require TYPE_APPLICATION_OVERLAY for windows drawn over other apps;
        // earlier versions use TYPE_PHONE.
        int type = WindowManager.LayoutParams.TYPE_PHONE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        // The lock is kept in portrait whatever the orientation of the app it covers.
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Registers so that onEventMainThread receives EmailResultEvent; release undoes it.
        EventBus.getDefault().register(this);
    }

    /**
     * Shows the lock for the package, as LockActivity does when it resumes.
     */
    public void lock(String pkg) {
        lockedPackage = pkg;
        ItemInfo itemInfo = new ItemInfo();
        itemInfo.label = pkg;
        // Posts the package name as the ItemInfo label.
        EventBus.getDefault().post(itemInfo);
        lockView.updateStyleKit();
        lockView.updateTopGuideContent();
        int lockMode = SharedPrefsProvider.getLocalStatShared(context).getInt("locker_setting_locker_mode", 0);
        // The locker_setting_locker_mode value 1 selects the password view and 0, the default, the
        // pattern view; any other value leaves the current view in place.
        if (1 == lockMode) {
            lockView.showPasswordView();
        } else if (lockMode == 0) {
            lockView.showPatternView();
        }
        lockView.updateLockView(pkg);
        // When the lock is already showing, only its content changes for the new package.
        if (!shown) {
            try {
                windowManager.addView(lockView.getLockerMainView(), layoutParams);
                shown = true;
            } catch (Exception e) {
                // If addView throws, shown stays false, so the next lock call tries to attach the
                // view again.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void hide() {
        if (shown) {
            // The view is reset before it is removed, so the next lock starts from a clean view.
            lockView.hideStrategySelectView();
            lockView.resetView();
            try {
                windowManager.removeView(lockView.getLockerMainView());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when removeView threw, so a later lock adds the view again.
            shown = false;
        }
    }

    @Override
    public void unLock() {
        AppItem appItem = new AppItem();
        // Reports the package named by the last lock call.
        appItem.title = lockedPackage;
        EventBus.getDefault().post(appItem);
        hide();
    }

    @Override
    public void onErrorPass() {
    }

    /**
     * Ends the controller's use: it hides any lock, stops receiving events and releases the view.
     */
    public void release() {
        hide();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
        lockView.release();
    }

    /**
     * EventBus delivers this on the main thread by its method name, and it passes the email
     * retrieval status to the view.
     */
    public void onEventMainThread(LockCoverView.EmailResultEvent event) {
        lockView.updateRetrieveEmailView(event.status);
    }
}
