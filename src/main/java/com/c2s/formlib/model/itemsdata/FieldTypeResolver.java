/*
 * Maps FieldData subclasses to and from Jackson type ids, using the name of the value's ItemType
 * as the id. When writing JSON, the id is read from the value's FieldType. When reading,
 * typeFromId turns the id back into an ItemType and a switch picks the concrete data class, so
 * several item kinds share one class. init stores the base type, which idFromBaseType reads.
 */
package com.c2s.formlib.model.itemsdata;

import com.c2s.formlib.model.items.ItemType;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;

// Resolves the FieldData subclass from the field's ItemType name.
public class FieldTypeResolver implements TypeIdResolver {

    @Override
    public void init(JavaType bt) {
        mBaseType = bt;
    }

    @Override
    public String idFromValue(Object value) {
        return idFromValueAndType(value, value.getClass());
    }

    @Override
    public String idFromValueAndType(Object value,Class<?> suggestedType) {
        // Returns null when value is null, and idFromBaseType relies on this because it always
        // passes a null value. Any non-null object that is not a FieldData fails the cast.
        String id = null;
        if (value != null) {
            FieldData rv = (FieldData) value;
            id= rv.FieldType.name();
        }
        return id;
    }

    @Override
    public String idFromBaseType() {
        return idFromValueAndType(null, mBaseType.getRawClass());
    }

    @Override
    public JavaType typeFromId(DatabindContext ctxt, String id) {
        Class<?> subType = null;

        // Enum valueOf throws IllegalArgumentException for a name with no matching constant, and
        // NullPointerException for a null id, so a bad id fails here and does not return null.
        ItemType fieldType = ItemType.valueOf(id);

        // There is no default branch: a constant without a case keeps subType null and the method
        // returns null. For example, "Slider" maps to FloatFieldData, while "Counter" and "Digits"
        // both map to IntFieldData.
        switch (fieldType) {
            case Unknown:
            case RfidReader:
            case CodeReader:
            case Text:
            case Label:
            case Separator:
            case Compute:
            case ReadOnlyValue:
            case DateTime:
            case Time:
            case Formula:
            case Plugin:
                subType = StringFieldData.class;
                break;

            case CheckBox:
                subType = BoolFieldData.class;
                break;

            case Counter:
            case Digits:
                subType = IntFieldData.class;
                break;

            case Numeric:
                subType = DoubleFieldData.class;
                break;

            case Slider:
                subType = FloatFieldData.class;
                break;

            case Combo:
            case RadioList:
            case Alert:
                subType = ChoiceFieldData.class;
                break;

            case CheckBoxList:
            case HierarchicalList:
                subType = ChoiceListFieldData.class;
                break;

            case Attachment:
            case Photo:
            case Audio:
            case Draw:
            case Signature:
            case FixedImage:
            case FixedAttachment:
                subType = AttachmentItemListFieldData.class;
                break;

            case Notification:
                subType = NotificationFieldData.class;
                break;

            case Address:
                subType = AddressFieldData.class;
                break;

            case Geolocation:
                subType = CoordinatesFieldData.class;
                break;

            case DataSource:
            case Array:
                subType = DataSourceFieldData.class;
                break;

            case Action:
                subType = ActionFieldData.class;
                break;

            case Step:
            case Group:
            case Dialog:
            case Include:
            case RepeatableGroup:
                subType = ContainerFieldData.class;
                break;

            case TodoList:
                subType = TodoListFieldData.class;
                break;
        }

        if (subType != null)
            return ctxt.constructType(subType);

        return null;
    }

    /**
     * Reports CUSTOM, so Jackson treats the ids as produced by this resolver.
     */
    public JsonTypeInfo.Id getMechanism() {
        return JsonTypeInfo.Id.CUSTOM;
    }

    @Override
    public String getDescForKnownTypeIds() {
        return null;
    }

    /**
     * Set by init and read only by idFromBaseType, which passes its raw class to
     * idFromValueAndType, where it is ignored.
     */
    private JavaType mBaseType;
}
