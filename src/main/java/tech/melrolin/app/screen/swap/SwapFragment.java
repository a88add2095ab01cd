/*
 * Shows the swap screen: a grid of candidate images from the activity-scoped SwapViewModel, a
 * search field, a pro badge, and empty and progress states. onCreate builds the adapter and an
 * observer that switches to the no-results state when the adapter's data changes and it has no
 * items. onActivityCreated then ties the view models' LiveData to the adapter, the progress bar,
 * the badge and navigation. Clicked images, shared image URIs and some activity results open
 * FaceSelectionFragment. Focusing the search field opens FaceSearchFragment for subscribers and
 * the premium screen for everyone else, with screens swapped through the parent
 * TabNavigationFragment or MainActivity.
 */
package tech.melrolin.app.screen.swap;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import butterknife.OnClick;
import butterknife.ViewCollections;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tech.melrolin.app.CommonStateViewModel;
import tech.melrolin.app.MainActivity;
import tech.melrolin.app.R;
import tech.melrolin.app.api.ApiStatus;
import tech.melrolin.app.data.ImageInfo;
import tech.melrolin.app.screen.facesearch.FaceSearchFragment;
import tech.melrolin.app.screen.faceselection.FaceSelectionFragment;
import tech.melrolin.app.screen.settings.PremiumScreenFactory;
import tech.melrolin.app.screen.tabnavigation.TabNavigationFragment;
import tech.melrolin.app.util.AnyChangeAdapterDataObserver;
import tech.melrolin.app.util.GlideApp;
import tech.melrolin.app.util.ViewFunctions;

public class SwapFragment extends Fragment implements SwapCandidateImageAdapter.Listener {

    /**
     * Request code matched in onActivityResult. On success, the first recognised phrase is passed
     * to FaceSearchFragment.
     */
    private static final int RC_VOICE_RECOGNITION = 10;
    private final Handler handler = new Handler();
    /**
     * When still attached to an activity, logs a search event with an empty term, and then resets
     * the view model's search query to empty.
     */
    private final Runnable searchRunner = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, "");
                ((MainActivity) getActivity()).logAnalyticsEvent(FirebaseAnalytics.Event.SEARCH, bundle);
            }
            viewModel.setImageSearchQuery("");
        }
    };
    @BindView(R.id.iconPro)
    View iconPro;
    @BindView(R.id.textHint)
    TextView textHint;
    @BindView(R.id.recyclerImages)
    RecyclerView recyclerImages;
    @BindView(R.id.editSearch)
    EditText editSearch;
    @BindView(R.id.imageEmpty)
    ImageView imageEmpty;
    @BindView(R.id.textEmpty)
    TextView textEmpty;
    @BindView(R.id.progressBar)
    View progressBar;
    /**
     * Both empty-state views, switched together by showEmptyViews.
     */
    @BindViews({R.id.textEmpty, R.id.imageEmpty})
    List<View> emptyViews;
    @BindString(R.string.message_no_network)
    String notConnectedMessage;
    @BindString(R.string.message_no_results)
    String noResultsMessage;
    String mCurrentPhotoPath;
    private Drawable notConnectedDrawable;
    private Drawable noResultsDrawable;
    private Uri currentPhotoUri;
    private SwapViewModel viewModel;
    private SwapCandidateImageAdapter imageAdapter;
    private CommonStateViewModel commonStateViewModel;

    public static SwapFragment newInstance() {
        return new SwapFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both view models are scoped to the activity, so their state outlives this fragment's
        // view and is shared with other fragments of that activity.
        commonStateViewModel = ViewModelProviders.of(requireActivity()).get(CommonStateViewModel.class);
        viewModel = ViewModelProviders.of(requireActivity()).get(SwapViewModel.class);
        // Created once per fragment instance rather than per view; onActivityCreated attaches it
        // to each new RecyclerView.
        imageAdapter = new RepeatingSwapCandidateImageAdapter(GlideApp.with(this))
                .withListener(this);
        // Changes that arrive before the fragment is STARTED are ignored and leave the empty views
        // as they were until the next change or status update.
        imageAdapter.registerAdapterDataObserver(new AnyChangeAdapterDataObserver() {
            @Override
            public void onChanged() {
                Log.d("empty", "onChanged: " + getLifecycle().getCurrentState() + " empty " + (imageAdapter.getItemCount() == 0));
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    return;
                }
                if (imageAdapter.getItemCount() == 0) {
                    imageEmpty.setImageDrawable(noResultsDrawable);
                    textEmpty.setText(noResultsMessage);
                    showEmptyViews(true);
                } else {
                    showEmptyViews(false);
                }
            }
        });
        // Loaded once: the FAILED status uses the no-internet image, and an empty list uses the
        // empty image.
        notConnectedDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_no_internet);
        noResultsDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_empty);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_swap, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When the immediate inset call returns false, the deferred variant is used instead.
        if (!((MainActivity) requireActivity()).getInsetsHelper().insetViewsWithStatusBarNow(textHint)) {
            ((MainActivity) requireActivity()).getInsetsHelper().insetViewsWithStatusBar(textHint);
        }
        // Navigation is triggered by focus, not by typing. Non-subscribers, meaning any value
        // other than TRUE including null, go to the premium screen. Subscribers go to
        // FaceSearchFragment with this fragment as target and request code 0.
        editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!Boolean.TRUE.equals(commonStateViewModel.getProSubscriptionIsActive().getValue())) {
                        onProLabelClick();
                    } else {
                        ((TabNavigationFragment) getParentFragment()).replaceFragmentToBackstackWithTarget(FaceSearchFragment.newInstance(), SwapFragment.this, 0);
                    }
                }
            }
        });
        // Tells RecyclerView that changes in content don't change its own size.
        recyclerImages.setHasFixedSize(true);
        recyclerImages.setAdapter(imageAdapter);

        // Null lists are skipped, so the current grid stays; submitList diffs against it.
        viewModel.getSwapCandidateImageList().observe(getViewLifecycleOwner(), list -> {
            if (list == null) {
                return;
            }
            imageAdapter.submitList(list);
        });
        // showEmptyViews runs after showProgress and sets the grid's visibility again. While
        // LOADING with items present, the grid therefore ends up visible beside the progress bar.
        // FAILED shows the no-connection state, and other statuses show the empty views only when
        // the adapter has 0 items.
        viewModel.getImageListStatus().observe(getViewLifecycleOwner(), status -> {
            showProgress(status == ApiStatus.LOADING);
            switch (status) {
                case FAILED:
                    imageEmpty.setImageDrawable(notConnectedDrawable);
                    textEmpty.setText(notConnectedMessage);
                    showEmptyViews(true);
                    break;
                default:
                    showEmptyViews(recyclerImages.getAdapter().getItemCount() == 0);
                    break;
            }
        });

        // The badge shows unless the value is exactly TRUE, so null counts as inactive.
        commonStateViewModel.getProSubscriptionIsActive().observe(getViewLifecycleOwner(), isActive ->
                iconPro.setVisibility(Boolean.TRUE.equals(isActive) ? View.GONE : View.VISIBLE)
        );

        // A shared URI opens face selection once it is set and the view is active.
        commonStateViewModel.getSendIntentImageUri().observe(getViewLifecycleOwner(), uri -> {
            if (uri != null) {
                ((TabNavigationFragment) getParentFragment()).replaceFragmentToBackstack(FaceSelectionFragment.newInstance(uri));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 0 takes the URI carried in the result Intent, and code 1 the URI kept in
        // currentPhotoUri; both need RESULT_OK. Any other unmatched code goes to the superclass.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK && null != data) {
                    ((TabNavigationFragment) getParentFragment()).replaceFragmentToBackstack(FaceSelectionFragment.newInstance(data.getData()));
                }
                break;
            case 1:
                if (resultCode == RESULT_OK && currentPhotoUri != null) {
                    ((TabNavigationFragment) getParentFragment()).replaceFragmentToBackstack(FaceSelectionFragment.newInstance(currentPhotoUri));
                }
                break;
            case RC_VOICE_RECOGNITION:
                if (resultCode == RESULT_OK) {
                    // Only the first match is used. It goes to FaceSearchFragment with this
                    // fragment as target.
                    ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    ((TabNavigationFragment) getParentFragment()).replaceFragmentToBackstackWithTarget(FaceSearchFragment.newInstance(matches.get(0), 0), this, 0);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter outlives the view, so it lets go of the old list here.
        recyclerImages.setAdapter(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Touch focus is turned off and then re-enabled on the next main-thread pass, so resuming
        // doesn't give the field focus and trigger the navigation in its focus listener. The null
        // check covers the view being unbound before the post runs.
        editSearch.setFocusableInTouchMode(false);
        editSearch.post(() -> {
            if (editSearch != null) {
                editSearch.setFocusableInTouchMode(true);
            }
        });
    }

    @Override
    public void onImageClick(ImageInfo imageInfo) {
        ((TabNavigationFragment) getParentFragment()).replaceFragmentToBackstack(FaceSelectionFragment.newInstance(imageInfo.id, Uri.parse(imageInfo.imagePath)));
    }

    @OnClick(R.id.iconPro)
    void onProLabelClick() {
        // The remote-config string chooses which premium fragment PremiumScreenFactory builds. It
        // is shown through MainActivity rather than the tab's back stack.
        String premiumVariant = FirebaseRemoteConfig.getInstance().getString("premium_screen_variant");
        ((MainActivity) requireActivity()).replaceFragmentToBackstack(PremiumScreenFactory.newPremiumFragmentInstance(premiumVariant));
    }

    private void showEmptyViews(boolean emptyViewsVisible) {
        Log.d("empty", "showEmptyViews: " + emptyViewsVisible);
        // INVISIBLE rather than GONE keeps each view's space in the layout while the grid and the
        // empty views swap.
        recyclerImages.setVisibility(emptyViewsVisible ? View.INVISIBLE : View.VISIBLE);
        ViewCollections.set(emptyViews, ViewFunctions.VISIBILITY_SETTER, emptyViewsVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Names the file from the local time, for example "JPEG_20240101_120000_" plus the random
     * digits that createTempFile adds. It is put in app-private storage, and the absolute path is
     * kept in mCurrentPhotoPath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = requireContext().getFilesDir();
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void showProgress(boolean isProgressVisible) {
        // The progress bar and the grid are exclusive here, but showEmptyViews may set the grid's
        // visibility again afterwards.
        recyclerImages.setVisibility(isProgressVisible ? View.INVISIBLE : View.VISIBLE);
        progressBar.setVisibility(isProgressVisible ? View.VISIBLE : View.INVISIBLE);
    }
}
