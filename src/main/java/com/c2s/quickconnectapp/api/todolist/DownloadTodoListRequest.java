package com.c2s.quickconnectapp.api.todolist;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON keys are fixed by the annotations, so "eTag" and "userUPN" are sent with this exact case.
 */
public class DownloadTodoListRequest {
    @JsonProperty("id")
    public String id;

    @JsonProperty("todoListId")
    public String todoListId;

    @JsonProperty("eTag")
    public String eTag;

    @JsonProperty("userUPN")
    public String userUPN;
}
