package app.formdata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TodoListPlan
{
    @JsonProperty("id")
    public String id;

    @JsonProperty("eTag")
    public String eTag;

    @JsonProperty("todoListId")
    public String todoListId;

    @JsonProperty("todoListName")
    public String todoListName;

    @JsonProperty("folderPath")
    public String folderPath;

    @JsonProperty("plannedStartDate")
    public Date plannedStartDate;

    @JsonProperty("plannedEndDate")
    public Date plannedEndDate;

    @JsonProperty("includeId")
    public String includeId;

    @JsonProperty("ownerUPN")
    public String ownerUpn;

    /**
     * Free-form JSON whose members are not interpreted in this class.
     */
    @JsonProperty("additionalData")
    public ObjectNode additionalData;

    @JsonProperty("state")
    public int state;

}
