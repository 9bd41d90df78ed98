/*
 * Shows the goods of a SelectionSpecialtyEntity as rows with a rounded image, a special price, a
 * name and a struck-through original price. setSpecialtyEntity swaps in new data and refreshes the
 * list. getCount returns 0 while the entity or its goods list is null, so the list asks for no
 * rows until there is data.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.SelectionSpecialtyEntity;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.system.ScreenUtil;

/**
 * @描述 精选特产的适配器
 *
 */
public class SpecialtyAdapter extends NullSafeBaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private SelectionSpecialtyEntity specialtyEntity;
    int screenWidth;

    /**
     * Leaves context, inflater and screenWidth unset; only the two-argument constructor fills
     * them.
     */
    public SpecialtyAdapter() {

    }

    public SpecialtyAdapter(Context context, SelectionSpecialtyEntity specialtyEntity) {
        this.screenWidth = ScreenUtil.getScreenWidth(context);
        this.context = context;
        this.specialtyEntity = specialtyEntity;
        inflater = LayoutInflater.from(context);
    }

    /**
     * @param specialtyEntity
     * @描述 设置精选特产的实体类
     */
    public void setSpecialtyEntity(SelectionSpecialtyEntity specialtyEntity) {
        this.specialtyEntity = specialtyEntity;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (specialtyEntity != null && specialtyEntity.goodsList != null) {
            return specialtyEntity.goodsList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return specialtyEntity.goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpecialtyHolder holder = null;
        SelectionSpecialtyEntity.GoodsList dataSource = (SelectionSpecialtyEntity.GoodsList) this.getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_specialty_list, null);
            holder = new SpecialtyHolder();
            //布局
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_special_item);
            //特产商品图片
            holder.image = (ImageView) convertView.findViewById(R.id.iv_speciality_image);
            //特产商品价格
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            //特产商品描述
            holder.detail = (TextView) convertView.findViewById(R.id.tv_detail);
            //特产原价
            holder.productValue = (TextView) convertView.findViewById(R.id.tv_productValue);
            // The strike-through flag is added to the existing paint flags once per inflated view;
            // recycled views keep it.
            holder.productValue.getPaint().setFlags(holder.productValue.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            convertView.setTag(holder);
        } else {
            holder = (SpecialtyHolder) convertView.getTag();
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
        // Image height is a fifth of the screen width, for example 216px on a 1080px screen.
        layoutParams.height = screenWidth / 5;
        holder.image.setLayoutParams(layoutParams);
        ImageLoaderHelper.displayRoundedImage(dataSource.icon, holder.image, R.drawable.non_pic_defaults_title);
        holder.image.setTag(dataSource.icon);
        holder.price.setText(dataSource.specialPrice);
        // The original price is shown only when trydouble gives a nonzero value for it; otherwise
        // it is hidden.
        if (SafetyUitl.trydouble(dataSource.productValue) != 0) {
            holder.productValue.setVisibility(View.VISIBLE);
            holder.productValue.setText(dataSource.productValue);
        } else {
            holder.productValue.setVisibility(View.GONE);
        }
        // A null name is cleared to "" so a recycled row does not keep the previous item's name.
        if (dataSource.goodsName != null) {
            holder.detail.setText(dataSource.goodsName);
        } else {
            holder.detail.setText("");
        }
        return convertView;
    }

    public class SpecialtyHolder {
        public ImageView image;
        public TextView price;
        public TextView detail;
        private RelativeLayout itemLayout;
        public TextView productValue;
    }
}
