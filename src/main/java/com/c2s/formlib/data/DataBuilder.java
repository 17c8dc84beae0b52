/*
 * Collects injection data into a Data object: simple id/value/label injections, replacement choice
 * lists for combo-like fields, and prebuilt FieldData. The prebuilt FieldData may come from JSON
 * strings or from a map of raw values keyed by field id. For the map, each value is turned into
 * typed FieldData by looking up the field's descriptor in the Form and switching on its item type,
 * recursing through groups and repeatable groups. Callers make their inject calls first, then read
 * the result with getData. reset starts a new Data. DataInjecter later applies the collected Data
 * to a form.
 */
package com.c2s.formlib.data;

import android.text.TextUtils;

import com.c2s.formlib.model.Form;
import com.c2s.formlib.model.items.BaseContainerDesc;
import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ChoiceList;
import com.c2s.formlib.model.items.ComboDesc;
import com.c2s.formlib.model.items.DateTimeDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.items.IncludeDesc;
import com.c2s.formlib.model.items.ItemType;
import com.c2s.formlib.model.itemsdata.AddressFieldData;
import com.c2s.formlib.model.itemsdata.BoolFieldData;
import com.c2s.formlib.model.itemsdata.ChoiceFieldData;
import com.c2s.formlib.model.itemsdata.ChoiceListFieldData;
import com.c2s.formlib.model.itemsdata.ContainerFieldData;
import com.c2s.formlib.model.itemsdata.CoordinatesFieldData;
import com.c2s.formlib.model.itemsdata.DoubleFieldData;
import com.c2s.formlib.model.itemsdata.FieldData;
import com.c2s.formlib.model.itemsdata.FieldDataList;
import com.c2s.formlib.model.itemsdata.FloatFieldData;
import com.c2s.formlib.model.itemsdata.IntFieldData;
import com.c2s.formlib.model.itemsdata.NotificationFieldData;
import com.c2s.formlib.model.itemsdata.StringFieldData;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.crashlog.CrashLogger;

import json.JsonMapperProvider;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import util.DateUtils;

public class DataBuilder {
    /**
     * Tag passed to CrashLogger for the debug messages written while building field data.
     */
    private static String mTag = CrashLogger.classTag(DataBuilder.class);
    /**
     * Holds everything injected since construction or the last reset; getData hands out this same
     * instance, so later inject calls still change a Data that was already returned.
     */
    private Data mData = new Data();

    /**
     * Each injection list is created on first use and stays null when nothing of that kind was
     * added; DataInjecter checks each list for null before walking it.
     */
    private void add(Data.Inject inject) {
        if (mData.injects == null)
            mData.injects = new ArrayList<>();
        mData.injects.add(inject);
    }

    private void add(Data.InjectList list) {
        if (mData.injectlists == null)
            mData.injectlists = new ArrayList<>();
        mData.injectlists.add(list);
    }

    private void add(Data.InjectedFieldData fieldData) {
        if (mData.fielddatainjects == null)
            mData.fielddatainjects = new ArrayList<>();
        mData.fielddatainjects.add(fieldData);
    }

    private static Data.Choice createChoice(String label, String value) {
        Data.Choice choice = new Data.Choice();
        choice.label = label;
        choice.value = value;
        return choice;
    }

    private FieldData getFieldDataByType(String id, Object value, FieldDesc item) {
        FieldData fieldData = null;
        String label = item.label;
        ItemType type = item.getFieldType();
        switch (type) {
            case Dialog:
            case Include:
            case Group: {
                // The value is expected to be a map of child id to raw value; each child is built
                // recursively against this container's descriptors.
                FieldDataList fieldList = getFieldDataList((BaseContainerDesc) item, value);
                fieldData = new ContainerFieldData(item.id, item.label, item.getFieldType(), fieldList);
                break;
            }
            case RepeatableGroup: {
                // The value is expected to be a list with one entry per group iteration.
                FieldDataList fieldList = getFieldDataListForRG((BaseContainerDesc) item, value);
                fieldData = new ContainerFieldData(item.id, item.label, item.getFieldType(), fieldList);
                break;
            }
            case Address:
                fieldData = new AddressFieldData(id, label, type, null);
                fieldData.setForcedValue(value, null);
                break;
            case Alert:
            case RadioList:
            case Combo: {
                // The value arrives either as a String or as a HashMap whose "value" key holds the
                // choice value; any other shape leaves fieldData null.
                ComboDesc comboDesc = (ComboDesc) item;
                ChoiceList list = comboDesc.listChoice;
                if (list != null) {
                    if (value instanceof String) {
                        Choice choice;
                        String v = (String) value;
                        // a serialized choice list keeps only its first value
                        if ((v != null) && ((v.startsWith("{")) || (v.startsWith("[")))) {
                            ArrayList<Choice> alChoices = ChoiceList.parse(v);
                            if ((alChoices != null) && (alChoices.size() > 0)) v = alChoices.get(0).getChoiceValue();
                        }
                        // Example: the string "x" is looked up in the descriptor's choices; if no
                        // choice matches, the next step keeps it as its own choice.
                        choice = ComboDesc.getChoiceByValue(v, list);
                        if (choice == null) {
                            // A value missing from the list is kept as a choice using the value as
                            // both label and value, so it is not lost.
                            choice = new Choice(v, v, null);
                        }
                        fieldData = new ChoiceFieldData(id, label, type, choice);
                    } else if (value instanceof HashMap) {
                        HashMap<String, String> map = (HashMap<String, String>) value;
                        String v = (String) map.get("value");
                        Choice choice = ComboDesc.getChoiceByValue(v, list);
                        if (choice == null) {
                            choice = new Choice(v, v, null);
                        }
                        fieldData = new ChoiceFieldData(id, label, type, (Choice) choice);
                    }
                }
                break;
            }
            case CheckBox:
                // Each scalar type starts from a neutral initial value and then takes the raw
                // value through setForcedValue, which does the type conversion.
                fieldData = new BoolFieldData(id, label, type, false);
                ((BoolFieldData) fieldData).setForcedValue(value, null);
                break;
            case Counter:
            case Digits:
                fieldData = new IntFieldData(id, label, type, null);
                ((IntFieldData) fieldData).setForcedValue(value, null);
                break;
            case Geolocation:
                fieldData = new CoordinatesFieldData(id, label, type, null);
                ((CoordinatesFieldData) fieldData).setForcedValue(value, null);
                break;
            case Numeric:
                fieldData = new DoubleFieldData(id, label, type, 0d);
                ((DoubleFieldData) fieldData).setForcedValue(value, null);
                break;
            case Slider:
                fieldData = new FloatFieldData(id, label, type, null);
                ((FloatFieldData) fieldData).setForcedValue(value, null);
                break;
            case CheckBoxList:
            case HierarchicalList: {
                // Multi-select fields also read their choices through ComboDesc; a null list
                // leaves fieldData null.
                ChoiceList list = ((ComboDesc) item).listChoice;
                if (list != null) {
                    if (value instanceof String) {
                        String v = (String) value;
                        String[] arrV;
                        // either a serialized choice list or comma separated values
                        if ((v != null) && ((v.startsWith("{")) || (v.startsWith("[")))) {
                            ArrayList<Choice> alChoices = ChoiceList.parse(v);
                            if ((alChoices != null) && (alChoices.size() > 0)) {
                                arrV = new String[alChoices.size()];
                                for (int k = 0; k < arrV.length; k++)
                                    arrV[k] = alChoices.get(k).getChoiceValue();
                            } else arrV = new String[0];
                        } else arrV = v.split(",");
                        if (arrV.length > 0) {
                            // The descriptor's list is replaced by the result of resolving these
                            // values with ComboDesc.getChoicesByValue.
                            list = ComboDesc.getChoicesByValue(Arrays.asList(arrV), list);
                            fieldData = new ChoiceListFieldData(id, label, type, list);
                        }
                    } else if (value instanceof ArrayList) {
                        // makes a string list
                        ArrayList lValues = (ArrayList) value;
                        // List elements may be maps carrying a "value" key, whose empty values are
                        // skipped, or serialized choice strings, whose every parsed choice value
                        // is kept; other element types are ignored.
                        ArrayList<String> listStr = new ArrayList<>();
                        for (Object oList : lValues) {
                            if (oList instanceof HashMap) {
                                HashMap<String, String> map = (HashMap<String, String>) oList;
                                String v = (String) map.get("value");
                                if (!TextUtils.isEmpty(v))
                                    listStr.add(v);
                            } else if (oList instanceof String) {
                                ArrayList<Choice> alTmp = ChoiceList.parse((String) oList);
                                if (alTmp != null)
                                    for (Choice localChoice : alTmp)
                                        listStr.add(localChoice.getChoiceValue());
                            }
                        }
                        // When no value was collected, fieldData stays null.
                        if (!listStr.isEmpty()) {
                            list = ComboDesc.getChoicesByValue(listStr, list);
                            fieldData = new ChoiceListFieldData(id, label, type, list);

                        }
                    }
                }
                break;
            }
            case DateTime: {
                fieldData = new StringFieldData(id, label, type, null);
                DateTimeDesc dateTimeDesc = (DateTimeDesc) item;
                // Strings are parsed as locale dates and stored re-formatted as ISO local
                // date-time. A string that does not parse leaves the field without a value, though
                // the field itself is still returned.
                if (value instanceof String) {
                    Date date = DateUtils.parseLocaleDate((String) value);
                    if (date != null)
                        ((StringFieldData)fieldData).setForcedValue(DateUtils.formatIsoLocal(date), null);
                } else {
                    fieldData.setForcedValue(value, null);
                }
                break;
            }
            case Time: {
                fieldData = new StringFieldData(id, label, type, null);
                // Same parsing as DateTime, but only the short time form of the date is stored.
                if (value instanceof String) {
                    Date date = DateUtils.parseLocaleDate((String) value);
                    if (date != null)
                        ((StringFieldData)fieldData).setForcedValue(DateUtils.formatShortTime(date), null);
                } else {
                    fieldData.setForcedValue(value, null);
                }
                break;
            }
            case Label:
            case Separator:
            case Compute:
            case ReadOnlyValue:
            case RfidReader:
            case CodeReader:
            case Text:
                // These types keep their value as a plain string set through setForcedValue.
                fieldData = new StringFieldData(id, label, type, null);
                fieldData.setForcedValue(value, null);
                break;
            case Notification:
                fieldData = new NotificationFieldData(id, label, type, null);
                fieldData.setForcedValue(value, null);
                break;
            case TodoList:
                if (value instanceof String) ;
                break;
        }
        return fieldData;
    }

    /**
     * Builds one FieldData per map entry whose key matches a child descriptor; keys with no
     * matching descriptor are skipped. The field is built before the value check, but it is added
     * only when the raw value is non-null and its toString is non-empty. After that, a null field
     * or one with an empty display string is logged at debug level. A value that is not an
     * AbstractMap yields an empty list.
     */
    private FieldDataList getFieldDataList(BaseContainerDesc items, Object value) {
        FieldDataList list = new FieldDataList();

        if (value instanceof AbstractMap<?, ?>) {
            AbstractMap<String, Object> map = (AbstractMap<String, Object>) value;
            Set<Map.Entry<String, Object>> setMap = map.entrySet();
            for (Map.Entry<String, Object> entry : setMap) {
                String id = entry.getKey().toString();
                Object v = entry.getValue();
                FieldDesc item = items.getById(id);
                if (item != null) {
                    FieldData field = getFieldDataByType(id, v, item);
                    // only non empty values are kept; a field that could not be built from one is logged
                    if ((v != null) && !TextUtils.isEmpty(v.toString())) {
                        list.add(field);
                        if (field != null) {
                            if (TextUtils.isEmpty(field.asDisplayString(null)))
                                CrashLogger.getInstance().logDebug(mTag, "Error getFieldDataList Empty from " + v.toString() + " for " + id);
                        } else {
                            CrashLogger.getInstance().logDebug(mTag, "Error getFieldDataList NULL from " + v.toString() + " for " + id);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Turns each list element into one iteration container. A descriptor is made for each element,
     * with id "<groupId>.<index>" (for group "rg", "rg.0", "rg.1", and so on) and the group's
     * child items. Building through getFieldDataByType resolves the element against the group's
     * own child descriptors. A non-list value gives an empty list.
     */
    private FieldDataList getFieldDataListForRG(BaseContainerDesc container, Object value) {
        FieldDataList list = new FieldDataList();
        IncludeDesc includeDesc;
        if (value instanceof List) {
            final List<Object> oSection = (List<Object>) value;
            FieldData fieldData;
            int index = 0;
            for (Object o : oSection) {
                includeDesc = new IncludeDesc();
                includeDesc.id = String.format("%1$s.%2$d", container.id, index++);
                includeDesc.modelId = "@@dynamic_include@@";
                // The generated descriptor shares the group's item list rather than copying it.
                includeDesc.items = container.items;
                fieldData = getFieldDataByType(includeDesc.id, o, includeDesc);
                list.add(fieldData);
            }
        }
        return list;
    }

    /**
     * Parses a JSON array into FieldData with the shared Jackson mapper. The anonymous
     * TypeReference keeps the FieldDataList type for Jackson. On an IOException the error is
     * logged and null is returned, so callers must handle null.
     */
    public static List<FieldData> toFieldDataList(String value) {
        ObjectMapper mapper = JsonMapperProvider.getObjectMapper();
        List<FieldData> items = null;

        try
        {
            items = mapper.readValue(value, new TypeReference<FieldDataList>()
            {}

            );
        } catch (IOException ioEx)
        {
            CrashLogger.getInstance().logThrowable("DataBuilder", "Erreur de serialisation", ioEx);
        }
        return items;
    }

    public Data getData() {
        // Returns the live Data being built, not a copy.
        return mData;
    }

    public void inject(FieldData value) {
        // The FieldData is wrapped as-is; a null value is stored too, and DataInjecter skips null
        // values when applying.
        Data.InjectedFieldData fieldData = new Data.InjectedFieldData();

        fieldData.value = value;
        add(fieldData);
    }

    //add a custom data to load in fields
    public void inject(String id, String value, String label) {
        // When applied, DataInjecter uses the label only if it is non-empty and the value only if
        // it is non-null.
        Data.Inject injectData = new Data.Inject();

        injectData.id = id;
        injectData.value = value;
        injectData.label = label;
        add(injectData);
    }

    //add a custom list to load in fields of combo type
    public void injectList(String id, String label, String value, List<String[]> arrayChoices) {
        // In each array, element 0 is the choice label and element 1 is its value; an array
        // shorter than two throws. A null arrayChoices gives a null list, which clears the combo's
        // choices when injected.
        Data.InjectList injectList = new Data.InjectList();

        injectList.id = id;
        injectList.label = label;
        injectList.value = value;
        Data.ChoiceList list = null;

        if (arrayChoices != null) {
            list = new Data.ChoiceList();
            list.choices = new ArrayList<>();
            for (String[] choice : arrayChoices) {
                list.choices.add(createChoice(choice[0], choice[1]));
            }
        }
        injectList.list = list;
        add(injectList);
    }

    //value can be a FieldData to just load or a ContainerFieldData to load loads of data
    public void injectSerializedData(String value) {
        // A parse failure gives null, so nothing is injected for that string.
        List<FieldData> dataList = toFieldDataList(value);
        if (dataList != null) {
            for (FieldData data : dataList) {
                inject(data);
            }
        }
    }

    //add datas takes from serialized form with an identification map
    public void injectSerializedData(HashMap<String, Object> mapData, Form form) {
        // Each map key is looked up as a field id in the whole form; unknown ids are skipped.
        // Unlike getFieldDataList, the built FieldData is injected even when the raw value is
        // empty or the build returned null. Only non-empty raw values are then checked and logged.
        Set<Map.Entry<String,Object>> set = mapData.entrySet();
        for (Map.Entry<String, Object> entry : set) {
            String id = entry.getKey();
            Object value = entry.getValue();
            FieldDesc item = form.getById(id);
            if (item != null) {
                FieldData fieldData = getFieldDataByType(id, value, item);
                inject(fieldData);
                if ((value != null) && !TextUtils.isEmpty(value.toString())) {
                    if (fieldData != null) {
                        if (TextUtils.isEmpty(fieldData.asDisplayString(null)))
                            CrashLogger.getInstance().logDebug(mTag, "Error injectSerializedData Empty from " + value.toString() + " for " + id);
                    } else
                        CrashLogger.getInstance().logDebug(mTag, "Error injectSerializedData Null from " + value.toString() + " for " + id);
                }
            }
        }
    }

    public void injectSerializedData(List<String> listValues) {
        // Each string is parsed separately, so one bad entry is skipped without stopping the rest.
        for (String value : listValues)
            injectSerializedData(value);
    }

    public void reset() {
        // Starts a fresh Data; an instance returned earlier by getData keeps its contents.
        mData = new Data();
    }

    public void setResultSet(ResultSet rs) {
        // Stored on the current Data only, so a later reset drops it.
        mData.resultSet = rs;
    }
}
