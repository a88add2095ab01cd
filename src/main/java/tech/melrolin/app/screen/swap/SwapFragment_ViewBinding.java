/*
 * Binds SwapFragment's view fields and two string resources from the inflated layout, and wires
 * the pro badge's click to onProLabelClick; unbind reverses this. The constructor throws through
 * findRequiredView when an id is missing. unbind throws IllegalStateException if it is called
 * twice.
 */
package tech.melrolin.app.screen.swap;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tech.melrolin.app.R;

public class SwapFragment_ViewBinding implements Unbinder {
  private SwapFragment target;

  private View iconProClickView;

  @UiThread
  public SwapFragment_ViewBinding(final SwapFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.iconPro, "field 'iconPro' and method 'onProLabelClick'");
    target.iconPro = view;
    iconProClickView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has run again, so a
    // double tap calls onProLabelClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProLabelClick();
      }
    });
    target.textHint = Utils.findRequiredViewAsType(source, R.id.textHint, "field 'textHint'", TextView.class);
    target.recyclerImages = Utils.findRequiredViewAsType(source, R.id.recyclerImages, "field 'recyclerImages'", RecyclerView.class);
    target.editSearch = Utils.findRequiredViewAsType(source, R.id.editSearch, "field 'editSearch'", EditText.class);
    target.imageEmpty = Utils.findRequiredViewAsType(source, R.id.imageEmpty, "field 'imageEmpty'", ImageView.class);
    target.textEmpty = Utils.findRequiredViewAsType(source, R.id.textEmpty, "field 'textEmpty'", TextView.class);
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    // The list holds textEmpty and then imageEmpty, the same views bound singly above.
    target.emptyViews = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.textEmpty, "field 'emptyViews'"), 
        Utils.findRequiredView(source, R.id.imageEmpty, "field 'emptyViews'"));
    Context context = source.getContext();
    Resources res = context.getResources();
    target.notConnectedMessage = res.getString(R.string.message_no_network);
    target.noResultsMessage = res.getString(R.string.message_no_results);
  }

  @Override
  public void unbind() {
    SwapFragment target = this.target;
    // target is cleared first, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.iconPro = null;
    target.textHint = null;
    target.recyclerImages = null;
    target.editSearch = null;
    target.imageEmpty = null;
    target.textEmpty = null;
    target.progressBar = null;
    target.emptyViews = null;

    // Removing the listener drops the badge view's link to the fragment.
    iconProClickView.setOnClickListener(null);
    iconProClickView = null;
  }
}
