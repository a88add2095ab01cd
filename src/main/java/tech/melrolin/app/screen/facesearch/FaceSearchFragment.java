/*
 * Runs an image search screen where a query from the floating search view, voice input or a link
 * in the empty-state text is sent through searchRunner into FaceSearchViewModel. The view model's
 * results LiveData fills the adapter and switches between the image grid and the empty-state
 * views. Tapping an image closes this screen and hands the image to the target fragment. The
 * adapter and view model are created in onCreate and outlive the view, while the view wiring
 * happens in onActivityCreated. A single Handler holds at most one pending search run at a time.
 */
package tech.melrolin.app.screen.facesearch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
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
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;
import butterknife.ViewCollections;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import java.util.ArrayList;
import java.util.List;

import pro.oncreate.easynet.EasyNet;

import tech.melrolin.app.CommonStateViewModel;
import tech.melrolin.app.MainActivity;
import tech.melrolin.app.R;
import tech.melrolin.app.api.ApiStatus;
import tech.melrolin.app.api.ReflectApi;
import tech.melrolin.app.data.ImageInfo;
import tech.melrolin.app.screen.ReportImageDialogFragment;
import tech.melrolin.app.screen.swap.SwapCandidateImageAdapter;
import tech.melrolin.app.util.AnyChangeAdapterDataObserver;
import tech.melrolin.app.util.FloatingSearchView;
import tech.melrolin.app.util.GlideApp;
import tech.melrolin.app.util.ViewFunctions;

/**
 * Receives image taps from the adapter and forwards them to the target fragment, which must also
 * implement SwapCandidateImageAdapter.Listener.
 */
public class FaceSearchFragment extends Fragment implements SwapCandidateImageAdapter.Listener {

    private static final String ARG_SEARCH_TERM = "FaceSearchFragment.searchTerm";
    private static final String ARG_VARIANT = "FaceSearchFragment.variant";
    /**
     * Request code matched in onActivityResult to recognise the voice search result.
     */
    private static final int RC_VOICE_RECOGNITION = 10;

    @BindView(R.id.recyclerImages)
    RecyclerView recyclerImages;
    @BindView(R.id.floating_search_view)
    FloatingSearchView searchView;
    @BindView(R.id.imageEmpty)
    ImageView imageEmpty;
    @BindView(R.id.textEmpty)
    TextView textEmpty;
    @BindView(R.id.iconReport)
    View iconReport;

    @BindColor(R.color.reflectBlue)
    int colorReflectBlue;

    /**
     * Both empty-state views, so they can be shown, hidden or shifted together.
     */
    @BindViews({R.id.textEmpty, R.id.imageEmpty})
    List<View> emptyViews;

    @BindString(R.string.message_no_network)
    String notConnectedMessage;
    @BindString(R.string.message_no_results)
    String noResultsMessage;
    @BindString(R.string.message_blocked_search_query)
    String blockedQueryMessage;

    /**
     * Shared by every search trigger, so removeCallbacks before each post leaves at most one
     * pending searchRunner.
     */
    private final Handler handler = new Handler();
    private String searchTerm;
    private FaceSearchViewModel viewModel;
    private SwapCandidateImageAdapter imageAdapter;
    private Uri currentPhotoUri;
    private Drawable notConnectedDrawable, noResultsDrawable;
    /**
     * Reads the current field text and hands it to the view model, which ignores a query equal to
     * the last one.
     */
    private final Runnable searchRunner = new Runnable() {
        @Override
        public void run() {
            // The runnable can fire after the view is unbound and searchView is cleared to null.
            if (searchView == null) {
                return;
            }
            String query = searchView.getQuery().trim();
            // Only non-empty queries are logged, so clearing the field sends no analytics event.
            if (!query.isEmpty() && getActivity() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("search_term", query);
                ((MainActivity) getActivity()).logAnalyticsEvent("search", bundle);
            }
            viewModel.setImageSearchQuery(query);
        }
    };

    /**
     * Registered in onCreate, before any view exists, and also called directly after each
     * successful result.
     */
    private final AnyChangeAdapterDataObserver emptyObserver = new AnyChangeAdapterDataObserver() {

        @Override
        public void onChanged() {
            Log.d("empty", "onChanged: " + getLifecycle().getCurrentState() + " empty " + (imageAdapter.getItemCount() == 0));
            // Before STARTED the bound views and startTypingText may not exist yet, so the empty
            // state is left alone.
            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                return;
            }
            if (imageAdapter.getItemCount() == 0) {
                // An empty list with an empty query shows the clickable start-typing hint, while
                // an empty list for a real query shows the no-results message and icon.
                if (viewModel.getImageSearchQuery().isEmpty()) {
                    imageEmpty.setImageDrawable(null);
                    textEmpty.setText(startTypingText);
                } else {
                    imageEmpty.setImageDrawable(noResultsDrawable);
                    textEmpty.setText(noResultsMessage);
                }
                showEmptyViews(true);
            } else {
                showEmptyViews(false);
            }
        }
    };

    private int variant;
    private SpannableStringBuilder startTypingText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            searchTerm = getArguments().getString(ARG_SEARCH_TERM);
            variant = getArguments().getInt(ARG_VARIANT);
        }
        // A missing argument becomes "", so the view model never gets a null query.
        if (searchTerm == null) {
            searchTerm = "";
        } else {
            searchTerm = searchTerm.trim();
        }
        // The shared state comes from the activity, and the factory passes it into this fragment's
        // own view model.
        final CommonStateViewModel commonStateViewModel = ViewModelProviders.of(requireActivity()).get(CommonStateViewModel.class);
        viewModel = ViewModelProviders.of(this, new ViewModelProvider.Factory() {
            @NonNull
            @Override
            @SuppressWarnings("unchecked")
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new FaceSearchViewModel(commonStateViewModel);
            }
        }).get(FaceSearchViewModel.class);
        // After recreation the view model still holds the same query, so this call returns early
        // and no new request is made.
        viewModel.setImageSearchQuery(searchTerm);
        imageAdapter = new SwapCandidateImageAdapter(GlideApp.with(this)).withListener(this);
        // The adapter lives until the fragment is destroyed, so the observer is attached once here
        // rather than per view.
        imageAdapter.registerAdapterDataObserver(emptyObserver);
        //noinspection ConstantConditions
        notConnectedDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_no_internet);
        noResultsDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_empty);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_face_search, container, false);
        return v;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!((MainActivity) requireActivity()).getInsetsHelper().insetViewsWithStatusBarNow(searchView)) {
            ((MainActivity) requireActivity()).getInsetsHelper().insetViewsWithStatusBar(searchView);
        }
        // The start-typing resource must hold at least two underline spans: the first becomes link
        // 0 and the second becomes link 1.
        startTypingText = new SpannableStringBuilder(getText(variant == 1 ? R.string.message_start_typing_variant : R.string.message_start_typing));

        UnderlineSpan[] underlineSpans = startTypingText.getSpans(0, startTypingText.length(), UnderlineSpan.class);
        int start = startTypingText.getSpanStart(underlineSpans[0]);
        int end = startTypingText.getSpanEnd(underlineSpans[0]);
        startTypingText.removeSpan(underlineSpans[0]);
        // Each underline is replaced by a clickable LinkSpan over the same range, so tapping it
        // runs that preset search.
        startTypingText.setSpan(new LinkSpan(0, colorReflectBlue), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = startTypingText.getSpanStart(underlineSpans[1]);
        end = startTypingText.getSpanEnd(underlineSpans[1]);
        startTypingText.removeSpan(underlineSpans[1]);
        startTypingText.setSpan(new LinkSpan(1, colorReflectBlue), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without a link movement method, taps on the ClickableSpans in textEmpty would do
        // nothing.
        textEmpty.setMovementMethod(LinkMovementMethod.getInstance());

        recyclerImages.setHasFixedSize(true);
        recyclerImages.setAdapter(imageAdapter);

        searchView.setSearchText(viewModel.getImageSearchQuery());
        // Typing a non-empty query only cancels any pending run and does not search until the
        // search action fires.
        searchView.setOnQueryChangeListener((oldQuery, newQuery) -> {
            handler.removeCallbacks(searchRunner);
            // A cleared query resets the results after a short delay
            if (newQuery.trim().isEmpty()) {
                handler.postDelayed(searchRunner, 500);
            }
        });
        searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSearchAction(String currentQuery) {
                // Pending network tasks are cancelled, and the search is then posted at once
                // instead of after a delay.
                EasyNet.getInstance().cancelAllTasks();
                handler.removeCallbacks(searchRunner);
                handler.post(searchRunner);
            }

            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {

            }
        });
        searchView.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.actionVoice) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

                // Voice input is launched only when some activity can handle the speech intent.
                if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
                    startActivityForResult(intent, RC_VOICE_RECOGNITION);
                }
            }
        });
        searchView.setOnHomeActionClickListener(() -> requireFragmentManager().popBackStack());
        searchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() { }

            @Override
            public void onFocusCleared() { }
        });
        // Runs after the view is laid out, and adds the overflow menu only when no items are
        // present, so a rebuilt view does not get a duplicate menu.
        searchView.post(() -> {
            if (searchView == null) {
                return;
            }
            if (searchView.getCurrentMenuItems() == null || searchView.getCurrentMenuItems().isEmpty()) {
                searchView.inflateOverflowMenu(R.menu.menu_search);
            }

            searchView.setSearchFocused(true);
        });

        // LOADING shows the progress indicator and every other status hides it. Any ERROR other
        // than 451 changes nothing else.
        viewModel.getBingSearchData().observe(getViewLifecycleOwner(), apiData -> {
            if (apiData.getStatus() == ApiStatus.LOADING) {
                searchView.showProgress();
            } else {
                searchView.hideProgress();
            }
            if (apiData.getStatus() == ApiStatus.SUCCESS) {
                imageAdapter.submitList(apiData.getData() != null ? apiData.getData().getImages() : null);
                // Called directly so the empty state is checked again on every success, including
                // the null list that an empty query produces.
                emptyObserver.onChanged();
            } else if (apiData.getStatus() == ApiStatus.FAILED) {
                imageEmpty.setImageDrawable(notConnectedDrawable);
                textEmpty.setText(notConnectedMessage);
                showEmptyViews(true);
            } else if (apiData.getStatus() == ApiStatus.ERROR && apiData.getStatusCode() == 451) {
                imageAdapter.submitList(null);
                imageEmpty.setImageDrawable(null);
                textEmpty.setText(blockedQueryMessage);
                showEmptyViews(true);
            }
        });
        // While the keyboard is showing, the empty-state views are moved up by 400 pixels so the
        // keyboard does not cover them.
        ViewModelProviders.of(requireActivity()).get(CommonStateViewModel.class).getKeyboardShowingState().observe(getViewLifecycleOwner(), showing -> {
            for (View v : emptyViews) {
                v.setTranslationY(showing ? -400 : 0);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter outlives the view, so it lets go of the old list here.
        recyclerImages.setAdapter(null);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case RC_VOICE_RECOGNITION:
                if (resultCode == Activity.RESULT_OK) {
                    // Only the first recognised phrase is put into the field.
                    ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    searchView.setSearchFocused(true);
                    searchView.setSearchText(results.get(0));
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onImageClick(ImageInfo imageInfo) {
        // This screen is popped before the image is passed on, and the target fragment must have
        // been set by the caller.
        requireFragmentManager().popBackStack();
        ((SwapCandidateImageAdapter.Listener)getTargetFragment()).onImageClick(imageInfo);
    }

    /**
     * The grid and the empty views use INVISIBLE rather than GONE, so each keeps its space in the
     * layout.
     */
    private void showEmptyViews(boolean show) {
        recyclerImages.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        ViewCollections.set(emptyViews, ViewFunctions.VISIBILITY_SETTER, show ? View.VISIBLE : View.INVISIBLE);
    }

    @OnClick(R.id.iconReport)
    void onReportClick() {
        ReportImageDialogFragment dialog = ReportImageDialogFragment.newInstance(null, ReflectApi.REPORT_KIND_TOP_SWAP, viewModel.getImageSearchQuery());
        dialog.show(requireActivity().getSupportFragmentManager(), null);
    }

    /**
     * Link index 0 or 1 selects which preset query to use, and variant selects the pair, for
     * example variant 1 with index 1 gives the second name of the variant-1 pair.
     */
    class LinkSpan extends ClickableSpan {
        private int textId;
        private int color;

        public LinkSpan(int textId, int color) {
            this.textId = textId;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            searchView.setSearchFocused(true);
            if (textId == 0) {
                searchView.setSearchText(variant == 1 ? "Angelina Jolie" : "Mona Lisa");
            } else {
                searchView.setSearchText(variant == 1 ? "Bruce Willis" : "Night King");
            }

            // Unlike typing, a tapped link searches right away.
            handler.removeCallbacks(searchRunner);
            handler.post(searchRunner);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint paint) {
            paint.setUnderlineText(true);
            paint.setColor(color);
        }
    }

    /**
     * Passes a null term, which onCreate turns into "", and variant 0, which selects the default
     * texts and presets.
     */
    public static FaceSearchFragment newInstance() {
        return newInstance(null, 0);
    }

    public static FaceSearchFragment newInstance(String searchTerm, int variant) {
        Bundle args = new Bundle();
        args.putString(ARG_SEARCH_TERM, searchTerm);
        args.putInt(ARG_VARIANT, variant);
        FaceSearchFragment fragment = new FaceSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
