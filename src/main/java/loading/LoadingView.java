/*
 * A self-animating spinner. Each onDraw paints one arc per colour around a circle at the current
 * angle and writes the message underneath. It then advances the angle 8 degrees and schedules the
 * next frame 16 ms later, so the spinner turns for as long as it is drawn. All sizes are given in
 * dp and scaled by the screen density.
 */
package loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/** A turning spinner drawn in the given colours, with its message below it. */
public class LoadingView extends View {

    /**
     * Diameter of the spinner square in dp; onMeasure adds 24 dp of height for the text.
     */
    private static final int SIZE_DP = 96;

    /**
     * Must stay non-empty, because onDraw divides by its length and reads its last entry.
     */
    private int[] colors = {Color.DKGRAY};
    private String message = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float density;
    private int angle;

    public LoadingView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * density);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    /** COMPLETE_ARC, the one style, is what onDraw draws. */
    public void setStyle(LoadingStyle.Type style) {
        invalidate();
    }

    public void setMessage(String message) {
        this.message = message;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At density 2 the size is 192 px, giving a wanted width of 384 and a height of 192 + 48 =
        // 240, each limited by the parent's spec through resolveSize.
        int size = (int) (SIZE_DP * density);
        setMeasuredDimension(resolveSize(size * 2, widthMeasureSpec), resolveSize(size + (int) (24 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 6 * density;
        // The radius leaves a stroke's width inside the square so the thick arc is not clipped; at
        // density 2 that is 96 − 12 = 84 px.
        float radius = SIZE_DP * density / 2 - stroke;
        float cx = getWidth() / 2f;
        float cy = SIZE_DP * density / 2;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // COMPLETE_ARC: the colours share the whole circle, each arc with a small gap
        float sweep = 360f / colors.length;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawArc(arcBounds, angle + i * sweep, sweep - 12, false, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        // The message is written in the last colour, as a filled stroke.
        paint.setColor(colors[colors.length - 1]);
        canvas.drawText(message, cx, getHeight() - 6 * density, paint);
        // The modulo keeps the angle in 0–359. At 8 degrees per 16 ms frame, one turn takes about
        // 0.7 s.
        angle = (angle + 8) % 360;
        postInvalidateDelayed(16);
    }
}
