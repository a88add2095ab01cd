/*
 * Reports Integer.MAX_VALUE rows over a non-empty list and maps each position back with a modulo,
 * so scrolling never reaches an end. Example: with 4 images, position 9 shows item 1.
 */
package tech.melrolin.app.screen.swap;

import androidx.annotation.NonNull;

import java.util.List;

import tech.melrolin.app.data.ImageInfo;
import tech.melrolin.app.util.GlideRequests;

/**
 * The candidate grid without an end: once the list is shown, it starts over.
 */
public class RepeatingSwapCandidateImageAdapter extends SwapCandidateImageAdapter {

    public RepeatingSwapCandidateImageAdapter(GlideRequests glide) {
        super(glide);
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 rows, which also keeps getItem from taking a modulo by zero.
        return getCurrentList().isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    protected ImageInfo getItem(int position) {
        return super.getItem(position % getCurrentList().size());
    }

    /**
     * The differ reports the changes of one pass over the list; the repeated rows all change.
     */
    @Override
    public void onCurrentListChanged(@NonNull List<ImageInfo> previousList, @NonNull List<ImageInfo> currentList) {
        notifyDataSetChanged();
    }
}
