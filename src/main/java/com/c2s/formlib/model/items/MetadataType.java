/*
 * Value types for metadata entries with parcel keys 0 to 2; fromKey returns null for any other
 * key, including the -1 written for a null type.
 */
package com.c2s.formlib.model.items;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

public enum MetadataType {
	/**
	 * Jackson reads unknown names as text when the unknown-as-default feature is on.
	 */
	@JsonEnumDefaultValue
	text 		(0),
	number		(1),
	date 		(2);

	private final int key;
	
	MetadataType(int key) {
		this.key = key;
	}
	
	public int getKey() {
		return key;
	}
	
	static public MetadataType fromKey(int key) {
		for (MetadataType value : MetadataType.values())
			if (value.getKey() == key)
				return value;
		return null;
	}
}
