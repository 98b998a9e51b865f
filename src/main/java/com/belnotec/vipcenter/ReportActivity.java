package com.belnotec.vipcenter;

import android.os.Bundle;

/**
 * 举报投诉: the server page "MSreport".
 */
public class ReportActivity extends MemberPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("举报投诉");
		showPage("MSreport");
	}
}
