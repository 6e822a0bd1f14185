/*
 * Runs a junk scan with its own screen, lets the user delete everything it found, and animates
 * both steps. onCreate checks storage access, subscribes to the event bus and starts the scan. The
 * scanner's ProgressInfo, SizeInfo and ScanStatus events store sizes in fields and post numbered
 * messages to ScanHandler, which updates the views on the main thread. Code 1 cycles the scanning
 * dots, 2 counts the total up, 3 ends the scan, 4 to 7 reveal one category row each, 8 starts
 * cleaning and 9 shows the finished state. The scanning and cleaning flags gate the clean button
 * and the back key.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.lorvono.junk.JunkCleanListener;
import com.lorvono.junk.JunkDeleter;
import com.c.a.junk.CheckableItem;
import com.c.a.junk.JunkBean;
import com.c.a.junk.JunkListModel;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.greenrobot.event.EventBus;
import pub.devrel.easypermissions.EasyPermissions;
import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.ads.FeedAdManager;
import tan.cleaner.phone.memory.ram.boost.event.ProgressInfo;
import tan.cleaner.phone.memory.ram.boost.event.ScanStatus;
import tan.cleaner.phone.memory.ram.boost.event.SizeInfo;
import tan.cleaner.phone.memory.ram.boost.manager.InterstitialAdManager;
import tan.cleaner.phone.memory.ram.boost.manager.JunkScanner;
import tan.cleaner.phone.memory.ram.boost.model.ad.BaseAd;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;
import tan.cleaner.phone.memory.ram.boost.view.JunkAnimatorView;

/**
 * 功   能：自动清理
 */

public class AutoScanActivity extends BaseActivity implements View.OnClickListener, JunkCleanListener {

    private ImageView closeButton;
    private TextView junkSizeText;
    private TextView junkUnitText;
    private View apkFilesLayout, adCacheLayout, cacheLayout, residualLayout;
    private TextView apkFilesText;
    private TextView cacheText;
    private TextView residualText;
    private TextView adCacheText;
    private Button cleanButton;
    /**
     * True from startScan until message 3 or 8 clears it; while set, the clean button does nothing
     * and back shows a wait toast.
     */
    private boolean scanning;
    /**
     * Set by the clean button and cleared by message 9; it stops a second clean from starting
     * while one is running.
     */
    private boolean cleaning;
    /**
     * Created in startScan, so onClick and the event handlers rely on startScan having run before
     * they post to it.
     */
    private ScanHandler scanHandler;
    /**
     * Total junk in bytes. SizeInfo and the scan-end paths overwrite it, and the clean count-down
     * animates it towards zero.
     */
    private long junkSize;
    private long apkSize;
    private long cacheSize;
    private long residualSize;


    private long adCacheSize;
    /**
     * Makes sure the interstitial is offered on only the first back press that gets past the
     * scanning and cleaning checks.
     */
    private boolean adShown;
    private View containerLayout, cacheLoading, apkLoading, residualLoading, adCacheLoading;
    private TextView scanText;
    private ImageView cleanCompleteIcon;
    private TextView actionText;
    private JunkAnimatorView junkAnimator;
    private ImageView cleanIcon;
    private View scanContent;
    private Map<String, String> junkNameMap = null;
    private Set<String> junkPathSet = null;
    private List<PackageInfo> installedPackages = null;

    /**
     * Passes a semi-transparent black to the base class status-bar helper and asks for a stable
     * layout, so content keeps its place under the system bars.
     */
    private void setFullScreenStyle() {
        setStatusBarUpperAPI21(Color.parseColor("#ca000000"));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }


    /**
     * Splits the size into a number and a unit label in two views. Any exception is caught and
     * dropped, which leaves the previous text in place.
     */
    private void showJunkSize(long size) {
        try {
            junkUnitText.setText(AppUtils2.getUnitString(size));
            junkSizeText.setText(AppUtils2.formatSize(size));
        } catch (Exception e) {
        }

    }

    /**
     * Feed ad callback that only inflates the ad while the activity is still alive, because the ad
     * can arrive after the user has left.
     */
    private FeedAdManager.EmptyFeedAdCallback nativeAdListener=new FeedAdManager.EmptyFeedAdCallback(){

        @Override
        public void onTTNative(TTFeedAd ad) {
            super.onTTNative(ad);
            if(!isFinishing()){
                showFeedAd(ad);
            }
        }
    };


    /**
     * Given to the interstitial shown from onBackPressed. Closing that ad finishes the activity,
     * which stands in for the back press that the ad took over.
     */
    BaseAd.AdEventListener closeAdListener=new BaseAd.AdEventListener(){

        @Override
        public void clickAd(BaseAd baseAd) {

        }

        @Override
        public void closedAd(BaseAd baseAd) {
            finish();
        }

        @Override
        public void showedAd(BaseAd baseAd) {

        }
    };

    /**
     * Fills the layout_tt container with the feed ad and sets up its close control. Nothing
     * happens if the layout has no such container.
     */
    private void showFeedAd(TTFeedAd ttFeedAd) {
        ViewGroup adContainer=findViewById(R.id.layout_tt);
        if(adContainer!=null){
            FeedAdManager.inflaterFeedTT(this,adContainer,ttFeedAd,R.layout.tt_native_ad_auto_clean);
            FeedAdManager.setAdCloseSize(this,adContainer,R.id.img_native_dislike,"AUTO_CLEAN");
        }
    }

    /**
     * Must run before startScan and before any event arrives, since the handler and the event
     * methods use these fields without null checks.
     */
    private void bindViews() {
        containerLayout = findViewById(R.id.ll_container);
        cleanCompleteIcon = findViewById(R.id.iv_clean_complete);
        cleanIcon = findViewById(R.id.iv_clean);
        scanText = findViewById(R.id.tv_scan);
        junkAnimator = findViewById(R.id.junk_animator);
        scanContent = findViewById(R.id.ll_scan_content);
        cacheLoading = findViewById(R.id.loading_cache);
        apkLoading = findViewById(R.id.loading_apk);
        residualLoading = findViewById(R.id.loading_residual);
        adCacheLoading = findViewById(R.id.loading_ad_cache);
        actionText = findViewById(R.id.tv_action);
        closeButton = findViewById(R.id.iv_close);
        junkSizeText = findViewById(R.id.tv_junk_size);
        junkUnitText = findViewById(R.id.tv_junk_unit);
        apkFilesText = findViewById(R.id.tv_apk_files);
        cacheText = findViewById(R.id.tv_cache);
        residualText = findViewById(R.id.tv_residual);
        adCacheText = findViewById(R.id.tv_ad_cache);
        cleanButton = findViewById(R.id.tv_clean);
        adCacheLayout = findViewById(R.id.ll_ad_cache);
        apkFilesLayout = findViewById(R.id.ll_apk_files);
        cacheLayout = findViewById(R.id.ll_cache);
        residualLayout = findViewById(R.id.ll_residual);
        closeButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
    }

    /**
     * Writes the APK category size through valueToDiskSize. As with the other row setters, any
     * exception is dropped and the row keeps its old text.
     */
    private void showApkSize(long size) {
        try {

            apkFilesText.setText(AppUtils2.valueToDiskSize(size) + "");
        } catch (Exception e) {

        }
    }

    /**
     * Requests a feed ad for the "AUTO_CLEAN" placement; the result comes back through
     * nativeAdListener.
     */
    private void loadFeedAd() {
        FeedAdManager.AdRequest adRequest=new FeedAdManager.AdRequest(this,"AUTO_CLEAN",true,nativeAdListener);
        FeedAdManager.initInstance(getApplication()).requestAd(adRequest);
    }

    private void showCacheSize(long size) {
        try {
            cacheText.setText(AppUtils2.valueToDiskSize(size) + "");
        } catch (Exception e) {

        }

    }

    /**
     * Creates the handler first, so that early events and the dot ticks have somewhere to go, and
     * then marks the screen as scanning.
     */
    private void startScan() {
        scanHandler = new ScanHandler(this);
        scanning = true;

        // If the scanner says all junk has already been deleted, there is nothing to show and the
        // screen closes at once.
        if (JunkScanner.getInstance(getApplicationContext()).isDeleteAllJunks()) {
            finish();
            return;
        }
        // A scan that is already running is not restarted. In that case no dot animation starts
        // either, and the screen waits for its events.
        if (!JunkScanner.getInstance(getApplicationContext()).isInScaning()) {

            JunkScanner.getInstance(getApplicationContext()).scanJunks();
            // Starts the dot cycle at one dot. Message 1 then keeps rescheduling itself until
            // message 3 removes it.
            Message scanMessage = Message.obtain();
            scanMessage.what = 1;
            scanMessage.arg1 = 1;
            scanHandler.sendMessage(scanMessage);
        }

    }

    /**
     * Writes the residual-files row size, dropping any exception like the other row setters.
     */
    private void showResidualSize(long size) {
        try {
            residualText.setText(AppUtils2.valueToDiskSize(size) + "");
        } catch (Exception e) {

        }
    }

    private void checkPermissions() {
        // Without storage access the screen finishes and onCreate stops there.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            finish();
        }
    }

    /**
     * Writes the ad-cache row size, dropping any exception like the other row setters.
     */
    private void showAdCacheSize(long size) {
        try {

            adCacheText.setText(AppUtils2.valueToDiskSize(size) + "");
        } catch (Exception e) {

        }
    }

    /**
     * Hands every item of every junk group to the deleter, with the item's file count and this
     * activity as listener. A null list deletes nothing. The listener callbacks below are empty,
     * so completion is not tracked here, and the UI moves to done on a timer instead.
     */
    private void cleanJunks() {
        List<JunkListModel> junks = JunkScanner.getInstance(this).getJunkList();
        if (junks != null) {
            for (JunkListModel junkListModel : junks) {

                for (CheckableItem<JunkBean> junkBeanCheckableItem : junkListModel.items) {
                    JunkDeleter.getInstance(this).doJunkClean(junkBeanCheckableItem, junkBeanCheckableItem.getContent().fileCount, true, this);
                }
            }
        }
    }

    /**
     * Back is refused with a toast while scanning or cleaning. The first allowed press shows an
     * interstitial if one is loaded and returns; closing that ad then finishes the screen. Later
     * presses, or a first press with no ad loaded, close normally.
     */
    @Override
    public void onBackPressed() {
        if (scanning) {
            Toast.makeText(this, R.string.scanning_wait, Toast.LENGTH_SHORT).show();
        } else if (cleaning) {
            Toast.makeText(this, R.string.clean_up_wait, Toast.LENGTH_SHORT).show();
        } else {
            if (!adShown) {
                adShown = true;
                if(InterstitialAdManager.initInstance(this).hasInterstitialAds()){
                    InterstitialAdManager.initInstance(this).showAd(this, BaseAd.AdType.All,closeAdListener);
                    return;
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The close icon behaves exactly like the back key, so it follows the same scanning,
        // cleaning and ad rules.
        switch (v.getId()) {
            case R.id.iv_close:
                onBackPressed();
                break;
            case R.id.tv_clean:
                // Cleaning only starts after the scan is over and no clean is running. The flag is
                // set before posting message 8 so that a fast double tap posts it only once.
                if (!scanning && !cleaning) {
                    cleaning = true;
                    scanHandler.sendEmptyMessage(8);
                }

                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreenStyle();
        setContentView(R.layout.activity_auto_scan);

        // checkPermissions may call finish, and the isFinishing check then stops setup before the
        // event bus registration and the views are touched.
        checkPermissions();
        if (isFinishing()) {
            return;
        }
        // Registration has to come before startScan, because the scan it starts reports back
        // through the onEventMainThread methods.
        EventBus.getDefault().register(this);
        bindViews();
        startScan();
        loadFeedAd();
        InterstitialAdManager.initInstance(this).loadAd();
    }

    @Override
    public void onJunkCleanItemEnd(int junkId) {

    }

    @Override
    public void onJunkDeletePath(int junkId, String path) {

    }

    /**
     * Static and holding only a weak reference, so delayed messages such as the 800 ms dot tick do
     * not keep a destroyed activity in memory. Every message first checks that the activity still
     * exists and is not finishing.
     */
    public static class ScanHandler extends Handler {
        public WeakReference<AutoScanActivity> activityRef;

        public ScanHandler(AutoScanActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final AutoScanActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Cleaning finished: the clean icon shrinks over 600 ms, then the completion icon
            // grows over 300 ms, and after that the final size and the cleaned text appear. The
            // cleaning flag is cleared right away rather than after the animations, so back works
            // again at once.
            if (msg.what == 9) {
                activity.junkAnimator.startIdle();
                activity.cleanIcon.animate().scaleX(0f).scaleY(0f).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        if (activity.cleanCompleteIcon != null) {
                            activity.cleanCompleteIcon.animate().scaleX(1f).scaleY(1f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    activity.showJunkSize(activity.junkSize);
                                    if (activity.scanText != null) {
                                        activity.scanText.setText(R.string.clean_junks_cleaned);
                                    }
                                }
                            }).start();
                        }
                    }
                }).setDuration(600).start();

                activity.cleaning = false;
                return;
            }
            // Starts the clean: deletion is requested, notification 10001 is cancelled, and both
            // the clean time and the last scan time are stored under the local stat preferences.
            if (msg.what == 8) {
                activity.scanning = false;
                activity.cleanJunks();


                final ValueAnimator animator;
                NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(10001);
                SharedPrefsProvider.getLocalStatShared(activity).edit().putLong("stat_junk_clean_time", System.currentTimeMillis()).apply();
                SharedPrefsProvider.getLocalStatShared(activity).edit().putLong("scan_junk_last_time", System.currentTimeMillis()).apply();
                activity.junkAnimator.startClean();
                // Slides the scan list down by its own height plus 100 px over 600 ms, then
                // removes it and fades the container in over 300 ms.
                activity.scanContent.animate().translationY(activity.scanContent.getHeight() + 100).setDuration(600).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (activity.scanContent != null) {
                            activity.scanContent.setVisibility(View.GONE);
                        }
                        if (activity.containerLayout != null) {
                            activity.containerLayout.setAlpha(0f);
                            activity.containerLayout.setVisibility(View.VISIBLE);
                            activity.containerLayout.animate().alpha(1f).setDuration(300).start();
                        }
                    }
                }).start();
                // Counts the shown size down over 5 s as junkSize × (1 − value). With 200 MB of
                // junk, value 0.25 shows 150 MB. When it ends, message 9 is posted.
                animator = ValueAnimator.ofFloat(0, 1);
                animator.setDuration(5000);

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        float value = (float) animation.getAnimatedValue();
                        if (activity != null) {
                            activity.showJunkSize(Float.valueOf(activity.junkSize * (1 - value)).longValue());
                        }
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        sendEmptyMessage(9);
                    }


                });

                animator.start();

                return;
            }
            // Dot animation tick: arg1 holds the number of dots to show now, and the next tick is
            // posted 800 ms later with the next count.
            if (msg.what == 1) {
                int dots = msg.arg1;
                if (dots == 3) {
                    activity.scanText.setText(activity.getString(R.string.scan) + "." + "." + ".");
                } else if (dots == 2) {
                    activity.scanText.setText(activity.getString(R.string.scan) + "." + ".");
                } else if (dots == 1) {
                    activity.scanText.setText(activity.getString(R.string.scan) + ".");
                }
                // cycle the trailing dots: 1 -> 2 -> 3 -> 1
                if (dots >= 3) {
                    dots = 1;
                } else {
                    dots += 1;
                }
                Message nextTick = Message.obtain();
                nextTick.what = 1;
                nextTick.arg1 = dots;
                sendMessageDelayed(nextTick, 800L);
                return;
            }

            // Counts the shown total up from zero to junkSize over 5 s. With 80 MB of junk, value
            // 0.5 shows 40 MB. When it ends, message 3 completes the scan.
            if (msg.what == 2) {
                final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                animator.setDuration(5000);

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        float value = (float) animation.getAnimatedValue();
                        activity.showJunkSize(Double.valueOf(activity.junkSize * value).longValue());
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        sendEmptyMessage(3);

                        super.onAnimationEnd(animation);
                    }


                });

                animator.start();
            } else if (msg.what == 5) {
                activity.adCacheLoading.setVisibility(View.GONE);
                activity.adCacheText.setVisibility(View.VISIBLE);
                activity.showAdCacheSize(activity.adCacheSize);
            } else if (msg.what == 4) {
                activity.cacheLoading.setVisibility(View.GONE);
                activity.cacheText.setVisibility(View.VISIBLE);
                activity.showCacheSize(activity.cacheSize);
            } else if (msg.what == 6) {
                activity.residualLoading.setVisibility(View.GONE);
                activity.residualText.setVisibility(View.VISIBLE);
                activity.showResidualSize(activity.residualSize);
            } else if (msg.what == 7) {
                activity.apkLoading.setVisibility(View.GONE);
                activity.apkFilesText.setVisibility(View.VISIBLE);
                activity.showApkSize(activity.apkSize);
            } else if (msg.what == 3) {

                removeMessages(1);
                activity.scanning = false;

                activity.adCacheLoading.setVisibility(View.GONE);
                activity.apkLoading.setVisibility(View.GONE);
                activity.cacheLoading.setVisibility(View.GONE);
                activity.residualLoading.setVisibility(View.GONE);
                activity.apkFilesText.setVisibility(View.VISIBLE);
                activity.adCacheText.setVisibility(View.VISIBLE);
                activity.cacheText.setVisibility(View.VISIBLE);
                activity.residualText.setVisibility(View.VISIBLE);

                activity.showJunkSize(JunkScanner.getInstance(activity).getJunkSize());
                activity.showApkSize(activity.apkSize);
                activity.showCacheSize(activity.cacheSize);
                activity.showAdCacheSize(activity.adCacheSize);
                activity.showResidualSize(activity.residualSize);
                activity.scanText.setText(R.string.scan_completed);
                activity.cleanButton.setEnabled(true);
                activity.cleanButton.setText(R.string.clean);
                activity.junkAnimator.startIdle();
            }
        }
    }

    /**
     * Called by the event bus on the main thread whenever the scanner reports a new total, so the
     * big number follows the scan live.
     */
    public void onEventMainThread(SizeInfo sizeInfo) {
        junkSize = sizeInfo.getSize();
        showJunkSize(junkSize);

    }

    /**
     * Types 1 to 4 map to the APK, cache, residual and ad-cache rows. Other types only take part
     * in the end check below. When isAllFinish is true, all five sizes are reread before message 3
     * is posted, so the final view does not depend on which row events came first.
     */
    public void onEventMainThread(ProgressInfo progressInfo) {
        JunkScanner junkScanner = JunkScanner.getInstance(AutoScanActivity.this);
        boolean isEnd = progressInfo.isAllFinish();
        int type = progressInfo.getType();
        switch (type) {
            case 1:
                apkSize = junkScanner.getSize(JunkScanner.JunkType.ApkSize);
                scanHandler.sendEmptyMessage(7);
                break;
            case 2:
                cacheSize = junkScanner.getSize(JunkScanner.JunkType.CacheSize);
                scanHandler.sendEmptyMessage(4);
                break;
            case 3:
                residualSize = junkScanner.getSize(JunkScanner.JunkType.ResidualSize);
                scanHandler.sendEmptyMessage(6);
                break;
            case 4:
                adCacheSize = junkScanner.getSize(JunkScanner.JunkType.ADCacheSize);
                scanHandler.sendEmptyMessage(5);
                break;
            default:
                break;
        }

        if (isEnd) {
            junkSize = junkScanner.getJunkSize();
            apkSize = junkScanner.getSize(JunkScanner.JunkType.ApkSize);
            adCacheSize = junkScanner.getSize(JunkScanner.JunkType.ADCacheSize);
            residualSize = junkScanner.getSize(JunkScanner.JunkType.ResidualSize);
            cacheSize = junkScanner.getSize(JunkScanner.JunkType.CacheSize);
            scanHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Starts the scan animation and disables the clean button. While the scanner is still running,
     * later ProgressInfo events will complete the screen.
     */
    public void onEventMainThread(ScanStatus status) {
        junkAnimator.startScan();
        cleanButton.setEnabled(false);
        if (JunkScanner.getInstance(AutoScanActivity.this).isInScaning()) {
            return;
        }
        // When no scan is running and this is not the first scan, the scanner's saved results are
        // loaded and shown through the count-up animation of message 2 instead of waiting for
        // progress events.
        if (!status.isFirstScan()) {

            JunkScanner junkScanner = JunkScanner.getInstance(AutoScanActivity.this);
            junkSize = junkScanner.getJunkSize();
            apkSize = junkScanner.getSize(JunkScanner.JunkType.ApkSize);
            adCacheSize = junkScanner.getSize(JunkScanner.JunkType.ADCacheSize);
            residualSize = junkScanner.getSize(JunkScanner.JunkType.ResidualSize);
            cacheSize = junkScanner.getSize(JunkScanner.JunkType.CacheSize);
            scanHandler.sendEmptyMessage(2);
        }


    }


    /**
     * Registration is skipped when onCreate returns early, so unregistering is wrapped to tolerate
     * a subscriber that was never registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
