/*
 * Draws a looping scan: a horizontal line sweeps up and down the view, the area below it gets a
 * fading pink gradient and the area above it is covered with the background color. init starts one
 * endless, reversing ValueAnimator whose update listener moves the line and resizes the two rects
 * that onDraw paints. On every second repeat the repeat listener places up to five bitmaps from
 * addIcon at random spots, and during the following downward pass they fade out. Width and height
 * come from onSizeChanged, so nothing is placed until the view has a size.
 */
package tan.cleaner.phone.memory.ram.boost.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tan.cleaner.phone.memory.ram.boost.util.AppUtils;

public class ScanBitmapView extends View {
    /**
     * Shared by every draw step; its shader, alpha and color are switched between steps in onDraw,
     * so the order of those steps matters.
     */
    Paint paint;
    int width;
    int height;

    int backgroundColor = Color.parseColor("#F6F9FC");
    int lineColor = Color.parseColor("#E18A9B");
    int glowColor = Color.parseColor("#8000C4E1");
    long duration = 2000;
    /**
     * Side length in pixels of each placed icon, and also the spacing unit for the overlap test in
     * getLogoDst.
     */
    int logoSize = AppUtils.dpToPx(getContext(), 36);

    int alpha = 255;
    /**
     * Flips on each animator repeat; while true, the current pass fades the icons, and the next
     * repeat places a new set.
     */
    boolean looped = false;
    ValueAnimator animator;

    List<Bitmap> icons = new ArrayList<>();
    List<LogoItem> logos = new ArrayList<>();

    /**
     * Area above the scan line, covered with the background color; bottomRect is the area below,
     * filled with the gradient. Both are rewritten in place on every frame.
     */
    Rect topRect;
    Rect bottomRect;

    float scanLine;
    Shader gradient;
    int placementTries = 0;
    private PaintFlagsDrawFilter drawFilter;

    public ScanBitmapView(Context context) {
        super(context);
        init();
    }

    public ScanBitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScanBitmapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Returns a random value in [0, bound) that is not in usedIndexes, retrying by recursion. The
     * caller must keep usedIndexes smaller than bound, or this never returns.
     */
    private int randomUnusedIndex(Set<Integer> usedIndexes, int bound) {
        int random = (int) (Math.random() * bound);
        if (usedIndexes.contains(random)) {
            return randomUnusedIndex(usedIndexes, bound);
        } else {
            return  random;
        }
    }


    private Rect boundsOf(Bitmap bitmap) {
        return new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
    }


    private void init() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // onDraw fills the whole canvas with backgroundColor first, so this color is painted over.
        setBackgroundColor(Color.parseColor("#D185F0"));
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(AppUtils.dpToPx(getContext(), 4));
        topRect = new Rect();
        bottomRect = new Rect();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG);

        // Runs from construction; until onSizeChanged sets a size, frames produce empty rects and
        // a line at y 0.
        startAnimation();
    }

    private void updateAlpha(float percent) {
        if (!looped) return;
        // Icons are gone a third of the way down: 0 gives 255, 0.2 gives (1 - 0.6) * 255 = 102,
        // and 0.5 gives a negative value clamped to 0.
        alpha = (int) ((1 - (percent * 3)) * 255);
        if (alpha<0) alpha = 0;
    }

    private void startAnimation()
    {
        // Runs 1 to 0 first, so the line starts at the bottom and rises; REVERSE makes each repeat
        // run the opposite way.
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                scanLine = height * value;
                // Half-opaque pink at the line to transparent at the bottom; rebuilt each frame
                // because its start follows the line.
                gradient = new LinearGradient(width / 2, scanLine, width / 2, height,
                        Color.parseColor("#80E18A9B"),
                        Color.parseColor("#00E18A9B"),
                        Shader.TileMode.CLAMP);
                bottomRect.set( 0, (int) scanLine, width, height);
                topRect.set( 0, 0, width, (int) scanLine);
                updateAlpha(value);
                if(getContext() instanceof  Activity && ((Activity)getContext()).isFinishing()) {
                    animator.cancel();
                }
                postInvalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                // The first repeat sets looped so the next downward pass fades; the second places
                // a new set and clears it. Icons therefore change once per down-and-up cycle, and
                // the first set appears at the second repeat.
                if (looped) {
                    placeLogos();
                    looped = false;
                } else {
                    looped = true;
                }
            }
        });
        animator.start();
    }

    private void placeLogos() {
        // Cleared first so that getLogoDst tests overlap only against icons of the new set.
        logos.clear();
        looped = false;
        alpha = 255;

        if (width > 0 && height > 0) {
            if (icons.size() <= 5) {
                for (int i = 0; i < icons.size(); i++) {
                    Bitmap bitmap = icons.get(i);
                    placementTries = 0;
                    Rect dst = getLogoDst();
                    logos.add(new LogoItem(boundsOf(bitmap), dst, bitmap, dst.left, dst.top));
                }
            } else {
                // Five distinct indexes; randomUnusedIndex ends because this branch has more than
                // five icons.
                Set<Integer> positions = new HashSet<Integer>();
                for (int i = 0; i < 5; i++) {
                    int posIndex = randomUnusedIndex(positions, icons.size());
                    positions.add(posIndex);
                    Bitmap bitmap = icons.get(posIndex);
                    placementTries = 0;
                    Rect dst = getLogoDst();
                    logos.add(new LogoItem(boundsOf(bitmap), dst, bitmap, dst.left, dst.top));
                }
            }
        }
    }

    public Rect getLogoDst() {
        placementTries += 1;
        // x falls in [logoSize, width - 2 * logoSize); for example, logoSize 100 and width 1000
        // give [100, 800).
        int x = (int) (logoSize + Math.random() * (width - (logoSize * 3)));
        int y = (int) (AppUtils.dpToPx(getContext(), 56) + Math.random() * (height - AppUtils.dpToPx(getContext(), 40) - AppUtils.dpToPx(getContext(), 56) - logoSize));

        for (LogoItem logo: logos) {
            if (Math.abs(x - logo.getX()) < logoSize * 2 && Math.abs(y - logo.getY()) < logoSize) {
                // After the sixth attempt the overlapping spot is accepted, so the recursion stops
                // within six calls.
                if (placementTries > 5) {
                    return new Rect(x, y, x + logoSize, y + logoSize);
                } else {
                    return getLogoDst();
                }
            }
        }

        return new Rect(x, y, x + logoSize, y + logoSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(backgroundColor);

        paint.setShader(gradient);
        canvas.drawRect(bottomRect, paint);
        // This alpha applies to the bitmap draws; at 0 they are skipped.
        paint.setAlpha(alpha);
        canvas.setDrawFilter(drawFilter);
        if (alpha > 0) {
            for (int i = 0; i < logos.size(); i++) {
                LogoItem item = logos.get(i);
                canvas.drawBitmap(item.getBitmap(), item.getLogoSrc(), item.getLogoDst(), paint);
            }
        }
        paint.setShader(null);
        // setColor also replaces the alpha with the color's own, so the cover and the line are
        // drawn fully opaque.
        paint.setColor(backgroundColor);
        // Drawn after the icons, so icons above the line stay hidden until the line passes them.
        canvas.drawRect(topRect, paint);
        paint.setShader(null);
        paint.setColor(lineColor);
        canvas.drawLine(0, scanLine, width, scanLine, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
    }

    public void addIcon(Bitmap bitmap) {
        // Null bitmaps and bitmaps with zero width or height are dropped.
        if (bitmap != null && bitmap.getHeight() >0 && bitmap.getWidth() >0 ) {
            icons.add(bitmap);
        }
    }

    public void stopAnim() {
        animator.cancel();
    }

    /**
     * Holds one placed icon: a source rect over the whole bitmap, its destination on the view, and
     * the top-left corner used for the overlap test.
     */
    class  LogoItem {
        Rect logoSrc;
        Rect logoDst;
        Bitmap bitmap;
        int x;
        int y;

        public LogoItem(Rect src, Rect dst, Bitmap bitmap, int x, int y) {
            this.logoSrc = src;
            this.logoDst = dst;
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Rect getLogoDst() {
            return logoDst;
        }

        public Rect getLogoSrc() {
            return logoSrc;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }
}
