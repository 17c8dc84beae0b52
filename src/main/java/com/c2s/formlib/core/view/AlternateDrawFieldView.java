/*
 * Inflates a separate layout for the drawing field and switches it to signature mode, so it reuses
 * DrawFieldView's tap and attachment-limit handling.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.view.LayoutInflater;

import app.form.field.BaseField;
import app.resources3.LayoutRes;

public class AlternateDrawFieldView extends DrawFieldView {
    public AlternateDrawFieldView(Context context, BaseField item) {
        super(context, item);
        // Set after super() returns, so it overrides the Draw mode that the DrawFieldView
        // constructor assigns.
        drawMode = DrawMode.Signature;
    }

    @Override
    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes.m0, this);
    }

}
