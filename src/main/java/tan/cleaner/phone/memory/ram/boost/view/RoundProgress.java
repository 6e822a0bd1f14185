/*
 * Draws a faint full ring as a track with a white arc over it whose sweep comes from progress.
 * setProgress clamps the value and either stores it or runs a ValueAnimator that writes progress
 * and redraws each frame; onDraw reads only that field.
 */
package tan.cleaner.phone.memory.ram.boost.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top in proportion to a 0-100 progress.
 */
public class RoundProgress extends View {

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp in pixels, e.g. 24 px at density 3, shared by track and arc.
        float stroke = 8 * getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(stroke);
        backPaint.setColor(Color.parseColor("#33FFFFFF"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    /**
     * Sets the progress, clamped to 0-100; with animate the ring fills up to it from 0 over 1.5 s.
     */
    public void setProgress(int value, boolean animate) {
        // Out-of-range values are pinned: 150 becomes 100 and -5 becomes 0.
        final int target = Math.max(0, Math.min(100, value));
        if (!animate) {
            progress = target;
            invalidate();
            return;
        }
        // The animation always starts at 0, not at the current progress, so an animated call on a
        // full ring first drops it to empty.
        ValueAnimator animator = ValueAnimator.ofInt(0, target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.setDuration(1500);
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = progressPaint.getStrokeWidth() / 2;
        // Inset by half the stroke, because the stroke is centered on the oval's outline and would
        // otherwise be cut at the view's edges.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, backPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise progress * 3.6 degrees: 25 gives 90
        // degrees, ending at the right.
        canvas.drawArc(oval, -90, progress * 360f / 100, false, progressPaint);
    }
}
