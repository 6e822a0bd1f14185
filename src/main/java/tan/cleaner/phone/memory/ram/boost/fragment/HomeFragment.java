/*
 * Shows a home dashboard with storage use as a number and a progress ring, an animated memory-use
 * percentage, the battery level or a count of running apps, and buttons that open the boost,
 * battery saver and clean screens. onViewCreated registers the battery receiver and then binds the
 * views in initViews. onResume refreshes storage and memory and may start a background scan whose
 * app count comes back to the main thread through HomeHandler as message 1. onResume dereferences
 * mRoundProgressBar, mSizeText and mHandler without checks, so initViews must have run first.
 * onDestroy unregisters the receiver.
 */
package tan.cleaner.phone.memory.ram.boost.fragment;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Outline;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.activity.BatterySaverActivity;
import tan.cleaner.phone.memory.ram.boost.activity.CleanActivity;
import tan.cleaner.phone.memory.ram.boost.activity.DeviceBoostActivity;
import tan.cleaner.phone.memory.ram.boost.model.bean.ResultItem;
import tan.cleaner.phone.memory.ram.boost.util.AppCacheStore;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils;
import tan.cleaner.phone.memory.ram.boost.util.MemoryInfoUtil;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;
import tan.cleaner.phone.memory.ram.boost.util.StorageUtil;
import tan.cleaner.phone.memory.ram.boost.view.RoundProgress;

/**
 * @desc: a simple {@link Fragment} subclass.
 */
public class HomeFragment extends Fragment implements View.OnClickListener{
    private RoundProgress mRoundProgressBar;
    private View mRocketBtn;
    private View mBatterySaveBtn;
    private View mHomeCleanBtn;
    private TextView mBoostText;
    private TextView mStorageText;
    private TextView mSizeText;
    private int mPercent;
    private TextView mSaverNumberText;
    private TextView mBatteryLevelText;
    private TextView mHomeMemoryText;
    private View mSaverLayout;
    private View mSaverDesPerView;

    private View mView1View;
    private HomeHandler mHandler;
    private View mRootView;

    /**
     * Delivers battery broadcasts for as long as it stays registered, from onViewCreated to
     * onDestroy. It writes into mBatteryLevelText, the same view that HomeHandler hides once a
     * running-app count arrives.
     */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after the fragment detaches, or while its activity is
            // finishing, are dropped before any view is touched.
            if (getActivity() == null) {
                return;
            }
            if (getActivity().isFinishing()) {
                return;
            }
            // gets the current battery level
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                // This is integer percentage arithmetic: level 45 with scale 100 gives 45, and
                // level 3 with scale 4 gives 3*100/4 = 75.
                int percent = level * 100 / scale;
                mBatteryLevelText.setText("" + percent);
            }
        }
    };

    private void refreshMemoryUsage() {
        // Used memory is (total - available) / total * 100, rounded. For example, total 4000 and
        // available 1000 gives 3000/4000*100 = 75. The units cancel, so the result depends only on
        // the ratio MemoryInfoUtil returns.
        int memPercent = (int) Math.round(((MemoryInfoUtil.getTotalMemory(getActivity()) - MemoryInfoUtil.getAvailMemory(getActivity()))
                / (float) (MemoryInfoUtil.getTotalMemory(getActivity())) * 1.0d * 100));
        // Results of 0 or below, or above 100, are replaced with a fixed 68, so the text and the
        // animation below always stay within 1..100.
        if (memPercent <= 0 || memPercent > 100 ) {
            memPercent = 68;
        }
        mBoostText.setText("" + memPercent);

        // Counts up from 0 to memPercent over 1500 ms and overwrites the text on every frame. The
        // last frame leaves memPercent shown, the same value set just above.
        ValueAnimator animator = ValueAnimator.ofInt(0, memPercent);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                mBoostText.setText("" + animatedValue);
            }
        });
        animator.setDuration(1500);
        animator.start();

        mHomeMemoryText.post(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null) {
                    return;
                }
                final long avi = MemoryInfoUtil.getAvailMemory(getActivity());
                final long total = MemoryInfoUtil.getTotalMemory(getActivity());
            }
        });
    }

    /**
     * The framework needs a public no-argument constructor to recreate the fragment after a
     * configuration change or process restore.
     */
    public HomeFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment HomeFragment.
     */
    public static HomeFragment newInstance() {
        // Attaches an empty argument Bundle; nothing in this class reads the arguments.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in mRootView so that initViews can look up child views after
        // onCreateView has returned.
        mRootView = inflater.inflate(R.layout.home_fragment, container, false);
        return mRootView;
    }

    private void initViews() {
        // This handler is created with no Looper argument, so it binds to the thread running
        // initViews, the main thread. Counts sent from the scan thread are therefore applied
        // there.
        mHandler = new HomeHandler(this);
        mView1View = mRootView.findViewById(R.id.view_1);
        // Clips view_1 to an oval that fills its current width and height.
        mView1View.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        mView1View.setClipToOutline(true);

        mRoundProgressBar = mRootView.findViewById(R.id.rp_view);

        mRocketBtn = mRootView.findViewById(R.id.rocket_btn);
        mRocketBtn.setOnClickListener(this);
        mBatterySaveBtn = mRootView.findViewById(R.id.battery_save_btn);
        mBatterySaveBtn.setOnClickListener(this);

        mStorageText = mRootView.findViewById(R.id.storage_text);
        mBoostText = mRootView.findViewById(R.id.boost_text);

        mBatteryLevelText = mRootView.findViewById(R.id.tv_saver_des);
        mSaverLayout = mRootView.findViewById(R.id.saver_layout);
        mSaverDesPerView = mRootView.findViewById(R.id.tv_saver_des_per);
        mSaverNumberText = mRootView.findViewById(R.id.saver_number_text);
        mSizeText = mRootView.findViewById(R.id.size_text);
        mHomeCleanBtn = mRootView.findViewById(R.id.home_clean_btn);
        mHomeCleanBtn.setOnClickListener(this);
        mHomeMemoryText = mRootView.findViewById(R.id.home_m_b_txt);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver is registered before initViews binds mBatteryLevelText. This works because
        // broadcasts to a receiver registered without a Handler are dispatched on the main thread
        // after this method returns, including the sticky battery intent.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        getActivity().registerReceiver(batteryReceiver, filter);
        initViews();
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        // Each of the three buttons opens its own activity; any other id falls through and does
        // nothing.
        switch (view.getId()) {
            case R.id.rocket_btn:
                intent = new Intent(getActivity(), DeviceBoostActivity.class);
                startActivity(intent);
                break;
            case R.id.battery_save_btn:
                intent = new Intent(getActivity(), BatterySaverActivity.class);
                startActivity(intent);
                break;
            case R.id.home_clean_btn:
                intent = new Intent(getActivity(), CleanActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void refreshRunningApps() {
    	// If battery saver ran less than 15*60*1000 = 900000 ms ago, the battery level views are
    	// shown and no scan is started. A missing timestamp reads as 0, so the scan always runs in
    	// that case.
    	if (System.currentTimeMillis() - SharedPrefsProvider.getLocalStatShared(getActivity()).getLong
                ("stat_battery_saver_time",0) < 15*60*1000) {
            mBatteryLevelText.setVisibility(View.VISIBLE);
            mSaverLayout.setVisibility(View.GONE);
            mSaverDesPerView.setVisibility(View.VISIBLE);
            // No scan then, and no count still queued from an earlier resume.
            mHandler.removeMessages(1);
            return;
        }
        // Clears a count still queued from an earlier resume. A scan thread that is still running
        // can still post its result afterwards.
        mHandler.removeMessages(1);
        // The scan runs off the main thread, and its count is passed to HomeHandler. getActivity
        // is called from this worker thread, so it may return null if the fragment has detached by
        // then.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> whiteList = AppUtils.getBatteryWhiteList(getActivity());
                // Both lists are merged into one list and passed to AppCacheStore together with
                // the activity.
                whiteList.addAll(AppUtils.getBatteryAegisList(getActivity()));
                List<ResultItem> apps = AppCacheStore.getRunningAppData(getActivity(), whiteList);
                // A null or empty result sends nothing, so the layout stays as it was.
                if (apps != null && apps.size() > 0) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.arg1 = apps.size();
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // One storage percentage feeds both the text and the animated ring. mStorageText is the
        // only one of these views checked for null.
        mPercent = StorageUtil.getTotalAndUsedProportion(getActivity());
        if (mStorageText != null) {
            mStorageText.setText("" + mPercent);
        }
        mRoundProgressBar.setProgress(mPercent, true);
        // Shows used and total storage as "used/total", each formatted by StorageUtil.
        mSizeText.setText(StorageUtil.getAppSizeByFormatInt(StorageUtil.getUsedSize()) + "/" +
                StorageUtil.getAppSizeByFormatInt(StorageUtil.getTotalSize()));
        refreshMemoryUsage();
        refreshRunningApps();
    }

    @Override
    public void onDestroy() {
        // Any exception from unregistering is swallowed, for example when onViewCreated never ran
        // and the receiver was never registered.
        if (getActivity() != null) {
            try {
                getActivity().unregisterReceiver(batteryReceiver);
            } catch (Exception e) {
            }

        }
        super.onDestroy();
    }

    /**
     * Being static, the handler holds no implicit reference to the fragment, and it keeps only a
     * WeakReference to it. Queued messages therefore do not keep the fragment alive, and they are
     * ignored once it has been collected.
     */
    public static final class HomeHandler extends Handler {
        private WeakReference<HomeFragment> homeRef;
        public HomeHandler(HomeFragment fragment) {
            homeRef = new WeakReference<HomeFragment>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {

            HomeFragment fragment = homeRef.get();
            if (fragment == null) return;
            switch (msg.what) {
                // Message 1 carries the running-app count in arg1. It swaps the battery text for
                // the saver layout and shows the count; the other codes do nothing.
                case 1:
                    int arg1 = msg.arg1;
                    if (fragment.mSaverNumberText != null) {
                        fragment.mBatteryLevelText.setVisibility(View.GONE);
                        fragment.mSaverLayout.setVisibility(View.VISIBLE);
                        fragment.mSaverDesPerView.setVisibility(View.GONE);
                        fragment.mSaverNumberText.setText("" + arg1);
                    }
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
