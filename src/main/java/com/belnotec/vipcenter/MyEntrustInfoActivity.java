package com.belnotec.vipcenter;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的委托: the entrust requests the user sent through EntrustChat and TempEntrust.
 */
public class MyEntrustInfoActivity extends MemberListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("我的委托");
		showList("myEntrust");
	}

	@Override
	protected void putRow(JSONObject item, Map<String, Object> map) throws JSONException {
		map.put("text1", item.getString("content"));
		map.put("text2", "联系人：" + item.getString("truename") + "  联系号码：" + item.getString("mobile"));
		map.put("text3", "委托时间：" + item.getString("addtime"));
	}
}
