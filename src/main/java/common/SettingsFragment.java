/*
 * Inflates the settings list and wires its referral row to open the referral-bonuses page through
 * the hosting SettingsActivity.
 */
package common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.settings.SettingsActivity;

import screens.SettingsPageFragment;

/**
 * The settings list; its Referral bonuses row opens the referral-bonuses page.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // The cast ties this fragment to SettingsActivity: under any other host a click throws
        // ClassCastException. The tag passed along is the page fragment's simple class name.
        view.findViewById(R.id.referral_bonuses_row).setOnClickListener(v ->
                ((SettingsActivity) requireActivity()).showFragment(new SettingsPageFragment(), "SettingsPageFragment"));
        return view;
    }
}
