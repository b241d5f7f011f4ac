/*
 * Runs the main screen: a navigation drawer whose entries swap fragments into one container, with
 * Home requested at start. onCreate binds views, sets up drawer handlers, creates the quiz
 * callback and passes it to the application object's config loader, then registers a broadcast
 * receiver that onDestroy unregisters. The drawerOpen flag, kept up to date by a drawer listener,
 * decides whether each menu tap opens or closes the drawer. Stored prefs (language, login kind,
 * user name and picture, quiz id and flags) decide which items, labels and badges show. Back
 * presses close the drawer, return to Home, or exit on a second press within two seconds.
 */
package com.belvarex.mbcmovieguide.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.annotation.NonNull;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belvarex.mbcmovieguide.application.MBCMovieGuideApp;
import com.belvarex.mbcmovieguide.fragments.settings.SettingsFragment;
import com.belvarex.mbcmovieguide.utils.GlobalFunctions;
import com.belvarex.mbcmovieguide.utils.MyReceiver;
import com.belvarex.mbcmovieguide.utils.Prefs;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import resources.AppResources.DrawableResources;
import resources.AppResources.IdResources;
import resources.AppResources.LayoutResources;
import resources.AppResources.StringResources;

import models.AppConfig;

import home.HomeFragment;
import favorites.FavoritesFragment;
import profile.ProfileFragment;
import quiz.QuizFragment;

import retrofit2.Call;

public class MainActivity extends BaseActivity {
    public DrawerLayout drawerLayout;
    public RelativeLayout menuButton,dimLayer;
    public LinearLayout settingsButton,homeButton,favoritesButton, logoutButton,profileButton,
            placeholderButton,quizButton;
    public ImageView flippedIcon,profileImageView,quizBadge;
    public TextView loginTextView,userNameText;

    public ImageLoader imageLoader;
    public DisplayImageOptions imageOptions;

    public FrameLayout fragmentContainer;
    public Prefs prefs;
    /**
     * Built by createQuizCallback; it must exist before registerQuizCallback hands it to the
     * config loader.
     */
    public MBCMovieGuideApp.QuizCallback quizCallback;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the pair spans the activity's
     * lifetime.
     */
    public MyReceiver myReceiver;

    /**
     * True for 2000 ms after a back press on Home; a second press inside that window finishes the
     * task's activities.
     */
    public boolean exitPending = false;
    /**
     * Changed only by the drawer listener's opened and closed callbacks, so while the drawer is
     * sliding it still holds the last settled state.
     */
    public boolean drawerOpen = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutResources.activity_main);
        prefs = Prefs.getInstance(this);
        GlobalFunctions.changeFragment(MainActivity.this, HomeFragment.newInstance(true), null);
        GlobalFunctions.setstatusbar(getWindow() , MainActivity.this);
        // Views must be bound before setupDrawerMenu and the quiz callback touch them.
        bindViews();
        setupDrawerMenu();
        // Order matters: registering first would pass a null callback to loadAppConfig.
        createQuizCallback();
        registerQuizCallback();

        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.push.codelab.ON_NEW_TOKEN");
        // On API 33 and up the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it; older versions use the two-argument form, which has no such flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myReceiver, intentFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myReceiver, intentFilter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(myReceiver);
        super.onDestroy();
    }

    /**
     * Returns whatever fragment occupies the container id, or null if none has been added yet;
     * callers use only instanceof checks, which are false for null.
     */
    public Fragment getCurrentFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        return fragmentManager.findFragmentById(IdResources.fragment_container);
    }

    /**
     * The badge mirrors the stored quizRunning flag, which the quiz callback sets from the loaded
     * config.
     */
    public final void updateQuizBadge() {
        if (prefs.getQuizRunning())
            quizBadge.setVisibility(View.VISIBLE);
        else
            quizBadge.setVisibility(View.GONE);
    }

    /**
     * The callback's onSuccess and onError update the quiz button, the stored quiz state and the
     * badge.
     */
    public final void registerQuizCallback() {
        ((MBCMovieGuideApp) getApplication()).loadAppConfig(quizCallback,this);
    }

    /**
     * Needs bindViews to have run, since every listener and label here uses the bound fields.
     */
    public void setupDrawerMenu(){
        // The built-in scrim is turned off; dimLayer, toggled by the state listener below, dims
        // the content instead.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        if (prefs.getAppLang().equals("ar")){
            // Mirror the icon for the right-to-left layout
            Drawable drawable = getResources().getDrawable(DrawableResources.drawer_icon);
            // The cast requires drawer_icon to be a bitmap drawable; any other drawable type
            // throws here.
            BitmapDrawable originalBitmapDrawable = (BitmapDrawable) drawable;
            Bitmap originalBitmap = originalBitmapDrawable.getBitmap();

            Matrix matrix = new Matrix();
            // A scale of -1 on x mirrors the icon left to right, and createBitmap applies the
            // matrix to a new bitmap of the same width and height.
            matrix.preScale(-1 , 1);
            Bitmap flippedBitmap = Bitmap.createBitmap(originalBitmap , 0 , 0 , originalBitmap.getWidth() , originalBitmap.getHeight() , matrix , true);

            flippedIcon.setImageBitmap(flippedBitmap);
        }

        // Either login kind shows the quiz item; the quiz callback may hide it again when the
        // loaded config has the quiz disabled.
        if (prefs.getIsFbLoggedIn() || prefs.getIsLoggedIn())
            quizButton.setVisibility(View.VISIBLE);
        else
            quizButton.setVisibility(View.GONE);

        String prefUser = prefs.getPrefUser();
        // A null or empty stored name leaves the layout's own text in place.
        if (prefUser != null && prefUser.length() > 0)
            userNameText.setText(prefUser);

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles by the tracked flag; a failure while closing is logged and not rethrown.
                if (drawerOpen) {
                    try {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    }catch (Exception e){
                        GlobalFunctions.printException(e);
                    }
                }
                else
                    drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        placeholderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Drawer entries toggle the drawer the same way, then swap fragments only when the current
        // one is a different type, so tapping the open section does not rebuild it.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerOpen) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                }
                else
                    drawerLayout.openDrawer(GravityCompat.START);

                if (!(getCurrentFragment() instanceof SettingsFragment))
                    GlobalFunctions.changeFragment(MainActivity.this, new SettingsFragment(), null);
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerOpen)
                    drawerLayout.closeDrawer(GravityCompat.START);
                else
                    drawerLayout.openDrawer(GravityCompat.START);

                if (!(getCurrentFragment() instanceof HomeFragment))
                    GlobalFunctions.changeFragment(MainActivity.this, HomeFragment.newInstance(false), null);
            }
        });

        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerOpen)
                    drawerLayout.closeDrawer(GravityCompat.START);
                else
                    drawerLayout.openDrawer(GravityCompat.START);

                if (!(getCurrentFragment() instanceof FavoritesFragment))
                    GlobalFunctions.changeFragment(MainActivity.this, new FavoritesFragment(), null);
            }
        });

        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Profile needs the regular login only, unlike the quiz item, which also accepts
                // the Facebook login; anyone else gets the login dialog.
                if (prefs.getIsLoggedIn()) {
                    if (drawerOpen)
                        drawerLayout.closeDrawer(GravityCompat.START);
                    else
                        drawerLayout.openDrawer(GravityCompat.START);
                    if (!(getCurrentFragment() instanceof ProfileFragment))
                        GlobalFunctions.changeFragment(MainActivity.this, new ProfileFragment(), null);
                }
                else
                    GlobalFunctions.showLoginDialog(MainActivity.this,false);
            }
        });


        quizButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getIsLoggedIn() || prefs.getIsFbLoggedIn()) {
                    if (drawerOpen)
                        drawerLayout.closeDrawer(GravityCompat.START);
                    else
                        drawerLayout.openDrawer(GravityCompat.START);
                    if (!(getCurrentFragment() instanceof QuizFragment))
                        GlobalFunctions.changeFragment(MainActivity.this, new QuizFragment(), null);
                }
                else
                    GlobalFunctions.showLoginDialog(MainActivity.this,false);
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When logged in, logout runs only if the confirmation is accepted, and the return
                // skips the landing navigation; any other user is sent to LandingActivity and this
                // screen is finished.
                if (prefs.getIsLoggedIn()) {
                    GlobalFunctions.showDialogActions(MainActivity.this, getString(StringResources.logout_dialog_message), getString(StringResources.logout_label), getString(StringResources.cancel),
                            new Runnable() {
                                @Override
                                public void run() {
                                    GlobalFunctions.logout(MainActivity.this);
                                }
                            }, null);
                    return;
                }
                Intent i = new Intent(MainActivity.this, LandingActivity.class);
                startActivity(i);
                finish();
            }
        });

        // The drawer label offers logout or login according to the regular login flag only.
        if (prefs.getIsLoggedIn())
            loginTextView.setText(getString(StringResources.logout_label));
        else
            loginTextView.setText(getString(StringResources.login_label));

        updateQuizBadge();

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                drawerOpen = true;
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                drawerOpen = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // dimLayer is hidden only when the drawer has settled idle and closed; dragging,
                // settling or an open drawer shows it. This reads drawerOpen, so it depends on the
                // open and closed callbacks having updated it.
                if (newState == DrawerLayout.STATE_IDLE && !drawerOpen)
                    dimLayer.setVisibility(View.GONE);
                else
                    dimLayer.setVisibility(View.VISIBLE);
            }
        });

        imageLoader = GlobalFunctions.getImageLoader(this);
        imageOptions = GlobalFunctions.getImageOptions(DrawableResources.default_profile_image ,40);

        // The picture is loaded only when a non-empty URL is stored; otherwise the view keeps its
        // layout image.
        if (prefs.getUserProfilePic() != null && !prefs.getUserProfilePic().equals(""))
            imageLoader.displayImage(prefs.getUserProfilePic() , profileImageView , imageOptions);
    }

    public final void createQuizCallback() {
        quizCallback = new MBCMovieGuideApp.QuizCallback() {
            @Override
            public void onSuccess(AppConfig config) {
                // The item shows only when the config has quiz settings enabled and the user is
                // logged in by either method; a missing settings object hides it.
                if (config.quizSettings != null && config.quizSettings.enabled) {
                    if (!prefs.getIsLoggedIn() && !prefs.getIsFbLoggedIn())
                        quizButton.setVisibility(View.GONE);
                    else
                        quizButton.setVisibility(View.VISIBLE);
                }
                else
                    quizButton.setVisibility(View.GONE);

                // A quiz counts as running when it has at least one question. A new id resets the
                // canceled flag: with "q1" stored and "q2" loaded, the id is saved, the flag
                // cleared and the dialog offered; once the user answers it, a later load of "q2"
                // shows nothing.
                if (config.quiz != null && config.quiz.questions != null && config.quiz.questions.size() > 0) {
                    prefs.setQuizRunning(true);
                    if (!prefs.getQuizId().equals(config.quiz.id)) {
                        prefs.setQuizId(config.quiz.id);
                        prefs.setQuizCanceled(false);
                    }
                    if (!prefs.getQuizCanceled()) {
                        // The dialog also needs quiz settings enabled, while the badge follows the
                        // running flag alone, so a disabled but running quiz still shows the
                        // badge.
                        if (config.quizSettings != null && config.quizSettings.enabled)
                            showQuizCancelDialog();
                    }
                }
                else {
                    prefs.setQuizRunning(false);
                }
                updateQuizBadge();
            }

            @Override
            public void onError(Call<AppConfig> call, int code) {
                // Any load failure treats the quiz as not running, which hides the badge.
                prefs.setQuizRunning(false);
                updateQuizBadge();
            }
        };
    }

    public void bindViews(){
        settingsButton = findViewById(IdResources.settings_button);
        quizButton = findViewById(IdResources.quiz_button);
        homeButton = findViewById(IdResources.home_button);
        placeholderButton = findViewById(IdResources.placeholder_button);
        favoritesButton = findViewById(IdResources.favorites_button);
        profileButton = findViewById(IdResources.profile_button);
        logoutButton = findViewById(IdResources.logout_button);
        loginTextView =findViewById(IdResources.login_text);
        userNameText=findViewById(IdResources.user_name_text);
        fragmentContainer=findViewById(IdResources.container_frame);
        flippedIcon=findViewById(IdResources.flipped_icon);
        dimLayer=findViewById(IdResources.dim_layer);
        profileImageView=findViewById(IdResources.profile_image);
        drawerLayout=findViewById(IdResources.drawer_layout);
        menuButton=findViewById(IdResources.menu_button);
        quizBadge = findViewById(IdResources.quiz_badge);
    }

    /**
     * Not cancelable, so the user must pick a button; both buttons set the canceled flag, so the
     * dialog stays away until a quiz with a different id arrives.
     */
    public final void showQuizCancelDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(StringResources.quiz_dialog_message));
        alert.setCancelable(false);
        alert.setPositiveButton(getString(StringResources.quiz_dialog_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.setQuizCanceled(true);
                // The accept button also opens the quiz unless it is already on screen.
                if (!(getCurrentFragment() instanceof QuizFragment))
                    GlobalFunctions.changeFragment(MainActivity.this, new QuizFragment(), null);
            }
        });

        alert.setNegativeButton(getString(StringResources.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prefs.setQuizCanceled(true);
                dialog.dismiss();
            }
        });

        alert.show();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();

        // Back handling order: close an open drawer first, then handle Home, then send any other
        // screen back to Home.
        if (drawerLayout.isDrawerOpen(Gravity.START))
            drawerLayout.closeDrawer(Gravity.START);
        else if (fragment instanceof HomeFragment){
            if (exitPending){
                this.finishAffinity();
            }
            else {
                exitPending = true;
                GlobalFunctions.showToast(MainActivity.this, getString(StringResources.exit_toast));
                // The Handler is bound to the main thread's looper here and clears the flag after
                // 2000 ms, ending the window for a second press.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);
            }
        } else {
            // Returning to Home uses newInstance(false), unlike the newInstance(true) used when
            // the screen is first created.
            GlobalFunctions.changeFragment(this, HomeFragment.newInstance(false), null);
        }
      }
    }
