/*
 * Binds a list of ad entries to list rows, each showing a title, an image sized to a 9:16 slice of
 * the screen width, a read marker, and icons plus a caption for the ways the ad earns rewards.
 * getView reuses rows through a holder stored under one tag, rebuilds the reward icons on every
 * bind, and stores the row position under a second tag that the click listener reads to open the
 * detail screen. The shared textArrays buffer is cleared by getView and then filled by
 * readBenefitCategory, so the two calls must run in that order for each row.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.TestAdShowDetailActivity;
import com.zalnetia.weile.entity.ADEntity;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.utils.BinaryUtil;
import com.zalnetia.weile.utils.ImageLoaderUtil;
import com.zalnetia.weile.utils.system.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class FleeAdListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ADEntity> arrayList;
	private LayoutInflater inflater;

	/**
	 * Indexed by readBenefitCategory: element 2 labels the timed-read bit, 1 the question bit, and
	 * 0 the share bit.
	 */
	private String[] setBenefitTexts = new String[] { "分享", "答题", "计时阅读" };
	private final String AD_READ = "AD_READ";// 计时阅读
	private final String AD_SHARE = "AD_SHARE"; // 分享
	private final String AD_QUESTION = "AD_QUESTION"; // 答题

	// 收益方式文字
	private ArrayList<String> textArrays = new ArrayList<String>();

	/**
	 * Image height in pixels, fixed once in the constructor and applied to every inflated row's
	 * image.
	 */
	private int screenWeight = 0;

	public FleeAdListAdapter(Context context, ArrayList<ADEntity> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
		this.inflater = LayoutInflater.from(context);
		// Multiplication runs before the shift, so this is width*9/16 truncated; for example, 1080
		// gives 9720 >> 4 = 607.
		screenWeight = (ScreenUtil.getScreenWidth(context)) * 9 >> 4;
	}

	@Override
	public int getCount() {
		return arrayList.size();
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
	public boolean isEnabled(int position) {
		// Rows are not selectable through the list's own item handling; taps reach the
		// OnClickListener that getView sets on each row.
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		ADEntity adEntity = arrayList.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.flee_ad_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_ad_name = (TextView) convertView
					.findViewById(R.id.tv_ad_name);

			viewHolder.iv_ad = (ImageView) convertView
					.findViewById(R.id.iv_ad);
			viewHolder.iv_is_read = (ImageView) convertView
					.findViewById(R.id.iv_is_read);
			viewHolder.tv_share_flag = (TextView) convertView
					.findViewById(R.id.tv_share_flag);
			viewHolder.ll_attribute_share = (LinearLayout) convertView
					.findViewById(R.id.ll_attribute_share);

			FrameLayout.LayoutParams layout2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					screenWeight);
			viewHolder.iv_ad.setLayoutParams(layout2);
			viewHolder.ydhImg = new YdhImageView(viewHolder.iv_ad);

			convertView.setTag(R.id.tag_one, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.tag_one);
		}

		// 赋值
		viewHolder.ll_attribute_share.removeAllViews();
		textArrays.clear();

		String tip = readBenefitCategory(adEntity, viewHolder.ll_attribute_share);

		if (!TextUtils.isEmpty(tip)) {
			viewHolder.tv_share_flag.setText(tip + "获得收益");
		} else {
			viewHolder.tv_share_flag.setText("");
		}
		if (!TextUtils.isEmpty(adEntity.getAd_title())) {
			viewHolder.tv_ad_name.setText(adEntity.getAd_title());
		} else {
			viewHolder.tv_ad_name.setText("");
		}
		if (!TextUtils.isEmpty(adEntity.getAd_imageURL())) {
			ImageLoaderUtil.loadImage(adEntity.getAd_imageURL(), viewHolder.iv_ad);
		} else {
			viewHolder.iv_ad.setImageDrawable(null);
		}

		// 标"已阅"
		if (adEntity.getFinishRead() == 0) {
			viewHolder.iv_is_read.setVisibility(View.GONE);
		} else {
			viewHolder.iv_is_read.setVisibility(View.VISIBLE);
		}


		// The listener reads the position from this tag instead of capturing it, so a recycled row
		// opens whichever ad it was last bound to.
		convertView.setTag(R.id.tag_two, position);// 标注广告
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer position = (Integer) v.getTag(R.id.tag_two);
				// Guards against a position that is no longer inside the list.
				if (arrayList.size() > position && arrayList.get(position) != null) {

					Intent intent = new Intent(context,
							TestAdShowDetailActivity.class);
					intent.putExtra("adId", arrayList.get(position).getAd_id());
					intent.putExtra("index", position);
					// The whole list is passed so the detail screen receives the other ads along
					// with the selected index.
					intent.putExtra("ad_id_list", arrayList);
					intent.putExtra("rewardType", 0);
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	// 读取收益方式，添加对应图标并返回提示文字
	private String readBenefitCategory(ADEntity ad, LinearLayout view) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 0, 0, 0);
		// Splits the category value into three flags; index 0 marks timed reading, 1 a question,
		// and 2 sharing.
		ArrayList<Integer> resultList = BinaryUtil.decryptBinary(
				ad.getBenefitCategory(), 3);
		for (int i = 0; i < resultList.size(); i++) {
			if (resultList.get(i) == 1) {
				if (i == 0) {
					ImageView iv_time = new ImageView(context);
					// A status of 1 selects the plain icon; any other value selects the red
					// variant, and the same pattern is used for the two icons below.
					if (ad.getIsRead() == 1) {
						iv_time.setImageResource(R.drawable.icon_customize_time);
					} else {
						iv_time.setImageResource(R.drawable.icon_customize_time_red);
					}
					view.addView(iv_time, lp);
					textArrays.add(setBenefitTexts[2]);
				} else if (i == 1) {
					ImageView iv_quest = new ImageView(context);
					if (ad.getIsAnswer() == 1) {
						iv_quest.setImageResource(R.drawable.icon_customize_question);
					} else {
						iv_quest.setImageResource(R.drawable.icon_customize_question_red);
					}
					view.addView(iv_quest, lp);
					textArrays.add(setBenefitTexts[1]);
				} else if (i == 2) {
					ImageView iv_share = new ImageView(context);
					if (ad.getIsShare() == 1) {
						iv_share.setImageResource(R.drawable.icon_customize_share);
					} else {
						iv_share.setImageResource(R.drawable.icon_customize_share_red);
					}
					view.addView(iv_share, lp);
					textArrays.add(setBenefitTexts[0]);
				}
			}
		}

		String tip = "";
		// Joins labels with "、" between them; for example, timed read plus share gives "计时阅读、分享",
		// which getView follows with "获得收益". If no flag is 1, the result is empty and the caption
		// is cleared.
		for (int j = 0; j < textArrays.size(); j++) {
			String temp = textArrays.get(j);
			if (j != (textArrays.size() - 1)) {
				tip += (temp + "、");
			} else {
				tip += temp;
			}
		}
		return tip;
	}

	public List<ADEntity> getArrayList() {
		return this.arrayList;
	}

	private class ViewHolder {
		// 广告标题
		public TextView tv_ad_name;
		// 广告图片
		public ImageView iv_ad;
		// 是否已阅
		public ImageView iv_is_read;
		// 收益提示
		public TextView tv_share_flag;
		public LinearLayout ll_attribute_share;

		/**
		 * Built once per inflated row around iv_ad and kept with the holder.
		 */
		public YdhImageView ydhImg;
	}

}
