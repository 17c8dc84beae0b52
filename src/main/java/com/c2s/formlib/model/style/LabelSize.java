/*
 * Label size options with fixed integer keys. StyleClass parcels the key and fromKey restores it,
 * returning null for -1 or any unknown key, so each constant must keep its key.
 */
package com.c2s.formlib.model.style;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

public enum LabelSize 
{
	@JsonEnumDefaultValue
	normal(0),
	bold(1),
	large(2),
	xlarge(3),
	smaller(4);
    private final int mKey;

    LabelSize(int key) {
        mKey = key;
    }
    
    public int getKey() {
        return mKey;
    }

    public static LabelSize fromKey(int key) 
    {
        for (LabelSize type : values()) 
        {
            if (type.getKey() == key) 
            {
                return type;
            }
        }
        return null;
    }
}
