// Stand-in for the long-press popup library (not served here).
package rm.com.longpresspopup;

public interface PopupStateListener {
    void onPopupShow(String popupTag);

    void onPopupDismiss(String popupTag);
}
