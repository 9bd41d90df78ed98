/*
 * Binds special-offer goods to rows: a network image with a placeholder, name, sales with unit,
 * place of origin, special price, up to six attribute tags and one corner icon. The holder kept in
 * the view's tag lets recycled views skip the child lookups. Tag visibility is decoded from the
 * bits of logo and the corner icon from the type string. Both are set on every bind, so a recycled
 * row never keeps marks from the goods it showed before.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.SpecialEntity.GoogsList;
import com.zalnetia.weile.net.ImageLoaderHelper;

import java.util.List;

/**
 * 特惠分类，商品展示
 */
public class GoodsAdapter2 extends NullSafeBaseAdapter {


	private Context context;
	private List<GoogsList> goods;

	
	
	public GoodsAdapter2(Context context, List<GoogsList> goods) {
		super();
		this.context = context;
		this.goods = goods;
	}


	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int i) {
		return goods.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		GoodsViewHolder holder;
		GoogsList good = goods.get(i);
		if (view == null) {
			// The layout is inflated only when no view is given to recycle.
			view = LayoutInflater.from(context).inflate(R.layout.adapter_le_shop_special, null);
			holder = new GoodsViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.iv_icon_special);
			holder.goodsName = (TextView) view.findViewById(R.id.tv_goods_name);
			holder.price = (TextView) view.findViewById(R.id.tv_price);
			holder.unit = (TextView) view.findViewById(R.id.tv_unit);
			holder.soldCount = (TextView) view.findViewById(R.id.sold_count);
			holder.placeOrigin = (TextView) view.findViewById(R.id.tv_place_origin);
			
			/***商品属性*/
			holder.markImg1 = (TextView) view.findViewById(R.id.mark_img_01);
			holder.markImg2 = (TextView) view.findViewById(R.id.mark_img_02);
			holder.markImg3 = (TextView) view.findViewById(R.id.mark_img_03);
			holder.markImg4 = (TextView) view.findViewById(R.id.mark_img_04);
			holder.markImg5 = (TextView) view.findViewById(R.id.mark_img_05);
			holder.markImg6 = (TextView) view.findViewById(R.id.mark_img_06);
			holder.markIcon = (ImageView) view.findViewById(R.id.iv_icon_mark);

			
			view.setTag(holder);
		} else {
			// A recycled view brings back the holder stored when it was inflated.
			holder = (GoodsViewHolder) view.getTag();
		}
		
		/**
		 * 加载网络图片，设置加载失败和为空时显示同一张图
		 */
		ImageLoaderHelper.displayImageWithPlaceholder(good.getIcon(), holder.icon, R.drawable.non_pic_defaults_title);

		holder.goodsName.setText(good.getGoodsName());
		// Sales and unit are joined with + into the single argument of the sold_count string
		// resource.
		holder.soldCount.setText(context.getString(R.string.sold_count, good.getSales()+good.getUnit()));
		
		String address = good.getAddress();
		// A null address is replaced with "" on the entity itself, so the list item is changed and
		// the origin text shows nothing instead of "null".
		if(address == null){
			good.setAddress("");
		}
		holder.placeOrigin.setText(context.getString(R.string.place_of_origin, good.getAddress()));
		// The unit view is always emptied; the unit appears only in the sold count text.
		holder.unit.setText("");

		holder.goodsName.setText(good.getGoodsName());
		holder.price.setText(good.getSpecialPrice());
		
		
		/**商品logo，每一位对应一个标记的显示*/
		int logo = good.getLogo();
		
		// Bits 0 to 5 of logo drive markImg1 to markImg6; logo 5, binary 101, shows tags 1 and 3
		// and hides the other four. Higher bits are ignored.
		for(int j=0; j <= 5; j++){
			
			// Shifting by j and masking with 1 isolates bit j, so each tag depends on its own bit,
			// not on the value of logo as a whole.
			if (((logo >> j) & 1) == 1) {
				
				switch(j){
					case 0:
						holder.markImg1.setVisibility(View.VISIBLE);
						break;
					case 1:
						holder.markImg2.setVisibility(View.VISIBLE);
						break;
					case 2:
						holder.markImg3.setVisibility(View.VISIBLE);
						break;
					case 3:
						holder.markImg4.setVisibility(View.VISIBLE);
						break;
					case 4:
						holder.markImg5.setVisibility(View.VISIBLE);
						break;
					case 5:
						holder.markImg6.setVisibility(View.VISIBLE);
						break;
					}
				
				
			}else{
				
				// Hiding in this branch matters for recycled rows: a tag shown for an earlier item
				// is set back to GONE when its bit is clear.
				switch(j){
				case 0:
					holder.markImg1.setVisibility(View.GONE);
					break;
				case 1:
					holder.markImg2.setVisibility(View.GONE);
					break;
				case 2:
					holder.markImg3.setVisibility(View.GONE);
					break;
				case 3:
					holder.markImg4.setVisibility(View.GONE);
					break;
				case 4:
					holder.markImg5.setVisibility(View.GONE);
					break;
				case 5:
					holder.markImg6.setVisibility(View.GONE);
					break;
				}
				
			}
		}
		
		// Type "1" hides the corner icon, and types "2", "3", "14", "15" and "16" each pick a
		// background. Any other value, including null, hides the icon. Comparing from
		// the literal side means a null type does not throw.
		if(("2").equals(good.getType())){
        	holder.markIcon.setVisibility(View.VISIBLE);
        	holder.markIcon.setBackgroundResource(R.drawable.mark_sign);
        }else if(("3").equals(good.getType())){
        	holder.markIcon.setVisibility(View.VISIBLE);
        	holder.markIcon.setBackgroundResource(R.drawable.mark_promotions);
        }else if(("14").equals(good.getType())){
        	holder.markIcon.setVisibility(View.VISIBLE);
        	holder.markIcon.setBackgroundResource(R.drawable.mark_new);
        } else if(("15").equals(good.getType())){
        	holder.markIcon.setVisibility(View.VISIBLE);
        	holder.markIcon.setBackgroundResource(R.drawable.mark_recommend);
        }else if(("16").equals(good.getType())) {
        	holder.markIcon.setVisibility(View.VISIBLE);
        	holder.markIcon.setBackgroundResource(R.drawable.mark_hot);
        }else{
        	holder.markIcon.setVisibility(View.GONE);
        }
		
		return view;
	}

	public class GoodsViewHolder {
		public ImageView icon;
		public ImageView markIcon;
		public TextView goodsName;
		public TextView price;
		public TextView unit;
		public TextView soldCount;
		public TextView placeOrigin;
		public TextView markImg1;
		public TextView markImg2;
		public TextView markImg3;
		public TextView markImg4;
		public TextView markImg5;
		public TextView markImg6;

	}

}
