/*
 * Turns a reference string into a Reference, accepting either a JSON object or the short form
 * "id", "id:prop" or "id:prop1,prop2". It returns null for empty input and for JSON that cannot be
 * read, logging the failure.
 */
package app.reference;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;

import json.JsonMapperProvider;

import app.crashlog.CrashLogger;

import util.StringHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ReferenceParser {
	private static final String logTag = CrashLogger.classTag(ReferenceParser.class);

	public static Reference parseReference(String data) {
		if (TextUtils.isEmpty(data))
			return null;
		// Input starting with "{" is read as JSON; anything else goes to the short-form branch
		// below.
		if (data.startsWith("{")) {
			TypeReference<Reference> typeReference = new TypeReference<Reference>() {};

			try {
				Reference reference = JsonMapperProvider.getMapper().readValue(data, typeReference);
				if (reference == null) {
					CrashLogger.getInstance().logInfo(logTag, "null reference parsing value: " + data);
					return null;
				}
				reference.setReferenceType(ReferenceType.Value);
				List<String> propList = reference.getReferencePropertie();
				// The type becomes Label when the only property is "label", and Propertie
				// otherwise.
				reference.setReferenceType(propList != null && propList.size() == 1 && StringHelper.equalsIgnoreEmpty(propList.get(0), "label") ?
						ReferenceType.Label : ReferenceType.Propertie);
				return reference;
			} catch (IOException e) {
				CrashLogger.getInstance().logInfo(logTag, "error parsing reference value: " + data);
				return null;
			}
		} else {
			Reference result = new Reference();
			if (data.contains(":")) {
				// Splits at the first colon only, so later colons stay in the property part;
				// "C12:" yields an empty property.
				String[] splited = data.split(":", 2);
				if (splited.length == 2) {
					String id = splited[0];
					String prop = splited[1];
					// An empty property defaults to "label", so "C12:" gives a Label reference to
					// C12.
					if (TextUtils.isEmpty(prop))
						prop = "label";
					result.setReferenceId(id);
					// Commas mark a property list: "C12:name,phone" gives Propertie with [name,
					// phone].
					if (prop.contains(","))    // propertie
					{
						result.setReferenceType(ReferenceType.Propertie);
						result.setReferencePropertie(Arrays.asList(prop.split(",")));
					} else {
						if (prop.equalsIgnoreCase("label"))
							result.setReferenceType(ReferenceType.Label);
						else if (prop.equalsIgnoreCase("value"))
							result.setReferenceType(ReferenceType.Value);
						else {
							result.setReferenceType(ReferenceType.Propertie);
							result.addPropertie(prop);
						}
					}
				}
			} else {
				// Without a colon, the whole string is the id of a Label reference.
				result.setReferenceType(ReferenceType.Label);
				result.setReferenceId(data);
			}
			return result;
		}
	}
}
