/*
 * Fills a BestSwapsFragment's view fields and message strings from its inflated layout, and clears
 * the view fields again on unbind. Every lookup is required, so a layout missing one of these ids
 * fails at bind time.
 */
package tech.melrolin.app.screen.bestswaps;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import tech.melrolin.app.R;

public class BestSwapsFragment_ViewBinding implements Unbinder
{
    private BestSwapsFragment target;

    @UiThread
    public BestSwapsFragment_ViewBinding(BestSwapsFragment target, View source)
    {
        this.target = target;

        target.recyclerImages = Utils.findRequiredViewAsType(source, R.id.recyclerImages, "field 'recyclerImages'", RecyclerView.class);
        target.imageEmpty = Utils.findRequiredViewAsType(source, R.id.imageEmpty, "field 'imageEmpty'", ImageView.class);
        target.textEmpty = Utils.findRequiredViewAsType(source, R.id.textEmpty, "field 'textEmpty'", TextView.class);
        target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
        // Builds emptyViews from the same textEmpty and imageEmpty views, in that order. Both
        // lookups are required, so the list always holds two views.
        target.emptyViews = Utils.listFilteringNull(Utils.findRequiredView(source, R.id.textEmpty, "field 'emptyViews'"), Utils.findRequiredView(source, R.id.imageEmpty, "field 'emptyViews'"));
        Resources res = source.getContext().getResources();
        // The strings are read once here and are not cleared by unbind.
        target.notConnectedMessage = res.getString(R.string.message_no_network);
        target.noResultsMessage = res.getString(R.string.message_no_results);
    }

    @Override
    @CallSuper
    public void unbind()
    {
        BestSwapsFragment target = this.target;
        // Unbinding twice throws, so each binding must be unbound once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerImages = null;
        target.imageEmpty = null;
        target.textEmpty = null;
        target.progressBar = null;
        target.emptyViews = null;
    }
}
