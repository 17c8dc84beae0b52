package app.formdata;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.UUID;

public class TodoListTaskEdit {

    /**
     * Generated on construction; Jackson overwrites it when the incoming JSON has an id.
     */
    @JsonProperty("id")
    public String id = UUID.randomUUID().toString();

    @JsonProperty("taskId")
    public String taskId;

    @JsonProperty("todoListId")
    public String todoListId;

    @JsonProperty("userUPN")
    public String userUpn;

    @JsonProperty("editedData")
    public String editedData;

    @JsonProperty("dataState")
    public int dataState;

    @JsonProperty("transferState")
    public int transferState;

    @JsonProperty("editedAt")
    public Date editedAt;

}
