/*
 * Draws the same scanning-line effect as a bitmap-based scan, but the items revealed are five
 * rounded squares in random palette colors and random sizes. Nothing moves until starAnim is
 * called; setReNum and setListener must be called before that, because the repeat count and the
 * end callback are read when the animator is built. The repeat listener toggles looped and
 * replaces the squares every second repeat, updateAlpha fades them on the pass in between, and
 * onDraw paints the gradient, squares, cover and line in that order. A finite run reports
 * completion through EndListener.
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
import java.util.List;
import java.util.Random;

import tan.cleaner.phone.memory.ram.boost.util.AppUtils;

public class ScanDrawableView extends View {
    Paint paint;
    int width;
    int height;

    int backgroundColor = Color.parseColor("#F6F9FC");
    int lineColor = Color.parseColor("#E18A9B");
    long duration = 2000;
    /**
     * Used only for spacing in the overlap test and the placement range; drawn squares get their
     * own random size.
     */
    int logoSize = AppUtils.dpToPx(getContext(), 36);

    int alpha = 255;
    boolean looped = false;
    ValueAnimator animator;

    List<ColorLogo> logos = new ArrayList<>();

    Rect topRect;
    Rect bottomRect;

    float scanLine;
    Shader gradient;
    int placementTries = 0;
    private PaintFlagsDrawFilter drawFilter;
    private EndListener listener;
    /**
     * 0 means repeat forever; any other value n gives 2n + 1 repeats, so 2n + 2 passes.
     */
    int reNum=0;

    /**
     * Colors for the squares; placeLogos picks one per square through getRandColor.
     */
    public static String [] palette = {"#875EFE","#40D197","#F7A648","#D185F0","#5D95FF","#6FE52D","#F58CA3"};

    public ScanDrawableView(Context context) {
        super(context);
        init();
    }

    public ScanDrawableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScanDrawableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Unlike the bitmap version, this does not start the animator; starAnim does.
     */
    private void init() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setBackgroundColor(Color.parseColor("#D185F0"));
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(AppUtils.dpToPx(getContext(), 4));
        topRect = new Rect();
        bottomRect = new Rect();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG);
    }

    private void updateAlpha(float percent) {
        if (!looped) return;
        alpha = (int) ((1 - (percent * 3)) * 255);
        if (alpha<0) alpha = 0;
    }

    private void startAnimation()
    {
        animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(duration);
        // For example, reNum 2 gives 5 repeats: six passes, ending after the third
        // upward-then-downward pair back at the top.
        animator.setRepeatCount(reNum==0?ValueAnimator.INFINITE:reNum*2+1);
        animator.setRepeatMode(ValueAnimator.REVERSE);

        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                scanLine = height * value;
                gradient = new LinearGradient(width / 2, scanLine, width / 2, height,
                        Color.parseColor("#80E18A9B"),
                        Color.parseColor("#00E18A9B"),
                        Shader.TileMode.CLAMP);
                bottomRect.set( 0, (int) scanLine, width, height);
                topRect.set( 0, 0, width, (int) scanLine);
                updateAlpha(value);
                // Cancelling still delivers onAnimationEnd, which is why the end callback checks
                // isFinishing again.
                if(getContext() instanceof  Activity && ((Activity)getContext()).isFinishing()) {
                    animator.cancel();
                }
                postInvalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The context is cast to Activity here, so with a listener set the view must be
                // hosted in an Activity context.
                if(listener!=null&&!((Activity)getContext()).isFinishing())
                    listener.end();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                // Repeats alternate exactly as in the scan cycle: one arms the fade, the next
                // replaces the squares.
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
        logos.clear();
        looped = false;
        alpha = 255;

        if (width > 0 && height > 0) {
                // Always five squares, whatever was placed before.
                for (int i = 0; i < 5; i++) {
                    placementTries = 0;
                    Rect dst = getLogoDst();
                    ColorLogo logo=new ColorLogo(dst, null, dst.left, dst.top);
                    // Each square gets an independent random color, so repeats are possible.
                    logo.color=Color.parseColor(getRandColor());
                    logos.add(logo);
                }
        }
    }

    private Rect getLogoSrc() {
        return new Rect(0, 0, logoSize, logoSize);
    }

    public static String getRandColor(){
        // A new Random per call; the result is a palette string parsed by the caller.
        Random random = new Random();
        return palette[random.nextInt(palette.length)];
    }

    public Rect getLogoDst() {
        placementTries += 1;
        int x = (int) (logoSize + Math.random() * (width - (logoSize * 3)));
        int y = (int) (AppUtils.dpToPx(getContext(), 56) + Math.random() * (height - AppUtils.dpToPx(getContext(), 40) - AppUtils.dpToPx(getContext(), 56) - logoSize));
        for (ColorLogo logo: logos) {
            // The test uses logoSize, not each square's actual size, so squares larger than
            // logoSize can still touch.
            if (Math.abs(x - logo.getX()) < logoSize * 2 && Math.abs(y - logo.getY()) < logoSize) {
                if (placementTries > 5) {
                    // Side of 20 to 35 dp, since nextInt(16) yields 0 to 15.
                    int sizeDp = new Random().nextInt(16)+20;
                    int size=AppUtils.dpToPx(getContext(),sizeDp);
                    return new Rect(x, y, x + size, y + size);
                } else {
                    return getLogoDst();
                }
            }
        }
        int sizeDp = new Random().nextInt(16)+20;
        int size=AppUtils.dpToPx(getContext(),sizeDp);
        return new Rect(x, y, x + size, y + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(backgroundColor);

        paint.setShader(gradient);
        canvas.drawRect(bottomRect, paint);
        paint.setAlpha(alpha);
        canvas.setDrawFilter(drawFilter);
        // Cleared so that the squares are filled with their own color instead of the gradient.
        paint.setShader(null);

        if (alpha > 0) {
            for (int i = 0; i < logos.size(); i++) {
                ColorLogo item = logos.get(i);
                paint.setColor(item.color);
                // setColor resets the alpha, so the fade is applied again for each shape.
                paint.setAlpha(alpha);
                canvas.drawRoundRect(item.getLogoDst().left,item.getLogoDst().top,item.getLogoDst().right,item.getLogoDst().bottom,AppUtils.dpToPx(getContext(),6),AppUtils.dpToPx(getContext(),6),paint);
            }
        }

        // Drawn over the squares, so those above the line stay hidden until it passes them.
        paint.setColor(backgroundColor);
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

    class ColorLogo {
        /**
         * Placeholder; placeLogos always overwrites it with a palette color.
         */
        int color= Color.parseColor("#000000");
        Rect logoDst;
        Bitmap bitmap;
        int x;
        int y;

        public ColorLogo(Rect dst, Bitmap bitmap, int x, int y) {
            this.logoDst = dst;
            this.bitmap = bitmap;
            this.x = x;
            this.y = y;
        }


        public Rect getLogoDst() {
            return logoDst;
        }


        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }

    public void setListener(EndListener listener) {
        this.listener = listener;
    }

    /**
     * Read only when starAnim builds the animator; later calls do not change a running animation.
     */
    public void setReNum(int reNum) {
        this.reNum=reNum;
    }

    /**
     * Each call builds and starts a new animator with the current reNum and listener.
     */
    public void starAnim(){
        startAnimation();
    }

    public interface EndListener{
        void end();
    }
}
