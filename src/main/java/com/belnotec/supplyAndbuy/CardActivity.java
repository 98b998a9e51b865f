/*
 * Shows a user's contact card for a username handed in through WcIntent. initData requests that
 * user's profile and, on reply, fills the name, position, company, fax, mobile, email and avatar.
 * Empty optional fields get placeholder text instead. Tapping a non-empty mobile number starts a
 * call. With an empty username no request is made, and the views keep their layout content.
 */
package com.belnotec.supplyAndbuy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnotec.activity.R;
import com.belnotec.base.BaseActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

// 名片
public class CardActivity extends BaseActivity implements OnClickListener {

	private Activity instance;
	private ImageView head;
	private TextView truename;
	private TextView position;
	private TextView company;
	private TextView fax;
	private TextView mobile;
	private TextView email;
	private String username = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card);
		instance = this;
		// Username passed by the opening screen through WcIntent; an empty value skips the profile
		// request in initData.
		username = WcIntent.getStringInfo(instance);
		initLayout();
	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		findViewById(R.id.back).setOnClickListener(this);
		head = (ImageView) findViewById(R.id.head);
		truename = (TextView) findViewById(R.id.truename);
		position = (TextView) findViewById(R.id.position);
		company = (TextView) findViewById(R.id.company);
		fax = (TextView) findViewById(R.id.fax);
		mobile = (TextView) findViewById(R.id.mobile);
		email = (TextView) findViewById(R.id.email);
		// initData runs last because its reply writes into the views found above.
		initData();
	}

	/**
	 * 获取用户信息
	 */
	private void initData() {
		if (Decidenull.decidenotnull(username)) {
			CustomProgressDialog.startProgressDialog(instance);
			// The dialog started here is stopped at the end of handleMessage on both the success
			// and the network-error path.
			Datalib.getInstance().UserInfo(instance,username, new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					MsgTip mtp = (MsgTip) msg.obj;
					// Code 0 means the request failed and shows net_error. Otherwise flag 0 shows
					// the server message and flag 1 carries the profile JSON.
					if (mtp.code != 0) {
						switch (mtp.flag) {
						case 0:
							WcToast.Longshow(instance, mtp.msg);
							break;
						case 1:
							// Declared final so the call listener can read the mobile number from
							// it when clicked.
							final JSONObject json = Datalib.GetObjByJson(mtp.msg);
							try {
								WcToast.l(" mtp.msg" + mtp.msg);
								// A missing key throws JSONException, which is caught below; the
								// fields after it, including the avatar, are then left unset.
								truename.setText(json.getString("truename"));
								if (Decidenull.decidenotnull(json.getString("position"))) {
									position.setText(json.getString("position"));
								}else{
									position.setText("职位信息尚未填写");
								}
								company.setText(json.getString("company"));
								if (Decidenull.decidenotnull(json.getString("fax"))) {
									fax.setText("传    真："+json.getString("fax"));
								}else{
									fax.setText("传    真：尚未设置");
								}
								if (Decidenull.decidenotnull(json.getString("mobile"))) {
									mobile.setText("手机号："+json.getString("mobile"));
									// The listener is attached only when a number exists, so the
									// placeholder text is not clickable.
									mobile.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											// The number is read again from the JSON at click
											// time, so the JSONException must be handled inside
											// the listener.
											try {
												WcIntent.startCallActivity(
														instance,json.getString("mobile"));
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
								}else{
									mobile.setText("手机号：尚未填写");
								}
								if (Decidenull.decidenotnull(json.getString("email"))) {
									email.setText("邮    箱："+json.getString("email"));
								}else{
									email.setText("邮    箱：尚未设置");
								}
								ImageLoader
										.getInstance()
										.displayImage(
												json.getString("avatar"),
												head);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							break;
						}
					} else {
						WcToast.Shortshow(instance, R.string.net_error);
					}
					CustomProgressDialog.stopProgressDialog();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back:
			finish();
			break;
		}
	}

	private void setFavorite() {

		getShared().getString("username", "");

	}

}
