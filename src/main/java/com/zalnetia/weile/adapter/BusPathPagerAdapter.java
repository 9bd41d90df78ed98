/*
 * Shows each candidate bus route as one full-width pager page. instantiateItem inflates a page,
 * joins the bus line names of the route's steps into a chain such as "12路->35路", writes a
 * distance, duration and walking summary, and wires a button that opens the route detail screen
 * with the BusPath attached. The inflated view is both added to the container and returned as the
 * page key, which is why isViewFromObject compares by identity and destroyItem removes that same
 * view.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.LeShopMapBusPathDetailActivity;
import com.zalnetia.weile.utils.PriceUtil;
import com.zalnetia.weile.view.centermarginviewpager.PagerAdapter;

import java.util.List;

public class BusPathPagerAdapter extends PagerAdapter{

	private final List<BusPath> busPaths;
	private Context context;
	
	public BusPathPagerAdapter(Context context,List<BusPath> busPaths) {
		this.context = context;
		this.busPaths = busPaths;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero pages instead of an exception.
		return busPaths == null ? 0 : busPaths.size();
	}

	@Override
	public float getPageWidth(int position) {
		return 1.0f;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_le_shop_bus_path, null);
		
		final BusPath busPath = busPaths.get(position);
		
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		Button btn_busPathDetail = (Button) view.findViewById(R.id.btn_busPathDetail);
		
		StringBuilder sb = new StringBuilder();
		for (BusStep step : busPath.getSteps()) {
			if (step.getBusLine() != null) {
				// Keeps the text up to the first "路", so "12路(东站-西站)" becomes "12路->"; a name
				// without "路" is kept whole. Steps with no bus line, such as walking steps, add nothing.
				String name = step.getBusLine().getBusLineName();
				int end = name.indexOf("路");
				sb.append((end >= 0 ? name.substring(0, end + 1) : name) + "->");
			}
		}
		
		// Drops the trailing arrow, so "12路->35路->" becomes "12路->35路"; when no step has a bus
		// line the builder is empty, lastIndexOf gives -1 and the label is empty.
		int start = sb.lastIndexOf("->");
		CharSequence subSequence = start < 0 ? sb : sb.subSequence(0, start);
		tv_name.setText(subSequence.toString());
		
		TextView tv_description = (TextView) view.findViewById(R.id.tv_description);

		// Integer division truncates, so 150 seconds shows as 2 minutes.
		long minute = busPath.getDuration() / 60;// 秒转换成分钟
		
		// Bus distance is in metres and is divided by 1000 to get kilometres, so 2350 gives 2.35
		// before roundFloat is applied; walking distance is shown in raw metres.
		String description = PriceUtil.roundFloat(busPath.getBusDistance() / 1000.0f, 1) + "公里 大约" + minute + "分钟 步行" + busPath.getWalkDistance()+ "米";
		tv_description.setText(description);
		
		btn_busPathDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LeShopMapBusPathDetailActivity.class);
				// The whole BusPath goes along as a Parcelable extra under the key "buspath".
				intent.putExtra("buspath", busPath);
				context.startActivity(intent);
			}
		});

		container.addView(view);
		
		return view;
	}

	@Override
	public int getItemPosition(Object object) {
		return -2;
	}
	
}
