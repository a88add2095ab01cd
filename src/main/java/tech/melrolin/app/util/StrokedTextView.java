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
        drawStroked(this, strokeColor, strokeWidth, () -> super.onDraw(canvas));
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
     * Runs draw twice: first as an outline in color (the text's, or the hint's when there is no
     * text), then filled in the view's own colours again.
     */
    static void drawStroked(TextView view, int color, float width, Runnable draw) {
        if (width > 0) {
            boolean hint = view.getText().length() == 0;
            ColorStateList fill = hint ? view.getHintTextColors() : view.getTextColors();
            Paint paint = view.getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(width);
            if (hint) {
                view.setHintTextColor(color);
            } else {
                view.setTextColor(color);
            }
            draw.run();
            paint.setStyle(Paint.Style.FILL);
            if (hint) {
                view.setHintTextColor(fill);
            } else {
                view.setTextColor(fill);
            }
        }
        draw.run();
    }
}
