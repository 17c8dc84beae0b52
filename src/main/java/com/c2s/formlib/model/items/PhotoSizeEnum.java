/*
 * Photo size choices keyed 0 to 4 from Smallest to HighResolution; fromKey returns null for any
 * other key.
 */
package com.c2s.formlib.model.items;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

public enum PhotoSizeEnum {

	Smallest (0),
	Small (1),
	/**
	 * Medium, not the first constant, is the Jackson fallback for unknown names when the
	 * default-value feature is on.
	 */
	@JsonEnumDefaultValue
	Medium (2),
	Large (3),
	HighResolution (4);
	
	private int mKey;
	
	PhotoSizeEnum(int key) {
		mKey = key;
	}

	public int getKey() {
		return mKey;
	}
	
	static public PhotoSizeEnum fromKey(int key) {
		for (PhotoSizeEnum size : PhotoSizeEnum.values())
			if (size.getKey() == key)
				return size;
		return null;
	}
	
}
