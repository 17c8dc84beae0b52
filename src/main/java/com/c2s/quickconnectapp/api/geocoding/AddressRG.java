package com.c2s.quickconnectapp.api.geocoding;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Keys not listed here are ignored when reading; listed keys that are absent stay null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressRG {
	public String country;
	public  String house_number;
	public String municipality;
	public String postcode;
	public String road;
	public String state;
	public String suburb;
	public String town;
	public String village;

	/**
	 * Returns either the {@link #suburb}, or if it is null or empty the {@link #town}.
	 * If that's also null or empty then the {@link #municipality} attribute is returned.
	 */
	@JsonIgnore
	public String getMunicipality(){
		// TextUtils.isEmpty treats null and "" alike. When all three are empty, municipality is
		// returned as is, which may be null.
		return TextUtils.isEmpty(this.suburb) ? ( TextUtils.isEmpty(this.town) ? this.municipality : this.town) : this.suburb;
	}

}
