/*
 * Builds an equipment record from JSON nodes and exports it back as binding JSON. fromNodes splits
 * an info object into fixed properties and a list of FormFieldValue entries. The field type of
 * each entry is looked up in a types object, and convertByType turns choice values into Choice or
 * ChoiceList objects. toBindingData uses the bindings map to pick field values by name and adds
 * the fixed properties. reconvertFields reruns the same conversion over an existing field list.
 */
package app.formdata;

import com.c2s.formlib.model.items.Choice;
import com.c2s.formlib.model.items.ChoiceList;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import json.JsonMapperProvider;
import app.crashlog.CrashLogger;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EquipmentRecord {
    @JsonProperty("id")
    public String equipmentId;
    @JsonProperty("entitySchemaId")
    public String entitySchemaId;
    @JsonProperty("title")
    public String equipmentTitle;
    @JsonProperty("code")
    public String equipmentCode;
    @JsonProperty("infos")
    public List<FormFieldValue> fieldList;
    @JsonProperty("bindings")
    public HashMap<String, Object> bindings;
    @JsonProperty("docs")
    public List<DocumentRef> documents;
    @JsonProperty("createDate")
    public Date createDate;

    @JsonProperty("parentSchemaIds")
    public String parentSchemaIds;
    @JsonProperty("isActive")
    public boolean active;

    @JsonProperty("correlationId")
    public String correlationId;

    @JsonProperty("defaultLanguage")
    public String defaultLanguage;

    /**
     * Returns null when the info object has no "id" or no "entityschemaid" value; the caller gets
     * no partial record. The other fixed keys are optional and leave their fields null or false
     * when absent. fieldsFilter limits and orders the produced fields, and an empty or null filter
     * means every remaining info key.
     */
    public static EquipmentRecord fromNodes(ObjectNode infoNode, ObjectNode bindingsNode, List<String> fieldsFilter, ObjectNode typesNode, String defaultLanguage) {
        EquipmentRecord equipement = new EquipmentRecord();

        ObjectMapper objectMapper = JsonMapperProvider.getMapper();
        // Maps output keys to field names; toBindingData reads it in that direction.
        equipement.bindings = objectMapper.convertValue(bindingsNode, new TypeReference<HashMap<String,Object>>() {});

        final HashMap<String,Integer> typeMap = objectMapper.convertValue(typesNode,  new TypeReference<HashMap<String, Integer>>() {});
        // Converting to a plain Map makes Jackson turn nested objects into LinkedHashMap and
        // arrays into ArrayList. These are the shapes convertByType checks for with instanceof
        // HashMap and ArrayList.
        final Map<String,Object> infoMap = objectMapper.convertValue(infoNode, Map.class);

        Object idValue = infoMap.get("id");
        if (idValue != null) {
            equipement.equipmentId = idValue.toString();

        } else {
            return null;
        }

        equipement.defaultLanguage = defaultLanguage;

        Object titleValue = infoMap.get("title");
        if (titleValue != null) {
            equipement.equipmentTitle = titleValue.toString();
        }

        // The info key is all lower case, unlike the entitySchemaId JSON property of this class.
        Object entityschemaidValue = infoMap.get("entityschemaid");
        if (entityschemaidValue != null) {
            equipement.entitySchemaId = entityschemaidValue.toString();
        } else {
            return null;
        }

        Object codeValue = infoMap.get("code");
        if (codeValue != null) {
            equipement.equipmentCode = codeValue.toString();
        }

        // The value is stored re-serialized as JSON text, e.g. the list ["a","b"] becomes the
        // string ["a","b"]. If serialization fails, the error is logged and parentSchemaIds stays
        // null, but the record is still returned.
        Object psiValue = infoMap.get("parentSchemasIds");
        if (psiValue != null) {
            try {
                equipement.parentSchemaIds = JsonMapperProvider.getMapper().writeValueAsString(psiValue);
            } catch (JsonProcessingException e) {
                CrashLogger.getInstance().logThrowable("QCEquipement", "Load en erreur de deserialisation des parentSchemasIds", e);
            }
        }

        Object isActiveValue = infoMap.get("isActive");
        if (isActiveValue != null) {
            // parseBoolean gives true only for the text "true" in any case, so a JSON true or
            // "TRUE" gives true, while 1 or "yes" gives false.
            equipement.active = Boolean.parseBoolean(isActiveValue.toString());
        }

        Object crrIdValue = infoMap.get("correlationId");
        if (crrIdValue != null) {
            equipement.correlationId = crrIdValue.toString();
        }

        // L'id, et le titre et entityschemaid sont gérés à part
        infoMap.remove("id");
        infoMap.remove("title");
        infoMap.remove("entityschemaid");
        infoMap.remove("code");
        infoMap.remove("parentSchemasIds");
        infoMap.remove("isActive");
        infoMap.remove("correlationId");

        // The fixed keys were removed above, so they never become fields in the unfiltered branch.
        // In the filtered branch, a filter entry naming one of them yields a field with a null
        // value.
        List<FormFieldValue> fieldList = new ArrayList<>();
        // Fields follow the filter's order and include each filter entry even when the info has no
        // such key, with a null value. A filter entry given twice produces two fields.
        if (fieldsFilter != null && fieldsFilter.size() > 0) {
            // S'il y a une liste de champs à exporter, seuls ces champs sont repris, à nul s'ils sont absents
            for (String filterItem : fieldsFilter) {
                Object value = infoMap.get(filterItem);
                Integer type = typeMap.get(filterItem);

                FormFieldValue field = new FormFieldValue();
                field.fieldName = filterItem;
                if (type == null) {
                    // When the types object has no entry for the field, 5 is used. None of the
                    // FormFieldValue type constants equals 5, so convertByType returns the value
                    // unchanged.
                    type = 5;
                }
                field.valueType = type;
                if (value == null) {
                    field.fieldValue = null;
                } else {
                    field.fieldValue = convertByType(type, value);
                }
                fieldList.add(field);
            }
        } else {
            // Every remaining info key becomes a field, in the map's iteration order.
            for (Map.Entry<String,Object> infoItem : infoMap.entrySet()) {
                String infoLabel = infoItem.getKey();
                Object value = infoItem.getValue();

                Integer type = typeMap.get(infoLabel);

                FormFieldValue field = new FormFieldValue();

                if (type == null) {
                    type = 5;
                }

                field.valueType = type;
                field.fieldName = infoLabel;
                if (value == null) {
                    field.fieldValue = null;
                } else {
                    field.fieldValue = convertByType(type, value);
                }

                fieldList.add(field);
            }
        }

        equipement.fieldList = fieldList;
        return equipement;
    }

    /**
     * Only the two choice types are converted; every other type and any unexpected shape come back
     * unchanged. A list of {label, value} maps becomes a ChoiceList, and list items that are not
     * maps are skipped. One map on its own becomes a single Choice.
     */
    private static Object convertByType(int fieldType, Object value) {
        switch (fieldType) {
            case FormFieldValue.FieldTypeChoice:
            case FormFieldValue.FieldTypeMultiChoice: {
                if (value instanceof ArrayList<?>) {
                    ArrayList<?> list = (ArrayList<?>) value;
                    ChoiceList choices = new ChoiceList();
                    Object returnedValue = choices;
                    for (int i = 0; i < list.size(); i++) {
                        Object item = list.get(i);
                        if (item instanceof HashMap<?, ?>) {
                            HashMap<String, Object> itemMap = (HashMap<String, Object>) item;
                            Choice choice = new Choice();
                            choice.setLabel((String) itemMap.get("label"));
                            choice.setValue((String) itemMap.get("value"));
                            choices.add(choice);
                        }
                    }
                    // A one-entry list is unwrapped. For example, [{"label":"Red","value":"R"}]
                    // yields one Choice, two entries yield a ChoiceList of size 2, and an empty
                    // list yields an empty ChoiceList.
                    if (choices.size() == 1)
                        returnedValue = choices.get(0);
                    return returnedValue;
                } else if (value instanceof HashMap<?, ?>){
                    Choice choice = new Choice();
                    HashMap<String, Object> itemMap = (HashMap<String, Object>) value;
                    choice.setLabel((String) itemMap.get("label"));
                    choice.setValue((String) itemMap.get("value"));
                    return choice;
                }
            }
        }
        return value;
    }

    // On exporte en JSON les valeurs des champs liés, puis les propriétés de base de l'équipement
    public String toBindingData() {
        // Each binding entry reads the field named by its value and writes it under its key as
        // text. For example, the binding {"serial":"serialNo"} with serialNo = 42 writes
        // "serial":"42", and a missing field writes null. Bound values are skipped entirely when
        // either bindings or fieldList is empty. The fixed properties are put afterwards, so they
        // replace any bound key with the same name, such as "id". The method returns null if
        // serialization fails.
        HashMap<String,Object> data = new HashMap<>();
        if (bindings != null && bindings.size() > 0 && fieldList != null && fieldList.size() > 0) {
            HashMap<String,Object> fieldValueMap = new HashMap<>();
            for (FormFieldValue field : fieldList) {
                fieldValueMap.put(field.fieldName, field.fieldValue);
            }

            for (Map.Entry<String,Object> binding : bindings.entrySet()) {
                Object value = fieldValueMap.get(binding.getValue());
                String infoKey = binding.getKey();
                if (value == null) {
                    data.put(infoKey, null);
                } else {
                    data.put(infoKey, value.toString());
                }
            }
        }

        data.put("id", this.equipmentId);
        data.put("entitySchemaId", this.entitySchemaId);
        data.put("code", this.equipmentCode);
        data.put("createDate", this.createDate);
        data.put("title", this.equipmentTitle);
        data.put("isActive", this.active);
        data.put("correlationId", this.correlationId);

        String json = null;
        try {
            json = JsonMapperProvider.getMapper().writeValueAsString(data);
        } catch (JsonProcessingException e) {
            CrashLogger.getInstance().logThrowable("QCEquipement", "createBindingDataFromEquipmentData en erreur ", e);
        }

        return json;
    }

    /**
     * Reruns convertByType on each non-null value, so choice values held as raw maps and lists,
     * e.g. after deserializing a record, become Choice or ChoiceList again. Values of other types
     * are left as they are.
     */
    public void reconvertFields() {
        for (FormFieldValue FormFieldValue : fieldList) {
            if (FormFieldValue != null && FormFieldValue.fieldValue != null) {
                FormFieldValue.fieldValue = convertByType(FormFieldValue.valueType, FormFieldValue.fieldValue);
            }
        }
    }
}
