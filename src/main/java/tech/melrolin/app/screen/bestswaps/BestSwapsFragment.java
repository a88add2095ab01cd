/*
 * Shows a list of best-swap images from an activity-scoped BestSwapsViewModel, with a progress bar
 * while loading. A shared empty area shows either a no-connection or a no-results message. The
 * request status drives the progress bar and the failure message, while the image list is pushed
 * into a SwapCandidateImageAdapter whose data observer shows the no-results state when the list is
 * empty. Tapping an image opens an ImageViewerHelper created on first use, which also receives the
 * permission results this fragment forwards.
 */
package tech.melrolin.app.screen.bestswaps;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ViewCollections;

import java.util.List;

import tech.melrolin.app.MainActivity;
import tech.melrolin.app.R;
import tech.melrolin.app.api.ApiStatus;
import tech.melrolin.app.data.ImageInfo;
import tech.melrolin.app.screen.ImageViewerHelper;
import tech.melrolin.app.screen.swap.SwapCandidateImageAdapter;
import tech.melrolin.app.util.AnyChangeAdapterDataObserver;
import tech.melrolin.app.util.GlideApp;
import tech.melrolin.app.util.ViewFunctions;

public class BestSwapsFragment extends Fragment implements SwapCandidateImageAdapter.Listener
{
    /**
     * Holds the same two views as textEmpty and imageEmpty, grouped so showEmptyViews can toggle
     * them together.
     */
    @BindViews({R.id.textEmpty, R.id.imageEmpty}) List<View> emptyViews;
    @BindView(R.id.recyclerImages) RecyclerView recyclerImages;
    @BindView(R.id.progressBar) View progressBar;
    @BindView(R.id.textEmpty) TextView textEmpty;
    @BindView(R.id.imageEmpty) ImageView imageEmpty;
    @BindString(R.string.message_no_network) String notConnectedMessage;
    @BindString(R.string.message_no_results) String noResultsMessage;
    /**
     * Activity scope lets the loaded list outlive this fragment's view and instance.
     */
    private BestSwapsViewModel viewModel;
    private SwapCandidateImageAdapter imageAdapter;
    private Drawable notConnectedDrawable;
    private Drawable noResultsDrawable;
    /**
     * Stays null until the first image click, so permission results that arrive before then are
     * dropped.
     */
    ImageViewerHelper imageViewerHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        viewModel = ViewModelProviders.of(requireActivity()).get(BestSwapsViewModel.class);

        // The adapter is created once per fragment, not once per view, and is attached to the list
        // again in onActivityCreated.
        imageAdapter = new SwapCandidateImageAdapter(GlideApp.with(this)).withListener(this);
        imageAdapter.registerAdapterDataObserver(new AnyChangeAdapterDataObserver()
        {
            @Override
            public void onChanged()
            {
                // This observer is registered before any view exists, so it touches the views only
                // while the fragment is at least STARTED; changes that arrive earlier are ignored.
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    // An empty list after a change switches the shared empty area to the
                    // no-results icon and message.
                    if (imageAdapter.getItemCount() == 0) {
                        imageEmpty.setImageDrawable(noResultsDrawable);
                        textEmpty.setText(noResultsMessage);
                        showEmptyViews(true);
                    }
                    else {
                        showEmptyViews(false);
                    }
                }
            }
        });

        // Both drawables are loaded once and swapped into imageEmpty depending on whether the
        // failure state or the empty state is shown.
        notConnectedDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_no_connection);
        noResultsDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_empty);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_best_swaps, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity)requireActivity()).getInsetsHelper().insetViewsTopPaddingWithStatusBarNow(recyclerImages);

        // Tells RecyclerView that its own size does not depend on the adapter's contents.
        recyclerImages.setHasFixedSize(true);
        recyclerImages.setAdapter(imageAdapter);

        // Observing with the view lifecycle owner removes these observers when the view is
        // destroyed, so a recreated view does not get duplicate observers. The status comes first,
        // so the adapter observer runs after it hides the empty views.
        viewModel.getImageListStatus().observe(getViewLifecycleOwner(), status -> {
            // The progress bar shows only for LOADING; every other status hides it.
            showProgress(status == ApiStatus.LOADING);

            switch (status) {
                case FAILED:
                    // A failed request always shows the no-connection state, whatever the adapter
                    // currently holds.
                    imageEmpty.setImageDrawable(notConnectedDrawable);
                    textEmpty.setText(notConnectedMessage);
                    showEmptyViews(true);
                    break;
                default:
                    // Hide the empty views; the adapter observer shows the no-results state again when the list
                    // turns out to be empty.
                    showEmptyViews(false);
                    break;
            }
        });
        // A null list from the view model is also passed to submitList.
        viewModel.getBestSwapsImageList().observe(getViewLifecycleOwner(), imageAdapter::submitList);
    }

    private void showProgress(boolean show)
    {
        recyclerImages.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private void showEmptyViews(boolean show)
    {
        // Both this method and showProgress set the list's visibility, so whichever runs last
        // decides it.
        recyclerImages.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        // The empty views use INVISIBLE rather than GONE, so they keep their place in the layout.
        ViewCollections.set(emptyViews, ViewFunctions.VISIBILITY_SETTER, show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults)
    {
        // Results are forwarded only once a viewer helper exists; otherwise this fragment ignores
        // them.
        if (imageViewerHelper != null) {
            imageViewerHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onImageClick(ImageInfo imageInfo)
    {
        if (imageViewerHelper == null) {
            imageViewerHelper = new ImageViewerHelper();
        }

        // Passes the adapter's current list along with the clicked image; later clicks reuse the
        // same helper instance.
        imageViewerHelper.showViewer(this, imageInfo, imageAdapter.getCurrentList());
    }
}
