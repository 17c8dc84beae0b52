/*
 * Describes a text input field: its edit format, line count, lruCount, and an optional data source
 * with its type. Jackson maps it from JSON under "Text". The parcel carries FieldDesc's fields,
 * then editformat, lines, dataSourceType, dataSource and lruCount, in the same order on both
 * sides.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("Text")
public class EditDesc extends FieldDesc
{
    public EditDesc() {}

    @Override
    public ItemType getFieldType()
    {
        return ItemType.Text;
    }

    @JsonProperty("editFormat")
    public TypeEdit editformat = TypeEdit.Text;

    @JsonProperty("lines")
    public int lines = 1;
    
    @JsonProperty("lruCount")
    public int lruCount = 0;

    @JsonProperty("dataSourceType")
    public DataSourceType dataSourceType;

    @JsonProperty("dataSource")
    public DataSourceInformations dataSource;

    /*****************************
     *  parcelable support
     */
    public EditDesc(Parcel source)
    {
        super(source);
        // Field initializers run once super(source) returns, so editformat already holds
        // TypeEdit.Text here; a null read from the parcel leaves that default in place rather than
        // restoring null.
        Object object = source.readValue(TypeEdit.class.getClassLoader());
        if (object != null)
        {
            editformat = (TypeEdit) object;
        }
        lines = source.readInt();
        // Both data-source values go through writeValue and readValue, which mark null, so an edit
        // field without a data source reads back with both still null.
        object = source.readValue(DataSourceType.class.getClassLoader());
        if (object != null)
        {
            dataSourceType = (DataSourceType) object;
        }

        object = source.readValue(DataSourceInformations.class.getClassLoader());
        if (object != null)
        {
            dataSource = (DataSourceInformations) object;
        }
        
        // lruCount comes after the data-source values because writeToParcel puts it last;
        // reordering either side misreads every value that follows.
        lruCount = source.readInt();

    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeValue(editformat);
        dest.writeInt(lines);
        dest.writeValue(dataSourceType);
        dest.writeValue(dataSource);
        dest.writeInt(lruCount);
    }

    public static final Parcelable.Creator<EditDesc> CREATOR = new Parcelable.Creator<EditDesc>()
    {
        @Override
        public EditDesc createFromParcel(Parcel source)
        {
            return new EditDesc(source);
        }

        @Override
        public EditDesc[] newArray(int size)
        {
            return new EditDesc[size];
        }
    };
}
