/*
 * Shows a pull-to-refresh product list for a user, seeded from arguments and then paged from the
 * server. onCreateView reads the username, a JSON seed list, type and source. The first time the
 * fragment becomes visible, setUserVisibleHint parses the seed list into listItems. Refresh and
 * load-more route by type to get775mInfo or get9jurenInfo, which append rows for the page in
 * currentPage to the same listItems the adapter displays. Tapping a row opens SupplyInfoActivity
 * with that row's itemid.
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
import android.widget.TextView;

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

public class FragmentShopSecond extends BaseFragment implements XListView.IXListViewListener{

	private XListView mListView;
	/**
	 * Public and true until the first visible call; once cleared, the seed list is never parsed
	 * again for this instance.
	 */
	public boolean isFirstIn = true;
	private View view = null;
	private TextView guess; //为你推荐

	private String username = "";
	private String listInfo = "";
	private String type = "";

	private Activity instance;
	private String source = "";    //来源是第一个页面推荐还是别的页面导航点进来的

	private FragmentShopFirstListViewAdapter adapter = null;
	private ArrayList<Map<String, Object>> listItems;
	private Map<String, Object> map; // 用于存放数据
	/**
	 * One-based page sent to the server; onRefresh resets it to 1 and onLoadMore increments it
	 * before requesting.
	 */
	private int currentPage = 1; // 设置当前列表页数（下拉刷新用）

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_shop_second, container, false);
		instance = getActivity();
		// instance must already be set here because initLayout passes it to the adapter and the
		// click intent.
		initLayout();
		// The arguments bundle must be non-null; these values are only used later, in callbacks
		// and paging requests.
		username = getArguments().getString("Info");
		listInfo = getArguments().getString("Info2");
		type = getArguments().getString("type");
		source = getArguments().getString("source");
		return view;
	}

	// 当Fragment被显示或者隐藏的时候，系统会调用这个方法
	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 当嵌套的Fragment显示的时候，并且是初次进入的时候才会自动刷新
		if (isVisibleToUser && isFirstIn) {
			// The runnable runs 200 ms later on the thread that created this Handler, and it uses
			// guess, listItems and adapter set up in onCreateView.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						// An empty seed adds no rows; any parse exception is printed and leaves
						// only the rows added before it.
						if (Decidenull.decidenotnull(listInfo)) {
							if (source.equals("recommend")) {   //第一个页面跳过来的才能显示为你推荐，否则就隐藏了
								guess.setVisibility(View.VISIBLE);
							}
							JSONArray jsonArray = Datalib.GetArrByJson(listInfo);
							int length = jsonArray.length();
							for (int i = 0; i < length; i++) {
								JSONObject j = jsonArray.getJSONObject(i);
								map = new HashMap<String, Object>();
								map.put("title", j.getString("title"));
								map.put("itemid", j.getString("itemid"));
								map.put("thumb", j.getString("thumb"));
								// Seed rows label stock with "状态：", while server pages use "库存：".
								map.put("amount", "状态："+j.getString("stock"));
								// With price1 "10" and price2 "20", the row shows "￥10~20".
								map.put("price", "￥" + j.getString("price1") + "~" + j.getString("price2"));
								listItems.add(map);
							}
							adapter.notifyDataSetChanged();
							// The seed is page 1; currentPage stays 1, so load-more asks for 2.

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}, 200);
			// Cleared right away rather than inside the runnable, so a second visible call within
			// the 200 ms delay does not queue another parse.
			isFirstIn = false;// 让其不再刷新
		}
	}

	private void initLayout() {
		mListView = (XListView) view.findViewById(R.id.fragment_second_listview);
		guess = (TextView) view.findViewById(R.id.guess);
		mListView.setHeader();
		mListView.setPullRefreshEnable(true);    //设置刷新和加载
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		listItems = new ArrayList<Map<String, Object>>();
		// The adapter holds the same listItems list, so every add or clear must be followed by
		// notifyDataSetChanged.
		adapter = new FragmentShopFirstListViewAdapter(instance, listItems, 2);        //初始化适配器对象
		mListView.setAdapter(adapter);

		// mListView的item点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent i = new Intent(instance, SupplyInfoActivity.class);
				i.putExtra("Info", "others");
				// Subtracts 1 so that position 1, the first row after the list header, maps to
				// listItems index 0.
				i.putExtra("Info2", listItems.get(position - 1).get("itemid").toString());
				i.putExtra("elseInfo", username);
				startActivity(i);
			}
		});
	}

//	775m
	private void get775mInfo() {
		CustomProgressDialog.startProgressDialog(instance);   //屏幕上层
		// The page is passed as a string, so page 2 is sent as "2"; the reply arrives as a MsgTip
		// in msg.obj.
		Datalib.getInstance().Com775(username, currentPage + "", new Handler(){

			@Override
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				MsgTip mtp = (MsgTip) msg.obj;
				// code 0 means a network error. Otherwise, flag 0 shows the server text and flag 1
				// parses the "list" array. The dialog is stopped on every branch.
				if (mtp.code != 0) {
					switch (mtp.flag) {
					case 0:
						WcToast.Longshow(instance, mtp.msg);
						break;
					case 1:
						JSONObject object1 = Datalib.GetObjByJson(mtp.msg);
						try {
							JSONArray jsonArray = Datalib.GetArrByJson(object1.getString("list"));
							// An empty page shows a no-more toast and adds nothing.
							if(jsonArray.length()==0){
								WcToast.Longshow(instance, "没有更多信息");
							}
							int length = jsonArray.length();
							for (int i = 0; i < length; i++) {
								JSONObject j = jsonArray.getJSONObject(i);
								map = new HashMap<String, Object>();
								map.put("title", j.getString("title"));
								map.put("itemid", j.getString("itemid"));
								map.put("thumb", j.getString("thumb"));
								map.put("amount", "库存：" + j.getString("stock") );
								map.put("price", "￥" + j.getString("price1") + "~" + j.getString("price2"));
								listItems.add(map);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
				} else {
					WcToast.Shortshow(instance, R.string.net_error);
				}
				CustomProgressDialog.stopProgressDialog();   //屏幕上层
			}

		});
	}


//	9juren
	private void get9jurenInfo() {
		CustomProgressDialog.startProgressDialog(instance);   //屏幕上层
		// Sends the fixed string "775m" as the second argument, along with the username and page.
		Datalib.getInstance().Com9juren(username, "775m", currentPage + "", new Handler(){

			@Override
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				MsgTip mtp = (MsgTip) msg.obj;
				if (mtp.code != 0) {
					switch (mtp.flag) {
					case 0:
						WcToast.Longshow(instance, mtp.msg);
						break;
					case 1:
						JSONObject object = Datalib.GetObjByJson(mtp.msg);
						try {
							String listJson = "";
							// Uses list775 when it has entries. Otherwise it falls back to the
							// recommend array and reveals the guess header.
							if(Datalib.GetArrByJson(object.getString("list775")).length()>0){
								listJson = object.getString("list775");
							}else{
								listJson = object.getString("recommend");
								guess.setVisibility(View.VISIBLE);
							}
							JSONArray jsonArray = Datalib.GetArrByJson(listJson);

							if(jsonArray.length()==0){
								WcToast.Longshow(instance, "没有更多信息");
							}
							int length = jsonArray.length();
							for (int i = 0; i < length; i++) {
								JSONObject j = jsonArray.getJSONObject(i);
								map = new HashMap<String, Object>();
								map.put("title", j.getString("title"));
								map.put("itemid", j.getString("itemid"));
								map.put("thumb", j.getString("thumb"));
								// Each row also carries the logged-in username from shared
								// preferences, or "" when none is stored.
								map.put("username", getShared().getString("username", "")); //用户名存入

								map.put("amount", "库存：" + j.getString("stock") );
								map.put("price", "￥" + j.getString("price1") + "~" + j.getString("price2"));
								listItems.add(map);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
				} else {
					WcToast.Shortshow(instance, R.string.net_error);
				}
				CustomProgressDialog.stopProgressDialog();   //屏幕上层
			}

		});
	}

	private void onStopLoad() { // 刷新完成
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// The page is reset and the rows are cleared before requesting, so refreshed results
		// replace the list rather than append to it.
		currentPage = 1;
		listItems.clear();
		adapter.notifyDataSetChanged();
		mListView.setPullLoadEnable(true);
		// Any type other than "775m" takes the 9juren path.
		if(type.equals("775m")){
			get775mInfo();
		}else{
			get9jurenInfo();
		}
		// Called right after the request starts, not when it returns, so the list indicators stop
		// at once while the progress dialog covers the wait.
		onStopLoad();  //刷新完成
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request; after the seed as page 1, the first load-more asks for
		// page 2.
		currentPage++;
		if(type.equals("775m")){
			get775mInfo();
		}else{
			get9jurenInfo();
		}
		onStopLoad(); //停止刷新
	}

}
