/*
 * Deprecated subclass of Choice that adds no members.
 */
package com.c2s.formlib.model.itemsdata;

import com.c2s.formlib.model.items.Choice;

@Deprecated
public class ChoiceForEditedData extends Choice {
}
