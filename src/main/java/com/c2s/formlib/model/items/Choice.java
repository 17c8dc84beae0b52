/*
 * Represents one selectable option with a label, a value and optional extra data, handled by
 * Jackson, Android parcels and display code. getDicoChoiceValue turns the extra data lazily into a
 * cached property map, which getPropertyValue and toDisplayString read. The parcel keeps data as a
 * JSON string after label and value.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.node.ObjectNode;

import json.JsonMapperProvider;
import json.ParcelJsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import app.crashlog.CrashLogger;
import util.StringHelper;

@JsonIgnoreProperties(ignoreUnknown = true, value = {"stability"})
public class Choice implements Parcelable {
	private static final String mTag = CrashLogger.classTag(Choice.class);
	public static final String KEY_VALUE_DICO = "value";
	public static final String KEY_LABEL_DICO = "label";

	private static final String mCSVSeparator = ",";
	@JsonProperty("label")
	private String label;
	@JsonProperty("value")
	private String value;

	@JsonProperty("data")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Object data;
	@JsonIgnore
	public HashMap<String,Object> mapValues;
	public Choice(String label, String value, ObjectNode data) {
		super();

		this.label = label;
		this.value = value;
		this.data = data;
	}
	public Choice() {

	}

	public Choice(Parcel in) {
		label = in.readString();
		value = in.readString();

		String json = in.readString();
		data = ParcelJsonHelper.parse(json);
	}

	@JsonIgnore
	public String getPropertyValue(String key){
		HashMap<String, Object> datas = getDicoChoiceValue();
		if (datas != null){
			Object obj = datas.get(key);
			return StringHelper.toStringOrDefault(obj, "");
		}else{
			return null;
		}
	}

	@JsonIgnore
	public void setLabel(String label) {
		this.label = label;
	}

	// Returns the whole choice serialized to JSON by the shared mapper, not the value field. On a
	// serialization error it logs the error and returns an empty string.
	@JsonIgnore
	public String getValue() {
		try {
			return JsonMapperProvider.getMapper().writeValueAsString(this);
		} catch (JsonProcessingException e) {
			CrashLogger.getInstance().logThrowable("Choice", "Erreur serialisation GetValue ", e);
		}
		return "";
	}

	@JsonIgnore
	public String getChoiceValue() {
		return value;
	}

	@JsonIgnore
	public void setValue(String value){
		this.value = value;
	}
	@JsonIgnore
	public String getLabel() {
		return label;
	}

	@JsonIgnore
	public String getValueIfLabelEmpty(){
		if (TextUtils.isEmpty(label)){
			return value == null ? "" : value;
		}else{
			return label;
		}
	}
	// A String is split on commas into keys "1", "2" and so on, so "red,blue" gives
	// {"1":"red","2":"blue"}; a String with no comma leaves an empty map. A HashMap, which is what
	// Jackson produces for a JSON object read into Object, is copied with lower-cased keys, which
	// is why lookups lower-case their key.
	private void initMapValuesFromDico() {
		if (data instanceof String){
			this.mapValues = new HashMap<>();
			String valList = data.toString();
			if (valList.contains(mCSVSeparator)) {
				String[] listSplit = valList.split(mCSVSeparator);
				int counter = 1;
				for (String value : listSplit) {
					mapValues.put(String.valueOf(counter), value);
					counter++;
				}
			}
		}else if (data instanceof HashMap){
			HashMap<String, Object> result = JsonMapperProvider.getMapper().convertValue(data, new TypeReference<HashMap<String, Object>>() {});
			if (result != null){
				mapValues = new HashMap<>();
				for (HashMap.Entry<String, Object> entry : result.entrySet()) {
					mapValues.put(entry.getKey().toLowerCase(Locale.ROOT), entry.getValue());
				}
			}
		}
	}

	// A null or "label" format shows the label, falling back to the value, and "value" shows the
	// raw value. Any other format is a property key, lower-cased to match the map, so "Code" looks
	// up "code". A null result becomes an empty string.
	@JsonIgnore
	public String toDisplayString(String displayFormat){
		String value;
		if (displayFormat != null && !displayFormat.equalsIgnoreCase(KEY_LABEL_DICO)) {
			if (displayFormat.equalsIgnoreCase(KEY_VALUE_DICO)) {
				value = getChoiceValue();
			} else {
				value = getPropertyValue(displayFormat.toLowerCase(Locale.ROOT));
			}
		}else{
			value = getValueIfLabelEmpty();
		}
		return value == null ? "" : value ;
	}

	@Override
	public String toString() {
		return toDisplayString(KEY_LABEL_DICO);
	}

	// The label is stored under "label" after the data entries, so it overrides any "label" key
	// coming from data. The map is built only once, so later changes to data or label are not
	// reflected.
	@JsonIgnore
	public HashMap<String,Object> getDicoChoiceValue(){
		if (data != null && mapValues == null){
			initMapValuesFromDico();
			// data of another type leaves mapValues unset
			if (mapValues != null)
				mapValues.put(KEY_LABEL_DICO, getLabel());
		}
		return mapValues;
	}

	// For a Choice, this value is compared case-insensitively with the other's value (null treated
	// as empty), then the labels are compared; a null value here never matches by value. For a
	// String, the first parsed choice's value must equal this value exactly, and an empty parse
	// matches only an empty choice.
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof Choice) {
			Choice choice = (Choice) o;
			String choiceValue = choice.getChoiceValue();
			if (choiceValue == null)
				choiceValue = "";

			if (choiceValue.equalsIgnoreCase(value))
				return true;
			else{
				String label = choice.getLabel();
				if (label != null && label.equalsIgnoreCase(this.label))
					return true;
			}
			return  false;
		}else if (o instanceof String) {
			ArrayList<Choice> list = ChoiceList.parse((String) o);
			if(list != null && list.size() != 0)
				return list.get(0).getChoiceValue().equals(this.value);
			return isEmpty();
		}
		return  false;
	}

	@JsonIgnore
	public Boolean isEmpty (){
		if (TextUtils.isEmpty(label) && TextUtils.isEmpty(value))
			return true;

		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(label);
		dest.writeString(value);
		String json = null;
		try {
			json = JsonMapperProvider.getMapper().writeValueAsString(data);
		} catch (JsonProcessingException e) {
		}
		dest.writeString(json);
	}

	// Reads the cache without building it, so this stays false until getDicoChoiceValue or a
	// direct assignment fills mapValues.
	public boolean hasReferences() {
		return mapValues != null && mapValues.size() > 0;
	}

	public static final Parcelable.Creator<Choice> CREATOR = new Parcelable.Creator<Choice>() {
		@Override
		public Choice createFromParcel(Parcel in) {
			return new Choice(in);
		}

		@Override
		public Choice[] newArray(int size) {
			return new Choice[size];
		}
	};


    // Only the "label" and "value" keys count, in any letter case, and other entries are ignored.
    // Returns null for a null map or when both fields end up empty.
    public static Choice from(HashMap<String, Object> hashValues) {
		if (hashValues != null) {
			Choice choice = new Choice();
			for (HashMap.Entry<String, Object> prop : hashValues.entrySet()) {
				if (prop.getKey().equalsIgnoreCase(KEY_LABEL_DICO)){
					if (prop.getValue() != null)
						choice.label = prop.getValue().toString();
					continue;
				}
				if (prop.getKey().equalsIgnoreCase(KEY_VALUE_DICO)){
					if (prop.getValue() != null)
						choice.value = prop.getValue().toString();
					continue;
				}
			}
			if (!choice.isEmpty())
				return choice;
		}
		return null;
	}


}
