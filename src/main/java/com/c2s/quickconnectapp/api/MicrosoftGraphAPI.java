package com.c2s.quickconnectapp.api;

import com.c2s.quickconnectapp.api.searchfields.ADUserAutocompleteResult;

import jb.f_2;
import jb.s_2;
import jb.t_2;

import retrofit2.Call;

/**
 * Returns a retrofit2 Call, so the caller decides when and how to execute it.
 */
public interface MicrosoftGraphAPI {

	/**
	 * Queries the given Graph resource with the given select and filter options.
	 */
	@f_2("{resource}")
	Call<ADUserAutocompleteResult> getAutocompleteResult(@s_2(value = "resource", encoded = true) String resource,
														@t_2(value = "$select", encoded = true) String select,
														@t_2(value = "$filter", encoded = true) String query);

}
