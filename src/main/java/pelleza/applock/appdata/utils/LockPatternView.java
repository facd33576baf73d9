/*
 * A touch-drawn pattern grid. onTouchEvent maps each touch point to a dot within a hit radius and
 * appends new cells in visit order. It reports the start, each added cell, the release and the
 * clear through OnPatternListener. onDraw paints the lines between chosen dots, a trailing line to
 * the finger while drawing, and then the dots, in one colour for Wrong mode and another otherwise.
 * The grid is centred, with its cell size taken from the smaller padded side.
 */
package pelleza.applock.appdata.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A 3x3 grid of dots that the user draws a pattern on by touch. */
public class LockPatternView extends View {

    /**
     * centerX and centerY offset from index 1, which is the middle cell only when this is 3.
     */
    public static final int SIZE = 3;

    /** One dot of the grid. */
    public static class Cell {
        private final int row;
        private final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        /**
         * Value equality lets pattern.contains and onDraw's lookups work with freshly built Cell
         * objects.
         */
        @Override
        public boolean equals(Object other) {
            return other instanceof Cell && ((Cell) other).row == row && ((Cell) other).column == column;
        }

        @Override
        public int hashCode() {
            // Unique per cell, 0–8 in row order; for example (1,2) gives 5.
            return row * SIZE + column;
        }

        @Override
        public String toString() {
            return "(" + row + "," + column + ")";
        }
    }

    public enum DisplayMode {
        Correct,
        Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Cells in the order they were visited, each at most once, because addCellAt checks contains.
     */
    private final ArrayList<Cell> pattern = new ArrayList<>();
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener listener;
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; only then is the trailing line
     * drawn.
     */
    private boolean inProgress;
    private float touchX;
    private float touchY;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    /**
     * Returns a copy, so a listener can keep the list after the next touch clears this one.
     */
    public List<Cell> getPattern() {
        return new ArrayList<>(pattern);
    }

    /**
     * Shows a given pattern without any touch and without calling the listener.
     */
    public void setPattern(DisplayMode displayMode, List<Cell> cells) {
        pattern.clear();
        pattern.addAll(cells);
        setDisplayMode(displayMode);
    }

    /**
     * Also resets the mode to Correct, so a Wrong display disappears on the next touch.
     */
    public void clearPattern() {
        pattern.clear();
        displayMode = DisplayMode.Correct;
        invalidate();
        if (listener != null) listener.onPatternCleared();
    }

    /** Side of one cell: the grid is the largest square that fits, centred. */
    private float cellSize() {
        // In a 600 by 900 view without padding, the smaller side is 600, so each cell is 200.
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        // Column 0 sits one cell left of the view's centre; with width 600 and cell 200 the dots
        // are at x = 100, 300 and 500.
        return getWidth() / 2f + (column - 1) * cellSize();
    }

    private float centerY(int row) {
        return getHeight() / 2f + (row - 1) * cellSize();
    }

    /** The cell whose dot is under the point, or null. */
    private Cell cellAt(float x, float y) {
        // With a cell of 200, a touch within 70 px of a dot selects it, and the gaps between dots
        // select nothing.
        float hitRadius = cellSize() * 0.35f;
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                if (Math.hypot(x - centerX(column), y - centerY(row)) <= hitRadius) {
                    return new Cell(row, column);
                }
            }
        }
        return null;
    }

    private void addCellAt(float x, float y) {
        Cell cell = cellAt(x, y);
        // A point outside every dot, or on an already chosen one, is ignored. Crossing a chosen
        // dot again adds nothing, and dots passed between two chosen ones are not filled in.
        if (cell == null || pattern.contains(cell)) return;
        // onPatternStart fires with the first cell, not on ACTION_DOWN, so a touch that starts
        // between dots reports it at the first dot reached.
        if (pattern.isEmpty() && listener != null) listener.onPatternStart();
        pattern.add(cell);
        if (listener != null) listener.onPatternCellAdded(getPattern());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, touches are not consumed and the pattern does not change.
        if (!isEnabled()) return false;
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every new touch starts from an empty pattern and calls onPatternCleared.
                clearPattern();
                inProgress = true;
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                inProgress = false;
                // A release with no cells reports nothing.
                if (!pattern.isEmpty() && listener != null) listener.onPatternDetected(getPattern());
                break;
            case MotionEvent.ACTION_CANCEL:
                inProgress = false;
                clearPattern();
                break;
        }
        // Redraws after every event so the trailing line follows the finger.
        invalidate();
        // The DOWN event must be consumed for the MOVE and UP events of the same gesture to arrive
        // here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellSize();
        int lineColor = displayMode == DisplayMode.Wrong ? Color.rgb(0xE5, 0x39, 0x35) : Color.rgb(0x2B, 0x89, 0x8A);
        pathPaint.setColor(lineColor);
        // The line width is 8% of a cell, so it scales with the view.
        pathPaint.setStrokeWidth(cell * 0.08f);
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1);
            Cell to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), pathPaint);
        }
        // While the finger is down, a line runs from the last chosen dot to the current touch
        // point.
        if (inProgress && !pattern.isEmpty()) {
            Cell last = pattern.get(pattern.size() - 1);
            canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, pathPaint);
        }
        for (int row = 0; row < SIZE; row++) {
            for (int column = 0; column < SIZE; column++) {
                boolean selected = pattern.contains(new Cell(row, column));
                dotPaint.setColor(selected ? lineColor : Color.WHITE);
                // Chosen dots are drawn larger, 0.14 against 0.08 of a cell, in the line colour.
                // They are drawn after the lines so they sit on top.
                canvas.drawCircle(centerX(column), centerY(row), cell * (selected ? 0.14f : 0.08f), dotPaint);
            }
        }
    }
}
