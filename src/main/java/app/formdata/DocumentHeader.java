package app.formdata;

/**
 * Header of a stored list document with the first part of its data (dataPart1).
 */
public class DocumentHeader {
    public String id;
    public String name;
    public String description;
    public int listType;
    public String defaultLanguage;
    public String lastModificationDate;
    public String eTag;
    public String dataPart1;
    public String formPath;
    public String formTitle;
}
