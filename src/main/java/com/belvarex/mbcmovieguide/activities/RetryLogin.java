/*
 * Retry action for a failed social login; it passes uid and uidToken swapped, restoring
 * loginWithAccount's original argument order.
 */
package com.belvarex.mbcmovieguide.activities;

public class RetryLogin implements Runnable {
 public final LoginCallback callback;

     public RetryLogin(LoginCallback callback) {
         this.callback = callback;
     }

     @Override
     public void run() {
         LandingActivity.retryLogin(callback.landingActivity, callback.uid,callback.uidToken, callback.uidSignature, callback.timestamp, callback.provider);
     }
 }
