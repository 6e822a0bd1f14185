/*
 * Plays a looping demo of a finger gesture. A background thread moves the finger coordinates and
 * switches between a fixed 24dp finger bitmap and a resized one, while onDraw paints the selected
 * bitmap and, when enabled, a translucent circle. init turns every position from dp to pixels
 * before the thread runs. Each cycle raises the finger, shrinks and regrows it with the circle
 * shown, slides it diagonally, drags it down and then right while reporting offsets through
 * HandMoveListener, sinks it back and resets it. The step callbacks mark the phase boundaries and
 * run on the animation thread, not the UI thread.
 */
package tan.cleaner.phone.memory.ram.boost.view.lock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;

public class AppLockHandView extends View {

    private int startX;
    private int startY;
    private int circleRadius;
    /**
     * Subtracted from handX to report the rightward drag. It has the same dp value as endX, so the
     * reported value starts near zero.
     */
    private int offsetX;
    /**
     * Anchor of the diagonal slide, copied from startX in init. Resetting handX later therefore
     * never shifts the slope's reference point.
     */
    private int originX;
    private int endX;
    private int handY;
    /**
     * Current top-left corner of the finger bitmap in pixels, written by the animation thread and
     * read by onDraw.
     */
    private int handX;
    private int liftY;
    private int endY;
    private int maxX;
    private int maxY;
    private int extraX;
    private int extraY;
    private int finalY;
    /**
     * When true, onDraw draws scaledHandBitmap; when false, it draws the fixed-size handBitmap.
     */
    private boolean useAnimBitmap = true;
    private Paint bitmapPaint = new Paint();
    private Paint circlePaint = new Paint();
    private Bitmap handBitmap;
    /**
     * Rebuilt at sizes from 20dp to 23dp by the animation thread; init creates it at 20dp.
     */
    private Bitmap scaledHandBitmap;
    private Bitmap fingerBitmap;
    private int circleX;
    private int circleY;
    private boolean showCircle = false;
    private HandMoveListener handMoveListener;

    public AppLockHandView(Context context) {
        super(context);
        init();
    }

    public AppLockHandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppLockHandView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(0x88FFFFFF);
        fingerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_finger);
        // The scale factor is the pixel size of 24dp divided by 136, so the bitmap follows screen
        // density. If scaling fails the field is null and onDraw skips it.
        handBitmap = getBitmapAfterNarrow(fingerBitmap, AppUtils2.dpToPx(getContext(), 24.0F) / 136f);
        scaledHandBitmap = getBitmapAfterNarrow(fingerBitmap, AppUtils2.dpToPx(getContext(), 20.0F) / 136f);
        circleRadius = AppUtils2.dpToPx(getContext(), 8);
        startX = AppUtils2.dpToPx(getContext(), 64);
        startY = AppUtils2.dpToPx(getContext(), 152);
        originX = startX;
        liftY = AppUtils2.dpToPx(getContext(), 100);
        endX = AppUtils2.dpToPx(getContext(), 28);
        endY = AppUtils2.dpToPx(getContext(), 70);
        offsetX = AppUtils2.dpToPx(getContext(), 28);
        maxY = AppUtils2.dpToPx(getContext(), 98);
        maxX = AppUtils2.dpToPx(getContext(), 58);
        extraY = AppUtils2.dpToPx(getContext(), 92);
        extraX = AppUtils2.dpToPx(getContext(), 58);
        finalY = AppUtils2.dpToPx(getContext(), 152);
        // Change in handY per pixel of leftward travel. In dp terms it is (100-70)/(64-28), about
        // 0.83, so sliding from originX to endX takes handY from liftY down to endY.
        slope = (float) (liftY - endY) / (originX - endX);
        handX = startX;
        handY = startY;
        // The circle is drawn at this fixed spot and does not follow the finger.
        circleX = AppUtils2.dpToPx(getContext(), 74);
        circleY = AppUtils2.dpToPx(getContext(), 107);
    }

    /**
     * 获取按比例缩放图片
     */
    public static Bitmap getBitmapAfterNarrow(Bitmap bitmap, float scale) {
        // Any failure, including a null source bitmap or running out of memory, is caught and
        // returns null.
        try {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale); //长和宽放大缩小的比例
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Throwable ignored) {
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap;
        // Both branches draw at the same point; only the bitmap chosen differs.
        if (useAnimBitmap) {
            bitmap = scaledHandBitmap;
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, handX, handY, bitmapPaint);
            }
        } else {
            bitmap = handBitmap;
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, handX, handY, bitmapPaint);
            }
        }
        if (showCircle) {
            canvas.drawCircle(circleX, circleY, circleRadius, circlePaint);
        }
    }

    public void setHandMoveListener(HandMoveListener handMoveListener) {
        this.handMoveListener = handMoveListener;
    }

    /**
     * stopAnimaThread writes this from another thread, and volatile makes the loops see the
     * change.
     */
    volatile boolean running = true;
    float slope;
    Thread animThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // Only the while conditions read running. After stopAnimaThread, the sleeps, bitmap
            // resizes and listener callbacks outside the inner loops still run until this outer
            // check comes round again.
            while (running) {
                useAnimBitmap = false;
                while (running) {
                    try {
                        Thread.sleep(10);
                        // Rises 3px every 10ms and then snaps to exactly liftY, so the diagonal
                        // starts there; from 152dp to 100dp that is 52dp of travel.
                        if (handY > liftY) {
                            handY -= 3;
                            postInvalidate();
                        } else {
                            handY = liftY;
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                useAnimBitmap = true;
                // Shrinks the finger from 23dp to 20dp over four 30ms frames, decoding a new
                // scaled copy from fingerBitmap for each frame.
                for (int i = 23; i >= 20; i--) {
                    scaledHandBitmap = getBitmapAfterNarrow(fingerBitmap, AppUtils2.dpToPx(getContext(), i) / 136f);
                    postInvalidate();
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The circle stays visible while the finger grows back from 21dp to 23dp in three
                // frames.
                showCircle = true;
                for (int i = 21; i <= 23; i++) {
                    scaledHandBitmap = getBitmapAfterNarrow(fingerBitmap, AppUtils2.dpToPx(getContext(), i) / 136f);
                    postInvalidate();
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                showCircle = false;
                // Resized to 22dp but not drawn yet, because useAnimBitmap stays false until the
                // drag starts; the 24dp bitmap is shown meanwhile.
                scaledHandBitmap = getBitmapAfterNarrow(fingerBitmap, AppUtils2.dpToPx(getContext(), 22) / 136f);
                useAnimBitmap = false;
                postInvalidate();
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Runs on this background thread, so a receiver has to pass any UI work to the
                // main thread.
                if (handMoveListener != null) {
                    handMoveListener.onStep1End();
                }

                while (running) {
                    try {
                        Thread.sleep(10);
                        handX -= 2;
                        // Linear interpolation along the diagonal: handX = originX gives liftY and
                        // handX = endX gives endY, moving 2px left every 10ms.
                        handY = liftY - (int) ((originX - handX) * slope);
                        // Past endX the point snaps to exactly (endX, endY), which the drag phases
                        // use as their origin.
                        if (handX > endX) {
                            postInvalidate();
                        } else {
                            handX = endX;
                            handY = endY;
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                useAnimBitmap = true;
                postInvalidate();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Drags down from endY to maxY and reports down = handY - endY. The report comes
                // before the bound check, so the last value can exceed maxY - endY by up to 2px.
                while (running) {
                    try {
                        Thread.sleep(10);
                        handY += 3;
                        if (handMoveListener != null) {
                            handMoveListener.onHandMove(handY - endY, 0);
                        }
                        if (handY < maxY) {
                            postInvalidate();
                        } else {
                            handY = maxY;
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Drags right from endX to maxX with down held at maxY - endY. right = handX -
                // offsetX grows from about 0 toward 30dp and is again reported before clamping.
                while (running) {
                    try {
                        Thread.sleep(10);
                        handX += 3;
                        if (handMoveListener != null) {
                            handMoveListener.onHandMove(handY - endY, handX - offsetX);
                        }
                        if (handX < maxX) {
                            postInvalidate();
                        } else {
                            handX = maxX;
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Switches back to the 24dp bitmap once the drag ends.
                useAnimBitmap = false;
                postInvalidate();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (handMoveListener != null) {
                    handMoveListener.onStep2End();
                }
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Sinks to finalY, the same 152dp as startY, and invalidates on the clamp as well
                // so the final position is drawn.
                while (running) {
                    try {
                        Thread.sleep(10);
                        handY += 3;
                        if (handY < finalY) {
                            postInvalidate();
                        } else {
                            handY = finalY;
                            postInvalidate();
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (handMoveListener != null) {
                    handMoveListener.onStep3End();
                }
                // Returns to the start point for the next cycle; without this, handX would stay at
                // maxX.
                handX = startX;
                handY = startY;
            }
        }
    });

    /**
     * A Thread can be started only once. A second call throws IllegalThreadStateException, and
     * after stopAnimaThread nothing restarts it.
     */
    public void startAnimaThread() {
        animThread.start();
    }

    public void stopAnimaThread() {
        running = false;
    }

    public interface HandMoveListener {
        /**
         * down and right are pixel offsets from the point where the drag begins.
         */
        void onHandMove(int down, int right);

        void onStep1End();

        void onStep2End();

        void onStep3End();
    }
}
