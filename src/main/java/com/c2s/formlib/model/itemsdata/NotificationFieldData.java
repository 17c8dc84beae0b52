/*
 * Stores a form field's notification settings as a NotificationData value and converts other field
 * inputs into that value. setForcedValue turns null, another notification field, text, a choice, a
 * choice list or a generic HashMap into a NotificationData. An optional BaseField filter can then
 * accept or replace the result before it is stored. The stored value drives the display text, an
 * operator result built from target ids, the filled check and equality. Parcel and Jackson's
 * "value" key both carry this one field.
 */
package com.c2s.formlib.model.itemsdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.data.NotificationData;
import com.c2s.formlib.data.NotificationTarget;
import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.items.compute.OperatorResult;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import app.form.field.BaseField;
import app.form.field.FilterResult;
import app.form.field.FormUnit;
import util.BooleanConverter;
import util.IntegerConverter;

/**
 * Unknown JSON properties are skipped, and a property named "stability" is ignored when reading
 * and writing.
 */
@JsonIgnoreProperties(ignoreUnknown = true, value = "stability")
public class NotificationFieldData extends FieldData {


    /**
     * May be null, meaning no notification is set; every method below checks for that before
     * reading targets.
     */
    @JsonProperty("value")
    public NotificationData Value;

	/**
	 * Leaves Value null; Jackson needs a no-argument constructor to build the object before it
	 * fills "value".
	 */
	public NotificationFieldData() {

	}

    public NotificationFieldData(String id, String name, ItemType type, NotificationData item) {
        super(id, name, type);
        Value = item;
    }

    /**
     * Reads the base fields first and then Value, the same order writeToParcel writes them;
     * changing one order without the other misreads the parcel.
     */
    public NotificationFieldData(Parcel in) {
        super(in);
        Value = in.readParcelable(NotificationData.class.getClassLoader());
    }

    public static final Parcelable.Creator<NotificationFieldData> CREATOR = new Parcelable.Creator<NotificationFieldData>() {
        @Override
        public NotificationFieldData createFromParcel(Parcel in) {
            return new NotificationFieldData(in);
        }

        @Override
        public NotificationFieldData[] newArray(int size) {
            return new NotificationFieldData[size];
        }
    };

    /**
     * Returns false and leaves Value untouched when the input type is not handled, the conversion
     * yields null, or the filter rejects; a null input clears Value and returns true.
     */
    @Override
    public boolean setForcedValue(Object value, BaseField forcedField) {
        if (value == null) {
            Value = null;
            return true;
        }
        NotificationData newValue = null;
        // The other field's NotificationData object is assigned directly, so both fields then
        // refer to the same object; if its Value is null the method returns false.
        if (value instanceof NotificationFieldData) {
            newValue = ((NotificationFieldData) value).Value;
        } else {
            String stringValue = null;
            if (value instanceof String) {
                stringValue = (String) value;
                // If parse yields null, newValue stays null and the method returns false below.
                newValue = NotificationData.parse(stringValue);
            } else if (value instanceof StringFieldData) {
                stringValue = ((StringFieldData) value).Value;
                newValue = NotificationData.parse(stringValue);
            } else if (value instanceof ChoiceFieldData) {
                Choice choice = ((ChoiceFieldData) value).Value;
                // A choice field with no selection leaves newValue null, so nothing is assigned
                // and false is returned.
                if (choice != null) {
                    stringValue = choice.getChoiceValue();
                    newValue = NotificationData.parse(stringValue);
                }
            } else if (value instanceof ChoiceListFieldData) {
                ChoiceList choiceList = ((ChoiceListFieldData) value).Value;
                if (choiceList != null) {
                    stringValue = choiceList.toDisplayString(";", null);
                    newValue = NotificationData.parse(stringValue);
                }
            } else if (value instanceof java.util.HashMap) {
                java.util.HashMap hashMap = (java.util.HashMap) value;
                NotificationData data = new NotificationData();
                
                Object autoSendObj = hashMap.get("autoSend");
                Object sendToMeObj = hashMap.get("sendToMe");
                Object notificationTypeObj = hashMap.get("notificationType");
                Object selectedTargetsObj = hashMap.get("selectedTargets");
                
                if (autoSendObj != null) {
                    // false is passed to BooleanConverter as the fallback for values it cannot
                    // convert.
                    data.setAutoSend(util.BooleanConverter.toBoolean(autoSendObj, false));
                }
                if (sendToMeObj != null) {
                    data.setSendToMe(util.BooleanConverter.toBoolean(sendToMeObj, false));
                }
                if (notificationTypeObj != null) {
                    // String.valueOf makes both 3 and "3" reach parseInteger as "3"; a null result
                    // leaves the type unset.
                    Integer notificationType = util.IntegerConverter.parseInteger(String.valueOf(notificationTypeObj));
                    if (notificationType != null) {
                        data.setNotificationType(notificationType);
                    }
                }
                
                // Only an ArrayList is read; another list type or a missing key leaves the targets
                // at their default.
                if (selectedTargetsObj instanceof java.util.ArrayList) {
                    java.util.ArrayList targetsList = (java.util.ArrayList) selectedTargetsObj;
                    List<NotificationTarget> targets = new ArrayList<NotificationTarget>();
                    for (Object targetObj : targetsList) {
                        if (targetObj instanceof java.util.HashMap) {
                            java.util.HashMap targetMap = (java.util.HashMap) targetObj;
                            // A map entry supplies alias and target separately, while a plain
                            // string is used for both, so "ops" becomes alias "ops" and target
                            // "ops"; other element types are skipped.
                            String alias = (String) targetMap.get("alias");
                            String targetId = (String) targetMap.get("target");
                            targets.add(new NotificationTarget(alias, targetId));
                        } else if (targetObj instanceof String) {
                            String targetStr = (String) targetObj;
                            targets.add(new NotificationTarget(targetStr, targetStr));
                        }
                    }
                    // An empty result does not overwrite the default target list with an empty
                    // one.
                    if (!targets.isEmpty()) {
                        data.setSelectedTargets(targets);
                    }
                }
                // The map branch always yields a non-null value, even when none of the four keys
                // is present.
                newValue = data;
            }
        }
        if (newValue == null) {
            return false;
        }
        // Without a filter field the converted value is stored as is.
        if (forcedField == null) {
            Value = newValue;
            return true;
        } else {
            // With a filter field, the field can veto the value; if it accepts, the stored value
            // is the filter's result when applied is set, otherwise the unchanged input.
            FilterResult filterResult = new FilterResult(newValue);
            if (forcedField.acceptAction(filterResult)) {
                Value = filterResult.applied ? (NotificationData) filterResult.result : (NotificationData) filterResult.input;
                return true;
            }
        }
        // Reached when the filter rejects; Value keeps its previous content.
        return false;
    }

    @Override
    public String asDisplayString(FormUnit forcedField) {
        if (Value == null) {
            return "";
        }
        return Value.toDisplayString();
    }

    /**
     * Joins each target id followed by ";", so targets "a" and "b" give "a;b;", and an empty list
     * gives "". Type code 7 is the same code StringFieldData uses for plain text. Returns null
     * when there is no value or no target list.
     */
    @Override
    public OperatorResult getOperatorResult() {
        if (Value != null && Value.getSelectedTargets() != null) {
            StringBuilder sb = new StringBuilder();
            for (NotificationTarget target : Value.getSelectedTargets()) {
                sb.append(target.target + ";");
            }
            OperatorResult result = new OperatorResult();
            result.EvalResult = sb.toString();
            result.EvalResultType = 7;
            return result;
        }

        return null;
    }

    /**
     * Excluded from JSON; only a non-empty target list counts as filled, so other settings alone
     * do not.
     */
    @JsonIgnore
    @Override
    public boolean isFilled() {
        return Value != null && Value.getSelectedTargets() != null && Value.getSelectedTargets().size() > 0;
    }

    /**
     * equals(null) is true when nothing is targeted, matching isFilled being false. A field whose
     * Value is null never equals another notification field, even one that is also null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            if (Value == null) {
                return true;
            } else {
                return Value.getSelectedTargets() == null || Value.getSelectedTargets().size() == 0;
            }
        } else if (obj instanceof NotificationFieldData) {
            if (Value == null) {
                return false;
            }
            return Value.equals(((NotificationFieldData) obj).Value);
        }
        return false;
    }

	/**
	 * Must write in the order the Parcel constructor reads: base fields first, then Value.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeParcelable(Value, flags);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
}
