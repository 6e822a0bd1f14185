package tan.cleaner.phone.memory.ram.boost.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Guide animation of the notification cleaner: three notification bars drop one after another
 * into a box at the bottom, then the cycle starts again.
 */
public class NotificationCloseBoxGuideView extends View {
    private static final int BAR_COUNT = 3;
    private static final long FRAME_MS = 40;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    // 0 to BAR_COUNT: the whole part is the number of bars already in the box.
    private float progress;

    public NotificationCloseBoxGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.WHITE);
        boxPaint.setColor(Color.parseColor("#FFC107"));
    }

    /**
     * Starts the looping animation; a second call restarts it.
     */
    public void startGuideAnimation() {
        // Removing the callback first keeps a restart from queuing a second loop, which would run
        // the animation at double speed.
        removeCallbacks(frame);
        progress = 0;
        post(frame);
    }

    // One step every FRAME_MS: each bar takes a second to fall.
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Adds 0.04 per frame: one bar takes 25 frames, and the whole cycle takes 75 frames,
            // or 3 s. On reaching 3 it wraps to 0 and all bars are back at the top.
            progress += FRAME_MS / 1000f;
            if (progress >= BAR_COUNT) {
                progress = 0;
            }
            invalidate();
            // Reposts itself without end; only removeCallbacks, on restart or on detach, stops it.
            postDelayed(this, FRAME_MS);
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float barHeight = h / 8;
        float boxTop = h * 3 / 4;
        // For example, progress 1.4 means one bar is in the box and the next is 40% of the way
        // down at alpha 153.
        int done = (int) progress;
        float fraction = progress - done;
        // Bars still waiting are stacked at the top; the first of them falls while fading.
        for (int i = done; i < BAR_COUNT; i++) {
            // Waiting bars sit 1.5 bar heights apart, which leaves half a bar of gap between them.
            float top = (i - done) * barHeight * 1.5f;
            if (i == done) {
                // Moves from the bar's stacked position to the top of the box as fraction goes
                // from 0 to 1.
                top += fraction * (boxTop - top);
                barPaint.setAlpha((int) (255 * (1 - fraction)));
            } else {
                barPaint.setAlpha(255);
            }
            rect.set(w / 8, top, w * 7 / 8, top + barHeight);
            canvas.drawRoundRect(rect, barHeight / 4, barHeight / 4, barPaint);
        }
        rect.set(w / 4, boxTop, w * 3 / 4, h);
        canvas.drawRoundRect(rect, barHeight / 4, barHeight / 4, boxPaint);
    }
}
