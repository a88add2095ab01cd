/*
 * Draws an edit field's text, or its hint when it is empty, as an outline under the fill, with a
 * separate colour and width for each. onDraw hands super.onDraw to StrokedTextView.drawStroked,
 * which runs it twice while swapping colours.
 */
package tech.melrolin.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An editor whose text, and hint, are drawn with an outline.
 */
public class StrokedEditText extends AppCompatEditText {

    private int strokeColor;
    private float strokeWidth;
    private int hintStrokeColor;
    private float hintStrokeWidth;
    /**
     * This is true only inside onDraw, where the colour changes made by drawStroked would
     * otherwise call invalidate and request another frame.
     */
    private boolean drawing;

    public StrokedEditText(Context context) {
        super(context);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    public void setStrokeWidth(int unit, float width) {
        // The width is converted to pixels once; for example, 2 in COMPLEX_UNIT_DIP at density 3
        // gives 6.
        strokeWidth = TypedValue.applyDimension(unit, width, getResources().getDisplayMetrics());
        invalidate();
    }

    public void setHintStrokeColor(int color) {
        hintStrokeColor = color;
        invalidate();
    }

    public void setHintStrokeWidth(int unit, float width) {
        hintStrokeWidth = TypedValue.applyDimension(unit, width, getResources().getDisplayMetrics());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawing = true;
        // A null or empty text selects the hint colour and width; a width of 0 leaves drawStroked
        // a single plain draw.
        boolean hint = getText() == null || getText().length() == 0;
        StrokedTextView.drawStroked(this, hint ? hintStrokeColor : strokeColor,
                hint ? hintStrokeWidth : strokeWidth, () -> super.onDraw(canvas));
        drawing = false;
    }

    @Override
    public void invalidate() {
        // Swapping colours while drawing must not schedule another draw.
        if (!drawing) {
            super.invalidate();
        }
    }
}
