package com.privolor.keyboard.theme.supercolor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;

import java.io.Serializable;

import app.dialog.WaveNotificationDialog;

/**
 * The launcher activity. A notification's offer, handed on under extra_notification_data, is
 * shown in WaveNotificationDialog.
 */
public class Main extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Serializable notification = getIntent().getSerializableExtra("extra_notification_data");
        if (savedInstanceState == null && notification instanceof WaveNotification) {
            Bundle args = new Bundle();
            args.putSerializable("extra_notification_data", notification);
            WaveNotificationDialog dialog = new WaveNotificationDialog();
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "WaveNotificationDialog");
        }
    }
}
