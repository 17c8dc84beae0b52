/*
 * Shows a date, time or date-time value as bold, non-editable text. Tapping the text opens a
 * DateTimeDialogFragment whose listener is the underlying field, and the clear button empties both
 * this view's Calendar and the field. The constructor picks a vertical or horizontal layout from
 * the descriptor's isVertical flag and from fitsInScreen. The Calendar is the view's own state:
 * getFillState and the hour, minute, day, month and year getters read it, while
 * setSelectedDateTime and onRestoreInstanceState replace it and then call refresh. refresh takes
 * its text from the field, not from the Calendar. The click and text listeners are attached only
 * by setReadOnly(false).
 */
package com.c2s.formlib.core.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.c2s.formlib.model.items.DateTimeDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.TimeDesc;
import action.dialog.DateTimeDialogFragment;
import app.form.field.BaseField;
import app.form.field.DateTimeItem;
import app.form.field.FillState;
import app.form.field.TimeFieldUnit;
import app.resources3.AnimRes;
import app.resources3.LayoutRes;
import app.resources3.ResourceIds;

import java.util.Calendar;
import java.util.Date;

public class DateTimeFieldView extends BaseFieldView implements View.OnClickListener {

    /**
     * Null means no value; the getters then return -1 and getFillState reports Empty. The
     * constructor and setSelectedDateTime store the caller's Calendar reference as given.
     */
    private Calendar selectedDateTime;
    private TextView dateText;
    private ImageView clearButton;
    /**
     * Kept so that setReadOnly(false) can remove the watcher it added on an earlier call before
     * adding a new one.
     */
    private TextWatcher textWatcher;

    public DateTimeFieldView(Context context, BaseField datetimeItem, Calendar currentDate) {
        super(context, datetimeItem);
        selectedDateTime = currentDate;

        // isFittingScreen starts equal to this false value. A descriptor that is neither
        // DateTimeDesc nor TimeDesc therefore takes the vertical layout.
        boolean isVertical = false;
        Activity activity = datetimeItem.getFormManager().getActivity();
        boolean isFittingScreen = isVertical;
        if (datetimeItem.getDescriptor() instanceof DateTimeDesc) {
            // fitsInScreen gets 2 when the type is Date and 1 for any other DateTimeDesc type; the
            // TimeDesc branch passes 3.
            int newYear = ((DateTimeDesc) datetimeItem.getDescriptor()).Type == DateTimeDesc.DateTimeType.Date ? 2 : 1;
            isVertical = ((DateTimeDesc) datetimeItem.getDescriptor()).isVertical;
            isFittingScreen = fitsInScreen(activity, newYear);
        } else if (datetimeItem.getDescriptor() instanceof TimeDesc) {
            isVertical = ((TimeDesc) datetimeItem.getDescriptor()).isVertical;
            isFittingScreen = fitsInScreen(activity, 3);
        }

        // The vertical layout is used when the descriptor asks for it or when fitsInScreen returns
        // false; the horizontal one only when neither holds.
        if (isVertical || !isFittingScreen) {
            LayoutInflater.from(context).inflate(LayoutRes.datetime_field_view_vertical, this);
        } else {
            LayoutInflater.from(context).inflate(LayoutRes.datetime_field_view_horizontal, this);
        }

        applyDefaultLayout();
        initLabel(ResourceIds.datetime_label);
        initHelpIcon(ResourceIds.datetime_help);
        initRequiredIndicator(ResourceIds.required_indicator);
        initImportanceIcon(ResourceIds.datetime_importance);

        // These lookups resolve only after the inflate above, because both ids come from whichever
        // layout was inflated.
        dateText = (TextView) findViewById(ResourceIds.datetime_text);
        clearButton = (ImageView) findViewById(ResourceIds.datetime_clear_button);

        // With focus turned off, a tap goes to the click listener set in setReadOnly instead of
        // giving the text focus.
        dateText.setFocusable(false);
        makeBold(dateText);

        // This runs last because setReadOnly uses dateText and clearButton, which are bound just
        // above.
        setReadOnly(isEffectivelyReadOnly());
    }

    /**
     * Builds a picker that matches the descriptor type and returns null when the descriptor is
     * neither type. A DateTimeDesc gets its minimum and maximum from parseDateExpression, called
     * with true for the minimum and false for the maximum. The maximum is set only if it is not
     * before a parsed minimum: with a minimum of 10 March and a maximum of 1 March, only the
     * minimum is applied. An equal minimum and maximum are both kept.
     */
    private DateTimeDialogFragment createPicker() {
        DateTimeDialogFragment picker = null;
        Calendar currentDate = selectedDateTime;
        FieldDesc desc = field.getDescriptor();
        if (desc instanceof DateTimeDesc) {
            // For a DateTimeDesc the field must be a DateTimeItem, because it is cast here and
            // becomes the picker's listener.
            DateTimeItem item = (DateTimeItem) field;
            DateTimeDesc datetimeDesc = ((DateTimeDesc) desc);
            DateTimeDesc.DateTimeType type = datetimeDesc.Type;
            TimeDesc.DisplayTimeMode dtMode = datetimeDesc.TimeDisplayMode;
            picker = new DateTimeDialogFragment(currentDate, desc.label, type, dtMode);
            picker.setListener(item);
            Date minDate = null;
            if (!TextUtils.isEmpty(datetimeDesc.DateMin)) {
                minDate = item.parseDateExpression(datetimeDesc.DateMin, true);
                if (minDate != null) {
                    picker.setMinDate(minDate);
                }
            }
            if (!TextUtils.isEmpty(datetimeDesc.DateMax)) {
                Date maxDate = item.parseDateExpression(datetimeDesc.DateMax, false);
                if (maxDate != null && (minDate == null || maxDate.after(minDate) || maxDate.equals(minDate))) {
                    picker.setMaxDate(maxDate);
                }
            }
        } else if (desc instanceof TimeDesc) {
            TimeDesc timeDesc = ((TimeDesc) desc);
            TimeDesc.DefaultTime timeMode = timeDesc.InitTime;
            TimeDesc.DisplayTimeMode dtMode = timeDesc.TimeDisplayMode;
            picker = new DateTimeDialogFragment(currentDate, desc.label, timeMode, dtMode);
            // For a TimeDesc the field is cast to TimeFieldUnit, which receives the picked time.
            picker.setListener((TimeFieldUnit) field);
        }
        return picker;
    }

    /**
     * Returns the 24-hour hour (0 to 23), or -1 when nothing is selected.
     */
    public int getCurrentHour() {
        if (selectedDateTime != null) {
            return selectedDateTime.get(Calendar.HOUR_OF_DAY);
        }
        return -1;
    }

    public int getCurrentMinute() {
        if (selectedDateTime != null) {
            return selectedDateTime.get(Calendar.MINUTE);
        }
        return -1;
    }

    public int getDayOfMonth() {
        if (selectedDateTime != null) {
            return selectedDateTime.get(Calendar.DAY_OF_MONTH);
        }
        return -1;
    }

    /**
     * Calendar.MONTH counts from 0, so the +1 makes January return 1 and December 12.
     */
    public int getMonth() {
        if (selectedDateTime != null) {
            return selectedDateTime.get(Calendar.MONTH) + 1;
        }
        return -1;
    }

    public Calendar getSelectedDateTime() {
        return selectedDateTime;
    }

    public int getYear() {
        if (selectedDateTime != null) {
            return selectedDateTime.get(Calendar.YEAR);
        }
        return -1;
    }

    /**
     * Only the Calendar decides this; the text shown plays no part.
     */
    @Override
    public FillState getFillState() {
        if (getSelectedDateTime() != null) {
            return FillState.Filled;
        } else {
            return FillState.Empty;
        }
    }

    @Override
    public void onClick(View v) {
        // The picker is shown only once the activity has reached RESUMED; earlier, the tap does
        // nothing. It is tagged with the field's full id, which onSaveInstanceState uses to find
        // it again.
        if (v.getId() == ResourceIds.datetime_text) {
            DialogFragment f = createPicker();
            FragmentActivity activity = (FragmentActivity) getContext();
            if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                f.show(activity.getSupportFragmentManager(), field.getFullId());
            }
        } else if (v.getId() == ResourceIds.datetime_clear_button) {
            // Clearing resets the view's Calendar and the field by descriptor type, then empties
            // the text, which fires the watcher when it is attached.
            selectedDateTime = null;
            if (field.getDescriptor() instanceof DateTimeDesc) {
                ((DateTimeItem) field).clearSelection();
            } else {
                ((TimeFieldUnit) field).resetValue();
            }
            dateText.setText("");
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // -1 is the marker written by onSaveInstanceState for no value. Any other stored value is
        // rebuilt into a new Calendar from Calendar.getInstance.
        Bundle save = (Bundle) state;
        Parcelable superState = save.getParcelable("superState");
        long selectedDateInMs = save.getLong("SELECTED_DATE_IN_MS",-1);
        if (selectedDateInMs != -1) {
            selectedDateTime = Calendar.getInstance();
            selectedDateTime.setTimeInMillis(selectedDateInMs);
        }
        else {
            selectedDateTime = null;
        }
        // refresh runs before the superclass restores its own state.
        refresh();
        super.onRestoreInstanceState(superState);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        FragmentActivity fragmentActivity = (FragmentActivity) getContext();
        DateTimeDialogFragment f = null;
        // The picker shown for this field loses its listener before state is saved. It then no
        // longer reports to this field.
        Fragment f2 = fragmentActivity.getSupportFragmentManager().findFragmentByTag(field.getFullId());
        if (f2 != null) {
            f = (DateTimeDialogFragment) f2;
            f.setListener(null);
        }

        Bundle save = new Bundle();
        Parcelable superState = super.onSaveInstanceState();
        save.putParcelable("superState", superState);
        // Stores the instant in milliseconds, or -1 when there is none, which
        // onRestoreInstanceState reads back as null.
        save.putLong("SELECTED_DATE_IN_MS",selectedDateTime != null ? selectedDateTime.getTimeInMillis() : -1);
        return save;
    }

    @Override
    public void validate() {
        // Moves focus to the text and plays the highlight animation. The listener starts at 5 and
        // decrements after each comparison, so the test first passes on the sixth repeat, when the
        // animation is cleared.
        dateText.requestFocus();
        Animation a = AnimationUtils.loadAnimation(getContext(), AnimRes.field_highlight);
        a.setAnimationListener(new Animation.AnimationListener() {
            private int frames = 5;

            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
                if (this.frames-- <= 0) {
                    dateText.clearAnimation();
                }
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        dateText.startAnimation(a);
    }

    @Override
    public void refresh() {
        super.refresh();
        String displayText;
        // The text comes from the field, not from selectedDateTime.
        if (field.getDescriptor() instanceof DateTimeDesc) {
            displayText = ((DateTimeItem) field).formatDisplayText();
        } else {
            displayText = ((TimeFieldUnit) field).getDisplayTime();
        }
        // setText runs only when the text differs, so an unchanged refresh does not trigger the
        // watcher.
        if (dateText.getText().toString().compareTo(displayText) != 0) {
            dateText.setText(displayText);
        }
    }

    @Override
    public void setReadOnly(boolean isReadonly) {
        // Disabling the text and hiding the clear button block taps; listeners added by an earlier
        // setReadOnly(false) stay attached.
        if (isReadonly) {
            dateText.setEnabled(false);
            clearButton.setVisibility(View.GONE);
        } else {
            dateText.setEnabled(true);
            // Each call with false replaces the previous watcher and click listeners.
            dateText.removeTextChangedListener(textWatcher);
            textWatcher = new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    // Every text change reports to the field's updater, including changes made by
                    // refresh and by the clear button.
                    field.getUpdater().markChanged(false);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

            };
            dateText.addTextChangedListener(textWatcher);
            clearButton.setVisibility(View.VISIBLE);
            dateText.setOnClickListener(this);
            clearButton.setOnClickListener(this);
        }
    }

    /**
     * refresh reads its text from the field, so the shown text changes only if the field's value
     * changed as well.
     */
    public void setSelectedDateTime(Calendar date) {
        selectedDateTime = date;
        refresh();
    }
}
