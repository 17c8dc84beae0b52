/*
 * Holds the settings and file metadata of an attachment field (size limits, source and thumbnail,
 * content type, dates) and moves them through Jackson and Android parcels. The parcel constructor
 * must read in exactly the order writeToParcel writes, starting after the FieldDesc base data.
 * Metadata lives in two structures, the metas list and the metasById map, and getMetas fills the
 * list from the map when the list is empty. Neither structure is written to the parcel, so a
 * parcelled copy starts with metas null and metasById empty.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttachmentDesc extends FieldDesc implements Cloneable {
    /**
     * May be null; the parcel stores it as its integer key, with -1 standing for null.
     */
    @JsonProperty("photoSize")public PhotoSizeEnum PhotoSize;
    @JsonProperty("maximumSize")private int maximumSize = 20;
    @JsonProperty("src")private String source = "";
    private String thumbnail = "";
    @JsonProperty("readOnly")private boolean readOnly = false;
    @JsonProperty("maxAttachment")private int maximumAttachments = 16;
    @JsonProperty("contentType")private String contentType;
    @JsonProperty("fileName")private String fileName;
    private String title;
    private int size;
    @JsonProperty("createDate")private String createDate;
    @JsonProperty("retentionPeriod")private String purgingDate;
    private List<MetadataDesc> metas;
    private HashMap<String, MetadataDesc> metasById = new HashMap<>();

    public AttachmentDesc() {
    }

    public AttachmentDesc(Parcel in) {
        super(in);
        // This local shadows the size field: it holds the PhotoSize key, which is read first,
        // while the attachment's own size is read later into this.size.
        int size = in.readInt();

        // A -1 key means PhotoSize was null when written, so it is left null here instead of being
        // looked up.
        if (size != -1){
            PhotoSize = PhotoSizeEnum.fromKey(size);
        }
        maximumSize = in.readInt();
        source = in.readString();
        thumbnail = in.readString();
        readOnly = in.readByte() != 0;
        maximumAttachments = in.readInt();
        contentType = in.readString();
        fileName = in.readString();
        title = in.readString();
        this.size = in.readInt();
        createDate = in.readString();
        purgingDate = in.readString();
    }

    public String getPurgingDate() {
        return purgingDate;
    }

    public void setPurgingDate(String purgingDate) {
        this.purgingDate = purgingDate;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public ItemType getFieldType(){
        return ItemType.Attachment;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getMaximumSize() {
        return maximumSize;
    }

    public void setMaximumSize(int value) {
            maximumSize = value;
    }

    public int getMaximumAttachments() {
        return maximumAttachments;
    }

    public void setMaximumAttachments(int value) {
            maximumAttachments = value;
    }

    /**
     * Rebuilds the list from metasById only when the map has entries and the list is null or
     * empty. For example, two setMetaById calls and no addMeta call yield a two-element list in
     * HashMap iteration order. Once the list holds anything, later map entries are not merged in;
     * with both empty and no list yet, the result is null.
     */
    public List<MetadataDesc> getMetas(){
        if (metasById.size() > 0 &&
                (
                        metas == null ||
                        metas.size() == 0
                )
        ){
            metas = new ArrayList<>();

            for (MetadataDesc meta : metasById.values()) {
                metas.add(meta);
            }
        }
        return metas;
    }
    /**
     * Appends to the list only, creating it on first use; the entry is not indexed in metasById.
     */
    public void addMeta(MetadataDesc meta){
        if (metas == null)
            metas = new ArrayList<>();

        this.metas.add(meta);
    }

    /**
     * Putting an existing key replaces the earlier entry in the map.
     */
    public void setMetaById(String key, MetadataDesc meta){
        metasById.put(key,meta);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(PhotoSize != null? PhotoSize.getKey() : -1);
        dest.writeInt(maximumSize);
        dest.writeString(source);
        dest.writeString(thumbnail);
        dest.writeByte((byte) (readOnly ? 1 : 0));
        dest.writeInt(maximumAttachments);
        dest.writeString(contentType);
        dest.writeString(fileName);
        dest.writeString(title);
        dest.writeInt(size);
        dest.writeString(createDate);
        dest.writeString(purgingDate);

    }

    public static final Parcelable.Creator<AttachmentDesc> CREATOR = new Parcelable.Creator<AttachmentDesc>() {
        @Override
        public AttachmentDesc createFromParcel(Parcel in) {
            return new AttachmentDesc(in);
        }

        @Override
        public AttachmentDesc[] newArray(int size) {
            return new AttachmentDesc[size];
        }
    };


}
