/*
 * Resets the password for the account named by the stored username and a mobile number typed on
 * this screen. The code button first requires the mobile field to hold exactly 11 characters, then
 * requests an SMS. Only a successful reply starts the 60-second TimeCount that locks the button.
 * Submit checks four fields in order and sends them to Datalib.ChangePWD. On success it clears the
 * stored session, marks the user logged out, opens the login screen, finishes this one, moves the
 * home pager to page 0 and disconnects the chat client.
 */
package com.belnotec.activity;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.belnotec.base.BaseActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;

import io.rong.imkit.RongIM;

public class ResetPasswordActivity extends BaseActivity implements OnClickListener {
	private TimeCount	time;
	private Button		getcode;
	private Activity	instance;
	/**
	 * Here mobile is an input field, not a String from the intent as on the registration screen.
	 */
	private EditText	mobile,code,password,rePassword;
	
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
		// Not started here. Sms starts it only after the server confirms the code was sent.
		time = new TimeCount(60000, 1000);
		getcode = (Button) findViewById(R.id.getcode);
		getcode.setOnClickListener(this);
		mobile = (EditText) findViewById(R.id.mobile);
		code = (EditText) findViewById(R.id.code);
		password = (EditText) findViewById(R.id.password);
		rePassword = (EditText) findViewById(R.id.rePassword);
	}
	private void Submit() {
		// The four checks run in nesting order, and the request is sent only when each returns
		// true. Whether the two passwords match is not checked here.
		if (Decidenull.decidenotnull(instance, mobile.getText().toString(), mobile, "手机号")) {
			if (Decidenull.decidenotnull(instance, code.getText().toString(), code, "验证码")) {
				if (Decidenull.decidenotnull(instance, password.getText().toString(), password, "新密码")) {
					if (Decidenull.decidenotnull(instance, rePassword.getText().toString(), rePassword, "确认密码")) {
						CustomProgressDialog.startProgressDialog(instance);
						Datalib.getInstance()
								.ChangePWD(instance, getShared().getString("username", ""), mobile.getText().toString(), code.getText().toString(),
										password.getText().toString(), rePassword.getText().toString(), new Handler() {
											public void handleMessage(Message msg) {
												super.handleMessage(msg);
												MsgTip mtp = (MsgTip) msg.obj;
												// A code of 0 is shown as a network error. Otherwise
												// flag 0 shows the server text in a popup at the
												// mobile field and flag 1 is success. Other flags do
												// nothing.
												if (mtp.code != 0) {
													switch (mtp.flag) {
														case 0:
															new PopupWindows(instance, mobile, mtp.msg);
															break;
														case 1:
															WcToast.Longshow(instance, "密码修改成功");
															// Clears the stored session. The login strings
															// below are set to empty and staff is reset to 1.
															getShared().edit().putString("username", "").commit();
															getShared().edit().putString("logininfo", "").commit();
															getShared().edit().putString("password", "").commit();
															getShared().edit().putString("mobilenumber", "").commit();
															getShared().edit().putString("lbsid", "").commit();
															getShared().edit().putInt("staff", 1).commit();
															getShared().edit().putString("rytoken", "").commit();
															BelnoTecApplication.LoginStatus = false; // 设置为未登陆
															// The login screen is started before this one
															// finishes, and the home pager and chat client are
															// reset after that.
															WcIntent.startActivity(instance, RegisterLoginActivity.class); // 跳转到登陆界面页面进行登陆
															ResetPasswordActivity.this.finish();
															/* 切换至首页 */
															HomepageActivity.viewPager.setCurrentItem(0);
															// 登出融云
															RongIM.getInstance().disconnect();															
															break;
													}
												} else {
													WcToast.Shortshow(instance, R.string.net_error);
												}
												// Runs after every outcome, including the success
												// path after finish has been called.
												CustomProgressDialog.stopProgressDialog();
											}
										});
					}
				}
			}
		}
	}
	private void Sms() {
		// Only the length is checked. Any 11 characters pass, and 10 or 12 characters show the
		// toast without sending anything.
		if(mobile.getText().toString().length()==11){
		String username = getShared().getString("username", "");
		CustomProgressDialog.startProgressDialog(instance);
		// This Sms call sends the stored username as well as the typed mobile number, unlike the
		// one on the registration screen.
		Datalib.getInstance().Sms(instance, username, mobile.getText().toString(), new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				MsgTip mtp = (MsgTip) msg.obj;
				if (mtp.code != 0) {
					switch (mtp.flag) {
						case 0:
							new PopupWindows(instance, mobile, mtp.msg);
							break;
						case 1:
							// The countdown starts only on success, so after a failed request the
							// button stays clickable and the user can try again at once.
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
		}else{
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

	/**
	 * onTick disables the button and shows the seconds left every second. onFinish enables it
	 * again with its selector text colour.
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
			// Runs after the try on both paths, so the parser is always closed.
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
