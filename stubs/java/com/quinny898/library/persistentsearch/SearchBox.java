/*
 * Stand-in for the persistentsearch library's SearchBox: a plain view built in code. A bar holds
 * an optional menu button, the text field (the logo text is its hint), a small progress
 * indicator, an optional microphone button and a clear button; under it a list of result rows.
 * Typing reports onSearchTermChanged, the keyboard's search key onSearch, a tap on a row
 * onResultClick. The clear button empties the text (onSearchCleared) or, when already empty,
 * hides the results (onSearchClosed). updateResults shows the results added since the last
 * clearSearchable, as they are.
 */
package com.quinny898.library.persistentsearch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Unlike the library, whose closed box shows a separate logo view and opens into the text field
 * with an animation, this keeps the text field always in view and has no animation. setLogoText
 * only sets the field's hint.
 */
public class SearchBox extends LinearLayout {

    public static final int VOICE_RECOGNITION_CODE = 1234;

    public interface MenuListener {
        void onMenuClick();
    }

    public interface SearchListener {
        void onSearchOpened();

        void onSearchCleared();

        void onSearchClosed();

        void onSearchTermChanged(String term);

        void onSearch(String result);

        void onResultClick(SearchResult result);
    }

    private final ImageButton menuButton;
    private final EditText editText;
    private final ProgressBar progress;
    private final ImageButton micButton;
    private final LinearLayout resultsList;
    private final ArrayList<SearchResult> searchables = new ArrayList<>();
    private MenuListener menuListener;
    private SearchListener searchListener;
    private Activity voiceActivity;

    public SearchBox(Context context) {
        this(context, null);
    }

    public SearchBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.WHITE);
        bar.setPadding(dp(4), dp(4), dp(4), dp(4));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        menuButton = iconButton(android.R.drawable.ic_menu_sort_by_size);
        menuButton.setVisibility(GONE);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onMenuClick();
                }
            }
        });
        bar.addView(menuButton);

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setIndeterminate(true);
        progress.setVisibility(GONE);
        bar.addView(progress, new LayoutParams(dp(24), dp(24)));

        micButton = iconButton(android.R.drawable.ic_btn_speak_now);
        micButton.setVisibility(GONE);
        micButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceRecognition();
            }
        });
        bar.addView(micButton);

        ImageButton clearButton = iconButton(android.R.drawable.ic_menu_close_clear_cancel);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearOrClose();
            }
        });
        bar.addView(clearButton);

        resultsList = new LinearLayout(context);
        resultsList.setOrientation(VERTICAL);
        resultsList.setBackgroundColor(Color.WHITE);
        resultsList.setVisibility(GONE);
        addView(resultsList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && searchListener != null) {
                    searchListener.onSearchOpened();
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String term = s.toString();
                if (term.length() == 0) {
                    resultsList.setVisibility(GONE);
                }
                if (searchListener != null) {
                    searchListener.onSearchTermChanged(term);
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (searchListener != null) {
                        searchListener.onSearch(editText.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /** Shows the microphone; a tap starts speech recognition for a result in the activity. */
    public void enableVoiceRecognition(Activity activity) {
        voiceActivity = activity;
        micButton.setVisibility(VISIBLE);
    }

    public void setLogoText(String text) {
        editText.setHint(text);
    }

    public void setMenuListener(MenuListener listener) {
        menuListener = listener;
        menuButton.setVisibility(listener != null ? VISIBLE : GONE);
    }

    public void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    public void showLoading(boolean show) {
        progress.setVisibility(show ? VISIBLE : GONE);
    }

    /** Puts text into the field (reported as a term change) and searches for it. */
    public void populateEditText(String text) {
        editText.setText(text);
        editText.setSelection(editText.getText().length());
        if (searchListener != null) {
            searchListener.onSearch(text);
        }
    }

    public void clearSearchable() {
        searchables.clear();
    }

    public void addSearchable(SearchResult result) {
        searchables.add(result);
    }

    /** Replaces the shown rows with the results added. */
    public void updateResults() {
        resultsList.removeAllViews();
        for (final SearchResult result : searchables) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(12), dp(10), dp(12), dp(10));
            row.setClickable(true);

            ImageView icon = new ImageView(getContext());
            if (result.icon != null) {
                icon.setImageDrawable(result.icon);
            }
            LayoutParams iconParams = new LayoutParams(dp(24), dp(24));
            iconParams.rightMargin = dp(12);
            row.addView(icon, iconParams);

            TextView title = new TextView(getContext());
            title.setText(result.title);
            title.setTextColor(Color.DKGRAY);
            row.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    resultsList.setVisibility(GONE);
                    hideKeyboard();
                    if (searchListener != null) {
                        searchListener.onResultClick(result);
                    }
                }
            });
            resultsList.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT));
        }
        resultsList.setVisibility(searchables.isEmpty() ? GONE : VISIBLE);
    }

    private void startVoiceRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            voiceActivity.startActivityForResult(intent, VOICE_RECOGNITION_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), "Speech recognition is not available",
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void clearOrClose() {
        if (editText.getText().length() > 0) {
            editText.setText("");
            if (searchListener != null) {
                searchListener.onSearchCleared();
            }
        } else {
            resultsList.setVisibility(GONE);
            editText.clearFocus();
            hideKeyboard();
            if (searchListener != null) {
                searchListener.onSearchClosed();
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private ImageButton iconButton(int drawable) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(drawable);
        button.setBackgroundColor(Color.TRANSPARENT);
        return button;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
