package org.greenrobot.greendao.test;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.greenrobot.greendao.R;
import org.greenrobot.greendao.async.AppManager;
import org.greenrobot.greendao.database.ResourceStrings;
import org.greenrobot.greendao.database.SceneId;
import org.greenrobot.greendao.executor.AsyncRunner;
import org.greenrobot.greendao.indentityscope.LaunchTarget;
import org.greenrobot.greendao.internal.PreferenceUtils;
import org.greenrobot.greendao.splash.CloseableActivity;

public class Dsdfs extends CloseableActivity implements View.OnClickListener {
    private RelativeLayout bannerLayout;

    private void initViews() {
        try {
            // Image load failures are swallowed so the texts and backgrounds below are still
            // applied.
            Glide.with(this).load(ResourceStrings.getInstance().getString("113")).into((ImageView) findViewById(R.id.dfssh_dddddhfdsf));
        } catch (Exception e) {
        }

        ((TextView) findViewById(R.id.tv_m_dw_ti)).setText(ResourceStrings.getInstance().getString("t25"));
        ((TextView) findViewById(R.id.tv_m_dw_dw)).setText(ResourceStrings.getInstance().getString("t26"));
        ((TextView) findViewById(R.id.tv_m_dw_con)).setText(ResourceStrings.getInstance().getString("t27"));
        ((TextView) findViewById(R.id.sadfsdfasfafg)).setText(ResourceStrings.getInstance().getString(PreferenceUtils.getBoolean(this, "DW_S", true) ? "t1" : "t2"));

        findViewById(R.id.ll_bg).setBackground(getResources().getDrawable(R.drawable.backg));
        findViewById(R.id.iv_1).setBackground(getResources().getDrawable(R.drawable.s_line));
        findViewById(R.id.ssf_gfdgs_dfg).setBackground(getResources().getDrawable(R.drawable.gdsfsdfdfgb));
        findViewById(R.id.fdss_fdhsgfdgds).setBackground(getResources().getDrawable(R.drawable.sdfhgdsfadadgs));
    }

    private void initListeners() {
        // Both values come from the config for dataRecord, which onCreate sets before this method
        // runs.
        int delay = AppManager.getInstance().gsc(dataRecord).delay;
        int percentage = AppManager.getInstance().gsc(dataRecord).percentage;

        // 按配置的概率先隐藏关闭按钮，延迟后再显示
        if (Math.random() * 100 < percentage) {
            findViewById(R.id.ssf_gfdgs_dfg).setVisibility(View.GONE);

            // The button is looked up again when the runnable fires and is made visible then.
            AsyncRunner.postDelayed(delay, new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.ssf_gfdgs_dfg).setVisibility(View.VISIBLE);
                }
            });
        }

        bannerLayout = findViewById(R.id.fdg_sdgfsf);
        // Tapping the banner only opens the panel. The panel's own click handler applies the
        // change.
        bannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示弹窗逻辑
                findViewById(R.id.fdss_fdhsgfdgds).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.fdss_fdhsgfdgds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "DW_S" defaults to true, so the first tap on a fresh install takes this branch.
                // Each tap flips the flag and passes the opposite value to sdfsdfdgfdew.
                // "LCDS_TIME" is written only on this branch.
                if (PreferenceUtils.getBoolean(Dsdfs.this, "DW_S", true)) {
                    PreferenceUtils.putBoolean(Dsdfs.this, "DW_S", false);
                    ((TextView) findViewById(R.id.sadfsdfasfafg)).setText(ResourceStrings.getInstance().getString("t2"));
                    AppManager.getInstance().sdfsdfdgfdew(dataRecord, false);
                    PreferenceUtils.putLong(Dsdfs.this, "LCDS_TIME", System.currentTimeMillis());
                } else {
                    ((TextView) findViewById(R.id.sadfsdfasfafg)).setText(ResourceStrings.getInstance().getString("t1"));
                    AppManager.getInstance().sdfsdfdgfdew(dataRecord, true);
                    PreferenceUtils.putBoolean(Dsdfs.this, "DW_S", true);
                }

                // The panel closes after either branch.
                findViewById(R.id.fdss_fdhsgfdgds).setVisibility(View.GONE);
            }
        });

        // A tap on llds dismisses the panel without changing any setting.
        findViewById(R.id.llds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏弹窗逻辑
                if (findViewById(R.id.fdss_fdhsgfdgds).getVisibility() == View.VISIBLE) findViewById(R.id.fdss_fdhsgfdgds).setVisibility(View.GONE);

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ssf_gfdgs_dfg:
                // This guard skips close while the activity is already finishing.
                if (!isFinishing()) {
                    close(this, LaunchTarget.CTTT_B);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // dataRecord is set first so it is in place before anything else in this class reads it.
        dataRecord = SceneId.MCCC_F;
        super.onCreate(savedInstanceState);
        if (!AppManager.getInstance().didInited()) {
            close(this, LaunchTarget.CTTT_D);
            return;
        }
        setContentView(R.layout.ll_block);
        initViews();
        // Clicks on the close button go to this activity's onClick.
        findViewById(R.id.ssf_gfdgs_dfg).setOnClickListener(this);
        PreferenceUtils.putLong(this, "TIM_LTSSUHP", System.currentTimeMillis());
        PreferenceUtils.putLong(this, "TIM_LTDW", System.currentTimeMillis());
        // The counter starts from 0 when absent, so the first creation stores 1.
        PreferenceUtils.putInt(this, "DWP_NUMBER", PreferenceUtils.getInt(this, "DWP_NUMBER", 0) + 1);
        // This runs after setContentView because it looks up views in the layout.
        initListeners();
    }
}
