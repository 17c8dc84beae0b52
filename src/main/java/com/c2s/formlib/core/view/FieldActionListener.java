/*
 * Callback contract for a field view's input: a value bound to an EditText, and clicks on three
 * icons.
 */
package com.c2s.formlib.core.view;

import android.widget.EditText;
import android.widget.ImageView;

public interface FieldActionListener {

    void onTextBound(String value, EditText inputTarget);

    void onPrimaryIconClick(ImageView iconView);

    void onSecondaryIconClick(ImageView iconView);

    void onTertiaryIconClick(ImageView iconView);
}
