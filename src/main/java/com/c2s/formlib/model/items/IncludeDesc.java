/*
 * Describes a container that refers to another model through modelId, built on BaseContainerDesc.
 * The id is parcelled as a string after the container data and read back at the same position.
 * writeString and readString carry null, so a missing id survives the round trip.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("Include")
public class IncludeDesc extends BaseContainerDesc {

	public static final Parcelable.Creator<IncludeDesc> CREATOR = new Parcelable.Creator<IncludeDesc>() {
        public IncludeDesc createFromParcel(Parcel in) {
            return new IncludeDesc(in);
        }

		@Override
		public IncludeDesc[] newArray(int size) {
		  return new IncludeDesc[size];
		}
    };
    
	public IncludeDesc() {
		super();
		// Only the no-argument path sets Inherited here; the Parcel constructor leaves mandatory
		// as super(in) sets it.
		mandatory = UseType.Inherited;

	}
    public IncludeDesc(Parcel in) {
        super(in);
        modelId = in.readString();
    }

	@Override
	public ItemType getFieldType() {
		return ItemType.Include;
	}
	
	@JsonProperty("modelId")
	public String	modelId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(modelId);
    }

}
