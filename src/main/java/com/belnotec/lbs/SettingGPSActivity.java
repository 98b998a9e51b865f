/*
 * Screen for location settings. A checkbox mirrors the "setting_opengps" preference, one button
 * opens the system location settings (falling back to general settings), and another closes the
 * screen. A result with request code 261 opens LBSMainActivity.
 */
package com.belnotec.lbs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.belnotec.activity.R;
import com.belnotec.base.BaseActivity;
import com.belnotec.tools.WcIntent;

/**
 * 设置GPS定位
 */
public class SettingGPSActivity extends BaseActivity {
	private Activity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settinggps);
		overridePendingTransition(R.anim.side_top_in, R.anim.side_top_out);
		instance = this;
		initLayout();
	}

	private void initLayout() {
		CheckBox gpsStatus = (CheckBox) findViewById(R.id.gpsStatus);
		Button setting = (Button) findViewById(R.id.setting);
		Button go = (Button) findViewById(R.id.go);
		// The saved state is applied before the listener is attached, so setting the initial value
		// does not write the preference back.
		gpsStatus.setChecked(getShared().getBoolean("setting_opengps", false));
		gpsStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked){
					// commit writes the checked state synchronously each time it changes.
					getShared().edit().putBoolean("setting_opengps",true).commit();
				}else{
					getShared().edit().putBoolean("setting_opengps",false).commit();
				}
			}
		});
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// 直接进入手机中的设置界面
				intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					// 找不到定位设置界面时打开通用设置
					intent.setAction(Settings.ACTION_SETTINGS);
					try {
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			}
		});
		go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only request code 261 is handled. It opens LBSMainActivity whatever the resultCode, and
		// this screen stays open.
		case 261:
			WcIntent.startActivity(instance,LBSMainActivity.class);
			break;
		}
	}
}
