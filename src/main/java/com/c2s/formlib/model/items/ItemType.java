/*
 * Lists the kinds of form items, each with a fixed integer key, and descriptors return one of them
 * from getFieldType. fromKey scans every constant for a matching key and returns null when none
 * matches. Keys 4 and 34 belong to no constant, so fromKey(4) gives null.
 */
package com.c2s.formlib.model.items;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;

public enum ItemType {

	/**
	 * Jackson reads unknown type names as Unknown when unknown enum values are read as the
	 * default.
	 */
	@JsonEnumDefaultValue
	Unknown(0),
	Text(1),
	Label(2),
	CheckBox(3),
	Combo(5),
	HierarchicalList(6),
	CheckBoxList(7),
	RadioList(8),
	Group(9),
	Dialog(10),
	Include(11),
	Attachment(12),
	Photo(13),
	Audio(14),
	Draw(15),
	Slider(16),
	Geolocation(17),
	Compute(18),
	DateTime(19),
	Separator(20),
	FixedImage(21),
	Array(22),
	Signature(23),
	CodeReader(24),
	Counter(25),
	Plugin(26),
	Numeric(27),
	Time(28),
	Alert(29),
	RepeatableGroup(30),
	ReadOnlyValue(31),
	Address(32),
	Formula(33),
	Digits(35),
	Step(36),
	RfidReader(37),
	Notification(38),
	TodoList(39),
	DataSource(40),
	FixedAttachment(41),
	Action(42)

	;
	
	
	
	private int mKey;
	
	ItemType(int key) {
		mKey = key;
	}
	
	public int getKey() {
		return mKey;
	}
	
	static public ItemType fromKey(int key) {
		for (ItemType value : ItemType.values())
			if (value.getKey() == key)
				return value;
		return null;
	}
}
