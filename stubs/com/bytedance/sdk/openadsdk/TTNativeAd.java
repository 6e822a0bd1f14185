// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): a native ad made from its request;
// it reports show and clicks of the views the app registers.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TTNativeAd {
    /** A plain grey-blue square, so the image views have something to show without a download. */
    static final String PLACEHOLDER_IMAGE = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR4nGOYsGQdVsQwtCQADgl4gYyqfGwAAAAASUVORK5CYII=";

    private final Context context;
    private final String codeId;
    private boolean shown = false;

    TTNativeAd(Context context, String codeId) {
        this.context = context;
        this.codeId = codeId;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    public TTAdDislike getDislikeDialog(Activity activity) {
        return new TTAdDislike(activity);
    }

    public View getAdLogoView() {
        TextView logo = new TextView(context);
        logo.setText("AD");
        return logo;
    }

    /**
     * The title is the slot id here. The description and button text are empty and the images are
     * a fixed placeholder, whereas the Pangle SDK returns the served ad's own content.
     */
    public String getTitle() {
        return codeId;
    }

    public String getDescription() {
        return "";
    }

    public int getImageMode() {
        return 3;
    }

    public View getAdView() {
        return null;
    }

    public List<TTImage> getImageList() {
        List<TTImage> images = new ArrayList<>();
        images.add(new TTImage(PLACEHOLDER_IMAGE));
        return images;
    }

    public TTImage getIcon() {
        return new TTImage(PLACEHOLDER_IMAGE);
    }

    public int getInteractionType() {
        return 3;
    }

    public String getButtonText() {
        return "";
    }

    /**
     * dislikeView is ignored by this stub.
     */
    public void registerViewForInteraction(final ViewGroup container, List<View> imageViews, List<View> clickViews,
                                           List<View> creativeViews, View dislikeView, final AdInteractionListener listener) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TTAdSdk.report("click " + codeId);
                listener.onAdClicked(v, TTNativeAd.this);
            }
        };
        List<View> clickable = new ArrayList<>();
        if (imageViews != null) clickable.addAll(imageViews);
        if (clickViews != null) clickable.addAll(clickViews);
        for (View v : clickable) {
            if (v != null) v.setOnClickListener(click);
        }
        if (creativeViews != null) {
            for (View v : creativeViews) {
                if (v == null) continue;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TTAdSdk.report("click " + codeId);
                        listener.onAdCreativeClick(v, TTNativeAd.this);
                    }
                });
            }
        }
        // The show is reported on the first pre-draw pass while the container is shown, only once
        // per ad. No visible-area or duration check is made here.
        container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!shown && container.isShown()) {
                    shown = true;
                    TTAdSdk.report("show " + codeId);
                    container.getViewTreeObserver().removeOnPreDrawListener(this);
                    listener.onAdShow(TTNativeAd.this);
                }
                return true;
            }
        });
    }
}
