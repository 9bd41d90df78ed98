/*
 * Lists orders with their total price, item count and status, and inside each order row appends
 * one sub-row per ordered good. status_list maps the entity's numeric status to its label. A
 * recycled row keeps the children of its base layout, drops the goods rows it added for an earlier
 * order, and then addOrderItem builds fresh ones. base_count, read once when the row is inflated,
 * marks where the base layout ends and the added goods rows begin.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.ShopOrderGoodEntity;
import com.zalnetia.weile.entity.ShopOrderStatusEntity;
import com.zalnetia.weile.net.YdhImageView;

import java.util.ArrayList;

/**
 * 订单状态列表
 */
public class ShopOrderStatusListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ShopOrderStatusEntity> list;
	/**
	 * Indexed directly by getStatus(), so valid statuses are 0 to 6, where 0 is "全部订单" and 6 is
	 * "交易取消".
	 */
	private String status_list[] = {"全部订单","未付款","已付款","发货中","已发货","交易结束","交易取消"};
	
	public ShopOrderStatusListAdapter(Context context, ArrayList<ShopOrderStatusEntity> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		ShopOrderStatusEntity soe = list.get(position);
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.shop_order_status_item, null);
			viewHolder = new ViewHolder();
			viewHolder.order_totle_price = (TextView) convertView.findViewById(R.id.order_totle_price);
			viewHolder.order_totle_num = (TextView) convertView.findViewById(R.id.order_totle_num);
			viewHolder.order_status = (TextView) convertView.findViewById(R.id.order_status);
			viewHolder.order_comment_btn = (Button) convertView.findViewById(R.id.order_comment_btn);
			viewHolder.order_logistics_btn= (Button) convertView.findViewById(R.id.order_logistics_btn);
			viewHolder.order_main_layout = (LinearLayout) convertView.findViewById(R.id.order_main_layout);
			// Counted before any goods rows are added, so it is the number of children the layout
			// file itself provides.
			viewHolder.base_count = viewHolder.order_main_layout.getChildCount();
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.order_totle_price.setText(soe.getOrderTotlePrice());
		viewHolder.order_totle_num.setText(soe.getOrderTotleNum());
		// For example status 2 shows "订单状态: 已付款"; a status outside 0 to 6 throws
		// ArrayIndexOutOfBoundsException.
		viewHolder.order_status.setText("订单状态: "+status_list[soe.getStatus()]);
		// A recycled view drops the goods rows it added before and gets the goods of the current
		// order.
		viewHolder.order_main_layout.removeViews(viewHolder.base_count, viewHolder.order_main_layout.getChildCount() - viewHolder.base_count);
		addOrderItem(soe,viewHolder.order_main_layout);
		viewHolder.order_comment_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		viewHolder.order_logistics_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});

		
		return convertView;
	}
	
	/**
	 * Besides the widgets, keeps base_count so that removeViews can tell the inflated children
	 * from the added goods rows.
	 */
	static class ViewHolder{
		public TextView order_status;
		public TextView order_totle_price;
		public TextView order_totle_num;
		public Button order_comment_btn;
		public Button order_logistics_btn;
		public LinearLayout order_main_layout;
		public int base_count = 0;
		
	}
	
	
	/**
	 * 添加订单列表信息
	 * @param soe
	 * @param main_layout
	 */
	private void addOrderItem(ShopOrderStatusEntity soe,LinearLayout main_layout)
	{
		// A null goods list adds nothing. Otherwise each good inflates a new sub-row with its own
		// YdhImageView and sets the price with the "￥ " prefix and the count with the "x " prefix,
		// so 3 becomes "x 3". Each sub-row is appended after the existing children, which is why
		// getView removes the earlier ones first.
		if(soe.getGoodList()!=null)
		{
			for(int i=0;i<soe.getGoodList().size();i++)
			{
				View view = LayoutInflater.from(context).inflate(R.layout.shop_order_good_item, null);
				YdhImageView yhdimage = new YdhImageView((ImageView) view.findViewById(R.id.order_image), R.drawable.non_pic_defaults);
				TextView tv_detail = (TextView) view.findViewById(R.id.order_good_detail);
				TextView tv_item = (TextView) view.findViewById(R.id.order_good_item);
				TextView tv_price = (TextView) view.findViewById(R.id.order_good_price);
				TextView tv_num = (TextView) view.findViewById(R.id.order_good_num);
				ShopOrderGoodEntity soge = soe.getGoodList().get(i);
				yhdimage.setImage(soge.getIcon());
				tv_detail.setText(soge.getDesc());
				tv_price.setText("￥ "+soge.getTotlePrice());
				tv_num.setText("x "+soge.getNum());
				tv_item.setText(soge.getItemdesc());
				main_layout.addView(view);
			}
		}
	}
	
}
