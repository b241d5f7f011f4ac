/*
 * Retry action for a failed Facebook token login; it resends the callback's stored token through
 * loginWithToken.
 */
package com.belvarex.mbcmovieguide.activities;

public class RetryTokenLogin implements Runnable {
 public final TokenLoginCallback callback;

     public RetryTokenLogin(TokenLoginCallback callback) {
         this.callback = callback;
     }

     @Override
     public void run() {
         LandingActivity.retryTokenLogin(callback.landingActivity,callback.token);
     }
 }
