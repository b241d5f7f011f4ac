/*
 * Retrofit callback for the Facebook token login started by LandingActivity.loginWithToken. A 200
 * answer with a body stores the backend access and refresh tokens, enables push, sets both login
 * flags and opens MainActivity. A rejected answer clears the flags, logs out of Facebook and shows
 * a dismiss-only dialog. A network failure offers Retry, which resends the stored token through
 * RetryTokenLogin. The loading overlay is hidden on every path except a cancelled call.
 */
package com.belvarex.mbcmovieguide.activities;

import android.view.View;

import com.belvarex.mbcmovieguide.application.MBCMovieGuideApp;
import com.belvarex.mbcmovieguide.utils.GlobalFunctions;
import com.facebook.login.LoginManager;
import com.onesignal.OneSignal;

import resources.AppResources.StringResources;

import models.LoginResponse;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenLoginCallback implements Callback<LoginResponse>
 {
 public final LandingActivity landingActivity;
     /**
      * The Facebook access token sent to the backend, kept so a retry resends the same value.
      */
     public final String token;

     public TokenLoginCallback(LandingActivity landingActivity, String token)
     {
         this.landingActivity=landingActivity;
         this.token=token;
     }



    @Override
    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
        landingActivity.loadingOverlay.setVisibility(View.GONE);

        // Requires a 2xx status, a parsed body and exactly code 200; anything else is treated as a
        // rejection.
        if (response.isSuccessful() && response.body()!=null && response.code()==200)
        {

            // save user data
            landingActivity.prefs.setPrefAccessToken(response.body().accessToken);
            // Passing false turns push delivery on once the user is logged in.
            OneSignal.disablePush(false);

            landingActivity.prefs.setPrefRefreshToken(response.body().refreshToken);
            landingActivity.prefs.setPrefRefreshTokenHeader(response.body().refreshTokenHeader);
            landingActivity.prefs.setIsLoggedIn(true);
            landingActivity.prefs.setIsFbLoggedIn(true);
            ((MBCMovieGuideApp) landingActivity.getApplication()).setLastUpdate(new Date());


            LandingActivity.openMain(landingActivity);



        }
        else
        {
            landingActivity.prefs.setIsLoggedIn(false);
            landingActivity.prefs.setIsFbLoggedIn(false);
            // Logging out of Facebook means the next tap starts a new Facebook login, not one that
            // reuses the rejected session.
            LoginManager.getInstance().logOut();
            GlobalFunctions.showDialogOneAction(landingActivity.hostActivity,landingActivity.getString(StringResources.token_login_failed),landingActivity.getString(StringResources.ok),new DismissTokenError(this));

        }


    }


    @Override
    public void onFailure(Call<LoginResponse> call, Throwable t) {

        // A cancelled call returns silently and leaves the overlay showing.
        if (call.isCanceled()) {

        } else {
            landingActivity.loadingOverlay.setVisibility(View.GONE);
            GlobalFunctions.showDialogActions(landingActivity.hostActivity, landingActivity.getString(StringResources.connection_error),
                    landingActivity.getString(StringResources.retry),
                    landingActivity.getString(StringResources.cancel), new RetryTokenLogin(this), null);
            GlobalFunctions.printThrowable(t);
        }

    }
}
