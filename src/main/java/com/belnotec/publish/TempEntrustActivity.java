/*
 * Sends a temporary entrust request without requiring login: contact name, phone number and
 * requirement text must each be non-empty, and they are posted through Datalib along with the
 * stored username, which is "" when nobody has logged in. Every time the screen returns to the
 * front, onResume refills name and phone from stored login info, overwriting what was typed. A
 * successful reply shows the server's message and closes the screen.
 */
package com.belnotec.publish;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.belnotec.activity.R;
import com.belnotec.base.BaseActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  不需要用户登录，直接填写内容即可提交
 *  
 *  自动获取最近登陆者的手机号和名字。
 */
public class TempEntrustActivity extends BaseActivity implements View.OnClickListener{
	private Activity instance;
	private EditText truename,mobile,content;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tempentrust);
		this.instance = this;
		initLayout();
	}

	private void initLayout() {
		findViewById(R.id.back).setOnClickListener(this);//返回按钮
		findViewById(R.id.entrust).setOnClickListener(this);//提交委托信息
		truename = (EditText) findViewById(R.id.truename);
		mobile = (EditText) findViewById(R.id.mobile);
		content = (EditText) findViewById(R.id.content);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
			case R.id.back:
				finish();
				break;
			case R.id.entrust:
				submit();
				break;
		}
	}
	
	/**
	 * temporary entrust
	 */
	private void submit(){
		// Defaults to "" when no username is stored, and is sent as it is.
		String username = getShared().getString("username", "");
		// The && chain stops at the first empty field, so only that field is reported and nothing
		// is sent.
		if(Decidenull.decidenotnull(instance, truename.getText().toString(), truename, "联系人")
			 && Decidenull.decidenotnull(instance, mobile.getText().toString(), mobile, "联系号码")
			 && Decidenull.decidenotnull(instance, content.getText().toString(), content, "详细要求")){
				CustomProgressDialog.startProgressDialog(instance);
				Datalib.getInstance().TempEntrust(instance, username,content.getText().toString(),truename.getText().toString(),
						mobile.getText().toString(), new Handler(){
				public void handleMessage(Message msg){
					super.handleMessage(msg);
					MsgTip mtp = (MsgTip) msg.obj;
					// Code 0 is a network error; flag 0 shows the server's message and flag 1
					// shows it and finishes. The progress dialog is stopped in every case.
					if(mtp.code != 0){
						switch(mtp.flag){
				          	case 0:
				          		WcToast.Longshow(instance,mtp.msg);
				          		break;
				          	case 1:
				          		WcToast.Shortshow(instance,mtp.msg);
				          		finish();
				          		break;
					 }
				  }else{
					  WcToast.Shortshow(instance,R.string.net_error);
				  }
				  CustomProgressDialog.stopProgressDialog();	
				}
			});
		}
	}
	
	/**
	 * 每次回到这里的时候，都要自动获取登陆用户的手机号和姓名
	 */
	@Override
	public void onResume(){
		super.onResume();
		if(!getShared().getString("logininfo", "").equals("")){
			JSONObject strJson = Datalib.GetObjByJson(getShared().getString("logininfo", ""));
			try {
			// A missing truename key throws before mobile is set, leaving the phone field
			// unchanged.
			truename.setText(strJson.getString("truename"));
			mobile.setText(strJson.getString("mobile"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
