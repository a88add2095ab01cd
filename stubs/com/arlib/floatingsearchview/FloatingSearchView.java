// Stand-in for the floating search view (served only on the pre-AndroidX support libraries, so it
// can't run here): a search bar with a home arrow, a text field, a progress spinner and an
// overflow menu.
package com.arlib.floatingsearchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.text.Editable;
import android.text.TextWatcher;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain row of home icon, text field, spinner and overflow button. Unlike the library, it shows
 * no suggestion list, so OnSearchListener.onSuggestionClicked is never called from here.
 */
public class FloatingSearchView extends LinearLayout {

    public interface OnQueryChangeListener {
        void onSearchTextChanged(String oldQuery, String newQuery);
    }

    public interface OnSearchListener {
        void onSuggestionClicked(SearchSuggestion searchSuggestion);

        void onSearchAction(String currentQuery);
    }

    public interface OnMenuItemClickListener {
        void onActionMenuItemSelected(MenuItem item);
    }

    public interface OnHomeActionClickListener {
        void onHomeClicked();
    }

    public interface OnFocusChangeListener {
        void onFocus();

        void onFocusCleared();
    }

    private final EditText searchInput;
    private final ProgressBar progress;
    private final ImageView overflow;
    private final PopupMenu menu;
    private String oldQuery = "";
    private OnQueryChangeListener queryChangeListener;
    private OnSearchListener searchListener;
    private OnMenuItemClickListener menuItemClickListener;
    private OnHomeActionClickListener homeActionClickListener;
    private OnFocusChangeListener focusChangeListener;

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ImageView home = new ImageView(context);
        home.setImageResource(android.R.drawable.ic_media_previous);
        home.setOnClickListener(v -> {
            if (homeActionClickListener != null) {
                homeActionClickListener.onHomeClicked();
            }
        });
        searchInput = new EditText(context);
        searchInput.setSingleLine(true);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                if (searchListener != null) {
                    searchListener.onSearchAction(getQuery());
                }
                return true;
            }
            return false;
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newQuery = s.toString();
                if (queryChangeListener != null && !newQuery.equals(oldQuery)) {
                    queryChangeListener.onSearchTextChanged(oldQuery, newQuery);
                }
                oldQuery = newQuery;
            }
        });
        searchInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (focusChangeListener != null) {
                if (hasFocus) {
                    focusChangeListener.onFocus();
                } else {
                    focusChangeListener.onFocusCleared();
                }
            }
        });
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        overflow = new ImageView(context);
        overflow.setImageResource(android.R.drawable.ic_menu_more);
        overflow.setVisibility(GONE);
        menu = new PopupMenu(context, overflow);
        menu.setOnMenuItemClickListener(item -> {
            if (menuItemClickListener != null) {
                menuItemClickListener.onActionMenuItemSelected(item);
            }
            return true;
        });
        overflow.setOnClickListener(v -> menu.show());
        addView(home);
        addView(searchInput, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(progress);
        addView(overflow);
    }

    public String getQuery() {
        return searchInput.getText().toString();
    }

    public void setSearchText(CharSequence text) {
        searchInput.setText(text);
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
        queryChangeListener = listener;
    }

    public void setOnSearchListener(OnSearchListener listener) {
        searchListener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setOnHomeActionClickListener(OnHomeActionClickListener listener) {
        homeActionClickListener = listener;
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    public List<MenuItem> getCurrentMenuItems() {
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            items.add(menu.getMenu().getItem(i));
        }
        return items;
    }

    public void inflateOverflowMenu(int menuRes) {
        menu.getMenu().clear();
        menu.inflate(menuRes);
        // Every inflated item goes into the popup whatever its showAsAction flag, where the
        // library shows items flagged ifRoom or always as icons in the bar.
        overflow.setVisibility(menu.getMenu().size() > 0 ? VISIBLE : GONE);
    }

    public void setSearchFocused(boolean focused) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focused) {
            searchInput.requestFocus();
            imm.showSoftInput(searchInput, 0);
        } else {
            clearSearchFocus();
        }
    }

    public void clearSearchFocus() {
        searchInput.clearFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    public void showProgress() {
        progress.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        progress.setVisibility(GONE);
    }
}
