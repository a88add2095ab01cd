/*
 * Binds a NewFacesFragment to its layout: it finds views by id and assigns them to the fragment's
 * fields, and attaches click handlers that call the fragment's gallery, report and search methods.
 * It also loads colours and strings from the view's resources. The three clickable views are kept
 * in this binding so unbind() can remove their listeners; the view fields are nulled and the
 * binding can be used only once.
 */
package tech.melrolin.app.screen.faces;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import tech.melrolin.app.R;

public class NewFacesFragment_ViewBinding implements Unbinder {
  private NewFacesFragment target;

  /**
   * Kept here, apart from the fragment fields, so unbind() can detach the listener after the
   * fragment's fields are cleared.
   */
  private View fabGalleryClickTarget;

  private View iconReportClickTarget;

  /**
   * The search icon has a click handler but no fragment field, so this is the only reference to
   * it.
   */
  private View iconSearchClickTarget;

  @UiThread
  public NewFacesFragment_ViewBinding(final NewFacesFragment target, View source) {
    this.target = target;

    // Reused for each clickable view, so each one is stored in its click-target field before the
    // next lookup.
    View view;
    target.recyclerImages = Utils.findRequiredViewAsType(source, R.id.recyclerImages, "field 'recyclerImages'", RecyclerView.class);
    target.recyclerRecent = Utils.findRequiredViewAsType(source, R.id.recyclerRecent, "field 'recyclerRecent'", RecyclerView.class);
    target.progressSwap = Utils.findRequiredView(source, R.id.progressSwap, "field 'progressSwap'");
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.fabGallery, "field 'fabGallery' and method 'onGalleryClick'");
    target.fabGallery = view;
    fabGalleryClickTarget = view;
    // ButterKnife's DebouncingOnClickListener ignores further clicks until the current one is
    // done, so a quick double tap runs onGalleryClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGalleryClick();
      }
    });
    target.imageEmpty = Utils.findRequiredViewAsType(source, R.id.imageEmpty, "field 'imageEmpty'", ImageView.class);
    target.textEmpty = Utils.findRequiredViewAsType(source, R.id.textEmpty, "field 'textEmpty'", TextView.class);
    target.textEmptyRecent = Utils.findRequiredViewAsType(source, R.id.textEmptyRecent, "field 'textEmptyRecent'", TextView.class);
    target.containerToolbar = Utils.findRequiredView(source, R.id.containerToolbar, "field 'containerToolbar'");
    view = Utils.findRequiredView(source, R.id.iconReport, "field 'iconReport' and method 'onReportClick'");
    target.iconReport = view;
    iconReportClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReportClick();
      }
    });
    // The error message names only the method, since this id is bound to a handler and no field.
    view = Utils.findRequiredView(source, R.id.iconSearch, "method 'onSearchIconClick'");
    iconSearchClickTarget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchIconClick();
      }
    });
    // Groups the same text and image views bound above so the fragment can show or hide them
    // together.
    target.emptyViews = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.textEmpty, "field 'emptyViews'"), 
        Utils.findRequiredView(source, R.id.imageEmpty, "field 'emptyViews'"));
    Context context = source.getContext();
    Resources res = context.getResources();
    target.colorReflectBlue = ContextCompat.getColor(context, R.color.reflectBlue);
    // colorLink uses a different colour resource from colorReflectBlue and secondaryColor.
    target.colorLink = ContextCompat.getColor(context, R.color.reflectBlueNew);
    target.secondaryColor = ContextCompat.getColor(context, R.color.reflectBlue);
    target.notConnectedMessage = res.getString(R.string.message_no_network);
    target.noResultsMessage = res.getString(R.string.message_no_results);
    target.facesTabTitle = res.getString(R.string.faces_segment_faces);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewFacesFragment target = this.target;
    // A second unbind() throws here, before any listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerImages = null;
    target.recyclerRecent = null;
    target.progressSwap = null;
    target.tabLayout = null;
    target.toolbar = null;
    target.fabGallery = null;
    target.imageEmpty = null;
    target.textEmpty = null;
    target.textEmptyRecent = null;
    target.containerToolbar = null;
    target.iconReport = null;
    target.emptyViews = null;

    // Clearing the listeners drops the anonymous handlers, which hold the fragment and would
    // otherwise keep it reachable from the views.
    fabGalleryClickTarget.setOnClickListener(null);
    fabGalleryClickTarget = null;
    iconReportClickTarget.setOnClickListener(null);
    iconReportClickTarget = null;
    iconSearchClickTarget.setOnClickListener(null);
    iconSearchClickTarget = null;
  }
}
