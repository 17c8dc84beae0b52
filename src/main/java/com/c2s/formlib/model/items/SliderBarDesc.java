/*
 * Describes a field of item type Slider with two settings, maxStars and stepSize. JSON uses the
 * type name "Slider" and drops values equal to the defaults of 5 and 0.5. The parcel form appends
 * maxStars, then stepSize, after the FieldDesc part.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName (value = "Slider")
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class SliderBarDesc extends FieldDesc
{
    @JsonProperty (required = false)
    public int maxStars = 5;
    @JsonProperty (required = false)
    public float stepSize = 0.5f;

    public  SliderBarDesc()
    {
    }

    @Override
    public ItemType getFieldType() {
        return ItemType.Slider;
    }

    // Reads the base part, then maxStars and stepSize, as writeToParcel writes them.
    public SliderBarDesc(Parcel pc) {
        super (pc);
        maxStars = pc.readInt();
        stepSize = pc.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(maxStars);
        // Written last as a float, so the Parcel constructor must read it with readFloat after the
        // int.
        dest.writeFloat(stepSize);
    }

    public static final Parcelable.Creator<SliderBarDesc> CREATOR = new Parcelable.Creator<SliderBarDesc>() {
        @Override
        public SliderBarDesc createFromParcel(Parcel in) {
            return new SliderBarDesc(in);
        }

        @Override
        public SliderBarDesc[] newArray(int size) {
            return new SliderBarDesc[size];
        }
    };

}
