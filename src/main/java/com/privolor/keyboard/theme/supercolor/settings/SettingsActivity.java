/*
 * Hosts the settings screens in one content container under a toolbar whose up button acts as
 * back. onCreate inflates the layout, sets up the toolbar and adds the root SettingsFragment only
 * on a fresh start. Screens opened through showFragment replace the container and push a back
 * stack entry, and each back stack change retitles the bar from the fragment now shown. Back pops
 * one entry, or closes the activity once the stack is empty.
 */
package com.privolor.keyboard.theme.supercolor.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.privolor.keyboard.theme.supercolor.R;

import common.SettingsFragment;
import compat.ContextHelper;
import screens.SettingsPageFragment;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Assigned in setupToolbar and read by updateTitle whenever the back stack changes.
     */
    private ActionBar actionBar;

    private Fragment createSettingsFragment() {
        return new SettingsFragment();
    }

    private void updateTitle() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.settings_fragment_content);

        // Any other fragment type leaves the current title as it is.
        if (currentFragment instanceof SettingsFragment) {
            actionBar.setTitle(getString(R.string.settings_));
        } else if (currentFragment instanceof SettingsPageFragment) {
            actionBar.setTitle(getString(R.string.referral_bonuses));
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(getString(R.string.settings_));

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Runs after super, so the base context is already attached when this activity is handed
        // to ContextHelper.
        ContextHelper.install(this);
    }

    public void showFragment(final Fragment fragment, String tag) {
        // The back stack entry is what lets onBackPressed return to the previous screen, and it
        // fires updateTitle.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_fragment_content, fragment, tag)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        // The root fragment is added without a back stack entry, so a count of 0 means the root
        // screen is showing and back closes the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else getSupportFragmentManager().popBackStack();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupToolbar();

        // After recreation the fragment manager restores the fragment that was showing, so adding
        // the root again would put a second one in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_fragment_content, createSettingsFragment(), "SettingsFragment")
                    .commit();
        }

        getSupportFragmentManager().addOnBackStackChangedListener(this::updateTitle);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly like back; returning true marks the navigation as handled.
        onBackPressed();
        return true;
    }
}
