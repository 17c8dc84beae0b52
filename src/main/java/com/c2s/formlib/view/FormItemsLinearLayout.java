/*
 * A LinearLayout whose children's saved view state passes through BundleStore on both save and
 * restore, with log markers around each step.
 */
package com.c2s.formlib.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

import store.BundleStore;

import app.crashlog.CrashLogger;

public class FormItemsLinearLayout extends LinearLayout {

    public FormItemsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // The children restore from the container returned by BundleStore.restoreState for this
        // view, not directly from the one passed in.
        CrashLogger.getInstance().logNotice("FormItemsLinearLayout", "dispatchRestoreInstanceState DEBUT");

        // Restaure les éléments du formulaire à partir du container de sauvegarde
        super.dispatchRestoreInstanceState(BundleStore.getInstance(this.getContext()).restoreState(this, container));
        CrashLogger.getInstance().logNotice("FormItemsLinearLayout", "dispatchRestoreInstanceState FIN");
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> outState) {
        SparseArray<Parcelable> container;

        CrashLogger.getInstance().logNotice("FormItemsLinearLayout", "dispatchSaveInstanceState DEBUT");

        //Enregistre chaque element du formulaire dans le container
        container = new SparseArray<Parcelable>();
        // The children write into this private container rather than outState;
        // BundleStore.saveState then receives this view, outState and the container.
        super.dispatchSaveInstanceState(container);

        BundleStore.getInstance(this.getContext()).saveState(this, outState, container);

        CrashLogger.getInstance().logNotice("FormItemsLinearLayout", "dispatchSaveInstanceState FIN");
    }
}
