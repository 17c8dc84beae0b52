/*
 * Declares a Retrofit endpoint that sends a GET to /search and emits the decoded list of
 * GeocodingAddressResult objects through an RxJava Observable.
 */
package com.c2s.quickconnectapp.api.geocoding;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import io.reactivex.Observable;

public interface GeocodingAddressAPI {

    /**
     * The addressdetails, limit and q values are marked encoded, so Retrofit puts them into the
     * URL without escaping them; a free-text q must already be URL-encoded by the caller.
     */
    @GET("/search")
    Observable<List<GeocodingAddressResult>> geocodingAdress(@Query( "format") String format,
                                                       @Query( "accept-language") String acceptLanguage,
                                                       @Query( value= "addressdetails", encoded =true) int addressdetails,
                                                       @Query( value= "limit", encoded =true) int limit,
                                                       @Query( value= "q", encoded =true) String q);
}
