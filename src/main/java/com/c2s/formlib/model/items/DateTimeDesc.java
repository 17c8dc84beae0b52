/*
 * Describes a date or date-time form field: which picker kind to show, which date to preselect,
 * how time is displayed, the layout orientation and optional min and max bounds. Jackson fills it
 * from JSON under the type name "DateTime". Android parcelling first copies FieldDesc's fields,
 * then this class's own values in a fixed order, and the Parcel constructor reads them back in
 * that same order.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

/**
 * NON_DEFAULT drops each property whose value equals the one in a freshly constructed instance, so
 * a plain date field with Today preselected serializes without type or initDate.
 */
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@JsonTypeName("DateTime")
public class DateTimeDesc extends FieldDesc
{
    public enum DateTimeType
    {
        /**
         * Date is the fallback for an unrecognised JSON value when the mapper is set to read
         * unknown enum values as the default.
         */
        @JsonEnumDefaultValue
        Date(0), DateTime(1);

        private final int key;

        DateTimeType(int k)
        {
            key = k;
        }

        public int getKey()
        {
            return key;
        }

        /**
         * Linear search over the constants: fromKey(1) gives DateTime, and a key that matches no
         * constant, such as 7, gives null.
         */
        public static DateTimeType fromKey(int k)
        {
            DateTimeType[] values = DateTimeType.values();
            for (DateTimeType value : values)
            {
                if (value.getKey() == k)
                    return value;
            }

            return null;
        }
    }

    public enum DefaultDate
    {
        @JsonEnumDefaultValue
        Today(0), Yesterday(1), Tomorrow(2), FirstWeekday(3), FirstMonthday(4), Undefined(5);

        private final int key;
        DefaultDate(int k)
        {
            key = k;
        }
        public int getKey()
        {
            return key;
        }

        /**
         * Same lookup as DateTimeType.fromKey: fromKey(5) gives Undefined, and an unmatched key
         * gives null.
         */
        public static DefaultDate fromKey(int k)
        {
            DefaultDate[] values = DefaultDate.values();
            for (DefaultDate value : values)
            {
                if (value.getKey() == k)
                    return value;
            }

            return null;
        }



    }

    public DateTimeDesc() {}

    @Override
    public ItemType getFieldType()
    {
        return ItemType.DateTime;
    }


    @JsonProperty("type")
    public DateTimeType Type = DateTimeType.Date;

    @JsonProperty("initDate")
    public DefaultDate InitDate = DefaultDate.Today;

    @JsonProperty("displayTimeNow")
    public boolean DisplayTimeNow = false;

    @JsonProperty("displayTimeMode")
    public TimeDesc.DisplayTimeMode TimeDisplayMode = TimeDesc.DisplayTimeMode.Spinner;

    @JsonProperty(value="isVertical",required=false)
    public Boolean isVertical = true;


    @JsonProperty("min")
    public String DateMin;

    @JsonProperty("max")
    public String DateMax;


    /*****************************
     *  parcelable support
     */
    public DateTimeDesc(Parcel source)
    {
        super(source);
        // Enums travel as their integer keys, so a key must mean the same constant to writer and
        // reader; an unknown key leaves the field null.
        Type = DateTimeType.fromKey(source.readInt());
        InitDate = DefaultDate.fromKey(source.readInt());
        DisplayTimeNow = source.readByte() != 0;
        TimeDisplayMode = TimeDesc.DisplayTimeMode.fromKey(source.readInt());
        DateMin = source.readString();
        DateMax = source.readString();
        // Read last because writeToParcel writes it last; a new field must be added at the same
        // position in both methods, or every later read shifts.
        isVertical = source.readByte()!=0;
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
        dest.writeInt(Type.getKey());
        dest.writeInt(InitDate.getKey());
        dest.writeByte((byte) (DisplayTimeNow ? 1 : 0));
        dest.writeInt(TimeDisplayMode.getKey());
        dest.writeString(DateMin);
        dest.writeString(DateMax);
        dest.writeByte((byte)(isVertical ? 1 :0));
    }


    public static final Parcelable.Creator<DateTimeDesc> CREATOR = new Parcelable.Creator<DateTimeDesc>()
    {
        @Override
        public DateTimeDesc createFromParcel(Parcel source)
        {
            return new DateTimeDesc(source);
        }

        @Override
        public DateTimeDesc[] newArray(int size)
        {
            return new DateTimeDesc[size];
        }
    };

}
