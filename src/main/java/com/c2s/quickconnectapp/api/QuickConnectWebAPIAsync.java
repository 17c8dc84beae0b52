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

import jb.a_2;
import jb.o_2;
import jb.t_2;
import jb.x_2;

import retrofit2.Call;

/**
 * Each method returns a retrofit2 Call, which the caller executes or enqueues. Every method takes
 * its address as the first string argument, and most add a request object.
 */
public interface QuickConnectWebAPIAsync {

	@o_2
	Call<SendActionResponse> sendAction(@x_2 String request, @a_2 SendActionRequest sendActionRequest);

	@o_2
	Call<GetValidateCacheValuesResponse> getValidateCacheValues(@x_2 String request, @a_2 GetValidateCacheValuesRequest validateCacheValuesRequest);

	@o_2
	Call<SearchUserResponse> getSearchUsers(@x_2 String request, @a_2 SearchUserRequest searchUserRequest);

	@o_2
	Call<GetSearchFieldValuesResponse> getSearchFieldValues(@x_2 String request, @a_2 GetSearchFieldValuesRequest getSearchFieldValuesRequest);

	@o_2
	Call<DownloadTodoListResponse> downloadTodoList(@x_2 String request, @a_2 DownloadTodoListRequest todoListRequest);

	@o_2
	Call<ReverseGeocodingResponse> reverseGeocoding(@x_2 String request, @a_2 ReverseGeocodingRequest reverseGeocodingRequest);

	@o_2
	Call<RegisterNotificationHubResponse> registerNotificationHub(@x_2 String request,
			@a_2 RegisterNotificationHubRequest registerNotificationHubRequest);

	/**
	 * Its response is read as the same type used for registration.
	 */
	@o_2
	Call<RegisterNotificationHubResponse> unregisterNotificationHub(@x_2 String request,
			@a_2 UnregisterNotificationHubRequest unregisterNotificationHubRequest);

	/**
	 * No request object here. The format, lat and lon values are passed as separate annotated
	 * parameters, with lat and lon as doubles.
	 */
	@o_2
	Call<RGNominatimResponse> rGNominatim(@x_2 String request,
										 @t_2(value = "format", encoded = false) String format,
										 @t_2(value = "lat", encoded = false) double lat,
										 @t_2(value = "lon", encoded = false) double lon);

	@o_2
	Call<SearchEquipmentResponse> getEqpFromScan(@x_2 String request, @a_2 SearchEquipmentRequest searchEquipmentRequest);

	@o_2
	Call<SearchOldDeclarationResponse> searchOldDeclarations(@x_2 String request, @a_2 SearchOldDeclarationRequest searchOldDeclarationRequest);

	@o_2
	Call<StoreArrayIndexesResponse> storeArrayIndexes(@x_2 String request, @a_2 StoreArrayIndexesRequest storeArrayIndexesRequest);

}
