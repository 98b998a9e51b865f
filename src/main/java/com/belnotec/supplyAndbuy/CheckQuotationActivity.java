/*
 * Shows a pull-to-refresh list of quotation records for the signed-in user. onCreate reads an int
 * type and an item id from the launching intent. initLayout maps the type to a title and a module
 * string, binds the adapter to listItems, and picks the data source: a non-empty item id fetches
 * every quote for that item, and otherwise the module's list is fetched page by page using
 * currentPage. Both requests reply through a Handler whose MsgTip is turned into label-prefixed
 * row maps, which are appended to the listItems list the adapter shares. onRefresh and onLoadMore
 * repeat the same choice of source.
 */
package com.belnotec.supplyAndbuy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belnotec.activity.R;
import com.belnotec.adapter.CheckQuotationListViewAdapter;
import com.belnotec.base.BaseActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;
import com.belnotec.tools.WcToast;
import com.belnotec.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckQuotationActivity extends BaseActivity implements
	View.OnClickListener, XListView.IXListViewListener {

    /**
     * Backing list handed to the adapter by reference; rows are appended in the request callbacks
     * and cleared on refresh, each time followed by notifyDataSetChanged.
     */
    private List<Map<String, Object>> listItems;
    private Activity instance;
    private CheckQuotationListViewAdapter adapter = null;
    private XListView mListView;
    /**
     * Slot for the row being built; each parsed item gets a new HashMap, so rows already added are
     * not changed later.
     */
    private Map<String, Object> map;
    private TextView title;
    private String itemid = "";
    /**
     * Read from the intent as an int; it picks the title and the module, and in getData it also
     * picks which company field is shown.
     */
    private int type = 0;
    private String module = "";
    private Button salesell;
    /**
     * One-based page number sent by initData; refresh resets it to 1 and each load-more adds one,
     * e.g. first load 1, then 3 after two pulls.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_checkquotation);
	instance = this;
	type = WcIntent.getintType(instance);
	itemid = WcIntent.getStringInfo(instance);
	initLayout();
    }

    private void initLayout() {
	findViewById(R.id.back).setOnClickListener(this);
	title = (TextView) findViewById(R.id.title);
	// Types 1 to 3 share the "toMyQuote" module and differ only in title; type 4 is "myQuote".
	// Any other type leaves the title unchanged and module empty.
	switch (type) {
	case 1:
	    title.setText("查看报价");
	    module = "toMyQuote";
	    break;
	case 2:
	    title.setText("查看采购");
	    module = "toMyQuote";
	    break;
	case 3:
	    title.setText("查看订单");
	    module = "toMyQuote";
	    break;
	case 4:
	    module = "myQuote";
	    title.setText("我的报价");
	    break;
	default:
	    break;
	}
	mListView = (XListView) findViewById(R.id.activity_checkquotation_listview);
	mListView.setHeader();
	mListView.setPullRefreshEnable(true);
	mListView.setPullLoadEnable(true);
	mListView.setXListViewListener(this);
	listItems = new ArrayList<Map<String, Object>>();
	// module is passed after the switch has set it, so the adapter gets the chosen value; types
	// outside 1 to 4 pass an empty module.
	adapter = new CheckQuotationListViewAdapter(instance, listItems, module);
	mListView.setAdapter(adapter);

	// An item id from the intent takes precedence over the module listing.
	if (Decidenull.decidenotnull(itemid)) {
	    getData(itemid);
	} else {
	    initData(module);
	}

    }

    /**
     * Sends nothing and shows no progress dialog when no username is stored. This request carries
     * no page number and returns every quote, so there is no load-more.
     */
    private void getData(String itemid) {
	mListView.setPullLoadEnable(false);
	String username = getShared().getString("username", "");
	if (Decidenull.decidenotnull(username)) {
	    CustomProgressDialog.startProgressDialog(instance);
	    Datalib.getInstance().MyPost(username, itemid, new Handler() {
		public void handleMessage(Message msg) {
		    super.handleMessage(msg);
		    MsgTip mtp = (MsgTip) msg.obj;
		    // A code of 0 is treated as a network failure. Otherwise flag 0 carries a server
		    // message to show and flag 1 carries the JSON array of quotes; any other flag adds
		    // nothing.
		    if (mtp.code != 0) {
			switch (mtp.flag) {
			case 0:
			    WcToast.Longshow(instance, mtp.msg);
			    break;
			case 1:
			    JSONArray jsonArray = Datalib.GetArrByJson(mtp.msg);
			    int length = jsonArray.length();
			    for (int i = 0; i < length; i++) {
				try {
				    JSONObject item = jsonArray.getJSONObject(i);
				    map = new HashMap<String, Object>();
				    // Type 3 shows the buyer from "scompany" with the buyer prefix; every other
				    // type shows the supplier from "company".
				    switch (type) {
				    case 3:
					map.put("company",
						"采购商：" + item.getString("scompany"));
					break;
				    default:
					map.put("company",
						"供应商：" + item.getString("company"));
					break;
				    }

				    map.put("time",
					    "报价时间：" + item.getString("addTime"));
				    map.put("numbers",
					    "数量：" + item.getString("numbers"));
				    map.put("price", "单价：" + item.getString("price"));
				    map.put("mobile", "联系电话："
					    + item.getString("mobile"));
				    map.put("stitle", item.getString("stitle"));
				    map.put("totalPrice",
					    "总金额：" + item.getString("totalPrice"));
				    map.put("note", "备注：" + item.getString("note"));
				    listItems.add(map);
				} catch (Exception e) {
				    e.printStackTrace();
				    break;
				}
			    }
			    adapter.notifyDataSetChanged();
			    break;
			}
		    } else {
			WcToast.Shortshow(instance, R.string.net_error);
		    }
		    // Reached on every path through the callback, so the dialog started before the request
		    // closes once any reply arrives.
		    CustomProgressDialog.stopProgressDialog();
		}

	    });
	}
    }

    private void initData(String module) {
	String username = getShared().getString("username", "");
	if (Decidenull.decidenotnull(username)) {
	    CustomProgressDialog.startProgressDialog(instance);
	    Datalib.getInstance().My(instance, username, "", module,
		    currentPage + "", new Handler() {
			public void handleMessage(Message msg) {
			    super.handleMessage(msg);
			    MsgTip mtp = (MsgTip) msg.obj;
			    if (mtp.code != 0) {
				switch (mtp.flag) {
				case 0:
				    WcToast.Longshow(instance, mtp.msg);
				    // In paged mode a server message is taken as the end of the data, so
				    // pull-to-load stays off until the next refresh.
				    mListView.setPullLoadEnable(false);
				    break;
				case 1:
				    JSONArray jsonArray = Datalib
					    .GetArrByJson(mtp.msg);
				    int length = jsonArray.length();
				    for (int i = 0; i < length; i++) {
					try {

					    JSONObject item = jsonArray
						    .getJSONObject(i);
					    map = new HashMap<String, Object>();
					    // Unlike getData, this always uses the supplier prefix and the "company"
					    // field, whatever the type.
					    map.put("company", "供应商："
						    + item.getString("company"));
					    map.put("time", "报价时间："
						    + item.getString("addTime"));
					    map.put("numbers", "数量："
						    + item.getString("numbers"));
					    map.put("price",
						    "单价："
							    + item.getString("price"));
					    map.put("mobile", "联系电话："
						    + item.getString("mobile"));
					    map.put("stitle",
						    item.getString("stitle"));
					    map.put("totalPrice", "总金额："
						    + item.getString("totalPrice"));
					    map.put("note",
						    "备注："
							    + item.getString("note"));
					    listItems.add(map);
					} catch (Exception e) {
					    e.printStackTrace();
					    break;
					}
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

    @Override
    public void onClick(View v) {
	int id = v.getId();
	switch (id) {
	case R.id.back:
	    finish();
	    break;
	default:
	    break;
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
	// The list is cleared and redrawn before the request, so the old rows vanish even if the reply
	// fails.
	listItems.clear();
	adapter.notifyDataSetChanged();
	if (Decidenull.decidenotnull(itemid)) {
	    getData(itemid);
	} else {
	    initData(module);
	}
	// The refresh and load-more indicators are stopped right after the request is sent, not when
	// the reply arrives; the progress dialog covers the wait.
	onStopLoad();
    }

    @Override
    public void onLoadMore() {
	// Incremented before the request so initData asks for the next page; when an item id is set,
	// getData sends no page and has already turned load-more off.
	currentPage++;
	if (Decidenull.decidenotnull(itemid)) {
	    getData(itemid);
	} else {
	    initData(module);
	}
	onStopLoad();
    }

}
