package com.belnotec.vipcenter;

import android.os.Bundle;

/**
 * 信息员学习: the study page of an approved applicant (staff 2), the server page "MSstudy".
 */
public class DealerRegisterStudyActivity extends MemberPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("信息员学习");
		showPage("MSstudy");
	}
}
