/*
 * Binds special-offer goods into rows through ViewHolderListAdapter's convert, filling in the
 * rounded icon, name, price, struck-through market price, sold count and place of origin. Six mark
 * images follow the low six bits of logo. One tag image is chosen by the item's type string. A tap
 * on the row opens SpecialtyInformationActivity with the goods id passed as the Intent's type.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.SpecialtyInformationActivity;
import com.zalnetia.weile.entity.SpecialEntity;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.ViewHolder;

import java.util.List;

public class SpecialGoodsAdapter2 extends ViewHolderListAdapter<SpecialEntity.GoogsList>{

	/**
	 * Kept to format string resources in convert; the click listener uses the inherited context
	 * field instead.
	 */
	private Context context3;

    public SpecialGoodsAdapter2(Context context,
                               List<SpecialEntity.GoogsList> data) {
        super(context, data, R.layout.adapter_le_shop_special);
        this.context3=context;
    }

    @Override
    public void convert(ViewHolder holder, final SpecialEntity.GoogsList item) {
        ImageLoaderHelper.displayRoundedImage(item.getIcon(),(ImageView) holder.getView(R.id.iv_icon_special), R.drawable.non_pic_defaults_title);
		holder.setText(R.id.tv_goods_name, item.getGoodsName());
		holder.setText(R.id.tv_price, item.getSpecialPrice());
		holder.setText(R.id.tv_unit, "");
		TextView tv_marketPrice=(TextView) holder.getView(R.id.tv_marketPrice);
		// setFlags replaces all paint flags with strike-through plus anti-alias, and this runs on
		// every bind.
		tv_marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);// 加删除线
		holder.setText(R.id.tv_marketPrice, "￥" + item.getMarketPrice());
		// Sales and unit are joined into one argument for the sold_count string.
		holder.setText(R.id.sold_count,context3.getString(R.string.sold_count, item.getSales()+item.getUnit()));
		// A null address is replaced with an empty string on the item itself, so the
		// place_of_origin format never gets null and the item stays fixed for later binds.
		if (item.getAddress()==null) {
			item.setAddress("");
		}
		holder.setText(R.id.tv_place_origin, context3.getString(R.string.place_of_origin, item.getAddress()));
		int rogo=item.getLogo();//logo位移量
		// Bit i of logo controls mark_img_0(i+1). For example, logo 5 (binary 101) shows marks 01
		// and 03 and hides the other four. Bits above 5 are ignored.
		for(int i=0;i<=5;i++){
			int n=(rogo>>i) & 1;
			int visibility=n==1 ? View.VISIBLE : View.GONE;
			switch (i) {
			case 0:
				holder.setVisibility(R.id.mark_img_01, visibility);
				break;
			case 1:
				holder.setVisibility(R.id.mark_img_02, visibility);
				break;
			case 2:
				holder.setVisibility(R.id.mark_img_03, visibility);
				break;
			case 3:
				holder.setVisibility(R.id.mark_img_04, visibility);
				break;
			case 4:
				holder.setVisibility(R.id.mark_img_05, visibility);
				break;
			case 5:
				holder.setVisibility(R.id.mark_img_06, visibility);
				break;
			default:
				break;
			}
		}
		// Type values not listed here hide iv_icon_mark.
		if("2".equals(item.getType())){//爆款
			holder.setVisibility(R.id.iv_icon_mark, View.VISIBLE);
			holder.getView(R.id.iv_icon_mark).setBackgroundResource(R.drawable.mark_sign);
		}else if("3".equals(item.getType())){//折扣
			holder.setVisibility(R.id.iv_icon_mark, View.VISIBLE);
			holder.getView(R.id.iv_icon_mark).setBackgroundResource(R.drawable.mark_promotions);
		}else if("14".equals(item.getType())){//新品
            holder.setVisibility(R.id.iv_icon_mark, View.VISIBLE);
            holder.getView(R.id.iv_icon_mark).setBackgroundResource(R.drawable.mark_new);
        }else if("15".equals(item.getType())){//推荐
            holder.setVisibility(R.id.iv_icon_mark, View.VISIBLE);
            holder.getView(R.id.iv_icon_mark).setBackgroundResource(R.drawable.mark_recommend);
        }else if("16".equals(item.getType())){//热卖
            holder.setVisibility(R.id.iv_icon_mark, View.VISIBLE);
            holder.getView(R.id.iv_icon_mark).setBackgroundResource(R.drawable.mark_hot);
        }else{
            holder.setVisibility(R.id.iv_icon_mark, View.GONE);
        }

        // A new listener is set on every bind, so a reused row opens the item it currently shows.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(context, SpecialtyInformationActivity.class);
				// If the task already has an instance of the activity, REORDER_TO_FRONT brings
				// that instance forward instead of starting another.
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// The gid travels as the Intent's MIME type string rather than as an extra, so the
				// receiving activity has to read it with getType().
				i.setType("" + item.getGid());
				context.startActivity(i);
			}
		});
    }
}
