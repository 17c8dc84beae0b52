package com.c2s.formlib.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import json.JsonMapperProvider;

import validation.EmailValidator;

import java.util.ArrayList;
import java.util.List;

import util.StringHelper;

/** Selection of one or more targets to send a notification to.
 * Handles both the JSON format and the older plain-text formats.
 */
@JsonIgnoreProperties(ignoreUnknown = true, value = {"stability"} )
public class NotificationData implements Parcelable {

	// ============================================================================================================
	// VARIABLE MEMBER SECTION


	@JsonProperty("subject")
	private String subject;

	@JsonProperty("sendToMe")
	private boolean sendToMe;

	@JsonProperty("selectedTargets")
	private List<NotificationTarget> selectedTargets;

	@JsonProperty("searchAllUO")
	private boolean searchAllUO;

	@JsonProperty("autoSend")
	private boolean autoSend;

	@JsonProperty("notificationType")
	private int notificationType;

	public static final Parcelable.Creator<NotificationData> CREATOR = new Parcelable.Creator<NotificationData>() {
		public NotificationData createFromParcel(Parcel in) {
			return new NotificationData(in);
		}
		public NotificationData[] newArray(int size) {
			return new NotificationData[size];
		}
	};

	// ============================================================================================================
	// STATIC MEMBER SECTION


	/** Try to parse the given string as notification-data and return a new instance of this class
	 * if parsing was successful!
	 * <br>
	 * The following formats are handled:
	 * <br>
	 * <b>Deprecated:</b> A simple string containing a single mail-address<br>
	 * <b>Deprecated:</b> A list of mail-addresses, separated by ; or ,<br>
	 * <b>Version 1:</b> Two pieces, separated by &#164;: 1) sendToMe-flag, 2) ;-separated targets<br>
	 * <b>Version 2:</b> Everything in a JSON structure
	 * <br>
	 * @param strNotificationData String to be checked for notification data
	 * @return A new instance of this class, if 'strNotificationData' represents such or null
	 */
	public static NotificationData parse(String strNotificationData) {
		NotificationData resultNotification = null;
		// Null or empty input returns null without any parsing.
		if (!TextUtils.isEmpty(strNotificationData)) {
			ObjectMapper mapper = JsonMapperProvider.getMapper();
			// Whitespace is trimmed first so that "  {...}" is still recognised as JSON.
			strNotificationData = strNotificationData.trim();
			if (strNotificationData.startsWith("{")) {
				try {
					// Any failure is only printed, so malformed JSON returns null instead of
					// throwing. Properties missing from the JSON keep the no-arg constructor
					// defaults, e.g. notificationType 1.
					resultNotification  = mapper.readValue(strNotificationData, NotificationData.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// No JSON!
				// Try to handle other ways to save multiple recipients
				boolean boSendToMe = false;
				boolean boSearchAllUO = false;
				String[] targets = null;
				// The currency sign is checked before ';', and ';' before ','. So "true¤a;b" gives
				// sendToMe true with targets a and b, while "a;b,c" splits only at ';' and keeps
				// the piece "b,c" only if the validator accepts it.
				if (strNotificationData.contains("\u00a4")) {
					// Split at the currency sign to get the parts
					String[] parts = strNotificationData.split("\u00a4");
					// Two pieces, or three as toString writes them (the third is searchAllUO); any
					// other count yields null. split drops trailing empty strings, so "true¤"
					// gives one piece and also yields null.
					if (parts.length == 2 || parts.length == 3) {
						// parseBoolean gives true only for "true" in any case; any other text
						// means false.
						boSendToMe = Boolean.parseBoolean(parts[0]);
						if (parts.length == 3) boSearchAllUO = Boolean.parseBoolean(parts[2]);
						if (!TextUtils.isEmpty(parts[1])) {
							// Version 1 - format is plain text with parts separated by the currency sign
							targets = parts[1].split(";");
						}
					}
				} else {
					// No currency sign found - do we have semicolons or commas to split the notification-targets?
					if (strNotificationData.contains(";")) {
						// Version 'between 1 and 2' - list of targets, separated by ;
						targets = strNotificationData.split(";");
					} else if (strNotificationData.contains(",")) {
						// Version 'between 1 and 2' - list of targets, separated by ,
						targets = strNotificationData.split(",");
					} else {
						// Version 'very old'  -  single mail-address
						if (EmailValidator.isValid(strNotificationData)) {
							// A lone string becomes a target only if it validates as a single
							// address; otherwise the result stays null.
							List<NotificationTarget> selectedTargets = new ArrayList<>();

							NotificationTarget nt = new NotificationTarget();
							nt.target = strNotificationData;
							selectedTargets.add(nt);

							resultNotification = new NotificationData();
							resultNotification.setSendToMe(false);
							resultNotification.setSearchAllUO(false);
							resultNotification.setSelectedTargets(selectedTargets);
						}
					}
				}
				// The legacy formats never set subject or autoSend, so these keep their defaults. If no piece survives validation, the result stays null.
				if (targets != null) {
					List<NotificationTarget> selectedTargets = createContactFromArray(targets);
					if ((selectedTargets != null) && (selectedTargets.size() > 0)) {
						resultNotification = new NotificationData();
						resultNotification.setSendToMe(boSendToMe);
						resultNotification.setSearchAllUO(boSearchAllUO);
						resultNotification.setSelectedTargets(selectedTargets);
					}
				}
			}
		}
		return resultNotification;
	}


	// ============================================================================================================
	// PRIVATE HELPER SECTION

	/** Create a list of notification-target from a simple string-array of mail-addresses
	 * @param targets Array to be converted into a list
	 * @return A list of NotificationTarget objects
	 */
	private static List<NotificationTarget> createContactFromArray(String[] targets) {
		// Each piece is trimmed after the empty check, so " a " becomes "a". Empty and invalid
		// pieces are dropped silently, while order and duplicates are kept. The result is never
		// null.
		List<NotificationTarget> selectedTargets = new ArrayList<>();
		for (String target: targets) {
			if (!TextUtils.isEmpty(target)) {
				target = target.trim();
				if (EmailValidator.isValid(target)) {
					NotificationTarget nt = new NotificationTarget();
					nt.target = target;
					selectedTargets.add(nt);
				}
			}
		}
		return selectedTargets;
	}




	// ============================================================================================================
	// DEFAULT-CTOR + PARCEL HANDLING


	/** Create a new instance - nothing more to do here
	 */
	public NotificationData() {
		// Type 1 is the default for new instances, for legacy-parsed ones and for JSON that lacks
		// notificationType.
		notificationType = 1;
	}

	/** Needed for the Android Parcelable class impl.
	 * @param in Data
	 */
	public NotificationData(Parcel in) {
		// The read order must mirror writeToParcel exactly: type, subject, sendToMe, targets,
		// autoSend, searchAllUO. This differs from the declaration order.
		notificationType = in.readInt();
		subject = in.readString();
		sendToMe = (in.readByte() == 1);
		// The list is always created here, so an unparceled instance never has null targets.
		selectedTargets = new ArrayList<>();
		in.readTypedList(selectedTargets, NotificationTarget.CREATOR);
		autoSend = (in.readByte() == 1);
		searchAllUO = (in.readByte() == 1);
	}


	// ============================================================================================================
	// PARCEL SECTION

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Any change to this order must be made in the Parcel constructor too.
		dest.writeInt(notificationType);
		dest.writeString(subject);
		dest.writeByte((byte)(sendToMe ? 1 : 0));
		dest.writeTypedList(this.selectedTargets);
		dest.writeByte((byte)(autoSend ? 1 : 0));
		dest.writeByte((byte)(searchAllUO ? 1 : 0));
	}

	// ============================================================================================================
	// PUBLIC API SECTION


	public int getNotificationType() {
		return notificationType;
	}

	public void setNotificationType(int notificationType) {
		this.notificationType = notificationType;
	}

	public boolean isAutoSend() {
		return autoSend;
	}

	public void setAutoSend(boolean autoSend) {
		this.autoSend = autoSend;
	}

	public void setSendToMe(boolean state) {
		sendToMe = state;
	}

	public boolean getSendToMe() {
		return sendToMe;
	}

	public void setSearchAllUO(boolean state) {
		searchAllUO = state;
	}

	public boolean getSearchAllUO() {
		return searchAllUO;
	}

	public List<NotificationTarget> getSelectedTargets() {
		return selectedTargets;
	}

	// Entries are copied into this object's own list, which is reused. A list obtained earlier
	// from getSelectedTargets is that same instance and gets cleared and refilled. Null leaves the
	// list empty.
	public void setSelectedTargets(List<NotificationTarget> alternativeTargets) {
		if (selectedTargets == null) {
			selectedTargets = new ArrayList<>();
		} else {
			selectedTargets.clear();
		}
		if (alternativeTargets != null) {
			selectedTargets.addAll(alternativeTargets);
		}
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return subject;
	}

	/** Create a string of the ;-separated selected targets and return it
	 * @return String with a list of selected targets
	 */
	@JsonIgnore
	public String getStrSelectedTargets() {
		// A separator is added only once text exists. A leading empty target therefore leaves no
		// separator, but one in between does: [a, null, b] gives "a;;b".
		String strTargets = "";
		if (selectedTargets != null) {
			for (NotificationTarget nt: selectedTargets) {
				if (strTargets.length() > 0) {
					strTargets += ";";
				}
				if (!TextUtils.isEmpty(nt.target)) {
					strTargets += nt.target;
				}
			}
		}
		return strTargets;
	}


	// ============================================================================================================
	// JAVA OVERRIDE SECTION


	@Override
	@JsonIgnore
	public String toString() {
		// Produces three pieces: sendToMe ¤ each target followed by ';' ¤ searchAllUO, e.g.
		// "true¤x;y;¤false". A null target is written as "null".
		StringBuilder builder = new StringBuilder();
		builder.append(sendToMe + "");
		builder.append("\u00a4");
		if (selectedTargets != null) {
			for (NotificationTarget notificationTarget : selectedTargets) {
				builder.append(notificationTarget.target + ";");
			}
		}
		builder.append("\u00a4");
		builder.append(searchAllUO + "");
		return builder.toString();
	}

	@JsonIgnore
	public String toLabel() {
		StringBuilder sbLabel = new StringBuilder();
		sbLabel.append("SendToMe: " + sendToMe);
		sbLabel.append(" / eMails: ");
		if (selectedTargets != null) {
			for (NotificationTarget ntData : selectedTargets) {
				sbLabel.append(ntData.target);
				sbLabel.append(";");
			}
		}
		sbLabel.append(" / SearchAllUO: " + searchAllUO);
		return sbLabel.toString();
	}


	// A null list and an empty list compare equal. Targets are compared by position, so order
	// matters, and a pair where either entry is null is skipped.
	@Override
	public boolean equals(Object otherObject) {
		if(otherObject == null) {
			return false;
		}
		if (otherObject instanceof NotificationData == false) {
			return false;
		}
		NotificationData other = (NotificationData)otherObject;
		if (notificationType != other.notificationType) {
			return false;
		}
		if (!TextUtils.equals(subject, other.subject)) {
			return false;
		}
		if (autoSend != other.autoSend) {
			return false;
		}
		if (sendToMe != other.sendToMe) {
			return false;
		}
		if (searchAllUO != other.searchAllUO) {
			return false;
		}

		int countSelfSelectedTargets = (selectedTargets != null ? selectedTargets.size() : 0);
		int countOtherSelectedTargets = (other.selectedTargets != null ? other.selectedTargets.size() : 0);
		if (countSelfSelectedTargets != countOtherSelectedTargets) {
			return false;
		}
		if (countSelfSelectedTargets > 0) {
			for (int i = 0; i < countSelfSelectedTargets; i++) {
				NotificationTarget ntSelf = selectedTargets.get(i);
				NotificationTarget ntOther = other.selectedTargets.get(i);
				if ((ntSelf != null) && (ntOther != null)) {
					if (!StringHelper.equalsIgnoreEmpty(ntSelf.alias, ntOther.alias)) {
						return false;
					}
					if (!StringHelper.equalsIgnoreEmpty(ntSelf.target, ntOther.target)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	// Targets are joined by ", " without a trailing separator; a null target appears as "null".
	@JsonIgnore
	public String toDisplayString() {
		if (selectedTargets != null && selectedTargets.size() > 0) {
			StringBuilder builder = new StringBuilder();
			int counter = 0;
			for (NotificationTarget notificationTarget : selectedTargets) {
				if (counter > 0) {
					builder.append(", ");
				}
				counter++;
				builder.append(notificationTarget.target);
			}
			return builder.toString();
		} else {
			return "";
		}
	}

	@JsonIgnore
	public int getSelectedTargetCount() {
		return selectedTargets == null ? 0 : selectedTargets.size();
	}
}
