/*
 * A weighted input field fills the row beside a cancel label that stays hidden until the field
 * gains focus. Three paths report to OnSearchListener: in instant state the text watcher reports
 * every edit, the keyboard's search key reports the current text in either state, and the cancel
 * label reports onSearchCancel. Without a listener, cancel calls hideInputStatus itself. The state
 * starts as STATE_SUBMIT.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Search bar: an input field and a cancel button that appears while the field is in use. In
 * {@link #STATE_INSTANT} (state 3) every text change is reported; otherwise the text is reported
 * when the keyboard's search key is pressed. Cancel reports {@link OnSearchListener#onSearchCancel()}.
 */
public class SearchBarWidgetStyle2 extends LinearLayout {

    /** Report the text when the search key is pressed. */
    public static final int STATE_SUBMIT = 1;
    /** Report every change of the text. */
    public static final int STATE_INSTANT = 3;

    public interface OnSearchListener {
        void onSearchChange(String text);

        void onSearchCancel();
    }

    /**
     * Changes only the cancel label's text.
     */
    public enum SearchViewType {
        /** Text cancel button "取消". */
        DefaultStyle,
        /** Compact close button "×". */
        NewCloseStyle
    }

    /**
     * Public, so callers may reach the field directly and bypass these methods.
     */
    public EditText mSearchEditText;
    private final TextView cancelButton;
    private OnSearchListener onSearchListener;
    /**
     * Only equality with STATE_INSTANT is tested, so any other value behaves as submit mode.
     */
    private int state = STATE_SUBMIT;

    public SearchBarWidgetStyle2(Context context) {
        this(context, null);
    }

    public SearchBarWidgetStyle2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density);
        // Vertical padding is half the horizontal: 8 dp at the sides and 4 dp at top and bottom.
        setPadding(pad, pad / 2, pad, pad / 2);

        mSearchEditText = new EditText(context);
        mSearchEditText.setSingleLine(true);
        mSearchEditText.setHint("搜索");
        // Makes the keyboard show a search key whose action id reaches the editor listener below.
        mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(4 * density);
        mSearchEditText.setBackgroundDrawable(bg);
        mSearchEditText.setPadding(pad, pad / 2, pad, pad / 2);
        // Width 0 with weight 1 gives the field all space left beside the cancel label.
        addView(mSearchEditText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        cancelButton = new TextView(context);
        cancelButton.setText("取消");
        cancelButton.setPadding(pad, 0, 0, 0);
        cancelButton.setVisibility(GONE);
        addView(cancelButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // In instant state, setText("") from clearEditText or hideInputStatus also lands
                // here and reports an empty string.
                if (state == STATE_INSTANT && onSearchListener != null) {
                    onSearchListener.onSearchChange(s.toString());
                }
            }
        });
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key reports in either state; returning true marks the action handled,
                // and other action ids fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && onSearchListener != null) {
                    onSearchListener.onSearchChange(getInputContent());
                    return true;
                }
                return false;
            }
        });
        mSearchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus only shows the label; losing focus does not hide it, and only
                // hideInputStatus does.
                if (hasFocus) {
                    cancelButton.setVisibility(VISIBLE);
                }
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the bar leaves its text, focus and label as they are; only
                // without one does it reset itself.
                if (onSearchListener != null) {
                    onSearchListener.onSearchCancel();
                } else {
                    hideInputStatus();
                }
            }
        });
    }

    public void setOnSearchListener(OnSearchListener listener) {
        this.onSearchListener = listener;
    }

    /** {@link #STATE_INSTANT} (3) or {@link #STATE_SUBMIT}. */
    public void setSearchBarState(int state) {
        // Stored as given, with no check of the value.
        this.state = state;
    }

    public void setSearchInputStyle(SearchViewType type) {
        // Any other value, null included, gives the "取消" label.
        cancelButton.setText(type == SearchViewType.NewCloseStyle ? "×" : "取消");
    }

    public void setMSearchEditTextHint(String hint) {
        mSearchEditText.setHint(hint);
    }

    public String getInputContent() {
        return mSearchEditText.getText().toString();
    }

    public void clearEditText() {
        mSearchEditText.setText("");
    }

    /** Leaves input mode: clears the text, drops focus, hides the keyboard and the cancel button. */
    public void hideInputStatus() {
        // Clearing the text comes first, so in instant state the listener hears "" while the field
        // still has focus.
        mSearchEditText.setText("");
        mSearchEditText.clearFocus();
        cancelButton.setVisibility(GONE);
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, and then the keyboard is left as it is.
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
        }
    }
}
