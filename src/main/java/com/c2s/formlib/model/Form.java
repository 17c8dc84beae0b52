/*
 * Holds a loaded form definition: identity, type, style, bindings, controller script and the tree
 * of FieldDesc items. loadForm builds a FormLoader for an id, then checks the result and attaches
 * its template bodies. The items are also kept as serialized JSON in serializedBody.
 * getClonedItems parses fresh item objects from it and optionally translates labels and tooltips
 * with dotted-path i18n keys, and setItemsFromSerializedBody installs such a copy as the live
 * items. getById finds a field by plain or dotted id across containers. toJson and
 * getClonedSerializedBody serialize the form or its items back to JSON. The form also round-trips
 * through a parcel, except for bindingData, childQCScript and hmI18n, which writeToParcel does not
 * write.
 */
package com.c2s.formlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.core.FormLoadListener;
import com.c2s.formlib.data.ControllerDeserializer;
import com.c2s.formlib.model.items.BaseContainerDesc;
import com.c2s.formlib.model.items.FieldDesc;
import com.c2s.formlib.model.style.Style;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import json.JsonMapperProvider;

import app.crashlog.CrashLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Form implements Parcelable {
    public static final Parcelable.Creator<Form> CREATOR = new Parcelable.Creator<Form>() {

        public Form createFromParcel(Parcel in) {
            return new Form(in);
        }

        public Form[] newArray(int size) {
            return new Form[size];
        }
    };
    /**
     * Integer codes for the kind of form, compared against formtype.
     */
    public static int FORMTYPE_FORM = 1;
    public static int FORMTYPE_MODEL = 2;
    public static int FORMTYPE_WORKFLOW = 3;
    public static int FORMTYPE_TECHNICAL_DECLARATION = 4;
    @JsonProperty("id")
    public String id;
    @JsonProperty("formType")
    public int formtype;
    @JsonProperty("name")
    public String name;
    @JsonProperty("description")
    public String description;
    /**
     * Starts as a default Style so a form built from JSON without a style key still has one.
     */
    @JsonProperty("style")
    private Style style = new Style();
    @JsonIgnore
    private String bindingData;
    @JsonProperty("bindings")
    private Map<String, String> bindings = new HashMap<String, String>();
    @JsonProperty("stringExtract")
    private String stringExtract;
    /**
     * The JSON key is controller, but its content is turned into this script string by
     * ControllerDeserializer.
     */
    @JsonProperty("controller")
    @JsonDeserialize(using = ControllerDeserializer.class)
    private String script;
    @JsonIgnore
    private String qcScriptObj;
    /**
     * Filled through addChildQcScript; not parcelled, so a rebuilt form starts with an empty map
     * from this initializer.
     */
    @JsonIgnore
    private HashMap<String, String> childQCScript = new HashMap<String, String>();

    @JsonProperty("items")
    private List<FieldDesc> items;
    /**
     * JSON text of the item list; getClonedItems parses it, so it must be set before that method
     * is called.
     */
    @JsonIgnore
    private String serializedBody;
    @JsonIgnore
    private String templateBodies;
    /**
     * Not parcelled; after a parcel round trip it is an empty map from this initializer.
     */
    @JsonIgnore
    public HashMap<String, String> hmI18n = new HashMap<String, String>();
    public Form() {
    }

    /**
     * Read order mirrors writeToParcel field for field; bindingData stays null because it is never
     * written.
     */
    public Form(Parcel in) {

        this.id = in.readString();
        this.formtype = in.readInt();
        this.name = in.readString();
        this.description = in.readString();
        this.stringExtract = in.readString();
        this.serializedBody = in.readString();
        this.templateBodies = in.readString();

        // A count precedes the binding pairs; a null map on the writing side is written as count 0
        // and arrives here as an empty map.
        bindings = new HashMap<String, String>();
        int bindingsSize = in.readInt();
        for (int i = 0; i < bindingsSize; i++) {
            String key = in.readString();
            String value = in.readString();
            bindings.put(key, value);
        }

        script = in.readString();
        qcScriptObj = in.readString();

        // Style is read as a Parcelable and items as a list using FieldDesc's class loader,
        // matching the writeParcelable and writeList calls.
        style = in.readParcelable(Style.class.getClassLoader());
        items = new ArrayList<FieldDesc>();
        in.readList(this.items, FieldDesc.class.getClassLoader());
    }

    /**
     * Returns null without checking when FormLoader returns null; otherwise FormChecker validates
     * the form before the loader's template bodies are attached.
     */
    public static Form loadForm(String id, TemplateProvider templateProvider, FormLoadListener callback) throws IOException {
        Form form;

        FormLoader formLoader = new FormLoader(templateProvider, callback);
        form = formLoader.loadForm(id, true, true);
        if (form != null) {
            FormChecker.checkForm(form);
            form.setTemplateBodies(formLoader.getTemplateBodies());
        }

        return form;
    }

    /**
     * Builds each key from the parent path: item city inside container address has key
     * address.city, and its tooltip key is address.city.tooltip. A missing key leaves the label or
     * tooltip unchanged, and containers recurse with their own path as prefix.
     */
    private void recursivTranslate(String prefix, List<FieldDesc> items, HashMap<String, String> hmI18n) {

        if (items != null) {

            for (FieldDesc item : items) {
                String id;
                // getClonedItems passes the literal "", so top-level items use their bare id as
                // the key.
                if (prefix == "") {
                    id = item.id;
                } else {
                    id = prefix + "." + item.id;
                }
                String label = hmI18n.get(id);
                if (label != null) {
                    item.label = label;
                }

                if (item.toolTip != null) {
                    String toolTipValue = hmI18n.get(id + ".tooltip");
                    if (toolTipValue != null) {
                        item.toolTip.value = toolTipValue;
                    }
                }
                if (item instanceof BaseContainerDesc) {
                    recursivTranslate(id, ((BaseContainerDesc)item).items, hmI18n);
                }
            }
        }
    }

    public void addChildQcScript(String name, String value) {
        this.childQCScript.put(name, value);
    }

    public int describeContents() {
        return 0;
    }

    @JsonIgnore
    public String getBindingData() {
        return this.bindingData;
    }

    @JsonIgnore
    public Map<java.lang.String, java.lang.String> getBindings() {
        return this.bindings;
    }

    /**
     * Returns the first match in item order: a direct id match at this level, or otherwise a match
     * found inside a container. For a container with id address, address.city is searched there as
     * city; an id without that prefix is passed on unchanged. A null id or null item list gives
     * null.
     */
    @JsonIgnore
    public FieldDesc getById(String _id) {
        List<FieldDesc> fields = this.items;
        if (fields != null && _id != null) {
            for (FieldDesc field : fields) {

                if (field.id != null && field.id.equals(_id)) {
                    return field;
                } else if (field instanceof BaseContainerDesc) {
                    String compareId = field.id + ".";
                    // strip the container prefix when present, otherwise search with the full id
                    String lid = _id.startsWith(compareId) ? _id.substring(compareId.length()) : _id;

                    FieldDesc fd = ((BaseContainerDesc) field).getById(lid);
                    if (fd != null)
                        return fd;
                }
            }
        }
        return null;
    }

    @JsonIgnore
    public HashMap<String, String> getChildQcScriptObj() {
        return this.childQCScript;
    }

    @JsonIgnore
    public List<FieldDesc> getClonedItems(HashMap<String, String> hmI18n) throws IOException {

        ObjectMapper objectMapper = JsonMapperProvider.getMapper();

        // Unknown enum names in the JSON are read as the enum's default value instead of failing
        // the whole parse.
        objectMapper.enable(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE);

        TypeReference<List<FieldDesc>> type = new TypeReference<List<FieldDesc>>() {
        };
        List<FieldDesc> l = null;
        // A parse failure is logged to CrashLogger and then rethrown to the caller.
        try {
            l = objectMapper.readValue(serializedBody, type);
        } catch (IOException e1) {


            CrashLogger.getInstance().logThrowable("Form", "getClonedItems en erreur:", e1);
            throw e1;
        }

        // Translation runs only for a non-null, non-empty map and a parsed list.
        if (hmI18n != null && hmI18n.size() > 0 && l != null) {
            recursivTranslate("", l, hmI18n);
        }

        return l;
    }

    @JsonIgnore
    public String getClonedSerializedBody() {
        // Serializes getItems() through a writer typed as List<FieldDesc>; the result is the item
        // list alone, not the whole form.
        String str = toJson();
        ObjectMapper objectMapper = JsonMapperProvider.getSerializingMapper();
        try {
            // Each setSerializationInclusion call replaces the previous one, so NON_EMPTY is the
            // inclusion that applies, and it also leaves out nulls.
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);

            TypeReference<List<FieldDesc>> type = new TypeReference<List<FieldDesc>>() {
            };
            str = objectMapper.writerFor(type).writeValueAsString(getItems());

            return str;
        } catch (IOException e1) {

            CrashLogger.getInstance().logThrowable("Form", "getClonedSerializedBody en erreur:", e1);
            return null;
        }
    }

    @JsonIgnore
    public String getId() {
        return this.id;
    }

    @JsonIgnore
    public List<FieldDesc> getItems() {
        return this.items;
    }

    @JsonIgnore
    public String getQcScriptObj() {
        return this.qcScriptObj;
    }

    @JsonIgnore
    public String getScript() {
        return this.script;
    }

    @JsonIgnore
    public String getSerializedBody() {
        return this.serializedBody;
    }

    @JsonIgnore
    public String getStringExtract() {
        return this.stringExtract;
    }

    @JsonIgnore
    public Style getStyle() {
        return this.style;
    }

    @JsonIgnore
    public String getTemplateBodies() {
        return this.templateBodies;
    }

    @JsonIgnore
    public void setBindingData(String bindingData) {
        this.bindingData = bindingData;
    }

    public void setBindings(Map<java.lang.String, java.lang.String> bindings) {
        this.bindings = bindings;
    }

    public void setItems(List<FieldDesc> items) {
        this.items = items;
    }

    @JsonIgnore
    public void setItemsFromSerializedBody(String _serializedBody, HashMap<String, String> hmI18n) throws IOException {
        this.serializedBody = _serializedBody;
        List<FieldDesc> l = getClonedItems(hmI18n);
        setItems(l);
    }

    /**
     * Script and qcScriptObj are always set together by this setter.
     */
    public void setScript(String script, String qcScriptObj) {
        this.script = script;
        this.qcScriptObj = qcScriptObj;
    }

    public void setStringExtract(String stringExtract) {
        this.stringExtract = stringExtract;
    }

    @JsonIgnore
    public void setTemplateBodies(String templateBodies) {
        this.templateBodies = templateBodies;
    }

    @JsonIgnore
    public String toJson() {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);
            objectMapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);

            return objectMapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    /**
     * The write order here defines the order the Parcel constructor reads, so both must change
     * together.
     */
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.id);
        dest.writeInt(this.formtype);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.stringExtract);
        dest.writeString(this.serializedBody);
        dest.writeString(this.templateBodies);

        // Writes 0 for a null map and then skips the loop, so the reader always finds a valid
        // count.
        int bindingsSize = 0;
        if (bindings != null)
            bindingsSize = bindings.size();

        dest.writeInt(bindingsSize);
        if (bindings != null) {
            for (Map.Entry<String, String> entry : bindings.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                dest.writeString(key);
                dest.writeString(value);
            }
        }

        dest.writeString(script);
        dest.writeString(qcScriptObj);

        // Style goes through its own Parcelable code; items are written with writeList and read
        // back into a new ArrayList.
        dest.writeParcelable(style, flags);
        dest.writeList(items);

    }
}
