/*
 * Retrofit interface for data calls that return a Call, which the caller runs with execute or
 * enqueue. Each is a POST to a URL supplied per call through @Url. All methods except rGNominatim
 * send a request object as the body and read a typed response. Unlike QuickConnectWebAPI, nothing
 * happens until the returned Call is run.
 */
package com.c2s.quickconnectapp.api;

import com.c2s.quickconnectapp.api.action.SendActionRequest;
import com.c2s.quickconnectapp.api.action.SendActionResponse;
import com.c2s.quickconnectapp.api.geocoding.ReverseGeocodingRequest;
import com.c2s.quickconnectapp.api.geocoding.ReverseGeocodingResponse;
import com.c2s.quickconnectapp.api.notificationhub.RegisterNotificationHubRequest;
import com.c2s.quickconnectapp.api.notificationhub.RegisterNotificationHubResponse;
import com.c2s.quickconnectapp.api.notificationhub.UnregisterNotificationHubRequest;
import com.c2s.quickconnectapp.api.olddeclaration.SearchOldDeclarationRequest;
import com.c2s.quickconnectapp.api.olddeclaration.SearchOldDeclarationResponse;
import com.c2s.quickconnectapp.api.searchEquipment.SearchEquipmentRequest;
import com.c2s.quickconnectapp.api.searchEquipment.SearchEquipmentResponse;
import com.c2s.quickconnectapp.api.searchfields.GetSearchFieldValuesRequest;
import com.c2s.quickconnectapp.api.searchfields.GetSearchFieldValuesResponse;
import com.c2s.quickconnectapp.api.todolist.DownloadTodoListRequest;
import com.c2s.quickconnectapp.api.todolist.DownloadTodoListResponse;
import com.c2s.quickconnectapp.api.validatecache.GetValidateCacheValuesRequest;
import com.c2s.quickconnectapp.api.validatecache.GetValidateCacheValuesResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import retrofit2.Call;

public interface QuickConnectWebAPIAsync {

	@POST
	Call<SendActionResponse> sendAction(@Url String request, @Body SendActionRequest sendActionRequest);

	@POST
	Call<GetValidateCacheValuesResponse> getValidateCacheValues(@Url String request, @Body GetValidateCacheValuesRequest validateCacheValuesRequest);

	@POST
	Call<SearchUserResponse> getSearchUsers(@Url String request, @Body SearchUserRequest searchUserRequest);

	@POST
	Call<GetSearchFieldValuesResponse> getSearchFieldValues(@Url String request, @Body GetSearchFieldValuesRequest getSearchFieldValuesRequest);

	@POST
	Call<DownloadTodoListResponse> downloadTodoList(@Url String request, @Body DownloadTodoListRequest todoListRequest);

	@POST
	Call<ReverseGeocodingResponse> reverseGeocoding(@Url String request, @Body ReverseGeocodingRequest reverseGeocodingRequest);

	@POST
	Call<RegisterNotificationHubResponse> registerNotificationHub(@Url String request,
			@Body RegisterNotificationHubRequest registerNotificationHubRequest);

	/**
	 * Unregistering reads the same response type as registering.
	 */
	@POST
	Call<RegisterNotificationHubResponse> unregisterNotificationHub(@Url String request,
			@Body UnregisterNotificationHubRequest unregisterNotificationHubRequest);

	/**
	 * Sends no body; format, lat and lon are added as query parameters with encoded false, so
	 * Retrofit URL-encodes them, and the doubles are written in their string form.
	 */
	@POST
	Call<RGNominatimResponse> rGNominatim(@Url String request,
										 @Query(value = "format", encoded = false) String format,
										 @Query(value = "lat", encoded = false) double lat,
										 @Query(value = "lon", encoded = false) double lon);

	@POST
	Call<SearchEquipmentResponse> getEqpFromScan(@Url String request, @Body SearchEquipmentRequest searchEquipmentRequest);

	@POST
	Call<SearchOldDeclarationResponse> searchOldDeclarations(@Url String request, @Body SearchOldDeclarationRequest searchOldDeclarationRequest);

	@POST
	Call<StoreArrayIndexesResponse> storeArrayIndexes(@Url String request, @Body StoreArrayIndexesRequest storeArrayIndexesRequest);

}
