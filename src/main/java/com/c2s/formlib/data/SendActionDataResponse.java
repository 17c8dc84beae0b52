/*
 * Reply to an action request, read from JSON: a token, a raw result, an optional choice list,
 * paging and detail flags, a message and a bad-token flag. The annotation makes the reader skip
 * unknown properties and one named stability.
 */
package com.c2s.formlib.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.c2s.formlib.model.items.ChoiceList;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(value = "stability", ignoreUnknown = true)
public class SendActionDataResponse implements Parcelable {

    @JsonProperty("actionToken")
    public String actionToken;

    /**
     * Typed as Object, so Jackson fills it with whatever the JSON holds, such as maps, lists,
     * strings or numbers.
     */
    @JsonProperty("rawResult")
    public Object rawResult;

    @JsonProperty("choicesResult")
    public ChoiceList choicesResult;

    @JsonProperty("hasMoreData")
    public boolean hasMoreData;

    @JsonProperty("canQueryDetail")
    public boolean canQueryDetail;

    @JsonProperty("message")
    public String message;

    @JsonProperty("badActionToken")
    public boolean badActionToken;

    public SendActionDataResponse() {

    }

    public SendActionDataResponse(Parcel in) {
    }

    public static final Creator<SendActionDataResponse> CREATOR = new Creator<SendActionDataResponse>() {
        @Override
        public SendActionDataResponse createFromParcel(Parcel in) {
            return new SendActionDataResponse(in);
        }

        @Override
        public SendActionDataResponse[] newArray(int size) {
            return new SendActionDataResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
