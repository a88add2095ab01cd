/*
 * Replaces the shape's clip path with a rounded rectangle. It runs from the left edge to the
 * smaller of maxRight and the view width and uses the four corner radii. setMaxRight stores the
 * limit and asks for the shape to be rebuilt, which creates the path again.
 */
package tech.melrolin.app.screen.swapped;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import io.github.florent37.shapeofview.manager.ClipPathManager;
import io.github.florent37.shapeofview.shapes.RoundRectView;

/**
 * A rounded rectangle whose right edge can be pulled in: the before/after slider shows the swap
 * result only left of setMaxRight.
 */
public class CustomRoundRectView extends RoundRectView {

    /**
     * Float.MAX_VALUE means no limit: the clip covers the full width until setMaxRight is called.
     */
    private float maxRight = Float.MAX_VALUE;

    public CustomRoundRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipPathCreator(new ClipPathManager.ClipPathCreator() {
            @Override
            public Path createClipPath(int width, int height) {
                Path path = new Path();
                // Example: width 500 with maxRight 200 clips to 0 to 200, while maxRight 800 clips
                // to the full 500. Each corner gets equal x and y radii.
                path.addRoundRect(new RectF(0, 0, Math.min(maxRight, width), height), new float[]{
                        getTopLeftRadius(), getTopLeftRadius(), getTopRightRadius(), getTopRightRadius(),
                        getBottomRightRadius(), getBottomRightRadius(), getBottomLeftRadius(), getBottomLeftRadius()
                }, Path.Direction.CW);
                return path;
            }

            @Override
            public boolean requiresBitmap() {
                // The clip is a path only, with no bitmap mask.
                return false;
            }
        });
    }

    public void setMaxRight(float maxRight) {
        this.maxRight = maxRight;
        requiresShapeUpdate();
    }
}
