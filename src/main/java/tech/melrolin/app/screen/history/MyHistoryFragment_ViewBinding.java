/*
 * Fills MyHistoryFragment's annotated view fields and its string from a given root view, and
 * clears the view fields again in unbind. Utils.findRequiredView throws if an id is missing or has
 * the wrong type. unbind works once; a second call throws.
 */
package tech.melrolin.app.screen.history;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.melrolin.app.R;

public class MyHistoryFragment_ViewBinding implements Unbinder {
  private MyHistoryFragment target;

  @UiThread
  public MyHistoryFragment_ViewBinding(MyHistoryFragment target, View source) {
    this.target = target;

    target.recyclerImages = Utils.findRequiredViewAsType(source, R.id.recyclerImages, "field 'recyclerImages'", RecyclerView.class);
    target.imageEmpty = Utils.findRequiredViewAsType(source, R.id.imageEmpty, "field 'imageEmpty'", ImageView.class);
    target.textEmpty = Utils.findRequiredViewAsType(source, R.id.textEmpty, "field 'textEmpty'", TextView.class);
    // textEmpty and imageEmpty are looked up again to form the list, so the list holds the same
    // view objects as the single fields.
    target.emptyViews = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.textEmpty, "field 'emptyViews'"),
        Utils.findRequiredView(source, R.id.imageEmpty, "field 'emptyViews'"));
    // The string is resolved once here and is not cleared by unbind, unlike the view fields.
    target.emptyText = source.getContext().getResources().getString(R.string.history_empty);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyHistoryFragment target = this.target;
    // Clearing target first is what makes a repeated unbind detectable.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerImages = null;
    target.imageEmpty = null;
    target.textEmpty = null;
    target.emptyViews = null;
  }
}
