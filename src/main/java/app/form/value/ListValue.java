/*
 * Holds a list of values, optionally built as nested lists of fixed dimensions, and exposes size,
 * append and swap through numbered method ids. resolvePath walks the nested lists by a sequence of
 * indexes.
 */
package app.form.value;

import java.util.ArrayList;
import java.util.List;

public class ListValue extends Value {
    /**
     * Shared empty list whose items stay null until addItem creates them.
     */
    private static ListValue instance = new ListValue();

    public List<Value> items;

    private int count;

    /**
     * Each entry of counts is one dimension, so [2, 3] gives two child lists of three Value.NULL
     * entries each, and more entries nest deeper. counts must not be empty, since its first entry
     * is always read.
     */
    public static ListValue build(int nCount, List<IntValue> counts) {
        ListValue v = new ListValue();
        v.count = nCount;
        int countsCount = counts.size();
        int itemsCount = counts.get(0).value;
        v.items = new ArrayList<>(itemsCount);
        for(int i = 0; i < itemsCount; i++) {
            v.items.add(NULL);
        }
        for(int i = 1; i < countsCount; i++) {
            v.fillChildren(itemsCount, i, counts);
        }
        return v;
    }

    private void fillChildren(int nCount, int level, List<IntValue> counts) {
        int countsCount = counts.size();
        for(int i = 0; i < nCount; i++) {
            ListValue childValue = ListValue.build(count, counts.subList(1, countsCount));
            this.items.set(i, childValue);
        }
    }

    static ListValue getInstance() {
        return instance;
    }

    static public Value invokeStatic(final int methodId, List<Value> parameters) {
        // there are no static methods in ListValue
        return null;
    }

    /**
     * Creates the backing list on first use, so lists from the no-argument constructor accept
     * appends.
     */
    private void addItem(List<Value> qcsValues) {
        if(items == null) {
            items = new ArrayList<>();
        }
        items.add(qcsValues.get(0));
    }

    /**
     * Stores the second argument at the index given by the first and returns the entry it
     * replaced.
     */
    private Value swapItem(List<Value> qcsValues) {
        int index = ((IntValue)qcsValues.get(0)).value;
        Value item = items.get(index);
        setItem(index, qcsValues.get(1));
        return item;
    }

    public Value invoke(int methodId, List<Value> parameters) {
        switch(methodId) {
            case 1:
            case 2:
                return new IntValue(items.size());
            case 4:
                addItem(parameters);
                return null;
            case 3:
                return swapItem(parameters);
        }
        return null;
    }

    /**
     * Example: for [[a, b], c], path [0, 1] gives b, while [1, 0] gives Value.NULL because c is
     * not a list. An index past the end, a missing backing list or an empty path also gives
     * Value.NULL.
     */
    public Value resolvePath(List<IntValue> indexes) {
        Value v = Value.NULL;
        int countInds = indexes.size();

        ListValue listValue = this;
        for(int i = 0; i < countInds; i++) {
            int index = indexes.get(i).value;
            if(listValue.items == null || index >= listValue.items.size()) {
                return Value.NULL;
            } else {
                v = listValue.items.get(index);
                if(v instanceof ListValue) {
                    listValue = (ListValue)v;
                } else if(i < countInds - 1) {
                    return Value.NULL;
                }
            }
        }
        return v;
    }

    public void setItem(int index, Value value) {
        items.set(index, value);
    }

}
