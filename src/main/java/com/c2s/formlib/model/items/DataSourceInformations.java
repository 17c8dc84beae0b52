/*
 * Describes the data source a field queries: its id, the attribute ids used for searching and for
 * selecting, a threshold and two flags. It is read from JSON with unknown keys ignored. Its Parcel
 * layout is idDataSource, the search list, the select list, forceSearchAllUO as an int, threshold,
 * and finally forcedSelection as a byte.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class DataSourceInformations
implements Parcelable {
    public static final Parcelable.Creator<DataSourceInformations> CREATOR = new Parcelable.Creator<DataSourceInformations>(){

        @Override
        public DataSourceInformations createFromParcel(Parcel parcel) {
            return new DataSourceInformations(parcel);
        }

        @Override
        public DataSourceInformations[] newArray(int size) {
            return new DataSourceInformations[size];
        }
    };
    /**
     * Has three states, null for unset, true or false, so the Parcel carries it as an int rather
     * than a byte.
     */
    @JsonProperty(value="forceSearchAllUO")
    public Boolean forceSearchAllUO = null;
    @JsonProperty(value="forcedSelection")
    public boolean forcedSelection = false;
    @JsonProperty(value="idDataSource")
    public String idDataSource;
    @JsonProperty(value="idsAttributesSearch")
    public List<String> idsAttributesSearch;
    @JsonProperty(value="idsAttributesSelect")
    public List<String> idsAttributesSelect;
    /**
     * Used when JSON omits threshold.
     */
    @JsonProperty(value="threshold")
    public int threshold = 3;

    public DataSourceInformations() {
    }

    public DataSourceInformations(Parcel parcel) {
        this.idDataSource = parcel.readString();
        // readStringList fills a list passed to it, so each list is created first. As a result,
        // both lists are non-null after a Parcel round trip.
        this.idsAttributesSearch = new ArrayList<String>();
        parcel.readStringList(this.idsAttributesSearch);
        this.idsAttributesSelect = new ArrayList<String>();
        parcel.readStringList(this.idsAttributesSelect);
        int n = parcel.readInt();
        // -1 stands for an unset forceSearchAllUO
        if (n != -1) {
            this.forceSearchAllUO = n == 1;
        }
        this.threshold = parcel.readInt();
        this.forcedSelection = parcel.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.idDataSource);
        parcel.writeStringList(this.idsAttributesSearch);
        parcel.writeStringList(this.idsAttributesSelect);
        // Encodes true as 1, false as 0 and null as -1. The reader turns -1 back into null and any
        // other value into a comparison with 1.
        parcel.writeInt(this.forceSearchAllUO != null ? (this.forceSearchAllUO ? 1 : 0) : -1);
        parcel.writeInt(this.threshold);
        parcel.writeByte((byte)(this.forcedSelection ? 1 : 0));
    }

}
