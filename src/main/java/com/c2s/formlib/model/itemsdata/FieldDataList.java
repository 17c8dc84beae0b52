/*
 * An ordered list of field data that can be written to and rebuilt from an Android parcel.
 */
package com.c2s.formlib.model.itemsdata;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(value = { "stability"}, ignoreUnknown = true)
public class FieldDataList extends ArrayList<FieldData>
	implements  Parcelable {

	public FieldDataList() { }

	// Parcelable

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the count first so that the reader knows how many entries follow. Each element is
		// written with its class, so readParcelable rebuilds the matching subclass. A list of two
		// entries is stored as the count 2 followed by two parcelables.
		dest.writeInt(size());
		for (int i = 0; i < size(); i++ )
			dest.writeParcelable(get(i), flags);
	}

	protected FieldDataList(Parcel source) {
		int size = source.readInt();
		for (int i = 0; i < size; i++) {
			add((FieldData)source.readParcelable(FieldData.class.getClassLoader()));
		}
	}

	public static final Creator<FieldDataList> CREATOR = new Creator<FieldDataList>() {

		@Override
		public FieldDataList createFromParcel(Parcel source) {
			return new FieldDataList(source);
		}

		@Override
		public FieldDataList[] newArray(int size) {
			return new FieldDataList[size];
		}

	};

}
