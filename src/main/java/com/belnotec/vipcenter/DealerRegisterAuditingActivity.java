package com.belnotec.vipcenter;

import android.os.Bundle;

/**
 * 审核中: the messenger application has been sent and is under review (staff 0).
 */
public class DealerRegisterAuditingActivity extends MemberPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("审核中");
		info.setText("您的信息员申请已提交，正在审核中，请耐心等待审核结果。");
	}
}
