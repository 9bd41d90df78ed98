/*
 * Binds each card-pack usage record to a list row showing time, total and split payment amounts,
 * store, points, and either a status label or a comment button. The constructor stores the
 * caller's list, a list type and a page type. getView reuses row views through a ConsumptionHolder
 * kept as the view tag, fills the text fields, then decides which of the status label and the
 * comment button to show. Pressing the button opens LeShopIWantCommentActivity for the record
 * whose id is stored on the button as its tag.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.LeShopIWantCommentActivity;
import com.zalnetia.weile.entity.CardPackUseHistory;
import com.zalnetia.weile.utils.StringUtils;

import java.util.ArrayList;

/**
 * 卡包使用记录列表的 adapter
 */
public class CardPackConsumptionAdapter extends NullSafeBaseAdapter  {

    private Context context;

    /**
     * Held by reference, not copied, so getCount and getView read whatever the caller's list holds
     * at the time.
     */
    private ArrayList<CardPackUseHistory> items;

    public CardPackConsumptionAdapter(Context mContext,ArrayList<CardPackUseHistory> dataList, int listType,int typePage) {

        this.context = mContext;
        this.items = dataList;
        // A listType of 0 lets the comment button appear. A pageType of 1 later re-decides the
        // button for approved records. getView is the only reader of both values.
        this.listType = listType;
        this.pageType = typePage;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the record; getView reads the record from items
        // instead.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final CardPackUseHistory item = items.get(position);
        ConsumptionHolder holder;

        // A null convertView means a fresh row: it is inflated and its child views are cached in a
        // holder on the tag, so reused rows skip findViewById.
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.cardpack_consumption_listitem,null);
            holder = new ConsumptionHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            holder.pointView = (TextView)convertView.findViewById(R.id.tv_point);
            holder.commentButton = (Button) convertView.findViewById(R.id.btn_comment);
            holder.waitConfirmView = (TextView) convertView.findViewById(R.id.waitconfirm_tv);
            holder.payOnlineView = (TextView) convertView.findViewById(R.id.tv_payonline);
            holder.payOfflineView = (TextView) convertView.findViewById(R.id.tv_payoffline);

            holder.userStoreView = (TextView) convertView.findViewById(R.id.tv_userstore);

            convertView.setTag(holder);
        } else {
            holder = (ConsumptionHolder) convertView.getTag();
        }

        // The record id travels on the button, so the click listener below reads it from the
        // clicked view.
        holder.commentButton.setTag(item.getId());

        if (!TextUtils.isEmpty(item.getCreateTime())) {
            holder.timeView.setText(item.getCreateTime());
        } else {
            holder.timeView.setText("");
        }
        // Amounts are in thousandths. Both parts are parsed as integers, scaled by .001 and
        // rounded to two places. For example, 1500 online and 500 cash give a total of 2000 * .001
        // = 2 yuan, with 1.5 and 0.5 shown as the parts. If either part is empty, all three fields
        // are cleared.
        if (!TextUtils.isEmpty(item.getConsumeAmount()) && !TextUtils.isEmpty(item.getConsumeAmountCash())) {
            holder.priceView.setText("消费金额 : " + StringUtils.round(""+(Integer.parseInt(item.getConsumeAmount())+Integer.parseInt(item.getConsumeAmountCash())) * .001, 2) + "元");
            holder.payOnlineView.setText(""+ StringUtils.round("" + Integer.parseInt(item.getConsumeAmount()) * .001, 2));
            holder.payOfflineView.setText(""+ StringUtils.round("" + Integer.parseInt(item.getConsumeAmountCash()) * .001, 2));
        } else {
            holder.priceView.setText("");
            holder.payOnlineView.setText("");
            holder.payOfflineView.setText("");
        }
        if (!TextUtils.isEmpty(item.getUseMerchantName())) {

            holder.userStoreView.setVisibility(View.VISIBLE);
            holder.userStoreView.setText("交易门店 : " + item.getUseMerchantName());
        } else {
            holder.userStoreView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(item.getIntegral())) {
            holder.pointView.setText("获得积分 : " + item.getIntegral());
            holder.pointView.setVisibility(View.VISIBLE);
        }else {
            holder.pointView.setVisibility(View.GONE);

        }

        // Status rules are checked in order. A menu record (isMenu "1") shows its menu message, or
        // the comment button when that message is empty. Otherwise approval state "2" shows the
        // waiting-for-merchant label and hides the button. Otherwise the label and button depend
        // on list type, page type and approval result below.
        if (item.getIsMenu().equals("1")) {

            holder.waitConfirmView.setVisibility(View.VISIBLE);
            holder.waitConfirmView.setTextColor(context.getResources().getColor(R.color.oldtitle_bg));

            holder.waitConfirmView.setText(item.getMenuMessage());
            if (TextUtils.isEmpty(item.getMenuMessage())) {
                holder.commentButton.setVisibility(View.VISIBLE);
                holder.waitConfirmView.setVisibility(View.GONE);
            }else {
                holder.commentButton.setVisibility(View.GONE);
                holder.waitConfirmView.setVisibility(View.VISIBLE);
            }

        }else if(item.getApprovalState().equals("2")){

            holder.waitConfirmView.setVisibility(View.VISIBLE);
            holder.waitConfirmView.setText("等待商家确认");
            holder.waitConfirmView.setTextColor(context.getResources().getColor(R.color.oldtitle_bg));
            holder.commentButton.setVisibility(View.GONE);

        }else {
            // listType 0 shows the button first, then hides it again for approved records whose
            // review state is anything other than "0".
            if(listType==0){

                holder.commentButton.setVisibility(View.VISIBLE);


                if (item.getApprovalResult().equals("1")) {
                    if(item.getReviewState().equals("0")){
                        holder.commentButton.setVisibility(View.VISIBLE);
                        holder.commentButton.setTag(item.getId());
                    }else {
                        holder.commentButton.setVisibility(View.GONE);
                    }

                }


            }else {
                holder.commentButton.setVisibility(View.GONE);
            }

            // Runs after the listType decision and overrides it for approved records on page type
            // 1. For example, listType 1 first hides the button, then a review state of "0" shows
            // it again.
            if(pageType==1  && item.getApprovalResult().equals("1"))

            {
                if(item.getReviewState().equals("0")){
                    holder.commentButton.setVisibility(View.VISIBLE);
                    holder.commentButton.setTag(item.getId());
                }else {
                    holder.commentButton.setVisibility(View.GONE);
                }

            }

            // This is the last step, so it wins over both decisions above: any approval result
            // other than "1" hides the button and shows the cancelled label in gray.
            if (item.getApprovalResult().equals("1")) {

                holder.waitConfirmView.setVisibility(View.GONE);
            }
            else {
                /***
                 *  结果审核没通过
                 *
                 */
                holder.waitConfirmView.setVisibility(View.VISIBLE);
                holder.commentButton.setVisibility(View.GONE);
                holder.waitConfirmView.setText("交易已取消");
                holder.waitConfirmView.setTextColor(context.getResources().getColor(R.color.gray));
            }
        }

        // A new listener is set on each bind, so the captured item always matches the row it is
        // on. An empty id tag does nothing.
        holder.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                final String body = (String) view.getTag();
                if (!TextUtils.isEmpty(body)) {
                    Intent intent = new Intent(context, LeShopIWantCommentActivity.class);
                    intent.putExtra("sourceId", body);
                    intent.putExtra("cardType",5);
                    intent.putExtra("useMerchantName", item.getUseMerchantName());
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }
    private class ConsumptionHolder {
        private TextView timeView,priceView,waitConfirmView,pointView,payOnlineView,payOfflineView,userStoreView;

        private Button commentButton;
    }

    /**
     * Field initializers run before the constructor body, so the values passed to the constructor
     * replace these zeros.
     */
    private int listType = 0 ;

    private int pageType = 0 ;
}
