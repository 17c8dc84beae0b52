/*
 * Retrofit interface for the account and synchronization calls, each a POST whose URL is passed
 * per call through @Url and whose request object is sent as the body. Each method returns an
 * RxJava Observable, so the request is made only when it is subscribed to. callDispatcher also
 * sends an API key in the x-mobile-dispatcher-key header.
 */
package com.c2s.quickconnectapp.api;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

import io.reactivex.Observable;

public interface QuickConnectWebAPI {

	@POST
	Observable<SignInResponse> login(@Url String request, @Body SignInRequest signInRequest);

	@POST
	Observable<ResetPasswordResponse> changePassword(@Url String request,
			@Body ResetPasswordRequest resetPasswordRequest);

	@POST
	Observable<ForgotPasswordResponse> forgotPassword(@Url String request,
			@Body ForgotPasswordRequest forgotPasswordRequest);

	@POST
	Observable<CallDispatcherResponse> callDispatcher(@Header("x-mobile-dispatcher-key") String apiKey, @Url String request,
			@Body CallDispatcherRequest callDispatcherRequest);

	@POST
	Observable<SynchronizeResponse> synchronize(@Url String globalUriBuilder, @Body SynchronizeRequest synchronizeRequest);

	@POST
	Observable<SynchronizeEquipmentResponse> synchronizeEquipment(@Url String globalUriBuilder, @Body SynchronizeEquipmentRequest synchronizeRequest);

	@POST
	Observable<SynchronizeDeclarationResponse> synchronizeDeclaration(@Url String globalUriBuilder, @Body SynchronizeDeclarationRequest synchronizeRequest);

	@POST
	Observable<SynchronizeRepositoryResponse> synchronizeRepository(@Url String globalUriBuilder, @Body SynchronizeRepositoryRequest synchronizeRequest);

	@POST
	Observable<SignOutResponse> logout(@Url String globalUriBuilder, @Body SignOutRequest signOutRequest);
}
