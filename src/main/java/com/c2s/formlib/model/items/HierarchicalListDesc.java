/*
 * Describes a hierarchical list field that builds on ComboDesc and adds three flags for multiple
 * selection, search and popup display. Each flag is parcelled as one byte after the ComboDesc
 * data, 1 for true and 0 for false, and the Parcel constructor reads them back in the same order.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class HierarchicalListDesc extends ComboDesc {

	public static final Parcelable.Creator<HierarchicalListDesc> CREATOR = new Parcelable.Creator<HierarchicalListDesc>() {
        public HierarchicalListDesc createFromParcel(Parcel in) {
            return new HierarchicalListDesc(in);
        }

		@Override
		public HierarchicalListDesc[] newArray(int size) {
		  return new HierarchicalListDesc[size];
		}
    };
	
	public HierarchicalListDesc() {
		super();
	}
	
    /**
     * Reads multiselection, isSearchable, then this class's isPopup, after the ComboDesc part.
     * This matches the write order in writeToParcel.
     */
    public HierarchicalListDesc(Parcel in) {
        super(in);
        multiselection = in.readByte() != 0;
        isSearchable = in.readByte() != 0;
        isPopup = in.readByte() != 0;
    }

	/**
	 * The JSON key is multiSelection with a capital S, while the Java field is all lower case;
	 * renaming the field leaves the JSON key unchanged.
	 */
	@JsonProperty("multiSelection")
	public boolean	multiselection	= false;

	@JsonProperty("isSearchable")
	public boolean	isSearchable	= false;

	/**
	 * Boxed flag defaulting to false; writeToParcel turns it into a 1 or 0 byte.
	 */
	@JsonProperty("isPopup")
	public Boolean 	isPopup			= false;
	
	@Override
	public ItemType getFieldType() {
		return ItemType.HierarchicalList;
	}

	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeByte((byte) (multiselection ? 1 : 0));
        out.writeByte((byte) (isSearchable ? 1 : 0));
        out.writeByte((byte) (isPopup ? 1 : 0));
    }
	
}
