/*
 * Three importance levels with fixed integer keys 0 to 2; fromKey maps a key back to its level and
 * returns null for any other key.
 */
package com.c2s.formlib.model.items;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

public enum ImportanceLevel {
	/**
	 * Jackson reads unrecognised names as Normal when reading unknown enum values as the default
	 * is enabled.
	 */
	@JsonEnumDefaultValue
	Normal(0),
	Promote(1),
	Important(2);
	
	private int mKey;
	
	ImportanceLevel(int key) {
		mKey = key;
	}
	
	public int getKey() {
		return mKey;
	}
	
	static public ImportanceLevel fromKey(int key) {
		for (ImportanceLevel value : ImportanceLevel.values())
			if (value.getKey() == key)
				return value;
		return null;
	}
}
