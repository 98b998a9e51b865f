package com.belnotec.vipcenter;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息中心: the notices other users sent the user about his buy requests (DoNotification).
 */
public class InfoCenterActivity extends MemberListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("信息中心");
		showList("myNotice");
	}

	@Override
	protected void putRow(JSONObject item, Map<String, Object> map) throws JSONException {
		map.put("text1", item.getString("title"));
		map.put("text2", item.getString("content"));
		map.put("text3", "时间：" + item.getString("addtime"));
	}
}
