/*
 * Retrofit callback for the social login started by LandingActivity.loginWithAccount. A 200 answer
 * with a body stores the access and refresh tokens, enables push, marks the user as logged in and
 * opens MainActivity. Any other answer clears the login flags and shows a dismiss-only dialog. A
 * network failure shows a Retry dialog whose RetryLogin rebuilds the call from the values kept
 * here. Every path except a cancelled call hides the loading overlay.
 */
package com.belvarex.mbcmovieguide.activities;

import android.view.View;

import com.belvarex.mbcmovieguide.application.MBCMovieGuideApp;
import com.belvarex.mbcmovieguide.utils.GlobalFunctions;
import com.onesignal.OneSignal;

import resources.AppResources.StringResources;

import models.LoginResponse;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginCallback implements Callback<LoginResponse>
 {
 public final LandingActivity landingActivity;
     /**
      * Kept so RetryLogin can resend the request; loginWithAccount passes the uid as uidToken and
      * its responseMessage as uid.
      */
     public final String uidToken,uid, uidSignature, timestamp, provider;
     public LoginCallback(LandingActivity landingActivity, String uidToken,String uid, String uidSignature, String timestamp, String provider) {
         this.landingActivity = landingActivity;
         this.uidToken=uidToken;
         this.uid = uid;
         this.uidSignature = uidSignature;
         this.timestamp = timestamp;
         this.provider = provider;
     }



     @Override
     public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
         landingActivity.loadingOverlay.setVisibility(View.GONE);

         // Success needs all three checks: a 2xx status, a parsed body and exactly code 200.
         if (response.isSuccessful() && response.body() != null && response.code() == 200) {
             if (uidToken != null && !uidToken.isEmpty()) {
             }

             // save user data
             landingActivity.prefs.setPrefAccessToken(response.body().accessToken);
             // Passing false turns push delivery on for the now logged-in user.
             OneSignal.disablePush(false);

             landingActivity.prefs.setPrefRefreshToken(response.body().refreshToken);
             landingActivity.prefs.setPrefRefreshTokenHeader(response.body().refreshTokenHeader);
             landingActivity.prefs.setIsLoggedIn(true);
             // Set on this social path as well, so after either backend login the Facebook flag
             // reads true.
             landingActivity.prefs.setIsFbLoggedIn(true);
             ((MBCMovieGuideApp) landingActivity.getApplication()).setLastUpdate(new Date());


             LandingActivity.openMain(landingActivity);


         } else {
             // Both flags are cleared on any non-200 or empty answer, then the user can only
             // dismiss the dialog.
             landingActivity.prefs.setIsLoggedIn(false);
             landingActivity.prefs.setIsFbLoggedIn(false);
             GlobalFunctions.showDialogOneAction(landingActivity.hostActivity, landingActivity.getString(StringResources.login_failed), landingActivity.getString(StringResources.ok), new DismissLoginError(this));

         }


     }


     @Override
     public void onFailure(Call<LoginResponse> call, Throwable t) {

         // A cancelled call does nothing, so the overlay stays visible.
         if (call.isCanceled()) {

         } else {
             landingActivity.loadingOverlay.setVisibility(View.GONE);
             GlobalFunctions.showDialogActions(landingActivity.hostActivity, landingActivity.getString(StringResources.connection_error),
                     landingActivity.getString(StringResources.retry),
                     landingActivity.getString(StringResources.cancel), new RetryLogin(this), null);
             GlobalFunctions.printThrowable(t);

         }

     }
 }
