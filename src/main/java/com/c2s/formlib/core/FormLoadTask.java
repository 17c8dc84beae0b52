/*
 * Loads a form by name in a background task and reports the outcome to an optional listener.
 * doInBackground calls Form.loadForm with the stored name, template provider and current listener.
 * onSuccess forwards the form and onError forwards the exception, each only when a listener is
 * set.
 */
package com.c2s.formlib.core;

import com.c2s.formlib.model.Form;
import com.c2s.formlib.model.TemplateProvider;

import java.io.IOException;

import tasks.BackgroundTask;

public class FormLoadTask extends BackgroundTask<Form> {
    private FormLoadListener listener;
    private String formName;
    private TemplateProvider templateProvider;

    public FormLoadTask(String formName, TemplateProvider templateProvider) {
        this.formName = formName;
        this.templateProvider = templateProvider;
    }

    @Override
    protected void onError(Exception exc) {
        // Reads the field once so the null check and the call use the same reference.
        FormLoadListener formLoadListener = this.listener;
        if (formLoadListener != null) {
            formLoadListener.onError(exc);
        }
    }

    @Override
    protected Form doInBackground() throws IOException {
        // The listener is read when loading runs, so it is null here if setListener has not been
        // called yet.
        return Form.loadForm(this.formName, this.templateProvider, this.listener);
    }

    public void setListener(FormLoadListener formLoadListener) {
        this.listener = formLoadListener;
    }

    @Override
    protected void onSuccess(Form form) {
        FormLoadListener formLoadListener = this.listener;
        if (formLoadListener != null) {
            formLoadListener.onFormReady(form);
        }
    }
}
