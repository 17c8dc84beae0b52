/*
 * Shows a container field as one button; tapping it opens a ValidationDialogFragment that lists
 * the container's children. The dialog's listener is the GroupItem field, and the dialog is tagged
 * with the field's full id. The constructor picks up a dialog the fragment manager still holds
 * under that tag, so applyDialogValue can pass validation state to it after the view is rebuilt. A
 * summary, built from the field as HTML and flattened to one line of plain text, appears only when
 * the descriptor's summary flag is set. getVisible also sets the button's background tint.
 */
package com.c2s.formlib.core.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.c2s.formlib.model.items.DialogDesc;
import action.dialog.ValidationDialogFragment;
import app.form.field.BaseField;
import app.form.field.ContainerField;
import app.form.field.FormUnit;
import app.form.field.GroupItem;
import app.form.field.ValidationState;
import app.resources3.AnimRes;
import app.resources3.ColorRes;
import app.resources3.DrawableRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;
import app.resources3.StyleRes;

import java.util.List;

public class DialogFieldView extends ContainerView implements View.OnClickListener {

    private Button dialogButton;
    /**
     * Null until the button is tapped or a kept dialog is found; applyDialogValue does nothing
     * while it is null or not visible.
     */
    private ValidationDialogFragment dialogFragment;

    public DialogFieldView(Context context, BaseField template) {
        super(context, template);

        LayoutInflater.from(context).inflate(LayoutRes.dialog_field_view, this);

        dialogButton = findViewById(ResourceIds.dialog_button);
        dialogButton.setTextAppearance(context, StyleRes.dialog_button_text);
        dialogButton.setOnClickListener(this);
        // The summary area is shown or hidden by the descriptor's summary flag, so the descriptor
        // must be a DialogDesc.
        setSummaryVisible(((DialogDesc) getDescriptor()).summary);

        applyDefaultLayout();
        initLabel(ResourceIds.dialog_label);
        initHelpIcon(ResourceIds.dialog_help);
        initRequiredIndicator(ResourceIds.dialog_required_indicator);
        initImportanceIcon(ResourceIds.dialog_importance);

        // A dialog kept by the fragment manager under the field's full id is reattached here and
        // given the current validation state. This is the same tag onClick uses.
        Fragment f = ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentByTag(template.getFullId());
        if (f != null) {
            dialogFragment = (ValidationDialogFragment) f;
            // The field is cast to GroupItem to read its validation state; the state reaches the
            // dialog only if the dialog is visible.
            applyDialogValue(((GroupItem) template).getBaseValidationState());
        }
    }

    @Override
    public void refreshSummary() {

        // Without the summary flag the summary area is left untouched.
        if (!this.getDescriptor().summary) {
            return;
        }
        setVisibilitySummary(View.VISIBLE);
        // summary starts empty, so the text shown always comes from buildSummary.
        String summary = "";
        if (TextUtils.isEmpty(summary)) {
            summary = buildSummary();
        }
        setResume(summary);
    }

    /**
     * appendSummary fills a builder for the field, and the result is parsed as HTML. On API 24 and
     * later the flags add line breaks after divs, lists and headings. Every newline is then
     * removed on both paths, so the summary is one line. Returns an empty string when the flag is
     * off or nothing was appended.
     */
    public String buildSummary() {
        if (!getDescriptor().summary) {
            return "";
        }
        StringBuilder retour = new StringBuilder();
        appendSummary(retour, field);
        String stringSummary = retour.toString();
        String summary = "";

        if (!TextUtils.isEmpty(stringSummary)) {
            summary = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    Html.fromHtml(stringSummary, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING)
                            .toString()
                            .replaceAll("\n", "")
                    : Html.fromHtml(stringSummary).toString().replaceAll("\n", "");

        }

        return summary;
    }

    public void applyDialogValue(final ValidationState validationState) {
        if (dialogFragment != null && dialogFragment.isVisible()) {
            dialogFragment.updateStatus(validationState);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tap creates a new dialog and replaces the stored reference. The dialog gets the
        // descriptor label, the children and the current read-only state.
        String label = ((DialogDesc) field.getDescriptor()).label;
        List<FormUnit> fields = ((ContainerField) field).getChildren();
        dialogFragment = new ValidationDialogFragment(label, fields, isEffectivelyReadOnly());
        dialogFragment.setListener((GroupItem) field);
        dialogFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), field.getFullId());
    }

    @Override
    public void validate() {
        dialogButton.requestFocus();
        Animation a = AnimationUtils.loadAnimation(getContext(), AnimRes.field_highlight);
        a.setAnimationListener(new Animation.AnimationListener() {
            private int frames = 5;

            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
                if (this.frames-- <= 0) {
                    dialogButton.clearAnimation();
                }
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        dialogButton.startAnimation(a);
    }

    @Override
    public void setResume(String value) {
        if (!this.getDescriptor().summary) {
            return;
        }
        super.setResume(value);
    }

    /**
     * A null visibility is returned without touching the button. Otherwise each call resets the
     * same background and tints it with the on colour when visible and the off colour when not.
     */
    @Override
    public Boolean getVisible() {
        Boolean visible = super.getVisible();
        if (visible == null) {
            return visible;
        }
        if (visible) {
            this.dialogButton.setBackgroundResource(DrawableRes.dialog_button_background);
            this.dialogButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(ColorRes.dialog_button_tint_on)));
        } else {
            this.dialogButton.setBackgroundResource(DrawableRes.dialog_button_background);
            this.dialogButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(ColorRes.dialog_button_tint_off)));
        }
        return visible;
    }

}
