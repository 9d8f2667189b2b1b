/*
 * Shows the settings screen: onCreate lets the base class restore its state first, then fills the
 * window's content area with a new SettingsFragment, so that fragment is the screen's only view.
 */
package com.valrizo.weatherinfo2;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valrizo.weatherinfo2.fragments.SettingsFragment;

/**
 * Settings screen: SettingsFragment is its whole content.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }
}
