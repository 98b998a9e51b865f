/*
 * Screen for changing the account phone number. So far it has only a back button and a code button
 * whose click starts TimeCount. No request is sent and no input is read. TimeCount locks and
 * restyles the button for 60 seconds, then restores it, and onDestroy cancels it.
 */
package com.belnotec.activity;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.belnotec.base.BaseActivity;

public class ResetMobileActivity extends BaseActivity implements OnClickListener {
	private Activity	instance;
	private Button		getcode;
	private TimeCount	time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetmobile);
		instance = this;
		initLayout();
	}

	private void initLayout() {
		findViewById(R.id.back).setOnClickListener(this);
		// Created here but not started. Only a click on the code button starts it.
		time = new TimeCount(60000, 1000);
		getcode = (Button) findViewById(R.id.getcode);
		getcode.setOnClickListener(this);

	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.getcode:
				time.start();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开页面时停止倒计时，不再改动已关闭页面的按钮
		time.cancel();
	}

	/**
	 * Works like the registration screen's countdown: 60 000 ms in 1 000 ms steps, with the button
	 * text showing whole seconds left.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getcode.setText("获取验证码");
			getcode.setClickable(true);
			getcode.setBackgroundResource(R.drawable.circle_layout_onclick_redtowhite);
			XmlResourceParser xrp = getResources().getXml(R.color.text_color_whitetoblue);
			try {
				ColorStateList csl = ColorStateList.createFromXml(getResources(), xrp);
				getcode.setTextColor(csl);
			} catch (Exception e) {
			}
			// Runs after the try, so the parser is closed even when the colour parse throws and
			// the exception is swallowed.
			xrp.close();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			getcode.setClickable(false);
			getcode.setBackgroundResource(R.drawable.button_circle_white_style);
			getcode.setTextColor(getResources().getColor(R.color.blue));
			getcode.setText("获取验证码(" + millisUntilFinished / 1000 + "秒)");
		}

	}
}
