/*
 * Describes a radio list: a ComboDesc whose only difference is the RadioList type it reports. The
 * Parcel constructor and writeToParcel pass straight to ComboDesc, so both classes share one
 * parcel layout.
 */
package com.c2s.formlib.model.items;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("ParcelCreator")
public class RadioListDesc extends ComboDesc {

	/**
	 * Parcel readers that resolve this class get RadioListDesc objects rather than ComboDesc.
	 */
	public static final Parcelable.Creator<RadioListDesc> CREATOR = new Parcelable.Creator<RadioListDesc>() {
        public RadioListDesc createFromParcel(Parcel in) {
            return new RadioListDesc(in);
        }

		@Override
		public RadioListDesc[] newArray(int size) {
		  return new RadioListDesc[size];
		}
    };

	public RadioListDesc() {
		super();
	}
	
    public RadioListDesc(Parcel in) {
        super(in);
    }

	@Override
	public ItemType getFieldType() {
		return ItemType.RadioList;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }
}
