/*
 * A ListView that keeps the current section's header pinned at the top, drawn over the rows, and
 * turns taps on that pinned header, or on one child view inside it, into section or sub-view click
 * callbacks. The list registers itself as its own scroll listener and forwards each scroll event
 * to any listener given through setOnScrollListener. On each scroll it asks the
 * PinnedHeaderAdapter which section owns the first visible row, then gets and lays out that
 * section's header and computes headerOffset so the next in-list header pushes the pinned one up.
 * dispatchDraw paints the pinned header at that offset. dispatchTouchEvent holds a pressed header
 * from down to up, and hands the gesture back to the list once the finger moves past touchSlop.
 * ListSectionListener maps flat positions to section, item and subitem through a SectionedAdapter.
 */
package tan.cleaner.phone.memory.ram.boost.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import tan.cleaner.phone.memory.ram.boost.model.adapter.SectionedAdapter;

public class SubPinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Reused by isTouchInHeader on every touch event instead of allocating a new Rect.
     */
    private final Rect touchRect = new Rect();
    private final PointF downPoint = new PointF();
    private AbsListView.OnScrollListener scrollListener;
    private PinnedHeaderAdapter adapter;
    private int touchSlop;
    /**
     * View type of the header now held in pinnedHeader; onScroll passes pinnedHeader as
     * convertView only when the new section's type matches it.
     */
    private int headerViewType = 0;
    /**
     * Section whose header was last laid out; it is the section reported to both click callbacks.
     */
    private int headerSection = 0;
    private View pinnedHeader;
    /**
     * Vertical shift applied when drawing and hit-testing the pinned header, e.g. a following
     * header at top 30 with height 48 gives -18, so the pinned header is drawn 18 px above the
     * list top.
     */
    private float headerOffset;
    private boolean pinHeaders = true;
    /**
     * Non-null only while a gesture that began on the pinned header, or on its sub view, is being
     * tracked.
     */
    private View pressedView;
    private View clickSubView;
    /**
     * Copy of the ACTION_DOWN the list never saw; it is replayed to the list if the gesture turns
     * into a scroll, and recycled by clearPressedView.
     */
    private MotionEvent downEvent;
    /**
     * Recorded in onMeasure so layoutHeader can measure the header with the same width mode as the
     * list.
     */
    private int widthMode;
    private int heightMode;


    public SubPinnedHeaderListView(Context context) {
        super(context);
        // The overridden setOnScrollListener only stores listeners, so registering through super
        // is the only way onScroll runs and headers get pinned.
        super.setOnScrollListener(this);
        touchSlop = dpToPx(10);
    }

    public SubPinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
        touchSlop = dpToPx(10);
    }

    public SubPinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(this);
        touchSlop = dpToPx(10);
    }


    /**
     * Uses the horizontal physical dpi rather than logical density, e.g. xdpi 320 turns 10 dp into
     * 20 px.
     */
    private int dpToPx(int dp) {
        float xdpi = getResources().getDisplayMetrics().xdpi;
        return Math.round(dp * (xdpi / 160.0F));
    }

    /**
     * Always asks the adapter for the header, passing oldView for reuse; it lays the view out and
     * records the section only when the section changed or there was nothing to reuse.
     */
    private View obtainHeaderView(int section, View oldView) {
        boolean needsLayout = false;
        if (section != headerSection || oldView == null) {
            needsLayout = true;
        }
        View newView = adapter.getSectionHeaderView(section, oldView, this);
        if (needsLayout) {
            layoutHeader(newView);
            headerSection = section;
        }
        return newView;
    }

    private void clearPressedView() {
        pressedView = null;
        if (downEvent != null) {
            downEvent.recycle();
            downEvent = null;
        }
    }

    /**
     * Measures only when the header has a pending layout request; width is the list's measured
     * width, and height is exact when layout params give a positive height, otherwise the header's
     * own wanted height. Exceptions are printed and swallowed, so the header keeps its previous
     * size.
     */
    private void layoutHeader(View header) {
        if (header.isLayoutRequested()) {
            int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), widthMode);
            int heightSpec;
            ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
            if (layoutParams != null && layoutParams.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height,
                        MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            try {
                header.measure(widthSpec, heightSpec);
                header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

                // A resource id of -1 means the adapter has no clickable sub view, so clickSubView
                // is left as it was.
                if (adapter.getClickSubViewResId() != -1) {
                    clickSubView = header.findViewById(adapter.getClickSubViewResId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isTouchInHeader(View view, float touchX, float touchY) {
        // Is touch: hit rect + translated + padded
        view.getHitRect(touchRect);
        // Example with xdpi 320, hit rect 0..48, offset -18, no padding: top becomes -34 and
        // bottom 42, so the touch area is shifted with the header and grown a little above and
        // below.
        touchRect.top += headerOffset - dpToPx(8);
        touchRect.bottom += headerOffset + getPaddingTop() + dpToPx(6);

        touchRect.left += getPaddingLeft();
        touchRect.right -= getPaddingRight();

        return touchRect.contains((int) touchX, (int) touchY);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rows are drawn first so the pinned header ends up on top; save and restore keep the
        // translate and clip from affecting later drawing.
        super.dispatchDraw(canvas);
        if (adapter != null && pinHeaders && pinnedHeader != null) {
            int saveCount = canvas.save();
            canvas.translate(0, headerOffset);
            canvas.clipRect(0, 0, getWidth(), pinnedHeader.getMeasuredHeight());
            // A new bitmap of list width by header height is made on every draw, the header is
            // drawn into it, and the bitmap is drawn at the translated origin.
            Bitmap bitmap = Bitmap.createBitmap(getWidth(), pinnedHeader.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas headerCanvas = new Canvas(bitmap);
            pinnedHeader.draw(headerCanvas);
            Paint paint = new Paint();
            paint.setAlpha(255);
            canvas.drawBitmap(bitmap, new Matrix(), paint);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();

        int action = event.getAction();
        // Only a fresh down with nothing already pressed starts tracking; the sub view is tested
        // before the whole header so it wins when both contain the point.
        if (action == MotionEvent.ACTION_DOWN && pressedView == null) {
            if (pinnedHeader != null) {
                if (clickSubView != null && isTouchInHeader(clickSubView, touchX, touchY)) {
                    pressedView = clickSubView;
                } else if (isTouchInHeader(pinnedHeader, touchX, touchY)) {
                    pressedView = pinnedHeader;
                }

                if (pressedView != null) {
                    downPoint.x = touchX;
                    downPoint.y = touchY;
                    downEvent = MotionEvent.obtain(event);
                }
            }
        }

        // While a header is pressed, events are consumed here and reach the list only in the cases
        // below.
        if (pressedView != null) {
            if (action == MotionEvent.ACTION_UP) {
                // The list receives the up before the header test; an up outside the header just
                // drops the pressed state and is consumed.
                super.dispatchTouchEvent(event);
                if (!isTouchInHeader(pressedView, touchX, touchY)) {
                    clearPressedView();
                } else {
                    pressedView.dispatchTouchEvent(event);
                    playSoundEffect(SoundEffectConstants.CLICK);
                    if (pressedView == clickSubView) {
                        // A tapped sub view requires the adapter to supply a listener; without one
                        // a RuntimeException is thrown.
                        if (adapter.getOnSubViewClickListener() == null)
                            throw new RuntimeException("mOnSubViewClickListener is null, please set it.");
                        adapter.getOnSubViewClickListener().onSubViewClicked(clickSubView, adapter, headerSection);
                    } else {// Header.
                        // The item click listener must be a ListSectionListener or null, otherwise
                        // this cast throws ClassCastException.
                        ListSectionListener sectionListener = (ListSectionListener) getOnItemClickListener();
                        if (sectionListener != null) {
                            sectionListener.onSectionClick(this, pinnedHeader, headerSection, 0);
                        }
                    }
                    clearPressedView();
                    invalidate();
                    return true;
                }
            } else if (action == MotionEvent.ACTION_CANCEL)
                clearPressedView();
            else {
                // A vertical move past touchSlop cancels the press on the header and replays the
                // saved down plus this move to the list, so it starts scrolling as if the touch
                // had begun on it.
                if ((action == MotionEvent.ACTION_MOVE && Math.abs(touchY - downPoint.y) > touchSlop)) { // is scrolling
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    pressedView.dispatchTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    super.dispatchTouchEvent(downEvent);
                    super.dispatchTouchEvent(event);
                    clearPressedView();
                    return true;
                }
            }
            // Small moves and ups outside the header are swallowed here as well.
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        heightMode = MeasureSpec.getMode(heightMeasureSpec);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // Pinning runs only with a non-empty adapter, pinning enabled and the first visible row
        // past the list's own header views; otherwise the branch below clears the pinned header.
        if (adapter != null && adapter.getCount() != 0 && pinHeaders
                && firstVisibleItem >= getHeaderViewsCount()) {
            // Adapter positions exclude list header views, e.g. 2 header views and
            // firstVisibleItem 5 give adapter position 3.
            int section = adapter.getSectionForPosition(firstVisibleItem - getHeaderViewsCount());
            int newHeaderViewType = adapter.getSectionHeaderViewType(section);

            pinnedHeader = obtainHeaderView(section, (headerViewType == newHeaderViewType) ? pinnedHeader : null);
            // Called again because a reused header bound to the same section may have asked for a
            // new layout.
            layoutHeader(pinnedHeader);
            headerViewType = newHeaderViewType;

            // Update or scroll the pinned header view
            headerOffset = 0.0f;

            // Update header views based on the Adapter#isSectionHeader() result
            for (int i = (firstVisibleItem - getHeaderViewsCount());
                 i < (firstVisibleItem - getHeaderViewsCount()) + visibleItemCount; i++) {
                // Child index is the offset from the first visible adapter position.
                if (adapter.isSectionHeader(i)) {
                    View header = getChildAt(i - (firstVisibleItem - getHeaderViewsCount()));
                    float headerTop = header.getTop();
                    float pinnedHeaderHeight = pinnedHeader.getMeasuredHeight();
                    // Every in-list header is made visible first, so headers scrolled back down
                    // reappear.
                    header.setVisibility(View.VISIBLE);
                    // A header whose top lies within the pinned header's height pushes the pinned
                    // one up; a header at or above the top is hidden so only the pinned copy
                    // shows.
                    if (pinnedHeaderHeight >= headerTop && headerTop > 0) {
                        headerOffset = headerTop - header.getHeight();
                    } else if (headerTop <= 0) {
                        header.setVisibility(View.INVISIBLE);
                    }
                }
            }
            invalidate();
            return;
        }

        // With nothing to pin, every visible child is made visible again in case it was hidden by
        // an earlier scroll.
        pinnedHeader = null;
        headerOffset = 0.0f;
        for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
            View header = getChildAt(i - firstVisibleItem);
            if (header != null) {
                header.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Release the old pinned header
        pinnedHeader = null;
        // The adapter must implement PinnedHeaderAdapter or this cast throws ClassCastException.
        this.adapter = (PinnedHeaderAdapter) adapter;
        super.setAdapter(adapter);
    }

    public void setOnItemClickListener(ListSectionListener listener) {
        super.setOnItemClickListener(listener);
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Stored only; onScroll and onScrollStateChanged forward to it.
        scrollListener = l;
    }

    /**
     * Takes effect on the next scroll callback.
     */
    public void setPinHeaders(boolean shouldPinHeaders) {
        pinHeaders = shouldPinHeaders;
    }


    public abstract static class ListSectionListener implements OnItemClickListener {

        public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section,
                                            long id);

        public abstract void onItemClick(AdapterView<?> adapterView, View view, int section,
                                         int item, long id);

        public abstract void onSubItemClick(AdapterView<?> adapterView, View view, int section,
                                            int item, int subItem, long id);

        /**
         * Convert the flat position to a position in the adapter and call the matching
         * listener
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Unwraps the HeaderViewListAdapter by exact class match; the adapter reached must be
            // a SectionedAdapter.
            SectionedAdapter adapter = adapterView.getAdapter().getClass()
                    .equals(HeaderViewListAdapter.class) ? (SectionedAdapter) ((HeaderViewListAdapter) adapterView
                    .getAdapter()).getWrappedAdapter() : (SectionedAdapter) adapterView.getAdapter();

            // Get item position ignoring the list's header views
            position -= ((ListView) adapterView).getHeaderViewsCount();

            int section = adapter.getSectionForPosition(position);
            int item = adapter.getPositionInSectionForPosition(position);
            int subItem = adapter.getSubitemPositionInSectionAndItemForPosition(position);

            // Item -1 marks a section header row, subItem -1 an item row, anything else a subitem
            // row.
            if (item == -1) { // Clicked on header
                onSectionClick(adapterView, view, section, id);
            } else if (subItem == -1) {
                onItemClick(adapterView, view, section, item, id);
            } else {
                onSubItemClick(adapterView, view, section, item, subItem, id);
            }
        }

    }

    public static interface SubViewClickListener {

        /**
         * Receives the tapped sub view, the adapter and the section of the pinned header.
         */
        void onSubViewClicked(View clickView, PinnedHeaderAdapter adapter, int section);
    }

    public static interface PinnedHeaderAdapter {

        int getCount();

        boolean isSectionHeader(int position);

        int getSectionForPosition(int position);

        int getSectionHeaderViewType(int section);

        View getSectionHeaderView(int section, View convertView, ViewGroup parent);

        /**
         * Returning -1 means the header has no separately clickable sub view.
         */
        int getClickSubViewResId();

        SubViewClickListener getOnSubViewClickListener();
    }

}
