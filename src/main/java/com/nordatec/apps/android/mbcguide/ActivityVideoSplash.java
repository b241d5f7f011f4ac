/*
 * Plays a bundled video as a splash screen, then opens ActivityBase if the stored login flag is
 * true and ActivityLogin otherwise. Playback starts 500 ms after onCreate through the handler.
 * Normal completion and playback errors both end in openHomeIfSet; the error path first waits one
 * second on a background thread. videoPlayed is set just before openHomeIfSet and cleared inside
 * it, so each set leads to one navigation, and a call without a new set does nothing.
 */
package com.nordatec.apps.android.mbcguide;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.VideoView;

public class ActivityVideoSplash extends Activity {
    /**
     * Milliseconds that playVideo waits before starting the video.
     */
    static final int durationVideoDelay = 500;
    VideoView vvSplash;
    Handler handler = new Handler();
    MyApplication myApplication;
    boolean videoPlayed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_splash);
        if (Build.VERSION.SDK_INT >= 21) {

            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        myApplication = (MyApplication)getApplication();
        initViews();
        playVideo();
    }

    private void initViews() {
        vvSplash = (VideoView) findViewById(R.id.vvSplash);
        // A resource URI built from the package name and the raw id, so the VideoView can load the
        // clip bundled with the app.
        String uriPath = "android.resource://"+getPackageName()+"/"+R.raw.mbc2vid;
        vvSplash.setVideoURI(Uri.parse(uriPath));


        vvSplash.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try{
                    videoPlayed = true;
                    openHomeIfSet();
                } catch (Exception ex){}
            }
        });

        vvSplash.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                onPlaybackFailed();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener; onPlaybackFailed does the navigation instead.
                return true;
            }
        });
    }

    void playVideo() {
        // The handler was created with the activity on the main thread, so the delayed start runs
        // on the UI thread where the VideoView must be driven.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    vvSplash.start();
                } catch (Exception e) {
                }
            }
        }, durationVideoDelay);
    }

    void openHomeIfSet() {
        try {
            if (videoPlayed) {
                videoPlayed = false;
                CheckIfLoggedIn();
                this.finish();
            }
        }
        catch(Exception ex){
            return;
        }
    }

    // Waits a second after a playback error, then continues as if the video had finished
    void onPlaybackFailed() {
        try {
            new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                            } catch (Exception ex) {
                            }
                            // Posting back through the handler moves the navigation from the
                            // sleeping worker thread onto the main thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Nothing opens once the user has left the splash.
                                    if (isFinishing()) return;
                                    videoPlayed = true;
                                    openHomeIfSet();
                                }
                            });
                        }
            }).start();
        }
        catch (Exception ex){
            return;
        }
    }

    void CheckIfLoggedIn(){
        // GetIsLoggedIn returns a Boolean object; the null check prevents unboxing a null, and a
        // null result counts as not logged in.
        if(myApplication.GetIsLoggedIn(this)!=null && myApplication.GetIsLoggedIn(this)) {
            Intent i = new Intent();
            i.setClass(ActivityVideoSplash.this, ActivityBase.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
        else{
            Intent i = new Intent();
            i.setClass(ActivityVideoSplash.this, ActivityLogin.class)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

}
