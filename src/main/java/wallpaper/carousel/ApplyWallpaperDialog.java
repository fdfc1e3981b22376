/*
 * A confirmation dialog built from the arguments set in newInstance. Tapping Apply sets a flag and
 * posts OnApplyPackage on the shared bus; onDismiss then posts DialogDissmisedEvent with that
 * flag, so listeners learn whether the dismissal followed an apply. Cancel, Back or a tap outside
 * leave the flag false.
 */
package wallpaper.carousel;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.events.OnApplyPackage;

import bus.EventBus;

/**
 * Asks before a wallpaper's first apply; Apply posts OnApplyPackage, and every dismissal posts
 * DialogDissmisedEvent.
 */
public class ApplyWallpaperDialog extends DialogFragment {
    /**
     * Set only by the Apply button. It is not saved in instance state, so a dialog recreated after
     * rotation starts again at false.
     */
    private boolean applied;

    /**
     * Arguments survive fragment recreation, so both values are read back from the Bundle in the
     * click and dismiss handlers.
     */
    public static ApplyWallpaperDialog newInstance(String packageName, boolean showPreviewScreen) {
        Bundle args = new Bundle();
        args.putString("package_name", packageName);
        args.putBoolean("show_preview_screen", showPreviewScreen);
        ApplyWallpaperDialog dialog = new ApplyWallpaperDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.do_you_want_to_apply)
                .setPositiveButton(R.string.apply, (dialog, which) -> {
                    // The click listener runs before the dialog dismisses itself, so onDismiss
                    // already sees true.
                    applied = true;
                    EventBus.getBus().post(OnApplyPackage.newBuilder()
                            .packageName(requireArguments().getString("package_name"))
                            .showPreviewScreen(requireArguments().getBoolean("show_preview_screen"))
                            .build());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posted after every dismissal, after super.onDismiss. For example, Cancel posts (false,
        // packageName) and Apply posts (true, packageName).
        EventBus.getBus().post(new DialogDissmisedEvent(applied, requireArguments().getString("package_name")));
    }
}
