/*
 * Supply list page: loads pages of "sellInfo" items into listItems, which the adapter displays
 * directly, and opens SupplyInfoActivity for a tapped row. The first load waits until the page is
 * first shown. Pull-to-refresh restarts at page 1 with an empty list, and pull-up asks for the
 * next page, each reply appending its rows. Every request opens the progress dialog, and its
 * handler always closes it.
 */
package com.belnotec.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.belnotec.adapter.FragmentShopFirstListViewAdapter;
import com.belnotec.base.BaseFragment;
import com.belnotec.supplyAndbuy.SupplyInfoActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.XListView;
import com.belnotec.widget.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 第二个: the supply list (供应), paged from the server; a row opens the supply's details.
 */
public class FragmentSecond extends BaseFragment implements IXListViewListener {
	private Activity instance;
	/**
	 * True until the page has been shown once; it guards the single automatic load.
	 */
	private boolean isFirstIn = true;
	private View v;
	private XListView mListView;
	/**
	 * Shared with the adapter, so rows added here show after notifyDataSetChanged; it is cleared
	 * but never replaced.
	 */
	private ArrayList<Map<String, Object>> listItems;
	private FragmentShopFirstListViewAdapter adapter = null;
	/**
	 * 1-based page number, sent as a string, e.g. "3" for the third page.
	 */
	private int currentPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_second, container, false);
		instance = getActivity();
		initLayout();
		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Data loads the first time the page becomes visible.
		if (isVisibleToUser && isFirstIn) {
			initData();
			isFirstIn = false;
		}
	}

	private void initLayout() {
		mListView = (XListView) v.findViewById(R.id.fragment_second_supplylist);
		// setHeader adds the list header that shifts item positions by one in onItemClick.
		mListView.setHeader();
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		listItems = new ArrayList<Map<String, Object>>();
		// 2 selects supply rows; these rows carry no applyNumber or totime, so RowBinder hides
		// those lines.
		adapter = new FragmentShopFirstListViewAdapter(instance, listItems, 2);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position counts the list header
				WcIntent.startActivityForResult(instance,
						SupplyInfoActivity.class, "others", listItems
								.get(position - 1).get("itemid").toString());
			}
		});
	}

	private void initData() {
		CustomProgressDialog.startProgressDialog(instance);
		// The two empty strings leave the other filter arguments unset.
		Datalib.getInstance().Lists(instance, "sellInfo", currentPage + "", "", "",
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						MsgTip mtp = (MsgTip) msg.obj;
						// flag 0 shows the server message and turns load-more off until onRefresh.
						if (mtp.code != 0) {
							switch (mtp.flag) {
							case 0:
								WcToast.Longshow(instance, mtp.msg);
								mListView.setPullLoadEnable(false);
								break;
							case 1:
								try {
									JSONArray jsonArray = Datalib.GetArrByJson(mtp.msg);
									int length = jsonArray.length();
									// An empty array adds nothing and leaves load-more enabled.
									for (int i = 0; i < length; i++) {
										JSONObject item = jsonArray.getJSONObject(i);
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("title", item.getString("title"));
										map.put("itemid", item.getString("itemid"));
										map.put("thumb", item.getString("thumb"));
										// E.g. stock "12" shows as 库存：12, and price1 "10" with
										// price2 "20" shows as ￥10~20.
										map.put("amount", "库存：" + item.getString("stock"));
										map.put("price", "￥" + item.getString("price1")
												+ "~" + item.getString("price2"));
										listItems.add(map);
									}
									adapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
						} else {
							WcToast.Shortshow(instance, R.string.net_error);
						}
						// Reached on every path, so the dialog opened in initData always closes.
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
		currentPage = 1;
		// Emptied before the request, so old rows vanish at once and page 1 is not appended after
		// them.
		listItems.clear();
		adapter.notifyDataSetChanged();
		// Undoes the switch-off made by a flag-0 answer.
		mListView.setPullLoadEnable(true);
		initData();
		// The indicators close at once, and the progress dialog covers the wait.
		onStopLoad();
	}

	@Override
	public void onLoadMore() {
		// Raised before the request and kept whatever the answer, so the next load-more asks for
		// the page after this one.
		currentPage++;
		initData();
		onStopLoad();
	}
}
