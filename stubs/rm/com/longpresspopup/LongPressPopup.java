// Stand-in for the long-press popup library (not served here): while the target is long-pressed,
// the given layout shows in a popup over the window; releasing the press closes it.
package rm.com.longpresspopup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class LongPressPopup {
    private final LongPressPopupBuilder builder;
    private View popupView;
    private PopupWindow window;

    LongPressPopup(LongPressPopupBuilder builder) {
        this.builder = builder;
    }

    public Context getContext() {
        return builder.context;
    }

    public View getPopupView() {
        return popupView;
    }

    public void register() {
        popupView = LayoutInflater.from(builder.context)
                .inflate(builder.layoutRes, new FrameLayout(builder.context), false);
        if (builder.inflaterListener != null) {
            builder.inflaterListener.onViewInflated(null, popupView);
        }
        builder.target.setOnLongClickListener(v -> {
            show();
            return true;
        });
        builder.target.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (window != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
                dismiss();
            }
            return false;
        });
    }

    private void show() {
        window = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.showAtLocation(builder.target.getRootView(), Gravity.CENTER, 0, 0);
        if (builder.stateListener != null) {
            builder.stateListener.onPopupShow(null);
        }
    }

    private void dismiss() {
        window.dismiss();
        window = null;
        if (builder.stateListener != null) {
            builder.stateListener.onPopupDismiss(null);
        }
    }
}
