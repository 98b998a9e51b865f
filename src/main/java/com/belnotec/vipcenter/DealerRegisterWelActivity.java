/*
 * Shows the welcome screen of dealer registration. The back control closes it, the next button
 * opens DealerRegisterFirstActivity and finishes this screen so Back does not return here, and a
 * colored span in the text below opens a privacy page in WebViewActivity.
 */
package com.belnotec.vipcenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belnotec.activity.R;
import com.belnotec.base.BaseActivity;
import com.belnotec.base.WebViewActivity;
import com.belnotec.tools.WcIntent;
import com.belnotec.widget.ColorTextView;

/**
 * 欢迎
 *
 */
public class DealerRegisterWelActivity extends BaseActivity {
	/**
	 * Holds the activity for the anonymous listeners, where this would mean the listener.
	 */
	private Activity instance;
	
	private ColorTextView msprivate;
	private Button next;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dealerregisterwel);
		
		instance=this;
		initLayout();
	}

	private void initLayout() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WcIntent.startActivity(instance,DealerRegisterFirstActivity.class);
				finish();
			}
		});
		
		msprivate = (ColorTextView) findViewById(R.id.msprivate);
		// The trailing 2 is the same value passed to setTextListener below, which attaches the
		// click handler for the colored "隐私政策" part.
		msprivate.setMidColor("提交申请即代表已同意    ", "隐私政策", "", 12,getResources().getColor(R.color.blue), 2);
		msprivate.setTextListener(2,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WcIntent.startActivity(instance, WebViewActivity.class,"http://app.example/weixin/page/index.html?type=MSprivacy");
			}
		});
	}


}
