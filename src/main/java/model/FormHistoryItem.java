package model;

/**
 * One translation row (QCI18n) of an entity in a language.
 */
public class FormHistoryItem {
    public String id;
    public String language;
    public int entityType;
    public String entityId;
    public String entityName;
    public String description;
    public String extraText1;
    public String extraText2;
    public String extraText3;
    public String extraText4;
    public String extraText5;
}
