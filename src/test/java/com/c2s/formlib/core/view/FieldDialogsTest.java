/*
 * Drives the dialogs and lists that field views open, using forms built by FieldViewsTest.build:
 * the date picker, the popup combo list, the validation dialog and the autocomplete dropdown. Each
 * test clicks the control that opens a dialog and then fetches the dialog fragment by tag through
 * shown. The tag is the field's full id, or the plain id "g" for the top-level Dialog field.
 * Because shown idles the main looper first, queued fragment commits and dismissals have run, so a
 * null result means the dialog is closed. Values are then read back from the field view or from
 * the form context.
 */
package com.c2s.formlib.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.c2s.formlib.core.FormManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import action.dialog.DateTimeDialogFragment;
import action.dialog.ValidationDialogFragment;
import app.core.TestApplication;
import app.crashlog.CrashLogger;
import app.crashlog.LoggerRegistry;
import app.form.field.AutoCompleteFieldItem;
import app.form.field.BaseField;
import app.form.field.ContainerField;
import app.form.field.FillState;
import app.form.field.RepeatableGroupField;
import app.resources3.ResourceIds;

/** The dialogs and lists field views open: date picker, popup list, validation dialog, suggestions. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class FieldDialogsTest {

    /**
     * A fresh activity per test, so each test starts with an empty fragment manager and every tag
     * lookup sees only that test's dialogs.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() {
        // Set before the activity and form are built, so any code that logs through the registry
        // during a test finds a logger.
        LoggerRegistry.setLogger(CrashLogger.getInstance());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Idles the main looper so pending fragment transactions are applied, then returns the
     * fragment under tag, or null; the unchecked cast means a fragment of the wrong type fails
     * only when the result is assigned.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T shown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Each row is a container whose children follow the template's items; these templates give a
     * row a single item, so index 0 is the date cell.
     */
    private static BaseField cell(BaseField row) {
        return (BaseField) ((ContainerField) row).getChildren().get(0);
    }

    @Test
    public void datePickerOfARepeatableRowIsShownAndFoundUnderThatRowsFieldTag() throws IOException {
        // Each row of this group holds one DateTime cell; at most 5 rows are allowed, and the test
        // adds 2.
        FormManager manager = FieldViewsTest.build(activity, "[{'fieldType':'RepeatableGroup','id':'rows','maxRow':5,"
                + "'items':[{'fieldType':'DateTime','id':'d','label':'When','type':'Date','initDate':'Undefined'}]}]", 0, null);
        List<BaseField> rows = ((RepeatableGroupField) manager.getManager("rows")).addNewRows(2, null, false);
        BaseField first = cell(rows.get(0)), second = cell(rows.get(1));
        // The picker is tagged with the cell's full id, so two rows sharing one id would make the
        // lookups below ambiguous.
        assertNotEquals(first.getFullId(), second.getFullId());

        DateTimeFieldView view = (DateTimeFieldView) second.getView();
        view.findViewById(ResourceIds.datetime_text).performClick();
        DateTimeDialogFragment picker = shown(second.getFullId());
        // Opening the second row's picker puts nothing under the first row's tag.
        assertNull(shown(first.getFullId()));
        ((DatePicker) picker.getView().findViewById(ResourceIds.DATE_PICKER)).updateDate(2024, 2, 5);
        picker.getView().findViewById(ResourceIds.OK_BUTTON).performClick();
        assertEquals(5, view.getDayOfMonth());
        assertEquals(3, view.getMonth());
        assertNull(((DateTimeFieldView) first.getView()).getSelectedDateTime());

        // Saving the view's state detaches the picker open for it: a later OK no longer reaches the field.
        view.findViewById(ResourceIds.datetime_text).performClick();
        picker = shown(second.getFullId());
        ((DatePicker) picker.getView().findViewById(ResourceIds.DATE_PICKER)).updateDate(2025, 0, 1);
        // Saving state happens after the new date is chosen but before OK, so the year stays at
        // 2024 from the first pick instead of becoming 2025.
        view.onSaveInstanceState();
        picker.getView().findViewById(ResourceIds.OK_BUTTON).performClick();
        assertEquals(2024, view.getYear());
    }

    @Test
    public void popupComboListsItsChoicesFiltersThemAndTakesTheTappedOne() throws IOException {
        // A popup combo with the two CHOICES; the list holds 3 rows, one more than the choices,
        // and position 0 is the row that clears the value.
        FormManager manager = FieldViewsTest.build(activity, "[{'fieldType':'Combo','id':'c','label':'Colour','isPopup':true,"
                + FieldViewsTest.CHOICES + "}]", 0, null);
        BaseField field = manager.getManager("c");
        ComboView view = (ComboView) field.getView();
        Spinner spinner = FieldViewsTest.find(view, Spinner.class, new ArrayList<>()).get(0);
        // A touch-up on the spinner opens the PopupDialog under the field's full id rather than
        // the spinner's own dropdown.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        PopupDialog popup = shown(field.getFullId());
        ListView list = popup.getDialog().findViewById(ResourceIds.M3);
        assertEquals(3, list.getCount());

        ComponentSearch search = popup.getDialog().findViewById(ResourceIds.N3);
        ((EditText) search.findViewById(ResourceIds.search_field)).setText("BLU");
        search.findViewById(ResourceIds.search_button).performClick();
        // The query "BLU" differs in case from the label "Blue" and still narrows the list, from 3
        // rows to 2.
        assertEquals(2, list.getCount());
        search.findViewById(ResourceIds.search_clear).performClick();
        // The count is only back to 3 after the looper is idled, so the unfiltered list is
        // restored through posted work, not during the click.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getCount());

        // Position 2 is Blue, after the clearing row at 0 and Red at 1; the chosen label becomes
        // both the view's label and the form value.
        list.performItemClick(null, 2, 2);
        assertEquals("Blue", view.getSelectedLabel());
        assertEquals("Blue", manager.getFormContext().getValAsText("c"));
        // Taking a row also dismisses the popup.
        assertNull(shown(field.getFullId()));

        // Opened again, the list clears the value from its first row.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        popup = shown(field.getFullId());
        ((ListView) popup.getDialog().findViewById(ResourceIds.M3)).performItemClick(null, 0, 0);
        assertEquals(FillState.Empty, view.getFillState());
    }

    @Test
    public void validationDialogKeepsTheValuesOnConfirmAndDropsThemOnCancel() throws IOException {
        // A Dialog field wraps its Text child behind a button; the ValidationDialogFragment it
        // opens is tagged with the field id "g".
        FormManager manager = FieldViewsTest.build(activity, "[{'fieldType':'Dialog','id':'g','label':'Details',"
                + "'items':[{'fieldType':'Text','id':'a','label':'Note'}]}]", 0, null);
        View button = ((View) manager.getManager("g").getView()).findViewById(ResourceIds.dialog_button);

        button.performClick();
        ValidationDialogFragment dialog = shown("g");
        FieldViewsTest.find(dialog.getView(), EditText.class, new ArrayList<>()).get(0).setText("Leak");
        // Confirm writes the edited text into the form context and closes the dialog.
        dialog.getView().findViewById(ResourceIds.CONFIRM_BUTTON).performClick();
        assertNull(shown("g"));
        assertEquals("Leak", manager.getFormContext().getValAsText("a"));

        button.performClick();
        dialog = shown("g");
        FieldViewsTest.find(dialog.getView(), EditText.class, new ArrayList<>()).get(0).setText("Flood");
        // Cancel discards "Flood", so the value confirmed before, "Leak", stays.
        dialog.getView().findViewById(ResourceIds.CANCEL_BUTTON).performClick();
        assertNull(shown("g"));
        assertEquals("Leak", manager.getFormContext().getValAsText("a"));
    }

    @Test
    public void aValidationDialogOpenWhenTheScreenTurnsIsShownAgain() throws IOException {
        // The controller is kept so the activity can be recreated later in the test.
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FormManager manager = FieldViewsTest.build(controller.get(), "[{'fieldType':'Dialog','id':'g','label':'Details',"
                + "'items':[{'fieldType':'Text','id':'a','label':'Note'}]}]", 0, null);
        ((View) manager.getManager("g").getView()).findViewById(ResourceIds.dialog_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate tears the activity down and builds a new one; the fragment manager restores the
        // dialog under the same tag, and its confirm button is visible again.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = controller.get().getSupportFragmentManager().findFragmentByTag("g");
        assertTrue(dialog.getView().findViewById(ResourceIds.CONFIRM_BUTTON).isShown());
    }

    /** Both dialogs inflate the same layout: each shows only the two buttons it handles, and each of them closes it. */
    @Test
    public void everyButtonADialogShowsClosesIt() throws IOException {
        // One Dialog field and one DateTime field; openers[0] and openers[1] map to the tags "g"
        // and "d" in the loop below.
        FormManager manager = FieldViewsTest.build(activity, "[{'fieldType':'Dialog','id':'g','label':'Details','items':[{'fieldType':'Text','id':'a'}]},"
                + "{'fieldType':'DateTime','id':'d','label':'When','type':'Date','initDate':'Undefined'}]", 0, null);
        View[] openers = {((View) manager.getManager("g").getView()).findViewById(ResourceIds.dialog_button),
                ((View) manager.getManager("d").getView()).findViewById(ResourceIds.datetime_text)};
        for (int i = 0; i < 2; i++) {
            String tag = i == 0 ? "g" : "d";
            int shownButtons = 0;
            // Each of the four buttons is tried on a fresh opening; a hidden one is followed by a
            // manual dismiss, so the next pass starts with the dialog closed.
            for (int id : new int[]{ResourceIds.CANCEL_BUTTON, ResourceIds.CONFIRM_BUTTON, ResourceIds.RESET_BUTTON, ResourceIds.OK_BUTTON}) {
                openers[i].performClick();
                Fragment dialog = shown(tag);
                View button = dialog.getView().findViewById(id);
                if (button.isShown()) {
                    shownButtons++;
                    button.performClick();
                    assertNull(tag + " " + ((android.widget.Button) button).getText(), shown(tag));
                } else {
                    ((androidx.fragment.app.DialogFragment) dialog).dismiss();
                }
            }
            // Exactly two of the four buttons must be visible in each dialog.
            assertEquals(tag, 2, shownButtons);
        }
    }

    @Test
    public void directorySuggestionsShowInTheDropdownAndTheChosenOneFillsTheField() throws IOException {
        // A Text field with a Contact data source is built as an AutoCompleteFieldItem.
        FormManager manager = FieldViewsTest.build(activity, "[{'fieldType':'Text','id':'who','label':'Who','dataSourceType':'Contact'}]", 0, null);
        AutoCompleteFieldItem field = (AutoCompleteFieldItem) manager.getManager("who");
        AutoCompleteTextView text = ((View) field.getView()).findViewById(ResourceIds.autoCompleteView);
        // Focus is taken before the result arrives, because the test expects the dropdown to open
        // on the focused text view.
        text.requestFocus();
        // The service result is a JSON array of two suggestions, each with a title and a value;
        // single quotes are swapped for double quotes, as in build.
        field.onServiceResult("[{'title':'Alice Martin','value':'alice@acme.test'},{'title':'Bruno Roy','value':'bruno@acme.test'}]"
                .replace('\'', '"'));
        assertTrue(text.isPopupShowing());
        assertEquals(2, text.getAdapter().getCount());

        // Robolectric's latest ListPopupWindow is the dropdown; tapping row 1 stores that row's
        // value, not its title, as the field's text.
        ListView list = shadowOf(activity.getApplication()).getLatestListPopupWindow().getListView();
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("bruno@acme.test", manager.getFormContext().getValAsText("who"));
    }
}
