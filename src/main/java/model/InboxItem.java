package model;

import java.util.Date;

/**
 * One inbox item; inboxType 1: a form to fill, 2: a to-do list.
 */
public class InboxItem {
    public String id;
    public Date sentAt;
    public int inboxType;
    public int priority;
    public String subject;
    public Integer itemDataSize;
    public String formId;
    public boolean isWorkflow;
    public String entitySchemaId;
    public String entityInstanceId;
    public String folderPath;
    public String activityId;
}
