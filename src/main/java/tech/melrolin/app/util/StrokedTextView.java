package tech.melrolin.app.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text drawn with an outline: the stroke first, the fill over it.
 */
public class StrokedTextView extends AppCompatTextView {

    private int strokeColor;
    private float strokeWidth;
    private boolean drawing;

    public StrokedTextView(Context context) {
        super(context);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    public void setStrokeWidth(int unit, float width) {
        strokeWidth = TypedValue.applyDimension(unit, width, getResources().getDisplayMetrics());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawing = true;
        ColorStateList fill = getTextColors();
        drawStroke(this, strokeColor, strokeWidth, () -> super.onDraw(canvas));
        setTextColor(fill);
        super.onDraw(canvas);
        drawing = false;
    }

    @Override
    public void invalidate() {
        // Swapping colours while drawing must not schedule another draw.
        if (!drawing) {
            super.invalidate();
        }
    }

    /**
     * Runs draw with the paint set to stroke in color (the caller sets the text or hint colour
     * it draws with), then sets the paint back to fill.
     */
    static void drawStroke(TextView view, int color, float width, Runnable draw) {
        if (width <= 0) {
            return;
        }
        Paint paint = view.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(width);
        if (view.getText().length() == 0) {
            view.setHintTextColor(color);
        } else {
            view.setTextColor(color);
        }
        draw.run();
        paint.setStyle(Paint.Style.FILL);
    }
}
