/*
 * Binds IntroPagerFragment's pager and indicator fields to views found by id under the given root.
 * unbind nulls both fields and its own target reference, so a binding can be cleared once.
 */
package tech.melrolin.app.screen.intro;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pixelcan.inkpageindicator.InkPageIndicator;

import tech.melrolin.app.R;

public class IntroPagerFragment_ViewBinding implements Unbinder {

    private IntroPagerFragment target;

    @UiThread
    public IntroPagerFragment_ViewBinding(IntroPagerFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is missing or the view has another type, and
        // the quoted field name appears in that error.
        target.pager = Utils.findRequiredViewAsType(source, R.id.pagerIntro, "field 'pager'", ViewPager.class);
        target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", InkPageIndicator.class);
    }

    @Override
    public void unbind() {
        IntroPagerFragment target = this.target;
        // A second unbind call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.pager = null;
        target.indicator = null;
    }
}
