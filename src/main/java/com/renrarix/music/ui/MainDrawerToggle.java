package com.renrarix.music.ui;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The home screen's drawer toggle: the action bar's drawer icon, which also has the screen redraw
 * its menu whenever the drawer opens or closes.
 */
class MainDrawerToggle extends ActionBarDrawerToggle {
    private final AppCompatActivity host;

    MainDrawerToggle(Activity activity, AppCompatActivity host, DrawerLayout drawerLayout, int drawerImageRes,
            int openDescription, int closeDescription) {
        super(activity, drawerLayout, drawerImageRes, openDescription, closeDescription);
        this.host = host;
        // The v4 toggle sets its icon on the framework action bar, which an AppCompat activity has not.
        host.getSupportActionBar().setHomeAsUpIndicator(drawerImageRes);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        host.supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        host.supportInvalidateOptionsMenu();
    }
}
