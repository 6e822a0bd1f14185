/*
 * Draws a white two-segment tick with round caps and joins, scaled afresh to the view's width and
 * height on every draw.
 */
package tan.cleaner.phone.memory.ram.boost.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The check mark of the result screen, drawn across the view's bounds.
 */
public class DrawHookView extends View {
    private Paint paint;
    private Path path = new Path();

    public DrawHookView(Context context) {
        this(context, null);
    }

    public DrawHookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // A twelfth of the width but at least 1 px: a 120 px wide view gets a 10 px stroke.
        paint.setStrokeWidth(Math.max(w / 12f, 1f));
        // Rebuilt each draw from fractions of the size, so it follows any resize; on a 100 x 100
        // view the points are (22, 52), (43, 72) and (78, 32).
        path.reset();
        path.moveTo(w * 0.22f, h * 0.52f);
        path.lineTo(w * 0.43f, h * 0.72f);
        path.lineTo(w * 0.78f, h * 0.32f);
        canvas.drawPath(path, paint);
    }
}
