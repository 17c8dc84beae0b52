/*
 * Describes a container item of type Step that holds an optional transition Operator. The operator
 * is parceled as a JSON string rather than field by field. writeToParcel serializes it with the
 * shared mapper from JsonMapperProvider, and the Parcel constructor parses it back. A failure in
 * either direction is printed and leaves the transition null.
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

@JsonTypeName(value = "Step")
@JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
public class StepWKFDesc extends BaseContainerDesc
{
    @JsonProperty("transition")
    private Operator transition;


    @Override
    public ItemType getFieldType () {
        return ItemType.Step;
    }

    public StepWKFDesc(Parcel pc)
    {
        super(pc);
        String strCompute = pc.readString();
        // A null or empty string means nothing usable was written, so parsing is skipped and
        // transition stays null.
        if (TextUtils.isEmpty(strCompute) == false)
        {
            try
            {
                transition = JsonMapperProvider.getMapper().readValue(strCompute, Operator.class);
            } catch (IOException e)
            {
                // A parse failure is only printed, so the object is still built, with a null
                // transition.
                e.printStackTrace();
            }

        }
    }

    public StepWKFDesc()
    {
        super();
    }

    public Operator getTransition()
    {
        return transition;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        try
        {
            // A null transition serializes to the JSON text null, which parses back to null, so
            // the round trip keeps it null.
            dest.writeString( JsonMapperProvider.getMapper().writeValueAsString(transition));
        }
        catch (JsonProcessingException e)
        {
            // Writing null still fills the slot, so the reader stays aligned with the stream and
            // skips parsing.
            dest.writeString( null );
            e.printStackTrace();
        }
    }

    public static final Parcelable.Creator<StepWKFDesc> CREATOR = new Parcelable.Creator<StepWKFDesc>()
    {
        @Override
        public StepWKFDesc createFromParcel(Parcel in)
        {
            return new StepWKFDesc(in);
        }

        @Override
        public StepWKFDesc[] newArray(int size)
        {
            return new StepWKFDesc[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }
}
