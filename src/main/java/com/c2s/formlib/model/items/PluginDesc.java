package com.c2s.formlib.model.items;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("Plugin")
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@SuppressLint("ParcelCreator")
public class PluginDesc extends FieldDesc {

	@Override
	public ItemType getFieldType() {
		return ItemType.Plugin;
	}

	@JsonProperty(required=true)	
	public String pluginName;
}
