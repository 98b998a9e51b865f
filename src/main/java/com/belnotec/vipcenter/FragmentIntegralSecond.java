/*
 * Lists the user's points history in a pull-to-refresh XListView, one page at a time, from
 * Datalib.My with the "myCredit" type. Page 1 loads the first time the tab becomes visible.
 * Pull-to-refresh clears the list and goes back to page 1, and load-more moves currentPage
 * forward. Each response appends its rows to listItems, and the SimpleAdapter shows each row
 * through six text fields.
 */
package com.belnotec.vipcenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.belnotec.activity.R;
import com.belnotec.base.BaseFragment;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentIntegralSecond extends BaseFragment implements XListView.IXListViewListener {

	private View v;
	
	private Activity instance;
	
	public boolean isFirstIn = true;
	
	private XListView mListView;
	
	/**
	 * The adapter reads this same list object, so refresh clears it in place instead of replacing
	 * it.
	 */
	private List<Map<String, Object>> listItems;
	private SimpleAdapter adapter = null;
	/**
	 * Reassigned to a new HashMap for every row, so the rows added to listItems never share a map.
	 */
	private Map<String, Object> map;
	
	/**
	 * 1-based page number, sent to the server as a string.
	 */
	private int currentPage = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_integral_second, container, false);
		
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
		mListView = (XListView) v.findViewById(R.id.fragment_intergral_listview);
		mListView.setHeader();
		mListView.setPullRefreshEnable(true);	//刷新
		mListView.setPullLoadEnable(true);  	//加载
		mListView.setXListViewListener(this);	//变化监听
		
		listItems = new ArrayList<Map<String, Object>>();
		
		adapter = new SimpleAdapter(instance, listItems, R.layout.fragment_integral_second_listview_item, 
				new String[] { "text1", "text2", "text3", "text4", "text5", "text6"}, 
				new int[] { R.id.text1, R.id.text2, R.id.text3, R.id.text4, R.id.text5, R.id.text6});
		
		mListView.setAdapter(adapter);
	}
	
	private void initData() {
		// Turns load-more back on, since a flag-0 response switches it off.
		if (currentPage == 1) mListView.setPullLoadEnable(true);
		String username = getShared().getString("username", "");
		// With no stored username nothing is requested and no dialog appears, yet callers still
		// change currentPage.
		if(Decidenull.decidenotnull(username)){
			CustomProgressDialog.startProgressDialog(instance);
			Datalib.getInstance().My(instance,username,"","myCredit",currentPage + "", new Handler(){
				
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					MsgTip mtp = (MsgTip) msg.obj;
					if (mtp.code != 0) {
						switch (mtp.flag) {
						case 0:
							WcToast.Longshow(instance, mtp.msg);
							// Flag 0 turns load-more off until the list starts again at page 1.
							mListView.setPullLoadEnable(false);
							break;
						case 1:
							try {
								JSONArray jsonArray=Datalib.GetArrByJson(mtp.msg);
								WcToast.l(jsonArray.toString());
								int len=jsonArray.length();
								for (int i=0; i<len; i++) {
									JSONObject item =jsonArray.getJSONObject(i);
									map = new HashMap<String, Object>();
									
									map.put("text1", item.getString("itemid"));
									// The sign of amount picks the column: "25" goes to text2
									// (income), while "-10" or "0" goes to text3. If parsing
									// fails, the catch below ends the loop and skips
									// notifyDataSetChanged, though rows added before the failure
									// stay in listItems.
									if(Integer.parseInt(item.getString("amount"))>0){
										map.put("text2", item.getString("amount"));//收入
										map.put("text3", "");
									}else{
										map.put("text2","");
										map.put("text3", item.getString("amount"));//支出
									}
									
									map.put("text4", item.getString("balance"));
									map.put("text5", item.getString("addtime"));
									map.put("text6", item.getString("reason"));								
									
									listItems.add(map);
								}

								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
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
	
	private void onStopLoad(){
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Resets paging and empties the shown list before the page-1 request.
		currentPage = 1;
		
		listItems.clear();
		adapter.notifyDataSetChanged();
		
		initData();

		// stopRefresh and stopLoadMore run as soon as initData returns, not from the response
		// handler.
		onStopLoad();
	}

	@Override
	public void onLoadMore() {
		// Moves to the next page before the request, so each load-more asks for one page beyond
		// the last.
		currentPage++;
		
		initData();
		
		onStopLoad();
	}

}
