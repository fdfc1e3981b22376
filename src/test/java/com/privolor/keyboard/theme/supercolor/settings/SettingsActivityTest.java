/*
 * Robolectric test of SettingsActivity's navigation. The referral row pushes the bonuses page and
 * changes the title, Up pops back to the list without finishing, and Back on the list finishes the
 * activity.
 */
package com.privolor.keyboard.theme.supercolor.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privolor.keyboard.theme.supercolor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import common.SettingsFragment;
import screens.SettingsPageFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void referralRowOpensPageAndBackReturnsThenFinishes() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        assertTrue(content(activity) instanceof SettingsFragment);

        activity.findViewById(R.id.referral_bonuses_row).performClick();
        // The click's fragment transaction is asynchronous; idling the main looper commits it
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof SettingsPageFragment);
        assertEquals("Referral bonuses", activity.getSupportActionBar().getTitle());

        // Up pops the page off the stack and restores the Settings title while the activity stays
        // open.
        activity.onSupportNavigateUp();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof SettingsFragment);
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        assertFalse(activity.isFinishing());

        // With only the list left, isFinishing is checked right away, with no idle step.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static Object content(SettingsActivity activity) {
        // Gives whatever fragment currently sits in the settings container, or null.
        return activity.getSupportFragmentManager().findFragmentById(R.id.settings_fragment_content);
    }
}
