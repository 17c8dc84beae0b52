/*
 * Describes a computed form field whose formula is a tree of Operator nodes. On JSON it carries
 * the type name Compute and leaves out properties at their default values. In a Parcel, the
 * formula is stored as a JSON string after FieldDesc's data, followed by isVertical as one byte.
 * getRoot and getAllControlReferences expose the formula tree.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.c2s.formlib.model.items.compute.Operator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.core.JsonProcessingException;

import json.JsonMapperProvider;

import java.io.IOException;
import java.util.List;

@JsonTypeName(value="Compute")
@JsonInclude(value=JsonInclude.Include.NON_DEFAULT)
public class ComputeDesc
extends FieldDesc {
    public static final Parcelable.Creator<ComputeDesc> CREATOR = new Parcelable.Creator<ComputeDesc>(){

        @Override
        public ComputeDesc createFromParcel(Parcel parcel) {
            return new ComputeDesc(parcel);
        }

        @Override
        public ComputeDesc[] newArray(int size) {
            return new ComputeDesc[size];
        }
    };
    @JsonProperty(value="formula")
    public Operator formula;
    @JsonProperty(value="isVertical", required=false)
    public Boolean isVertical = Boolean.TRUE;

    public ComputeDesc() {
    }

    public ComputeDesc(Parcel parcel) {
        super(parcel);
        // Null or empty text, or a JSON read error, leaves formula null. isVertical is still read
        // afterwards, so the Parcel position stays aligned.
        String string = parcel.readString();
        if (!TextUtils.isEmpty(string)) {
            try {
                this.formula = JsonMapperProvider.getWriterMapper().readValue(string, Operator.class);
            }
            catch (IOException iOException) {
                iOException.printStackTrace();
            }
        }
        this.isVertical = parcel.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Delegates to the formula tree through getRoot, so formula must be set before calling.
     */
    public List<String> getAllControlReferences() {
        return this.getRoot().getAllControlReferences();
    }

    @Override
    public ItemType getFieldType() {
        return ItemType.Compute;
    }

    public Operator getRoot() {
        return this.formula;
    }

    @Override
    public String toString() {
        Operator operator = this.formula;
        if (operator != null) {
            return operator.toString();
        }
        return "No formula";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Jackson writes a null formula as the text null, which reads back as a null formula. On a
        // serialization error a null string is written instead, which the Parcel constructor
        // treats as empty.
        try {
            parcel.writeString(JsonMapperProvider.getWriterMapper().writeValueAsString(this.formula));
        }
        catch (JsonProcessingException jsonProcessingException) {
            parcel.writeString(null);
            jsonProcessingException.printStackTrace();
        }
        parcel.writeByte((byte)(this.isVertical ? 1 : 0));
    }

}
