/*
 * Describes a numeric field with lower and upper bounds and a vertical flag, on top of FieldDesc.
 * The bounds travel as doubles and the flag as a byte, and they are read back in the order
 * written.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("Numeric")
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class NumericDesc extends FieldDesc {

	public static final Parcelable.Creator<NumericDesc> CREATOR = new Parcelable.Creator<NumericDesc>() {
        public NumericDesc createFromParcel(Parcel in) {
            return new NumericDesc(in);
        }

		@Override
		public NumericDesc[] newArray(int size) {
		  return new NumericDesc[size];
		}
    };

	public NumericDesc() {
		super();
	}
	
	public NumericDesc(Parcel in) {
		super(in);
        min = in.readDouble();
        max = in.readDouble();
        isVertical = in.readByte() != 0;
	}

	@Override
	public ItemType getFieldType() {
		return ItemType.Numeric;
	}

    /**
     * -Double.MAX_VALUE is the most negative finite double, unlike Double.MIN_VALUE, which is the
     * smallest positive one. With the max default, the range is open on both sides, and
     * NON_DEFAULT inclusion drops these defaults from JSON output.
     */
    @JsonProperty(required = false)
    public double min = - Double.MAX_VALUE;

    @JsonProperty(required = false)
    public double max = Double.MAX_VALUE;

    /**
     * Boxed flag defaulting to true; writeToParcel turns it into a 1 or 0 byte.
     */
    @JsonProperty(required = false, value = "isVertical")
    public Boolean isVertical = true;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeDouble(min);
        out.writeDouble(max);
        out.writeByte((byte) (isVertical ? 1 : 0));
    }
}
