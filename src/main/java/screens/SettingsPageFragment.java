/*
 * Inflates the static fragment_settings_page layout and keeps no state. SettingsFragment pushes it
 * through SettingsActivity.showFragment, and SettingsActivityTest expects the title Referral
 * bonuses while it shows.
 */
package screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.privolor.keyboard.theme.supercolor.R;

/**
 * The referral-bonuses page of the settings.
 */
public class SettingsPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_page, container, false);
    }
}
