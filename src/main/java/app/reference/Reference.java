/*
 * Holds a parsed reference: a target id, the kind of reference and, for property references, the
 * property names. Jackson binds it from JSON, and unknown keys are ignored.
 */
package app.reference;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Reference {
	@JsonProperty("referenceId")
	private String referenceId;
	@JsonProperty("referenceType")
	private ReferenceType referenceType;
	@JsonProperty("referencePropertie")
	private List<String> referencePropertie;

	/**
	 * Adds a property name unless it is already listed; the list is created on first use, so a
	 * call on a null list always adds.
	 */
	public void addPropertie (String propertie) {
		if (referencePropertie == null)
			referencePropertie = new ArrayList<>();
		else if (referencePropertie.contains(propertie))
			return;
		referencePropertie.add(propertie);
	}

	public String getReferenceId() {
		return referenceId;
	}

	public List<String> getReferencePropertie() {
		return referencePropertie;
	}

	public ReferenceType getReferenceType() {
		return referenceType;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public void setReferencePropertie(List<String> referencePropertie) {
		this.referencePropertie = referencePropertie;
	}

	public void setReferenceType(ReferenceType referenceType) {
		this.referenceType = referenceType;
	}
}
