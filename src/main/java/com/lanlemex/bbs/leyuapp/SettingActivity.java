package com.lanlemex.bbs.leyuapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.lanlemex.bbs.leyuapp.utils.SharedPreferencesUtil;
import com.lanlemex.bbs.leyuapp.utils.ThemeUtil;

/**
 * Switches for the settings the app reads: message notices (MessageService, NotifyReceiver),
 * quiet hours 22-9 (MessageService), cache clean-up at 30 MB (MainActivity, X5WebActivity),
 * the X5 core (X5WebActivity, MainFragment) and no images off Wi-Fi (FunctionTool.noimage); an unset
 * key shows its readers' default.
 */
public class SettingActivity extends AppCompatActivity {
    private static final String[] KEYS = {"msg_on", "is_disturb", "autoclear", "x5core", "noimage"};
    private static final boolean[] DEFAULTS = {true, true, true, true, false};
    private static final int[] IDS = {R.id.msg_on, R.id.is_disturb, R.id.autoclear, R.id.x5core, R.id.noimage};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(ThemeUtil.getMyTheme(getApplicationContext()));
        setContentView(R.layout.activity_setting);
        ThreadActivity.initToolBar(this, "设置");
        for (int i = 0; i < KEYS.length; i++) {
            final String key = KEYS[i];
            SwitchCompat sw = findViewById(IDS[i]);
            sw.setChecked((Boolean) SharedPreferencesUtil.getData(getApplicationContext(), key, DEFAULTS[i]));
            sw.setOnCheckedChangeListener((button, isChecked) -> SharedPreferencesUtil.saveData(getApplicationContext(), key, isChecked));
        }
    }
}
