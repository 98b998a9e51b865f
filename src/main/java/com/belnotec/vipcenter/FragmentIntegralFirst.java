/*
 * Runs the first tab of IntegralActivity, which shows the user's points and cash value and sends a
 * request to exchange points for a bank payout. The bank list is fetched once, 200 ms after the
 * tab first becomes visible. Its response also fills the two summary texts from the fragment
 * arguments and fills the bank spinner. Submit checks the stored staff value and the four fields,
 * compares the entered number with the parsed points, and then calls CreditApply, closing the host
 * activity on success.
 */
package com.belnotec.vipcenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnotec.activity.R;
import com.belnotec.base.BaseFragment;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.SpinnerData;
import com.belnotec.tools.WcToast;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentIntegralFirst extends BaseFragment implements View.OnClickListener{
	
	private View v;
	
	private Activity instance;
	
	private TextView integral;//当前积分
	private TextView integral2;//可兑换金额
	private EditText credit;//兑换数值
	private EditText name;//收款人姓名
	private EditText account;//收款账号
	private Spinner banklist;//收款银行
	/**
	 * Upper bound used in Submit; it stays 0 until the bank-list response parses the arguments, so
	 * until then any positive entry is rejected.
	 */
	private int creditInfo=0;//积分信息
	private int money=0;
	
	/**
	 * Cleared on the first visible call so the bank list is requested only once per fragment
	 * instance.
	 */
	public boolean isFirstIn = true;
	
	/**
	 * Carries the "credit" and "money" strings that IntegralActivity's adapter puts in when it
	 * creates this page.
	 */
	private Bundle bundle=null;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_integral_first, container, false);
		
		instance = getActivity();
		bundle = getArguments();
		
		initLayout();
		return v;
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isFirstIn) {
			// isFirstIn is cleared at once, not when the delayed task runs, so another visibility
			// change within the 200 ms does not queue a second request.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					getBanklist();
				}
			}, 200);
			isFirstIn = false;
	    }
	}

	private void initLayout() {
		v.findViewById(R.id.submit).setOnClickListener(this);
		
		integral= (TextView) v.findViewById(R.id.integral);
		integral2= (TextView) v.findViewById(R.id.integral2);
		credit= (EditText) v.findViewById(R.id.credit);
		name= (EditText) v.findViewById(R.id.name);
		account= (EditText) v.findViewById(R.id.account);
		banklist= (Spinner) v.findViewById(R.id.banklist);
	}
	
	private void getBanklist() {
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().BankList(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				MsgTip mtp = (MsgTip) msg.obj;
				// Code 0 is the network-error branch: it shows net_error and finishes the host
				// activity. Flag 0 shows the server message, and flag 1 carries the bank JSON.
				if (mtp.code != 0) {
					switch (mtp.flag) {
					case 0:
						WcToast.Shortshow(instance, mtp.msg);
						break;
					case 1:
						try {
							// Both values arrive as strings from IntegralActivity's "Info" and
							// "Info2" extras. A missing or non-numeric value throws and is caught
							// below: a value parsed before it is kept (credit comes first), and
							// the texts and the spinner are left unset.
							creditInfo = Integer.parseInt(bundle.getString("credit"));
							money = Integer.parseInt(bundle.getString("money"));
							
							integral.setText("您当前积分："+creditInfo+"分");
							integral2.setText("可换金额："+money+"元");
							
							JSONArray jsonArray=Datalib.GetArrByJson(mtp.msg);
							int len=jsonArray.length();
							String[] def=new String[len];
							String[] bank=new String[len];
							for (int i=0; i<len; i++) {
								try {
									JSONObject item =jsonArray.getJSONObject(i);
									def[i]="0";
									bank[i]=item.getString("bank");
									
									// Bind runs after each item, so the spinner is rebound with
									// arrays whose later slots are still unfilled until the last
									// pass.
									Bind(def,bank,banklist);
									
								} catch (Exception e) {
									e.printStackTrace();
									// A failing item ends the loop, and the spinner keeps whatever
									// the last Bind call gave it.
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							
						}
						break;

					default:
						break;
					}
				} else {
					WcToast.Shortshow(instance, R.string.net_error);
					instance.finish();
				}
				
				// Runs after every branch, including after the network-error branch has finished
				// the activity.
				CustomProgressDialog.stopProgressDialog();
			}
		});
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.submit:
			Submit();
			break;
		default:
			break;
		}
	}
	
	//提交申请
	private void Submit() {
		// Only a stored staff value of 3 may apply; when the key is absent the default 1 takes the
		// else branch.
		if (getShared().getInt("staff", 1)==3) {
			String username = getShared().getString("username", "");
			// Before the bank list has loaded, or when it failed, nothing is selected.
			SpinnerData sd = (SpinnerData) banklist.getSelectedItem();
			String bank=sd == null ? null : sd.getValue();
			
			// The && chain checks the fields in this order and stops at the first one
			// decidenotnull rejects, so at most one field is flagged per tap.
			if (Decidenull.decidenotnull(instance, credit.getText().toString(), credit, "兑换数值")
					&& Decidenull.decidenotnull(instance, name.getText().toString(), name, "收款人姓名")
					&& Decidenull.decidenotnull(instance, bank, banklist, "收款银行")
					&& Decidenull.decidenotnull(instance, account.getText().toString(), account, "收款账号")) {
				
				// The entered value is compared in points with creditInfo: with 300 points,
				// entering 500 shows the warning, while 300 goes through.
				int number = Integer.parseInt(credit.getText().toString());
				if (number > creditInfo) {
					Decidenull.showWarningToast(instance, credit, "您输入的兑换数值大于可换金额", null);
				} else {
					// The credit string is sent exactly as typed. Flag 1 shows the message and
					// closes IntegralActivity, flag 0 only shows it, and no progress dialog is
					// shown for this request.
					Datalib.getInstance().CreditApply(username,credit.getText().toString(), bank, account.getText().toString(), name.getText().toString(), new Handler() {

						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							MsgTip mtp = (MsgTip) msg.obj;
							if (mtp.code != 0) {
								switch (mtp.flag) {
								case 0:
									WcToast.Shortshow(instance, mtp.msg);
									break;
								case 1:
									WcToast.Shortshow(instance, mtp.msg);
									instance.finish();
									break;

								default:
									break;
								}
							} else {
								WcToast.Shortshow(instance, R.string.net_error);
							}

						}
					});
				}

			}
		}else{
			WcToast.Longshow(instance, "您还不是信息员，请先注册为信息员");
		}

	}
}
