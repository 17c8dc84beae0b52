/*
 * A multi-value autocomplete field whose entries are separated by semicolons, with a way to force
 * the suggestion drop-down open. filterAndShow focuses the field, raises filterRequested and
 * starts filtering on the whole text. onFilterComplete opens the drop-down only when such a
 * request is pending, then clears the flag. performCompletion keeps performingCompletion true
 * while the superclass inserts a chosen suggestion, so code called during that insertion can tell
 * it apart from typing. The constructor installs the semicolon tokenizer, opts out of autofill on
 * API 26 and later, and sets the IME action to next.
 */
package com.c2s.formlib.core.controls;

import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.MultiAutoCompleteTextView;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

public class AutoCompleteTextView extends AppCompatMultiAutoCompleteTextView {

    /**
     * Raised by filterAndShow and consumed by the next onFilterComplete, so only an explicitly
     * requested filter can open the drop-down from there.
     */
    private boolean filterRequested;
    private boolean performingCompletion;

    /**
     * Tokens are separated by ';', leading spaces are skipped.
     */
    public static class SemicolonTokenizer
            implements MultiAutoCompleteTextView.Tokenizer {

        /**
         * Walks back to just after the previous ';' (or to 0), then skips spaces without passing
         * the cursor. Example: "a; bc" with cursor 5 walks back to 2, skips the space and returns
         * 3.
         */
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;

            while (i > 0 && text.charAt(i - 1) != ';') {
                i--;
            }
            while (i < cursor && text.charAt(i) == ' ') {
                i++;
            }

            return i;
        }

        /**
         * Returns the index of the first ';' at or after the cursor, or the text length when there
         * is none, so the last entry runs to the end.
         */
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            int len = text.length();

            while (i < len) {
                if (text.charAt(i) == ';') {
                    return i;
                } else {
                    i++;
                }
            }

            return len;
        }

        /**
         * Trailing spaces are ignored only when checking for an existing ';'. Example: "x; " is
         * returned unchanged, while "abc" becomes "abc; ".
         */
        public CharSequence terminateToken(CharSequence text) {
            if (text == null) {
                return "";
            }
            int i = text.length();

            while (i > 0 && text.charAt(i - 1) == ' ') {
                i--;
            }

            if (i > 0 && text.charAt(i - 1) == ';') {
                return text;
            } else {
                if (text instanceof Spanned) {
                    // Spans are copied onto the extended text so the styling of a chosen
                    // suggestion survives the appended separator.
                    SpannableString sp = new SpannableString(text + "; ");
                    TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                            Object.class, sp, 0);
                    return sp;
                } else {
                    return text + "; ";
                }
            }
        }
    }

    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
    }

    public void filterAndShow() {
        if (!hasFocus()) {
            requestFocus();
        }

        filterRequested = true;
        performFiltering(getText(), 0);
    }

    public boolean getPerformingCompletion() {
        return performingCompletion;
    }

    @Override
    public void onFilterComplete(int count) {
        super.onFilterComplete(count);

        // A pending request opens the list only when there are results, the current token is long
        // enough, the view and window have focus, and the list is not already open.
        if (count > 0
                && enoughToFilter()
                && hasFocus()
                && hasWindowFocus()
                && filterRequested
                && !isPopupShowing()) {
            showDropDown();
        }

        // Cleared even when nothing is shown, so filtering started later by typing cannot reuse an
        // old request.
        filterRequested = false;
    }

    public void performCompletion() {
        performingCompletion = true;
        super.performCompletion();
        performingCompletion = false;
    }

    public void removeTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);
    }

    private void initialize(Context context) {
        this.setTokenizer(new AutoCompleteTextView.SemicolonTokenizer());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
        }

        setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }

    public AutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }
}
