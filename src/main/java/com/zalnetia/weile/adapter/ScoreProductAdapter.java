/*
 * Binds points-mall products into rows held by a ViewHolder, switching both the row text and the
 * tap target on pager: 0 shows title, price, stock and the first image from the imgs JSON, while
 * any other value shows a phone-credit line with no stock and the placeholder picture. The tapped
 * product goes to the next screen as the product extra.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.IntegralCommintOrderActivity;
import com.zalnetia.weile.activity.TelePhoneChargeActivity;
import com.zalnetia.weile.entity.IntegralImages;
import com.zalnetia.weile.entity.IntegralProduct;
import com.zalnetia.weile.net.ImageLoaderHelper;

import java.util.List;

/**
 * 积分商城的商品列表. Pager 0 lists goods exchanged for points (a row opens the exchange order
 * screen), pager 1 lists phone-credit items bought with points (a row opens the recharge screen).
 * The list is kept by reference; the fragment changes it and calls notifyDataSetChanged.
 */
public class ScoreProductAdapter extends BaseAdapter {

	private Context context;
	private List<IntegralProduct> products;
	private int pager;

	public ScoreProductAdapter(Context context, List<IntegralProduct> products, int pager) {
		this.context = context;
		this.products = products;
		this.pager = pager;
	}

	@Override
	public int getCount() {
		return products == null ? 0 : products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_score_product, null);
			holder = new ViewHolder();
			holder.picView = (ImageView) convertView.findViewById(R.id.iv_product_pic);
			holder.titleText = (TextView) convertView.findViewById(R.id.tv_product_title);
			holder.scoreText = (TextView) convertView.findViewById(R.id.tv_product_score);
			holder.stockText = (TextView) convertView.findViewById(R.id.tv_product_stock);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final IntegralProduct product = products.get(position);
		if (pager == 0) {
			holder.titleText.setText(product.getTitle());
			holder.scoreText.setText(product.getPrice() + "积分");
			// An empty or null inventory shows as 库存 0; visibility is set in both branches so a
			// reused row never keeps the other state.
			holder.stockText.setText("库存 " + (TextUtils.isEmpty(product.getInventory()) ? "0" : product.getInventory()));
			holder.stockText.setVisibility(View.VISIBLE);
			String url = firstImage(product.getImgs());
			// Without a usable image URL the placeholder is set directly, so a recycled row does
			// not keep a picture from another product.
			if (url != null) {
				ImageLoaderHelper.displayImageWithPlaceholder(url, holder.picView, R.drawable.non_pic_defaults);
			} else {
				holder.picView.setImageResource(R.drawable.non_pic_defaults);
			}
		} else {
			// 话费: "移动 50元", the points it costs below
			String provider = TextUtils.isEmpty(product.getServiceProvoider()) ? "" : product.getServiceProvoider() + " ";
			holder.titleText.setText(provider + product.getBills() + "元");
			// Phone-credit rows show getScorePrice, while goods rows above show getPrice, both
			// with 积分 appended.
			holder.scoreText.setText(product.getScorePrice() + "积分");
			holder.stockText.setVisibility(View.GONE);
			holder.picView.setImageResource(R.drawable.non_pic_defaults);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pager is read when the row is tapped, and any nonzero pager opens the recharge
				// screen.
				Intent intent = new Intent(context, pager == 0 ? IntegralCommintOrderActivity.class
						: TelePhoneChargeActivity.class);
				intent.putExtra("product", product);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/** The first image of the product's "imgs" JSON array, or null. */
	private static String firstImage(String imgs) {
		// Returns null for an empty string, a null or empty parsed array, or JSON that fails to
		// parse; the exception is printed, not thrown. E.g. an array whose first entry has url
		// a.jpg returns a.jpg, and later entries are ignored.
		if (TextUtils.isEmpty(imgs)) {
			return null;
		}
		try {
			List<IntegralImages> images = JSONArray.parseArray(imgs, IntegralImages.class);
			if (images != null && images.size() > 0) {
				return images.get(0).getUrl();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	static class ViewHolder {
		ImageView picView;
		TextView titleText;
		TextView scoreText;
		TextView stockText;
	}
}
