/*
 * Describes a field of item type Time with an initial-time choice, a display mode and a vertical
 * flag. Each of the two nested enums carries an int key, so the parcel form stores keys instead of
 * names and fromKey maps a key back. After the FieldDesc part, the parcel holds the initial-time
 * key, then the display-mode key, then the flag byte.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName (value = "Time")
@JsonInclude (value = JsonInclude.Include.NON_DEFAULT)
public class TimeDesc extends FieldDesc
{
    // Undef is key 0 and Now is key 1. Now is the value Jackson uses for unrecognized text when
    // the mapper enables reading unknown enum values as the default.
    public enum DefaultTime
    {
        Undef(0),
        @JsonEnumDefaultValue Now  (1);

        private final int key;

        DefaultTime(int key)
        {
            this.key = key;
        }

        public int getKey()
        {
            return key;
        }

        /**
         * Scans all values linearly; an unmatched key such as 7 returns null instead of throwing.
         */
        public static DefaultTime fromKey (int key)
        {
            for (DefaultTime k : DefaultTime.values())
            {
                if (k.getKey() == key)
                {
                    return k;
                }
            }
            return null;
        }
    }

    // Uses the same key scheme as DefaultTime: Clock is 0, and Spinner is 1 and also the Jackson
    // fallback.
    public enum DisplayTimeMode
    {
        Clock(0),
        @JsonEnumDefaultValue Spinner(1);

        private final int key;

        DisplayTimeMode(int key)
        {
            this.key = key;
        }

        public int getKey()
        {
            return key;
        }

        public static DisplayTimeMode fromKey (int key)
        {
            for (DisplayTimeMode k : DisplayTimeMode.values())
            {
                if (k.getKey() == key)
                {
                    return k;
                }
            }
            return null;
        }
    }


    @JsonProperty (value = "initTime")
    public DefaultTime InitTime = DefaultTime.Now;
    @JsonProperty (value = "displayTimeMode")
    public DisplayTimeMode TimeDisplayMode = DisplayTimeMode.Spinner;
    @JsonProperty (required = false, value = "isVertical")
    public Boolean isVertical = true;

    @Override
    public ItemType getFieldType() {
        return ItemType.Time;
    }

    public TimeDesc(Parcel pc) {
        super (pc);

        //init params
        InitTime = DefaultTime.fromKey(pc.readInt());
        // fromKey returns null for an unmatched key, so both enum fields must hold a value before
        // the object is parceled again, since writeToParcel calls getKey on them.
        TimeDisplayMode = DisplayTimeMode.fromKey(pc.readInt());
        // Nonzero reads as true. writeToParcel writes 1 or 0 and needs isVertical to be non-null
        // to unbox it.
        isVertical = pc.readByte() != 0;
    }

    // Keeps the field initializers: Now, Spinner and vertical true.
    public TimeDesc() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        //init params
        dest.writeInt(InitTime.getKey());
        dest.writeInt((TimeDisplayMode.getKey()));
        dest.writeByte((byte) (isVertical ? 1 : 0));
    }

    public static final Parcelable.Creator<TimeDesc> CREATOR = new Parcelable.Creator<TimeDesc>() {
        @Override
        public TimeDesc createFromParcel(Parcel in) {
            return new TimeDesc(in);
        }

        @Override
        public TimeDesc[] newArray(int size) {
            return new TimeDesc[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
