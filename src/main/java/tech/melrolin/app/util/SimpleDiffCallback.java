/*
 * Adapts a three-way comparator to DiffUtil: items count as the same, and as unchanged, exactly
 * when it returns 0; the sign of the result is never used.
 */
package tech.melrolin.app.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

/**
 * Items are the same, and have the same contents, when the comparator gives 0.
 */
public class SimpleDiffCallback<T> extends DiffUtil.ItemCallback<T> {

    public interface Comparator<T> {
        int compare(T first, T second);
    }

    private final Comparator<T> comparator;

    public SimpleDiffCallback(Comparator<T> comparator) {
        this.comparator = comparator;
    }

    @Override
    public boolean areItemsTheSame(@NonNull T oldItem, @NonNull T newItem) {
        return comparator.compare(oldItem, newItem) == 0;
    }

    @Override
    public boolean areContentsTheSame(@NonNull T oldItem, @NonNull T newItem) {
        // This shares the identity test, so any pair matched as the same item is also reported
        // unchanged and never gets a change update.
        return comparator.compare(oldItem, newItem) == 0;
    }
}
