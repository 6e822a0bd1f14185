/*
 * Emits small light-point images from a fixed spot near the top left and animates each one upward
 * with a sideways drift while it shrinks and fades, removing it at the end. A Handler with this
 * view as its callback ticks every 650 ms while running is set. Each tick adds one point when
 * speedScale is above 0.5. setProgress changes speedScale, which scales both how far and how long
 * new points travel. startLightPoint and stopLightPoint begin and end the tick chain, and a click
 * clears the points on screen.
 */
package tan.cleaner.phone.memory.ram.boost.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tan.cleaner.phone.memory.ram.boost.R;

public class LightPointView extends RelativeLayout implements Handler.Callback{

    private float iconSize;
    private Handler handler;
    private float jitter;
    private float marginX;
    private float marginY;
    /**
     * Fraction set by setProgress; at 1.0 a point climbs 126 dp over 2400 ms, and at 0.5 or below
     * no points are added.
     */
    private float speedScale ;
    private long duration;
    private int travelDistance;
    private boolean running;
    private int width;
    private int height;

    public LightPointView(Context context) {
        this(context,null);

    }

    public LightPointView(Context context, AttributeSet attrs) {
        super(context, attrs);
        speedScale=1.0f;
        // Handler(this) posts to the Looper of the creating thread and delivers every tick to
        // handleMessage.
        handler = new Handler(this);
        duration= 2400;
        running= false;
        init();
    }

    /**
     * Adds 0.5 without truncating, so 6 dp at density 3 gives 18.5 px; the int version rounds to
     * the nearest pixel, so 126 dp at density 3 gives 378.
     */
    private float toPixels(float dipValue) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return dipValue * density + 0.5f;
    }

    private int toPixels(int dipValue) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dipValue * density + 0.5f);
    }

    private void init() {
        jitter = toPixels(3f);
        iconSize = toPixels(6f);
        marginX = toPixels(32f);
        marginY = toPixels(148f);
        travelDistance = toPixels(126);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only detaches the points; their animators keep running until they end.
                removeAllViews();
            }
        });
    }

    private void addLightPoint(){
        final ImageView imageView = new ImageView(getContext());
        final RelativeLayout.LayoutParams params = new LayoutParams((int) iconSize, (int) iconSize);
        addView(imageView, params);
        imageView.setImageResource(R.drawable.light_point_drawable);
        // params is the object the child now holds, so margins set after addView still apply at
        // the next layout; every point starts at the same spot.
        params.setMargins((int) marginX, (int) marginY, 0, 0);

        AnimatorSet animatorSet = new AnimatorSet();
        // The first offset lies in [-jitter, iconSize - jitter), and its sign picks the drift
        // direction. The next keyframes move further that way, first by jitter and then twice by
        // up to iconSize. For example, with iconSize 18.5 and jitter 9.5, a random 0.8 gives 5.3,
        // then 14.8, then two more rightward steps.
        float jitterLeft = (float) (Math.random() * iconSize - jitter);
        float jitterLeft2;
        float jitterLeft3;
        double jitterLeft4;
        if (jitterLeft > 0) {
            jitterLeft2 = jitterLeft + jitter;
            jitterLeft3 = (float) (jitterLeft2 + Math.random() * iconSize);
            jitterLeft4 = jitterLeft3 + Math.random() * iconSize;
        } else {
            jitterLeft2 = jitterLeft - jitter;
            jitterLeft3 = (float) (jitterLeft2 - Math.random() * iconSize);
            jitterLeft4 = jitterLeft3 - Math.random() * iconSize;
        }

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(imageView, "TranslationX", jitterLeft, jitterLeft2, jitterLeft3, (float) jitterLeft4);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(imageView, "TranslationY", 0, -travelDistance * speedScale);
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 0.5f);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 0.5f);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(imageView, "alpha", 1f, 0.28f);
        animatorSet.play(animatorX).with(animatorY).with(animatorScaleX).with(animatorScaleY).with(animatorAlpha);
        animatorSet.setInterpolator(new LinearInterpolator());
        // Duration and climb both scale with speedScale, so speed stays the same; at progress 80 a
        // point climbs 0.8 of travelDistance in 1920 ms.
        animatorSet.setDuration((long) (duration * speedScale));
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(imageView);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // When running is cleared, the tick is not rescheduled and false is returned, which ends
        // the chain; at 0.5 or below the chain keeps ticking without adding points.
        if (running) {
            if (speedScale > 0.5f) {
                addLightPoint();
            }
            handler.sendEmptyMessageDelayed(1, 650);
            return true;
        }
        return false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    public void setProgress(int progress){
        // progress is a percentage, so 80 gives 0.8; only points added afterwards use the new
        // value.
        speedScale=progress/100f;
    }

    public void startLightPoint(){
        // The guard keeps a second call from starting a second tick chain.
        if(running) return;
        running = true;
        handler.sendEmptyMessageDelayed(1, 100);
    }

    public void stopLightPoint(){
        running =false;
        // Drops the pending tick, so a quick restart does not run a second chain.
        handler.removeMessages(1);
        removeAllViews();
    }
}
