package com.belnotec.vipcenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belnotec.activity.R;
import com.belnotec.base.BaseActivity;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the member-centre lists: one of the user's own modules from Datalib.My, page by page in
 * the pull-to-refresh XListView, each row shown as text1 to text3.
 */
public abstract class MemberListActivity extends BaseActivity implements XListView.IXListViewListener {

	protected Activity instance;
	protected TextView title;
	protected XListView mListView;
	protected List<Map<String, Object>> listItems;
	private SimpleAdapter adapter = null;
	private String module = "";
	/**
	 * One-based and sent to the server as a string.
	 */
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_memberlist);
		instance = this;
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		mListView = (XListView) findViewById(R.id.activity_memberlist_listview);
		mListView.setHeader();
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		listItems = new ArrayList<Map<String, Object>>();
		adapter = new SimpleAdapter(instance, listItems, R.layout.activity_memberlist_item,
				new String[] { "text1", "text2", "text3" },
				new int[] { R.id.text1, R.id.text2, R.id.text3 });
		mListView.setAdapter(adapter);
	}

	/**
	 * Fills one row from one item of the module's JSON array.
	 */
	protected abstract void putRow(JSONObject item, Map<String, Object> map) throws JSONException;

	/**
	 * Loads the first page of the module; called once by each list from its onCreate.
	 */
	protected void showList(String module) {
		this.module = module;
		initData();
	}

	private void initData() {
		String username = getShared().getString("username", "");
		// With no stored username nothing is requested and the list stays empty.
		if (Decidenull.decidenotnull(username)) {
			CustomProgressDialog.startProgressDialog(instance);
			Datalib.getInstance().My(instance, username, "", module, currentPage + "", new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					MsgTip mtp = (MsgTip) msg.obj;
					if (mtp.code != 0) {
						switch (mtp.flag) {
						case 0:
							WcToast.Longshow(instance, mtp.msg);
							// Turns off load-more; onRefresh turns it back on.
							mListView.setPullLoadEnable(false);
							break;
						case 1:
							// Rows are appended, so pages accumulate until onRefresh clears them. A bad
							// item ends the loop, and rows parsed before it stay in the list.
							try {
								JSONArray jsonArray = Datalib.GetArrByJson(mtp.msg);
								for (int i = 0; i < jsonArray.length(); i++) {
									Map<String, Object> map = new HashMap<String, Object>();
									putRow(jsonArray.getJSONObject(i), map);
									listItems.add(map);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							adapter.notifyDataSetChanged();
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

	private void onStopLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		currentPage = 1;
		mListView.setPullLoadEnable(true);
		// Cleared before fetching so the reply replaces the rows instead of adding to them.
		listItems.clear();
		adapter.notifyDataSetChanged();
		initData();
		onStopLoad();
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request, so the first load-more asks for page 2.
		currentPage++;
		initData();
		onStopLoad();
	}

}
