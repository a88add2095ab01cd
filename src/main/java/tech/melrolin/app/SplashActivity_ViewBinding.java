/*
 * Fills SplashActivity's resource-bound fields with the link color and the privacy and terms URLs,
 * read through the given context. No views are bound, so unbind has nothing to release.
 */
package tech.melrolin.app;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

public class SplashActivity_ViewBinding implements Unbinder {

    public SplashActivity_ViewBinding(SplashActivity target) {
        // The activity serves as both the binding target and the context for resource lookup.
        this(target, target);
    }

    @Deprecated
    public SplashActivity_ViewBinding(SplashActivity target, View source) {
        // Takes the view's context and reads the same resources through it.
        this(target, source.getContext());
    }

    public SplashActivity_ViewBinding(SplashActivity target, Context context) {
        Resources res = context.getResources();
        // ContextCompat.getColor resolves the color through the context's theme on every API
        // level.
        target.colorLink = ContextCompat.getColor(context, R.color.reflectBlueNew);

        target.privacyUrl = res.getString(R.string.url_privacy);
        target.termsUrl = res.getString(R.string.url_terms);
    }

    @Override
    public void unbind() {
    }
}
