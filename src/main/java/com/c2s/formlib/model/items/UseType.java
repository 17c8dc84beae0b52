/*
 * Five values with fixed int keys from 0 to 4, with Optional marked as the Jackson unknown-enum
 * default. fromKey scans the values for a matching key and returns null when there is none, as
 * with fromKey(9).
 */
package com.c2s.formlib.model.items;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

public enum UseType
{
    @JsonEnumDefaultValue Optional(0),
    Required(1),
    Inherited(2),
    ChildsValue(3),
    Variable(4);

    private int mKey;

    UseType(int key)
    {
        mKey = key;
    }

    public static UseType fromKey (int key)
    {
        for (UseType k : UseType.values())
        {
            if (k.getKey() == key)
            {
                return k;
            }
        }
        return null;
    }

    public int getKey()
    {
        return mKey;
    }
}
