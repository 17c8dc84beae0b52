/*
 * Carries a workflow's current step, its state and the history of past steps. Jackson fills these
 * three from JSON, while currentStepForMe, stateByStep and userCanContinue are marked JsonIgnore
 * and must be set by the caller. All six fields survive a parcel round trip. writeToParcel stores
 * the history list as one JSON string, and the Parcel constructor parses it back with the mapper
 * from JsonMapperProvider. The map is written as a count followed by key and value pairs, and the
 * two methods must keep the same field order.
 */
package com.c2s.formlib.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import json.JsonMapperProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(value = { "stability" }, ignoreUnknown = true)
public class WorkflowData implements Parcelable {
    public static final Parcelable.Creator<WorkflowData> CREATOR = new Parcelable.Creator<WorkflowData>() {

        @Override
        public WorkflowData createFromParcel(Parcel in) {
            return new WorkflowData(in);
        }

        @Override
        public WorkflowData[] newArray(int size) {
            return new WorkflowData[size];
        }
    };
    @JsonProperty("currentStep")
    public String currentStep;
    @JsonProperty("currentWorkflowState")
    public int currentWorkflowState;
    @JsonProperty("historicalStepDataList")
    public List<HistoricalStepData> historicalStepDataList;
    // Ignored by JSON and filled in by calling code; only the parcel carries it between
    // components.
    @JsonIgnore
    public String currentStepForMe;
    // Maps a step name to an integer state; starts empty so callers can put entries without
    // creating it first.
    @JsonIgnore
    public HashMap<String, Integer> stateByStep = new HashMap<>();
    @JsonIgnore
    public boolean userCanContinue = false;

    public WorkflowData() {
    }

    // Read order matches writeToParcel: history JSON, currentStep, currentWorkflowState, map count
    // and pairs, userCanContinue byte, currentStepForMe.
    public WorkflowData(Parcel in) {

        // historicalStepDataList
        String historicalStepDataList_str = in.readString();
        // A null or empty string leaves historicalStepDataList null, and so does a parse failure,
        // which is only printed; the remaining fields are still read in order.
        if ((!TextUtils.isEmpty(historicalStepDataList_str))) {
            ObjectMapper objectMapper = JsonMapperProvider.getMapper();
            TypeReference<ArrayList<HistoricalStepData>> type = new TypeReference<ArrayList<HistoricalStepData>>() {
            };
            try {
                this.historicalStepDataList = objectMapper.readValue(historicalStepDataList_str, type);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        currentStep = in.readString();
        currentWorkflowState = in.readInt();

        // The count read first tells how many key and value pairs follow, so the loop consumes
        // exactly what writeToParcel wrote.
        stateByStep = new HashMap<String, Integer>();
        int nbElement = in.readInt();
        for (int i = 0; i < nbElement; i++) {
            String key = in.readString();
            int val = in.readInt();
            stateByStep.put(key, val);
        }

        // The boolean travels as a byte: any non-zero value reads back as true.
        userCanContinue = in.readByte() != 0;

        currentStepForMe = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // historicalStepDataList
        ObjectMapper objectMapper = JsonMapperProvider.getMapper();
        try {
            String val = objectMapper.writeValueAsString(historicalStepDataList);
            dest.writeString(val);
        } catch (Exception e) {
            dest.writeString(null);
        }

        dest.writeString(currentStep);
        dest.writeInt(currentWorkflowState);

        // The pair count must precede the pairs so the reader knows when to stop.
        int nbElement = 0;
        if (stateByStep != null) {
            nbElement = stateByStep.size();
        }
        dest.writeInt(nbElement);
        for (Map.Entry<String, Integer> entry : stateByStep.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeInt(entry.getValue());
        }

        dest.writeByte((byte) (userCanContinue ? 1 : 0));

        dest.writeString(currentStepForMe);
    }
}
