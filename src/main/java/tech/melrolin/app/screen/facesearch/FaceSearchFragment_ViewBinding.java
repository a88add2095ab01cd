/*
 * Links the fragment's annotated fields to its inflated view by looking up each required view by
 * id, so it fails if an id is missing. It also connects the report icon to onReportClick and fills
 * the colour and string fields from the view's resources. unbind undoes this by setting the view
 * fields to null and removing the click listener. After unbind, the fragment's null checks on
 * searchView take effect.
 */
package tech.melrolin.app.screen.facesearch;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tech.melrolin.app.R;
import tech.melrolin.app.util.FloatingSearchView;

public class FaceSearchFragment_ViewBinding implements Unbinder {
  private FaceSearchFragment target;

  private View iconReportView;

  public FaceSearchFragment_ViewBinding(final FaceSearchFragment target, View source) {
    this.target = target;

    target.recyclerImages = Utils.findRequiredViewAsType(source, R.id.recyclerImages, "field 'recyclerImages'", RecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.floating_search_view, "field 'searchView'", FloatingSearchView.class);
    target.imageEmpty = Utils.findRequiredViewAsType(source, R.id.imageEmpty, "field 'imageEmpty'", ImageView.class);
    target.textEmpty = Utils.findRequiredViewAsType(source, R.id.textEmpty, "field 'textEmpty'", TextView.class);
    // The report icon is kept in a field both for the fragment and for this class, so unbind can
    // later remove its click listener.
    View view = Utils.findRequiredView(source, R.id.iconReport, "field 'iconReport' and method 'onReportClick'");
    target.iconReport = view;
    iconReportView = view;
    // The debouncing listener ignores repeated taps that come in quick succession, so the report
    // dialog is not opened twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReportClick();
      }
    });
    // Collects the same two views already bound as textEmpty and imageEmpty, leaving out any null
    // entry.
    target.emptyViews = Utils.listFilteringNull(
          Utils.findRequiredView(source, R.id.textEmpty, "field 'emptyViews'"),
          Utils.findRequiredView(source, R.id.imageEmpty, "field 'emptyViews'"));
    Context context = source.getContext();
    Resources res = context.getResources();
    target.colorReflectBlue = ContextCompat.getColor(context, R.color.reflectBlue);
    target.notConnectedMessage = res.getString(R.string.message_no_network);
    target.noResultsMessage = res.getString(R.string.message_no_results);
    target.blockedQueryMessage = res.getString(R.string.message_blocked_search_query);
  }

  @Override
  public void unbind() {
    FaceSearchFragment target = this.target;
    // A second unbind throws because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerImages = null;
    target.searchView = null;
    target.imageEmpty = null;
    target.textEmpty = null;
    target.iconReport = null;
    target.emptyViews = null;

    iconReportView.setOnClickListener(null);
    iconReportView = null;
  }
}
