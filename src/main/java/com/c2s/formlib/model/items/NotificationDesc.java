/*
 * Describes a notification field: a type code, sending options, an optional data source and
 * lruCount. Every value goes through the Parcel, but searchInAzure and nbMaxMail are JsonIgnore,
 * so they live only in memory and in parcels, not in JSON. The constructor reads the FieldDesc
 * part and then each value in the order writeToParcel writes them. That order differs from the
 * field declarations: nbMaxMail comes before searchInAzure.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("Notification")
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class NotificationDesc extends FieldDesc {

	public static final Parcelable.Creator<NotificationDesc> CREATOR = new Parcelable.Creator<NotificationDesc>() {
        public NotificationDesc createFromParcel(Parcel in) {
            return new NotificationDesc(in);
        }

		@Override
		public NotificationDesc[] newArray(int size) {
		  return new NotificationDesc[size];
		}
    };
	
	public NotificationDesc() {
		super();
	}
	

    public NotificationDesc(Parcel in) {
        super(in);
        notificationType = in.readInt();
        autoSend = in.readByte() != 0;
        showAutoSendToMe = in.readByte() != 0;
        // Both objects go through readValue and writeValue, which carry null as its own tag, so a
        // null source type or data source comes back as null and the null defaults stay.
        Object valueType = in.readValue(DataSourceType.class.getClassLoader());
        if (valueType != null)
        	dataSourceType = (DataSourceType) valueType;
        Object valueFieldType = in.readValue(DataSourceInformations.class.getClassLoader());
        if (valueFieldType != null)
        	dataSource = (DataSourceInformations) valueFieldType;
        nbMaxMail = in.readInt();
        searchInAzure = in.readByte() != 0;
        lruCount = in.readInt();
    }
    
	@Override
	public ItemType getFieldType() {
		return ItemType.Notification;
	}

	/**
	 * With NON_DEFAULT inclusion, Jackson leaves out of its JSON output any property equal to
	 * these defaults: type 1, autoSend true, showAutoSendToMe false, lruCount 0 and null sources.
	 */
	@JsonProperty("notificationType")
	public int	notificationType	= 1;

	@JsonProperty("autoSend")
	public boolean	autoSend				= true;

	@JsonProperty("showAutoSendToMe")
	public boolean	showAutoSendToMe		= false;

	@JsonIgnore
	public boolean	searchInAzure			= false;

	/**
	 * Never read from JSON, so it stays -1 unless code sets it or a parcel carries another value.
	 */
	@JsonIgnore
	public int	nbMaxMail= -1;

	@JsonProperty("dataSourceType")
	public DataSourceType 	dataSourceType	= null;

	@JsonProperty("dataSource")
	public DataSourceInformations 		dataSource				= null;

    @JsonProperty("lruCount")
    public int lruCount  = 0;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(notificationType);
        out.writeByte((byte) (autoSend ? 1 : 0));
        out.writeByte((byte) (showAutoSendToMe ? 1 : 0));
        out.writeValue(dataSourceType);
        out.writeValue(dataSource);
        out.writeInt(nbMaxMail);
        out.writeByte((byte) (searchInAzure ? 1 : 0));
        out.writeInt(lruCount);
    }
	

}
