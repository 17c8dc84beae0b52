/*
 * Holds one named field value with a numeric type code, as used in the field lists of
 * EquipmentRecord. displayValue turns the value into display text according to the type code. It
 * accepts both converted objects, such as Date, Choice, ChoiceList or NotificationData, and their
 * string forms, which it parses. Several cases deliberately fall through to the next case when the
 * value has an unexpected class.
 */
package app.formdata;

import com.c2s.formlib.data.NotificationData;
import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ChoiceList;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import util.BooleanConverter;
import util.DateUtils;
import util.IntegerConverter;
import util.NumberFormatter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FormFieldValue {
    /**
     * Type codes as stored in valueType. No constant is defined for 5 or 9, so those codes go to
     * the default branch of displayValue.
     */
    public static final int FieldTypeBoolean = 1;
    public static final int FieldTypeInteger = 2;
    public static final int FieldTypeDouble = 3;
    public static final int FieldTypeDatetime = 4;
    public static final int FieldTypeChoice = 6;
    public static final int FieldTypeDate = 7;
    public static final int FieldTypeMultiChoice = 8;
    public static final int FieldTypeResult = 10;

    @JsonProperty("name")
    public String fieldName;
    /**
     * Declared as Object, so its runtime class depends on how it was filled, e.g. a ChoiceList
     * after conversion or a map or list straight from JSON.
     */
    @JsonProperty("value")
    public Object fieldValue;
    @JsonProperty("type")
    public int valueType;

    public FormFieldValue() {
    }

    @JsonIgnore
    public String displayValue() {
        switch (valueType) {
            case FieldTypeBoolean:
                if (fieldValue == null)
                    return "";

                // The cast requires a Boolean instance; any other class throws ClassCastException.
                return BooleanConverter.localizedBoolean((boolean) fieldValue);

            case FieldTypeInteger:
                if (fieldValue == null)
                    return "";

                // The cast requires an Integer instance.
                return IntegerConverter.intToString((int) fieldValue, "");

            case FieldTypeDouble:
                if (fieldValue == null)
                    return "";

                double doubleValue = 0;
                // An Integer is widened, e.g. 3 becomes 3.0 and is then formatted with two
                // decimals; any other value must already be a Double.
                if (fieldValue instanceof Integer) {
                    Integer integer = (Integer) fieldValue;
                    doubleValue = integer;
                } else {
                    doubleValue = (double) fieldValue;
                }

                return NumberFormatter.formatTwoDecimals(doubleValue);

            case FieldTypeDatetime:
                if (fieldValue == null)
                    return "";

                if (fieldValue instanceof Date) {
                    Date date = (Date) fieldValue;
                    return DateUtils.formatDateTime(date);
                } else if (fieldValue instanceof String) {
                    String text = (String) fieldValue;
                    Date date = DateUtils.parseLocaleDate(text);
                    if (date == null)
                        return text;
                    else
                        return DateUtils.formatDateTime(date);
                }
                // Sinon, la valeur est traitée comme un choix

            case FieldTypeChoice:
            case FieldTypeMultiChoice:
                if (fieldValue == null)
                    return "";

                // A Date-type value that is neither a Date nor a String also lands here; for
                // example, a Long matches none of the checks below and gives an empty string.
                ChoiceList list = null;

                if (fieldValue instanceof ChoiceList) {
                    list = (ChoiceList) fieldValue;
                } else if (fieldValue instanceof Choice) {
                    Choice choice = (Choice) fieldValue;
                    return choice.getValueIfLabelEmpty();
                } else if (fieldValue instanceof String) {
                    String text = (String) fieldValue;
                    // Text is parsed as a choice list; text that does not parse gives an empty
                    // string rather than the raw text.
                    list = ChoiceList.parse(text);
                    if (list == null) {
                        return "";
                    }
                } else {
                    return "";
                }

                return list.toDisplayString();

            case FieldTypeDate:
                if (fieldValue == null)
                    return "";

                if (fieldValue instanceof Date) {
                    Date date = (Date) fieldValue;
                    return DateUtils.formatShortDate(date);
                } else if (fieldValue instanceof String) {
                    String text = (String) fieldValue;
                    Date date = DateUtils.parseLocaleDate(text);
                    if (date == null)
                        return text;
                    else
                        return DateUtils.formatShortDate(date);
                }
                // Sinon, la valeur est traitée comme un résultat

            case FieldTypeResult:
                // A Date-type value that is neither a Date nor a String also lands here. If it is
                // not NotificationData or a String either, it falls through again to the default
                // branch and shows its toString.
                if (fieldValue == null)
                    return "";

                if (fieldValue instanceof NotificationData) {
                    NotificationData data = (NotificationData) fieldValue;
                    return data.toDisplayString();
                } else if (fieldValue instanceof String) {
                    String text = (String) fieldValue;
                    NotificationData data = NotificationData.parse(text);
                    if (data == null) {
                        return text;
                    } else {
                        return data.toDisplayString();
                    }
                }

            // Reached by unlisted type codes such as 5, and by result-type values that are neither
            // NotificationData nor a String.
            default:
                if (fieldValue != null)
                    return fieldValue.toString();
                else
                    return "";
        }
    }

}
