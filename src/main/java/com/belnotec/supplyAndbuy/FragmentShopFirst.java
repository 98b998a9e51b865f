/*
 * Lists products in a pull-to-refresh list for the username passed in the fragment arguments. The
 * first page arrives in the arguments as a JSON string and is parsed into listItems the first time
 * the fragment becomes visible. Refreshes and later pages come from a paged Datalib request driven
 * by currentPage. Both paths build rows with the same keys into the listItems list the adapter
 * reads. Tapping a row opens SupplyInfoActivity with that row's item id and the username.
 */
package com.belnotec.supplyAndbuy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belnotec.activity.R;
import com.belnotec.adapter.FragmentShopFirstListViewAdapter;
import com.belnotec.base.BaseFragment;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentShopFirst extends BaseFragment implements
	XListView.IXListViewListener {
    /**
     * Public flag that limits the argument parse to the first time the fragment is shown; it is
     * cleared as soon as the parse is scheduled, not after the parse runs.
     */
    public boolean isFirstIn = true;
    private Activity instance;
    private View v;
    private ArrayList<Map<String, Object>> listItems;
    private XListView mListView;
    private Map<String, Object> map;
    private String username = "";
    private String listInfo = "";
    private String type = "";
    private FragmentShopFirstListViewAdapter adapter = null;
    private int currentPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	v = inflater.inflate(R.layout.fragment_shop_first, container, false);
	instance = getActivity();
	// initLayout only needs the inflated view and the activity, so the arguments can be read after
	// it; the click listener reads username only when a row is tapped.
	initLayout();
	username = getArguments().getString("Info");
	listInfo = getArguments().getString("Info2");
	type = getArguments().getString("type");
	return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
	super.setUserVisibleHint(isVisibleToUser);
	if (isVisibleToUser) {

	    if (isFirstIn) {
		// The parse is posted with a 200 ms delay on a Handler bound to the calling thread's
		// looper, so it runs later on that same thread and can touch the adapter.
		new Handler().postDelayed(new Runnable() {

		    @Override
		    public void run() {
			try {
			    // An empty argument string adds nothing, and the list stays empty until a refresh.
			    if (Decidenull.decidenotnull(listInfo)) {
				JSONArray jsonArray = Datalib
					.GetArrByJson(listInfo);
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
				    JSONObject item = jsonArray.getJSONObject(i);
				    map = new HashMap<String, Object>();
				    map.put("title", item.getString("title"));
				    map.put("applyNumber", "起订量："
					    + item.getString("minamount"));
				    map.put("itemid", item.getString("itemid"));
				    map.put("thumb", item.getString("thumb"));
				    map.put("amount",
					    "单位：" + item.getString("unit"));
				    map.put("totime",
					    "地区：" + item.getString("district"));
				    map.put("price",
					    "￥" + item.getString("price"));
				    listItems.add(map);
				}
				adapter.notifyDataSetChanged();
				// Page 1 came with the arguments; currentPage stays 1, so load-more asks for 2.
			    }
			} catch (Exception e) {
			    // A single try wraps the whole loop, so a bad item drops that item and every later
			    // one, and also skips notifyDataSetChanged for rows already added.
			    e.printStackTrace();
			}

		    }
		}, 200);
		isFirstIn = false;
	    }
	}
    }

    private void initLayout() {
	mListView = (XListView) v.findViewById(R.id.fragment_first_listview);
	mListView.setHeader();
	mListView.setPullRefreshEnable(true);
	mListView.setPullLoadEnable(true);
	mListView.setXListViewListener(this);
	listItems = new ArrayList<Map<String, Object>>();
	adapter = new FragmentShopFirstListViewAdapter(instance, listItems, 2);
	mListView.setAdapter(adapter);
	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position,
		    long id) {
		Intent intent = new Intent(instance, SupplyInfoActivity.class);
		intent.putExtra("Info", "others");
		// positions are shifted by one for the list header
		intent.putExtra("Info2",
			listItems.get(position - 1).get("itemid").toString());
		intent.putExtra("elseInfo", username);
		intent.putExtra("type", "9juren");
		startActivity(intent);
	    }
	});
    }

    /**
     * There is no username check here; the value from the arguments is sent as is, together with
     * currentPage.
     */
    private void get9jurenInfo() {
	CustomProgressDialog.startProgressDialog(instance);
	Datalib.getInstance().Com9juren(username, "9juren", currentPage + "",
		new Handler() {
		    public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MsgTip mtp = (MsgTip) msg.obj;
			if (mtp.code != 0) {
			    switch (mtp.flag) {
			    case 0:
				WcToast.Longshow(instance, mtp.msg);
				break;
			    case 1:
				// The reply is an object whose "list" field holds the rows as a JSON string, which
				// is parsed a second time into an array.
				JSONObject object = Datalib.GetObjByJson(mtp.msg);
				try {
				    JSONArray jsonArray = Datalib
					    .GetArrByJson(object
						    .getString("list"));
				    // An empty page only shows a notice; pull-to-load stays on, so further pulls
				    // keep asking for higher pages.
				    if (jsonArray.length() == 0) {
					WcToast.Longshow(instance, "没有更多信息");
				    }
				    int length = jsonArray.length();
				    for (int i = 0; i < length; i++) {
					JSONObject item = jsonArray
						.getJSONObject(i);
					map = new HashMap<String, Object>();
					map.put("title",
						item.getString("title"));
					map.put("applyNumber",
						"起订量："
							+ item.getString("minamount"));
					map.put("itemid",
						item.getString("itemid"));
					map.put("thumb",
						item.getString("thumb"));
					map.put("amount",
						"单位："
							+ item.getString("unit"));
					map.put("totime",
						"地区："
							+ item.getString("district"));
					map.put("price",
						"￥"
							+ item.getString("price"));
					listItems.add(map);
				    }
				    adapter.notifyDataSetChanged();
				} catch (JSONException e) {
				    e.printStackTrace();
				    break;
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

    private void onStopLoad() {
	mListView.stopRefresh();
	mListView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
	// Resets to page 1 and drops every row, including those parsed from the arguments, because the
	// request fetches page 1 again.
	currentPage = 1;
	listItems.clear();
	adapter.notifyDataSetChanged();
	mListView.setPullLoadEnable(true);
	get9jurenInfo();
	// The indicators stop as soon as the request is sent; the progress dialog stays up until the
	// reply.
	onStopLoad();
    }

    @Override
    public void onLoadMore() {
	// Advanced before the request and not rolled back on failure, so after a failed load-more the
	// next pull asks for the page after it.
	currentPage++;
	get9jurenInfo();
	onStopLoad();
    }

}
