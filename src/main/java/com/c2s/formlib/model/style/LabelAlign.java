/*
 * Label alignments tied to Gravity constants. fromKey returns null for any other key, such as the
 * -1 that StyleClass parcels for a null alignment, so a null alignment survives parcelling.
 */
package com.c2s.formlib.model.style;

import android.view.Gravity;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

public enum LabelAlign 
{
	@JsonEnumDefaultValue
	left(Gravity.LEFT),
    center(Gravity.CENTER),
    right(Gravity.RIGHT);
    private final int mKey;

    LabelAlign(int key) {
        mKey = key;
    }
    
    public int getKey() {
        return mKey;
    }

    public static LabelAlign fromKey(int key) 
    {
        for (LabelAlign type : values()) 
        {
            if (type.getKey() == key) 
            {
                return type;
            }
        }
        return null;
    }
}
