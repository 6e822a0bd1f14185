/*
 * Animates a finger image on a background thread that repeatedly presses, drags down, drags right,
 * lifts and resets. It reports each drag step to a HandMoveListener. The thread writes the
 * position and pressed fields and calls postInvalidate. onDraw, on the UI thread, draws one of two
 * pre-scaled copies of the ic_finger drawable at that position. startAnimaThread starts the single
 * thread created with the view. stopAnimaThread sets a flag that ends the loop only at the start
 * of the next cycle.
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

public class AppLockHand2View extends View {

    /**
     * Selects the smaller, pressed bitmap in onDraw. It starts true, so the pressed image shows
     * before the thread runs.
     */
    private boolean pressed = true;
    private Paint bitmapPaint = new Paint();
    private Paint shadowPaint = new Paint();
    private Bitmap handBitmap;
    private Bitmap handPressedBitmap;
    private int currentY;
    private boolean started = false;
    /**
     * Volatile because stopAnimaThread writes it on the caller's thread and the animation thread
     * reads it.
     */
    private volatile boolean stopped = false;
    private int startX;
    private int startY;
    private int originX;
    private int currentX;
    private int targetY;
    private int targetX;
    private Bitmap handImage;
    private HandMoveListener handMoveListener;
    private int padding;
    private int travelDistance;

    public AppLockHand2View(Context context) {
        super(context);
        init();
    }

    public AppLockHand2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppLockHand2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {

        shadowPaint.setStyle(Paint.Style.FILL);

        shadowPaint.setColor(0x88ffffff);

        handImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_finger);

        // The scale factor is 24dp in pixels divided by 136; for example, at 3 px per dp it is
        // 72/136, about 0.53.
        handBitmap = getBitmapAfterNarrow(handImage, AppUtils2.dpToPx(getContext(), 24.0F) / 136f);
        // Using 22dp gives a pressed image slightly smaller than the released one.
        handPressedBitmap = getBitmapAfterNarrow(handImage, AppUtils2.dpToPx(getContext(), 22.0F) / 136f);
        padding = AppUtils2.dpToPx(getContext(), 8);
        startX = AppUtils2.dpToPx(getContext(), 4);
        startY = AppUtils2.dpToPx(getContext(), 8);
        originX = AppUtils2.dpToPx(getContext(), 4);
        targetY = AppUtils2.dpToPx(getContext(), 52);
        targetX = AppUtils2.dpToPx(getContext(), 48);
        travelDistance = AppUtils2.dpToPx(getContext(), 52);
        currentX = startX;
        currentY = startY;
    }

    /**
     * 按比例缩小图片
     *
     * @param bitmap
     * @param scale
     */
    public static Bitmap getBitmapAfterNarrow(Bitmap bitmap, float scale) {
        try {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale); //长和宽放大缩小的比例
            return Bitmap.createBitmap(bitmap, 0, 0,
                    bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Throwable t) {
            return null;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The smaller image shows while the finger is pressed.
        canvas.drawBitmap(pressed ? handPressedBitmap : handBitmap, currentX, currentY, bitmapPaint);
    }

    /**
     * Receives pixel offsets from the start point. It is called on the animation thread, so
     * implementations must not touch views directly.
     */
    public interface HandMoveListener {
        void onHandMove(int down, int right);
    }

    public void setHandMoveListener(HandMoveListener handMoveListener) {
        this.handMoveListener = handMoveListener;
    }

    // Repeats until stopped: press, drag down, drag right, release, reset.
    Thread animaThread = new Thread(new Runnable() {
        public void run() {
            started = true;
            // stopped is checked only here, so a stop request lets the current cycle finish. When
            // dpToPx returns its input, that is about 300 + 50 + 150 + 150 + 150 + 300 ms, roughly
            // 1.1 s.
            while (!stopped) {

                pressed = false;
                postInvalidate();

                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                pressed = true;
                postInvalidate();

                long pressTime = 50;
                try {
                    Thread.sleep(pressTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Downward phase, 3 px every 10 ms. When dpToPx returns its input, currentY goes 8
                // to 52 in 15 steps, about 150 ms; the last report is 45, before the clamp to 52.
                while (true) {
                    // An interrupt during the sleep skips this step's increment, and the loop
                    // retries the step, because the catch covers the whole body.
                    try {
                        Thread.sleep(10);
                        currentY = currentY + 3;
                        if (handMoveListener != null) {
                            handMoveListener.onHandMove(currentY - startY, 0);
                        }
                        if (currentY < targetY) {
                            postInvalidate();
                        } else {
                            // Clamps to the exact target so the next phase starts from it.
                            currentY = targetY;
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Rightward phase with the downward offset held at 44 there. currentX goes 4 to 48
                // in 15 steps; the reported right offset runs from 3 to 45.
                while (true) {
                    try {
                        Thread.sleep(10);

                        currentX = currentX + 3;
                        if (handMoveListener != null) {
                            handMoveListener.onHandMove(currentY - startY, currentX - originX);
                        }
                        if (currentX < targetX) {
                            postInvalidate();
                        } else {
                            currentX = targetX;
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    // Holds the finger at the end for 150 ms before lifting.
                    Thread.sleep(pressTime * 3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                pressed = false;
                postInvalidate();
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // No redraw happens here. The postInvalidate at the top of the next cycle shows
                // the reset position, and after a stop the view keeps its last frame.
                currentX = startX;
                currentY = startY;
            }
        }
    });

    /**
     * Starts only if run has not yet set started, and started is never cleared, so calling this
     * after stopAnimaThread does nothing.
     */
    public void startAnimaThread() {
        if (!started) {
            animaThread.start();
        }
    }

    public void stopAnimaThread() {
        stopped = true;
    }
}
