package com.c2s.quickconnectapp.api;

import com.c2s.quickconnectapp.api.searchfields.ADUserAutocompleteResult;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import retrofit2.Call;

/**
 * Returns a retrofit2 Call, so the caller decides when and how to execute it.
 */
public interface MicrosoftGraphAPI {

	/**
	 * Queries the given Graph resource with the given select and filter options.
	 */
	@GET("{resource}")
	Call<ADUserAutocompleteResult> getAutocompleteResult(@Path(value = "resource", encoded = true) String resource,
														@Query(value = "$select", encoded = true) String select,
														@Query(value = "$filter", encoded = true) String query);

}
