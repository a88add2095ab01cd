package tech.melrolin.app.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module. No annotation processor runs here, so Glide reaches it through
 * com.bumptech.glide.GeneratedAppGlideModuleImpl.
 */
@GlideModule
public final class ReflectGlideModule extends AppGlideModule {

    /** The app declares no Glide modules in its manifest. */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
