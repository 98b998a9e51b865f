/*
 * Resets the account password with an SMS code. The get-code button checks the mobile number and
 * asks Datalib to send a code; on success it starts a 60-second countdown that locks the button.
 * Submit checks that all four fields are filled and sends them, with the stored username, to
 * Datalib.ChangePWD. Each reply comes back in a Handler as a MsgTip: code 0 gives a network-error
 * toast, otherwise flag 0 shows msg in a popup and flag 1 means success. The timer is created in
 * initLayout and cancelled in onDestroy.
 */
package com.belnotec.vipcenter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belnotec.activity.R;
import com.belnotec.base.BaseActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcToast;

public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private Activity instance;
	private TimeCount time;
	private Button getcode;
	private EditText mobile;
	private EditText code;
	private EditText password;
	private EditText rePassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		instance = this;
		initLayout();
	}

	private void initLayout() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		// 60000 ms in total with a tick every 1000 ms, so the button counts down for one minute.
		time = new TimeCount(60000, 1000);
		getcode = (Button) findViewById(R.id.getcode);
		getcode.setOnClickListener(this);
		mobile = (EditText) findViewById(R.id.mobile);
		code = (EditText) findViewById(R.id.code);
		password = (EditText) findViewById(R.id.password);
		rePassword = (EditText) findViewById(R.id.rePassword);
	}

	private void Submit() {
		// The && chain stops at the first failing field, so later fields are checked only after
		// every earlier one passes. The two passwords are not compared here; both are sent as they
		// are.
		if (Decidenull.decidenotnull(instance,
				mobile.getText().toString(), mobile, "手机号")
				&& Decidenull.decidenotnull(instance, code
						.getText().toString(), code, "验证码")
				&& Decidenull.decidenotnull(instance,
						password.getText().toString(), password, "新密码")
				&& Decidenull.decidenotnull(instance,
						rePassword.getText().toString(), rePassword,
						"确认密码")) {
			CustomProgressDialog.startProgressDialog(instance);
			// The username comes from shared preferences and falls back to "" when it is not
			// stored.
			Datalib.getInstance().ChangePWD(instance,
					getShared().getString("username", ""),
					mobile.getText().toString(),
					code.getText().toString(),
					password.getText().toString(),
					rePassword.getText().toString(), new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							MsgTip mtp=(MsgTip)msg.obj;
							// A flag other than 0 or 1 shows nothing, but the dialog below is
							// still stopped.
							if (mtp.code==0) {
							    WcToast.Shortshow(instance, R.string.net_error);
							} else {
							   switch (mtp.flag) {
								case 0:
									new PopupWindows(instance, mobile,
											mtp.msg);
									break;
								case 1:
									WcToast.Longshow(instance, "密码修改成功");
									// The screen closes only on success; on failure the inputs
									// stay for another try.
									ResetPasswordActivity.this.finish();
									break;
								}
							}
							// Runs on every branch, so the progress dialog never stays open after
							// a reply.
							CustomProgressDialog.stopProgressDialog();
						}
					});
		}
	}
	private void Sms() {
		// Only the length is checked; any other length gets a toast and sends no request.
		if (mobile.getText().toString().length() == 11) {
			String username = getShared().getString("username", "");
			CustomProgressDialog.startProgressDialog(instance);
			Datalib.getInstance().Sms(instance,
					username, mobile.getText().toString(),
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							MsgTip rspObj = (MsgTip) msg.obj;
							if (rspObj.code != 0) {
								switch (rspObj.flag) {
								case 0:
									new PopupWindows(instance, mobile,
											rspObj.msg);
									break;
								case 1:
									// The countdown starts only when the send succeeds, so after a
									// failure the button can be pressed again at once.
									time.start();
									WcToast.Longshow(instance, "获取成功，请稍等");
									break;
								}
							} else {
								WcToast.Shortshow(instance, R.string.net_error);
							}
							CustomProgressDialog.stopProgressDialog();
						}
					});
		} else {
			WcToast.Longshow(instance, "请输入正确的手机号码");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			Submit();
			break;
		case R.id.getcode:
			Sms();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开页面时停止倒计时，不再改动已关闭页面的按钮
		time.cancel();
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getcode.setText("获取验证码");
			// Restores the button's look and makes it clickable again once the countdown ends.
			getcode.setClickable(true);
			getcode.setBackgroundResource(R.drawable.circle_layout_onclick_redtowhite);
			XmlResourceParser xrp = getResources().getXml(
					R.color.text_color_whitetoblue);
			try {
				// The text colour is built from an XML colour list; a parse failure keeps the blue
				// colour and still closes the parser.
				ColorStateList csl = ColorStateList.createFromXml(
						getResources(), xrp);
				getcode.setTextColor(csl);
			} catch (Exception e) {
			}
			xrp.close();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick reapplies the locked style and colour.
			getcode.setClickable(false);
			getcode.setBackgroundResource(R.drawable.button_circle_white_style);
			getcode.setTextColor(getResources().getColor(R.color.blue));
			// Integer division drops the fraction, so 42500 ms left shows as 42.
			getcode.setText("获取验证码(" + millisUntilFinished / 1000 + "秒)");
		}
	}
}
