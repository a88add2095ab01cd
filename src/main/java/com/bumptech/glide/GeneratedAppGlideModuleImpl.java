/*
 * Hands Glide the app's single module. Options, component registration and the manifest-parsing
 * choice all pass straight through to one ReflectGlideModule instance, and every request manager
 * Glide creates is built as a GlideRequests, so calls made through the app's own request type
 * work.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

import tech.melrolin.app.util.ReflectGlideModule;

/**
 * What Glide's annotation processor would generate for ReflectGlideModule: Glide loads this class
 * by name and takes its request manager factory.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final ReflectGlideModule appGlideModule = new ReflectGlideModule();

    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // Returns an empty set, so no other module class is excluded.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Builds each request manager from the same four arguments Glide passes in.
        return (glide, lifecycle, treeNode, context) ->
                new tech.melrolin.app.util.GlideRequests(glide, lifecycle, treeNode, context);
    }
}
