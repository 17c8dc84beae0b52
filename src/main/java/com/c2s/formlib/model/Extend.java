/*
 * Describes per-zone replacements of a form's field lists: getItems returns the items of the zone
 * whose id matches, or the caller's defaults when none does. Instances are built by the default
 * constructor or from a parcel holding id, version and the zone list.
 */
package com.c2s.formlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.model.items.FieldDesc;

import java.util.ArrayList;
import java.util.List;

public class Extend implements Parcelable {
	public String id;
	public int version;
	public List<Zone> zones;
	
	public Extend()
	{
		
	}
	/**
	 * Reads id, version, then the zone list into a fresh ArrayList using Zone's class loader.
	 */
	public Extend(Parcel in) {
		id = in.readString();
		version = in.readInt();
		zones = new ArrayList<Zone>();
		in.readList(zones, Zone.class.getClassLoader());
	}

	/**
	 * Linear scan returning the first zone with an equal id; a null zone list yields null.
	 */
	private Zone findZoneById(String _zoneId)
	{
		if (zones == null)
			return null;
		
		for (Zone zone : zones)
		{
			if (zone.id.equals(_zoneId))
			{
				return zone;
			}
		}
		
		return null;
	}
	
	/**
	 * Falls back to defaultItems when no zone matches, so callers always get a list they supplied
	 * or the zone's own items.
	 */
	public List<FieldDesc> getItems(String _zoneId , List<FieldDesc> defaultItems)
	{
		Zone zone = findZoneById(_zoneId);
		
		if (zone == null)
			return defaultItems;
		
		return zone.items;
	}

	public static final Parcelable.Creator<Extend> CREATOR = new Parcelable.Creator<Extend>() {

		@Override
		public Extend createFromParcel(Parcel in) {
			return new Extend(in);
		}

		@Override
		public Extend[] newArray(int size) {
			return new Extend[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}
