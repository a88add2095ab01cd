/*
 * Connects a FaceSelectionFragment to its views and resources, and disconnects them in unbind. The
 * constructor looks up each required view by id and stores it in the fragment. It attaches
 * debounced click listeners that call the fragment's swap-all, swap and report handlers. Finally
 * it copies colours and dimensions into fragment fields. unbind may run only once: it clears the
 * view fields and listeners, and a second call throws.
 */
package tech.melrolin.app.screen.faceselection;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tech.melrolin.app.R;

public class FaceSelectionFragment_ViewBinding implements Unbinder {
  private FaceSelectionFragment target;

  /**
   * These view fields exist only so unbind can detach the click listeners it set.
   */
  private View viewSwapAll;

  private View viewDoSwap;

  private View viewReport;

  @UiThread
  public FaceSelectionFragment_ViewBinding(FaceSelectionFragment target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field, and the method where there is one, in the error raised when
    // the id is not found in source.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    // The view is found once and then cast, because the same view is both a fragment field and a
    // click target.
    view = Utils.findRequiredView(source, R.id.buttonSwapAll, "field 'buttonSwapAll' and method 'onSwapAllClick'");
    target.buttonSwapAll = Utils.castView(view, R.id.buttonSwapAll, "field 'buttonSwapAll'", Button.class);
    viewSwapAll = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSwapAllClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonDoSwap, "field 'buttonDoSwap' and method 'onSwapClick'");
    target.buttonDoSwap = Utils.castView(view, R.id.buttonDoSwap, "field 'buttonDoSwap'", Button.class);
    viewDoSwap = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSwapClick();
      }
    });
    target.textProgress = Utils.findRequiredViewAsType(source, R.id.textProgress, "field 'textProgress'", TextView.class);
    target.groupProgress = Utils.findRequiredViewAsType(source, R.id.groupProgress, "field 'groupProgress'", Group.class);
    view = Utils.findRequiredView(source, R.id.iconReport, "field 'iconReport' and method 'onReportClick'");
    // The report icon is stored as a plain View, so no cast is needed.
    target.iconReport = view;
    viewReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReportClick();
      }
    });
    // Resource values are read once, at bind time. getDimensionPixelSize gives whole pixels for
    // the tooltip corner and padding, and getDimension keeps float precision for the drawing
    // measures.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.reflectBlueColor = ContextCompat.getColor(context, R.color.reflectBlue);
    target.colorGradientStart = ContextCompat.getColor(context, R.color.colorBlueGradientStart);
    target.colorGradientEnd = ContextCompat.getColor(context, R.color.colorBlueGradientEnd);
    target.tooltipCornerRadius = res.getDimensionPixelSize(R.dimen.radius_tooltip_corner_round);
    target.textUnderlineStrokeWidth = res.getDimension(R.dimen.width_stroke_text_underline);
    target.textUnderlineDashSize = res.getDimension(R.dimen.size_dash_text_underline);
    target.textUnderlineOffset = res.getDimension(R.dimen.offset_text_underline);
    target.selectionBoxMargin = res.getDimension(R.dimen.margin_selection_box);
    target.tooltipPaddingH = res.getDimensionPixelSize(R.dimen.padding_tooltip_horizontal);
    target.tooltipPaddingV = res.getDimensionPixelSize(R.dimen.padding_tooltip_vertical);
  }

  @Override
  @CallSuper
  public void unbind() {
    FaceSelectionFragment target = this.target;
    // target is cleared first, so a repeated unbind fails at once instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view references are cleared; the colour and dimension fields keep their values.
    target.toolbar = null;
    target.imageView = null;
    target.buttonSwapAll = null;
    target.buttonDoSwap = null;
    target.textProgress = null;
    target.groupProgress = null;
    target.iconReport = null;

    // Listeners are removed because their closures capture target, which would otherwise stay
    // reachable through the views.
    viewSwapAll.setOnClickListener(null);
    viewSwapAll = null;
    viewDoSwap.setOnClickListener(null);
    viewDoSwap = null;
    viewReport.setOnClickListener(null);
    viewReport = null;
  }
}
