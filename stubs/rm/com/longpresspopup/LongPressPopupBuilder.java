// Stand-in for the long-press popup library (not served here).
package rm.com.longpresspopup;

import android.content.Context;
import android.view.View;

public class LongPressPopupBuilder {
    final Context context;
    View target;
    int layoutRes;
    PopupInflaterListener inflaterListener;
    PopupStateListener stateListener;

    public LongPressPopupBuilder(Context context) {
        this.context = context;
    }

    public LongPressPopupBuilder setTarget(View target) {
        this.target = target;
        return this;
    }

    public LongPressPopupBuilder setPopupView(int layoutRes, PopupInflaterListener listener) {
        this.layoutRes = layoutRes;
        this.inflaterListener = listener;
        return this;
    }

    public LongPressPopupBuilder setPopupListener(PopupStateListener listener) {
        this.stateListener = listener;
        return this;
    }

    public LongPressPopup build() {
        return new LongPressPopup(this);
    }
}
