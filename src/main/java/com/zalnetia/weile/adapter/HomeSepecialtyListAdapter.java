/*
 * Lists special goods on the home page, showing at most the first six entries with image, price
 * and detail text. Image height is set from the screen width measured in the constructor, and an
 * empty icon URL falls back to a bundled default drawable.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.SpecialGoodsEntity;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.utils.system.ScreenUtil;

import java.util.List;

public class HomeSepecialtyListAdapter extends BaseAdapter {
	private Context context;
	private List<SpecialGoodsEntity> list_specialGoodsEntity;
	private LayoutInflater inflater;
	int screen_width;

	public List<SpecialGoodsEntity> getList_specialGoodsEntity() {
		return list_specialGoodsEntity;
	}

	/**
	 * Replacing the list does not call notifyDataSetChanged; callers have to refresh the adapter
	 * themselves.
	 */
	public void setList_specialGoodsEntity(List<SpecialGoodsEntity> list_specialGoodsEntity) {
		this.list_specialGoodsEntity = list_specialGoodsEntity;
	}

	/**
	 * The no-argument constructor leaves context, list, inflater and width unset.
	 */
	public HomeSepecialtyListAdapter() {
		super();
	}

	public HomeSepecialtyListAdapter(Context context, List<SpecialGoodsEntity> list_adEntity) {
		super();
		screen_width = ScreenUtil.getScreenWidth(context);
		this.context = context;
		this.list_specialGoodsEntity = list_adEntity;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Caps rows at six: a list of 9 shows 6, a list of 4 shows 4. Positions past 5 are never
		// requested, so later entries never appear.
		return list_specialGoodsEntity.size() <= 6 ? list_specialGoodsEntity.size() : 6;
	}

	@Override
	public Object getItem(int position) {
		return list_specialGoodsEntity.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpecialGoodsEntity goodsEntity = list_specialGoodsEntity.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_specialty_list, null);
			viewHolder = new ViewHolder();
			viewHolder.rl_special_item = (RelativeLayout) convertView.findViewById(R.id.rl_special_item);
			viewHolder.iv_image = (ImageView) convertView.findViewById(R.id.iv_speciality_image);
			viewHolder.iv_speciality_image = new YdhImageView(viewHolder.iv_image, R.drawable.icon_specialty_default);
			viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			viewHolder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) viewHolder.iv_image.getLayoutParams(); // 取图片控件当前的布局参数
			linearParams.height = screen_width / 5;// 控件的高设为屏幕宽度的五分之一
			// Done only when the row is inflated, so recycled rows keep the size; a 1080 px wide
			// screen gives a 216 px high image. The params cast above needs the image's parent in
			// the layout to be a LinearLayout.
			viewHolder.iv_image.setLayoutParams(linearParams);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String imageUrlString = goodsEntity.getGoodIcon();
		// An empty or null URL skips the loader and sets the default drawable directly, replacing
		// whatever a recycled row last showed.
		if (!TextUtils.isEmpty(imageUrlString)) {
			viewHolder.iv_speciality_image.setImage(imageUrlString);
		} else {
			viewHolder.iv_image.setImageResource(R.drawable.icon_specialty_default);
		}
		// The price goes in unformatted after the ￥ sign.
		viewHolder.tv_price.setText("￥" + goodsEntity.getPrice());
		String detailString = goodsEntity.getDetail();
		// A null detail becomes empty text so a recycled row doesn't keep the previous item's
		// detail.
		if (detailString != null) {
			viewHolder.tv_detail.setText(goodsEntity.getDetail());
		} else {
			viewHolder.tv_detail.setText("");
		}
		return convertView;
	}

	public class ViewHolder {
		public YdhImageView iv_speciality_image;
		public TextView tv_price;
		public TextView tv_detail;
		public String adId;
		private RelativeLayout rl_special_item;
		public ImageView iv_image;
	}
}
