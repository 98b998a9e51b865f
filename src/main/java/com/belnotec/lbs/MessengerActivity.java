/*
 * Profile screen for another user. It reads that user's name ("Info") and a distance ("Info2")
 * from the starting intent, then onCreate runs initLayout, which runs initData. initData sends the
 * name to Datalib.UserInfo, and its Handler fills the views from the JSON reply. The four buttons
 * go back, dial the mobile number taken from the reply, open TempEntrustActivity, or start a
 * private RongIM chat once login, chat-service and self-chat checks pass.
 */
package com.belnotec.lbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.belnotec.activity.BelnoTecApplication;
import com.belnotec.activity.R;
import com.belnotec.activity.RegisterLoginActivity;
import com.belnotec.base.BaseActivity;
import com.belnotec.imagesome.ImageViewNetwork;
import com.belnotec.imagesome.NetworkPhotoTask;
import com.belnotec.publish.TempEntrustActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.json.JSONException;
import org.json.JSONObject;

public class MessengerActivity extends BaseActivity implements View.OnClickListener {
	private Activity instance;
	/**
	 * Name of the profile being shown; it is sent in the info request and used as both the chat
	 * target id and the chat title.
	 */
	private String susername;
	/**
	 * Shown with the "米以内" suffix; if the extra is absent, string concatenation turns it into
	 * "null米以内".
	 */
	private String distanceinfo;
	private ImageViewNetwork head;
	private TextView name;
	private TextView credit;
	private TextView distance;
	private TextView workyear;
	private TextView nativePlace;
	/**
	 * Stays null until a flag-1 reply is parsed, so pressing call before then passes null to
	 * WcIntent.startCallActivity.
	 */
	private String mobile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messenger);
		instance = this;
		Intent intent = getIntent();
		susername = intent.getStringExtra("Info");
		distanceinfo = intent.getStringExtra("Info2");
		initLayout();
	}

	private void initLayout() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.call).setOnClickListener(this);
		findViewById(R.id.leaveMessage).setOnClickListener(this);
		findViewById(R.id.contact).setOnClickListener(this);
		head = (ImageViewNetwork) findViewById(R.id.head);
		name = (TextView) findViewById(R.id.name);
		credit = (TextView) findViewById(R.id.credit);
		distance = (TextView) findViewById(R.id.distance);
		distance.setText(distanceinfo+"米以内");
		workyear = (TextView) findViewById(R.id.workyear);
		nativePlace = (TextView) findViewById(R.id.nativePlace);
		initData();
	}

	/**
	 * Opens the progress dialog before the request. The handler closes it on every code/flag path,
	 * including flags other than 0 and 1, which otherwise do nothing.
	 */
	private void initData() {
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().UserInfo(instance, susername, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				MsgTip mtp  = (MsgTip) msg.obj; 
				// A zero code is treated as a network failure. For other codes, flag 0 carries a
				// message to show, and flag 1 carries the profile JSON in msg.
				if(mtp.code!=0){
					switch (mtp.flag) {
					case 0:
						WcToast.Longshow(instance, mtp.msg);
						break;
					case 1:
						JSONObject jsonObject = Datalib.GetObjByJson(mtp.msg);
						// A missing key stops at that point, so later views keep their previous
						// text. mobile is read first, so the call button still works.
						try {
			    			mobile = jsonObject.getString("mobile");
			    			NetworkPhotoTask task = NetworkPhotoTask.build();
			    			task.startDrawId = R.drawable.badnetdefaultimg;
			    			task.erroDrawId = R.drawable.badnetdefaultimg;
			    			task.url = jsonObject.getString("avatar");
			    			task.isSetRounded = true;
			    			head.setImageTask(task);
			    			name.setText(jsonObject.getString("msName"));
			    			credit.setText("积分："+jsonObject.getString("credit")+"分");
			    			workyear.setText(jsonObject.getString("workYear"));
			    			nativePlace.setText(jsonObject.getString("nativePlace"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					}
				}else{
					WcToast.Shortshow(instance, R.string.net_error);
				}
				CustomProgressDialog.stopProgressDialog();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.call://直接拨打电话
			WcIntent.startCallActivity(instance, mobile); 			
			break;
		case R.id.leaveMessage:
			WcIntent.startActivity(instance, TempEntrustActivity.class);
			break;
		case R.id.contact://联系对方
			// An empty default means no stored login, which sends the user to
			// RegisterLoginActivity.
			String username = getShared().getString("username", "");
			if (Decidenull.decidenotnull(username)) {
				// Chat is only attempted once the application reports that its chat service
				// initialised.
				if (BelnoTecApplication.isInit) {
					if (Decidenull.decidenotnull(susername)) {
						// Blocks a conversation with oneself by comparing the stored login name
						// with the profile name.
						if (!username.equals(susername)) {
							RongIM.getInstance().startConversation(
									instance,
									Conversation.ConversationType.PRIVATE,
									susername, susername);
						} else {
							WcToast.Longshow(instance, "不可以跟自己聊天哦你造吗？");
						}
					} else {
						WcToast.Longshow(instance, "获取聊天ID失败");
					}
				} else {
					WcToast.Longshow(instance, "聊天服务注册失败，请重启后再试");
				}
			} else {
				WcToast.Shortshow(instance, "请先登陆");
				WcIntent.startActivity(instance, RegisterLoginActivity.class);
			}
			break;
		}
	}
}
