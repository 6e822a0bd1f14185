/*
 * Shows a full-screen system overlay for a battery-saving run, with a star animation, an app count
 * and a non-scrolling list of the apps queued for processing. The constructor inflates the layout,
 * wires the adapter to the shared appInfos list and prepares the window parameters. Callers load
 * the queue with setData and attach the window with show. For each app, setNextCleanProgress
 * reveals the loading marker on the top row, and setCurrentCompleteProgress marks that row
 * complete and removes it. The shown flag stops the view from being added twice, and dismiss
 * detaches it.
 */
package tan.cleaner.phone.memory.ram.boost.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.model.adapter.BatterySaveAdapter;
import tan.cleaner.phone.memory.ram.boost.model.bean.ResultItem;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;

public class BatterySaveOverlay implements View.OnClickListener {

    private Handler handler;
    private BatteryStarView batteryStar;
    private View backView, contentView, rootView;
    private TextView appCountView;
    private TextView descView;

    private TextView selectedView;
    private RecyclerView appList;
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * While true, both show and dismiss do nothing.
     */
    private boolean locked = false;
    private BatterySaveAdapter adapter;

    /**
     * The adapter reads this same list, and index 0 is always the app currently being processed.
     */
    private ArrayList<ResultItem> appInfos;

    private ImageView appIcon;
    /**
     * Set only after addView or removeViewImmediate succeeds, so a failed call leaves the previous
     * state.
     */
    private boolean shown;


    public BatterySaveOverlay(Context context) {
        this.context = context;
        handler = new Handler();
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_battery_save, null);
        // Layout is drawn under the status bar, and fitsSystemWindows pads the content for the
        // system insets.
        rootView.setFitsSystemWindows(true);
        rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        batteryStar = rootView.findViewById(R.id.bs);
        backView = rootView.findViewById(R.id.ll_back);
        backView.setOnClickListener(this);
        contentView = rootView.findViewById(R.id.ll_content);
        appCountView = rootView.findViewById(R.id.tv_app_count);
        selectedView = rootView.findViewById(R.id.tv_selected);
        appList = rootView.findViewById(R.id.rv);
        descView = rootView.findViewById(R.id.tv_des);
        descView.setText(R.string.wait_save);
        appIcon = rootView.findViewById(R.id.app_icon);
        appInfos = new ArrayList<>();
        adapter = new BatterySaveAdapter(appInfos,context);
        // Vertical scrolling is refused, so the visible rows change only as entries are removed
        // from the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        appList.setItemAnimator(new BatteryItemAnimator());
        appList.setLayoutManager(layoutManager);
        appList.setAdapter(adapter);
        adapter.setClean(true);

        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        initLayoutParams();
    }

    // Full-screen, non-focusable overlay window kept in portrait
    private void initLayoutParams() {
        // TYPE_PHONE serves older releases, and Android O and later require
        // TYPE_APPLICATION_OVERLAY for app overlay windows.
        int type = WindowManager.LayoutParams.TYPE_PHONE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // Not focusable, so key input goes to the windows beneath, and the screen stays on while
        // the overlay is up.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN, PixelFormat.TRANSLUCENT);
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public void dismiss() {
        if (!locked) {
            try {
                if (windowManager != null) {
                    // Throws if the view is not attached, so calling dismiss without a prior show
                    // only logs the exception.
                    windowManager.removeViewImmediate(rootView);
                    shown = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void finish() {
        // Stops only the star animation and leaves the window attached.
        batteryStar.stop();
    }

    @Override
    public void onClick(View v) {
        // The back control shows a toast and does not close the overlay.
        switch (v.getId()) {
            case R.id.ll_back:
                Toast.makeText(context, R.string.battery_save_wait, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    public void setAppCount(int count) {
        if (appCountView != null) {
            // Concatenation turns the int into text, because setText(int) would treat the number
            // as a string resource id.
            appCountView.setText("" + count);
        }
    }

    public void setCurrentCompleteProgress() {
        // Does nothing unless the list holds items and at least one row has been laid out.
        if (appInfos.size() > 0) {
            if (appList.getChildCount() > 0 ) {
                View firstRow = appList.getChildAt(0);
                View completeView = firstRow.findViewById(R.id.iv_complete);
                View loadingView = firstRow.findViewById(R.id.v_loading);
                if(loadingView!=null){
                    loadingView.setVisibility(View.GONE);
                }
                if(completeView!=null){
                    completeView.setVisibility(View.VISIBLE);
                }
                // Remove, then notify removal so the item animator runs, then rebind the new head
                // row; with three apps, two remain and the icon switches to the former second app.
                appInfos.remove(0);
                adapter.notifyItemRemoved(0);
                adapter.notifyItemChanged(0);
                if (appInfos.size() > 0) {
                    // Falls back to the platform's default app icon when the lookup returns null.
                    Drawable icon = AppUtils2.getPackageIcon(context, appInfos.get(0).packageName);
                if(icon==null){
                    icon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
                }
                    appIcon.setImageDrawable(icon);
                }
            }
        }
    }

    public void setData(ArrayList<ResultItem> infos) {
        // Items are appended, but the count shows only this batch: loading two apps and then three
        // leaves five rows while the count reads 3.
        if (infos != null && infos.size() > 0) {
            appInfos.addAll(infos);
            appCountView.setText("" + infos.size());
            selectedView.setText(context.getString(R.string.app_are_selected,infos.size()));
            adapter.notifyDataSetChanged();
            Drawable icon = AppUtils2.getPackageIcon(context, appInfos.get(0).packageName);
            if(icon==null){
                icon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
            }
            appIcon.setImageDrawable(icon);

        } else{
            // Null or empty input stops the star instead of loading anything.
            finish();
        }
    }

    public void setNextCleanProgress() {
        // Posted so the check runs after pending layout, when the head row exists; if there is
        // still no row, nothing is shown.
        appList.post(new Runnable() {
            @Override
            public void run() {
                if (appList.getChildCount() > 0 ) {
                   View firstRow = appList.getChildAt(0);
                   View loadingView = firstRow.findViewById(R.id.v_loading);
                   if(loadingView!=null){
                       loadingView.setVisibility(View.VISIBLE);
                   }
               }
            }
        });
    }

    public void show() {
        if (!locked && !shown) {
            try {
                // If adding the window fails, the exception is logged and shown stays false, so a
                // later call can retry.
                windowManager.addView(rootView, layoutParams);
                shown = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startStar() {
        batteryStar.setVisibility(View.VISIBLE);
        // Visibility is set first, and start is posted so it runs after that change has been
        // handled.
        batteryStar.post(new Runnable() {
            @Override
            public void run() {
                batteryStar.start();
            }
        });
    }

}
