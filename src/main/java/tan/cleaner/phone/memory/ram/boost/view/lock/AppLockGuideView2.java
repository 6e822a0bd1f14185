/*
 * Draws the same nine-dot grid and L-shaped line as AppLockGuideView, using one opaque color for
 * both dots and line. It adds setPiontDistance to change the spacing after construction. The
 * centre is set in onSizeChanged. setLinePaint rebuilds the path from the top-left dot and posts a
 * redraw, and AppLockGuide2 drives it from the finger animation.
 */
package tan.cleaner.phone.memory.ram.boost.view.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;

public class AppLockGuideView2 extends View {
    private int unit;
    /**
     * Half the width and height, set in onSizeChanged and zero before that.
     */
    int centerX;
    int centerY;
    private Paint linePaint;
    private Paint dotPaint;
    private int dotRadius = 8;
    private int dotSpacing = 40;
    private Path linePath;

    public AppLockGuideView2(Context context) {
        super(context);
        init();
    }

    public AppLockGuideView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppLockGuideView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        unit = AppUtils2.dpToPx(getContext(), 1);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(AppUtils2.dpToPx(getContext(), 2));
        linePaint.setColor(0xff1ec65d);
        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(0xff1ec65d);
        dotRadius = AppUtils2.dpToPx(getContext(), 4);
        dotSpacing = AppUtils2.dpToPx(getContext(), 14);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The nine calls cover every combination of minus one, zero and plus one spacing on each
        // axis around the centre.
        canvas.drawCircle(centerX, centerY, dotRadius, dotPaint);
        canvas.drawCircle(centerX - dotSpacing, centerY, dotRadius, dotPaint);
        canvas.drawCircle(centerX - dotSpacing, centerY - dotSpacing, dotRadius, dotPaint);
        canvas.drawCircle(centerX, centerY - dotSpacing, dotRadius, dotPaint);

        canvas.drawCircle(centerX - dotSpacing, centerY + dotSpacing, dotRadius, dotPaint);
        canvas.drawCircle(centerX, centerY + dotSpacing, dotRadius, dotPaint);
        canvas.drawCircle(centerX + dotSpacing, centerY + dotSpacing, dotRadius, dotPaint);

        canvas.drawCircle(centerX + dotSpacing, centerY, dotRadius, dotPaint);
        canvas.drawCircle(centerX + dotSpacing, centerY - dotSpacing, dotRadius, dotPaint);

        if (linePath != null) {
            canvas.drawPath(linePath, linePaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
    }

    /**
     * Called from AppLockHand2View's animation thread, hence postInvalidate. down is the downward
     * offset from the top-left dot, right the rightward one.
     */
    public void setLinePaint(int down, int right) {
        // Uses a fresh Path on each call, so only the newest L shape is drawn. Example with
        // spacing 22 and centre (100,100): the line starts at (78,78). Down 44 reaches the
        // bottom-left dot (78,122), and right 44 then reaches the bottom-right dot (122,122).
        linePath = new Path();
        linePath.moveTo(centerX - dotSpacing, centerY - dotSpacing);
        linePath.lineTo(centerX - dotSpacing, centerY - dotSpacing + down);
        linePath.lineTo(centerX - dotSpacing + right, centerY - dotSpacing + down);
        this.postInvalidate();
    }

    public void setPiontDistance() {
        // Replaces the 14dp spacing set in init. It uses invalidate, not postInvalidate, so call
        // it on the UI thread, as AppLockGuide2 does from its constructor.
        dotSpacing = AppUtils2.dpToPx(getContext(), 22);
        this.invalidate();
    }
}
