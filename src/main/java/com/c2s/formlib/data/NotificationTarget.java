package com.c2s.formlib.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/** Alias and address of a single notification target
 */
@JsonIgnoreProperties(ignoreUnknown = true, value = {"stability"} )
@JsonFormat(with = JsonFormat.Feature.ACCEPT_CASE_INSENSITIVE_PROPERTIES)
public class NotificationTarget implements Parcelable {

	// ============================================================================================================
	// VARIABLE MEMBER SECTION


	public String alias;

	// Both fields are public and may be null. Because properties are case-insensitive, JSON keys
	// such as "Target" or "ALIAS" also map here.
	public String target;

	public static final Parcelable.Creator<NotificationTarget> CREATOR = new Parcelable.Creator<NotificationTarget>() {
		public NotificationTarget createFromParcel(Parcel in) {
			return new NotificationTarget(in);
		}
		public NotificationTarget[] newArray(int size) {
			return new NotificationTarget[size];
		}
	};


	// ============================================================================================================
	// CTOR  +  PARCEL IMPL. SECTION


	/** Create a new instance - just initialize members
	 * @param alias Target identifier
	 * @param target Target data, currently: eMail-address
	 */
	public NotificationTarget(String alias, String target) {
		this.alias = alias;
		this.target = target;
	}

	/** Needed for the Android Parcelable class impl.
	 * @param in Data
	 */
	public NotificationTarget(Parcel in) {
		// The read order, alias then target, must match writeToParcel.
		alias = in.readString();
		target = in.readString();
	}

	/** Empty ctor for Jackson JSON
	 */
	public NotificationTarget() {
	}

	// ============================================================================================================
	// PARCEL SECTION

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(alias);
		dest.writeString(target);
	}

	// ============================================================================================================
	// JAVA OVERRIDE SECTION

	@Override
	public String toString() {
		// Gives "alias:target". The alias and colon are left out when the alias is empty, and an
		// empty target adds nothing, so alias "home" with no target gives "home:".
		StringBuilder sbLabel = new StringBuilder();
		if (!TextUtils.isEmpty(alias)) {
			sbLabel.append(alias);
			sbLabel.append(":");
		}
		if (!TextUtils.isEmpty(target)) {
			sbLabel.append(target);
		}
		return sbLabel.toString();
	}

}
