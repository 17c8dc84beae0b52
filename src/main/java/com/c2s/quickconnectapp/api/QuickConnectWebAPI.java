package com.c2s.quickconnectapp.api;

import jb.a_2;
import jb.i_2;
import jb.o_2;
import jb.x_2;

import n8.e_2;

/**
 * Each method takes its address as the first string argument. callDispatcher also sends its key
 * under the x-mobile-dispatcher-key name. Results are e_2 values, unlike the retrofit2 Calls of
 * QuickConnectWebAPIAsync.
 */
public interface QuickConnectWebAPI {

	@o_2
	e_2<SignInResponse> login(@x_2 String request, @a_2 SignInRequest signInRequest);

	@o_2
	e_2<ResetPasswordResponse> changePassword(@x_2 String request,
			@a_2 ResetPasswordRequest resetPasswordRequest);

	@o_2
	e_2<ForgotPasswordResponse> forgotPassword(@x_2 String request,
			@a_2 ForgotPasswordRequest forgotPasswordRequest);

	@o_2
	e_2<CallDispatcherResponse> callDispatcher(@i_2("x-mobile-dispatcher-key") String apiKey, @x_2 String request,
			@a_2 CallDispatcherRequest callDispatcherRequest);

	@o_2
	e_2<SynchronizeResponse> synchronize(@x_2 String globalUriBuilder, @a_2 SynchronizeRequest synchronizeRequest);

	@o_2
	e_2<SynchronizeEquipmentResponse> synchronizeEquipment(@x_2 String globalUriBuilder, @a_2 SynchronizeEquipmentRequest synchronizeRequest);

	@o_2
	e_2<SynchronizeDeclarationResponse> synchronizeDeclaration(@x_2 String globalUriBuilder, @a_2 SynchronizeDeclarationRequest synchronizeRequest);

	@o_2
	e_2<SynchronizeRepositoryResponse> synchronizeRepository(@x_2 String globalUriBuilder, @a_2 SynchronizeRepositoryRequest synchronizeRequest);

	@o_2
	e_2<SignOutResponse> logout(@x_2 String globalUriBuilder, @a_2 SignOutRequest signOutRequest);
}
