/*
 * Draws a circular progress ring: a full dim track circle and a round-capped arc that starts at
 * the top and sweeps clockwise in proportion to a progress given in percent, redrawn whenever
 * setProgress is called.
 */
package tan.cleaner.phone.memory.ram.boost.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;

public class UnLockCircleBarView extends View {

    private Context context;
    private float progress;
    private Paint trackPaint, progressPaint;

    public UnLockCircleBarView(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public UnLockCircleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    private void initPaints() {
        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        int colorTopProgressBar = Color.parseColor("#40D197");

        // Màu của progress bar
        progressPaint.setColor(colorTopProgressBar); // Màu của đường tròn
        progressPaint.setAntiAlias(true);
        // Both paints use the same 4 dp stroke so the arc lies exactly over the track.
        progressPaint.setStrokeWidth(AppUtils2.dpToPx(context, 4));
        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.parseColor("#313A5B")); // Màu của track (đường tròn mờ)
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(AppUtils2.dpToPx(context, 4));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring's bounds are fixed at 4 dp to 140 dp on both axes, whatever size the view is
        // laid out at.
        int sizeCircle = 140;

        int dpPadding = 4;
        int paddingPx = AppUtils2.dpToPx(context, dpPadding);
        RectF oval = new RectF(paddingPx, paddingPx,
                AppUtils2.dpToPx(context, sizeCircle),
                AppUtils2.dpToPx(context, sizeCircle));

        // Vẽ đường tròn mờ (track)
        canvas.drawArc(oval, 270, 360, false, trackPaint); // Đường tròn mờ (nền)

        // Vẽ đường tiến trình (progress)
        float sweepAngle = (progress / 100) * 360;  // Tính toán góc vẽ của đường tiến trình
        // Starting at 270 degrees puts the arc's start at twelve o'clock, e.g. progress 25 sweeps
        // 90 degrees to three o'clock; a sweep of 360 or more draws the full circle.
        canvas.drawArc(oval, 270, sweepAngle, false, progressPaint); // Đường progress

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // postInvalidate lets setProgress be called from a thread other than the UI thread.
        postInvalidate();
    }
}
