/*
 * Collects a contact name, a phone number and request text, and submits them as an entrustment for
 * one item. The intent supplies three strings: a type, an item id, and a label that is quoted
 * inside the prefilled request text. onResume fills the name and phone from the cached login JSON.
 * The back button closes the screen, the contact button starts a call to a number from resources,
 * and the submit button checks the fields and posts them through Datalib, finishing the activity
 * on success. Without a stored username, submit sends the user to the login screen instead.
 */
package com.belnotec.supplyAndbuy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belnotec.activity.R;
import com.belnotec.activity.RegisterLoginActivity;
import com.belnotec.base.BaseActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;

import org.json.JSONException;
import org.json.JSONObject;

public class EntrustActivity extends BaseActivity implements View.OnClickListener {
    private Button contract;
    private Activity instance;
    private EditText truename, mobile, content;
    private String itemid = "";
    /**
     * Kept as the raw extra string and sent unchanged as the request's type; it is null if the
     * extra is absent.
     */
    private String type = "";
    private String index = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_entrust);
	instance = this;
	Intent intent = getIntent();
	type = intent.getStringExtra("Info");
	itemid = intent.getStringExtra("Info2");
	index = intent.getStringExtra("Index");
	initLayout();
    }

    private void initLayout() {
	findViewById(R.id.back).setOnClickListener(this);
	contract = (Button) findViewById(R.id.contract);
	contract.setText("联系交易员 JR17 ");
	contract.setOnClickListener(this);
	findViewById(R.id.entrust).setOnClickListener(this);
	truename = (EditText) findViewById(R.id.truename);
	mobile = (EditText) findViewById(R.id.mobile);
	content = (EditText) findViewById(R.id.content);
	// Prefills the request with the label from "Index" placed inside the quotation marks; the user
	// may edit it before sending.
	content.setText("我对“" + index + "”很感兴趣请帮我尽快联系！");
    }

    @Override
    public void onClick(View v) {
	int id = v.getId();
	switch (id) {
	case R.id.back:
	    finish();
	    break;
	case R.id.entrust:
	    submit();
	    break;
	case R.id.contract:
	    WcIntent.startCallActivity(instance,
		    getString(R.string.boss_mobile));
	    break;
	default:
	    break;
	}
    }

    private void submit() {
	String username = getShared().getString("username", "");
	if (Decidenull.decidenotnull(username)) {
	    // The three checks run in order and && stops at the first empty field, so only that one is
	    // reported and nothing is sent.
	    if (Decidenull.decidenotnull(instance, truename.getText()
		    .toString(), truename, "联系人")
		    && Decidenull.decidenotnull(instance, mobile.getText()
			    .toString(), mobile, "联系号码")
		    && Decidenull.decidenotnull(instance, content.getText()
			    .toString(), content, "详细要求")) {
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().EntrustChat(instance, username, type,
			itemid, truename.getText().toString(),
			mobile.getText().toString(),
			content.getText().toString(), new Handler() {
			    public void handleMessage(Message msg) {
				super.handleMessage(msg);
				MsgTip mtp = (MsgTip) msg.obj;
				// Code 0 means no usable reply. Flag 0 shows the server message and keeps the form
				// open; flag 1 shows the message and closes the screen.
				if (mtp.code != 0) {
				    switch (mtp.flag) {
				    case 0:
					WcToast.Longshow(instance, mtp.msg);
					break;
				    case 1:
					WcToast.Shortshow(instance, mtp.msg);
					finish();
					break;
				    }
				} else {
				    WcToast.Shortshow(instance, R.string.net_error);
				}
				CustomProgressDialog.stopProgressDialog();
			    }

			});
	    }
	} else {
	    WcToast.Shortshow(instance, getString(R.string.login));
	    WcIntent.startActivity(instance, RegisterLoginActivity.class);
	}
    }

    @Override
    public void onResume() {
	super.onResume();
	// Runs after onCreate and again on every return to the screen, e.g. after logging in, so the
	// fields pick up the saved profile; it overwrites whatever was typed in them.
	if (!getShared().getString("logininfo", "").equals("")) {
	    JSONObject strJson = Datalib.GetObjByJson(getShared().getString(
		    "logininfo", ""));
	    try {
		truename.setText(strJson.getString("truename"));
		mobile.setText(strJson.getString("mobile"));
	    } catch (JSONException e) {
		e.printStackTrace();
	    }
	}
    }

}
