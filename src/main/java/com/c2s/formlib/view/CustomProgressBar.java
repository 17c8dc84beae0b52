/*
 * Shows a progress bar next to a scrollable message and switches between two states. The busy
 * state shows the bar with black text at the layout's size. The error state hides the bar and
 * shows red text at the error dimension.
 */
package com.c2s.formlib.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import resources.DimenRes;
import app.resources3.ResourceIds;
import app.resources3.LayoutRes;
import app.resources3.StringRes;

public class CustomProgressBar extends FrameLayout {
    private TextView textView;
    private ProgressBar progressBar;
    private ScrollView scrollView;
    /**
     * Pixel size read from the layout during init, so setText can undo the size that setTextError
     * sets.
     */
    private float defaultTextSize;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Skipped in the layout editor, which leaves every view field null.
        if (!isInEditMode()) {
            init(context);
        }
    }

    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(LayoutRes.custom_progress_bar, this, true);

        textView = (TextView) rootView.findViewById(ResourceIds.progress_text);
        progressBar = (ProgressBar) rootView.findViewById(ResourceIds.progress_bar);
        scrollView = (ScrollView) rootView.findViewById(ResourceIds.progress_scroll);
        defaultTextSize = textView.getTextSize();

        // Starts in the busy state with the bar and the default message shown.
        setText(getResources().getString(StringRes.progress_default_text));
    }

    private void setTextVisible(boolean isVisible) {
        int visibility;

        // GONE hides the scroll container and its text without keeping their space.
        visibility = isVisible ? View.VISIBLE : View.GONE;

        scrollView.setVisibility(visibility);
        textView.setVisibility(visibility);
    }

    public void setProgressBarVisible(boolean isVisible) {

        progressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setText(String text) {
        setProgressBarVisible(true);
        setTextVisible(true);
        textView.setText(text);
        textView.setTextColor(Color.BLACK);
        // The pixel unit matches getTextSize, which returns pixels; a scaled unit here would scale
        // the size a second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
    }

    public void setTextError(String text) {
        setProgressBarVisible(false);
        setTextVisible(true);
        textView.setText(text);

        textView.setTextColor(Color.RED);
        // getDimension already returns pixels, hence the pixel unit below.
        float customSize = getResources().getDimension(DimenRes.error_text_size);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, customSize);
    }
}
