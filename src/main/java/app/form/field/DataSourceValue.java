/*
 * Holds values for a data source in two maps, one keyed by value key and an optional one keyed by
 * name, alongside four descriptive strings. toFieldDataList serialises each map to JSON inside a
 * StringFieldData under the ids "##values" and "##names". The FieldDataList constructor parses
 * them back with Jackson and replaces nested HashMap entries with Choice objects. As a Parcelable
 * it writes the four strings and then both maps, in exactly the order the Parcel constructor reads
 * them. putValue fills both maps, and getValue searches by key first and then by name.
 */
package app.form.field;

import android.os.Parcel;
import android.os.Parcelable;

import app.crashlog.CrashLogger;
import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.FieldDataList;
import com.c2s.formlib.model.itemsdata.StringFieldData;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import json.JsonMapperProvider;

import java.util.HashMap;
import java.util.Map;

public class DataSourceValue implements Parcelable {
    public String sourceKey;
    public String sourceName;
    public String sourceLabel;
    public String sourceHint;

    /**
     * Stays null until loaded or filled; while it is null, getValue returns null and
     * toFieldDataList emits nothing, even if nameMap has entries.
     */
    private HashMap<String, Object> valueMap = null;
    private HashMap<String, Object> nameMap;

    public DataSourceValue() {

    }

    public DataSourceValue(String sourceKey, String sourceName, String sourceLabel, String sourceHint, FieldDataList dataList) {
        this.sourceKey = sourceKey;
        this.sourceName = sourceName;
        this.sourceLabel = sourceLabel;
        this.sourceHint = sourceHint;
        loadFromFieldData(dataList);
    }

    public DataSourceValue(HashMap<String, Object> values) {
        valueMap = values;
    }

    /**
     * Each entry whose value is a HashMap is replaced in place with the Choice built from it;
     * entries for which Choice.from returns null keep their map. Using setValue does not change
     * the map's structure, so it is allowed during iteration.
     */
    private void convertChoices(HashMap<String, Object> valueList) {
        if (valueList == null)
            return;

        for (Map.Entry<String, Object> entry : valueList.entrySet()) {
            if (entry.getValue() instanceof HashMap) {
                Choice v = Choice.from((HashMap<String, Object>) entry.getValue());
                if (v != null)
                    entry.setValue(v);
            }
        }
    }

    private void loadFromFieldData(FieldDataList dataList) {
        if (null == dataList)
            return;
        final ObjectMapper mapper = JsonMapperProvider.getMapper();
        for (FieldData fd : dataList) {
            // Ids must match exactly and any other entries are ignored; an entry carrying one of
            // these ids must be a StringFieldData, otherwise the cast throws.
            if (fd.Id.compareTo("##values") == 0) {
                StringFieldData sfd = (StringFieldData) fd;
                try {
                    // The anonymous TypeReference subclass keeps the generic type, so Jackson
                    // builds a HashMap<String, Object> instead of a raw map.
                    TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() { };
                    valueMap = mapper.readValue(sfd.Value, typeRef);
                } catch (Exception e) {
                    CrashLogger.getInstance().logInfo("DataSourceValue", "asFieldDataList en erreur " + e.getMessage());
                }
                convertChoices(valueMap);
            } else if (fd.Id.compareTo("##names") == 0) {
                StringFieldData sfd = (StringFieldData) fd;
                try {
                    TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {
                    };
                    nameMap = mapper.readValue(sfd.Value, typeRef);
                } catch (Exception e) {
                    CrashLogger.getInstance().logInfo("DataSourceValue", "asFieldDataList en erreur " + e.getMessage());
                }
                convertChoices(nameMap);
            }
        }
    }

    public FieldDataList toFieldDataList() {
        FieldDataList rc = new FieldDataList();
        // nameMap is written only when valueMap exists, so a nameMap on its own is dropped; a
        // serialisation failure just logs and leaves that entry out of the list.
        if (valueMap != null) {
            String tmp = null;
            try {
                tmp = JsonMapperProvider.getMapper().writeValueAsString(valueMap);
                rc.add(new StringFieldData("##values", "values", ItemType.Text, tmp));
            } catch (JsonProcessingException e) {
                CrashLogger.getInstance().logInfo("DataSourceValue", "asFieldDataList en erreur " + e.getMessage());
            }
            if (nameMap != null) {
                tmp = null;
                try {
                    tmp = JsonMapperProvider.getMapper().writeValueAsString(nameMap);
                    rc.add(new StringFieldData("##names", "names", ItemType.Text, tmp));
                } catch (JsonProcessingException e) {
                    CrashLogger.getInstance().logInfo("DataSourceValue", "asFieldDataList en erreur " + e.getMessage());
                }
            }
        }
        return rc;
    }

    public DataSourceValue(Parcel marshall) {
        sourceKey = marshall.readString();
        sourceName = marshall.readString();
        sourceLabel = marshall.readString();
        sourceHint = marshall.readString();
        // Both maps are allocated before reading, so after unparceling neither is null; Choice's
        // class loader is used to resolve the classes of the stored values.
        valueMap = new HashMap<String, Object>();
        marshall.readMap(valueMap, Choice.class.getClassLoader());
        nameMap = new HashMap<String, Object>();
        marshall.readMap(nameMap, Choice.class.getClassLoader());
    }

    /**
     * The value is always stored under key, and under name as well when name is non-empty, so both
     * maps hold the same object; a repeated key or name overwrites the earlier value.
     */
    public void putValue(String key, String name, Object value) {
        if (valueMap == null)
            valueMap = new HashMap<>();
        valueMap.put(key, value);
        if (name != null && !name.isEmpty()) {
            if (nameMap == null)
                nameMap = new HashMap<>();
            nameMap.put(name, value);
        }
    }

    /**
     * valueMap wins when key is in both maps, and nameMap is consulted only when key is missing
     * from valueMap and valueMap is non-null; a key stored with a null value and an absent key
     * both return null.
     */
    public Object getValue(String key) {
        if (valueMap != null) {
            HashMap<String, Object> source = null;
            if (valueMap.containsKey(key))
                source = valueMap;
            else if (nameMap != null && nameMap.containsKey(key))
                source = nameMap;
            if (source != null)
                return source.get(key);
        }
        return null;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's marshaled representation. The marshaling mode depends on the writeTo() implementation method.
     * @return always 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written. May be 0 or PARCELABLE_WRITE_RETURN_VALUE.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (four strings, valueMap, nameMap) must stay in step with the read order
        // in the Parcel constructor.
        dest.writeString(sourceKey);
        dest.writeString(sourceName);
        dest.writeString(sourceLabel);
        dest.writeString(sourceHint);
        dest.writeMap(valueMap);
        dest.writeMap(nameMap);
    }

    public static final Parcelable.Creator<DataSourceValue> CREATOR = new Parcelable.Creator<DataSourceValue>() {

        @Override
        public DataSourceValue createFromParcel(Parcel source) {
            return new DataSourceValue(source);
        }

        @Override
        public DataSourceValue[] newArray(int size) {
            return new DataSourceValue[size];
        }
    };
}
