/*
 * Shows a graphic detail as a list of strings, each bound either as a text row or as a screen-wide
 * image. Any item containing "http" is treated as an image URL. Its width and height are parsed
 * from the URL so the image view keeps that aspect ratio, and when no size can be parsed the URL
 * is shown as text instead. Rows are disabled, so taps do nothing.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.system.ScreenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 图文详情 Adapter
 */
public class GraphicDetailAdapter extends NullSafeBaseAdapter {

	/**
	 * Read once in the constructor and used as the width of every image row.
	 */
	private int screenWidth = 0;
	private Context context;
	private List<String> items;
	private LayoutInflater inflater;
	private String title;

	public GraphicDetailAdapter(Context context,
			List<String> items, String title) {
		this.context = context;
		this.items = items;
		this.title = title;
		inflater = LayoutInflater.from(context);
		screenWidth = ScreenUtil.getScreenWidth(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GraphicHolder holder;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.graphic_detail_item, null);
			holder = new GraphicHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.tv_text);
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_graphic);
			convertView.setTag(holder);
		} else {
			holder = (GraphicHolder) convertView.getTag();
		}
		if (items.get(position).contains("http")) {
			holder.textView.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.VISIBLE);
			int[] size = parseImageSize(items.get(position));
			// {1, 1} is the parse-failure result from parseImageSize, so a URL that really encodes
			// 1*1 also falls back to text.
			if(size[1] == 1 && size[0] == 1) {
				holder.textView.setVisibility(View.VISIBLE);
				holder.imageView.setVisibility(View.GONE);
				holder.textView.setText(items.get(position));
			} else {
				// Height is screenWidth × height / width in integer arithmetic. For example, a
				// 1080-pixel screen and an 800*600 URL give 1080 × 600 / 800 = 810.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenWidth * size[1] / size[0]);
				holder.imageView.setLayoutParams(params);
				ImageLoaderHelper.displayRoundedImage(items.get(position), holder.imageView,
						R.drawable.non_pic_defaults);
			}
			
		} else {
			holder.textView.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.GONE);
			holder.textView.setText(items.get(position));
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	/**
	 * 获取图片的宽*高
	 */
	private static int[] parseImageSize(String url) {
		int[] size = null;
		try {
			Pattern pattern = Pattern
					.compile("\\_[0-9]+(\\*|X)[0-9]+\\.");
			Matcher matcher = pattern.matcher(url);
			List<String> matches = new ArrayList<String>();
			while (matcher.find()) {
				matches.add(matcher.group());
			}
			String str = matches.get(0);
			String[] _tempStr;
			String[] _szoomSize;
			if(str.contains("X")){
				_tempStr = str.split("X");
			}else {
				_tempStr = str.split("\\*");
			}
			_szoomSize = _tempStr[0].split("\\_");
			String[] _szoom = _tempStr[1].split("\\.");
			size = new int[] {
					Integer.parseInt(_szoomSize[1]),
					Integer.parseInt(_szoom[0]) };
		} catch (Exception e) {
			try {
				String[] tt = url.split("\\[")[1].split("\\]")[0].split("\\*");
				size = new int[] { Integer.parseInt(tt[0]),
						Integer.parseInt(tt[1]) };
			} catch (Exception ex) {
				size = new int[] { 1, 1 };
			}
}

		return size;
	}

	private class GraphicHolder {
		public ImageView imageView;
		public TextView textView;
	}
}
