package tan.cleaner.phone.memory.ram.boost.h.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.greenrobot.greendao.async.c;

import tan.cleaner.phone.memory.ram.boost.CleanApplication;
import tan.cleaner.phone.memory.ram.boost.analytics.tracking.StatsReporter;
import tan.cleaner.phone.memory.ram.boost.utils.config.AdConfig;
import tan.cleaner.phone.memory.ram.boost.utils.config.AdSlotConfig;
import tan.cleaner.phone.memory.ram.boost.utils.config.ExternalSetting;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils;

public class AdManager {

    private AdPresenter presenter;

    private static AdManager instance = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return instance;
    }


    private void showAd(final LinearLayout container, View adView, Activity activity) {

        presenter = new AdPresenter(CleanApplication.getInstance(), container,
                new AdPresenter.AdClickListener() {
                    @Override
                    public void onAdClicked() {
                        c.getInstance().hcppp();
                        presenter.adClicked = true;
                    }
                });
        presenter.activity = activity;
        presenter.adView = adView;
        presenter.getPriorityAd();
    }

    public void init(final Context context) {
        c.getInstance().setSSSSS(new org.greenrobot.greendao.test.a_2() {

            @Override
            public long gIT() {
                return AppUtils.getInstallTimeByPackageName(context, context.getPackageName(),context.getPackageManager());
            }

            @Override
            public long gST() {
                return StatsReporter.getLastServerTime();
            }

            @Override
            public org.greenrobot.greendao.internal.a_2 getScc(org.greenrobot.greendao.database.a_2 sceneId) {
                AdConfig.getExternalSetting();

                switch (sceneId) {
                    case MCCC_A: {
                        AdSlotConfig adSlotConfig = AdConfig.getExternalSetting().mcccAConfig;
                        if (adSlotConfig != null) {
                            return new org.greenrobot.greendao.internal.a_2(
                                    adSlotConfig.enabled,
                                    adSlotConfig.delay,
                                    adSlotConfig.percentage,
                                    adSlotConfig.intervalMinutes,
                                    adSlotConfig.dailyLimit,
                                    adSlotConfig.installWaitMinutes,
                                    adSlotConfig.timeout,
                                    0L);
                        }
                    }

                    break;
                    case MCCC_B: {
                        AdSlotConfig adSlotConfig = AdConfig.getExternalSetting().mcccBConfig;
                        if (adSlotConfig != null) {
                            return new org.greenrobot.greendao.internal.a_2(
                                    adSlotConfig.enabled,
                                    adSlotConfig.delay,
                                    adSlotConfig.percentage,
                                    adSlotConfig.intervalMinutes,
                                    adSlotConfig.dailyLimit,
                                    adSlotConfig.installWaitMinutes,
                                    adSlotConfig.timeout,
                                    0L);

                        }
                    }
                    break;
                    case MCCC_C: {
                        AdSlotConfig adSlotConfig = AdConfig.getExternalSetting().mcccCConfig;
                        if (adSlotConfig != null) {
                            return new org.greenrobot.greendao.internal.a_2(
                                    adSlotConfig.enabled,
                                    adSlotConfig.delay,
                                    adSlotConfig.percentage,
                                    adSlotConfig.intervalMinutes,
                                    adSlotConfig.dailyLimit,
                                    adSlotConfig.installWaitMinutes,
                                    adSlotConfig.timeout,
                                    0L);

                        }
                    }
                    break;
                    case MCCC_D: {
                        AdSlotConfig adSlotConfig = AdConfig.getExternalSetting().mcccDConfig;
                        if (adSlotConfig != null) {
                            return new org.greenrobot.greendao.internal.a_2(
                                    adSlotConfig.enabled,
                                    adSlotConfig.delay,
                                    adSlotConfig.percentage,
                                    adSlotConfig.intervalMinutes,
                                    adSlotConfig.dailyLimit,
                                    adSlotConfig.installWaitMinutes,
                                    adSlotConfig.timeout,
                                    0L);

                        }
                    }
                    break;
                    case MCCC_E: {
                        AdSlotConfig adSlotConfig = AdConfig.getExternalSetting().mcccEConfig;
                        if (adSlotConfig != null) {
                            return new org.greenrobot.greendao.internal.a_2(
                                    adSlotConfig.enabled,
                                    adSlotConfig.delay,
                                    adSlotConfig.percentage,
                                    adSlotConfig.intervalMinutes,
                                    adSlotConfig.dailyLimit,
                                    adSlotConfig.installWaitMinutes,
                                    adSlotConfig.timeout,
                                    0L);

                        }
                    }
                    break;
                    case MCCC_F: {
                        AdSlotConfig adSlotConfig = AdConfig.getExternalSetting().mcccFConfig;
                        if (adSlotConfig != null) {
                            return new org.greenrobot.greendao.internal.a_2(
                                    adSlotConfig.enabled,
                                    adSlotConfig.delay,
                                    adSlotConfig.percentage,
                                    adSlotConfig.intervalMinutes,
                                    adSlotConfig.dailyLimit,
                                    adSlotConfig.installWaitMinutes,
                                    adSlotConfig.timeout,
                                    0L);

                        }
                    }
                    break;
                    case MCCC_I: {
                        AdSlotConfig adSlotConfig = AdConfig.getExternalSetting().mcccIConfig;
                        if (adSlotConfig != null) {
                            return new org.greenrobot.greendao.internal.a_2(
                                    adSlotConfig.enabled,
                                    adSlotConfig.delay,
                                    adSlotConfig.percentage,
                                    adSlotConfig.intervalMinutes,
                                    adSlotConfig.dailyLimit,
                                    adSlotConfig.installWaitMinutes,
                                    adSlotConfig.timeout,
                                    0L);

                        }
                    }
                    break;

                    default:
                        break;
                }

                return c.getInstance().cddb();
            }



            @Override
            public boolean isCV() {
                return AdConfig.getExternalSetting().cvEnabled;
            }


            @Override
            public boolean isfsc() {
                return AdConfig.getExternalSetting().fscEnabled;
            }

            @Override
            public org.greenrobot.greendao.c.a_2 gsc() {
                ExternalSetting externalSetting = AdConfig.getExternalSetting();
                return new org.greenrobot.greendao.c.a_2(externalSetting.dailyLimit, externalSetting.intervalMinutes, externalSetting.installWaitMinutes,
                        org.greenrobot.greendao.async.a_2.STTT_B);
            }
        });
        c.getInstance().setOngfsaFGSDck(new org.greenrobot.greendao.internal.c() {

            @Override
            public boolean a(org.greenrobot.greendao.database.a_2 sceneId) {
                return true;
            }

            @Override
            public void c(long timeout, org.greenrobot.greendao.database.a_2 sceneId,
                          org.greenrobot.greendao.indentityscope.a_2 launchTarget) {
            }

            @Override
            public void e(org.greenrobot.greendao.database.a_2 sceneId, boolean on) {
            }

            @Override
            public void d(org.greenrobot.greendao.database.a_2 sceneId,
                          org.greenrobot.greendao.indentityscope.a_2 launchTarget) {
                // A page can be left before its ad was shown (b), when there is no presenter yet.
                if (presenter != null) presenter.release(launchTarget);
            }

            @Override
            public void b(org.greenrobot.greendao.database.a_2 sceneId, View adView, LinearLayout container, Activity activity) {
                showAd(container, adView, activity);
                StatsReporter.onUserActive();
            }
        });
        //所有展示条件均放行
        c.getInstance().sbrcb(new org.greenrobot.greendao.b.a_2() {

            @Override
            public boolean a() {
                return true;
            }

            @Override
            public boolean b() {
                return true;
            }

            @Override
            public boolean c(boolean onFrontScreen, String recommendGridKey) {
                return true;
            }

            @Override
            public boolean d(boolean onFrontScreen, String recommendGridKey) {
                return true;
            }

            @Override
            public boolean e() {
                return true;
            }

            @Override
            public boolean f(String recommendGridKey, long timeout) {
                return true;
            }

        });
        c.getInstance().init(context);
    }
}
