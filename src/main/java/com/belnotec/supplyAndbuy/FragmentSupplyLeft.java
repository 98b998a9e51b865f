/*
 * Shows one product's attributes as labelled rows and handles adding it to favorites. onCreateView
 * reads the info JSON, type and itemid. setInfo then fills five rows and hides view6 to view12
 * when type is non-empty, or fills twelve rows when it is empty. type also picks the source string
 * "9juren" or "sell" that addfavorite sends with itemid. Adding a favorite needs a stored
 * username; without one, the user is sent to login instead.
 */
package com.belnotec.supplyAndbuy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belnotec.activity.R;
import com.belnotec.activity.RegisterLoginActivity;
import com.belnotec.base.BaseFragment;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.ColorTextView;

import org.json.JSONObject;

public class FragmentSupplyLeft extends BaseFragment {

	private Activity instance;
	private View v;
	private ColorTextView text1, text2, text3, text4, text5, text6, text7, text8, text9, text10, text11, text12;
	/**
	 * Containers hidden in the short five-row layout.
	 */
	private View view6, view7, view8, view9, view10, view11, view12;
	private Button shoucang;
	/**
	 * Set in setInfo and sent with the favorite request.
	 */
	private String source = "";
	private String type = "" ;  //9juren  775m
	private String info =""; // 页面信息
	private String itemid ="";  //商品ID
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_supplyleft, container, false);
		instance = getActivity();
		Bundle bundle = getArguments();
		info = bundle.getString("info");
		type = bundle.getString("type");  //9juren  775m
		itemid = bundle.getString("itemid");
		initLayout();
		return v;
	}

	private void initLayout() {
			text1 = (ColorTextView) v.findViewById(R.id.text1);
			text2 = (ColorTextView) v.findViewById(R.id.text2);
			text3 = (ColorTextView) v.findViewById(R.id.text3);
			text4 = (ColorTextView) v.findViewById(R.id.text4);
			text5 = (ColorTextView) v.findViewById(R.id.text5);
			text6 = (ColorTextView) v.findViewById(R.id.text6);
			text7 = (ColorTextView) v.findViewById(R.id.text7);
			text8 = (ColorTextView) v.findViewById(R.id.text8);
			text9 = (ColorTextView) v.findViewById(R.id.text9);
			text10 = (ColorTextView) v.findViewById(R.id.text10);
			text11 = (ColorTextView) v.findViewById(R.id.text11);
			text12 = (ColorTextView) v.findViewById(R.id.text12);
			view6 = v.findViewById(R.id.view6);
			view7 = v.findViewById(R.id.view7);
			view8 = v.findViewById(R.id.view8);
			view9 = v.findViewById(R.id.view9);
			view10 = v.findViewById(R.id.view10);
			view11 = v.findViewById(R.id.view11);
			view12 = v.findViewById(R.id.view12);
			shoucang = (Button) v.findViewById(R.id.shoucang);
			setInfo();
	}

	//判断是9juren还是775m
	public void setInfo(){

		// Any non-empty type maps to "9juren", whatever its value.
		if(Decidenull.decidenotnull(type)){
			source = "9juren";
		}else{
			source = "sell";
		}
		final JSONObject jsonObj = Datalib.GetObjByJson(info);

		try {
			//属性设置
			if(Integer.parseInt(jsonObj.getString("isFavorite"))==0){
				shoucang.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						addfavorite();
					}
				});
			}else{
				shoucang.setText("已收藏");
			}

			if(Decidenull.decidenotnull(type))
			{
				// The same JSON keys are not used on both branches: this one reads price,
				// minamount and district, and the other reads price1, price2, moq and origin.
				text1.setMidColor("品        名：", jsonObj.getString("title"), "", 15f, 0, 0);
				text2.setMidColor("单        价：", jsonObj.getString("price"), "", 15f, 0, 0);
				text3.setMidColor("起订数量：", jsonObj.getString("minamount"), "", 15f, 0, 0);
				text4.setMidColor("产        地：", jsonObj.getString("district"), "", 15f, 0, 0);
				text5.setMidColor("详细描述：", jsonObj.getString("note"), "", 15f, 0, 0);

				// Hides the rows that only the twelve-field layout fills.
				view6.setVisibility(View.GONE);
				view7.setVisibility(View.GONE);
				view8.setVisibility(View.GONE);
				view9.setVisibility(View.GONE);
				view10.setVisibility(View.GONE);
				view11.setVisibility(View.GONE);
				view12.setVisibility(View.GONE);

			}else{
				text1.setMidColor("品        名：", jsonObj.getString("title"), "", 15f, 0, 0);
				text2.setMidColor("品        牌：", jsonObj.getString("brand"), "", 15f, 0, 0);
				text3.setMidColor("产        地：", jsonObj.getString("origin"), "", 15f, 0, 0);
				text4.setMidColor("型        号：", jsonObj.getString("model"), "", 15f, 0, 0);
				text5.setMidColor("规        格：", jsonObj.getString("spec"), "", 15f, 0, 0);
				text6.setMidColor("材        质：", jsonObj.getString("material"), "", 15f, 0, 0);
				text7.setMidColor("颜        色：", jsonObj.getString("color"), "", 15f, 0, 0);
				// With price1 "5" and price2 "8", the row shows "5~8".
				text8.setMidColor("价格区间：", jsonObj.getString("price1") + "~" + jsonObj.getString("price2"), "", 15f, 0, 0);
				text9.setMidColor("起订数量：", jsonObj.getString("moq"), "", 15f, 0, 0);
				text10.setMidColor("货源状态：", jsonObj.getString("stock"), "", 15f, 0, 0);
				text11.setMidColor("样        品：", jsonObj.getString("sample"), "", 15f, 0, 0);
				text12.setMidColor("详细描述：", jsonObj.getString("note"), "", 15f, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void addfavorite(){
		String username = getShared().getString("username", "");
		// An empty username sends no request; it shows the login prompt and opens
		// RegisterLoginActivity.
		if(Decidenull.decidenotnull(username)){
			CustomProgressDialog.startProgressDialog(instance);
			Datalib.getInstance().AddFavorite(instance, username, source, itemid, new Handler(){

				@Override
				public void handleMessage(final Message msg) {
					super.handleMessage(msg);
					MsgTip mtp = (MsgTip) msg.obj;
					// code 0 means a network error. flag 0 shows the server text, and flag 1 shows
					// it and marks the button as favorited. The dialog is stopped on every branch.
					if (mtp.code != 0) {
						switch (mtp.flag) {
						case 0:
							WcToast.Longshow(instance, mtp.msg);
							break;
						case 1:
							WcToast.Shortshow(instance, mtp.msg);
							shoucang.setText("已收藏");
							break;
						default:
							break;
						}
					} else {
						WcToast.Shortshow(instance, R.string.net_error);
					}
					CustomProgressDialog.stopProgressDialog();
				}

			});
		}else{
			WcToast.Shortshow(instance, getString(R.string.login));
			WcIntent.startActivity(instance, RegisterLoginActivity.class);
		}
	}

}
