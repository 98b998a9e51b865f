/*
 * Builds one horizontal row of up to three product images from the JSON string in the "info"
 * argument. Tapping an image opens the picture viewer at that image's index, with the whole path
 * list.
 */
package com.belnotec.supplyAndbuy;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnotec.activity.R;
import com.belnotec.base.BaseFragment;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.DensityUtil;
import com.belnotec.tools.WcIntent;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONObject;

public class FragmentSupplyCenter extends BaseFragment {

	private Activity instance;
	private View v;
	/**
	 * Kept from onCreateView so that initData can read "info" from it.
	 */
	private Bundle bundle = null;

	//图片布局
	private LinearLayout image_layout;
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_supplycenter, container, false);
		instance = getActivity();
		bundle = getArguments();
		initLayout();
		return v;
	}

	private void initLayout() {

		image_layout = (LinearLayout) v.findViewById(R.id.image_layout);

		initData();
	}

	private void initData() {
		String info = bundle.getString("info");
		JSONObject j = Datalib.GetObjByJson(info);
		final ArrayList<String> list = new ArrayList<String>();     //图片路径list
		LinearLayout first_row;
		LinearLayout.LayoutParams params;

		try {
			// Each of thumb, thumb1 and thumb2 is added only when non-empty. A getString exception
			// skips the remaining keys but keeps the paths already added.
			if(Decidenull.decidenotnull(j.getString("thumb"))){
				list.add(j.getString("thumb"));
			}
			if(Decidenull.decidenotnull(j.getString("thumb1"))){
				list.add(j.getString("thumb1"));
			}
			if(Decidenull.decidenotnull(j.getString("thumb2"))){
				list.add(j.getString("thumb2"));
			}

		} catch (Exception e) {
			 e.printStackTrace();
		}


		first_row = new LinearLayout(instance);
		first_row.setOrientation(LinearLayout.HORIZONTAL);
		// iw is getTH(1) minus 40 dp converted to pixels; if getTH(1) is 1080 and 40 dp is 120 px,
		// iw is 960 and each image is 320 px tall.
		final int iw = getTH(1)-DensityUtil.dip2px(instance, 40);
		// Zero width with weight 1 makes the images share the row width equally; the margins are 5
		// raw pixels.
		params = new LinearLayout.LayoutParams(0,iw/3, 1.0f);
		params.setMargins(5, 5, 5, 5);

		for (int i = 0; i < list.size(); i++) {
			// The index is copied to a final local so each click listener opens its own image.
			final int position = i;
			ImageView image = new ImageView(instance);
			ImageLoader.getInstance().displayImage(list.get(i), image);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					WcIntent.startPicture(instance, position, list);
				}
			});
			first_row.addView(image, params);
		}
		image_layout.addView(first_row);
	}


}
