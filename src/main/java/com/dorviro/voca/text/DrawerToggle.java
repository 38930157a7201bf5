/*
 * Ties the navigation drawer to the text-message screen's action bar, so that screen's options
 * menu is rebuilt each time the drawer finishes opening or closing. Opening the drawer also stops
 * dictation.
 */
package com.dorviro.voca.text;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

public class DrawerToggle extends ActionBarDrawerToggle{
    private TextMessageActivity textMessageActivity;

    public DrawerToggle(TextMessageActivity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        textMessageActivity = activity;
    }

    @Override
    public void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        textMessageActivity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        textMessageActivity.invalidateOptionsMenu();
        // Closing the drawer does not call listen(true), so dictation stays stopped after the
        // drawer is closed.
        textMessageActivity.getDictationFragment().listen(false);
    }
}
