/*
 * Shows a text page that Datalib.Page fetches with the "MScredits" key the first time the tab
 * becomes visible, and renders the returned string as HTML in a single TextView. Flag 0 shows the
 * server message as a toast, code 0 shows the network error, and the progress dialog is stopped in
 * every case.
 */
package com.belnotec.vipcenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnotec.activity.R;
import com.belnotec.base.BaseFragment;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcToast;

public class FragmentIntegralThird extends BaseFragment {

	private View v;
	
	private Activity instance;
	
	/**
	 * Cleared after the first visible call so the page is fetched only once per fragment instance.
	 */
	public boolean isFirstIn = true;
	private TextView info;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_integral_third, container, false);
		
		instance = getActivity();
		
		initLayout();
		return v;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && isFirstIn) {
			initData();
			isFirstIn = false;
	    }
	}

	private void initLayout() {
		info= (TextView) v.findViewById(R.id.info);
		
	}
	
	private void initData(){
		CustomProgressDialog.startProgressDialog(instance);
		Datalib.getInstance().Page(instance,"MScredits",new Handler() {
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
						// Html.fromHtml turns the returned markup into styled text before it is
						// set.
						info.setText(Html.fromHtml(mtp.msg));
						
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
	}


}
