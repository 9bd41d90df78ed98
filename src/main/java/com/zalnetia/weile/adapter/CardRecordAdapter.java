/*
 * Renders a list of card-pack recharge records, one row per CardComboRecord, and lets some rows
 * reopen payment. getView keeps a view holder in each row's tag so recycled rows skip the view
 * lookups. It then uses the record's numeric state to pick which timestamp to show and whether the
 * recharge button or the result text appears. The button carries its record as a tag, and the
 * click listener is set again on every bind. On a click it starts CardPack_pay with the order id,
 * a fixed order type and a CardCombo rebuilt from the record.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack_pay;
import com.zalnetia.weile.entity.CardCombo;
import com.zalnetia.weile.entity.CardComboRecord;
import com.zalnetia.weile.utils.StringUtils;

import java.util.ArrayList;

public class CardRecordAdapter extends NullSafeBaseAdapter {
    private Context context;
    /**
     * Held as given, not copied; getCount reads its size directly, so the list must be set and
     * non-null.
     */
    private ArrayList<CardComboRecord> records;

    public CardRecordAdapter(Context context, ArrayList<CardComboRecord> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return this.records.size();
    }

    /**
     * Returns the position itself rather than the record, so callers wanting the record must index
     * the list themselves.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CardRecordViewHolder holder = null;
        // Read before the recycle check so both branches bind the same record; a position outside
        // the list throws from ArrayList.get.
        CardComboRecord entity = this.records.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.cardpack_recharge_record_item, null);
            holder = new CardRecordViewHolder();
            holder.timeText = ((TextView) convertView.findViewById(R.id.tv_recharge_time));
            holder.comboText = ((TextView) convertView.findViewById(R.id.tv_recharge_combo));
            holder.priceText = ((TextView) convertView.findViewById(R.id.tv_recharge_price));
            holder.resultText = ((TextView) convertView.findViewById(R.id.tv_recharge_result));
            holder.rechargeButton = ((Button) convertView.findViewById(R.id.btn_recharge));
            // The holder is stored in the tag so a recycled row takes the else branch and reuses
            // the looked-up views.
            convertView.setTag(holder);
        } else {
            holder = (CardRecordViewHolder) convertView.getTag();
        }
        // States 2 and 5 show the finish time, and every other state except 0 shows the create
        // time. State 0 clears the time text.
        switch (entity.getState()) {
            case 0:
                holder.timeText.setText("");
                break;
            case 2:
            case 5:
                holder.timeText.setText(entity.getFinishTime());
                break;
            default:
                holder.timeText.setText(entity.getCreateTime());
                break;
        }
        holder.comboText.setText("充值套餐 : " + entity.getComboName());
        // The price goes through StringUtils.getAmout before the currency unit is appended.
        holder.priceText.setText("充值金额 : " + StringUtils.getAmout(entity.getPrice()) + "元");
        // Only states 1 and 3 get the button and only state 5 gets the result text. State 0
        // hides both views.
        switch (entity.getState()) {
            case 0:
                holder.resultText.setVisibility(View.GONE);
                holder.rechargeButton.setVisibility(View.GONE);
                break;
            case 1:
            case 3:
                holder.rechargeButton.setVisibility(View.VISIBLE);
                holder.resultText.setVisibility(View.GONE);
                break;
            case 5:
                holder.resultText.setVisibility(View.VISIBLE);
                holder.rechargeButton.setVisibility(View.GONE);
                break;
            default:
                holder.resultText.setVisibility(View.GONE);
                holder.rechargeButton.setVisibility(View.GONE);
                break;
        }
        // Retagged on every bind because a recycled row still holds the record it last showed; the
        // listener reads this tag instead of capturing entity.
        holder.rechargeButton.setTag(entity);
        holder.rechargeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CardComboRecord record = (CardComboRecord) v.getTag();
                // A button with no record tag ignores the tap.
                if (record != null) {
                    Intent intent = new Intent(CardRecordAdapter.this.context, CardPack_pay.class);
                    // An existing pay screen is brought forward instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("orderId", record.getOrderId());
                    intent.putExtra("orderType", 3);
                    // The pay screen gets a new CardCombo copied from the record's name, price and
                    // recharge amount, with the record's order id used as the combo id.
                    CardCombo combo = new CardCombo();
                    combo.setComboName(record.getComboName());
                    combo.setPrice(record.getPrice());
                    combo.setRechargeAmount(record.getRechargeAmount());
                    combo.setComboId(record.getOrderId());
                    intent.putExtra("combo", combo);
                    CardRecordAdapter.this.context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds one row's child views; filled once at inflation and reached afterwards through the
     * row's tag.
     */
    private class CardRecordViewHolder {
        TextView comboText;
        TextView priceText;
        Button rechargeButton;
        TextView resultText;
        TextView timeText;

        private CardRecordViewHolder() {
        }
    }
}
