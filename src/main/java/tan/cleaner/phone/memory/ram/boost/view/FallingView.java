/*
 * Spawns flake images at random horizontal positions and animates each one across the view while
 * it fades, then removes it. Flakes fall from above the top edge, or rise from below the bottom
 * edge when the orientation is UP. A handler that holds the view weakly drives the spawning. start
 * queues a tick 500 ms ahead and spawns one flake once the view has been laid out, and each
 * accepted tick calls start again, so one call keeps a flake appearing about every half second
 * until onDestory removes the queued tick. onPause and onResume pause or resume the animator sets
 * still in flight.
 */
package tan.cleaner.phone.memory.ram.boost.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;

public class FallingView extends FrameLayout {

    private Context context;
    private FallingHandler handler;
    /**
     * Time of the last tick that passed the 300 ms gap test; it starts at 0, so the first tick
     * always passes.
     */
    private long lastSendTime;
    private int mWidth;
    private int mHeight;
    public enum Orientation {
        UP, DOWN
    }
    private Orientation orientation;

    /**
     * Side of each flake's square box in pixels, from 46 dp; also the inset that keeps flakes off
     * the left and right edges.
     */
    private int flakeSize ;
    private Random random ;
    /**
     * Sets still running, kept so onPause and onResume can reach them; each set takes itself out
     * when it ends.
     */
    private List<AnimatorSet> animators ;
    /**
     * Set by onLayout; until then mWidth and mHeight are 0 and doAni is skipped, because
     * getRandomX cannot pick from a zero width.
     */
    private boolean laidOut = false;

    public FallingView(Context context) {
        super(context);
        // All three constructors set the same defaults: falling downward, 46 dp flakes and an
        // empty animator list.
        orientation = Orientation.DOWN;
        flakeSize = AppUtils2.dpToPx(getContext(),46);
        random = new Random();
        animators = new ArrayList<>();
        this.context = context;
        if (handler == null) {
            handler = new FallingHandler(this);
        }

    }

    public FallingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        orientation = Orientation.DOWN;
        flakeSize = AppUtils2.dpToPx(getContext(),46);
        random = new Random();
        animators = new ArrayList<>();
        this.context = context;
        if (handler == null) {
            handler = new FallingHandler(this);
        }
    }

    public FallingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        orientation = Orientation.DOWN;
        flakeSize = AppUtils2.dpToPx(getContext(),46);
        random = new Random();
        animators = new ArrayList<>();
        this.context = context;
        if (handler == null) {
            handler = new FallingHandler(this);
        }
    }

    /**
     * Holds the view only through a weak reference, so a queued tick does not keep the view
     * reachable, and it returns quietly once the view is gone.
     */
    static class FallingHandler extends Handler {

        WeakReference<FallingView> viewRef;

        public FallingHandler(FallingView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FallingView view = viewRef.get();
            if (null == view) {
                return;
            }
            switch (msg.what) {
                case 0: {
                    // A dropped tick does not call start, so its chain ends. If two chains run,
                    // their 500 ms ticks come within 250 ms of each other, so one of them soon
                    // fails this test and only one chain is left.
                    if (System.currentTimeMillis() - view.lastSendTime >= 300) {
                        view.start();
                        view.lastSendTime = System.currentTimeMillis();
                    }
                    break;
                }

            }
        }

    }

    /**
     * Returns one of six values from 0.5 to 1.0 in steps of 0.1: nextInt(6) gives 0 to 5, adding 5
     * gives 5 to 10, and dividing by 10 gives the result.
     */
    private float getRandomFactor() {
        return (random.nextInt(6) + 5) * 1.0f / 10;
    }

    /**
     * Keeps the left edge in [flakeSize, mWidth - flakeSize). For example, with flakeSize 92 and
     * mWidth 720, nextInt(536) yields 0 to 535, so x runs from 92 to 627. mWidth must exceed twice
     * flakeSize, or nextInt throws on a bound of zero or less.
     */
    private float getRandomX() {
        return (flakeSize + random.nextInt(mWidth - flakeSize * 2)) * 1.0f;
    }

    public void doAni() {
        ImageView flake = new ImageView(context);

        float scale = getRandomFactor();

        LayoutParams params = new LayoutParams(flakeSize, flakeSize);

        flake.setImageResource(R.drawable.cpu_snow);

        flake.setLayoutParams(params);

        addView(flake);

        // The random scale shrinks the flake about its center to between half and full size of its
        // box.
        flake.setScaleX(scale);

        flake.setScaleY(scale);

        flake.setX(getRandomX());
        int startY;
        int endY;
        // DOWN starts one flake above the top and ends one flake short of the bottom; UP starts
        // one flake below the bottom and ends one flake down from the top.
        if (this.orientation == Orientation.DOWN) {
            startY = -flakeSize;
            endY = mHeight - flakeSize;
        } else {
            startY = mHeight + flakeSize;
            endY = flakeSize;
        }
        flake.setY(startY);
        final ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(flake, "translationY", startY, endY);
        // Alpha starts at its own random 0.5 to 1.0 and reaches 0 as the flake arrives, over the
        // set's 2500 ms.
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(flake, "alpha", getRandomFactor(), 0.0f);

        final AnimatorSet set = new AnimatorSet();

        set.setDuration(2500);

        set.play(translationYAnim).with(alphaAnim);

        set.start();
        // Listed so onPause can pause it; the end listener below removes it again.
        animators.add(set);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Detaching the flake and dropping its set keeps the child count and the list
                // limited to flakes still in flight.
                FallingView.this.removeView(flake);
                animators.remove(set);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

    }

    /**
     * Removing the queued tick ends the chain; random and handler are cleared as well, and start
     * and doAni read both, so neither is to be called afterwards.
     */
    public void onDestory() {
        handler.removeMessages(0);
        this.random = null;
        this.handler = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Size is taken here because width and height are only known after layout, and doAni needs
        // both.
        this.mWidth = getWidth();
        this.mHeight = getHeight();
        laidOut = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Starts from the size of the last layout, which is 0 before the first one. So an AT_MOST
        // spec such as wrap_content measures 0 by 0 on the first pass, while EXACTLY uses the
        // given size.
        int width = mWidth;
        int height = mHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);

    }

    /**
     * Pauses only the flakes in flight; the handler keeps ticking and spawning new ones.
     */
    public void onPause() {
        if (animators.size() > 0) {
            for (AnimatorSet set : animators) {
                set.pause();
            }
        }
    }

    public void onResume() {
        // With no flake in flight, start spawns one and queues a fresh tick; if a chain is still
        // pending, the gap test in the handler soon leaves only one running.
        if (animators.size() <= 0) {
            this.start();
        } else {
            for (AnimatorSet set : animators) {
                set.resume();
            }
        }
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void start() {
        // The tick is queued before the layout check, so the chain continues even while no flake
        // can be spawned yet.
        handler.sendEmptyMessageDelayed(0, 500);

        if (laidOut) {
            doAni();
        }
    }

}
