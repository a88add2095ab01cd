/*
 * Forwards each ranged notification to onChanged(), dropping its positions, counts and payload, so
 * a subclass that overrides only onChanged() reacts the same way to any change of the adapter's
 * data.
 */
package tech.melrolin.app.util;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Every change to the adapter's data reaches onChanged().
 */
public class AnyChangeAdapterDataObserver extends RecyclerView.AdapterDataObserver {

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
        onChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        // Moves count as well, even though the items themselves are unchanged.
        onChanged();
    }
}
