/*
 * Two-level merchant category picker: the left list shows top-level categories fetched from the
 * server, and tapping one fills the right list with its sub-categories. A choice sets the header
 * title text, passes a category cursor to the ShopListAdapter callback, and triggers a paging
 * reset and reload of the shop list. Category data flows from the HTTP callback into typeList,
 * then through the Handler into a new ShopTypeAdapter. The shared containerLayout is made visible
 * on show and hidden on dismissal or selection.
 */
package com.zalnetia.weile.popupwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ShopListAdapter;
import com.zalnetia.weile.adapter.ShopSubTypeAdapter;
import com.zalnetia.weile.adapter.ShopTypeAdapter;
import com.zalnetia.weile.entity.LeShopSubTypeEntity;
import com.zalnetia.weile.entity.LeShopTypeEntity;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.JSONReadUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表分类
 */
public class LeShopSearchResultListTypePopupWindow extends BasePopupWindow implements PopupWindow.OnDismissListener {

    private TextView titleView;
    private ListView typeListView, subTypeListView;
    private List<LeShopTypeEntity> typeList;
    private ShopTypeAdapter typeAdapter;
    private RelativeLayout containerLayout;
    private ShopListAdapter callback;
    /**
     * Registers itself as dismiss listener so the container hides on every dismissal path; the
     * AttributeSet constructors below leave title, callback and container unset.
     */
    public LeShopSearchResultListTypePopupWindow(Context context, int width, int height, TextView title, ShopListAdapter callback, RelativeLayout containerLayout) {
        super(context, LayoutInflater.from(context).inflate(R.layout.pop_le_shop_list_type, null), width, height);
        this.setOnDismissListener(this);
        this.titleView = title;
        this.callback = callback;
        this.containerLayout = containerLayout;
    }

    public LeShopSearchResultListTypePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeShopSearchResultListTypePopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


	/**
	 * The Handler is created with the window, so it delivers on that thread's looper, and the
	 * parsed list is attached to the list view there instead of inside the network callback.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			typeAdapter = new ShopTypeAdapter(context, typeList);
	    	typeListView.setAdapter(typeAdapter);
			super.handleMessage(msg);
		}
	};
 
	private void loadTypes() {
    	try {
			HttpClient.send(ServiceUrl.getMerchantCategoryUrl(), ApiRequestBuilder.buildPlainSessionRequest(),
					new HttpCallbacks.ResponseCallback() {

						@Override
						public void onSuccess(String result) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								Object object;
								object = jsonObject.get("data");
								// Only a String data field is parsed; any other type, or a failure
								// response, leaves the list unloaded without any message.
								if (object instanceof String) {
									// JSONReadUtils turns the response into JSON text that holds
									// the merchantClass array.
									String content = JSONReadUtils.JsonEnncryptToString(jsonObject);
									JSONArray jsonArray = new JSONObject(content).getJSONArray("merchantClass");
									typeList = new ArrayList<LeShopTypeEntity>();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject value = jsonArray.getJSONObject(i);
										LeShopTypeEntity entity = new LeShopTypeEntity();
										entity.setNormalImageUrl(value.getString("normalImageUrl"));
										entity.setSelectedImageUrl(value.getString("selectedImageUrl"));
										entity.setName(value.getString("name"));
										JSONArray subClassArray=value.getJSONArray("subClass");
										for(int j=0;j<subClassArray.length();j++){
											JSONObject subValue=subClassArray.getJSONObject(j);
											LeShopSubTypeEntity subEntity=new LeShopSubTypeEntity();
											subEntity.setName(subValue.getString("name"));
											subEntity.setClassId(subValue.getString("classId"));
											// Each sub-category keeps its parent's name; the sub
											// list's click handler shows a parentName as the title
											// for row 0.
											subEntity.parentName = value.getString("name");
											entity.getSubClass().add(subEntity);
										}

										typeList.add(entity);
									}
									// Posted only after every category has parsed; a JSONException
									// from any missing field skips it.
									handler.sendEmptyMessage(1);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int errCode, String errMsg) {
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    private void hideAndRefresh() {
    	containerLayout.setVisibility(View.GONE);
    	dismiss();
    	// Paging is reset before reloadData so the reload runs with the reset state and the new
    	// cursor.
    	callback.resetPaging();
    	callback.reloadData();
    }
    
	@Override
	public void initView() {
    	loadTypes();
        typeListView = (ListView)findViewById(R.id.lv_type);
        subTypeListView = (ListView)findViewById(R.id.lv_sub_type);
		
        View v = LayoutInflater.from(context).inflate(R.layout.head_le_shop_list_type, null);
        final RelativeLayout headerLayout = (RelativeLayout) v.findViewById(R.id.rl_type);
        typeListView.addHeaderView(v);
       
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header row added above, meaning all categories: cursor 0, sub
				// list hidden, and every category deselected.
				if(position == 0) {
					subTypeListView.setVisibility(View.INVISIBLE);
					titleView.setText("全部分类");
					callback.setCursor(0);
					hideAndRefresh();
					headerLayout.setBackgroundResource(R.drawable.leshang_classification_bg_bar_pressing);
					for(int i=0; i< typeList.size(); i++) {
						typeList.get(i).setSelect(false);
					}
					typeAdapter.notifyDataSetChanged();
					return;
				}
				
				headerLayout.setBackgroundResource(R.drawable.leshang_classification_bg_bar_normal);
				// Rows are shifted by the header, so position 3 marks typeList index 2 as the only
				// selected category.
				typeList.get(position-1).setSelect(true);
				for(int i=0; i< typeList.size(); i++) {
					if(position-1 != i) {
						typeList.get(i).setSelect(false);
					}
				}
				typeAdapter.notifyDataSetChanged();
        
				// The sub-category list comes from the tapped row's view holder, not from
				// typeList.
				ShopTypeAdapter.ViewHolder2 holder = (ShopTypeAdapter.ViewHolder2) view.getTag();
				ShopSubTypeAdapter subTypeAdapter = new ShopSubTypeAdapter(context, holder.subTypes);
				subTypeListView.setAdapter(subTypeAdapter);
				subTypeListView.setVisibility(View.VISIBLE);
			}
        });
        
        subTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ShopSubTypeAdapter.ViewHolder2 holder = (ShopSubTypeAdapter.ViewHolder2) view.getTag();
				// Row 0 shows the parent name as the title when one is set; other rows show their
				// own name.
				if(position == 0) {
					if(holder.parentName != null){
						titleView.setText(holder.parentName);
					}
				}else{					
					titleView.setText(holder.nameView.getText().toString());
				}
				
				// classId must be numeric text for this parse to a long.
				callback.setCursor(Long.valueOf(holder.classId).longValue());
				hideAndRefresh();
			}
        });
        
	}

	@Override
	public void onShow() {
		
	}

	@Override
	public void onHide() {

	}

	@Override
	public void onDismiss() {
		containerLayout.setVisibility(View.GONE);
	}

	@Override
	public void showAsDropDown(View anchor) {
		containerLayout.setVisibility(View.VISIBLE);
		super.showAsDropDown(anchor);
	}
}
