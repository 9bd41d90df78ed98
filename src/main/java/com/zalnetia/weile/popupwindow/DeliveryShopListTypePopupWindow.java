/*
 * Shows a two-column picker of shop categories: the left list holds top-level types under a fixed
 * header row for all categories, and the right list shows the sub-types of the tapped type. Types
 * load from the cache in the constructor and then from the network, whose reply is parsed, cached
 * and followed by a handler message that re-applies the highlight. Picking the header or a
 * sub-type passes the filter and title to the hosting DeliveryShopListActivity, then hides the
 * container and dismisses. typeId, the currently filtered class id, decides which top-level row is
 * highlighted and whether the header text is red.
 */
package com.zalnetia.weile.popupwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ShopSubTypeAdapter;
import com.zalnetia.weile.adapter.ShopTypeAdapter;
import com.zalnetia.weile.activity.DeliveryShopListActivity;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.system.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryShopListTypePopupWindow extends BasePopupView implements PopupWindow.OnDismissListener {
    private List<com.zalnetia.weile.entity.LeShopTypeEntity> typeList;
    private ShopTypeAdapter typeAdapter;
    private ListView typeListView;
    private TextView typeNameText;
    private TextView titleText;
    private RelativeLayout containerLayout;
    /**
     * May be a top-level or a sub-type class id; findParentClassId maps it to the top-level row to
     * highlight.
     */
    private String typeId;
    private View anchorView;
    private ListView subTypeListView;
    private RelativeLayout headerLayout;
    private Context activityContext;
    // Refreshes the selected top-level type after the type list has been reloaded
    private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that built the popup, since the no-argument Handler binds to that
			// thread's looper; the message's what value is ignored, and red header text marks the
			// all-categories state, when typeId matches no type.
			String parentClassId=findParentClassId(typeId);
			if(CommonStringUtils.isBlank(parentClassId)){
        		typeNameText.setTextColor(activityContext.getResources().getColor(R.color.red));
        	}else{
        		typeNameText.setTextColor(activityContext.getResources().getColor(R.color.shop_list_pop_type_first_name));
        	}
        	typeAdapter.setSelectedClassId(parentClassId);
            typeAdapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
    	
    };
    
    // Returns the id of the top-level type that is or contains the given class id, or null
    private String findParentClassId(String classId){
    	// Matches a top-level id as itself, else a sub-type id as its parent's id: with type "1"
    	// holding "11" and "12", both "12" and "1" give "1" and "9" gives null. The first match in
    	// list order wins.
    	if(classId==null||typeList==null||typeList.size()==0){
    		return null;
    	}
    	for(com.zalnetia.weile.entity.LeShopTypeEntity type:typeList){
    		if(type!=null){
    			if(classId.equals(type.getClassId())){
    				return classId;
    			}
    			ArrayList<com.zalnetia.weile.entity.LeShopSubTypeEntity> subTypeList=type.getSubClass();
    			if(subTypeList!=null&&subTypeList.size()>0){
    				for(com.zalnetia.weile.entity.LeShopSubTypeEntity subType:subTypeList){
    					if(subType!=null){
    						if(subType.getClassId().equals(classId)){
    							return type.getClassId();
    						}
    					}
    				}
    			}
    		}
    	}
    	return null;  	
    }

    /**
     * Positions count the header view as 0, so position n selects typeList entry n - 1.
     */
    private void onTypeSelected(int position, View view) {
    	if (position == 0) {//全部分类
            typeNameText.setTextColor(activityContext.getResources().getColor(R.color.red));
            subTypeListView.setVisibility(View.INVISIBLE);
            titleText.setText("全部分类");
            ((DeliveryShopListActivity) activityContext).setTypeFilter(0);
            // hideAndRefresh only starts the dismiss animation, so the steps below still run and
            // put an empty adapter in the sub-type list for the next opening.
            hideAndRefresh();
            for (int i = 0; i < typeList.size(); i++) {
                typeList.get(i).setSelect(false);
            }
            //child list
            ShopSubTypeAdapter subTypeAdapter = new ShopSubTypeAdapter(context, new ArrayList<com.zalnetia.weile.entity.LeShopSubTypeEntity>());
            String parentClassId=findParentClassId(typeId);
        	if(CommonStringUtils.isBlank(parentClassId)){
        		typeNameText.setTextColor(activityContext.getResources().getColor(R.color.red));
        	}else{
        		typeNameText.setTextColor(activityContext.getResources().getColor(R.color.shop_list_pop_type_first_name));
        	}
        	subTypeAdapter.setSelectedClassId(parentClassId);
            subTypeListView.setAdapter(subTypeAdapter);
            subTypeListView.setVisibility(View.VISIBLE);
            ((DeliveryShopListActivity) activityContext).setTitle("全部分类");
        } else {
            // Only the tapped entry is left selected, so the type adapter can draw the active row.
            typeList.get(position - 1).setSelect(true);
            for (int i = 0; i < typeList.size(); i++) {
                if ((position - 1) != i) {
                    typeList.get(i).setSelect(false);
                }
            }
            typeAdapter.notifyDataSetChanged();
            // The tapped row's view holder carries its sub-types, which fill the right list, with
            // typeId passed as the selected id.
            ShopTypeAdapter.ViewHolder2 holder = (ShopTypeAdapter.ViewHolder2) view.getTag();
            ShopSubTypeAdapter subTypeAdapter = new ShopSubTypeAdapter(context, holder.subTypes);
            subTypeAdapter.setSelectedClassId(typeId);
            subTypeListView.setAdapter(subTypeAdapter);
            subTypeListView.setVisibility(View.VISIBLE);
        }

    }

    private void initViews() {
        typeList = new ArrayList<com.zalnetia.weile.entity.LeShopTypeEntity>();
        typeListView = (ListView) findViewById(R.id.lv_type);
        subTypeListView = (ListView) findViewById(R.id.lv_sub_type);
        View header = LayoutInflater.from(context).inflate(R.layout.head_le_shop_list_type, null);
        headerLayout = (RelativeLayout) header.findViewById(R.id.rl_type);
        // The header takes list position 0, shifting every type by one, and is added before
        // setAdapter as older Android versions require.
        typeListView.addHeaderView(header);
        typeNameText = (TextView) header.findViewById(R.id.tv_type);
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onTypeSelected(position, view);
            }
        });
        subTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeNameText.setTextColor(activityContext.getResources().getColor(R.color.shop_list_pop_type_first_name));
                ShopSubTypeAdapter.ViewHolder2 holder = (ShopSubTypeAdapter.ViewHolder2) view.getTag();
                // Row 0 of each sub-list is the only one given parentName in parseTypes, so it
                // titles the page with the parent type's name.
                if (position == 0) {
                    if (holder.parentName != null) {
                        titleText.setText(holder.parentName);
                    }
                } else {
                    titleText.setText(holder.nameView.getText().toString());
                }
                ((ShopSubTypeAdapter) ((ListView) parent).getAdapter()).setSelectedClassId(holder.classId);
                String name=holder.name;                
                // A sub-type named "全部" is reported under the name of the selected top-level type
                // instead.
                if("全部".equals(name)){
                	name=typeAdapter.getSelectedName();
                }
                ((DeliveryShopListActivity) activityContext).setTypeFilterWithTitle(Long.valueOf(holder.classId).longValue(), name);
                hideAndRefresh();
            }
        });
        // Cached JSON is parsed before the adapter is built so the first display shows the last
        // saved list; the network request at the end then refreshes it.
        RequestInfo requestInfo = CacheManager.getInstance().loadByType(RequestType.DeliveryShopClassify);
        if (requestInfo != null && requestInfo.getSubtitle() != null) {
            try {
                parseTypes(new JSONObject(requestInfo.getSubtitle()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String parentClassId=findParentClassId(typeId);
    	if(CommonStringUtils.isBlank(parentClassId)){
    		typeNameText.setTextColor(activityContext.getResources().getColor(R.color.red));
    	}else{
    		typeNameText.setTextColor(activityContext.getResources().getColor(R.color.shop_list_pop_type_first_name));
    	}
        typeAdapter = new ShopTypeAdapter(context, typeList);
        typeAdapter.setClickPending(true);
        typeAdapter.setSelectedClassId(parentClassId);
        typeListView.setAdapter(typeAdapter);
        requestTypeList();
    }

    public DeliveryShopListTypePopupWindow(Context context, int popupWidth, int popupHeight, TextView titleText, RelativeLayout containerLayout,String typeID) {
        super(context, LayoutInflater.from(context).inflate(R.layout.pop_le_shop_list_type, null), popupWidth, popupHeight);
        this.titleText = titleText;
        this.containerLayout = containerLayout;
        activityContext = context;
        this.typeId=typeID;
        // Built here rather than in initView because the base constructor runs that hook before
        // titleText, containerLayout and typeId are assigned.
        initViews();
    }

    public DeliveryShopListTypePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeliveryShopListTypePopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void requestTypeList() {
        try {
            HttpClient.request(ServiceUrl.getExpressCategoryUrl(), ApiRequestBuilder.buildPlainSessionRequest(),
                    new HttpCallbacks.ResponseCallback() {

                        @Override
                        public void onSuccess(String response) {
                            try {
                                // The reply is unwrapped by JSONReadUtils before parsing; the
                                // unwrapped body is what gets cached, in the form initViews reads
                                // back.
                                String body = JSONReadUtils.JsonEnncryptToString(new JSONObject(response));
                                JSONObject jo = new JSONObject(body);
                                parseTypes(jo);
                                // Hands over to the handler, whose handleMessage recomputes the
                                // highlight and notifies the type adapter.
                                handler.sendEmptyMessage(1);
                                RequestInfo requestInfo = new RequestInfo();
                                requestInfo.setType(RequestType.DeliveryShopClassify);
                                requestInfo.setSubtitle(jo.toString());
                                // The url field holds the save date instead of a URL.
                                requestInfo.setUrl("" + DateUtil.getCurrentDate());
                                CacheManager.getInstance().saveWeile(requestInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void hideAndRefresh() {
        containerLayout.setVisibility(View.GONE);
        dismiss();
    }

    @Override
    public void initView() {

    }

    public void parseTypes(JSONObject jo) throws JSONException {
        // Every key read is required: getString and getJSONArray throw JSONException when one is
        // missing, and since typeList is cleared first, a failure partway leaves only the entries
        // parsed before it.
        JSONArray array = jo.getJSONArray("merchantClass");
        typeList.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            com.zalnetia.weile.entity.LeShopTypeEntity typeEntity = new com.zalnetia.weile.entity.LeShopTypeEntity();
            typeEntity.setClassId(item.getString("classId"));
            typeEntity.setNormalImageUrl(item.getString("normalImageUrl"));
            typeEntity.setSelectedImageUrl(item.getString("selectedImageUrl"));
            typeEntity.setName(item.getString("name"));
            JSONArray subArray = item.getJSONArray("subClass");
            for (int j = 0; j < subArray.length(); j++) {
                JSONObject subItem = subArray.getJSONObject(j);
                com.zalnetia.weile.entity.LeShopSubTypeEntity subTypeEntity = new com.zalnetia.weile.entity.LeShopSubTypeEntity();
                subTypeEntity.setName(subItem.getString("name"));
                subTypeEntity.setClassId(subItem.getString("classId"));
                // Only the first sub-type gets parentName, which the sub-type click handler uses
                // for the title.
                if (j == 0) {
                    subTypeEntity.parentName = item.getString("name");
                }
                typeEntity.getSubClass().add(subTypeEntity);
            }
            typeList.add(typeEntity);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    public void showDropDown(View anchorView) {
        this.anchorView = anchorView;
        containerLayout.setVisibility(View.VISIBLE);
        // show ignores the offsets and slides in from above; the adapters are then notified so
        // rows redraw with the current selection.
        super.show(anchorView, 0, ScreenUtil.dip2px(0.5f));
        if (typeAdapter != null)
            typeAdapter.notifyDataSetChanged();
        if (subTypeListView != null) {
            BaseAdapter adapter = (BaseAdapter) subTypeListView.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
    
    public void setTypeId(String typeId){
    	 this.typeId=typeId;
    	 // The list itself is not notified here; the new highlight appears when showDropDown next
    	 // notifies it.
    	 if(typeAdapter!=null){
    		 String parentClassId=findParentClassId(typeId);	
    		 if(CommonStringUtils.isBlank(parentClassId)){
    	    		typeNameText.setTextColor(activityContext.getResources().getColor(R.color.red));
    	    	}else{
    	    		typeNameText.setTextColor(activityContext.getResources().getColor(R.color.shop_list_pop_type_first_name));
    	    	}
    		 typeAdapter.setSelectedClassId(parentClassId);
    	 }
    }

    @Override
    public void onDismiss() {
        // Runs on every dismiss, including the base class's parent-click dismiss; anchorView stays
        // null until showDropDown is called, and the anchor is expected to contain an iv_tip
        // image.
        containerLayout.setVisibility(View.GONE);
        if (anchorView != null) {
            ImageView ivTip = (ImageView) anchorView.findViewById(R.id.iv_tip);
            ivTip.setBackgroundResource(R.drawable.icon_les_drop_down_nomarl);
        }
    }
}
