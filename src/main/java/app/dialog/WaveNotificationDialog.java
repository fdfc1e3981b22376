package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.supercolor.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;

import crash.CrashReporter;
import referrer.ReferrerSource;

public class WaveNotificationDialog extends DialogFragment {
    private ProgressBar progressBar;

    private WaveNotification notification;

    private ImageView image;
    private View downloadButton;

    private FirebaseAnalytics analytics;

    /**
     * Created on first use and cached, so later events reuse the same instance.
     */
    private FirebaseAnalytics getAnalytics(Context context) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
        return analytics;
    }

    private void onDownloadClick(View v) {
        sendEvent("Notification_Dialog", "click_download");
        // The referrer value is URL-encoded (%3D for =, %26 for &), so utm_source and utm_medium
        // stay inside the single referrer parameter instead of becoming separate parameters of the
        // market link.
        Uri uri = Uri.parse("market://details?id=" + notification.packageName
                + "&referrer=utm_source%3D" + ReferrerSource.get() + "%26utm_medium%3Dnotification");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the opened page out of the back stack once the user leaves it.
        // NEW_DOCUMENT with MULTIPLE_TASK opens it as a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // If the activity fails to start, for example when no app handles market links, the error
        // is only logged and the dialog stays open.
        try {
            getActivity().startActivity(intent);
        } catch (Exception ex) {
            Log.e("WaveNotificationDialog", "setViews - download click", ex);
        }
    }

    private void onDismissClick(View v) {
        sendEvent("Notification_Dialog", "dismiss");
        // dismiss runs only when the fragment is shown as a dialog. When it is embedded as a plain
        // fragment, the click only logs the event.
        if (getShowsDialog()) {
            dismiss();
        }
    }

    private void sendEvent(String event, String op) {
        try {
            // Without a notification the event is logged with a null bundle, so it carries only
            // the event name.
            Bundle bundle = null;
            if (notification != null) {
                bundle = NotificationEventHelper.createEventBundle(op, notification);
            }
            getAnalytics(getActivity()).logEvent(event, bundle);
        } catch (Exception ex) {
            Log.e("WaveNotificationDialog", "sendFirebaseEvent", ex);
            CrashReporter.report(ex);
        }
    }

    void loadArguments() {
        final Bundle arguments = getArguments();
        // Any other object stored under this key leaves notification null.
        Object object = arguments.getSerializable("extra_notification_data");
        if (object instanceof WaveNotification) {
            notification = (WaveNotification) object;
        }
        // Raises the spinner above the image so it stays visible while the image loads.
        progressBar.bringToFront();
    }

    void setupViews(View view) {
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDownloadClick(view);
            }
        };


        // Requires notification to have been set by loadArguments. The image path is the server
        // base followed by the notification's imageFile.
        String url = "https://cdn.example/" + "api/sys-files/" + this.notification.imageFile;
        // On success the spinner is hidden and the image, made INVISIBLE in onCreateView, is
        // shown. On error both stay as they were, so the spinner remains visible.
        Picasso.get().load(url).into(image, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Exception e) {
                Log.e("WaveNotificationDialog", "setViews - onException", e);
            }
        });

        downloadButton.setOnClickListener(clickListener);

        final View.OnClickListener dismissClickListner = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDismissClick(view);
            }
        };
        view.findViewById(R.id.dismiss_button).setOnClickListener(dismissClickListner);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is chosen from the remote config value each time the view is created. Every
        // variant layout must define the view ids looked up below.
        View view = inflater.inflate(SplitOfferVariant.fetchVariant().layoutId, container, false);
        if (getShowsDialog()) {
            // Removes the title bar and makes the window background transparent, so only the
            // inflated layout is visible.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        downloadButton = view.findViewById(R.id.download_button);
        image = view.findViewById(R.id.wave_notif_image);
        image.setVisibility(View.INVISIBLE);
        progressBar = view.findViewById(R.id.progress);
        loadArguments();
        setupViews(view);
        TextView titleView = view.findViewById(R.id.title);
        if (notification != null) {
            titleView.setText(notification.getTitle());
        }
        // Logged on every view creation, which includes recreation after a configuration change.
        sendEvent("Notification_Dialog", "show");
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Overrides back handling so that leaving by the back key is logged as dismiss, the same
        // as the dismiss button, before the default behaviour closes the dialog.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                sendEvent("Notification_Dialog", "dismiss");
                super.onBackPressed();
            }
        };
    }

}
