/*
 * The view layer for the intro landing screen, with access to its root view, its image views
 * addressed by list index, and a Listener for its two button clicks. Being a LifecycleObserver
 * lets an implementation react to lifecycle events once it is registered with a Lifecycle.
 */
package tech.melrolin.app.screen.intro;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.lifecycle.LifecycleObserver;

import java.util.List;

public interface IntroViewMvx extends LifecycleObserver {

    View getRootView();

    <T extends View> T findViewById(@IdRes int id);

    int getImageCount();

    void bind(@NonNull List<Integer> imageTags);

    void forEachImageView(Consumer<ImageView> block);

    void forEachImageViewExcludingTags(Consumer<ImageView> block, final List<Integer> exclusiveList);

    interface Listener {

        void onStartSwappingClick(View view);

        void onLearnMoreClick(View view);
    }
}
