package com.c2s.formlib.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import json.JsonMapperProvider;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
public class AddressData implements Parcelable {

    @JsonProperty("streetNumber")
    public String streetNumber;

    @JsonProperty("street")
    public String street;

    @JsonProperty("complement")
    public String complement;

    @JsonProperty("zipCode")
    public String zipCode;

    @JsonProperty("city")
    public String city;

    @JsonProperty("country")
    public String country;

    @JsonProperty("coordinates")
    public Coordinates coordinates;

    public AddressData() {
    }

    // Reads fields in the order writeToParcel writes them; changing one order without the other
    // shifts every value.
    public AddressData(Parcel parcel) {
        this.streetNumber = parcel.readString();
        this.street = parcel.readString();
        this.complement = parcel.readString();
        this.zipCode = parcel.readString();
        this.city = parcel.readString();
        this.country = parcel.readString();
        this.coordinates = parcel.readParcelable(Coordinates.class.getClassLoader());
    }

    // Returns null for null or empty input, for text that is neither JSON nor split form, for a
    // split string without exactly six parts, and when Jackson fails to read the JSON (the error
    // is only printed).
    public static AddressData parse(String value) {

        AddressData data = null;
        if (TextUtils.isEmpty(value) == false) {
            if (value.startsWith("{")) {
                ObjectMapper mapper = JsonMapperProvider.getMapper();
                try {
                    data = mapper.readValue(value, AddressData.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (value.contains("\u00a4")) {
                // The -1 limit keeps trailing empty parts. An address holding only the city Lyon
                // prints as four separators, Lyon and one more separator, which splits into six
                // parts with an empty country. Without -1 the trailing empty part would be
                // dropped, leaving five parts and a null result.
                String[] parts = value.split("\u00a4", -1);
                if (parts.length == 6) {
                    // Parts are copied as strings, so a field that was null when printed comes
                    // back as an empty string, which TextUtils.equals treats as different from
                    // null.
                    data = new AddressData();
                    data.streetNumber = parts[0];
                    data.street = parts[1];
                    data.complement = parts[2];
                    data.zipCode = parts[3];
                    data.city = parts[4];
                    data.country = parts[5];
                }
            }
        }
        return data;
    }

    // Returns null only for a null map; otherwise it returns an address even if no key matches.
    // Keys are matched ignoring case and unknown keys are skipped. When two keys differ only in
    // case, the one iterated last wins, in the map's unspecified order.
    public static AddressData parse(HashMap<String, String> data) {
        AddressData addressData = null;
        if(data != null ) {
            addressData = new AddressData();
            Iterator<String> iterator = data.keySet().iterator();
            String key = "";
            while (iterator.hasNext()) {
                key = iterator.next();
                if (key.compareToIgnoreCase("streetNumber") == 0) {
                    addressData.streetNumber = data.get(key);
                }
                else if (key.compareToIgnoreCase("street") == 0) {
                    addressData.street = data.get(key);
                }
                else if (key.compareToIgnoreCase("complement") == 0) {
                    addressData.complement = data.get(key);
                }
                else if (key.compareToIgnoreCase("zipCode") == 0) {
                    addressData.zipCode = data.get(key);
                }
                else if (key.compareToIgnoreCase("city") == 0) {
                    addressData.city = data.get(key);
                }
                else if (key.compareToIgnoreCase("country") == 0) {
                    addressData.country = data.get(key);
                }
                else if (key.compareToIgnoreCase("coordinates") == 0) {
                    // Coordinates are read from their own string form by Coordinates.parse.
                    addressData.coordinates = Coordinates.parse(data.get(key));
                }
            }
        }
        return addressData;
    }

    @Override
    public boolean equals(Object object) {
        // Compares the six text parts with TextUtils.equals, so null and an empty string count as
        // different; coordinates are not compared.
        if (object == null) {
            return false;
        } else if (object instanceof AddressData) {
            AddressData other = (AddressData) object;
            if (!TextUtils.equals(other.streetNumber, streetNumber)) {
                return false;
            } else if (!TextUtils.equals(other.street, street)) {
                return false;
            } else if (!TextUtils.equals(other.complement, complement)) {
                return false;
            } else if (!TextUtils.equals(other.zipCode, zipCode)) {
                return false;
            } else if (!TextUtils.equals(other.city, city)) {
                return false;
            } else if (!TextUtils.equals(other.country, country)) {
                return false;
            }
            return true;
        }
        return false;
    }

    // Uses the same six text fields as equals.
    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{streetNumber, street, complement, zipCode, city, country});
    }

    @JsonIgnore
    public boolean isEmpty() {
        // Coordinates are ignored, so an address holding only coordinates counts as empty.
        return TextUtils.isEmpty(streetNumber) &&
                TextUtils.isEmpty(street) &&
                TextUtils.isEmpty(complement) &&
                TextUtils.isEmpty(zipCode) &&
                TextUtils.isEmpty(city) &&
                TextUtils.isEmpty(country);
    }


    @JsonIgnore
    public String toLabel(String separator) {
        StringBuilder stringBuilder = new StringBuilder();
        if (separator == null || separator.isEmpty()) {
            separator = " ";
        }
        if (!TextUtils.isEmpty(this.streetNumber)) {
            stringBuilder.append(this.streetNumber).append(separator);
        }
        if (!TextUtils.isEmpty(this.street)) {
            stringBuilder.append(this.street).append(separator);
        }
        if (!TextUtils.isEmpty(this.complement)) {
            stringBuilder.append(this.complement).append(separator);
        }
        if (!TextUtils.isEmpty(this.zipCode)) {
            stringBuilder.append(this.zipCode).append(separator);
        }
        if (!TextUtils.isEmpty(this.city)) {
            stringBuilder.append(this.city).append(separator);
        }
        if (!TextUtils.isEmpty(this.country)) {
            stringBuilder.append(this.country).append(separator);
        }
        return stringBuilder.toString();
    }

    @Override
    public String toString() {
        // Null parts are written as empty strings, so the output always has five separators and
        // six parts for parse(String).
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(this.streetNumber == null ? "" : this.streetNumber).append("\u00a4");
        stringBuilder.append(this.street == null ? "" : this.street).append("\u00a4");
        stringBuilder.append(this.complement == null ? "" : this.complement).append("\u00a4");
        stringBuilder.append(this.zipCode == null ? "" : this.zipCode).append("\u00a4");
        stringBuilder.append(this.city == null ? "" : this.city).append("\u00a4");
        stringBuilder.append(this.country == null ? "" : this.country);
        return stringBuilder.toString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order the parcel constructor reads, the coordinates last.
        dest.writeString(this.streetNumber);
        dest.writeString(this.street);
        dest.writeString(this.complement);
        dest.writeString(this.zipCode);
        dest.writeString(this.city);
        dest.writeString(this.country);
        dest.writeParcelable(this.coordinates, flags);
    }

    public static final Parcelable.Creator<AddressData> CREATOR = new Parcelable.Creator<AddressData>() {
        @Override
        public AddressData createFromParcel(Parcel source) {
            return new AddressData(source);
        }

        @Override
        public AddressData[] newArray(int size) {
            return new AddressData[size];
        }
    };
}
