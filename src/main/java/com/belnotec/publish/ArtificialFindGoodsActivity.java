/*
 * Runs a screen with three actions: go back, call the number held in a string resource, or open
 * the map screen. Before the map opens, the GPS provider and a saved "setting_opengps" flag are
 * checked. If neither holds, a full-screen popup lets the user store that flag, open the system
 * location settings under request code 261, or go on without GPS. When the settings screen
 * returns, onActivityResult opens the map screen for that request code.
 */
package com.belnotec.publish;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.PopupWindow;

import com.belnotec.activity.R;
import com.belnotec.base.BaseActivity;
import com.belnotec.lbs.LBSMainActivity;
import com.belnotec.tools.WcIntent;

public class ArtificialFindGoodsActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Set in onCreate, so the popup's listeners have this activity to start screens and dial from.
	 */
	private Activity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artificialfindgoods);
		instance=this;
		initLayout();
	}
	private void initLayout(){
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.artificial1).setOnClickListener(this);
		findViewById(R.id.artificial2).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.artificial1:
			WcIntent.startCallActivity(instance, getString(R.string.boss_mobile));
			break;
		case R.id.artificial2:
			initGPSInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * 开启GPS
	 */
	protected void initGPSInfo() {
		LocationManager loc = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean GPS_status = loc.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// A saved "setting_opengps" preference, or GPS already on, opens the map screen at once.
		// Otherwise the popup appears, to turn GPS on or go on without it.
		if (getShared().getBoolean("setting_opengps", false) || GPS_status) {
			WcIntent.startActivity(instance, LBSMainActivity.class);
		}else{
			new GPSPopupWindows(instance, getRootView(instance));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		// Matches the request code used by the popup's settings button. The map opens whatever
		// resultCode is, so it also opens when the user leaves settings without turning GPS on.
		case 261:
			WcIntent.startActivity(instance, LBSMainActivity.class);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * An inner, non-static class, so its listeners can reach the activity's shared preferences and
	 * startActivityForResult. The constructor shows the popup itself, so creating an instance is
	 * enough to display it.
	 */
	public class GPSPopupWindows extends PopupWindow {

		public GPSPopupWindows(Context mContext, View parent) {
			super(mContext);

			View view = View
					.inflate(mContext, R.layout.activity_settinggps, null);
			setAnimationStyle(R.style.TopInOutAnimation);
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.CENTER, 0, 0);
			update();

			CheckBox gpsStatus=(CheckBox) view.findViewById(R.id.gpsStatus);
			Button setting=(Button) view.findViewById(R.id.setting);
			Button go=(Button) view.findViewById(R.id.go);
			// Each change is written at once with commit. While the box stays checked, later taps
			// skip this popup even with GPS off.
			gpsStatus.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						getShared().edit().putBoolean("setting_opengps",true).commit();
					}else{
						getShared().edit().putBoolean("setting_opengps",false).commit();
					}
				}
			});
			setting.setOnClickListener(new  OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					// The popup is dismissed before settings start. If no activity handles the
					// location settings action, the general settings screen is tried. A second
					// failure is swallowed, so the popup just closes.
					try{
						dismiss();
						startActivityForResult(intent, 261);
					}catch(ActivityNotFoundException ignored){
						try{
						       intent.setAction(Settings.ACTION_SETTINGS);
						       dismiss();
						       startActivityForResult(intent, 261); 
						       }catch(Exception ig){	
						   }
						}
					}	
			});
			go.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					dismiss();
						WcIntent.startActivity(instance, LBSMainActivity.class);
				}
				
			});
		}
	}
}
