package com.belnotec.vipcenter;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.belnotec.supplyAndbuy.BuyInfoActivity;
import com.belnotec.supplyAndbuy.SupplyInfoActivity;
import com.belnotec.tools.WcIntent;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏: the buy requests and supplies the user added with AddFavorite. A row opens the item.
 */
public class CollectionActivity extends MemberListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("我的收藏");
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position counts the list header
				Map<String, Object> item = listItems.get(position - 1);
				if ("buy".equals(item.get("source"))) {
					WcIntent.startActivityForResult(instance, BuyInfoActivity.class, "others",
							item.get("itemid").toString());
				} else {
					WcIntent.startActivityForResult(instance, SupplyInfoActivity.class, "others",
							item.get("itemid").toString());
				}
			}
		});
		showList("myFavorite");
	}

	@Override
	protected void putRow(JSONObject item, Map<String, Object> map) throws JSONException {
		map.put("itemid", item.getString("itemid"));
		map.put("source", item.getString("source"));
		map.put("text1", item.getString("title"));
		map.put("text2", "buy".equals(item.getString("source")) ? "求购" : "供应");
		map.put("text3", "收藏时间：" + item.getString("favtime"));
	}
}
