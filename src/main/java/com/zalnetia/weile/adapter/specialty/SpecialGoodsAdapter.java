/*
 * Renders goods cards for the specialty home page: image, name, special price, struck-through
 * market price, sales with unit, place of origin, six small badges and one corner mark. Badge
 * visibility comes from the bits of the item's logo value, and the corner mark comes from its type
 * string. Tapping a card records a stats event and opens SpecialtyInformationActivity with the
 * goods id carried as the intent's type.
 */
package com.zalnetia.weile.adapter.specialty;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.SpecialtyInformationActivity;
import com.zalnetia.weile.adapter.NullSafeBaseAdapter;
import com.zalnetia.weile.entity.SpecialEntity.GoogsList;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.stats.EventName;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.ViewHolder;

import java.util.List;

/*
*@comment 特产页首页更过特产adapter
*/
public class SpecialGoodsAdapter extends NullSafeBaseAdapter {
    private Context context;
    private List<GoogsList> goods;
    private LayoutInflater inflater;

    public SpecialGoodsAdapter(Context context, List<GoogsList> goods) {
        this.context = context;
        this.goods = goods;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return goods == null ? 0 : goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder comes from the ViewHolder utility keyed by context, layout and position;
        // every child view below is reached through it.
        ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.adapter_le_shop_special, position);
        final GoogsList item = goods.get(position);
        ImageLoaderHelper.displayRoundedImage(item.getIcon(), (ImageView) holder.getView(R.id.iv_icon_special), R.drawable.non_pic_defaults_title);

        holder.setText(R.id.tv_goods_name, item.getGoodsName());
        holder.setText(R.id.tv_price, item.getSpecialPrice());
        // The unit field is blanked; the unit appears in the sales line instead.
        holder.setText(R.id.tv_unit, "");
        //原价 划线
        TextView substancePrice = (TextView) holder.getView(R.id.tv_marketPrice);
        // setFlags replaces the paint's flags with just strike-through plus anti-aliasing.
        substancePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
        holder.setText(R.id.tv_marketPrice, "￥" + item.getMarketPrice());
        //销量
        holder.setText(R.id.sold_count, context.getString(R.string.sold_count, item.getSales()+item.getUnit()));
        // A null address becomes "" on the item itself, so the origin line shows an empty place
        // rather than "null".
        if (item.getAddress() == null) {
            item.setAddress("");
        }
        //产地
        holder.setText(R.id.tv_place_origin, context.getString(R.string.place_of_origin, item.getAddress()));
        //标签  0  为 隐藏
        int logo = item.getLogo();
        // Bit i of logo drives badge i+1, where 8 is View.GONE and 0 is View.VISIBLE. For logo 5
        // (binary 101), bits 0 and 2 are set, so badges 01 and 03 show and the other four hide.
        // Bits above 5 are ignored.
        for(int i = 0 ; i<=5; i++){
            int isShow= 8;
            int shift = logo >> i;
            if ((shift & 1) == 1) {
                isShow = 0;
            }
            switch (i) {
                case 0:
                    holder.setVisibility(R.id.mark_img_01, isShow);
                    break;
                case 1:
                    holder.setVisibility(R.id.mark_img_02,isShow);
                    break;
                case 2:
                    holder.setVisibility(R.id.mark_img_03,isShow);
                    break;
                case 3:
                    holder.setVisibility(R.id.mark_img_04,isShow);
                    break;
                case 4:
                    holder.setVisibility(R.id.mark_img_05,isShow);
                    break;
                case 5:
                    holder.setVisibility(R.id.mark_img_06,isShow);
                    break;
                default:
                    break;
            }
        }
        // Type "1" hides the corner mark, and "2", "3", "14", "15" and "16" each pick a drawable.
        // Any other type hides the mark.
        if ("2".equals(item.getType())) {
            holder.setVisibility(R.id.iv_icon_mark, View.VISIBLE);
            holder.getView(R.id.iv_icon_mark).setBackgroundResource(R.drawable.mark_sign);
        } else if("3".equals(item.getType())) {
            holder.setVisibility(R.id.iv_icon_mark, View.VISIBLE);
            holder.getView(R.id.iv_icon_mark).setBackgroundResource(R.drawable.mark_promotions);
        } else if("14".equals(item.getType())) {
            holder.setVisibility(R.id.iv_icon_mark, View.VISIBLE);
            holder.getView(R.id.iv_icon_mark).setBackgroundResource(R.drawable.mark_new);
        } else if("15".equals(item.getType())) {
            holder.setVisibility(R.id.iv_icon_mark, View.VISIBLE);
            holder.getView(R.id.iv_icon_mark).setBackgroundResource(R.drawable.mark_recommend);
        } else if("16".equals(item.getType())) {
            holder.setVisibility(R.id.iv_icon_mark, View.VISIBLE);
            holder.getView(R.id.iv_icon_mark).setBackgroundResource(R.drawable.mark_hot);
        } else {
            holder.setVisibility(R.id.iv_icon_mark, View.GONE);
        }
        // A new listener is set on each bind so it captures this row's item; a reused view drops
        // the previous one.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsManager.setEvent(EventName.SpecialHome_Guess);
                Intent intent = new Intent(context, SpecialtyInformationActivity.class);
                // SINGLE_TOP and REORDER_TO_FRONT bring an existing detail activity in the task
                // forward instead of starting another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The goods id is turned into text and sent as the intent's type.
                intent.setType(item.getGid()+"");
                context.startActivity(intent);
            }
        });
        return holder.getConvertView();
    }
}
