package com.braterix.www.sharefly.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.umeng.fb.example.proguard.StatisticsManager;
import com.braterix.www.sharefly.utils.BluetoothShare;

import java.io.File;

/**
 * Invites a friend by sending this app's own APK over Bluetooth, and ends once the Bluetooth send
 * screen returns (at once when there is none to start).
 */
public class BlueToothShareActivity extends AppCompatActivity {
    /** The request code BluetoothShare starts the Bluetooth send activity with. */
    private static final int REQUEST_BLUETOOTH_SHARE = 4098;
    /** Set once BluetoothShare starts the Bluetooth send screen. */
    private boolean sending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new BluetoothShare(this).enableAndShare(new File(getPackageResourcePath()));
        if (!sending) {
            finish();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        sending = true;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BLUETOOTH_SHARE) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatisticsManager.getInstance().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        StatisticsManager.getInstance().onActivityPause(this);
        super.onPause();
    }
}
