/*
 * Three plain values, with no numeric keys and no Jackson default marker.
 */
package com.c2s.formlib.model.items;

public enum ShowMapType
{
    Off,
    Static,
    Dynamic
}
