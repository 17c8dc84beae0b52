/*
 * Data source kinds. Jackson maps an unknown name to Contact when its default-enum reading feature
 * is enabled.
 */
package com.c2s.formlib.model.items;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

public enum DataSourceType {
    @JsonEnumDefaultValue Contact,
    AzureAD,
    Family;

}
