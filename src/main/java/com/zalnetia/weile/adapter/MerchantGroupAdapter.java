/*
 * Shows merchants as a list grouped under letter headers. Each merchant's header letter is the
 * upper-cased first character of the pinyin spelling of the first character of its name, or "#"
 * when the name is empty. A header appears on the first row and on every row whose letter differs
 * from the row above, so the list must already be sorted by that letter for each letter to appear
 * only once. The same header rule exists in convert, which binds through the inherited ViewHolder
 * helper, and in getView, which inflates rows with its own holder. getPositionForSection lets a
 * letter index jump to a section.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.CardPack_Entity;
import com.zalnetia.weile.utils.PingYinUtil;
import com.zalnetia.weile.utils.ViewHolder;

import java.util.List;

public class MerchantGroupAdapter extends ViewHolderListAdapter<CardPack_Entity> implements SectionIndexer {
    private List<CardPack_Entity> merchants;
    private Context context4;

    public MerchantGroupAdapter(Context context, List<CardPack_Entity> merchants) {
        super(context, merchants, R.layout.mearch_group_item);
        context4 = context;
        this.merchants = merchants;
    }

    /**
     * The name is trimmed before its first character is taken, so leading spaces do not change the
     * letter; only the first character of the converter's result is kept and upper-cased.
     */
    public String getInitial(CardPack_Entity entity) {
        String initial = "#";
        if (!TextUtils.isEmpty(entity.getMerchantName())) {
            initial = PingYinUtil.converterToFirstSpell(entity.getMerchantName().trim().substring(
                    0, 1));
        }
        return initial.substring(0, 1).toUpperCase();
    }

    @Override
    public void convert(ViewHolder helper, CardPack_Entity item) {
        String merchantName = item.getMerchantName();
        String initial = getInitial(item);
        // position is the inherited field here, so it must refer to the row being bound for the
        // comparison with the previous merchant to be right.
        if (position == 0) {
            helper.setVisibility(R.id.contactitem_catalog, View.VISIBLE);
            helper.setText(R.id.contactitem_catalog, initial);
        } else {
            // Example: merchants with initials A, A, B at positions 0 to 2 show headers on rows 0
            // and 2 only.
            String previousInitial = getInitial(merchants.get(position - 1));
            if (initial.equalsIgnoreCase(previousInitial)) {
                helper.setVisibility(R.id.contactitem_catalog, View.GONE);
            } else {
                helper.setVisibility(R.id.contactitem_catalog, View.VISIBLE);
                helper.setText(R.id.contactitem_catalog, initial);
            }
        }
        helper.setText(R.id.mearch_group_name, merchantName);
    }

    /**
     * Scans in list order and compares the upper-cased first letter with section as a char code.
     * Unlike getInitial, it falls back to the merchant id when the name is empty, and it stops
     * with -1 as soon as a merchant has neither.
     */
    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < merchants.size(); i++) {
            String letter = "";
            if (!TextUtils.isEmpty(merchants.get(i).getMerchantName())) {
                letter = PingYinUtil.converterToFirstSpell(merchants.get(i).getMerchantName().trim().substring(0, 1));
            } else if (!TextUtils.isEmpty(merchants.get(i).getMerchantId())) {
                letter = PingYinUtil.converterToFirstSpell(merchants.get(i).getMerchantId().substring(0, 1));
            } else {
                return -1;
            }
            char firstChar = letter.toUpperCase().charAt(0);
            if (firstChar == section) {
                // Returns one past the matching index: if the first merchant starting with 'B' is
                // at index 3, the result is 4.
                return i + 1;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MerchantHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context4).inflate(R.layout.mearch_group_item, null);
            holder = new MerchantHolder();
            holder.name = (TextView) convertView.findViewById(R.id.mearch_group_name);
            holder.catalog = (TextView)
                    convertView.findViewById(
                            R.id.contactitem_catalog);
            convertView.setTag(holder);
        } else {
            holder = (MerchantHolder) convertView.getTag();
        }
        holder.name.setText(merchants.get(position).getMerchantName());

        String catalog = getInitial(merchants.get(position));

        // Same header rule as convert, reapplied on every bind because recycled rows keep their
        // previous visibility.
        if (position == 0) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(catalog);
        } else {
            String lastCatalog = getInitial(merchants.get(position - 1));
            if (catalog.equalsIgnoreCase(lastCatalog)) {
                holder.catalog.setVisibility(View.GONE);
            } else {
                holder.catalog.setVisibility(View.VISIBLE);
                holder.catalog.setText(catalog);
            }
        }

        return convertView;
    }

    private class MerchantHolder {
        TextView name, catalog;
    }
}
