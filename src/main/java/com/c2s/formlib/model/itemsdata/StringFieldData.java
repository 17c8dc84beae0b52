/*
 * Stores a form field's value as text and converts many other field values into that text.
 * setForcedValue maps each supported input type to a string. It reformats time and date-time text
 * coming from string fields and uses the first element of an action field. An optional BaseField
 * filter can then accept or replace the text before it is stored. asDisplayString reformats the
 * text according to the descriptor of the field showing it. getOperatorResult parses the text into
 * a Date for DateTime and Time fields. Parcel and Jackson carry the single string.
 */
package com.c2s.formlib.model.itemsdata;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.c2s.formlib.data.AddressData;
import com.c2s.formlib.data.Coordinates;
import com.c2s.formlib.data.NotificationData;
import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.DateTimeDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.TimeDesc;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import app.form.field.BaseField;
import app.form.field.FilterResult;
import app.form.field.FormUnit;
import util.BooleanConverter;
import util.DateUtils;
import util.FloatConverter;
import util.IntegerConverter;
import util.LongConverter;
import util.NumberConverter;

@JsonIgnoreProperties(ignoreUnknown = true, value ="stability" )
 public class StringFieldData extends FieldData  {

    /**
     * null and "" both count as empty for isFilled and equals(null); clearing through
     * setForcedValue stores "".
     */
    @JsonProperty("value")
	 public String Value;
	
	public StringFieldData() {
		
	}

	/**
	 * Reads base fields before the string, mirroring writeToParcel.
	 */
	public StringFieldData(Parcel in) {
        super(in);
		Value = in.readString();
	}

	public StringFieldData(String id, String name, ItemType type, String item) {
		super(id, name, type);
		Value = item;
	}

	public static final Parcelable.Creator<StringFieldData> CREATOR = new Parcelable.Creator<StringFieldData>() {
		@Override
		public StringFieldData createFromParcel(Parcel in) {
			return new StringFieldData(in);
		}

		@Override
		public StringFieldData[] newArray(int size) {
			return new StringFieldData[size];
		}
	};

    /**
     * Returns false and leaves Value unchanged when the input type is not handled, the conversion
     * gives null, or the filter rejects.
     */
    @Override
    public boolean setForcedValue(Object value, BaseField forcedField) {
        // Clearing stores "" rather than null, so Value stays non-null after a forced clear.
        if (value == null) {
            Value = "";
            return true;
        }

        String newValue = null;
        if (value instanceof String) {
            newValue = (String) value;
        } else if (value instanceof StringFieldData) {
            StringFieldData stringData = (StringFieldData) value;
            // Time and DateTime text is reparsed with the matching parser and reformatted to match
            // this field's style. If parsing fails, nothing is assigned and the method returns
            // false.
            if (stringData.getFieldType() == ItemType.Time || stringData.getFieldType() == ItemType.DateTime) {
                // The source field's own type selects the parser: parseTime for Time,
                // parseLocaleDate for DateTime.
                Date date = stringData.getFieldType() == ItemType.Time
                        ? util.DateUtils.parseTime(stringData.Value)
                        : util.DateUtils.parseLocaleDate(stringData.Value);
                if (date != null) {
                    if (stringData.getFieldType() == ItemType.Time) {
                        newValue = util.DateUtils.formatShortTime(date);
                    } else {
                        newValue = util.DateUtils.formatDateTimeYy(date);
                    }
                }
            } else {
                // Text from string fields of other types is copied unchanged.
                newValue = stringData.Value;
            }
        } else if (value instanceof IntFieldData) {
            // Each converter is given "" as its fallback, so a missing number becomes an empty
            // string rather than a rejection.
            newValue = util.IntegerConverter.integerToString(((IntFieldData) value).Value, "");
        } else if (value instanceof DoubleFieldData) {
            newValue = util.NumberConverter.formatDefaultOrDefault(((DoubleFieldData) value).Value, "");
        } else if (value instanceof FloatFieldData) {
            newValue = util.FloatConverter.formatFloat(((FloatFieldData) value).Value, "");
        } else if (value instanceof Date) {
            // A raw Date uses the ISO local format, unlike the short formats applied to time text
            // from string fields above.
            newValue = util.DateUtils.formatIsoLocal((Date) value);
        } else if (value instanceof Integer) {
            newValue = util.IntegerConverter.integerToString((Integer) value, "");
        } else if (value instanceof Long) {
            newValue = util.LongConverter.longToString((Long) value, "");
        } else if (value instanceof Double) {
            newValue = util.NumberConverter.formatDefaultOrDefault((Double) value, "");
        } else if (value instanceof AddressFieldData) {
            AddressData addressData = ((AddressFieldData) value).Value;
            // A field with no address yields "", which is non-null and so is stored as an empty
            // value.
            newValue = addressData != null ? addressData.toLabel(" ") : "";
        } else if (value instanceof ChoiceFieldData) {
            Choice choice = ((ChoiceFieldData) value).Value;
            newValue = choice != null ? choice.getChoiceValue() : "";
        } else if (value instanceof Choice) {
            // If getChoiceValue returns null, newValue stays null and the method returns false.
            newValue = ((Choice) value).getChoiceValue();
        } else if (value instanceof BoolFieldData) {
            // A null Boolean inside a BoolFieldData is treated as false, so the localized false
            // text is stored.
            boolean bValue = ((BoolFieldData) value).Value == null ? false : ((BoolFieldData) value).Value;
            newValue = util.BooleanConverter.localizedBoolean(bValue);
        } else if (value instanceof Boolean) {
            newValue = util.BooleanConverter.localizedBoolean(((Boolean) value));
        } else if (value instanceof CoordinatesFieldData) {
            Coordinates coordinates = ((CoordinatesFieldData) value).Value;
            newValue = coordinates != null ? coordinates.toString() : "";
        } else if (value instanceof NotificationFieldData) {
            NotificationData notificationData = ((NotificationFieldData) value).Value;
            newValue = notificationData != null ? notificationData.toDisplayString() : "";
        } else if (value instanceof ChoiceListFieldData) {
            ChoiceList choiceList = ((ChoiceListFieldData) value).Value;
            newValue = choiceList != null ? choiceList.toDisplayString() : "";
        } else if (value instanceof ChoiceList) {
            newValue = ((ChoiceList) value).toDisplayString();
        } else if (value instanceof ActionFieldData) {
            ActionFieldData actionFieldData = (ActionFieldData) value;
            if (actionFieldData.Value != null && !actionFieldData.Value.isEmpty()) {
                // Only the first element is used, converted again through this method with the
                // same filter; a null or empty list leaves newValue null and returns false.
                return setForcedValue(actionFieldData.Value.get(0), forcedField);
            }
        }

        if (newValue == null) {
            return false;
        }

        if (forcedField == null) {
            Value = newValue;
            return true;
        } else {
            // The filter field may veto; on acceptance the stored text is the filter's result when
            // applied is set, otherwise the unchanged input.
            FilterResult filterResult = new FilterResult(newValue);
            if (forcedField.acceptAction(filterResult)) {
                Value = filterResult.applied ? (String) filterResult.result : (String) filterResult.input;
                return true;
            }
        }
        // Reached when the filter rejects; Value keeps its previous text.
        return false;
    }

    /**
     * A DateTimeDesc of Date type shows a short date, any other DateTimeDesc a date-time, and a
     * TimeDesc a short time, each parsed with parseIsoOrLocalDate. Without a field or descriptor
     * the raw Value is returned, which may be null.
     */
    @Override
    public String asDisplayString(FormUnit forcedField) {

		if (forcedField != null) {
			FieldDesc fieldDesc  = forcedField.getFieldDesc();
			if (fieldDesc != null) {
				if (fieldDesc instanceof DateTimeDesc) {
					if (((DateTimeDesc)fieldDesc).Type == DateTimeDesc.DateTimeType.Date) {
						return DateUtils.formatShortDate(DateUtils.parseIsoOrLocalDate(Value));
					} else {
						return DateUtils.formatDateTimeYy(DateUtils.parseIsoOrLocalDate(Value));
					}
				} else if (fieldDesc instanceof TimeDesc) {
					TimeDesc t = (TimeDesc) fieldDesc;
					return DateUtils.formatShortTime(DateUtils.parseIsoOrLocalDate(Value));
				}
			}
		}

        return Value;
    }

	/**
	 * This field's own FieldType picks the result. DateTime gives code 5 with a Date from
	 * parseLocaleDate, and Time gives code 4 with a Date from parseTime. Any other type keeps the
	 * raw text under code 7. Returns null when Value is null.
	 */
	@Override
	public OperatorResult getOperatorResult() {
		if (Value != null) {
			OperatorResult result = new OperatorResult();
			switch (FieldType) {				
				case DateTime:
					Date date = DateUtils.parseLocaleDate(Value);
					result.EvalResultType = 5;					
					result.EvalResult = date;
					return result;
				case Time:
					Date adate = DateUtils.parseTime(Value);
					result.EvalResultType = 4;					
					result.EvalResult = adate;
					return result;					
				// The default case falls out of the switch to the shared return below.
				default:
					result.EvalResult = Value;
					result.EvalResultType = 7;					
			}
			return result;
		}
		return null;
	}
		
	/**
	 * Both null and "" count as not filled.
	 */
	@Override
	public boolean isFilled() {
		return !TextUtils.isEmpty(Value);
	}
	
	/**
	 * equals(null) is true for null or empty text. A null Value never equals another string field,
	 * even one that is also null.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return TextUtils.isEmpty(Value);
		} else if (obj instanceof StringFieldData) {			
			if (Value == null) {
				return false;
			}
			return Value.equals(((StringFieldData)obj).Value);
		} 
		return false;
	}

	/**
	 * Order matches the Parcel constructor: base fields first, then the string.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(Value);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns the raw text, which can be null.
	 */
	@Override
	public String toString() {
		return Value;
	}
}
