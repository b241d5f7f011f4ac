/*
 * Holds the failed LoginCallback for an error dialog's button; running it does nothing.
 */
package com.belvarex.mbcmovieguide.activities;

public class DismissLoginError implements Runnable {
 public final LoginCallback callback;

     public DismissLoginError(LoginCallback callback) {
         this.callback = callback;
     }

     @Override
     public void run() {
     }
 }
