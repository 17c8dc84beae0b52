/*
 * Base description of a form field: its id, label, binding, visibility, mandatory level, read-only
 * and reset flags, layout hints, importance, an RGPD check kind, a tooltip and injected data.
 * Jackson reads a JSON field object into the subclass named by its fieldType property, or into
 * FieldDesc itself when no name matches. The subclasses here call super first when parcelling, so
 * these common values precede their own, and the Parcel constructor must read exactly the order
 * writeToParcel writes. canDuplicateData combines the canDuplicate flag with the concrete
 * getFieldType().
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.model.itemsdata.FieldData;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Unknown JSON properties are skipped instead of failing the read, and a property named stability
 * is ignored outright.
 */
@JsonIgnoreProperties(ignoreUnknown=true, value="stability")
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "fieldType", defaultImpl = FieldDesc.class)
@JsonSubTypes(
        {
                // A new field kind needs an entry here; otherwise JSON carrying its name is read as a
                // plain FieldDesc, of type Unknown.
                @JsonSubTypes.Type(value = EditDesc.class, name = "Text"),
                @JsonSubTypes.Type(value = SeparatorDesc.class, name = "Separator"),
                @JsonSubTypes.Type(value = ComboDesc.class, name = "Combo"),
                @JsonSubTypes.Type(value = GroupDesc.class, name = "Group"),
                @JsonSubTypes.Type(value = AttachmentDesc.class, name = "Attachment"),
                @JsonSubTypes.Type(value = DrawDesc.class, name = "Draw"),
                @JsonSubTypes.Type(value = DialogDesc.class, name = "Dialog"),
                @JsonSubTypes.Type(value = SliderBarDesc.class, name = "Slider"),
                @JsonSubTypes.Type(value = CheckBoxListDesc.class, name = "CheckBoxList"),
                @JsonSubTypes.Type(value = AddressDesc.class, name = "Address"),
                @JsonSubTypes.Type(value = CheckBoxDesc.class, name = "CheckBox"),
                @JsonSubTypes.Type(value = PhotoDesc.class, name = "Photo"),
                @JsonSubTypes.Type(value = LabelDesc.class, name = "Label"),
                @JsonSubTypes.Type(value = DateTimeDesc.class, name = "DateTime"),
                @JsonSubTypes.Type(value = TimeDesc.class, name = "Time"),
                @JsonSubTypes.Type(value = AlertFieldDesc.class, name = "Alert"),
                @JsonSubTypes.Type(value = FormulaDesc.class, name = "Formula"),
                @JsonSubTypes.Type(value = ComputeDesc.class, name = "Compute"),
                @JsonSubTypes.Type(value = GeolocationDesc.class, name = "Geolocation"),
                @JsonSubTypes.Type(value = CodeReaderDesc.class, name = "CodeReader"),
                @JsonSubTypes.Type(value = NumericDesc.class, name = "Numeric"),
                @JsonSubTypes.Type(value = RadioListDesc.class, name = "RadioList"),
                @JsonSubTypes.Type(value = CounterDesc.class, name = "Counter"),
                @JsonSubTypes.Type(value = IncludeDesc.class, name = "Include"),
                @JsonSubTypes.Type(value = SignatureDesc.class, name = "Signature"),
                @JsonSubTypes.Type(value = RepeatableGroupDesc.class, name = "RepeatableGroup"),
                @JsonSubTypes.Type(value = ReadOnlyValueDesc.class, name = "ReadOnlyValue"),
                @JsonSubTypes.Type(value = HierarchicalListDesc.class, name = "HierarchicalList"),
                @JsonSubTypes.Type(value = DigitsDesc.class, name = "Digits"),
                @JsonSubTypes.Type(value = PluginDesc.class, name = "Plugin"),
                @JsonSubTypes.Type(value = StepWKFDesc.class, name = "Step"),
                @JsonSubTypes.Type(value = RfidReaderDesc.class, name = "RfidReader"),
                @JsonSubTypes.Type(value = NotificationDesc.class, name = "Notification"),
                @JsonSubTypes.Type(value = TodoListDesc.class, name = "TodoList")  ,
                @JsonSubTypes.Type(value = FixedImageDesc.class, name = "FixedImage")  ,
                @JsonSubTypes.Type(value = FixedAttachmentDesc.class, name = "FixedAttachment")  ,
                @JsonSubTypes.Type(value = ActionFieldDesc.class, name = "Action")  ,
        })


public class FieldDesc implements Parcelable
{
    // Subclasses override this with their own ItemType; Unknown is what a FieldDesc built from
    // unmatched JSON reports.
    @JsonIgnore
    public ItemType getFieldType()
    {
        return ItemType.Unknown;
    }

    public static final String ATTRIBUTE_ID = "id";

    public FieldDesc() {}


    // jackson ==========================================
    @JsonProperty(required = true, value = ATTRIBUTE_ID)
    public String id;

      // Not mapped to JSON, but still carried through the parcel, right after id.
      @JsonIgnore
    public boolean isMandatory = false;

    @JsonProperty("fieldDataInjected")
    public FieldData fieldDataInjected;
    
    @JsonProperty("binding")
    public String binding;

    @JsonProperty("useVariable")
    public String useVariable;

    // Under NON_DEFAULT these defaults (Optional, false, Normal, None, and true for canDuplicate)
    // are left out when the object is written as JSON.
    @JsonProperty("mandatory")
    public UseType mandatory = UseType.Optional;

    @JsonProperty("fieldIsReadOnly")
    public Boolean fieldIsReadOnly = false;

    @JsonProperty("reset")
    public Boolean reset = false;

    @JsonProperty("visible")
    public String visible;

    @JsonProperty("stayOnSameLine")
    public boolean stayOnSameLine = false;

    @JsonProperty("toolTip")
    public ToolTip toolTip;


    @JsonProperty("label")
    public String label;

    @JsonProperty("defaultValue")
    public String defaultValue;


    @JsonProperty("controller")
    public String controller;

    @JsonProperty("isSameLine")
    public Boolean isSameLine = false;

    @JsonProperty("isStateDiv")
    public Boolean isStateDiv = false;


    @JsonProperty("injectedValue")
    public String injectedValue ;

    @JsonProperty("reference")
    public String reference ;

    @JsonProperty("canDuplicate")
    public Boolean canDuplicate = true ;


    @JsonProperty("importance")
    public ImportanceLevel importance = ImportanceLevel.Normal;

    @JsonProperty("checkRGPD")
    public CheckRGPDType checkRGPD = CheckRGPDType.None;

    @JsonIgnore
    public boolean canDuplicateData()
    {
        // The null test keeps the boxed flag from being unboxed, and the switch rules out some
        // kinds even when the flag is set. For example, a FormulaDesc with canDuplicate true
        // reaches case Formula and returns false, while an EditDesc with the same flag reports
        // Text, falls to default and returns true.
        if ((canDuplicate != null) && (canDuplicate == true))
        {
            switch (getFieldType())
            {
                case Compute:
                case Formula:
                case Step:
                case FixedImage:
                case FixedAttachment:
                    return false;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /*****************************
     *  parcelable support
     */
    public FieldDesc(Parcel source)
    {
        // Reads mirror writeToParcel one to one: strings as they are, flags as one byte each,
        // enums as integer keys, then the tooltip and injected data as nested parcelables. A new
        // field must go at the same position on both sides, ahead of any subclass data.
        id = source.readString();
        isMandatory = source.readByte() != 0;
        mandatory = UseType.fromKey(source.readInt());
        fieldIsReadOnly = source.readByte() != 0;
        reset = source.readByte() != 0;
        visible = source.readString();
        stayOnSameLine = source.readByte() != 0;
        label = source.readString();
        defaultValue = source.readString();
        controller = source.readString();
        isSameLine = source.readByte() != 0;
        isStateDiv = source.readByte() != 0;
        injectedValue = source.readString();
        reference = source.readString();
        binding = source.readString();
        useVariable = source.readString();
        // canDuplicate was written from a boxed flag as one byte, so it reads back as true or
        // false and never null.
        canDuplicate = source.readByte() != 0;
        importance = ImportanceLevel.fromKey(source.readInt());
        checkRGPD = CheckRGPDType.fromKey(source.readInt());
        toolTip = source.readParcelable(ToolTip.class.getClassLoader());
        fieldDataInjected = source.readParcelable(FieldData.class.getClassLoader());
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(id);
        dest.writeByte((byte) (isMandatory ? 1 : 0));
        // A null enum is written as -1 so that its slot still takes one int and later reads stay
        // aligned; what -1 turns into on reading depends on that enum's fromKey.
        dest.writeInt(mandatory ==null ? -1:mandatory.getKey());
        dest.writeByte((byte) (fieldIsReadOnly ? 1 : 0));
        dest.writeByte((byte) (reset ? 1 : 0));
        dest.writeString(visible);
        dest.writeByte((byte) (stayOnSameLine ? 1 : 0));
        dest.writeString(label);
        dest.writeString(defaultValue);
        dest.writeString(controller);
        dest.writeByte((byte) (isSameLine ? 1 : 0));
        dest.writeByte((byte) (isStateDiv ? 1 : 0));
        dest.writeString(injectedValue);
        dest.writeString(reference);
        dest.writeString(binding);
        dest.writeString(useVariable);
        dest.writeByte((byte) (canDuplicate ? 1 : 0));
        dest.writeInt(importance == null ? -1 : importance.getKey());
        dest.writeInt(checkRGPD == null ? -1 : checkRGPD.getKey());
        // writeParcelable stores the class name before the contents, which is why readParcelable
        // needs a class loader; a null written here reads back as null.
        dest.writeParcelable(toolTip, flags);
        dest.writeParcelable(fieldDataInjected, flags);
    }

    public static final Parcelable.Creator<FieldDesc> CREATOR = new Parcelable.Creator<FieldDesc>()
    {
        @Override
        public FieldDesc createFromParcel(Parcel source)
        {
            return new FieldDesc(source);
        }

        @Override
        public FieldDesc[] newArray(int size)
        {
            return new FieldDesc[size];
        }
    };


}
