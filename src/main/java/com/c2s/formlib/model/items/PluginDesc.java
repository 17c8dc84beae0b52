/*
 * Describes a field handled by the plugin named in pluginName, which the JsonProperty annotation
 * marks as required for Jackson. The name travels in the parcel as a string after the FieldDesc
 * data and is read back at the same position.
 */
package com.c2s.formlib.model.items;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("Plugin")
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@SuppressLint("ParcelCreator")
public class PluginDesc extends FieldDesc {

	public static final Parcelable.Creator<PluginDesc> CREATOR = new Parcelable.Creator<PluginDesc>() {
		public PluginDesc createFromParcel(Parcel in) {
			return new PluginDesc(in);
		}

		@Override
		public PluginDesc[] newArray(int size) {
			return new PluginDesc[size];
		}
	};

	/**
	 * The body is empty, so the base no-argument constructor runs implicitly, as it does in the
	 * sibling descriptors that call super() explicitly.
	 */
	public PluginDesc() {
	}

	public PluginDesc(Parcel in) {
		super(in);
		pluginName = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(pluginName);
	}

	@Override
	public ItemType getFieldType() {
		return ItemType.Plugin;
	}

	@JsonProperty(required=true)	
	public String pluginName;
}
