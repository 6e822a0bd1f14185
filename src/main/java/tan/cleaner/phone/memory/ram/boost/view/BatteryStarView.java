/*
 * Draws seven dots at fixed positions whose alpha and size pulse on a shared 1.5 second cycle.
 * start() installs an endless linear animator that stores the cycle position in phase and redraws,
 * and onDraw shifts each dot to a different point of that cycle. stop() and detaching the view
 * cancel the animator, after which onDraw draws nothing.
 */
package tan.cleaner.phone.memory.ram.boost.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Sparkles that twinkle around the battery while the saver works; start() and stop() run and end
 * the loop.
 */
public class BatteryStarView extends View {
    /**
     * Each pair is x and y as fractions of the view's width and height, so the layout scales with
     * the view.
     */
    private static final float[][] STARS = {{0.15f, 0.2f}, {0.8f, 0.15f}, {0.5f, 0.08f}, {0.9f, 0.6f},
            {0.1f, 0.7f}, {0.3f, 0.9f}, {0.7f, 0.88f}};
    private Paint paint;
    private ValueAnimator animator;
    private float phase;

    public BatteryStarView(Context context) {
        this(context, null);
    }

    public BatteryStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
    }

    public void start() {
        // Cancels any earlier loop first, so repeated calls never leave two animators writing
        // phase.
        stop();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float radius = Math.min(getWidth(), getHeight()) / 40f;
        for (int i = 0; i < STARS.length; i++) {
            // Each star is offset in the cycle, so they light up one after another.
            float t = (phase + (float) i / STARS.length) % 1f;
            // Alpha rises to full at t = 0.5 and falls back: t = 0.25 and t = 0.75 both give
            // (int)(255 * 0.5) = 127. The radius grows with t from half to 1.5 times the base,
            // e.g. 5 to 15 px on a 400 px view.
            paint.setAlpha((int) (255 * (t < 0.5f ? t * 2 : (1 - t) * 2)));
            canvas.drawCircle(STARS[i][0] * getWidth(), STARS[i][1] * getHeight(), radius * (0.5f + t), paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
