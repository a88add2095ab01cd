// Stand-in for ViewTooltip (not served here): a rounded text bubble laid over the activity's
// content above or below a view, closed by a tap or after a delay.
package com.github.florent37.viewtooltip;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Draws a bubble with no arrow, above or below the target only, where ViewTooltip also offers LEFT
 * and RIGHT and points an arrow at the view.
 */
public class ViewTooltip {

    public enum Position { TOP, BOTTOM }

    public interface ListenerHide {
        void onHide(View view);
    }

    private final View target;
    private final TooltipView tooltipView;
    private boolean autoHide = true;
    private long duration = 2000;
    private Position position = Position.BOTTOM;

    private ViewTooltip(Activity activity, View target) {
        this.target = target;
        tooltipView = new TooltipView(activity);
    }

    public static ViewTooltip on(Fragment fragment, View view) {
        return new ViewTooltip(fragment.requireActivity(), view);
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    public ViewTooltip clickToHide(boolean clickToHide) {
        tooltipView.setOnClickListener(clickToHide ? v -> tooltipView.close() : null);
        return this;
    }

    public ViewTooltip corner(int corner) {
        tooltipView.background.setCornerRadius(corner);
        return this;
    }

    public ViewTooltip color(int color) {
        tooltipView.background.setColor(color);
        return this;
    }

    /**
     * Takes the paint's colour; a shader on it is left out.
     */
    public ViewTooltip color(Paint paint) {
        tooltipView.background.setColor(paint.getColor());
        return this;
    }

    public ViewTooltip onHide(ListenerHide listener) {
        tooltipView.listenerHide = listener;
        return this;
    }

    public ViewTooltip withShadow(boolean withShadow) {
        // The argument is ignored and no shadow is ever drawn, unlike ViewTooltip, which draws one
        // when asked.
        return this;
    }

    public ViewTooltip position(Position position) {
        this.position = position;
        return this;
    }

    public ViewTooltip setTextGravity(int gravity) {
        tooltipView.setGravity(gravity);
        return this;
    }

    public ViewTooltip text(int stringRes) {
        tooltipView.setText(stringRes);
        return this;
    }

    public ViewTooltip text(String text) {
        tooltipView.setText(text);
        return this;
    }

    public ViewTooltip padding(int left, int top, int right, int bottom) {
        tooltipView.setPadding(left, top, right, bottom);
        return this;
    }

    public ViewTooltip textSize(int unit, float size) {
        tooltipView.setTextSize(unit, size);
        return this;
    }

    public ViewTooltip textTypeFace(Typeface typeface) {
        tooltipView.setTypeface(typeface);
        return this;
    }

    public TooltipView show() {
        ViewGroup content = ((Activity) tooltipView.getContext()).findViewById(android.R.id.content);
        content.addView(tooltipView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tooltipView.post(() -> {
            int[] targetAt = new int[2];
            int[] contentAt = new int[2];
            target.getLocationInWindow(targetAt);
            content.getLocationInWindow(contentAt);
            float x = targetAt[0] - contentAt[0] + (target.getWidth() - tooltipView.getWidth()) / 2f;
            tooltipView.setX(Math.max(0, Math.min(x, content.getWidth() - tooltipView.getWidth())));
            tooltipView.setY(targetAt[1] - contentAt[1] + (position == Position.TOP
                    ? -tooltipView.getHeight() : target.getHeight()));
        });
        if (autoHide) {
            tooltipView.postDelayed(tooltipView::close, duration);
        }
        return tooltipView;
    }

    public static class TooltipView extends TextView {
        private final GradientDrawable background = new GradientDrawable();
        private ListenerHide listenerHide;

        TooltipView(Activity activity) {
            super(activity);
            setBackground(background);
            setTextColor(0xFFFFFFFF);
            setPadding(24, 16, 24, 16);
        }

        public void close() {
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
                if (listenerHide != null) {
                    listenerHide.onHide(this);
                }
            }
        }
    }
}
