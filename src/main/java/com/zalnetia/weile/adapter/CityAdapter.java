/*
 * Shows a list of MarketingCity rows, each with the city name followed by its marketing count in
 * brackets. Any row whose name equals the selected name gets red text and a visible icon. Every
 * other row gets gray text and no icon. The selection is kept only as a name, set through
 * setSelectedCityName and read during getView.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.allpeoplemarketing.MarketingCity;
import com.zalnetia.weile.utils.CommonTool;

import java.util.List;

public class CityAdapter extends NullSafeBaseAdapter {

	private Context context;
	List<MarketingCity> cities;
	private LayoutInflater inflater;

	/**
	 * Compared with each city's name by string equality; null means no row is highlighted, and two
	 * cities with the same name would both be highlighted.
	 */
	private String selectedCityName;

	public CityAdapter() {
	}

	public CityAdapter(Context context, List<MarketingCity> cities) {

		this.context = context;
		this.cities = cities;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Only stores the name; rows already on screen keep their old look until the list is redrawn,
	 * for example after notifyDataSetChanged.
	 */
	public void setSelectedCityName(String selectedCityName) {
		this.selectedCityName = selectedCityName;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return cities == null ? 0 : cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities == null ? null : cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class CityViewHolder {

		public TextView nameView;
		public ImageView selectedIcon;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		CityViewHolder holder;

		// A row is inflated only when no recycled view is offered; its two child views are cached
		// in a holder kept as the view's tag, so later binds skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.commission_listarea_item, null);

			holder = new CityViewHolder();

			holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

			convertView.setTag(holder);
		} else {
			holder = (CityViewHolder) convertView.getTag();
		}

		MarketingCity city = (MarketingCity) getItem(position);
		if (city != null) {

			// For a city named A with count 12 the text reads "A (12)".
			CommonTool.setTextViewContent(holder.nameView, city.getCityName() + " ("
					+ city.getMarketingNum() + ")");

			// Both branches set text colour and icon visibility, so a recycled row never keeps the
			// highlight of a city it showed before.
			if (selectedCityName != null && selectedCityName.equals(city.getCityName())) {

				holder.nameView
						.setTextColor(WeiLeApplication.instance.getResources().getColor(R.color.red));
				holder.selectedIcon.setVisibility(View.VISIBLE);
			} else {
				holder.nameView.setTextColor(WeiLeApplication.instance.getResources().getColor(
						R.color.gray));

				holder.selectedIcon.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

}
