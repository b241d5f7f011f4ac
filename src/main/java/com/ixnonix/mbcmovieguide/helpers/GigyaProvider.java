/*
 * Wraps GSAPI account and comment calls for one Activity: public methods build GSObject parameters
 * and send them through sendRequest or sendCommentsRequest, and every reply comes back to a new
 * MyGSResponseListener, which branches on the method name and then on the error code. Results
 * reach the user as toasts through BroadcastResult, or as switches to the base, login or
 * registration screens. Registration has two phases: a static regToken must exist before
 * accounts.register is sent. registerNewUser therefore queues the request and sends
 * accounts.initRegistration, and the listener replays the queued call once a token arrives.
 * Comment calls pass their OnGigyaCommentsListener as the request's context object, and the
 * listener casts it back to report results.
 */
package com.ixnonix.mbcmovieguide.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.gigya.socialize.GSArray;
import com.gigya.socialize.GSKeyNotFoundException;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSPermissionResultHandler;
import com.gigya.socialize.android.GSSession;
import com.ixnonix.mbcmovieguide.comments.OnGigyaCommentsListener;
import com.ixnonix.mbcmovieguide.data.AGTComment;
import com.ixnonix.mbcmovieguide.data.AGTCommentsData;
import com.ixnonix.mbcmovieguide.data.AGTUserProfile;
import com.nordatec.apps.android.mbcguide.ActivityBase;
import com.nordatec.apps.android.mbcguide.ActivityLogin;
import com.nordatec.apps.android.mbcguide.ActivityRegistration;
import com.nordatec.apps.android.mbcguide.MyApplication;
import com.nordatec.apps.android.mbcguide.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GigyaProvider {
	/**
	 * Callback contract for login, registration, logout and error events; listeners are held in
	 * arrayListeners.
	 */
	public interface OnGigyaProviderListener {
		void onLoggedIn(AGTUserProfile userProfile);

		void onRegisterSuccessful(AGTUserProfile userProfile);

		void onError(String message);

		void onLoggedOut();

		void onRegistrationPending(String regToken, AGTUserProfile userProfile);
	}

	/**
	 * Comment API method names; MyGSResponseListener compares each reply's method against these to
	 * choose the comment branch.
	 */
	private final String COMMENTS_GET = "comments.getComments";
	private final String COMMENTS_POST = "comments.postComment";
	private final String COMMENTS_FLAG = "comments.flagComment";

	/**
	 * Account API method names, used both to send requests and to route their replies in
	 * MyGSResponseListener.
	 */
	private static final String GIGYA_FINALIZE_REGISTER = "accounts.finalizeRegistration";
	private static final String GIGYA_REGISTER = "accounts.register";
	private static final String GIGYA_INIT_REGISTRATION = "accounts.initRegistration";
	private static final String GIGYA_LINKACCOUNT = "accounts.linkAccounts";
	private static final String GIGYA_LOGIN = "accounts.login";
	private static final String SET_ACCOUNT_INFO = "accounts.setAccountInfo";
	private static final String GET_ACCOUNT_INFO = "accounts.getAccountInfo";

	/**
	 * Provider names, passed both inside the params and as the last argument of GSAPI.login.
	 */
	private static final String PROVIDER_FACEBOOK = "facebook";
	private static final String PROVIDER_TWITTER = "twitter";
	private static final String PROVIDER_GOOGLE_PLUS = "googleplus";

	MyApplication application;
	ArrayList<OnGigyaProviderListener> arrayListeners;
	/**
	 * context and currentActivity hold the same object. That Activity is finished on several login
	 * and registration outcomes.
	 */
	Context context;
	Activity currentActivity;

	/**
	 * Static, so a token stored by one GigyaProvider is seen by every instance. It is set from
	 * initRegistration replies and from social-login error 206001. It is set to null after a
	 * successful finalize, after error 400009 on register, and when error 206002 reaches
	 * HandleRegistrationResult.
	 */
	static String regToken = null;
	/**
	 * One pending request, held until a regToken arrives. Queueing again overwrites it, and
	 * executeQueuedOperation clears all three fields after sending.
	 */
	String queuedMethod = null;
	GSObject queuedParams = null;
	String queuedObject = null;

	/**
	 * The cast throws ClassCastException unless the context is an Activity whose application is a
	 * MyApplication.
	 */
	public GigyaProvider(Context _context) {
		context = _context;
		currentActivity = (Activity) context;
		application = (MyApplication) currentActivity.getApplication();
	}

	/**
	 * Sends null params; MyGSResponseListener stores the regToken from the reply and then runs any
	 * queued request.
	 */
	void initRegistration() {
		sendRequest(GIGYA_INIT_REGISTRATION, null, null);
	}

	/**
	 * Gender becomes "m" unless it is FEMALE. The birth fields are sent only when none of them is
	 * "0": day "12", month "0" and year "1990" sends no birth date. A null country is omitted. Any
	 * exception, including one from a null birth field, ends as a toast of its message.
	 */
	public void registerNewUser(String firstName, String lastName, String email, String password,
			Configuration.GENDER gender, String birthDay, String birthMonth, String birthYear, String country,
			boolean adds, boolean search) {
		try {
			GSObject profile = new GSObject();
			profile.put("firstName", firstName);
			profile.put("lastName", lastName);
			String genderString = "m";
			if (gender == Configuration.GENDER.FEMALE) {
				genderString = "f";
			}
			profile.put("gender", genderString);
			if (!(birthDay.equals("0") || birthMonth.equals("0") || birthYear.equals("0"))) {
				profile.put("birthDay", birthDay);
				profile.put("birthMonth", birthMonth);
				profile.put("birthYear", birthYear);
			}

			if (country != null) {
				profile.put("country", country);
			}

			GSObject data = new GSObject();
			data.put("terms", true);
			data.put("newsletters", adds);
			data.put("promotion", search);
			data.put("registrationOrigin", "com.nordatec.apps.android.mbcguide");

			GSObject params = new GSObject();
			params.put("email", email);
			params.put("password", password);
			params.put("profile", profile);
			params.put("data", data);

			// Without a token the request is stored first and initRegistration is sent afterwards,
			// so the queue is already filled when the init reply replays it.
			if (regToken == null) {
				queueOperation(GIGYA_REGISTER, params, null);
				initRegistration();

			}
			else {
				// An existing token is reused directly, with no init round trip.
				params.put("regToken", regToken);
				sendRequest(GIGYA_REGISTER, params, null);
			}

		}
		catch (Exception e) {
			BroadcastResult(e.getMessage());
		}

	}

	/**
	 * Uses the token passed in, not the static field. A reply with code 0 clears regToken and
	 * shows success; any other code goes to HandleRegistrationResult.
	 */
	public void finalizeRegistration(String regToken) {
		try {			

			GSObject params = new GSObject();
			params.put("regToken", regToken);
			sendRequest(GIGYA_FINALIZE_REGISTER, params, null);
		}
		catch (Exception e) {
			BroadcastResult(e.getMessage());
		}
	}

	/**
	 * The reply is handled in the accounts.login branch. A failure while building the params shows
	 * the generic error string rather than the exception message.
	 */
	public void loginUser(String email, String password) {
		try {
			GSObject params = new GSObject();
			params.put("loginID", email);
			params.put("password", password);
			sendRequest(GIGYA_LOGIN, params, null);
		}
		catch (Exception ex) {
			BroadcastResult(context.getResources().getString(R.string.errorMsg));
		}
	}

	public void loginViaFacebook() {
		try {
			GSObject params = new GSObject();
			params.put("provider", PROVIDER_FACEBOOK);
			// GSAPI is given the Activity, the provider name and a fresh listener, so the
			// social-login reply comes back through MyGSResponseListener.
			GSAPI.getInstance().login(currentActivity, params, new MyGSResponseListener(), PROVIDER_FACEBOOK);
		}
		catch (Exception e) {
			BroadcastResult(e.getMessage());
		}
	}

	public void loginViaTwitter() {
		try {
			GSObject params = new GSObject();
			params.put("provider", PROVIDER_TWITTER);
			GSAPI.getInstance().login(currentActivity, params, new MyGSResponseListener(), PROVIDER_TWITTER);
		}
		catch (Exception ex) {

		}
	}

	/**
	 * Sends the static regToken and calls GSAPI directly instead of through sendRequest, so a send
	 * failure reaches this catch and shows the generic error. The reply goes to
	 * handleGetAccountInfo.
	 */
	public void getAccountInfo() {
		try {
			GSObject params = new GSObject();
			params.put("regToken", regToken);
			GSAPI.getInstance().sendRequest(GET_ACCOUNT_INFO, params, true, new MyGSResponseListener(), null);
		}
		catch (Exception e) {
			BroadcastResult(context.getString(R.string.errorMsg));
		}

	}

	/**
	 * Applies the same profile rules as registerNewUser, adds email inside the profile and omits
	 * registrationOrigin. The request is sent with the stored regToken; on success the listener
	 * sends finalizeRegistration and moves to the base screen.
	 */
	public void setAccountInfo(String firstName, String lastName, String email, Configuration.GENDER gender,
			String birthDay, String birthMonth, String birthYear, String country, boolean adds, boolean search) {

		try {
			GSObject profile = new GSObject();
			profile.put("firstName", firstName);
			profile.put("lastName", lastName);
			profile.put("email", email);
			String genderString = "m";
			if (gender == Configuration.GENDER.FEMALE) {
				genderString = "f";
			}
			profile.put("gender", genderString);
			if (!(birthDay.equals("0") || birthMonth.equals("0") || birthYear.equals("0"))) {
				profile.put("birthDay", birthDay);
				profile.put("birthMonth", birthMonth);
				profile.put("birthYear", birthYear);
			}

			if (country != null) {
				profile.put("country", country);
			}

			GSObject data = new GSObject();
			data.put("terms", true);
			data.put("newsletters", adds);
			data.put("promotion", search);

			GSObject params = new GSObject();
			params.put("regToken", regToken);
			params.put("profile", profile);
			params.put("data", data);
			sendRequest(SET_ACCOUNT_INFO, params, null);
		}
		catch (Exception ex) {
			BroadcastResult(ex.getMessage());
		}
	}

	/**
	 * Shared send path for account calls: each request gets a new MyGSResponseListener, and object
	 * is handed back as the reply's context. Send exceptions are only printed, so callers' catch
	 * blocks never receive them.
	 */
	private void sendRequest(String method, GSObject params, String object) {
		try {
			GSAPI.getInstance().sendRequest(method, params, true, new MyGSResponseListener(), object);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	void queueOperation(String method, GSObject params, String object) {
		try {
			queuedMethod = method;
			queuedParams = params;
			queuedObject = object;
		}
		catch (Exception ex) {

		}
	}

	/**
	 * Called only after initRegistration returns a non-empty token. A queued register request gets
	 * that token inserted before sending. The fields are cleared afterwards so a later token reply
	 * does not send the request again.
	 */
	private void executeQueuedOperation() {
		try {
			if (queuedMethod != null) {
				if (queuedMethod.equals(GIGYA_REGISTER)) {
					queuedParams.put("regToken", regToken);
				}
				sendRequest(queuedMethod, queuedParams, queuedObject);
				queuedMethod = null;
				queuedParams = null;
				queuedObject = null;
			}

		}
		catch (Exception ex) {

		}
	}

	/**
	 * Branches on the reply code. 0 builds the profile, shows success, requests the
	 * publish_actions permission and opens the base screen. 206001 stores the reply's regToken and
	 * fetches account info to continue registration. 403043 opens the password dialog to link
	 * accounts. Any other code toasts the reply's message.
	 */
	void handleSocialLogin(GSResponse response, Object object) {
		String errorDetails;
		int errorCode;
		try {
			errorCode = response.getErrorCode();
			errorDetails = response.getErrorMessage();
			if (errorCode == 0) {
				GSObject dataObject = response.getData();
				AGTUserProfile user = new AGTUserProfile(dataObject, false);
				BroadcastResult(context.getResources().getString(R.string.successfulLoginStr));
				// The permission request has its own try, so a failure there still lets
				// HandleSuccessfulSocialLogin run. The permission result is only logged.
				try {
					GSAPI.getInstance().requestNewFacebookPublishPermissions(
							Arrays.asList("publish_actions"),
							new GSPermissionResultHandler() {
								@Override
								public void onResult(boolean success, Exception error, List<String> grantedPermissions) {
									if (success) {
										Log.d("facebook", "permissions accepted ");
									}
									else {
										Log.d("facebook", "permissions denied ");
									}
								}
							});
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				HandleSuccessfulSocialLogin(user);
			}
			else if (errorCode == 206001) {
				regToken = response.getString("regToken", null);
				getAccountInfo();
			}
			else if (errorCode == 403043) {

				// The progress dialog is closed before the password dialog opens.
				Utilities.dismissProgressDialog();
				LinkAccounts(response);
			}
			else {
				BroadcastResult(errorDetails);
			}

		}
		catch (Exception ex) {
			BroadcastResult(null);
		}

	}

	// asks for the existing account's password and links it to the social login
	void LinkAccounts(final GSResponse response) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.enterPasswordStr));
		builder.setMessage(context.getString(R.string.identifierExists));
		final EditText txtPass = new EditText(context);
		txtPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
		txtPass.setHint(R.string.enterPasswordStr);
		txtPass.setGravity(Gravity.RIGHT);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 10, 10, 10);
		txtPass.setLayoutParams(params);

		builder.setView(txtPass);
		// The positive button gets a null listener here and a View listener after show(). A click
		// with an empty password therefore shows a toast and leaves the dialog open, instead of
		// closing it automatically.
		builder.setPositiveButton(context.getString(R.string.btnOk), null);
		builder.setNegativeButton(context.getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				return;
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();
		// getButton returns the button only after show(), which is why the listener is attached at
		// this point.
		Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String password = txtPass.getText().toString();
					if (password != null && !password.equals("")) {
						GSObject dataObject = response.getData();
						// The token and the existing login ID come from the social-login reply's
						// data. A missing key shows the generic error toast and keeps the dialog
						// open.
						String regToken = dataObject.getString("regToken");
						String existingLoginID = dataObject.getString("existingLoginID");
						LinkAccountsRequest(regToken, password, existingLoginID);
						alert.dismiss();
					}
					else {
						Toast.makeText(context, context.getResources().getString(R.string.missingDataStr),
								Toast.LENGTH_LONG).show();
					}
				}
				catch (GSKeyNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(context, context.getResources().getString(R.string.errorMsg), Toast.LENGTH_LONG)
							.show();
				}

			}
		});
	}

	/**
	 * The reply is handled in the accounts.linkAccounts branch, which treats success the same way
	 * as a login.
	 */
	void LinkAccountsRequest(String regToken, String password, String loginID) {
		GSObject params = new GSObject();
		params.put("regToken", regToken);
		params.put("loginID", loginID);
		params.put("password", password);
		sendRequest(GIGYA_LINKACCOUNT, params, null);
	}

	/**
	 * Saves the profile through MyApplication, then takes the same logged-in path as social
	 * registration.
	 */
	void HandleSuccessfulSocialLogin(AGTUserProfile user) {
		MyApplication.SetUserAccountData(context, user);
		HandleSuccessfulSocialRegistration(user);
	}

	/**
	 * Marks the user logged in, finishes the current Activity and opens ActivityBase with
	 * FLAG_ACTIVITY_CLEAR_TOP.
	 */
	void HandleSuccessfulSocialRegistration(AGTUserProfile user) {
		application.SetIsLoggedIn(true, context);
		currentActivity.finish();
		Intent intent = new Intent(context, ActivityBase.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Reached for finalizeRegistration replies with a nonzero code. Code 206002 finishes the
	 * screen, marks the user logged out, clears regToken and opens ActivityLogin; other codes
	 * toast the reply's message.
	 */
	void HandleRegistrationResult(GSResponse response) {
		Utilities.dismissProgressDialog();
		String errorDetails;
		int errorCode;
		errorCode = response.getErrorCode();
		errorDetails = response.getErrorMessage();
		if (errorCode == 206002) {
			currentActivity.finish();
			application.SetIsLoggedIn(false, context);
			BroadcastResult(context.getResources().getString(R.string.accountPendingVerification));
			regToken = null;
			Intent intent = new Intent(context, ActivityLogin.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);

		}
		else {
			BroadcastResult(errorDetails);
		}

	}

	/**
	 * On success the profile is built with the true flag, saved through
	 * SetUserAccountDataAfterSocial and passed to ActivityRegistration as the UserProfile extra.
	 */
	void handleGetAccountInfo(GSResponse response, Object object) {
		String errorDetails;
		int errorCode;
		try {
			Utilities.dismissProgressDialog();
			errorCode = response.getErrorCode();
			errorDetails = response.getErrorMessage();
			if (errorCode == 0) {
				GSObject profile = response.getData();
				AGTUserProfile user = new AGTUserProfile(profile, true);
				MyApplication.SetUserAccountDataAfterSocial(context, user);
				ContinueRegistration(user);
			}
			else {
				BroadcastResult(errorDetails);
			}
		}
		catch (Exception ex) {
			BroadcastResult(null);
		}

	}

	void ContinueRegistration(AGTUserProfile user) {
		Intent intent = new Intent(context, ActivityRegistration.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("UserProfile", user);
		context.startActivity(intent);
	}

	/**
	 * Creates the list on first use. Null listeners are ignored, and adding the same listener
	 * twice stores it twice.
	 */
	public void registerOnGigyaProviderListener(OnGigyaProviderListener listener) {
		try {
			if (arrayListeners == null) {
				arrayListeners = new ArrayList<GigyaProvider.OnGigyaProviderListener>();
			}
			if (listener != null) {
				arrayListeners.add(listener);
			}
		}
		catch (Exception ex) {

		}
	}

	public void unregisterOnGigyaProviderListener(OnGigyaProviderListener listener) {
		if (listener != null) {
			try {
				arrayListeners.remove(listener);
			}
			catch (Exception ex) {
			}
		}
	}

	/**
	 * Calls onRegistrationPending on each registered listener; an exception from one listener does
	 * not stop the others.
	 */
	void broadcastPendingRegistration(String regToken, AGTUserProfile userProfile) {
		try {
			if (arrayListeners != null) {
				for (OnGigyaProviderListener listener : arrayListeners) {
					try {
						listener.onRegistrationPending(regToken, userProfile);
					}
					catch (Exception ex) {
					}
				}
			}
		}
		catch (Exception ex) {

		}
	}

	/**
	 * Single reply router for every request sent here. object is the context given at send time:
	 * null for account calls and an OnGigyaCommentsListener for comment calls. Any exception
	 * inside a branch is toasted by the outer catch.
	 */
	class MyGSResponseListener implements GSResponseListener {
		@Override
		public void onGSResponse(String method, GSResponse response, Object object) {
			int errorCode = response.getErrorCode();
			String errorDetails = response.getErrorMessage();
			Log.e("", method + " errorCode: " + errorCode);
			String token;
			try {
				// A non-empty regToken replays the queued request. An empty or missing token, or a
				// nonzero code, shows the generic error.
				if (method.equals(GIGYA_INIT_REGISTRATION)) {
					if (errorCode == 0) {
						regToken = response.getString("regToken", "");
						if (null != regToken && regToken.length() > 0) {
							executeQueuedOperation();
						}
						else
							BroadcastResult(context.getResources()
									.getString(R.string.errorMsg));
					}
					else {
						BroadcastResult(context.getResources().getString(R.string.errorMsg));
					}
				}
				else if (method.equals(GIGYA_REGISTER)) {
					// Code 206001 leads straight to finalizeRegistration with the reply's own
					// token. Code 400009 clears the stored token, so the next registerNewUser call
					// starts a fresh initRegistration.
					if (errorCode == 206001) {
						token = response.getString("regToken", "");
						finalizeRegistration(token);

					}
					else if (errorCode == 400009) {
						regToken = null;
						BroadcastResult(context.getResources()
								.getString(R.string.invalidParameterValidation));
					}
					else {
						BroadcastResult(errorDetails);
					}
				}
				else if (method.equals(GIGYA_FINALIZE_REGISTER)) {
					if (errorCode == 0) {
						regToken = null;
						BroadcastResult(context.getResources()
								.getString(R.string.registerSuccess));

					}
					else {
						HandleRegistrationResult(response);
					}

				}

				else if (method.equals(GIGYA_LOGIN)) {
					// Password login builds the profile with the true flag, then follows the same
					// success path as social login.
					if (errorCode == 0) {
						try {
							GSObject dataObject = response.getData();
							AGTUserProfile user = new AGTUserProfile(dataObject, true);
							BroadcastResult(context.getResources()
									.getString(R.string.successfulLoginStr));
							HandleSuccessfulSocialLogin(user);
						}
						catch (Exception e) {
							BroadcastResult(e.toString());
						}

					}
					else if (errorCode == 403042) {
						BroadcastResult(context.getString(R.string.invalidParameterValidation));
					}
					else if (errorCode == 206002) {
						BroadcastResult(context.getResources().getString(
								R.string.accountPendingVerification));
					}
					else {
						BroadcastResult(errorDetails);
					}
				}

				else if (method.equals("login")) {// social login
					handleSocialLogin(response, object);
				}
				else if (method.equals(GET_ACCOUNT_INFO)) {// get account info
					handleGetAccountInfo(response, object);
				}
				else if (method.equals(SET_ACCOUNT_INFO)) {
					// On success, finalizeRegistration is sent with the stored token before the
					// profile is built. The profile comes from the reply's profile object, or from
					// the whole data when that object is absent.
					if (errorCode == 0) {
						try {
							finalizeRegistration(regToken);
							GSObject dataObject = response.getData();
							dataObject = response.getObject("profile", dataObject);
							AGTUserProfile user = new AGTUserProfile(dataObject, false);
							HandleSuccessfulSocialRegistration(user);
						}
						catch (Exception e) {
							BroadcastResult(e.toString());
						}

					}
					else {
						BroadcastResult(errorDetails);
					}
				}

				else if (method.equals(COMMENTS_GET)) {
					String streamId = null;
					ArrayList<AGTComment> arrayComments = null;
					if (errorCode == 0) {
						// Each array item becomes an AGTComment. streamId ends as the last
						// comment's stream ID, or stays null when the array is missing or empty.
						// arrayComments stays null when the array is missing. hasMore and next
						// default to false and null.
						GSArray comments = response.getArray("comments", null);
						if (comments != null) {
							arrayComments = new ArrayList<AGTComment>();
							for (int i = 0; i < comments.length(); i++) {
								AGTComment comment = new AGTComment(comments.getObject(i));
								streamId = comment.getStreamId();
								if (comment != null) {
									arrayComments.add(comment);
								}
							}
						}

						boolean hasMore = response.getBool("hasMore", false);
						String next = response.getString("next", null);
						AGTCommentsData commentsData = new AGTCommentsData(next, hasMore);
						OnGigyaCommentsListener eventListener = (OnGigyaCommentsListener) object;
						eventListener.onCommentsReceived(streamId, arrayComments, commentsData);
					}
					else {
						OnGigyaCommentsListener eventListener = (OnGigyaCommentsListener) object;
						eventListener.onError();
					}
				}

				else if (method.equals(COMMENTS_POST)) {
					// Post replies always reach onCommentPostResponse. streamId and comment stay
					// null when the code is nonzero or no comment object came back, so the
					// listener must check errorCode.
					String streamId = null;
					AGTComment comment = null;

					if (errorCode == 0) {

						GSObject commentObject = response.getObject("comment", null);
						if (commentObject != null) {
							comment = new AGTComment(commentObject);
							streamId = comment.getStreamId();
						}
					}

					OnGigyaCommentsListener eventListener = (OnGigyaCommentsListener) object;
					eventListener.onCommentPostResponse(streamId, comment, errorCode, errorDetails);

				}

				else if (method.equals(COMMENTS_FLAG)) {
					// A successful flag produces no callback; only failures call onError.
					if (errorCode != 0) {
						OnGigyaCommentsListener eventListener = (OnGigyaCommentsListener) object;
						eventListener.onError();
					}
				}

				else if (method.equals(GIGYA_LINKACCOUNT)) {
					if (errorCode == 0) {
						try {
							GSObject dataObject = response.getData();
							AGTUserProfile user = new AGTUserProfile(dataObject, true);
							BroadcastResult(context.getResources().getString(
									R.string.successfulLoginStr));
							HandleSuccessfulSocialLogin(user);
						}
						catch (Exception e) {
							BroadcastResult(e.toString());
						}

					}
					else {
						BroadcastResult(errorDetails);
					}
				}

			}
			catch (Exception ex) {
				if (ex != null) {
					BroadcastResult(ex.getMessage());
				}

			}

		}
	}

	/**
	 * Every result message ends here. Any progress dialog is dismissed first, then the text is
	 * toasted; exceptions from either step are swallowed.
	 */
	private void BroadcastResult(String message) {
		try {
			Utilities.dismissProgressDialog();
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
		catch (Exception e) {

		}
	}

	/**
	 * Ends the GSAPI session only if one is valid, then always logs out of Facebook's LoginManager
	 * and clears the logged-in flag, the stored account data and the AR scan data.
	 */
	public void Logout() {
		GSSession session = GSAPI.getInstance().getSession();
		if (session != null && session.isValid()) {
			GSAPI.getInstance().logout();
		}

		LoginManager.getInstance().logOut();

		application.SetIsLoggedIn(false, context);
		MyApplication.SetUserAccountData(context, null);
		MyApplication.SetArScanData(context, null);

	}

	// ***************************************COMMENTS*****************************************//

	public void getComments(String streamID, String categoryID, int count, String start,
			OnGigyaCommentsListener listener) {
		// Sorts by lastReply and limits threads to count. start is sent only when it is not null.
		// The reply's next value and hasMore flag are returned inside AGTCommentsData.
		try {
			GSObject params = new GSObject();
			params.put("categoryID", categoryID);
			params.put("streamID", streamID);
			params.put("sort", "lastReply");
			params.put("threadLimit", count);
			if (start != null) {
				params.put("start", start);
			}
			sendCommentsRequest(COMMENTS_GET, params, listener);

		}
		catch (Exception e) {
			listener.onError();
		}
	}

	public void postComment(String streamId, String categoryID, String text, OnGigyaCommentsListener listener) {
		try {
			GSObject params = new GSObject();
			params.put("categoryID", categoryID);
			params.put("streamID", streamId);
			params.put("commentText", text);
			sendCommentsRequest(COMMENTS_POST, params, listener);

		}
		catch (Exception e) {
			listener.onError();
		}

	}

	/**
	 * Adds the stored user's UID when account data exists; otherwise the flag request is sent
	 * without a UID.
	 */
	public void flagComment(String streamId, String categoryID, String commentID, OnGigyaCommentsListener listener) {
		try {
			AGTUserProfile profile = MyApplication.GetUserAccountData(context);
			GSObject params = new GSObject();
			params.put("commentID", commentID);
			params.put("categoryID", categoryID);
			params.put("streamID", streamId);

			if (profile != null) {
				params.put("UID", profile.getId());
			}

			sendCommentsRequest(COMMENTS_FLAG, params, listener);

		}
		catch (Exception e) {
			listener.onError();
		}
	}

	/**
	 * The listener travels as the request's context object so the reply router can cast it back.
	 * Send exceptions are only printed, so the listener receives no callback in that case.
	 */
	private void sendCommentsRequest(String method, GSObject params, OnGigyaCommentsListener listener) {
		try {
			GSAPI.getInstance().sendRequest(method, params, true, new MyGSResponseListener(), listener);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
