/*
 * Holds the failed TokenLoginCallback for an error dialog's button; running it does nothing at
 * all.
 */
package com.belvarex.mbcmovieguide.activities;

public class DismissTokenError implements Runnable {
 public final TokenLoginCallback callback;

     public DismissTokenError(TokenLoginCallback callback) {
         this.callback = callback;
     }

     @Override
     public void run() {
     }
 }
