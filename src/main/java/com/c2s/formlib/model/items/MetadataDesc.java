/*
 * Holds one metadata entry: id, label, a string value, a type of text, number or date, and a typed
 * objectValue derived from the string. The int, long and Date constructors set both forms at once.
 * The string constructor, JSON and the Parcel set only value, and getObjectValue converts it on
 * first access through setObjectValue. toMap collects the typed values of a list by id. Equality
 * and hash use the id alone.
 */
package com.c2s.formlib.model.items;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.DateUtils;

public class MetadataDesc implements Cloneable, Parcelable {

	private String	id;
	private String	label;
	@JsonProperty("value")
	private String	value;
	private MetadataType    type = MetadataType.text;
	private Object objectValue;
	
	/**
	 * Day-first slash pattern used when setObjectValue parses a date string; a string it cannot
	 * parse becomes Date(0).
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	private boolean	isReadOnly;
    public final static String DOC_NAME_KEY = "DocName";
    public final static String DOC_TITLE_KEY = "DocTitle";
    public final static String DOC_CONTENT_TYPE_KEY = "DocContentType";
    public final static String DOC_CREATE_DATE_KEY = "DocCreateDate";
    public final static String DOC_TIME_TO_LIVE_KEY = "DocTtlInDay";
    public final static String DOC_SIZE = "size";
    /**
     * Shared list of the technical metadata keys; it is null until the first no-argument
     * construction fills it.
     */
    public static ArrayList<String> TECHNICAL_METAS = null;
    
    public MetadataDesc() {
    	super();
    	// Only the first construction fills the list; later ones skip this block, so the keys are
    	// not added twice.
    	if (TECHNICAL_METAS == null) {
    	    TECHNICAL_METAS = new ArrayList<String>();
    	    TECHNICAL_METAS.add(DOC_NAME_KEY);
    	    TECHNICAL_METAS.add(DOC_TITLE_KEY);
    	    TECHNICAL_METAS.add(DOC_CONTENT_TYPE_KEY);
    	    TECHNICAL_METAS.add(DOC_CREATE_DATE_KEY);
    	    TECHNICAL_METAS.add(DOC_TIME_TO_LIVE_KEY);
    	    TECHNICAL_METAS.add(DOC_SIZE);
    	}
    }

    public MetadataDesc(String id, String value) {
        this();
        this.id = id;
        this.value = value; // just a string - objectValue will be created lazily 

    }
    
    /**
     * The int is boxed as an Integer in objectValue, while a number string converted later by
     * setObjectValue becomes a Long.
     */
    public MetadataDesc(String id, int value) {
        this();
        this.type = MetadataType.number;
        this.id = id;
        this.value = Long.toString(value);
        this.objectValue = value;
        
    }
    
    public MetadataDesc(String id, long value) {
        this();
        this.type = MetadataType.number;
        this.id = id;
        this.value = Long.toString(value);
        this.objectValue = value;   // long
    }
    
    /**
     * The Date object and its string form from DateUtils.formatIsoLocal are stored together, so no
     * lazy conversion is needed.
     */
    public MetadataDesc(String id, Date date) {
        this();
        this.type = MetadataType.date;
        this.id = id;
        this.objectValue = date;   
        this.value = DateUtils.formatIsoLocal(date);
    }
        
    /**
     * Converts the string value on first access. Stays null when both value and objectValue are
     * null. Not in JSON: it is rebuilt from value.
     */
    @JsonIgnore
    public Object getObjectValue() {
        if (this.objectValue==null && this.value != null) {
            setObjectValue(this.value);
        }
        return this.objectValue;
    }
    /**
     * Returns an empty map for a null or empty list. Entries that share an id overwrite earlier
     * ones, so the last one wins.
     */
    public static Map<String, Object> toMap(List<MetadataDesc> list) {
    	Map<String, Object> res = new HashMap<String, Object>();
    	if (list!=null && list.size()>0)
	    	for (MetadataDesc meta : list) {
	    		res.put(meta.id, meta.getObjectValue());
	    	}
    	return res;
    }
    
    /**
     * Converts according to the current type. A null becomes an empty string, Date(0) or 0 for
     * text, date or number. A string is parsed for date and number types, and any other object is
     * stored as it is. Example: with type number, "42" becomes the Long 42; with type date, an
     * unparsable string becomes Date(0). For the number type, a string that Long.parseLong rejects
     * throws NumberFormatException.
     */
    public void setObjectValue(Object value) {
        if (value==null ) {
            switch (this.type) {
                case text:
                    value=""; 
                    break;
                case date:
                    value=new Date(0); 
                    break;
                case number:
                    value=0; 
                    break;
            }
        } else {
            if (value instanceof String) {
                switch (this.type) {
                    case text:
                        break;
                    case date:
                        try {
                            value=dateFormat.parse((String) value); 
                        } catch (Exception ex) {
                            value=new Date(0); 
                        }
                        break;
                    case number:
                        value= Long.parseLong((String)value); 
                        break;
                }
            }
        }
        this.objectValue = value;
    }

	/**
	 * Reads id, label, value, the read-only byte and the type in the same order writeToParcel
	 * writes them.
	 */
	protected MetadataDesc(Parcel in) {
		// Calls Object's constructor rather than this(), so this path does not fill
		// TECHNICAL_METAS.
		super();
		id = in.readString();
		label = in.readString();
		// objectValue is not in the parcel; getObjectValue rebuilds it from this string when first
		// asked.
		value = in.readString();
		isReadOnly = in.readByte() != 0;
		// fromKey turns the -1 that writeToParcel writes for a null type back into null.
		type = MetadataType.fromKey(in.readInt());
	}

	@Override
	public MetadataDesc clone() {
		// Builds the copy field by field through the no-argument constructor. objectValue is
		// assigned by reference, so both entries share the same object, while the copy gets its
		// own dateFormat.
		MetadataDesc res = new MetadataDesc();
		res.id = id;
		res.label = label;
		res.type = type;
		res.value = value;
		res.objectValue = objectValue;
		res.isReadOnly = isReadOnly;
		return res;
	}

	@Override
	public int describeContents() {
		return 0;
	}

    @Override
    public int hashCode() {
        // hashCode and equals both use only id, so two entries with the same id and different
        // values are equal and clash in sets and maps.
        return this.id.hashCode();
    }

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;

		if (o instanceof MetadataDesc) {
			MetadataDesc p = (MetadataDesc) o;
			if (p.id.equals(id))
				return true;
		}
		return false;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public MetadataType getType() {
		return type;
	}

	public boolean isReadOnly() {
		return isReadOnly;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setType(MetadataType type) {
		this.type = type;
	}

	public void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeString(label);
		out.writeString(value);
		out.writeByte((byte) (isReadOnly ? 1 : 0));
		// -1 marks a null type, because every real type key is 0 or above.
		out.writeInt(type == null ? -1 : type.getKey());
	}

	public static final Parcelable.Creator<MetadataDesc> CREATOR = new Parcelable.Creator<MetadataDesc>() {
		public MetadataDesc createFromParcel(Parcel in) {
			return new MetadataDesc(in);
		}

		@Override
		public MetadataDesc[] newArray(int size) {
			return new MetadataDesc[size];
		}
	};

}
