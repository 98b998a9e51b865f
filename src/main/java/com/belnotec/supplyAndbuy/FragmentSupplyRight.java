/*
 * Shows a supplier's contact card built from a JSON string passed in the fragment arguments under
 * "info". onCreateView inflates the layout and keeps the activity and arguments. initLayout then
 * binds five text rows and two divider views and calls initData to fill them. The mobile,
 * telephone and address rows get tap handlers, or are hidden, depending on whether each value is
 * empty.
 */
package com.belnotec.supplyAndbuy;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnotec.activity.R;
import com.belnotec.base.BaseFragment;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.WcIntent;
import com.belnotec.widget.ColorTextView;

import org.json.JSONObject;

public class FragmentSupplyRight extends BaseFragment {
	private View v;
	private Activity instance;
	private ColorTextView text1, text2, text3, text4, text5;
	private View text4_view, text5_view;
	private Bundle bundle = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_supplyright, container, false);
		instance = getActivity();
		// Must be assigned before initLayout runs, because initData reads "info" from these
		// arguments.
		bundle = getArguments();
		initLayout();
		return v;
	}

	private void initLayout() {
		text1 = (ColorTextView) v.findViewById(R.id.text1);
		text2 = (ColorTextView) v.findViewById(R.id.text2);
		text3 = (ColorTextView) v.findViewById(R.id.text3);
		text4 = (ColorTextView) v.findViewById(R.id.text4);
		text5 = (ColorTextView) v.findViewById(R.id.text5);
		text4_view = v.findViewById(R.id.text4_view);
		text5_view = v.findViewById(R.id.text5_view);
		initData();
	}

	private void initData() {
		String info = bundle.getString("info");
		JSONObject jsonObject = Datalib.GetObjByJson(info);
		// JSONObject.getString throws when a key is absent, so the first missing key stops filling
		// and the later rows keep their inflated content.
		try {

			text1.setMidColor("公司名称：", jsonObject.getString("company"), "",
					15, 0, 0);

			text2.setMidColor("联  系  人：", jsonObject.getString("truename"), "",
					15, 0, 0);
			String mobile = jsonObject.getString("mobile");
			// An empty mobile gets placeholder text and no tap handler; otherwise a dialer
			// listener is attached to the row.
			if (Decidenull.decideisnull(mobile)) {
				mobile = "号码尚未填写     ";
			} else {
				// Copied into a final local because the listener captures it, while mobile is
				// reassigned in the other branch.
				final String phonenumber=mobile;
				text3.setTextListener(2, new View.OnClickListener() {
					public void onClick(View v) {
						WcIntent.startCallActivity(instance, phonenumber);
					}
				});
			}
			// Runs after either branch, so the row shows the number or the placeholder, with
			// trailing spaces appended.
			text3.setMidColor("联系号码：", mobile + "     ", "", 15,
					getResources().getColor(R.color.blue), 2);
			final String username = jsonObject.getString("username");
			// The card icon and the CardActivity link, which carries the username, go on the same
			// mobile row and only when a username exists.
			if (Decidenull.decidenotnull(username)) {

				text3.setTextImage(3, R.drawable.icon_vcard);
				text3.setTextListener(3, new View.OnClickListener() {
					public void onClick(View v) {
						WcIntent.startActivity(instance, CardActivity.class,
								username);
					}
				});
			}
			String telephone = jsonObject.getString("telephone");
			// An empty value hides both the row and its paired divider, so no stray separator
			// remains; the address branch below does the same.
			if (Decidenull.decideisnull(telephone)) {
				text4.setVisibility(View.GONE);
				text4_view.setVisibility(View.GONE);
			} else {
				text4.setMidColor("联系电话：", telephone + "     ", "", 15,
						getResources().getColor(R.color.blue), 2);
				text4.setTextListener(2, new View.OnClickListener() {
					public void onClick(View v) {
						WcIntent.startCallActivity(instance, telephone);
					}
				});
			}
			String address = jsonObject.getString("address");
			if (Decidenull.decideisnull(address)) {
				text5.setVisibility(View.GONE);
				text5_view.setVisibility(View.GONE);
			} else
				text5.setMidColor("公司地址：", address + "     ", "", 15,
						getResources().getColor(R.color.black), 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
