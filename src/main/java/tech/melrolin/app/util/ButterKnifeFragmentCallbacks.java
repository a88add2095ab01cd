package tech.melrolin.app.util;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.WeakHashMap;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Binds each fragment's views with ButterKnife once its view is created and unbinds them when the
 * view is destroyed, so no fragment binds itself.
 */
public class ButterKnifeFragmentCallbacks extends FragmentManager.FragmentLifecycleCallbacks {

    private final WeakHashMap<Fragment, Unbinder> unbinders = new WeakHashMap<>();

    @Override
    public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f,
                                      @NonNull View v, @Nullable Bundle savedInstanceState) {
        unbinders.put(f, ButterKnife.bind(f, v));
    }

    @Override
    public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
        Unbinder unbinder = unbinders.remove(f);
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
