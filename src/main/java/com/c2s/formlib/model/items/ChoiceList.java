package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;

import json.JsonMapperProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * When JSON is read, a "stability" property and any unknown key are skipped instead of failing the
 * parse.
 */
@JsonIgnoreProperties(value={"stability"}, ignoreUnknown=true)
public class ChoiceList
extends ArrayList<Choice>
implements Parcelable {
    // Rebuilds a list from the layout written by writeToParcel: the element count first, then each
    // Choice.
    public static final Parcelable.Creator<ChoiceList> CREATOR = new Parcelable.Creator<ChoiceList>(){

        @Override
        public ChoiceList createFromParcel(Parcel parcel) {
            return new ChoiceList(parcel);
        }

        @Override
        public ChoiceList[] newArray(int size) {
            return new ChoiceList[size];
        }
    };

    public ChoiceList() {
    }

    // Reads exactly the count that was written, so the Parcel position stays aligned even when
    // entries are dropped. A null entry is skipped, so the rebuilt list can be shorter than the
    // written count.
    protected ChoiceList(Parcel parcel) {
        int count = parcel.readInt();
        for (int i = 0; i < count; ++i) {
            Choice choice = (Choice)parcel.readParcelable(Choice.class.getClassLoader());
            if (choice == null) continue;
            this.add(choice);
        }
    }

    /*
     * Joins back the parts of a quoted value (between " or ') that the split cut apart.
     */
    private static String[] adjustBySeparator(String[] parts, String separator) {
        if (parts == null) return parts;
        // With fewer than two parts the separator never occurred, so nothing can have been cut
        // apart.
        if (parts.length < 2) {
            return parts;
        }
        List<String> list = new ArrayList<String>();
        String quote = "";
        String pending = "";
        int length = parts.length;
        // Example with "," as separator: a,"b,c",d splits into [a, "b, c", d]. a is added as is,
        // "b opens a quote with pending b, and c" closes it, adding b,c. d is added as is, giving
        // [a, b,c, d].
        for (int i = 0; i < length; ++i) {
            String part = parts[i];
            if (part.startsWith("\"") || part.startsWith("'")) {
                quote = part.substring(0, 1);
                pending = part.substring(1);
                // A part that opens and closes its own quote, such as 'x', is added whole without
                // its quotes.
                if (pending.endsWith(quote)) {
                    list.add(pending.substring(0, pending.length() - 1));
                    pending = "";
                    quote = "";
                }
            } else if (quote != "" && part.endsWith(quote)) {
                pending = pending + separator + part.substring(0, part.length() - 1);
                list.add(pending);
                quote = "";
            } else if (quote == "") {
                list.add(part);
            } else {
                pending = pending + separator + part;
            }
        }
        // An unclosed quote keeps its opening quote character, so the rejoined remainder is still
        // returned rather than lost.
        if (quote != "") {
            list.add(quote + pending);
        }
        String[] result = new String[list.size()];
        list.toArray(result);
        return result;
    }

    // Null or empty text gives an empty list. A JSON read error is printed and also gives an empty
    // list, because nothing is added before readValue succeeds.
    public static ChoiceList parse(String text) {
        ChoiceList choiceList = new ChoiceList();
        if (TextUtils.isEmpty(text)) return choiceList;
        String trimmed = text.trim();
        if (trimmed.startsWith("[")) {
            try {
                choiceList.addAll(JsonMapperProvider.getReaderMapper().readValue(trimmed, ChoiceList.class));
                return choiceList;
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
                return choiceList;
            }
        }
        if (trimmed.startsWith("{")) {
            try {
                Choice choice = JsonMapperProvider.getReaderMapper().readValue(trimmed, Choice.class);
                if (choice != null) {
                    // A JSON object that has a label but no value uses the label as its value, so
                    // the single choice still has a value to compare.
                    if (TextUtils.isEmpty(choice.getChoiceValue())) {
                        choice.setValue(choice.getLabel());
                    }
                    choiceList.add(choice);
                }
                return choiceList;
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
                return choiceList;
            }
        }
        String[] items = trimmed.split(",");
        int length = items.length;
        int i = 0;
        while (i < length) {
            String item = items[i];
            Choice choice = new Choice();
            // "label\u00a4value" form
            String[] parts = item.split("\u00a4");
            if (parts.length == 2) {
                choice.setLabel(parts[0]);
                choice.setValue(parts[1]);
            } else {
                choice.setValue(item.trim());
                choice.setLabel(choice.getChoiceValue());
            }
            choiceList.add(choice);
            ++i;
        }
        return choiceList;
    }

    // Appends to choiceList without clearing it, using each part as both label and value. Returns
    // null for empty input. Returns false when '|' (code 124) is present and true when ',' (code
    // 44) is present; otherwise it returns matchAll unchanged.
    public static Boolean populateWithValues(ChoiceList choiceList, String text, boolean matchAll) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String trimmed = text.trim();
        String[] values;
        // '|' takes priority, so in a|b,c only | splits and the result is a and b,c. Parts are
        // rejoined before trimming, so 'x,"y,z"' gives x and y,z, but a space before a quote stops
        // it from being seen as opening.
        if (trimmed.indexOf('|') != -1) {
            matchAll = false;
            values = adjustBySeparator(trimmed.split("\\|"), "|");
        } else {
            if (trimmed.indexOf(',') != -1) {
                matchAll = true;
            }
            values = adjustBySeparator(trimmed.split(","), ",");
        }
        int length = values.length;
        int i = 0;
        while (i < length) {
            String value = values[i].trim();
            choiceList.add(new Choice(value, value, null));
            ++i;
        }
        return matchAll;
    }

    // With matchAll set, every choice in choiceList must be found here. Otherwise one match is enough.
    // An empty or null argument gives false.
    public boolean containsElement(ChoiceList choiceList, boolean matchAll) {
        if (choiceList == this) {
            return true;
        }
        if (choiceList == null) return false;
        if (choiceList.size() == 0) return false;
        // With matchAll set, a searched list larger than this one is rejected without scanning.
        int searchedCount = choiceList.size();
        if (matchAll && searchedCount > this.size()) {
            return false;
        }
        int found = 0;
        int i = 0;
        while (i < searchedCount) {
            if (this.getIndexByValue(choiceList.get(i)) != -1) {
                if (!matchAll) {
                    return true;
                }
                ++found;
            }
            ++i;
        }
        // When matchAll is false, reaching here means nothing matched, so found is 0 against a
        // non-zero size and the result is false.
        if (choiceList.size() != found) return false;
        return true;
    }

    // Matches a searched entry when its value occurs inside the value or label of any choice here.
    // For example, a search for ed matches a choice labelled Red. A null searched value never
    // matches, null choices here are skipped, and with matchAll every searched entry must match.
    public boolean containsText(ChoiceList choiceList, boolean matchAll) {
        if (choiceList == this) {
            return true;
        }
        if (choiceList == null) return false;
        if (choiceList.size() == 0) return false;
        int count = this.size();
        int searchedCount = choiceList.size();
        int found = 0;
        int i = 0;
        while (i < searchedCount) {
            String searched = choiceList.get(i).getChoiceValue();
            int j = 0;
            while (j < count) {
                Choice choice = this.get(j);
                if (choice != null) {
                    String choiceValue = choice.getChoiceValue();
                    String label = choice.getLabel();
                    if (searched != null && (choiceValue != null && choiceValue.indexOf(searched) != -1
                            || label != null && label.indexOf(searched) != -1)) {
                        ++found;
                        if (!matchAll) {
                            return true;
                        }
                        // Stops at the first match, so each searched entry is counted at most once
                        // toward found.
                        break;
                    }
                }
                ++j;
            }
            ++i;
        }
        if (choiceList.size() != found) return false;
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (!(object instanceof ChoiceList)) return false;
        ChoiceList choiceList = (ChoiceList)object;
        if (this.size() - choiceList.size() != 0) return false;
        int count = this.size();
        int i = 0;
        while (i < count) {
            if (!this.get(i).equals(choiceList.get(i))) {
                return false;
            }
            ++i;
        }
        return true;
    }

    // An empty list gives the empty string and a serialization error gives null. Otherwise the
    // result is a JSON array that parse reads back through its [ branch.
    public String format() {
        if (this.size() > 0) {
            try {
                return JsonMapperProvider.getWriterMapper().writeValueAsString(this);
            }
            catch (JsonProcessingException jsonProcessingException) {
                jsonProcessingException.printStackTrace();
                return null;
            }
        }
        return "";
    }

    // Returns the first index whose element equals choice by Choice.equals, skipping null
    // elements, or -1.
    public int getIndexByValue(Choice choice) {
        if (choice == null) {
            return -1;
        }
        int count = this.size();
        int i = 0;
        while (i < count) {
            Choice current = this.get(i);
            if (current != null && current.equals(choice)) {
                return i;
            }
            ++i;
        }
        return -1;
    }

    // Runs value through parse and searches only for the first choice it yields. So a,b looks up a
    // single choice whose label and value are both a, and empty text gives -1.
    public int getIndexByValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        ChoiceList choiceList = ChoiceList.parse(value);
        if (choiceList == null) return -1;
        if (choiceList.size() == 0) {
            return -1;
        }
        return this.getIndexByValue(choiceList.get(0));
    }

    // Every choice of this list must appear in choiceList. With matchAll set, the sizes must also match.
    // Duplicates are not counted separately, so [a, a] and [a, b] pass with matchAll set.
    public boolean isequals(ChoiceList choiceList, boolean matchAll) {
        if (choiceList == this) {
            return true;
        }
        if (choiceList == null) return false;
        if (choiceList.size() == 0) return false;
        int count = this.size();
        if (matchAll && choiceList.size() != this.size()) {
            return false;
        }
        int found = 0;
        int i = 0;
        while (i < count) {
            // Any entry of this list missing from the argument ends the check at once.
            if (choiceList.getIndexByValue(this.get(i)) == -1) return false;
            ++found;
            ++i;
        }
        if (matchAll) {
            if (choiceList.size() != found) return false;
            return true;
        }
        // An empty list here gives false when matchAll is false.
        if (found <= 0) return false;
        return true;
    }

    // Copies labels from the argument onto the choices here that have the same value, leaving
    // values and order unchanged. The lookup map is keyed by value, so when the argument repeats a
    // value its last entry supplies the label. Choices that are only in the argument are ignored,
    // and an empty list here returns at once.
    public void mergeWith(ChoiceList choiceList) {
        if (this.size() <= 0) return;
        HashMap<String, Choice> hashMap = new HashMap<String, Choice>();
        for (Choice choice : choiceList) {
            if (choice == null) continue;
            hashMap.put(choice.getChoiceValue(), choice);
        }
        for (Choice choice : this) {
            if (choice == null) continue;
            Choice known = hashMap.get(choice.getChoiceValue());
            if (known == null) continue;
            choice.setLabel(known.getLabel());
        }
    }

    // Returns, in this list's order, the choices that also appear in the argument, matching each
    // argument entry at most once. Matches are removed from a copy, so the argument is untouched.
    // Example: this [a, a, b] against [a, b] gives [a, b], and the scan ends early once the copy
    // is empty.
    public ChoiceList onlyKnowsChoice(ChoiceList choiceList) {
        ChoiceList result = new ChoiceList();
        if (this.size() <= 0) return result;
        if (choiceList == null) return result;
        if (choiceList.size() <= 0) return result;
        ChoiceList remaining = new ChoiceList();
        remaining.addAll(choiceList);
        for (Choice choice : this) {
            int index = remaining.getIndexByValue(choice);
            if (index == -1) continue;
            result.add(choice);
            remaining.remove(index);
            if (remaining.size() == 0) {
                return result;
            }
        }
        return result;
    }

    // Merges each choice's getDicoChoiceValue map into one map of strings. When a key is seen
    // again, its value is appended after ", ", so {k: 1} then {k: 2} gives {k: "1, 2"}. An empty
    // list returns null rather than an empty map.
    public HashMap<String, Object> toDicoValues() {
        if (this.size() <= 0) return null;
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        Iterator<Choice> iterator = this.iterator();
        while (iterator.hasNext()) {
            HashMap<String, Object> dicoChoiceValue = iterator.next().getDicoChoiceValue();
            if (dicoChoiceValue == null) continue;
            for (Map.Entry<String, Object> entry : dicoChoiceValue.entrySet()) {
                String value = entry.getValue().toString();
                String key;
                if (hashMap.containsKey(entry.getKey())) {
                    String previous = (String)hashMap.get(entry.getKey());
                    key = entry.getKey();
                    value = previous + ", " + value;
                } else {
                    key = entry.getKey();
                }
                hashMap.put(key, value);
            }
        }
        return hashMap;
    }

    public String toDisplayString() {
        return this.toDisplayString(", ", null);
    }

    public String toDisplayString(String separator, String property) {
        if (this.size() <= 0) return "";
        StringBuilder stringBuilder = new StringBuilder();
        // 0: label (or value when no label), 1: value, 2: named property
        int mode;
        String propertyName = null;
        if (property == null) {
            mode = 0;
        } else if (!property.equalsIgnoreCase("label")) {
            mode = property.equalsIgnoreCase("value") ? 1 : 2;
        } else {
            mode = 0;
        }
        if (mode == 2) {
            // Names other than label and value are lowercased with Locale.ROOT before lookup, so
            // the lookup does not depend on case or on the device locale.
            propertyName = property.toLowerCase(Locale.ROOT);
        }
        // A separator is added only before a choice that is actually appended, because null
        // choices are skipped before count grows, so no doubled separators appear.
        Iterator<Choice> iterator = this.iterator();
        int count = 0;
        while (iterator.hasNext()) {
            Choice choice = iterator.next();
            if (choice == null) continue;
            if (count > 0) {
                stringBuilder.append(separator);
            }
            String text;
            if (mode == 1) {
                text = choice.getChoiceValue();
                if (text == null) {
                    text = "";
                }
            } else if (mode == 2) {
                text = choice.getPropertyValue(propertyName);
                if (text == null) {
                    text = "";
                }
            } else {
                text = TextUtils.isEmpty(choice.getLabel()) ? choice.getChoiceValue() : choice.getLabel();
            }
            stringBuilder.append(text);
            ++count;
        }
        return stringBuilder.toString();
    }

    @Override
    public String toString() {
        return this.toDisplayString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.size());
        int i = 0;
        while (i < this.size()) {
            parcel.writeParcelable(this.get(i), flags);
            ++i;
        }
    }

}
