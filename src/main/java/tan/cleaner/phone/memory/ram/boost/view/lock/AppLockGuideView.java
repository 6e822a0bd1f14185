/*
 * Draws a three-by-three grid of white dots centred in the view. After setLinePaint is called, it
 * also draws an L-shaped white line starting at the top-left dot. The centre comes from
 * onSizeChanged, and the dot size and spacing come from init in dp. Each setLinePaint call
 * replaces the previous path and posts a redraw, so it can be called from a non-UI thread.
 */
package tan.cleaner.phone.memory.ram.boost.view.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;

public class AppLockGuideView extends View {

    private int unit;
    /**
     * Half the view's size, set in onSizeChanged. Both are zero until the first size change, so
     * dots drawn before layout sit around the origin.
     */
    int centerX;
    int centerY;
    private Paint linePaint;
    private Paint dotPaint;
    private int dotRadius = 8;
    /**
     * These starting values are replaced in init by 14dp spacing and a 4dp radius, converted to
     * pixels.
     */
    private int dotSpacing = 40;
    private Path linePath;

    public AppLockGuideView(Context context) {
        super(context);
        init();
    }

    public AppLockGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppLockGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        unit = AppUtils2.dpToPx(getContext(), 1);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(AppUtils2.dpToPx(getContext(), 2));
        linePaint.setColor(0xffffffff);

        dotPaint = new Paint();
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);
        dotPaint.setColor(0xffffffff);
        dotRadius = AppUtils2.dpToPx(getContext(), 4);
        dotSpacing = AppUtils2.dpToPx(getContext(), 14);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制圆点
        canvas.drawCircle(centerX, centerY, dotRadius, dotPaint);
        // The nine circles are every combination of minus one, zero and plus one spacing on each
        // axis around the centre.
        canvas.drawCircle(centerX - dotSpacing, centerY, dotRadius, dotPaint);
        canvas.drawCircle(centerX - dotSpacing, centerY - dotSpacing, dotRadius, dotPaint);
        canvas.drawCircle(centerX, centerY - dotSpacing, dotRadius, dotPaint);

        canvas.drawCircle(centerX - dotSpacing, centerY + dotSpacing, dotRadius, dotPaint);
        canvas.drawCircle(centerX, centerY + dotSpacing, dotRadius, dotPaint);
        canvas.drawCircle(centerX + dotSpacing, centerY + dotSpacing, dotRadius, dotPaint);

        canvas.drawCircle(centerX + dotSpacing, centerY, dotRadius, dotPaint);
        canvas.drawCircle(centerX + dotSpacing, centerY - dotSpacing, dotRadius, dotPaint);

        // No line is drawn until setLinePaint builds the first path.
        if (linePath != null) {
            canvas.drawPath(linePath, linePaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division; for example, a 101 px wide view gets centerX 50.
        centerX = w / 2;
        centerY = h / 2;
    }

    /**
     * down moves the line down from the top-left dot, then right moves it right. Example: centre
     * (100,100) and spacing 28 give a start of (72,72); down=28, right=28 ends on the centre dot
     * (100,100).
     */
    public void setLinePaint(int down, int right) {
        linePath = new Path();
        linePath.moveTo(centerX - dotSpacing, centerY - dotSpacing);
        linePath.lineTo(centerX - dotSpacing, centerY - dotSpacing + down);
        linePath.lineTo(centerX - dotSpacing + right, centerY - dotSpacing + down);

        this.postInvalidate();
    }
}
