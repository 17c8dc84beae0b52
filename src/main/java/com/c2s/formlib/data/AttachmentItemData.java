/*
 * Describes a file attachment that is carried between screens as a Parcelable and stored as JSON
 * through Jackson. The URI fields and both dates are kept as typed objects, and annotated string
 * getters and setters convert them to and from JSON. The parcel constructor must read fields in
 * exactly the order writeToParcel writes them. The metadata list is indexed lazily by id on the
 * first lookup. duplicate copies the local file into the upload cache and turns this instance into
 * a new attachment that points at the copy.
 */
package com.c2s.formlib.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.c2s.formlib.model.items.MetadataDesc;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import json.DateTimeUtils;
import json.JsonMapperProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import util.DateUtils;
import util.StringHelper;

import app.core.BaseApplication;
import app.crashlog.CrashLogger;
import app.filepicker.FileInfo;
import app.filepicker.FilePickUtils;

/**
 * Unknown JSON keys are skipped on read, so payloads with extra properties still deserialize.
 */
@JsonIgnoreProperties(value = {"stability"}, ignoreUnknown = true)
public class AttachmentItemData implements
        Parcelable, Comparable {

    private static String mTag = CrashLogger.classTag(AttachmentItemData.class);

    @JsonProperty("id")
    public String Id;

    // JSON gives the local URI as a string: null or empty clears the field, and anything else is
    // parsed into a Uri.
    @JsonProperty("localUri")
    public void setLocalUri(String uri) {
        LocalUri = (TextUtils.isEmpty(uri) ? null : Uri.parse(uri));
    }
    @JsonIgnore
    public Uri LocalUri;

    // Serializes LocalUri back to the same "localUri" key, writing null when it is not set.
    @JsonProperty("localUri")
    public String getLocalUriAsString() {
        return LocalUri == null ? null : LocalUri.toString();
    }

    // Works the same way as setLocalUri: an empty string becomes null rather than an empty Uri.
    @JsonProperty("distantUri")
    public void setDistantUri(String uri) {
        DistantUri = (TextUtils.isEmpty(uri) ? null : Uri.parse(uri));
    }
    @JsonIgnore
    public Uri DistantUri;

    @JsonProperty("distantUri")
    public String getDistantUriAsString() {
        return DistantUri == null ? null : DistantUri.toString();
    }

    @JsonProperty("title")
    public String Title;

    @JsonProperty("fileName")
    public String FileName;

    // This is serialized through the string accessors getCreationDate and setCreationDate, not
    // directly.
    @JsonIgnore
    public Date CreationDate;

    // date de suppression
    @JsonIgnore
    public Date PurgeDate;

    @JsonProperty("type")
    public String Type;

    @JsonProperty("size")
    public int Size;


    @JsonProperty("thumbnail")
    public String Thumbnail;

    @JsonProperty("metadata")
    public List<MetadataDesc> Metas;

    // Built from Metas by initMetasMap on the first getMetaById call, then reused as is.
    @JsonIgnore
    private HashMap<String, MetadataDesc> metasById;



    public static final Parcelable.Creator<AttachmentItemData> CREATOR
            = new Parcelable.Creator<AttachmentItemData>() {
        public AttachmentItemData createFromParcel(Parcel source) {
            return new AttachmentItemData(source);
        }

        public AttachmentItemData[] newArray(int size) {
            return new AttachmentItemData[size];
        }
    };

    public AttachmentItemData() {
    }

    // Reads the nine fields in the same order writeToParcel writes them, so the two must change
    // together.
    @JsonIgnore
    protected AttachmentItemData(Parcel source) {

        Id = source.readString();
        LocalUri = source.readParcelable(Uri.class.getClassLoader());
        DistantUri = source.readParcelable(Uri.class.getClassLoader());
        Title = source.readString();
        FileName = source.readString();

        CreationDate = readDateFromParcel(source);
        PurgeDate = readDateFromParcel(source);
        Type = source.readString();
        Size = source.readInt();
    }

    // Returns true only when the file copy succeeds. On success the instance gets a fresh random
    // Id, the current time as creation date and the copy as LocalUri, and its distant URI is
    // cleared so it counts as not yet uploaded.
    public boolean duplicate(FileInfo fi) {
        boolean res = false;

        Uri destFile = createUriForDuplication(fi);
        if(destFile != null) {
            try {
                res = FilePickUtils.copyUri(BaseApplication.getInstance(), LocalUri, destFile);
                if (res == true) {
                    Id = UUID.randomUUID().toString();
                    CreationDate = new Date();
                    LocalUri = destFile;
                    setDistantUri(null);
                }
            } catch (Exception e) {
                res = false;
                CrashLogger.getInstance().logInfo("DataInjecter", "error duplicate attachment from: " + this.getLocalUriAsString() + " to " + destFile.toString());
            }
        }
        return res;
    }

    // Strips any timestamp from the picked file's name, stores that clean name in FileName, and
    // adds a fresh timestamp for the cache file so copies do not clash. With a null FileInfo, both
    // name and extension stay empty.
    private Uri createUriForDuplication(FileInfo fi) {
        Uri uri = null;
        String name = "";
        String ext = "";
        if (fi != null) {
            name = FilePickUtils.removeTimestampFromName(fi.name);
            FileName = name;
            name = FilePickUtils.addTimestampToName(name);
            ext = fi.mimeType;
        }
        // The MIME type is passed as the extension argument when the target is created in the
        // "uploadcache" folder.
        uri = FilePickUtils.createUploadUri(BaseApplication.getInstance(), "uploadcache", name, ext);
        return uri;
    }

    @JsonProperty("creationDate")
    public String getCreationDate() {
        return DateTimeUtils.format(CreationDate);
    }

    // Tries the standard DateTimeUtils format first and falls back to a locale date format only
    // when that yields null.
    @JsonProperty("creationDate")
    public void setCreationDate(String value) {
        CreationDate = DateTimeUtils.parse(value);
        if (CreationDate == null)
            CreationDate = DateUtils.parseLocaleDate(value);
    }

    @JsonProperty("purgeDate")
    public String getPurgeDate() {
        return DateTimeUtils.format(PurgeDate);
    }

    @JsonProperty("purgeDate")
    public void setPurgeDate(String value) {
        PurgeDate = DateTimeUtils.parse(value);
    }

    // Resets the descriptive fields to neutral defaults: epoch creation date, empty strings and
    // size 0.
    public void initializeMetadatas(Uri uri) {
        CreationDate = new Date(0);
        Type = "";
        Size = 0;
        Title = "";
        FileName = "";
    }

    // writeValue stores a type tag before the value, so a null date written by writeToParcel comes
    // back as null here.
    private Date readDateFromParcel (Parcel parcel){
        Date date = null;
        java.lang.Object oDate = parcel.readValue(Date.class.getClassLoader());
        if (oDate != null)
            date = (Date) oDate;

        return date;
    }

    /**
     * remplit la map des metadatas à partir de la liste.
     */
    private void initMetasMap()
    {
        // The map is built once. If Metas is replaced or changed later, lookups still use the old
        // map. When two entries share an id, the later one wins.
        if (this.Metas != null && this.metasById == null)
        {
            this.metasById =  new HashMap<>();
            for (MetadataDesc meta : this.Metas)
                this.metasById.put(meta.getId(), meta);
        }
    }

    /**
     * Récupère une métadonnée par son identifiant.
     * @param id Identifiant de la métadonnée.
     * @return La métadonnée.
     */
    public MetadataDesc getMetaById(String id)
    {
        this.initMetasMap();
        return this.metasById != null ? this.metasById.get(id) : null;
    }

    /**
     * Convertit une chaine de caractère au format JSON en objet AttachmentItemData
     * @param json Chaine de caractère à parser.
     * @return Instance de l'objet AttachmentItemData correspondant à la chaine JSON.
     */
    public static AttachmentItemData parseFromString(String json)
    {
        // Returns null both for null or empty input and when Jackson fails to parse, so callers
        // must check for null.
        if (!TextUtils.isEmpty(json))
        {
            ObjectMapper mapper = JsonMapperProvider.getObjectMapper();
            try
            {
                return mapper.readValue(json, AttachmentItemData.class);
            } catch (IOException exception)
            {
                CrashLogger.getInstance().logThrowable(mTag, "Impossible de récupérer les informations de suivi du workflow", exception);
            }
        }
        return null;
    }

    // Returns null, not an empty list, when deserialization throws. The raw input is included in
    // the log message.
    public static List<AttachmentItemData> toList(ObjectMapper mapper, String info) {
        final String mTag = "AttachmentItemData";
        ArrayList<AttachmentItemData> results = null;
        TypeReference<ArrayList<AttachmentItemData>> typeRef = new TypeReference<ArrayList<AttachmentItemData>>() {
        };
        try {
            results = mapper.readValue(info, typeRef);
        } catch (IOException e) {
            CrashLogger.getInstance().logThrowable(mTag, "Erreur de déserialisation des AttachmentItemData " + info, e);
        }
        return results;
    }

    // Returns null when Jackson cannot serialize the list.
    public static String toSerializedString(ObjectMapper mapper, List<AttachmentItemData> attachments) {
        final String mTag = "AttachmentItemData";
        String results = null;
        try {
            results = mapper.writeValueAsString(attachments);
        } catch (JsonProcessingException e) {
            CrashLogger.getInstance().logThrowable(mTag, "Erreur de éserialisation des AttachmentItemData ", e);
        }
        return results;
    }

    @Override
    public int compareTo(Object data) {
        int res = 0;
        if(data == null)
            res = -1;
        else if(data instanceof AttachmentItemData) {
            String dataUrl = DistantUri != null ? DistantUri.toString() : null;
            String objectUrl = ((AttachmentItemData)data).DistantUri != null ? ((AttachmentItemData)data).DistantUri.toString() : null;
            res = StringHelper.compareStrings(dataUrl, objectUrl);
            if(res != 0)
                return res;
        } else
            res = -1;

        return res;
    }

    @Override
    @JsonIgnore
    public  void writeToParcel(Parcel dest, int flags) {
        // Writes nine fields in the order the parcel constructor reads them. Thumbnail and Metas
        // are not included.
        dest.writeString(Id);
        dest.writeParcelable(LocalUri, flags);
        dest.writeParcelable(DistantUri, flags);
        dest.writeString(Title);
        dest.writeString(FileName);
        dest.writeValue(CreationDate);
        dest.writeValue(PurgeDate);
        dest.writeString(Type);
        dest.writeInt(Size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
