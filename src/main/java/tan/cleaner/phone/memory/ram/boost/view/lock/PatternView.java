/*
 * Tracks a pattern drawn on a square grid of dots: onTouchEvent maps each touch sample to a dot
 * through hitCell and appends new dots to pattern, marking them in selected so none repeats. The
 * listener hears the first dot, each added dot, the lift of the finger and a cancel. onDraw paints
 * the connecting lines, a line to the finger while drawing, and each dot's icon from selected and
 * displayMode. size, selected and pattern must agree, so setSize and resetPattern replace selected
 * and empty pattern together.
 */
package tan.cleaner.phone.memory.ram.boost.view.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.h.lock.PasswordConfig;

/**
 * Square grid of size x size dots. A finger drawn over the dots selects them in order; the pattern
 * string holds one character per dot, '0' + row * size + column.
 */
public class PatternView extends View {

    public enum DisplayMode { Correct, Wrong }

    public interface PatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded();

        void onPatternDetected();
    }

    public static class Cell {
        final int row;
        final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return new Cell(row, column);
        }
    }

    /**
     * Must match the dimensions of selected; change it only through setSize.
     */
    private int size = 3;
    private final List<Cell> pattern = new ArrayList<>();
    /**
     * Marks the dots already in pattern, indexed [row][column]; hitCell uses it to refuse a dot
     * twice and onDraw to choose icons.
     */
    private boolean[][] selected = new boolean[size][size];
    private DisplayMode displayMode = DisplayMode.Correct;
    private PatternListener listener;
    private boolean tactileFeedback;
    private boolean inStealthMode;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; only then is the line from the last
     * dot to the finger drawn.
     */
    private boolean drawing;
    private float touchX;
    private float touchY;
    private Drawable untouchedIcon;
    private Drawable touchedIcon;
    private Drawable errorIcon;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setmUntouchedIconRes(R.drawable.pattern_button_untouched_white_shadow);
        setmTouchedIconRes(R.drawable.pattern_btn_touched_white_shadow);
        setmBitmapCircleRedRes(R.drawable.indicator_code_lock_point_area_red_holo);
        setmLineColorRes(R.color.app_lock_guide_pattern);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
    }

    public void setPrefType(int type) {
        // The stealth flag comes from PasswordConfig for the given type; when set, the path is
        // drawn only while the mode is Wrong.
        inStealthMode = new PasswordConfig(getContext(), type).patternStealth;
    }

    public void setSize(int size) {
        this.size = size;
        // A new array of the new size, because hitCell and onDraw index it up to size - 1.
        selected = new boolean[size][size];
        pattern.clear();
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedback = enabled;
    }

    public void setOnPatternListener(PatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void setmUntouchedIconRes(int resId) {
        untouchedIcon = getResources().getDrawable(resId);
        invalidate();
    }

    public void setmTouchedIconRes(int resId) {
        touchedIcon = getResources().getDrawable(resId);
        invalidate();
    }

    public void setmBitmapCircleRedRes(int resId) {
        errorIcon = getResources().getDrawable(resId);
        invalidate();
    }

    public void setmLineColorRes(int colorRes) {
        linePaint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    public void clearPattern() {
        // Unlike ACTION_DOWN, which resets silently, this also reports onPatternCleared.
        resetPattern();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    private void resetPattern() {
        pattern.clear();
        selected = new boolean[size][size];
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    public String getPatternString() {
        StringBuilder builder = new StringBuilder();
        for (Cell cell : pattern) {
            // One character per dot: on a 3 x 3 grid row 1, column 2 gives '0' + 5 = '5', and the
            // top row drawn left to right reads "012"; on larger grids indices above 9 give the
            // characters after '9'.
            builder.append((char) ('0' + cell.row * size + cell.column));
        }
        return builder.toString();
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) size;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) size;
    }

    private float centerX(int column) {
        return getPaddingLeft() + (column + 0.5f) * cellWidth();
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * cellHeight();
    }

    /**
     * The dot under (x, y), or null; a dot counts as hit inside the middle 70% of its cell.
     */
    private Cell hitCell(float x, float y) {
        // The int cast truncates toward zero, so a point just left of or above the padding still
        // yields 0; the explicit padding checks below reject it.
        int column = (int) ((x - getPaddingLeft()) / cellWidth());
        int row = (int) ((y - getPaddingTop()) / cellHeight());
        if (x < getPaddingLeft() || y < getPaddingTop() || column >= size || row >= size) {
            return null;
        }
        // Each hit zone reaches 35% of a cell from the dot's center: with 100 px cells and no
        // padding, x = 140 is 10 px from column 1's center at 150 and hits, while x = 110 is 40 px
        // away and misses.
        if (Math.abs(x - centerX(column)) > cellWidth() * 0.35f || Math.abs(y - centerY(row)) > cellHeight() * 0.35f) {
            return null;
        }
        // An already selected dot gives null, so each dot enters the pattern at most once.
        return selected[row][column] ? null : Cell.of(row, column);
    }

    private void addCell(Cell cell) {
        // onPatternStart fires before the first dot is stored and onPatternCellAdded after each
        // one, so the listener can already read it through getPatternString.
        if (pattern.isEmpty() && listener != null) {
            listener.onPatternStart();
        }
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (tactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (listener != null) {
            listener.onPatternCellAdded();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view ignores the gesture and keeps the current pattern and mode.
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch discards the previous pattern and any Wrong mode without calling
                // onPatternCleared.
                resetPattern();
                drawing = true;
                addHitCell();
                break;
            case MotionEvent.ACTION_MOVE:
                // Batched intermediate samples are checked first, in order, so a fast swipe still
                // picks up dots it crossed between two delivered events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    touchX = event.getHistoricalX(i);
                    touchY = event.getHistoricalY(i);
                    addHitCell();
                }
                touchX = event.getX();
                touchY = event.getY();
                addHitCell();
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                addHitCell();
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                clearPattern();
                break;
        }
        invalidate();
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    private void addHitCell() {
        Cell cell = hitCell(touchX, touchY);
        if (cell != null) {
            addCell(cell);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A quarter of the smaller cell side: 100 px cells give a 25 px radius, so a 50 px icon.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.25f;
        // In stealth mode, lines and touched icons stay hidden while drawing and appear once the
        // mode becomes Wrong.
        boolean showPath = !inStealthMode || displayMode == DisplayMode.Wrong;
        if (showPath) {
            for (int i = 1; i < pattern.size(); i++) {
                Cell from = pattern.get(i - 1);
                Cell to = pattern.get(i);
                canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), linePaint);
            }
            if (drawing && !pattern.isEmpty()) {
                Cell last = pattern.get(pattern.size() - 1);
                canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, linePaint);
            }
        }
        // Dots are drawn after the lines so each icon covers the line ends at its center.
        for (int row = 0; row < size; row++) {
            for (int column = 0; column < size; column++) {
                Drawable icon = untouchedIcon;
                if (selected[row][column] && showPath) {
                    icon = displayMode == DisplayMode.Wrong ? errorIcon : touchedIcon;
                }
                int x = (int) centerX(column);
                int y = (int) centerY(row);
                icon.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
                icon.draw(canvas);
            }
        }
    }
}
