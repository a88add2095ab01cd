/*
 * Looks up the views of a face-screen layout by id and assigns them to a FacesFragment's fields,
 * then loads the colours and strings it uses from the view's resources. The constructor does all
 * the work once for a given root view. unbind() later detaches the fragment by clearing the view
 * fields only, and can succeed just once per binding.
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
import butterknife.internal.Utils;

import com.arlib.floatingsearchview.FloatingSearchView;

import info.hoang8f.android.segmented.SegmentedGroup;

import tech.melrolin.app.R;

public class FacesFragment_ViewBinding implements Unbinder {
  /**
   * Bound fragment. It is set to null by unbind(), which also marks this binding as used up.
   */
  private FacesFragment target;

  @UiThread
  public FacesFragment_ViewBinding(FacesFragment target, View source) {
    this.target = target;

    // ButterKnife's findRequiredView throws if the id is absent from the layout, so a layout
    // lacking any of these views fails here rather than later with a null field.
    target.buttonTakePhoto = Utils.findRequiredView(source, R.id.buttonTakePhoto, "field 'buttonTakePhoto'");
    target.buttonChooseFromGallery = Utils.findRequiredView(source, R.id.buttonChooseFromGallery, "field 'buttonChooseFromGallery'");
    target.recyclerImages = Utils.findRequiredViewAsType(source, R.id.recyclerImages, "field 'recyclerImages'", RecyclerView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.floating_search_view, "field 'searchView'", FloatingSearchView.class);
    target.progressSwap = Utils.findRequiredView(source, R.id.progressSwap, "field 'progressSwap'");
    target.imageEmpty = Utils.findRequiredViewAsType(source, R.id.imageEmpty, "field 'imageEmpty'", ImageView.class);
    target.textEmpty = Utils.findRequiredViewAsType(source, R.id.textEmpty, "field 'textEmpty'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.segmentedControl = Utils.findRequiredViewAsType(source, R.id.segmentedControl, "field 'segmentedControl'", SegmentedGroup.class);
    // Both lists reuse views already bound to single fields, so the fragment can toggle them
    // together while still reaching each one alone.
    target.emptyViews = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.textEmpty, "field 'emptyViews'"), 
        Utils.findRequiredView(source, R.id.imageEmpty, "field 'emptyViews'"));
    target.photoSegmentViews = Utils.listFilteringNull(
        Utils.findRequiredView(source, R.id.buttonTakePhoto, "field 'photoSegmentViews'"), 
        Utils.findRequiredView(source, R.id.buttonChooseFromGallery, "field 'photoSegmentViews'"));
    // Colours and strings come from the view's own context, so they follow that context's theme
    // and locale.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.colorReflectBlue = ContextCompat.getColor(context, R.color.reflectBlue);
    target.secondaryColor = ContextCompat.getColor(context, R.color.reflectBlue);
    target.notConnectedMessage = res.getString(R.string.message_no_network);
    target.noResultsMessage = res.getString(R.string.message_no_results);
    target.messageEmptyFacesString = res.getString(R.string.faces_empty_prompt);
    target.messageEmptyLibrary = res.getString(R.string.faces_empty_library);
  }

  /**
   * Only view references are nulled; the colour ints and strings stay on the fragment because they
   * hold no reference to the view tree.
   */
  @Override
  @CallSuper
  public void unbind() {
    FacesFragment target = this.target;
    // A second unbind() lands here, since the first cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonTakePhoto = null;
    target.buttonChooseFromGallery = null;
    target.recyclerImages = null;
    target.searchView = null;
    target.progressSwap = null;
    target.imageEmpty = null;
    target.textEmpty = null;
    target.toolbar = null;
    target.segmentedControl = null;
    target.emptyViews = null;
    target.photoSegmentViews = null;
  }
}
