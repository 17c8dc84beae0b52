/*
 * Form field holding one date or date-time value, kept in three places: selectedCalendar, the
 * string field data in valueHolder, and the DateTimeFieldView when one is attached. Values arrive
 * from stored field data, references, filters and defaults. Each is parsed through DateUtils into
 * a Calendar and written back as an ISO string, UTC for the Date type and local time otherwise.
 * While a view is attached, getFieldData, getOperatorResult2 and clearReference read the picker's
 * live selection; otherwise getFieldData and getOperatorResult2 fall back to the stored value.
 * loadData runs the base loading first and picks a default only when that left valueHolder empty.
 */
package app.form.field;

import android.os.Parcel;
import android.text.TextUtils;
import android.view.ViewGroup;

import app.core.BaseApplication;
import app.crashlog.LoggerRegistry;
import app.reference.ReferenceType;
import app.resources3.StringRes;
import com.c2s.formlib.core.FormManager;
import com.c2s.formlib.core.view.DateTimeFieldView;
import com.c2s.formlib.core.view.FieldContainer;
import com.c2s.formlib.core.view.ValueListener;
import com.c2s.formlib.model.items.DateTimeDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.compute.Operator;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.StringFieldData;
import com.fasterxml.jackson.core.type.TypeReference;
import json.JsonMapperProvider;
import melvonia.EventGate;
import util.DateUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeItem extends BaseField implements FieldContainer {

    /**
     * Rebuilds an item through the parcel constructor, whose read order must match writeToParcel.
     */
    public static final Creator<DateTimeItem> CREATOR = new Creator<DateTimeItem>() {
        @Override
        public DateTimeItem createFromParcel(Parcel in) {
            return new DateTimeItem(in);
        }

        @Override
        public DateTimeItem[] newArray(int size) {
            return new DateTimeItem[size];
        }
    };
    /**
     * Both patterns print day/month/year. Each number gets at least two digits, so day 5 and month
     * 3 appear as 05 and 03, and a four-digit year is printed in full.
     */
    private final String dateTimeFormat = "%02d/%02d/%02d %02d:%02d";
    private final String dateFormat = "%02d/%02d/%02d";
    /**
     * Set true by setValue and clearValue, so an explicit clear also counts as a set value;
     * persisted in the parcel as one byte.
     */
    private boolean valueSet;
    /**
     * Last known selection, kept even while no view is attached; null means no value.
     */
    private Calendar selectedCalendar;
    /**
     * Null when the descriptor is not a DateTimeDesc; some methods check for null, while others
     * read its Type directly.
     */
    private DateTimeDesc dateTimeDesc;

    /**
     * Reads the valueSet byte and then the time in millis, the order writeToParcel writes them. A
     * calendar is always created here, so an item written with no selection comes back holding one
     * at epoch millis 0.
     */
    public DateTimeItem(Parcel parcel) {
        super(parcel);
        this.valueSet = parcel.readByte() != 0;
        selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTimeInMillis(parcel.readLong());
        dateTimeDesc = (DateTimeDesc) fieldDesc;
    }

    /**
     * Starts with no value, and the typed descriptor is kept only when fieldDesc is a
     * DateTimeDesc. The view is attached right away when inflateNow is false.
     */
    public DateTimeItem(FieldDesc fieldDesc, FormManager formManager, ContainerField parent, boolean inflateNow) {
        super(fieldDesc, formManager, parent);
        if (fieldDesc instanceof DateTimeDesc) {
            dateTimeDesc = (DateTimeDesc) fieldDesc;
        }
        valueSet = false;

        updater = new EventGate(getFormContext(), this);

        if (!inflateNow) {
            attachView();
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void addTo(ViewGroup viewGroup) {

    }

    /** Sets the time of a date to the start (00:00:00) or the end (23:59:59) of its day. */
    private Date withDayBoundary(Date date, boolean startOfDay) {
        if (date == null) return null;
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        if (startOfDay) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
        } else {
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
        }
        // Milliseconds are cleared in both branches, so a 14:30 value becomes 00:00:00.000 as a
        // start bound and 23:59:59.000 as an end bound.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    // Date-only values are set to midnight in UTC
    private void normalizeDateOnly(Calendar c) {
        // Null calendars and every type other than Date pass through unchanged.
        if (c == null || dateTimeDesc.Type != DateTimeDesc.DateTimeType.Date) return;
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Empties all three copies of the value: the calendar, the stored field data, and the picker.
     * The view is only touched when attached and of the date-time view type.
     */
    private void clearValue() {
        selectedCalendar = null;
        valueSet = true;
        valueHolder.setValue(null);
        DateTimeFieldView view = attached && this.view instanceof DateTimeFieldView ? (DateTimeFieldView) this.view : null;

        if (view != null) {
            view.setSelectedDateTime(null);
        }
    }

    /**
     * Builds the initial value for an empty editable field from DateTimeDesc.InitDate, starting at
     * the current time with seconds and milliseconds cleared, in UTC for the Date type. Undefined
     * returns null, so no default is set. Tomorrow, Yesterday, FirstWeekday, FirstMonthday, and
     * Today for the Date type also set hour and minute to 0. For other types, Today falls through
     * to the default branch and keeps the current hour and minute, so 14:37:52 becomes 14:37:00.
     * With no InitDate the current time is kept the same way.
     */
    private Calendar createDefaultCalendar() {
        Calendar calendar;
        if (dateTimeDesc.Type == DateTimeDesc.DateTimeType.Date) {
            calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        } else {
            calendar = Calendar.getInstance(Locale.getDefault());
        }
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (dateTimeDesc != null){
            if(dateTimeDesc.InitDate != null){
                switch (dateTimeDesc.InitDate){
                    case Tomorrow:calendar.add(Calendar.DATE, 1);break;
                    case Yesterday:calendar.add(Calendar.DATE, -1);break;
                    case FirstWeekday: calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek()); break;
                    case FirstMonthday:calendar.set(Calendar.DAY_OF_MONTH, 1);break;
                    case Undefined: return null;
                    case Today:
                        calendar.add(Calendar.DATE, 0);
                        if(dateTimeDesc.Type == DateTimeDesc.DateTimeType.Date)break;
                    default:return calendar;
                }
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
            }
        }
        return calendar;
    }

    /**
     * Gives the picker's selection as the stored string. A Date-type selection is normalized and
     * formatted as ISO UTC, any other as ISO local, and no selection gives an empty string.
     * Without a view it returns the descriptor's default value.
     */
    private String readPickerString() {
        if (!attached)
            return fieldDesc.defaultValue;
        Calendar selection = ((DateTimeFieldView) view).getSelectedDateTime();
        normalizeDateOnly(selection);
        String result = "";
        if (selection != null) {
            Date date_ = selection.getTime();
            result = dateTimeDesc.Type == DateTimeDesc.DateTimeType.Date ? DateUtils.formatIsoUtc(date_) : DateUtils.formatIsoLocal(date_);
        }
        return result;
    }

    /**
     * Tries DateUtils.parseDate first and parseLocaleDate second. If both fail it logs a warning
     * and returns null, which leaves selectedCalendar null in loadData.
     */
    private Calendar parseToCalendar(String isoOrLocal) {
        Date date = DateUtils.parseDate(isoOrLocal);
        if (date == null) date = DateUtils.parseLocaleDate(isoOrLocal);
        if (date == null) {
            LoggerRegistry.getLogger().warn(logTag, "toCalendar selection = null from " + isoOrLocal);
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(date);
        normalizeDateOnly(calendar);
        return calendar;
    }

    /**
     * Wraps a non-null Date in a calendar in the default zone, then normalizes Date-type values.
     */
    private Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTime(date);
        normalizeDateOnly(calendar);
        return calendar;
    }

    /**
     * Strings are stored unchanged. Dates are formatted the way readPickerString does, UTC for the
     * Date type and local otherwise. Any other input, or a missing descriptor, yields null.
     */
    @Override
    public FieldData toFieldData(Object selection) {
        FieldData fieldData = null;
        FieldDesc fieldDesc = getFieldDesc();

        if (fieldDesc != null) {
            String selectionString = selection instanceof String ? (String) selection : null;
            if (selectionString != null) {
                fieldData = new StringFieldData(fieldDesc.id, fieldDesc.label, fieldDesc.getFieldType(), selectionString);
            } else {
                Date date = selection instanceof Date ? (Date) selection : null;
                if (date != null) {
                    String str = dateTimeDesc != null && dateTimeDesc.Type == DateTimeDesc.DateTimeType.Date ? DateUtils.formatIsoUtc(date) : DateUtils.formatIsoLocal(date);
                    fieldData = new StringFieldData(fieldDesc.id, fieldDesc.label, fieldDesc.getFieldType(), str);
                }
            }
        }
        return fieldData;
    }

    /**
     * Filter hook: a string input that parses as a date is rewritten into this field's storage
     * format and marked applied. Non-string or unparseable input returns false and leaves
     * filterResult untouched.
     */
    @Override
    public boolean acceptAction(FilterResult filterResult) {
        if (filterResult.input instanceof String) {
            String selectionString = (String) filterResult.input;
            Date result = DateUtils.parseIsoOrLocalDate(selectionString);
            if (result != null) {
                filterResult.result = dateTimeDesc != null && dateTimeDesc.Type == DateTimeDesc.DateTimeType.Date ? DateUtils.formatIsoUtc(result) : DateUtils.formatIsoLocal(result);
                filterResult.applied = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the live picker value only while a view is attached and DateMin or DateMax is set;
     * otherwise the check passes. An empty selection passes too.
     */
    @Override
    protected boolean clearReference() {
        if (attached && dateTimeDesc != null && (!TextUtils.isEmpty(dateTimeDesc.DateMin) || !TextUtils.isEmpty(dateTimeDesc.DateMax))) {
            Calendar value = ((DateTimeFieldView) view).getSelectedDateTime();
            if (value == null) return true;
            // The DateMin bound is widened to the start of its day and the DateMax bound to the
            // end of its day, so a value on either boundary day passes. A value before the DateMin
            // bound fails with dateMinError, and one after the DateMax bound fails with
            // dateMaxError, each showing the bound as a short date. A bound that does not parse is
            // skipped.
            Date max = parseDateExpression(dateTimeDesc.DateMin, true);
            Date min = parseDateExpression(dateTimeDesc.DateMax, false);
            if (max != null && value.getTime().compareTo(max) < 0) {
                setStatusText(String.format(BaseApplication.getInstance().getString(StringRes.dateMinError), DateUtils.formatShortDate(max)), getFullId());
                return false;
            } else if (min != null && value.getTime().compareTo(min) > 0) {
                setStatusText(String.format(BaseApplication.getInstance().getString(StringRes.dateMaxError), DateUtils.formatShortDate(min)), getFullId());
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    @Override
    public void attachView() {
        // The view must exist before the base attachView runs.
        this.view = new DateTimeFieldView(formManager.getActivity(), this, null);
        super.attachView();
    }

    /**
     * Null clears the value. A Date is stored directly. A String is parsed with
     * parseIsoOrLocalDate and then parseLocaleDate; one that parses neither way is logged and
     * ignored, keeping the previous value. Inputs of any other type are ignored.
     */
    @Override
    public void setValueFromReference(Object selection) {
        if (selection == null) {
            clearValue();
            return;
        }

        Date date = selection instanceof Date ? (Date) selection : null;
        if (date != null) {
            selectedCalendar = toCalendar(date);
            valueHolder.setValue(toFieldData(date));
            DateTimeFieldView fieldView = attached && view instanceof DateTimeFieldView ? (DateTimeFieldView) view : null;
            if (fieldView != null) {
                fieldView.setSelectedDateTime(selectedCalendar);
            }
            return;
        }

        String isoOrLocal = selection instanceof String ? (String) selection : null;
        if (isoOrLocal != null) {
            Date result = DateUtils.parseIsoOrLocalDate(isoOrLocal);
            if (result == null) result = DateUtils.parseLocaleDate(isoOrLocal);
            if (result == null) {
                LoggerRegistry.getLogger().warn(logTag, "setValueFromReferencedValue selection == null : " + isoOrLocal);
                return;
            }
            selectedCalendar = toCalendar(result);
            // Unlike the Date branch, the stored string is built from the normalized calendar
            // rather than the parsed Date.
            valueHolder.setValue(toFieldData(selectedCalendar.getTime()));
            DateTimeFieldView fieldView = attached && view instanceof DateTimeFieldView ? (DateTimeFieldView) view : null;
            if (fieldView != null) {
                fieldView.setSelectedDateTime(selectedCalendar);
            }
        }
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    /**
     * Hands the live picker value to computed expressions as a Date, with result type 3 for the
     * Date type and 5 otherwise. Returns null when nothing is selected, and defers to the base
     * class when no view is attached.
     */
    @Override
    public OperatorResult getOperatorResult2() {
        if (!attached) return super.getOperatorResult2();

        Calendar data = ((DateTimeFieldView) view).getSelectedDateTime();
        normalizeDateOnly(data);

        OperatorResult operatorResult = null;
        if (data != null) {
            operatorResult = new OperatorResult();
            operatorResult.EvalResultType = dateTimeDesc != null && dateTimeDesc.Type == DateTimeDesc.DateTimeType.Date
                    ? 3 : 5;
            operatorResult.EvalResult = data.getTime();
        }
        return operatorResult;
    }

    @Override
    public boolean accept(ValueListener listener) {
        return false;
    }

    /**
     * Builds the day/month/year text, plus hour and minute for DateTime, from the attached picker
     * or else from selectedCalendar. Calendar.MONTH is zero-based, hence the +1 on the calendar
     * path; the picker's month is used as given. With neither source the defaults print as
     * 01/01/1970 for Date, or 01/01/1970 00:00 otherwise.
     */
    public String formatDisplayText() {

        final DateTimeDesc.DateTimeType type = dateTimeDesc.Type;

        int day_of_month = 1;
        int month = 1;
        int year = 1970;
        int hour_of_day = 0;
        int minute = 0;

        if (attached) {
            DateTimeFieldView view = (DateTimeFieldView) this.view;
            if (type == DateTimeDesc.DateTimeType.DateTime || type == DateTimeDesc.DateTimeType.Date) {
                day_of_month = view.getDayOfMonth();
                month = view.getMonth();
                year = view.getYear();
            }
            if (type == DateTimeDesc.DateTimeType.DateTime) {
                hour_of_day = view.getCurrentHour();
                minute = view.getCurrentMinute();
            }
        } else if (selectedCalendar != null) {
            if (type == DateTimeDesc.DateTimeType.DateTime || type == DateTimeDesc.DateTimeType.Date) {
                day_of_month = selectedCalendar.get(Calendar.DAY_OF_MONTH);
                month = selectedCalendar.get(Calendar.MONTH) + 1;
                year = selectedCalendar.get(Calendar.YEAR);
            }
            if (type == DateTimeDesc.DateTimeType.DateTime) {
                hour_of_day = selectedCalendar.get(Calendar.HOUR_OF_DAY);
                minute = selectedCalendar.get(Calendar.MINUTE);
            }
        }

        String result = "";
        switch (type) {
            case Date:
                // The text stays empty only when every part is -1.
                if (day_of_month == -1 && month == -1 && year == -1) break;
                result = String.format(Locale.getDefault(), dateFormat, day_of_month, month, year);
                break;
            default:
                if (day_of_month == -1 && month == -1 && year == -1 && hour_of_day == -1 && minute == -1) break;
                result = String.format(Locale.getDefault(), dateTimeFormat, day_of_month, month, year,
                        hour_of_day, minute);
        }
        return result;
    }

    /**
     * value must be a Calendar or null, or the cast throws ClassCastException. Only the calendar
     * and the picker change; valueHolder is not updated here.
     */
    @Override
    public void setValue(Object value) {
        selectedCalendar = (Calendar) value;
        valueSet = true;
        DateTimeFieldView fieldView = attached && view instanceof DateTimeFieldView ? (DateTimeFieldView) view : null;
        if (fieldView != null)
            fieldView.setSelectedDateTime(selectedCalendar);
    }

    /**
     * Turns a DateMin or DateMax expression into a bound. A string starting with { is read as a
     * JSON Operator and evaluated against this field, and only results of type 3 or 5 are used.
     * Any other string goes to DateUtils.addPeriod with a null base date. The result is moved to
     * 00:00:00 when isDateMin is true and to 23:59:59 otherwise. Empty input, a JSON read error or
     * an unsupported result type gives null.
     */
    public Date parseDateExpression(String expression, boolean isDateMin) {
    if (TextUtils.isEmpty(expression)) return null;

    if (expression.startsWith("{")) {
        TypeReference<Operator> inheritanceStruct = new TypeReference<Operator>() { };
        try {
            Operator operator = JsonMapperProvider.getMapper().readValue(expression, inheritanceStruct);
            if (operator != null) {
                OperatorResult result = operator.eval(null, this);
                if (result != null && (result.EvalResultType == 5
                        || result.EvalResultType == 3)) {
                    Date dt = (Date) result.EvalResult;
                    return withDayBoundary(dt, /*startOfDay=*/isDateMin);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    } else {
        Date defaultValue = null;
        Date result = DateUtils.addPeriod(defaultValue, expression);
        return withDayBoundary(result, /*startOfDay=*/isDateMin);
    }
}

    @Override
    public void clear() {

    }

    @Override
    public void loadData() {
        super.loadData();

        if (valueHolder.isEmpty()) {
            // Read-only forms and an Undefined InitDate leave the field empty.
            if (formManager != null && !formManager.isReadOnly()) {
                Calendar calendar = createDefaultCalendar();
                if (calendar != null) {
                    selectedCalendar = calendar;

                    String str = dateTimeDesc != null && dateTimeDesc.Type == DateTimeDesc.DateTimeType.Date
                            ? DateUtils.formatIsoUtc(calendar.getTime())
                            : DateUtils.formatIsoLocal(calendar.getTime());
                    // The default is stored as a string in readPickerString's format, so
                    // getFieldData without a view returns it.
                    valueHolder.setValue(toFieldData(str));
                }
            }
            return;
        }

        // Only string field data is parsed, and a value that fails to parse leaves
        // selectedCalendar null.
        StringFieldData fieldData = valueHolder.getValue() instanceof StringFieldData
                ? (StringFieldData) valueHolder.getValue() : null;
        if (fieldData != null && fieldData.Value != null) {
            selectedCalendar = parseToCalendar(fieldData.Value);
        }
    }

    /**
     * Value handed to a field that references this one. Text-like fields get the display text and
     * a DateTime field gets the selected Date. Every other type, or a null referencedField, gets
     * null.
     */
    @Override
    public Object getReferencedValue(BaseField referencedField, ReferenceType referenceType, List<String> returnValues) {
        ItemType fieldType = referencedField != null ? referencedField.getFieldDesc().getFieldType() : ItemType.Unknown;
        Object result = null;

        switch (fieldType) {
            case Text:
            case Label:
            case Separator:
            case ReadOnlyValue:
                result = formatDisplayText();
                break;
            case DateTime : {
                result = selectedCalendar != null ? selectedCalendar.getTime() : null;
                break;
            }
        }

        return result;
    }

    public void clearSelection() {
        clearValue();
    }

    /**
     * With a view, the data is rebuilt from the picker on each call; without one, it is whatever
     * valueHolder holds.
     */
    @Override
    public FieldData getFieldData() {
        FieldData fieldData = null;
        FieldDesc fieldDesc = getFieldDesc();
        if (fieldDesc != null && attached) {
            fieldData = new StringFieldData(fieldDesc.id, fieldDesc.label, fieldDesc.getFieldType(), readPickerString());
        } else {
            fieldData = valueHolder.getValue();
        }
        return fieldData;
    }

    /**
     * Returns one entry of the form "label : text", or a single empty string when the label is
     * empty.
     */
    @Override
    public String[] getDisplayValues() {
        if (!attached) return FormUnit.EMPTY_VALUES;

        String result = "";
        if (!TextUtils.isEmpty(getFieldDesc().label)) {
            result = getFieldDesc().label + " : ";
            result += formatDisplayText();
        }

        return new String[]{result};
    }

    /**
     * Writes the valueSet byte and then the millis, the order the parcel constructor reads them; a
     * missing calendar is written as 0.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeByte((byte) (valueSet ? 1 : 0));
        parcel.writeLong(selectedCalendar != null ? selectedCalendar.getTimeInMillis() : 0);
    }

    /**
     * Only StringFieldData is handled. Null or empty text clears the value, and unparseable text
     * is logged while the current value stays. Unlike setValueFromReference, valueHolder is not
     * rewritten, only the calendar and the picker.
     */
    @Override
    public void loadFieldData(FieldData fieldData) {
        StringFieldData stringFieldData = fieldData instanceof StringFieldData ? (StringFieldData) fieldData : null;
        if (stringFieldData != null) {
            String value = stringFieldData.Value;
            if (value == null || value.isEmpty()) {
                clearValue();
                return;
            }
            String isoOrLocal = stringFieldData.Value;
            Date date = DateUtils.parseIsoOrLocalDate(isoOrLocal);
            if (date == null) date = DateUtils.parseLocaleDate(isoOrLocal);
            if (date == null) {
                LoggerRegistry.getLogger().warn(logTag, "loadFieldDataToView selection == null : " + isoOrLocal);
                return;
            }
            selectedCalendar = toCalendar(date);
            DateTimeFieldView fieldView = attached && view instanceof DateTimeFieldView ? (DateTimeFieldView) view : null;
            if (fieldView != null) {
                fieldView.setSelectedDateTime(selectedCalendar);
            }
        }
    }
}
