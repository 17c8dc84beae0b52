/*
 * Deprecated subclass of ChoiceList that adds no members.
 */
package com.c2s.formlib.model.itemsdata;

import com.c2s.formlib.model.items.ChoiceList;

@Deprecated
public class ChoiceListForEditedData extends ChoiceList {

}
