/*
 * Plays a preview video in a child ExoPlayerFragment while DownloadPackageService fetches the
 * package zip into downloadedThemes/. A DownloadStateHandler for this package feeds status bundles
 * to onDownloadStatus. Progress updates the bar and the text; a finished unzip or no_download
 * marks the package downloaded and dismisses; an error only dismisses. onDismiss then posts
 * DialogDissmisedEvent with the downloaded flag.
 */
package wallpaper.carousel;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.callscreen.ExoPlayerFragment;
import com.privolor.livewallpaper.data.AppDiskManagerBase;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;

import bus.EventBus;

/**
 * Downloads a wallpaper package while its preview plays; every dismissal posts
 * DialogDissmisedEvent.
 */
public class DownloadThemeDialog extends DialogFragment {
    /**
     * Unregistered only when a final status arrives; dismissing the dialog does not unregister it.
     */
    private DownloadPackageService.DownloadStateHandler downloadStateHandler;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * True only after zip_success or no_download, and carried by the dismissal event.
     */
    private boolean downloaded;

    public static DownloadThemeDialog newInstance(String packageName, String url, String previewUrl) {
        Bundle args = new Bundle();
        args.putString("package_name", packageName);
        args.putString("url", url);
        args.putString("preview_url", previewUrl);
        DownloadThemeDialog dialog = new DownloadThemeDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_download_theme, container, false);
        progressBar = view.findViewById(R.id.progress_bar);
        progressText = view.findViewById(R.id.progress_text);
        Bundle args = requireArguments();
        // replace rather than add, so a recreated view does not stack a second player in the
        // container.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.player_fragment_container, ExoPlayerFragment.newInstance(args.getString("preview_url"), "wallpaper"))
                .commit();

        String packageName = args.getString("package_name");
        downloadStateHandler = new DownloadPackageService.DownloadStateHandler(requireContext(), packageName,
                this::onDownloadStatus);
        // Starts the service with the full URL from the arguments, and with the absolute path of
        // the downloadedThemes/ apps directory as the target.
        DownloadPackageService.doStartDownloadWithFullUrl(requireContext(), packageName, args.getString("url"),
                AppDiskManagerBase.getAppsDir(requireContext(), "downloadedThemes/").getAbsolutePath(), null);
        return view;
    }

    private void onDownloadStatus(Bundle data) {
        // Statuses other than the four cases below change nothing.
        switch (data.getString("package_status")) {
            case "download_progress":
                // The value is used as a percentage: 42 sets the bar to 42 and the text to 42%.
                int progress = data.getInt("package_progress");
                progressBar.setProgress(progress);
                progressText.setText(progress + "%");
                break;
            // no_download counts the same as a finished unzip and marks the package as downloaded.
            case "zip_success":
            case "no_download":
                downloaded = true;
                // Unregisters before dismissing, so no further report reaches the dismissed
                // dialog.
                downloadStateHandler.unregister(getContext());
                dismiss();
                break;
            // downloaded stays false, so the dismissal event reports that nothing was downloaded.
            case "download_error":
                downloadStateHandler.unregister(getContext());
                dismiss();
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posted after every dismissal; if the user closes the dialog before the download ends, it
        // reports false.
        EventBus.getBus().post(new DialogDissmisedEvent(downloaded, requireArguments().getString("package_name")));
    }
}
