/*
 * Form field holding a time of day. The selected time lives in two places: the calendar field, set
 * by setValue, setValueFromReference, loadData and parcel restoring, and the DateTimeFieldView
 * once attached is true. Reads such as getFieldData, getDisplayValues and getOperatorResult2 use
 * the view when attached and fall back to valueHolder or the calendar otherwise. valueSet records
 * that a value was explicitly set or cleared and is what hasValueChanged reports. loadData fills
 * an empty holder from the description's default time, and values are exchanged as local-format
 * strings in StringFieldData.
 */
package app.form.field;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.DateTimeFieldView;
import com.c2s.formlib.core.view.FieldContainer;
import com.c2s.formlib.core.view.ValueListener;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.TimeDesc;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.StringFieldData;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import util.DateUtils;
import debug.DebugFlags;
import melvonia.EventGate;
import app.crashlog.LoggerRegistry;
import app.reference.ReferenceType;

public class TimeFieldUnit extends BaseField implements FieldContainer {

    public static final Parcelable.Creator<TimeFieldUnit> CREATOR = new Parcelable.Creator<TimeFieldUnit>() {

        @Override
        public TimeFieldUnit createFromParcel(Parcel pc) {
            return new TimeFieldUnit(pc);
        }

        @Override
        public TimeFieldUnit[] newArray(int size) {
            return new TimeFieldUnit[size];
        }
    };
    /**
     * Two-digit zero-padded hour and minute, so 9 and 5 give "09:05".
     */
    private final String timeFormat = "%02d:%02d";
    /**
     * Indique si une valeur a été positionnée sur le champ.
     */
    private boolean valueSet;
    /**
     * Null means no time. writeToParcel stores null as 0 millis, so after restoring the field
     * holds a calendar at that instant, not null.
     */
    private Calendar calendar;
    /**
     * Set only by the building constructor; after parcel restoring it stays null, so
     * defaultCalendar skips the description and parseCalendar uses the ISO-or-local date parser.
     */
    private TimeDesc timeDesc;

    public TimeFieldUnit(Parcel pc) {
        super(pc);
        // Reads must follow writeToParcel's order: base state, then the valueSet byte, then the
        // millis.
        this.valueSet = pc.readByte() != 0;
        this.calendar = Calendar.getInstance();
        this.calendar.setTimeInMillis(pc.readLong());
    }

    public TimeFieldUnit(FieldDesc fieldDesc, FormManager formManager, ContainerField fieldSettings, boolean deferredInit) {
        super(fieldDesc, formManager, fieldSettings);

        this.timeDesc = (TimeDesc) fieldDesc;
        this.valueSet = false;
        this.updater = new EventGate(getFormContext(), this);

        if (!deferredInit) {
            attachView();
        }
    }

    private void clearSelection() {
        this.calendar = null;
        // Clearing still counts as setting a value, so hasValueChanged reports true afterwards;
        // the view is only updated when attached and of the expected type.
        this.valueSet = true;
        final DateTimeFieldView timePickerView = (attached
                && (this.view instanceof DateTimeFieldView))
                ? (DateTimeFieldView) this.view
                : null;
        if (timePickerView != null) {
            timePickerView.setSelectedDateTime(null);
        }
    }

    /**
     * Retourne le Calendar initial : l'heure par défaut de la description si
     * elle existe, sinon l'heure courante, ou null si l'heure initiale est
     * indéfinie.
     */
    private Calendar defaultCalendar() {
        // Starts from the current time with seconds and milliseconds zeroed, so 14:37:52.310
        // becomes 14:37:00.000.
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        if (this.timeDesc != null) {
            // A parsable default replaces only hour and minute and keeps today's date; an
            // unparsable one leaves the current time. An empty default with InitTime Undef gives
            // null, so loadData stores no time.
            if (!TextUtils.isEmpty(this.timeDesc.defaultValue)) {
                Date d = DateUtils.parseTime(this.timeDesc.defaultValue);
                if (d != null) {
                    Calendar dcal = Calendar.getInstance();
                    dcal.setTime(d);
                    c.set(Calendar.HOUR_OF_DAY, dcal.get(Calendar.HOUR_OF_DAY));
                    c.set(Calendar.MINUTE, dcal.get(Calendar.MINUTE));
                    c.set(Calendar.SECOND, 0);
                    c.set(Calendar.MILLISECOND, 0);
                }

            } else if (this.timeDesc.InitTime == TimeDesc.DefaultTime.Undef) {
                c = null;
            }
        }
        return c;
    }

    private String formatSelectedTime() {

        // Si l'objet view n'est pas encore construit, retourne le valeur de la
        // description.

        if (!attached) {
            // Before the view exists the description's default text is returned as is, unformatted
            // and possibly null.
            return this.fieldDesc.defaultValue;
        }

        Calendar c = ((DateTimeFieldView) this.view).getSelectedDateTime();
        // A view with no selection gives an empty string rather than null.
        return c != null ? DateUtils.formatTimeLocal(c.getTime()) : "";
    }

    /**
     * Moves c to 1 January 1970 and keeps the time of day, so 2021-06-03 08:15 becomes 1970-01-01
     * 08:15.
     */
    private void resetDate(Calendar c) {
        c.set(Calendar.YEAR, 1970);
        c.set(Calendar.MONTH, 0);
        c.set(Calendar.DAY_OF_MONTH, 1);
    }

    private Calendar parseCalendar(String dateValue) {
        if (dateValue != null) {
            final Date parsed;
            if (this.timeDesc != null) {
                // With a time description the text is read as a time of day; otherwise as a full
                // ISO or local date.
                parsed = DateUtils.parseTimeOfDay(dateValue, false);

            } else {

                parsed = DateUtils.parseIsoOrLocalDate(dateValue);
            }

            if (parsed != null) {
                Calendar c = Calendar.getInstance();
                // The calendar is cleared before setTime and switched to the local zone
                // afterwards; null or unparsable text returns null.
                c.clear();
                c.setTime(parsed);
                c.setTimeZone(DateUtils.localTimeZone());
                return c;
            }
        }

        return null;
    }

    private String formatDate(Date date) {
        return (date != null) ? DateUtils.formatTimeLocal(date) : "";
    }

    @Override
    public FieldData toFieldData(Object value) {
        // Strings are wrapped unchanged; Date and Calendar are formatted as local time. Any other
        // type, a null value or a null description gives null.
        if (this.fieldDesc != null && value != null) {
            if (value instanceof String) {
                // Présume que la valeur est déjà en format local.
                return new StringFieldData(fieldDesc.id, fieldDesc.label, fieldDesc.getFieldType(), (String) value);
            } else if (value instanceof Date) {
                String dateValue = formatDate((Date) value);
                return new StringFieldData(this.fieldDesc.id, this.fieldDesc.label, this.fieldDesc.getFieldType(), dateValue);
            } else if (value instanceof Calendar) {
                String dateValue = formatDate(((Calendar) value).getTime());
                return new StringFieldData(this.fieldDesc.id, this.fieldDesc.label, this.fieldDesc.getFieldType(), dateValue);
            }
        }

        return null;
    }

    @Override
    public boolean acceptAction(FilterResult f) {
        // Only a String that parseIsoOrLocalDate can read is accepted; its local time text goes to
        // f.result and f.applied is set. Anything else returns false and leaves f as it was.
        if (f.input instanceof String) {
            // Convertit la date au format local.

            final Date date = DateUtils.parseIsoOrLocalDate((String) f.input);
            if (date != null) {
                f.result = DateUtils.formatTimeLocal(date);
                f.applied = true;
                return true;
            }
        }

        return false;
    }

    @Override
    public void attachView() {
        this.view = new DateTimeFieldView(this.formManager.getActivity(), this, null);
        super.attachView();
    }

    @Override
    protected boolean hasValueChanged() {
        // True after any set or clear, even to the same time.
        return this.valueSet;
    }

    @Override
    public void setValueFromReference(Object value) {
        // A null reference clears the selection and marks the value as set.
        if (value == null) {
            clearSelection();
            return;
        }

        // Only Calendar values are taken and other types are ignored; unlike setValue, valueSet is
        // not changed and the updater is not notified.
        if (value instanceof Calendar) {
            this.calendar = (Calendar) value;
            this.valueHolder.setValue(toFieldData(calendar));

            final DateTimeFieldView timePickerView = (attached
                    && (this.view instanceof DateTimeFieldView))
                    ? (DateTimeFieldView) this.view
                    : null;
            if (timePickerView != null) {
                timePickerView.setSelectedDateTime(this.calendar);
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (this.valueSet ? 1 : 0));
        // A null calendar is written as 0.
        dest.writeLong(this.calendar != null ? this.calendar.getTimeInMillis() : 0);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void addTo(ViewGroup parent) {

    }

    @Override
    public void clear() {

    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public OperatorResult getOperatorResult2() {
        // Special implementation that returns a DateTime result


        if (!attached) {
            // Before the view exists the base class computes the result.
            return super.getOperatorResult2();
        }

        DateTimeFieldView timePicker = (DateTimeFieldView) view;
        Calendar calendar = timePicker.getSelectedDateTime();

        if (calendar != null) {
            // When no value was explicitly set, the view's calendar is moved to 1970-01-01 so only
            // its time is compared; today 08:15 becomes 1970-01-01 08:15.
            if (!valueSet) {
                if (DebugFlags.enabled) {
                    LoggerRegistry.getLogger().logNotice(logTag, "non sélectionné");
                }

                // Ramène la date au 1er janvier 1970 pour ne garder que l'heure.
                resetDate(calendar);
            }
            OperatorResult result = new OperatorResult();
            // The Date is returned with result type 4; a view with no selection gives null.
            result.EvalResultType = 4;
            result.EvalResult = calendar.getTime();
            return result;
        }
        return null;
    }

    public String getDisplayTime() {
        final int hour;
        final int minute;

        if (this.attached && (view instanceof DateTimeFieldView)) {
            DateTimeFieldView timePickerView = (DateTimeFieldView) this.view;

            hour = timePickerView.getCurrentHour();
            minute = timePickerView.getCurrentMinute();
        } else {
            // Detached with no calendar gives 0 and 0, shown as "00:00".
            hour = (calendar != null) ? calendar.get(Calendar.HOUR_OF_DAY) : 0;
            minute = (calendar != null) ? calendar.get(Calendar.MINUTE) : 0;
        }

        // The empty string comes only when both hour and minute are -1; formatting uses the
        // default locale.
        return ((hour != -1) || (minute != -1)) ? (String.format(Locale.getDefault(), timeFormat, hour, minute)) : "";
    }

    @Override
    public boolean accept(ValueListener vl) {

        return false;
    }

    /**
     * Positionne l'heure sélectionnée et met à jour la vue.
     */
    @Override
    public void setValue(Object value) {
        // value must be a Calendar or null, or the cast throws; a view that is still null is
        // skipped.
        this.calendar = (Calendar) value;
        this.valueSet = true;

        final DateTimeFieldView timePickerView = (DateTimeFieldView) this.view;
        if (timePickerView != null) {
            timePickerView.setSelectedDateTime(this.calendar);
            timePickerView.refresh();
        }

        // Listeners are told through the updater, which either notifies now or defers, using
        // hasChanged().
        updater.notifyOrDefer(hasChanged());
    }

    public void resetValue() {
        // Clears the time and marks it set, without touching the view or notifying the updater.
        this.calendar = null;
        this.valueSet = true;
    }

    @Override
    public void loadData() {
        super.loadData();
        if (this.valueHolder.isEmpty()) {
            // An empty holder gets the default time when the form is editable or there is no form
            // manager; a read-only form leaves both holder and calendar unchanged.
            if (getFormManager() != null ? !getFormManager().isReadOnly() : true) {
                // Doit positionner le time sur la valeur courante

                this.calendar = defaultCalendar();
                valueHolder.setValue(toFieldData(calendar));
            }
        } else {

            // Data that is not a StringFieldData is parsed as null, which leaves calendar null.
            StringFieldData data = (this.valueHolder.getValue() instanceof StringFieldData)
                    ? (StringFieldData) valueHolder.getValue()
                    : null;
            this.calendar = parseCalendar(data != null ? data.Value : null);
        }
    }

    @Override
    public Object getReferencedValue(BaseField field, ReferenceType mode, List<String> errors) {
        // A null field counts as Unknown and so returns null.
        final ItemType referencedType = (field != null)
                ? field.getFieldDesc().getFieldType()
                : ItemType.Unknown;

        // Text-like fields receive the "HH:mm" string; Time fields receive this field's own
        // Calendar object.
        switch (referencedType) {
            case Label:
            case ReadOnlyValue:
            case Separator:
            case Text:
                return getDisplayTime();

            case Time:
                return this.calendar;

            default:
                break;
        }

        return null;
    }

    @Override
    public FieldData getFieldData() {
        FieldData fd = null;

        if (this.fieldDesc != null) {
            // Attached fields read the view; otherwise the stored holder value is returned, which
            // may be null.
            if (this.attached) {
                fd = new StringFieldData(this.fieldDesc.id,
                        this.fieldDesc.label, this.fieldDesc.getFieldType(),
                        formatSelectedTime());
            } else {
                fd = valueHolder.getValue();
            }
        }

        return fd;

    }

    @Override
    public String[] getDisplayValues() {
        if (!attached) {
            // Detached gives an empty array; attached with an empty label gives one empty string.
            return EMPTY_VALUES;
        }

        String text = "";
        if (!TextUtils.isEmpty(getFieldDesc().label)) {
            text = getFieldDesc().label + " : ";
            text += getDisplayTime();
        }

        return new String[]{text};
    }

    @Override
    public void loadFieldData(FieldData fd) {
        DateTimeFieldView timePickerView = (this.attached
                && (this.view instanceof DateTimeFieldView))
                ? (DateTimeFieldView) this.view
                : null;

        // Nothing happens when not attached; null, empty or non-string data clears the view's
        // selection.
        if (timePickerView != null) {
            StringFieldData data = (fd instanceof StringFieldData) ? (StringFieldData) fd : null;
            if (data == null || data.Value == null || data.Value.isEmpty()) {
                timePickerView.setSelectedDateTime(null);
            } else {
                timePickerView.setSelectedDateTime(parseCalendar(data.Value));
            }
        }
    }
}
