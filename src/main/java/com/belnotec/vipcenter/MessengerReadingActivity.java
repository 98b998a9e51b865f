package com.belnotec.vipcenter;

import android.os.Bundle;

/**
 * 信息员必读: the messengers' reading (staff 3), the server page "MSreading".
 */
public class MessengerReadingActivity extends MemberPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("信息员必读");
		showPage("MSreading");
	}
}
