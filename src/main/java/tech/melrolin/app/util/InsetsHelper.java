/*
 * Moves views clear of the status and navigation bars once the bar heights are known. with()
 * attaches the helper to the first child of the window's content view. On Lollipop and later, the
 * first insets dispatch supplies the heights; on earlier versions, a posted task reads them from
 * the visible display frame. Views registered through the chained calls, and a pending guideline,
 * are adjusted when the heights arrive, so registration has to happen before that point.
 * Afterwards only the Now methods take effect, and they apply at once from the stored height.
 */
package tech.melrolin.app.util;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.constraintlayout.widget.Guideline;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.lang.ref.WeakReference;

public class InsetsHelper implements OnApplyWindowInsetsListener {

  /**
   * Weak references keep the helper from holding views alive; references already cleared are
   * skipped when insets are applied.
   */
  private WeakReference<View>[] insetStatusBarViews;
  private WeakReference<View>[] insetNavBarViews;
  /**
   * When true, the listener returns consumed insets, so the children of the content view do not
   * receive them.
   */
  private boolean consumeSystemUiInsets;
  /**
   * Zero means the height is not yet known, and the Now methods check it to choose between
   * applying at once and registering for later.
   */
  private int statusBarHeightPx;
  private int navBarHeightPx;
  /**
   * Set when a guideline is requested before the status bar height is known.
   */
  private Guideline pendingGuideline;
  private WeakReference<View>[] insetStatusBarPaddingViews;
  /**
   * Kept for the pre-Lollipop task, which reads the decor view and the display from it.
   */
  private Window window;

  public static InsetsHelper with(Window window) {
    InsetsHelper helper = new InsetsHelper();
    helper.window = window;

    ViewGroup contentViewGroup =
        (ViewGroup) window.findViewById(android.R.id.content);
    // Requires the content view to be set already, because the listener or task is attached to its
    // first child.
    View content = contentViewGroup.getChildAt(0);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      ViewCompat.setOnApplyWindowInsetsListener(content, helper);
    } else {
      // post defers the task, so registration calls chained after with() are in place when it
      // runs; the task field is already set because field initializers run in the constructor.
      content.post(helper.applyInsetsFromWindowTask);
    }
    return helper;
  }

  // Pre-Lollipop fallback: derives the bar heights from the visible display frame.
  private final Runnable applyInsetsFromWindowTask = new Runnable() {
    // Example: a visible frame with top 72 and bottom 1776 on a screen 1920 pixels tall gives a 72
    // px status bar and a 144 px navigation bar.
    @Override public void run() {
      Rect insets = new Rect();
      Point screenSize = new Point();
      window.getDecorView().getWindowVisibleDisplayFrame(insets);
      window.getWindowManager().getDefaultDisplay().getRealSize(screenSize);
      statusBarHeightPx = insets.top;
      navBarHeightPx = screenSize.y - insets.bottom;
      if (insetStatusBarViews != null) {
        applyTopMarginInset(statusBarHeightPx, insetStatusBarViews);
      }
      if (insetStatusBarPaddingViews != null) {
        applyTopPaddingInset(statusBarHeightPx, insetStatusBarPaddingViews);
      }
      if (insetNavBarViews != null) {
        applyBottomMarginInset(navBarHeightPx, insetNavBarViews);
      }
      if (pendingGuideline != null) {
        pendingGuideline.setGuidelineBegin(statusBarHeightPx);
      }
    }
  };

  public InsetsHelper insetViewsWithStatusBar(View... views) {
    // Replaces any earlier list instead of appending to it.
    insetStatusBarViews = new WeakReference[views.length];
    for (int i = 0, length = views.length; i < length; i++) {
      insetStatusBarViews[i] = new WeakReference<>(views[i]);
    }
    return this;
  }

  public InsetsHelper insetViewsWithNavBar(View... views) {
    insetNavBarViews = new WeakReference[views.length];
    for (int i = 0, length = views.length; i < length; i++) {
      insetNavBarViews[i] = new WeakReference<>(views[i]);
    }
    return this;
  }

  public InsetsHelper consumeSystemUiInsets(boolean consumeSystemUiInsets) {
    this.consumeSystemUiInsets = consumeSystemUiInsets;
    return this;
  }

  public boolean insetViewsWithStatusBarNow(View... views) {
    // Height unknown: the views are registered for the coming dispatch, and false tells the caller
    // nothing has moved yet.
    if (statusBarHeightPx == 0) {
      insetViewsWithStatusBar(views);
      return false;
    } else {
      // The targets go into a local array only, so a later dispatch does not add the inset a
      // second time.
      WeakReference<View>[] targets = new WeakReference[views.length];
      for (int i = 0, length = views.length; i < length; i++) {
        targets[i] = new WeakReference<>(views[i]);
      }
      applyTopMarginInset(statusBarHeightPx, targets);
      return true;
    }
  }

  public boolean insetViewsTopPaddingWithStatusBarNow(View... views) {
    if (statusBarHeightPx == 0) {
      insetViewsPaddingWithStatusBar(views);
      return false;
    } else {
      WeakReference<View>[] targets = new WeakReference[views.length];
      for (int i = 0, length = views.length; i < length; i++) {
        targets[i] = new WeakReference<>(views[i]);
      }
      applyTopPaddingInset(statusBarHeightPx, targets);
      return true;
    }
  }

  public InsetsHelper insetViewsPaddingWithStatusBar(View... views) {
    insetStatusBarPaddingViews = new WeakReference[views.length];
    for (int i = 0, length = views.length; i < length; i++) {
      insetStatusBarPaddingViews[i] = new WeakReference<>(views[i]);
    }
    return this;
  }

  public void insetGuidelineWithStatusBarNow(Guideline guideline) {
    if (statusBarHeightPx == 0) {
      // Only one guideline can wait; a second call made before the height is known replaces the
      // first.
      pendingGuideline = guideline;
    } else {
      guideline.setGuidelineBegin(statusBarHeightPx);
    }
  }

  @Override
  public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
    // The top and bottom system window insets are taken as the status bar and navigation bar
    // heights.
    statusBarHeightPx = insets.getSystemWindowInsetTop();
    navBarHeightPx = insets.getSystemWindowInsetBottom();
    if (insetStatusBarViews != null) {
      applyTopMarginInset(statusBarHeightPx, insetStatusBarViews);
    }
    if (insetStatusBarPaddingViews != null) {
      applyTopPaddingInset(statusBarHeightPx, insetStatusBarPaddingViews);
    }
    if (insetNavBarViews != null) {
      applyBottomMarginInset(navBarHeightPx, insetNavBarViews);
    }
    if (pendingGuideline != null) {
      pendingGuideline.setGuidelineBegin(statusBarHeightPx);
    }
    // Detaching makes the adjustment one-time; a second dispatch would add the insets again, so a
    // 24 px inset on an 8 px margin would give 32 and then 56.
    ViewCompat.setOnApplyWindowInsetsListener(v, null);
    return consumeSystemUiInsets ? insets.consumeSystemWindowInsets() : insets;
  }

  private void applyTopMarginInset(int inset, WeakReference<View>... views) {
    for (WeakReference<View> ref : views) {
      // Each view must have MarginLayoutParams; the inset is added to the current margin.
      if (ref.get() != null) {
        ((ViewGroup.MarginLayoutParams) ref.get().getLayoutParams()).topMargin += inset;
      }
    }
  }

  private void applyBottomMarginInset(int inset, WeakReference<View>... views) {
    for (WeakReference<View> ref : views) {
      if (ref.get() != null) {
        ((ViewGroup.MarginLayoutParams) ref.get().getLayoutParams()).bottomMargin += inset;
      }
    }
  }

  private void applyTopPaddingInset(int inset, WeakReference<View>... views) {
    for (WeakReference<View> ref : views) {
      if (ref.get() != null) {
        // Keeps the start, end and bottom padding and adds the inset to the top; relative padding
        // follows right-to-left layouts.
        ref.get().setPaddingRelative(ref.get().getPaddingStart(), ref.get().getPaddingTop() + inset,
            ref.get().getPaddingEnd(), ref.get().getPaddingBottom());
      }
    }
  }
}
