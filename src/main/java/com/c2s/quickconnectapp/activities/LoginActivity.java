/*
 * Runs a two-step sign-in screen. The user enters a username, and the web API controller is asked
 * to log in. Its callbacks then either reveal the password field (HTTP 401 with authentication
 * method 0) or switch to an ADAL token flow (HTTP 200 with method 1). Before the first login call,
 * attemptLogin picks the web service URL from preferences, from a dispatcher lookup, or from a
 * BuildFactory URL. The fields currentStep, from401 and openMainActivity carry the screen state
 * through the saved Bundle. initAuthentication must run before handler or the ADAL callbacks are
 * used, because it creates both authContext and handler.
 */
package com.c2s.quickconnectapp.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.core.BaseApplication;
import app.crashlog.CrashLogger;
import app.crashlog.LoggerRegistry;
import app.preferences.PreferenceStore;
import app.support.DialogHelper;

import com.c2s.quickconnectapp.api.CallDispatcherResponse;
import com.c2s.quickconnectapp.api.EnvironmentConfig;
import com.c2s.quickconnectapp.api.ErrorInformation;
import com.c2s.quickconnectapp.api.ForgotPasswordResponse;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIController;
import com.c2s.quickconnectapp.api.QuickConnectWebAPIControllerInterfaces;
import com.c2s.quickconnectapp.api.SignInResponse;
import com.c2s.quickconnectcore.exception.ExceptionHandleActivity;
import com.microsoft.aad.adal.AuthenticationContext;
import com.microsoft.aad.adal.AuthenticationResult;
import com.microsoft.aad.adal.Telemetry;

import json.JsonMapperProvider;

import com.microsoft.aad.adal.Logger;
import com.microsoft.aad.adal.PromptBehavior;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.AppComponent;
import app.AppStrings;
import res.IdRes;
import app.resources3.LayoutRes;

import debug.DebugFlags;

import notify.ErrorNotifier;

/**
 * Implements the login, forgot-password and dispatcher listener interfaces so the controller can
 * report each asynchronous result back here; this activity is passed as the listener in every
 * controller call it makes.
 */
public class LoginActivity extends QuickConnectBaseActivity
		implements QuickConnectWebAPIControllerInterfaces.OnLoginListener,
		           QuickConnectWebAPIControllerInterfaces.OnForgotPasswordListener,
		           QuickConnectWebAPIControllerInterfaces.OnCallDispatcherListener{
	
	/**
	 * Static, so it is shared by all instances. handleMessage sets it with compareAndSet(false,
	 * true) before an interactive acquireToken, and only the interactive callback clears it. A
	 * message that arrives while a prompt holds the flag is dropped rather than queued.
	 */
	private static AtomicBoolean sAuthInProgress = new AtomicBoolean();
	
	private static final String KEY_CURRENT_STEP = "key_current_step";
	/**
	 * Used both as an Intent extra holding a boolean and as a Bundle entry holding 1 or 0, so
	 * onCreate and readSavedState read it with different getters.
	 */
	private static final String KEY_OPEN_MAIN_ACTIVITY = "key_open_mainactivity";
	/**
	 * Read from the Intent with getIntExtra, which is why startWithOptions stores 1 instead of a
	 * boolean.
	 */
	private static final String KEY_FROM_401 = "key_from_401";
	private static final String KEY_PASSWORD_VISIBLE = "key_password_visible";

	/**
	 * Values of currentStep. The screen starts at STEP_EMAIL because both an unset int field and a
	 * missing Bundle entry read as 0.
	 */
	private static int STEP_EMAIL = 0;
	private static int STEP_PASSWORD = 1;
	
	/**
	 * Message codes for handler. MSG_INTERACTIVE prompts with FORCE_PROMPT and
	 * MSG_INTERACTIVE_FORCE_PROMPT with PromptBehavior.Always; the latter is posted when an
	 * interactive attempt fails with AUTH_FAILED_NO_TOKEN.
	 */
	public static final int MSG_INTERACTIVE = 1;
	public static final int MSG_INTERACTIVE_FORCE_PROMPT = 2;
	
	/**
	 * Created on the main looper by initAuthentication and replaced each time that method runs; it
	 * is null until then.
	 */
	private Handler handler;
	Button azureLoginButton;
	Button loginButton;
	TextView stepMessageText;

	EditText usernameField;
	EditText passwordField;
	TextView forgotPasswordButton;
	TextView appVersionText;
	CheckBox rememberCheckbox;

	/**
	 * Set from the KEY_FROM_401 extra or the saved state. When true, restoreLoginStep makes the
	 * username field read-only with the stored app key, and the remember box is ticked.
	 */
	private boolean from401;
	/**
	 * True when the Intent has no extra. finishWithMainResult launches the main activity only when
	 * this is set.
	 */
	private boolean openMainActivity;
	private int currentStep;
	
	/**
	 * Soumettre les informations de connexion (login et mot de passe) au webservice
	 */
	private void submitLogin() {
		// Reads both fields at call time instead of taking parameters, which lets
		// onCallDispatcherSuccess reuse it. Both values are trimmed, so leading or trailing spaces
		// are never sent.
		String userName = usernameField.getText().toString().trim();
		String password = passwordField.getText().toString().trim();

		QuickConnectWebAPIController api = QuickConnectWebAPIController.getInstance();
		api.login(this, userName, password);
	}

	/**
	 * Called just before submitLogin when the dispatcher returns exactly one environment; it
	 * stores that environment's customer name and web service URL.
	 */
	private void applyEnvironment(EnvironmentConfig env) {
		AppComponent.setCustomerName(env.customerName);
		PreferenceStore.setUrlWs(this, env.urlQuickConnect);
	}

	/**
	 * Effectuer la tentative de connexion.
	 * Appeler le webservice via le controlleur pour la validation des crédentials.
	 */
	private void attemptLogin() {

		String userName = usernameField.getText().toString().trim();

		// Checks run in this order: an empty username shows error_username_empty, an unticked
		// remember box shows error_checkbox_not_checked, and only then is the progress dialog
		// shown and the URL resolved.
		if (!TextUtils.isEmpty(userName)) {
			// Le username n'est pas vide
			boolean passwordValid = true;
			String password = "";

			// The password is read only when the remember box is ticked; otherwise passwordValid
			// becomes false and the attempt stops with an error before anything is sent.
			if (rememberCheckbox.isChecked()) {
				password = passwordField.getText().toString().trim();
			} else {
				passwordValid = false;
			}

			// La case est cochée
			if (passwordValid) {
				// Shown before the URL is resolved; the listener callbacks call DialogHelper.reset
				// when their results arrive.
				DialogHelper.showProgressDialog(this);

				// Vérifier si l'URL de connexion est présente dans les
				// préférences
				String url = PreferenceStore.getUrlWs(AppComponent.getAppContext());
				String dispatcherName = DebugFlags.getConfig().getDispatcherName();
				// URL resolution order: a stored URL is used as it is. Otherwise, if a dispatcher
				// name is configured, the dispatcher is called and the login continues in
				// onCallDispatcherSuccess. Otherwise a BuildFactory URL is looked up by the stored
				// authentication mode. An empty dispatcher or BuildFactory URL opens
				// ExceptionHandleActivity and ends the attempt.
				if (TextUtils.isEmpty(url)) {
					if (!TextUtils.isEmpty(dispatcherName)) {
						url = DebugFlags.getConfig().getDispatcherUrl();
						if (!TextUtils.isEmpty(url)) {
							if (DebugFlags.debugMode) {
								Logger.getInstance();
								Logger.v(this.logTag, String.format("Login %1$s via dispatcher %2$s", userName, dispatcherName));
							}
							QuickConnectWebAPIController api = QuickConnectWebAPIController.getInstance();
							// Returns right away; onCallDispatcherSuccess chooses the environment
							// and calls submitLogin.
							api.callDispatcher(this, url, dispatcherName, userName);
							return;
						} else {
							String errorMessageDispatcher = getResources().getString(
									AppStrings.error_dispatcher_url_empty);
							LoggerRegistry.getLogger().logDebug(this.logTag, errorMessageDispatcher);
							ExceptionHandleActivity.start(this, errorMessageDispatcher);
							return;
						}
					}
					// Récupérer l'URL depuis le BuildFactoryService
					int appId = PreferenceStore
							.getAuthenticationMode(BaseApplication
									.getInstance());
					// Checked for emptiness and logged in debug mode; an empty result ends the
					// attempt with error_build_factory_url_empty.
					url = DebugFlags.getConfig()
							.getBuildFactoryUrl(appId);

					if (!TextUtils.isEmpty(url)) {
						if (DebugFlags.debugMode) {
							Logger.getInstance();
							Logger.v(
									this.logTag,
									String.format(
											"Login de %1$s vers url récupérée par BuildFactory %2$s",
											userName, url));
						}
					} else {
						String errorMessage = getResources().getString(
								AppStrings.error_build_factory_url_empty);
						LoggerRegistry.getLogger().logDebug(this.logTag,
								errorMessage);
						ExceptionHandleActivity.start(this, errorMessage);
						return;
					}
				} else {
					// The URL from the Preferences
					if (DebugFlags.debugMode) {
						Logger.getInstance();
						Logger.v(
								this.logTag,
								String.format(
										"Login de %1$s vers url déjà présente dans les préférences %2$s",
										userName, url));
					}
				}

				// Reached for a stored URL or a non-empty BuildFactory URL; the dispatcher path
				// has already returned above.
				submitLogin();
			} else {
				String errorMessage = this.getString(AppStrings.error_checkbox_not_checked);

				ErrorNotifier.showError(this.getApplicationContext(), this.logTag,
						errorMessage);
			}
		} else {
			String errorMessage = this.getString(AppStrings.error_username_empty);

			ErrorNotifier.showError(this.getApplicationContext(), this.logTag,
					errorMessage);
		}
	}

	private void startAzureLogin() {
		// Must come first because it creates both authContext and handler. The message is handled
		// on the main looper, where sAuthInProgress decides whether a prompt actually starts.
		initAuthentication();
		handler.sendEmptyMessage(MSG_INTERACTIVE);
	}
		
	/**
	 * channel is 0 from the forgot-password link, and 1 or 2 from the buttons of dialog 11. The
	 * link stays disabled until onForgotPasswordSuccess or onForgotPasswordError enables it again,
	 * which blocks a second request while one is pending.
	 */
	private void requestPasswordReset(int channel) {
		String userName = usernameField.getText().toString().trim();
		if (!TextUtils.isEmpty(userName)) {
			forgotPasswordButton.setEnabled(false);
			DialogHelper.showProgressDialog(this);
			QuickConnectWebAPIController.getInstance().forgotPassword(this, userName, channel, null, null);
		} else {
			String errorMessage = this.getString(AppStrings.error_username_empty);
			ErrorNotifier.showError(this.getApplicationContext(), this.logTag,
					errorMessage);
		}
	}

	/**
	 * Built by initAuthentication, or by onActivityResult when it is still null there, so that an
	 * ADAL result can still be delivered.
	 */
	private AuthenticationContext authContext;

	/**
	 * Callback for prompted acquireToken calls. Every outcome clears sAuthInProgress at the end,
	 * so the next handler message can start a new prompt. On success the ADAL access token is
	 * stored, and the web API login is repeated with the displayable id and an empty password.
	 */
	private com.microsoft.aad.adal.AuthenticationCallback<AuthenticationResult> createInteractiveAuthCallback() {
		return new com.microsoft.aad.adal.AuthenticationCallback<AuthenticationResult>() {
			@Override
			public void onError(final Exception exc) {
				DialogHelper.reset();
				if (exc != null) {
					Logger.getInstance();
					Logger.w(LoginActivity.this.logTag, "Authentication failed: "
							+ exc.toString());
				}
				if (exc instanceof com.microsoft.aad.adal.AuthenticationException) {
					// Failure from ADAL
					// Check the error code and message for the error
					com.microsoft.aad.adal.ADALError errorCode = ((com.microsoft.aad.adal.AuthenticationException) exc).getCode();
					// Only three ADAL codes get specific handling: cancellation shows a message,
					// AUTH_FAILED_NO_TOKEN retries with PromptBehavior.Always, and doze mode is
					// only logged. Any other ADAL code ends with just the warning logged above.
					if (errorCode == com.microsoft.aad.adal.ADALError.AUTH_FAILED_CANCELLED) {
						String errorMessage = String
								.format(Locale.getDefault(),
										LoginActivity.this
												.getString(AppStrings.error_authentication_format),
										"The user cancelled the authorization request");
						ErrorNotifier.showError(
								LoginActivity.this.getApplicationContext(),
								LoginActivity.this.logTag, errorMessage);
					} else if (errorCode == com.microsoft.aad.adal.ADALError.AUTH_FAILED_NO_TOKEN) {
						LoginActivity.this.handler
								.sendEmptyMessage(LoginActivity.MSG_INTERACTIVE_FORCE_PROMPT);
					} else if (errorCode == com.microsoft.aad.adal.ADALError.NO_NETWORK_CONNECTION_POWER_OPTIMIZATION) {
						Logger.getInstance();
						Logger.w(LoginActivity.this.logTag,
								"Device is in doze mode or the app is in standby mode");
					}
				} else {
					// For non-ADAL failures, the format receives exc.getCause() concatenated with
					// exc.getMessage(), so a missing cause appears as the text null. A null
					// exception fills the format with an empty string.
					String errorMessage = "";
					if (exc != null) {
						errorMessage = String
								.format(Locale.getDefault(),
										LoginActivity.this
												.getString(AppStrings.error_authentication_format),
										exc.getCause() + exc.getMessage());
					} else {
						errorMessage = String.format(Locale.getDefault(),
								LoginActivity.this
										.getString(AppStrings.error_authentication_format), "");
					}
					ErrorNotifier.showError(
							LoginActivity.this.getApplicationContext(),
							LoginActivity.this.logTag, errorMessage);
				}
				LoginActivity.sAuthInProgress.set(false);
			}

			@Override
			public void onSuccess(final AuthenticationResult authenticationResult) {
				DialogHelper.reset();
				// Success needs a non-null result, a non-empty access token and the status
				// Succeeded; anything else is only logged.
				if (authenticationResult != null
						&& !TextUtils.isEmpty(authenticationResult
								.getAccessToken())
						&& authenticationResult.getStatus() == AuthenticationResult.AuthenticationStatus.Succeeded) {
					Logger.getInstance();
					Logger.d(LoginActivity.this.logTag,
							"Successfully authenticated");
					String loginName = authenticationResult.getUserInfo().getDisplayableId();
					String tenantId = authenticationResult.getUserInfo().getIdentityProvider();
					AppComponent.setAccessToken(authenticationResult.getAccessToken());
					
					BaseApplication.saveVersionCode(1);
					// The controller's onLoginSuccess or onLoginError, implemented below, then
					// takes over from this second login call.
					QuickConnectWebAPIController.getInstance().login(
							LoginActivity.this, loginName, "");
					LoginActivity.sAuthInProgress.set(false);
				} else {
					Logger.getInstance();
					Logger.w(LoginActivity.this.logTag,
							"Authentication Result is invalid");
					LoginActivity.sAuthInProgress.set(false);
				}
			}
		};
	}

	/**
	 * Callback for acquireTokenSilentAsync in restoreLoginStep, and it never touches
	 * sAuthInProgress. It falls back to an interactive prompt through handler for
	 * AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED, for any non-ADAL exception and for an invalid
	 * result. The doze-mode code and other ADAL codes are only logged.
	 */
	private com.microsoft.aad.adal.AuthenticationCallback<AuthenticationResult> createSilentAuthCallback() {
		return new com.microsoft.aad.adal.AuthenticationCallback<AuthenticationResult>() {
			@Override
			public void onError(final Exception exc) {
				DialogHelper.reset();
				Logger.getInstance();
				Logger.w(LoginActivity.this.logTag, "Authentication failed: "
						+ exc.toString());
				if (exc instanceof com.microsoft.aad.adal.AuthenticationException) {
					com.microsoft.aad.adal.AuthenticationException ae = (com.microsoft.aad.adal.AuthenticationException) exc;
					com.microsoft.aad.adal.ADALError errorCode = ae.getCode();
					// Logs the service status and headers, and may show them in stepMessageText,
					// before the code is examined.
					logHttpError(ae);
					if (errorCode == com.microsoft.aad.adal.ADALError.AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED) {
						LoginActivity.this.handler
								.sendEmptyMessage(LoginActivity.MSG_INTERACTIVE);
					} else if (errorCode == com.microsoft.aad.adal.ADALError.NO_NETWORK_CONNECTION_POWER_OPTIMIZATION) {
						Logger.getInstance();
						Logger.w(LoginActivity.this.logTag,
								"Device is in doze mode or the app is in standby mode");

					}
				} else {
					LoginActivity.this.handler
							.sendEmptyMessage(LoginActivity.MSG_INTERACTIVE);
				}
			}

			@Override
			public void onSuccess(final AuthenticationResult authenticationResult) {
				DialogHelper.reset();
				if (authenticationResult != null
						&& !TextUtils.isEmpty(authenticationResult
								.getAccessToken())
						&& authenticationResult.getStatus() == AuthenticationResult.AuthenticationStatus.Succeeded) {
					Logger.getInstance();
					Logger.d(LoginActivity.this.logTag,
							"Successfully authenticated");

					String loginName = authenticationResult.getUserInfo().getDisplayableId();
					String tenantId = authenticationResult.getUserInfo().getIdentityProvider();

					
					AppComponent.setAccessToken(authenticationResult.getAccessToken());
					BaseApplication.saveVersionCode(1);

					QuickConnectWebAPIController.getInstance().login(
							LoginActivity.this, loginName, "");

				} else {
					Logger.getInstance();
					Logger.d(LoginActivity.this.logTag,
							"Silent acquire token "
									+ "Authentication Result is invalid, retrying with interactive");
					LoginActivity.this.handler
							.sendEmptyMessage(LoginActivity.MSG_INTERACTIVE);
				}
			}
		};
	}

	/**
	 * Retourner le username saisi par l'utilisateur
	 * 
	 * @return username, ou null s'il est vide
	 */
	private String getTrimmedUsername() {
		String userId = usernameField.getText().toString().trim();
		// Used as the ADAL login hint; the null case makes handleMessage choose the acquireToken
		// overload that takes no hint.
		if (!TextUtils.isEmpty(userId)) {
			return userId;
		}
		return null;
	}

	/**
	 * Rebuilds the views for currentStep after readSavedState has refilled the fields. A null
	 * Bundle leaves the fields as they are, which is how onLoginError reuses this method after
	 * changing currentStep. STEP_EMAIL hides the password field and the forgot link. STEP_PASSWORD
	 * starts a silent ADAL request when getProjectId returns 1, and otherwise reveals the password
	 * field.
	 */
	private void restoreLoginStep(Bundle savedInstanceState) {

		readSavedState(savedInstanceState);
		String lastUserName = BaseApplication.getAppKey();
		// With from401 and a non-empty stored app key, the username is filled in and the field is
		// made read-only.
		if (from401 && !TextUtils.isEmpty(lastUserName)) {
			usernameField.setEnabled(false);
			usernameField.setText(lastUserName);
		}

		if (currentStep == STEP_EMAIL) {
			// GO on the username is consumed by its editor listener, which calls attemptLogin.
			this.usernameField.setImeOptions(EditorInfo.IME_ACTION_GO);
			passwordField.setVisibility(View.GONE);
			forgotPasswordButton.setVisibility(View.GONE);
			stepMessageText.setText(AppStrings.login_step_username);
		} else if (currentStep == STEP_PASSWORD) {
			// Check if make a silent request
			int authMode = BaseApplication.getProjectId();

			// Mode 1 hides the password entry and tries a silent token; the request is made only
			// when tenant, server key and app key are all non-empty.
			if (authMode == 1) {
				// Azure: first silent
				passwordField.setVisibility(View.GONE);
				forgotPasswordButton.setVisibility(View.GONE);

				initAuthentication();

				String tenant = BaseApplication.getTertiaryKey();
				String userLocalId = BaseApplication.getServerKey();
				String userId = BaseApplication.getAppKey();

				if (!TextUtils.isEmpty(tenant)
						&& !TextUtils.isEmpty(userLocalId)
						&& !TextUtils.isEmpty(userId)) {

					// Results go to createSilentAuthCallback, whose fallback posts to the handler
					// that initAuthentication created just above.
					authContext.acquireTokenSilentAsync(tenant, userLocalId, userId,
							createSilentAuthCallback());
				}

			}
			else {
				// Display password and buttons
				if (passwordField.getVisibility() == View.GONE) {
					// Reached only while the field is GONE, so repeated calls in the password step
					// leave the views unchanged.
					stepMessageText.setText(AppStrings.login_step_password);
					passwordField.setVisibility(View.VISIBLE);
					forgotPasswordButton.setVisibility(View.VISIBLE);

				}
			}
		}

		// Ticks the remember box on from401 screens, which lets attemptLogin pass its checkbox
		// test without user input.
		restoreRememberCheckbox();
	}
	
	/**
	 * Creates a fresh AuthenticationContext with the stored server host as authority, and a
	 * main-looper handler that turns both message codes into prompted acquireToken calls. It then
	 * routes ADAL telemetry and log output to the debug log. The tenant and key values are read
	 * once here and captured by the handler, so values saved later, such as by applyAzureSettings,
	 * apply only after this method runs again.
	 */
	private void initAuthentication(){
		
		String authority = BaseApplication.getServerHost();
		String tenant = BaseApplication.getTertiaryKey();
		String userLocalId = BaseApplication.getServerKey();
		String userId = BaseApplication.getSecondaryKey();
		

		authContext = new AuthenticationContext(
				getApplicationContext(), authority,
				false);

		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				String loginHint = getTrimmedUsername();
				// A message arriving while another interactive request holds the flag is ignored.
				// The two cases differ only in prompt behaviour; a non-empty username is passed as
				// login hint together with a null extra argument.
				if (LoginActivity.sAuthInProgress.compareAndSet(false, true)) {
					switch (msg.what) {
					// Interactive with prompt for user to select a user
					case MSG_INTERACTIVE:
						if (!TextUtils.isEmpty(loginHint)) {
							authContext
									.acquireToken(
											LoginActivity.this
													.getHostActivity(),
											tenant,
											userLocalId,
											userId,
											loginHint,
											PromptBehavior.FORCE_PROMPT,
											null, createInteractiveAuthCallback());
						} else {
							authContext
									.acquireToken(LoginActivity.this
											.getHostActivity(), tenant,
											userLocalId, userId,
											PromptBehavior.FORCE_PROMPT,
											createInteractiveAuthCallback());
						}
						break;
					// Interactive with prompt=always no matter what
					case MSG_INTERACTIVE_FORCE_PROMPT:
						if (!TextUtils.isEmpty(loginHint)) {
							authContext
									.acquireToken(
											LoginActivity.this
													.getHostActivity(),
											tenant,
											userLocalId,
											userId,
											loginHint,
											PromptBehavior.Always,
											null, createInteractiveAuthCallback());
						} else {
							authContext
									.acquireToken(LoginActivity.this
											.getHostActivity(), tenant,
											userLocalId, userId,
											PromptBehavior.Always,
											createInteractiveAuthCallback());
						}
						break;
					}
				}
			}
		};

		// Forward the SDK events to the debug log
		Telemetry logger = Telemetry
				.getInstance();
		// Each telemetry event is printed one key and value per line, and only in debug mode.
		logger.registerDispatcher(new com.microsoft.aad.adal.IDispatcher() {
			@Override
			public void dispatchEvent(Map<String, String> logData) {
				if (DebugFlags.debugMode) {
					for (Map.Entry<String, String> entries : logData
							.entrySet()) {
						Logger.getInstance();
						Logger.d(LoginActivity.this.logTag, entries.getKey()
								+ ": " + entries.getValue());
					}
				}
			}
		}, true);

		// Log call back that can be received in the app.
		Logger.getInstance()
				.setExternalLogger(new Logger.ILogger() {
					// ADAL log messages go to logcat only in debug mode; the level and error code
					// are not used.
					@Override
					public void Log(String logTag, String message,
							String additionalInfo, Logger.LogLevel level,
							com.microsoft.aad.adal.ADALError errorCode) {
						if (DebugFlags.debugMode) {
							Log.d(LoginActivity.this.logTag, message + " "
									+ additionalInfo);
						}
					}
				});

	}

	private void showAppVersion() {
		// Builds text of the form "<name> (v<versionName>)"; if the package lookup fails, only the
		// configured name is shown.
		StringBuilder appInfo = new StringBuilder();
		appInfo.append(DebugFlags.getConfig().getName());
		try {
			appInfo.append(" (v"
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName
					+ ")");
		} catch (PackageManager.NameNotFoundException nameNotFoundException) {
			nameNotFoundException.printStackTrace();
		}
		appVersionText.setText(appInfo.toString());
	}

	private void restoreRememberCheckbox() {
		// Only ever ticks the box; when from401 is false, the user's current choice is kept.
		if (this.from401) {
			rememberCheckbox.setChecked(true);
		}
	}

	private void readSavedState(Bundle savedInstanceState) {
		// A null Bundle leaves all three fields untouched. Booleans are stored as ints with 1
		// meaning true, and a missing key reads as 0, which gives STEP_EMAIL and false.
		if (savedInstanceState != null) {
			currentStep = savedInstanceState.getInt(KEY_CURRENT_STEP);
			openMainActivity = savedInstanceState
					.getInt(KEY_OPEN_MAIN_ACTIVITY) == 1;
			from401 = savedInstanceState
					.getInt(KEY_FROM_401) == 1;
		}
	}

	/**
	 * Builds text from the ADAL exception. A status from 200 to 300 inclusive becomes "Erreur
	 * détectée: " plus the code, so 250 gives "Erreur détectée: 250". Any other status lists the
	 * response headers as "name:[values]; " pairs, and nothing is shown when the headers are null.
	 * Non-empty text goes to stepMessageText on the UI thread, or to a toast if that view is null.
	 */
	private void logHttpError(com.microsoft.aad.adal.AuthenticationException ae) {
		String responseText = "";
		int httpCode = ae.getServiceStatusCode();
		Logger.getInstance();
		Logger.d(logTag,
				"HTTP Response code: "
						+ ae.getServiceStatusCode());
		if (httpCode >= 200 && httpCode <= 300) {
			responseText = "Erreur détectée: " + String.valueOf(httpCode);
		} else {
			HashMap<String, List<String>> response = ae
					.getHttpResponseHeaders();
			if (response != null) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, List<String>> entry : response.entrySet()) {
					sb.append(entry.getKey());
					sb.append(":");
					sb.append(entry.getValue().toString());
					sb.append("; ");
				}
				responseText = sb.toString();
				Logger.getInstance();
				Logger.w(logTag,
						"HTTP Response headers: "
								+ sb.toString());
			}
		}
		if (!TextUtils.isEmpty(responseText)) {
			final String finalMessage = responseText;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (stepMessageText != null) {
						stepMessageText.setText(finalMessage);
					} else {
						Toast.makeText(LoginActivity.this, finalMessage, Toast.LENGTH_SHORT).show();
					}

				}
			});
		}
	}

	//region Events QuickConnect

	@Override
	public void onLoginSuccess(final SignInResponse signInResponse) {
		DialogHelper.reset();
		// A response with isLoggedIn false leaves the screen open and shows no message; otherwise
		// the privacy record for the user's UPN is added before leaving.
		if (signInResponse.isLoggedIn) {
			PreferenceStore.addPrivacyPolicyByUser(this, signInResponse.userUPN);
			finishWithMainResult();
		}
	}


	/**
	 * Chooses the next step from the HTTP status. A 401 whose response has method 0 quietly moves
	 * an email-step screen to the password step. A 200 with method 1 loads the provider settings
	 * and starts the ADAL prompt. Every other case shows the response's message, or the formatted
	 * detail when there is no response. For a 500 whose detail mentions pinning,
	 * error_certificate_pinning replaces that message.
	 */
	@Override
	public void onLoginError(final ErrorInformation error) {
		DialogHelper.reset();
		boolean showError = true;
		String errResponse = null;

		SignInResponse signInResponse = (SignInResponse) error.getResponse();

		if (error.getHttpCode() == 401) {
			if (signInResponse != null && signInResponse.authenticationMethod == 0) {

				if (currentStep != STEP_PASSWORD) {
					currentStep = STEP_PASSWORD;
					BaseApplication.saveVersionCode(0);
					// Passing null keeps the fields as they are and only redraws the views.
					// Because currentStep is now STEP_PASSWORD, the password field appears, or a
					// silent ADAL request starts when getProjectId returns 1.
					restoreLoginStep(null);

					passwordField.requestFocus();
					showError = false;
				}
			}

		} else if (error.getHttpCode() == 200) {
			if (signInResponse.authenticationMethod == 1) {

				// Set before the ADAL flow starts so that onSaveInstanceState records the password
				// step.
				currentStep = STEP_PASSWORD;

				boolean azureLoadingOk = applyAzureSettings(signInResponse);
				if (azureLoadingOk) {
					showError = false;
					startAzureLogin();
				}
			} else {

				CrashLogger.getInstance().logDebug(logTag, "onLoginError 200 mais pas authente Azure...");

			}
		}
		if (showError) {
			if (TextUtils.isEmpty(errResponse)) {

				if (signInResponse == null) {
					errResponse = String.format(Locale.getDefault(), this.getString(AppStrings.error_authentication_format),
							error.getDetailMessage());
				} else {
					errResponse = signInResponse.message;
				}

			}

			if (error.getHttpCode() == 500 && error.getDetailMessage() != null
					&& error.getDetailMessage().contains("pinning")) {

				errResponse = this.getString(AppStrings.error_certificate_pinning);

			}

			ErrorNotifier.showError(getApplicationContext(), logTag, errResponse);
		}
	}

	/**
	 * Converts providerSettings to a map with the shared JSON mapper. The authority comes from its
	 * "authority" entry. clientId and redirectUri come from a nested "android" object when
	 * present; otherwise clientId comes from the top level and a fixed redirect URI is used.
	 * Returns false for missing settings, a null map or any empty value, and true after saving
	 * clientId twice, then redirectUri and authority.
	 */
	private boolean applyAzureSettings(SignInResponse signInResponse) {

		if (signInResponse.providerSettings != null) {
			Map<String, Object> providerFields = JsonMapperProvider.getMapper().convertValue(signInResponse.providerSettings, Map.class);
			if (providerFields == null) {
				return false;
			}
			String authority = providerFields.get("authority").toString();

			String clientId;
			String redirectUri;

			if (providerFields.containsKey("android") && providerFields.get("android") != null) {
				LinkedHashMap androidFields = (LinkedHashMap) providerFields.get("android");

				if (androidFields == null) {
					return false;
				}
				clientId = androidFields.get("clientId").toString();
				redirectUri = androidFields.get("redirectUri").toString();
			} else {
				clientId = providerFields.get("clientId").toString();
				redirectUri = "https://quickconnect";
			}


			if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(redirectUri) || TextUtils.isEmpty(authority)) {
				return false;
			}
			BaseApplication.saveUserInfo(clientId, clientId, redirectUri, authority);

			return true;
		}

		return false;
	}

	private void openPrivacyPolicy() {
		// The language code is upper-cased, so a French locale gives FR, and the path is formatted
		// with Locale.ROOT so the device locale cannot change the formatting. A missing browser
		// shows error_no_browser.
		String lang = Locale.getDefault().getLanguage().toUpperCase();
		String urlDisclaimer = String.format(Locale.ROOT, QuickConnectWebAPIController.PATH_API_DISCLAIMER_RGPD, lang);

		Intent browserIntent = null;

		try {
			browserIntent = new Intent(Intent.ACTION_VIEW);
			browserIntent.setData(Uri.parse(urlDisclaimer));
			startActivity(browserIntent);
		} catch (ActivityNotFoundException e) {
			String errorMessage = this.getString(AppStrings.error_no_browser);

			ErrorNotifier.showError(this, logTag, errorMessage);
		}
	}

	private void finishWithMainResult() {
		// Called only from onLoginSuccess. The activity always finishes, and launches the main
		// activity first when openMainActivity is set.
		if (openMainActivity) {
			AppComponent.getAppContext().launchMainActivity(this);
		}
		finish();
	}

	@Override
	public void onForgotPasswordSuccess(ForgotPasswordResponse response, String userName) {
		DialogHelper.reset();
		forgotPasswordButton.setEnabled(true);
		// Status 2 shows any server message and opens ForgetPasswordActivity for the user. Status
		// 0 with non-zero availableMethods shows a custom dialog with the server message or a
		// default prompt. Any other status only re-enables the link.
		if (response.status == 2) {
			if (!TextUtils.isEmpty(response.message)) {
				ErrorNotifier.showMessage(this, logTag, response.message);
			}
			ForgetPasswordActivity.start(this, userName);
		} else if (response.status == 0 && response.availableMethods != 0) {
			String message = TextUtils.isEmpty(response.message) ? getResources()
					.getString(AppStrings.forgot_password_choose_method) : response.message;
			DialogHelper.showCustomDialog(this, message);
		}
	}

	@Override
	public void onForgotPasswordError(ErrorInformation error) {
		DialogHelper.reset();
		forgotPasswordButton.setEnabled(true);
		// A null error or an empty detail re-enables the link without a message. A 500 mentioning
		// pinning shows the certificate pinning text instead, as onLoginError does.
		if (error != null && !TextUtils.isEmpty(error.getDetailMessage())) {
			String errorMessage = error.getDetailMessage();
			if (error.getHttpCode() == 500 && error.getDetailMessage().contains("pinning")) {
				errorMessage = this.getString(AppStrings.error_certificate_pinning);
			}
			ErrorNotifier.showError(this, logTag, errorMessage);
		}
	}

	//endregion

	//region Events Activity

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Binds the views, wires the keyboard actions and reads the launch options only on a first
		// start; on recreation, restoreLoginStep takes them from the Bundle instead.
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_login);

		this.azureLoginButton = findViewById(IdRes.login_azure_button);
		this.loginButton = findViewById(IdRes.login_button);

		this.stepMessageText = findViewById(IdRes.login_step_message);

		this.usernameField = findViewById(IdRes.login_username);
		this.passwordField = findViewById(IdRes.login_password);

		this.forgotPasswordButton = findViewById(IdRes.login_forgot_password);

		this.appVersionText = findViewById(IdRes.login_app_version);
		this.rememberCheckbox = findViewById(IdRes.login_remember_checkbox);

		this.usernameField
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
						// The username field consumes NEXT and GO. Other actions go on to the default
						// handling.
						if (id == EditorInfo.IME_ACTION_NEXT || id == EditorInfo.IME_ACTION_GO) {
							attemptLogin();
							return true;
						}
						return false;
					}
				});

		this.passwordField
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
						// GO starts attemptLogin, but the listener returns false, so the
						// keyboard's default handling still runs.
						if (id == EditorInfo.IME_ACTION_GO) {
							attemptLogin();
						}
						return false;
					}
				});

		showAppVersion();

		if (savedInstanceState == null) {
			// openMainActivity defaults to true and from401 to false when the extras are absent,
			// which matches what startWithOptions leaves out.
			openMainActivity = getIntent().getBooleanExtra(
					KEY_OPEN_MAIN_ACTIVITY, true);
			from401 = getIntent().getIntExtra(KEY_FROM_401, 0) == 1;

		}

		restoreLoginStep(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		// Booleans are written as 1 or 0 to match readSavedState.
		savedInstanceState.putInt(KEY_CURRENT_STEP, currentStep);
		savedInstanceState.putInt(KEY_OPEN_MAIN_ACTIVITY,
				openMainActivity ? 1 : 0);
		savedInstanceState.putInt(KEY_FROM_401, from401 ? 1 : 0);

		// save view state
		if (passwordField.getVisibility() == View.VISIBLE) {
			savedInstanceState.putInt(KEY_PASSWORD_VISIBLE, 1);
		}


		super.onSaveInstanceState(savedInstanceState);
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after the framework has restored view state, so the from401 tick is applied on top
		// of the restored checkbox value.
		readSavedState(savedInstanceState);
		restoreRememberCheckbox();
	}
	//endregion

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


		// authContext is still null when initAuthentication never ran in this instance; a context
		// built from the stored server host lets ADAL receive the result anyway.
		if(authContext == null){
			String authority = BaseApplication.getServerHost();
			authContext = new AuthenticationContext(
					getApplicationContext(), authority,
					false);
		}

		authContext.onActivityResult(requestCode, resultCode, data);

	}

	//region Clic event

	public void submitForm(View view) {
		// Layout click handler; both form buttons go through the same attemptLogin checks.
		attemptLogin();
	}

	public void submitAzure(View view) {
		attemptLogin();
	}

	public void submitForgotPassword(View view) {
		// Channel 0 is used for the first forgot-password request, before any method has been
		// chosen.
		requestPasswordReset(0);
	}

	public void submitViewPrivacy(View view) {
		openPrivacyPolicy();
	}


	@Override
	public void onButtonClick(DialogInterface dialog, int dialogId, int buttonId) {

		// The first and second custom buttons of dialog 11 resend the reset request on channels 1
		// and 2; other dialogs and buttons are ignored.
		if (dialogId == 11) {
			DialogHelper.reset();
			if (buttonId == IdRes.custom_dialog_button_1) {
				requestPasswordReset(1);
			} else if (buttonId == IdRes.custom_dialog_button_2) {
				requestPasswordReset(2);
			}
		}

	}

	//endregion

	//region Static

	public static void start(Context context) {
		// Regular entry point: not after a 401, and the main activity opens after login.
		startWithOptions(context, false, true);
	}

	/**
	 * Only non-default options are added as extras, and onCreate's defaults fill in the rest; for
	 * example, startWithOptions(ctx, true, false) stores KEY_FROM_401=1 and
	 * KEY_OPEN_MAIN_ACTIVITY=false. FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
	 * instance of this screen in the task.
	 */
	public static void startWithOptions(Context context, boolean is401,
	                                    boolean isLaunchMainActivity) {
		Intent intent = new Intent(context, LoginActivity.class);
		if (is401) {
			intent.putExtra(KEY_FROM_401, is401 ? 1 : 0);
		}
		if (!isLaunchMainActivity) {
			intent.putExtra(KEY_OPEN_MAIN_ACTIVITY, isLaunchMainActivity);
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	//endregion

	//region Call dispatcher

	@Override
	public void onCallDispatcherError(ErrorInformation error) {
		DialogHelper.reset();
		// The detail is shown through showMessage rather than showError, after DialogHelper.reset.
		ErrorNotifier.showMessage(getApplicationContext(), logTag, error.getDetailMessage());
	}

	@Override
	public void onCallDispatcherSuccess(CallDispatcherResponse callDispatcherResponse) {
		// Exactly one environment continues the login with it and keeps the progress dialog up.
		// Two or more list their customer names joined by ", " in
		// error_dispatcher_multiple_environments, so A and B give "A, B". A null or empty list
		// shows error_dispatcher_no_environment.
		if (callDispatcherResponse != null && callDispatcherResponse.availableEnvironment != null && callDispatcherResponse.availableEnvironment.size() > 0) {
			if (callDispatcherResponse.availableEnvironment.size() == 1) {

				EnvironmentConfig env = callDispatcherResponse.availableEnvironment.get(0);
				applyEnvironment(env);
				submitLogin();

			} else {
				DialogHelper.reset();
				StringBuilder custBuilder = new StringBuilder();
				for (EnvironmentConfig env : callDispatcherResponse.availableEnvironment) {
					if (custBuilder.length() > 0) {
						custBuilder.append(", ");
					}

					custBuilder.append(env.customerName);
				}
				String errorMessage = String.format(getResources().getString(AppStrings.error_dispatcher_multiple_environments), custBuilder.toString());
				ErrorNotifier.showError(getApplicationContext(), logTag, errorMessage);
			}

		} else {
			DialogHelper.reset();
			String errorMessageDispatcher = getResources().getString(
					AppStrings.error_dispatcher_no_environment);
			ErrorNotifier.showError(getApplicationContext(), logTag, errorMessageDispatcher);
		}
	}

	//endregion
}
