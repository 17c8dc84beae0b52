/*
 * Describes a geolocation form field: whether it is editable, how a map is shown and whether a
 * search bar appears. It is read and written as JSON by Jackson and moved as a Parcel. The Parcel
 * constructor reads the FieldDesc part and then this class's three values in the order
 * writeToParcel writes them, so any new field must take the same place in both.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("Geolocation")
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class GeolocationDesc extends FieldDesc {

	/**
	 * Parcelable rebuilds instances through this creator, which calls the Parcel constructor.
	 */
	public static final Parcelable.Creator<GeolocationDesc> CREATOR = new Parcelable.Creator<GeolocationDesc>() {
        public GeolocationDesc createFromParcel(Parcel in) {
            return new GeolocationDesc(in);
        }

		@Override
		public GeolocationDesc[] newArray(int size) {
		  return new GeolocationDesc[size];
		}
    };
    
	@Override
	public ItemType getFieldType() {
		return ItemType.Geolocation;
	}

	public GeolocationDesc() {
		super();
	}
	
    public GeolocationDesc(Parcel in) {
        super(in);
        
        IsEditable = in.readByte() != 0;
        // readValue gives null when writeValue was given null; the check then keeps the Off
        // default rather than storing null.
        Object valueType = in.readValue(ShowMapType.class.getClassLoader());
        if (valueType != null)
        	showMap = (ShowMapType) valueType;
        
        showSearchBar = in.readByte() != 0;
    }

	@JsonProperty("isEditable")
	public boolean	IsEditable				= false;

	@JsonProperty("showMap")
	public ShowMapType showMap = ShowMapType.Off;	

	@JsonProperty("showSearchBar")
	public boolean	showSearchBar			= false;
	
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeByte((byte) (IsEditable ? 1 : 0));
        out.writeValue(showMap);
        out.writeByte((byte) (showSearchBar ? 1 : 0));
    }

}
