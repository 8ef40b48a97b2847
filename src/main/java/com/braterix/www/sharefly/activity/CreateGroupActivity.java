package com.braterix.www.sharefly.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.shandao.www.sharefly.activity.R;
import com.umeng.fb.example.proguard.HotspotConfig;
import com.umeng.fb.example.proguard.QrCodeGenerator;
import com.umeng.fb.example.proguard.StatisticsManager;
import com.umeng.fb.example.proguard.WifiApManager;
import com.braterix.www.sharefly.model.LocalPWD;
import com.braterix.www.sharefly.utils.Base64Utils;
import com.braterix.www.sharefly.utils.PreferenceUtils;

/**
 * Turns this phone into a group's hotspot. The SSID is the group prefix followed by the Base64 of
 * "avatarIndex+name", which WifiResultParser reads back on the joining phones; the password is
 * LocalPWD's group password for that SSID. The group's HotspotConfig is shown as a QR code.
 */
public class CreateGroupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);

        String avatarIndex = (String) PreferenceUtils.getPreference(this, "headerurl", "7");
        String name = (String) PreferenceUtils.getPreference(this, "name", Build.DEVICE);
        String ssid = LocalPWD.GROUP_PREFIX + Base64Utils.encode(avatarIndex + "+" + name).trim();
        String password = LocalPWD.groupPassword(ssid);
        new WifiApManager(this).enableHotspot(ssid, password, 1);

        ((TextView) findViewById(R.id.tv_owner_name)).setText(name);
        HotspotConfig config = new HotspotConfig();
        config.hotspotName = ssid;
        config.password = password;
        config.type = 1;
        QrCodeGenerator.showQrCode(this, config.toJson().toString(), (ImageView) findViewById(R.id.iv_qr_code));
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
