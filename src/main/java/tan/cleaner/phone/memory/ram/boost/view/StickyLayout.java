/*
 * A vertical layout whose header, found by the ids sticky_header and sticky_content, shrinks or
 * grows as the user drags. onInterceptTouchEvent takes over a vertical drag upward while expanded,
 * or downward when the listener's giveUpTouchEvent agrees. onTouchEvent then changes the header
 * height by each move's delta, and on release animates it fully closed or open depending on
 * whether it is under half height. Views are looked up lazily, on window focus or on the first
 * setHeaderHeight, because a measured header height is needed. Animation runs on a background
 * thread that posts each height to the UI thread and posts the final state and listener callback
 * last.
 */
package tan.cleaner.phone.memory.ram.boost.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.lorvono.core.log.Logger;

import tan.cleaner.phone.memory.ram.boost.R;

public class StickyLayout extends LinearLayout {

    private View headerView;
    private View contentView;

    /**
     * Full height the header expands to and clamps at; setOriginalHeaderHeight or a modifying
     * animation can change it.
     */
    private int originalHeaderHeight;
    /**
     * Current header height; onTouchEvent adds drag deltas to it and setHeaderHeight clamps it.
     */
    private int headerHeight;
    // 1 = expanded, 2 = collapsed, 3 = animating
    private int state = 1;
    private int touchSlop;

    /**
     * Position of the previous event, giving per-move deltas in onTouchEvent; downX and downY give
     * the total drag since the press.
     */
    private int lastX = 0;
    private int lastY = 0;

    private int downX = 0;
    private int downY = 0;

    private StickyListener listener;

    /**
     * When false, no drag is intercepted and onTouchEvent consumes events without resizing.
     */
    private boolean sticky = true;

    private boolean initialized = false;
    private boolean topInterceptEnabled = true;
    /**
     * Reference height for header fade, fixed at the first non-zero measured height.
     */
    private float baseHeaderHeight;

    public interface StickyListener {

        /**
         * call this method when the state has changed
         */
        void onStateChange(int state);

        /**
         * call this method to let StickyLayout give up the touch event
         */
        boolean giveUpTouchEvent(MotionEvent event);

    }

    public StickyLayout(Context context) {
        super(context);
    }

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public StickyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initViews() {
        headerView = findViewById(R.id.sticky_header);
        contentView = findViewById(R.id.sticky_content);
        originalHeaderHeight = headerView.getMeasuredHeight();
        headerHeight = originalHeaderHeight;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // Only marks success when the header has been measured; otherwise setHeaderHeight calls
        // this again next time.
        if (headerHeight > 0) {
            initialized = true;
            baseHeaderHeight = headerHeight;
        }
    }

    public void close() {
        // Expands from zero to full height and ends in state 1.
        smoothSetHeaderHeight(1, 0, originalHeaderHeight, 500L);
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public boolean isExpanded() {
        return state == 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        boolean intercept = false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // Seeds lastY so the first move that onTouchEvent receives measures from the press
                // point.
                lastX = x;
                lastY = y;
                intercept = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - downX;
                int deltaY = y - downY;
                // Touches at or above the header's current bottom edge are left to the children.
                if (topInterceptEnabled && y <= getHeaderHeight()) {
                    intercept = false;
                } else if (Math.abs(deltaY) > Math.abs(deltaX)) {
                    // For example, with a touch slop of 24 px while expanded, a move 30 px up
                    // (deltaY -30) that is mostly vertical is taken over.
                    if (state == 1 && deltaY <= -touchSlop) {
                        intercept = true;
                    } else if (listener != null && listener.giveUpTouchEvent(ev)
                            && deltaY >= touchSlop) {
                        intercept = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                intercept = false;
                downY = 0;
                downX = 0;
                break;
            default:
                break;
        }

        Logger.debug("Rowan", "intercepted=" + (intercept ? 1 : 0));
        return sticky && intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!sticky) {
            return true;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = y - lastY;

                Logger.debug("Rowan", "mHeaderHeight=" + headerHeight + "  deltaY=" + deltaY
                        + "  mlastY=" + lastY);

                headerHeight += deltaY;
                setHeaderHeight(headerHeight);

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int destHeight = 0;
                int destState;
                // For example, with a full height of 400, a release at 180 is at most 200 and
                // collapses to 0 (state 2), while 250 expands back to 400 (state 1).
                if (headerHeight <= originalHeaderHeight * 0.5) {
                    destState = 2;
                } else {
                    destHeight = originalHeaderHeight;
                    destState = 1;
                }
                smoothSetHeaderHeight(destState, headerHeight, destHeight, 500L);

                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;

        return true;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && (headerView == null || contentView == null)) {
            initViews();
        }
    }

    public void open() {
        // Collapses from full height to zero and ends in state 2.
        smoothSetHeaderHeight(2, originalHeaderHeight, 0, 500L);
    }

    public void setHeaderHeight(int height) {
        if (!initialized) {
            initViews();
        }

        Logger.errorLog("Rowan", "setHeaderHeight height=" + height);
        if (height <= 0) {
            height = 0;
        } else if (height > originalHeaderHeight) {
            height = originalHeaderHeight;
        }
        // Each animation frame passes through here, so state is 1 or 2 during an animation until
        // the final post sets newState.
        state = height == 0 ? 2 : 1;

        float heightRatio = height / baseHeaderHeight;
        // The alpha equals 2 * ratio - 1: opaque at full height, 0 at half height; with a base of
        // 400, height 300 gives 0.5.
        headerView.setAlpha(1 - 2 * (1 - heightRatio));
        if (headerView != null && headerView.getLayoutParams() != null) {
            headerView.getLayoutParams().height = height;
            headerView.requestLayout();
            headerHeight = height;
        } else {
            Logger.errorLog("Rowan", "null LayoutParams when setHeaderHeight");
        }

    }


    public void setOnStickyLayoutListener(StickyListener listener) {
        this.listener = listener;
    }

    public void setOriginalHeaderHeight(int originalHeaderHeight) {
        this.originalHeaderHeight = originalHeaderHeight;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public void smoothSetHeaderHeight(int newState, int fromHeight, int toHeight, long duration) {
        smoothSetHeaderHeight(newState, fromHeight, toHeight, duration, false);
    }

    public void smoothSetHeaderHeight(final int newState, final int fromHeight, final int toHeight,
            long duration, final boolean modifyOriginalHeaderHeight) {

        state = 3;
        // For example, 500 ms gives 15 + 1 = 16 frames; from 0 to 400 that is 25 px per frame,
        // heights 0, 25, ..., 350, then exactly 400.
        final int frameCount = (int) (duration / 1000f * 30) + 1;

        final float perFrameHeight = (float) (toHeight - fromHeight) / frameCount;

        // Frames are posted 10 ms apart, so posting takes about frameCount * 10 ms; duration only
        // sets how many frames there are.
        new Thread("Thread#smoothSetHeaderHeight") {
            @Override
            public void run() {
                for (int i = 0; i < frameCount; i++) {
                    int height;
                    if (i == frameCount - 1) {
                        height = toHeight;
                    } else {
                        height = (int) (fromHeight + perFrameHeight * i);
                    }

                    final int fheight = height;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setHeaderHeight(fheight);
                        }
                    });
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (modifyOriginalHeaderHeight) {
                    // Called from the background thread, before the final state is posted.
                    setOriginalHeaderHeight(toHeight);
                }

                // Posted after the frames, so state is set and onStateChange is called on the UI
                // thread once the last frame has been applied.
                post(new Runnable() {
                    @Override
                    public void run() {
                        state = newState;
                        if (listener != null) {
                            listener.onStateChange(state);
                        }
                    }
                });
            }

        }.start();
    }
}
