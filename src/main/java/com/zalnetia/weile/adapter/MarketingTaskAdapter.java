/*
 * Lists marketing tasks, each with merchant image, merchant and task names, a formatted amount and
 * a label shown only for joined tasks. Rows are recycled through a holder kept in the view's tag.
 * Tapping a row opens ActiveDetail for that task. getCount, getItem and getView read the task list
 * directly, so it must not be null.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.allpeoplemarketing.ActiveDetail;
import com.zalnetia.weile.entity.allpeoplemarketing.MarketingTask;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.CommonTool;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.view.CircleImageView;

import java.util.List;

public class MarketingTaskAdapter extends BaseAdapter {
	private Context context;
	private List<MarketingTask> marketingTasks;
	public MarketingTaskAdapter(Context context,List<MarketingTask> marketingTasks) {
		this.context = context;
		this.marketingTasks = marketingTasks;
	}
	@Override
	public int getCount() {
		return marketingTasks.size();
	}

	@Override
	public Object getItem(int position) {
		return marketingTasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MarketingTask marketingTask=marketingTasks.get(position);
		MarketingViewHolder viewHolder=null;
		if (convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.commissionlist_item,null);
			viewHolder=new MarketingViewHolder();
			viewHolder.merchantImage= (CircleImageView) convertView.findViewById(R.id.iv_merchantImage);
			viewHolder.merchantNameView= (TextView) convertView.findViewById(R.id.tv_merchantName);
			viewHolder.marketingNameView= (TextView) convertView.findViewById(R.id.tv_marketingName);
			viewHolder.moneyView= (TextView) convertView.findViewById(R.id.tv_money);
			viewHolder.isInView= (TextView) convertView.findViewById(R.id.tv_isIn);
			convertView.setTag(viewHolder);
		}

		// The holder is read back from the tag on every call, including just after inflating,
		// where the tag was set a moment before.
		viewHolder= (MarketingViewHolder) convertView.getTag();
		// Empty fields reset the placeholder image or clear the text, so a recycled row shows
		// nothing from the previous task there.
		if (!TextUtils.isEmpty(marketingTask.getMerchantImage())){
			ImageLoaderHelper.displayImageWithPlaceholder(marketingTask.getMerchantImage(),
					viewHolder.merchantImage, R.drawable.icon_shop_default2);
		}else{
			viewHolder.merchantImage.setImageResource(R.drawable.icon_shop_default2);
		}

		CommonTool.setTextViewContent(viewHolder.merchantNameView, marketingTask.getMerchantName());

		CommonTool.setTextViewContent(viewHolder.marketingNameView, marketingTask.getMarketingName());

		// The money goes through the two StringUtils helpers and is followed by a currency suffix.
		viewHolder.moneyView.setText(StringUtils.getAmoutForTwoZero2(StringUtils.getAmout(marketingTask.getMoney()+""))
				+"元");

		// Only an isIn value of 1 shows the label; any other value hides it.
		if (marketingTask.getIsIn()==1){
			viewHolder.isInView.setVisibility(View.VISIBLE);
		}else{
			viewHolder.isInView.setVisibility(View.GONE);
		}
		// Set on the whole row at each bind and captures the current task, whose marketing id is
		// passed to ActiveDetail as a string extra.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, ActiveDetail.class);
				intent.putExtra("marketingId",marketingTask.getMarketingId()+"");
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	class MarketingViewHolder{
		CircleImageView merchantImage;
		TextView merchantNameView;
		TextView marketingNameView;
		TextView moneyView;
		TextView isInView;
	}
}
