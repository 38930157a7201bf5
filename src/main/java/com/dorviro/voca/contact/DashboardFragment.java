package com.dorviro.voca.contact;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.dorviro.voca.R;

/**
 * Page 0 of the home screen: the settings that the message screens read.
 */
public class DashboardFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
