/*
 * Text or Email; Text is marked as the Jackson unknown-enum default.
 */
package com.c2s.formlib.model.items;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

public enum TypeEdit
{
    @JsonEnumDefaultValue Text,
    Email

}
