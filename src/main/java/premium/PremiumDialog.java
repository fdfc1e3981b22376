/*
 * A plain dialog fragment that shows the premium_wallpaper message with a single OK button and
 * keeps no state.
 */
package premium;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.supercolor.R;

/**
 * Says that the wallpaper is premium. No purchase flow is in this app.
 */
public class PremiumDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener on OK just closes the dialog. After recreation the dialog is built again
        // from resources.
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.premium_wallpaper)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
