// Stand-in for the long-press popup library (not served here).
package rm.com.longpresspopup;

import android.view.View;

public interface PopupInflaterListener {
    void onViewInflated(String popupTag, View root);
}
