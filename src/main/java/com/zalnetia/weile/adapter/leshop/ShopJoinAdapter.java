/*
 * Lists chain shops, each row showing a chain name and its branch count, and lets an alphabet
 * index bar jump through them through SectionIndexer. Sections are the characters of "#A...Z". A
 * section is located by scanning rows for the first one whose letter starts with that character,
 * with "#" standing for digits. Data arrives through setEntities.
 */
package com.zalnetia.weile.adapter.leshop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.NullSafeBaseAdapter;
import com.zalnetia.weile.entity.leshop.gson.LeShopJoinShopGsonEntity;
import com.zalnetia.weile.utils.CommonTool;
import com.zalnetia.weile.utils.StringMatcher;

import java.util.List;

public class ShopJoinAdapter extends NullSafeBaseAdapter
	implements SectionIndexer
{
	private List<LeShopJoinShopGsonEntity> entities;
	/**
	 * Section i is the character at index i: 0 is "#", 1 is "A", 26 is "Z".
	 */
	private String indexLetters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	
	//返回该位置条目的首字母
	public String getLetterForPosition(int position) {
		// Gives null when no list is set, the position is past the end, or the entity there is
		// null.
		String letter = null;
		if(entities!=null && position < entities.size()) {
			LeShopJoinShopGsonEntity entity = entities.get(position);
			letter = entity == null ? null : entity.getLetter();
		}
		return letter;
	}

	/**
	 * Stores the list without refreshing; the caller must notify the adapter afterwards.
	 */
	public void setEntities(List<LeShopJoinShopGsonEntity> entities) {
		this.entities = entities;
	}

	@Override
	public int getCount() {
		return entities == null ? 0 : entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities == null || position >= entities.size() ? null : entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		// Starts at the requested section and walks back toward "#". For section 3 ("C") with no
		// row starting with C but some starting with B, the first B row's position is returned. If
		// nothing matches down to section 0, position 0 is returned.
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				String letter = getLetterForPosition(j);
				//比对列表数据第一个字母 是否包含在 索引字母集合
				if(letter!=null){
					char itemAlpha = letter.charAt(0);
					// For "#", the row's first character is checked with StringMatcher.match
					// against each digit "0" to "9".
					if (i == 0) {//表示#
						for (int k = 0; k <= 9; k++) {
							if (StringMatcher.match(String.valueOf(itemAlpha), String.valueOf(k))) {
								return j;
							}
						}
					} else {
						if (StringMatcher.match(String.valueOf(itemAlpha), String.valueOf(indexLetters.charAt(i)))) {
							return j;
						}
					}
				}
			}
		}
		return 0;
	}
	

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[indexLetters.length()];
		for (int i = 0; i < indexLetters.length(); i++){
			sections[i] = String.valueOf(indexLetters.charAt(i));
		}
		return sections;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		if (convertView ==  null) {
			convertView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_le_shop_join_shop_item,  null);
		}
		final LeShopJoinShopGsonEntity item = (LeShopJoinShopGsonEntity) getItem(position);
		if(item != null) {
			convertView.setVisibility(View.VISIBLE);
			convertView.setTag(item);
			TextView itemName = (TextView) convertView.findViewById(R.id.item_name);
			TextView itemDesc = (TextView) convertView.findViewById(R.id.item_desc);
			
			CommonTool.setTextViewContent(itemName, item.getChainName());
			itemDesc.setText(item.getMerchantCount()+"家分店");
		}else {
			// A position with no item keeps its row but hides it.
			convertView.setVisibility(View.INVISIBLE);
		}
		convertView.setTag(item);
		return convertView;
	}
}
