/*
 * Runs the app's drawer navigation. onCreate connects the toolbar to a DrawerLayout toggle and
 * shows the home section on first launch, and each drawer item either swaps the section in the
 * shared container or logs out. Every section change goes through showSection, which empties the
 * fragment back stack first, so screens that fragments pushed on top of a section are dropped when
 * a new one is picked. Back closes an open drawer before doing anything else.
 */
package com.nordatec.apps.android.mbcguide;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ixnonix.mbcmovieguide.helpers.GigyaProvider;

/**
 * The main screen: a toolbar, the sections in a navigation drawer, and R.id.container_body, where
 * every section and screen fragment is shown.
 */
public class ActivityBase extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout drawerLayout;
    GigyaProvider provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_menu, R.string.close_menu);
        drawerLayout.addDrawerListener(toggle);
        // Matches the menu icon to the drawer's current open or closed state after the toggle is
        // attached.
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        provider = new GigyaProvider(this);
        // Skipped on recreation because the fragment manager restores the section that was
        // showing.
        if (savedInstanceState == null) showSection(new FragmentHome());
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes for every item, including ids the switch does not handle; those return
        // false so the item is not shown as selected.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.nav_home:
                showSection(new FragmentHome());
                return true;
            case R.id.nav_news:
                showSection(new FragmentNews());
                return true;
            case R.id.nav_watchlist:
                showSection(new FragmentWatchList());
                return true;
            case R.id.nav_trivia:
                showSection(new FragmentTriviaQuestions());
                return true;
            case R.id.nav_logout:
                provider.Logout();
                // CLEAR_TOP removes the activities above an existing login screen in the task, and
                // finish drops this one so Back cannot return to the main screen after logout.
                startActivity(new Intent(this, ActivityLogin.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                return true;
        }
        return false;
    }

    void showSection(Fragment section) {
        // Popping with a null name and INCLUSIVE removes every back-stack entry, so the new
        // section replaces the whole stack instead of sitting on top of it.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_body, section).commit();
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START);
        else super.onBackPressed();
    }
}
