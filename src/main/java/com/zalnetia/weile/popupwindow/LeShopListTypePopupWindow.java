/*
 * Shows a two-level shop category picker in a popup: a top-level list with a fixed header row for
 * all categories, and a sub-level list filled from the tapped top-level entry. Categories first
 * come from the cache and then from a network request whose parsed result is cached again. Both
 * paths fill the same typeList that the top-level adapter reads. The current typeId is mapped to
 * its top-level id to decide whether the header or an entry is highlighted. A choice is passed to
 * whichever host activity class the context is, and then the popup and its mask are hidden.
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
import com.zalnetia.weile.activity.LeShopActivity;
import com.zalnetia.weile.activity.leshop.LeShopChainDetailActivity;
import com.zalnetia.weile.activity.leshop.LeShopHomeActivity;
import com.zalnetia.weile.activity.leshop.LeShopTabBaseActivity;
import com.zalnetia.weile.adapter.ShopSubTypeAdapter;
import com.zalnetia.weile.adapter.ShopTypeAdapter;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.LeShopSubTypeEntity;
import com.zalnetia.weile.entity.LeShopTypeEntity;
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

public class LeShopListTypePopupWindow extends BasePopupView   implements PopupWindow.OnDismissListener{
	
 	/**
 	 * Anchor from the last showWithOffset or showBelow call; onDismiss resets its iv_tip icon.
 	 */
 	private View anchorView;
 	private ListView typeListView  ;
 	private ListView subTypeListView;
 	private RelativeLayout typeHeaderLayout ;
 	private TextView typeTextView ;

 	/**
 	 * The same list object is handed to typeAdapter, so changes made by parseTypes only appear
 	 * after notifyDataSetChanged.
 	 */
 	private List<LeShopTypeEntity> typeList ;
 	private ShopTypeAdapter typeAdapter ;
 	private Context activityContext;
 	private RelativeLayout maskLayout ;
 	/**
 	 * May hold either a top-level or a sub-level class id; resolveTypeId maps it to the top-level
 	 * id used for highlighting.
 	 */
 	private String typeId ;
 	private TextView titleTextView;

	/**
	 * Only this constructor inflates the layout and runs initViews; the AttributeSet constructors
	 * leave the views, typeAdapter and maskLayout null.
	 */
	public LeShopListTypePopupWindow(Context context, int windowWidth,
			int windowHeight,TextView title,RelativeLayout mask,String typeId) {
		super(context, LayoutInflater.from(context).inflate(
				R.layout.pop_le_shop_list_type, null), windowWidth, windowHeight);
		titleTextView = title;
		maskLayout = mask ;
		activityContext = context;
		this.typeId = typeId ;
		initViews();
	}

	public LeShopListTypePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeShopListTypePopupWindow(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Returns typeId when it equals a top-level classId, or the parent's classId when it equals a
	 * sub-level classId; returns null on a null id, an empty list or no match. For example,
	 * sub-class "12" under top-level "3" yields "3". The first match in list order wins, and null
	 * entries are skipped.
	 */
	private String resolveTypeId(String typeId){
		if(typeId==null || typeList==null || typeList.size()==0) return null;
		for(LeShopTypeEntity one : typeList){
			if(one==null) continue;
			if(typeId.equals(one.getClassId())){ //主类型
				return typeId ;
			}
			
			ArrayList<LeShopSubTypeEntity> subs = one.getSubClass() ;
			if(subs!=null && subs.size()>0 ){
				for(LeShopSubTypeEntity two : subs){
					if(two==null) continue;
					if(two.getClassId().equals(typeId)){
						return one.getClassId() ;
					}
				}
				
			}
		}
		
		return null;
	}
	
	
	/**
	 * Position 0 is the header view added in initViews, so top-level entries sit at position-1 in
	 * typeList.
	 */
	private void onTypeSelected(int position,View v){
		// Header tap: tells the host to show every type with id 0, hides the popup, clears every
		// selection and gives the sub-level list an empty adapter.
		if(position==0){
			typeTextView.setTextColor(activityContext.getResources().getColor(R.color.red));
			subTypeListView.setVisibility(View.INVISIBLE);
			titleTextView.setText("全部分类");
			if(activityContext instanceof LeShopActivity){ 
				((LeShopActivity)activityContext).setType(0L);
			}else if(activityContext instanceof LeShopHomeActivity){
				((LeShopHomeActivity)activityContext).filterByType(0L);
			}else if(activityContext instanceof LeShopChainDetailActivity){
				((LeShopChainDetailActivity)activityContext).onTypeSelected(0L, "全部分类");
			}else if (activityContext instanceof LeShopTabBaseActivity){
				((LeShopTabBaseActivity)activityContext).loadCityData(0L, "全部分类");
			}
			hideWithMask();
			for(int i=0;i<typeList.size();i++){ 
				typeList.get(i).setSelect(false); 
			}
			ShopSubTypeAdapter subTypeAdapter = new ShopSubTypeAdapter(context, new ArrayList<LeShopSubTypeEntity>());
			String resolvedTypeId= resolveTypeId(typeId);
			if(CommonStringUtils.isBlank(resolvedTypeId)){
				typeTextView.setTextColor(activityContext.getResources().getColor(R.color.red));
			}else{
				typeTextView.setTextColor(activityContext.getResources().getColor(R.color.shop_list_pop_type_first_name));
			}
			subTypeAdapter.setSelectedClassId(resolvedTypeId);
			subTypeListView.setAdapter(subTypeAdapter);
			subTypeListView.setVisibility(View.VISIBLE);
			if(activityContext instanceof LeShopActivity){
				((LeShopActivity)activityContext).setTitle("全部分类");	
			}else if(activityContext instanceof LeShopHomeActivity){
				((LeShopHomeActivity)activityContext).setTitleText("全部分类");	
			}
		}else{
			// Marks only the tapped entry as selected, then fills the sub-level list from that
			// row's view holder and highlights the current typeId in it.
			typeList.get(position-1).setSelect(true);
			for(int i=0;i<typeList.size();i++){ 
				if(position-1!=i)
				typeList.get(i).setSelect(false);
	 		}
			
			typeAdapter.notifyDataSetChanged();
			// The row's tag must be a ShopTypeAdapter.ViewHolder2 set by the adapter; any other
			// tag throws ClassCastException.
			ShopTypeAdapter.ViewHolder2 holder = (ShopTypeAdapter.ViewHolder2) v.getTag();
			ShopSubTypeAdapter subTypeAdapter = new ShopSubTypeAdapter(context, holder.subTypes);
			subTypeAdapter.setSelectedClassId(typeId);
			subTypeListView.setAdapter(subTypeAdapter);
			subTypeListView.setVisibility(View.VISIBLE);		
		}
	}

	private void initViews(){
		typeList = new ArrayList<LeShopTypeEntity>();
		typeListView = (ListView) findViewById(R.id.lv_type);
		subTypeListView = (ListView) findViewById(R.id.lv_sub_type);
		// The header becomes position 0 of typeListView, which is why onTypeSelected offsets
		// positions by one.
		View header = LayoutInflater.from(context).inflate(R.layout.head_le_shop_list_type, null);
		typeHeaderLayout = (RelativeLayout) header.findViewById(R.id.rl_type);
		typeListView.addHeaderView(header);
		typeTextView = (TextView) header.findViewById(R.id.tv_type);
		
		typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onTypeSelected(position, view);
			}
		});
		subTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
					// A sub-level choice always greys out the header, because a specific category
					// is now active.
					typeTextView.setTextColor(activityContext.getResources().getColor(R.color.shop_list_pop_type_first_name));
					ShopSubTypeAdapter.ViewHolder2 holder = (ShopSubTypeAdapter.ViewHolder2) view.getTag();
					// Row 0 is the first sub entry, the only one given parentName by parseTypes,
					// so it titles with the parent's name; other rows use their shown text.
					if(position==0){
						if(holder.parentName!=null){
							titleTextView.setText(holder.parentName );			
						}
					}else{
						titleTextView.setText(holder.nameView.getText().toString());
					}
					((ShopSubTypeAdapter)((ListView)parent).getAdapter()).setSelectedClassId(holder.classId);
					String name = holder.name ;
					// A sub row named with the generic all label sends the name of the top-level
					// entry selected in typeAdapter to the host.
					if("全部".equals(name)){
						name =typeAdapter.getSelectedName();
					}
					// holder.classId must be numeric text, since Long.valueOf throws
					// NumberFormatException otherwise.
					if(activityContext instanceof LeShopActivity){ 
						( (LeShopActivity)activityContext).setTypeWithName(Long.valueOf(holder.classId), name);
					}else if(activityContext instanceof LeShopHomeActivity){
						( (LeShopHomeActivity)activityContext).filterByTypeWithName(Long.valueOf(holder.classId), name);
					}else if (activityContext instanceof LeShopTabBaseActivity){
						( (LeShopTabBaseActivity)activityContext).loadCityData(Long.valueOf(holder.classId), name);
					}else if(activityContext instanceof LeShopChainDetailActivity){
						( (LeShopChainDetailActivity)activityContext).onTypeSelected(Long.valueOf(holder.classId), name);
					}
					hideWithMask();
			}
		});
		// Cached categories are shown at once, and loadTypeData replaces them later. If the cached
		// JSON is bad, the exception is only printed and the list stays empty or partly filled.
		RequestInfo req = CacheManager.getInstance().loadByType(RequestType.LeShopClassify);
		//先用缓存里的分类信息
		if(req!=null && req.getSubtitle()!=null ){ 
			try {
				parseTypes(new JSONObject(req.getSubtitle()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 
		// The header turns red when typeId has no top-level match, including a null typeId;
		// otherwise it uses the normal first-name colour.
		String resolvedTypeId= resolveTypeId(typeId);
		if(CommonStringUtils.isBlank(resolvedTypeId)){
			typeTextView.setTextColor(activityContext.getResources().getColor(R.color.red));
		}else{
			typeTextView.setTextColor(activityContext.getResources().getColor(R.color.shop_list_pop_type_first_name));
		}
		// The adapter is built after the cache parse, so it starts with the cached entries.
		typeAdapter = new ShopTypeAdapter(context, typeList);
		typeAdapter.setClickPending(true);
		typeAdapter.setSelectedClassId(resolvedTypeId);
		typeListView.setAdapter(typeAdapter);
		loadTypeData();
	}
	
	
	@Override
	public void initData() {
		
	}
	
	/**
	 * Runs after a network load to recompute the highlight against the new typeList; the message's
	 * what value is not checked.
	 */
	private Handler typeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String resolvedTypeId= resolveTypeId(typeId);
			if(CommonStringUtils.isBlank(resolvedTypeId)){
				typeTextView.setTextColor(activityContext.getResources().getColor(R.color.red));
			}else{
				typeTextView.setTextColor(activityContext.getResources().getColor(R.color.shop_list_pop_type_first_name));
			}
			typeAdapter.setSelectedClassId(resolvedTypeId);
			typeAdapter.notifyDataSetChanged();
			super.handleMessage(msg);
		}
	} ;
	
	/**
	 * A failed request is ignored and leaves the cached list in place. On success the response is
	 * decoded through JSONReadUtils and parsed, the handler is signalled, and the payload is
	 * cached under LeShopClassify with the current date stored in the url field.
	 */
	private void loadTypeData(){
		try {
			HttpClient.request(ServiceUrl.getMerchantCategoryUrl(),
					ApiRequestBuilder.buildPlainSessionRequest(), new HttpCallbacks.ResponseCallback() {

						@Override
						public void onFailure(int statusCode, String error) {
							
						}

						@Override
						public void onSuccess(String response) {
							try {
								JSONObject json = new JSONObject(response);
								String secrtePacket = JSONReadUtils.JsonEnncryptToString(json);
								JSONObject jData = new JSONObject(secrtePacket);
			 					parseTypes(jData);
			 					typeHandler.sendEmptyMessage(1);
			 					RequestInfo r = new RequestInfo();
			 					r.setType(RequestType.LeShopClassify);
			 					r.setSubtitle(jData.toString());
			 					r.setUrl(""+DateUtil.getCurrentDate());
			 					CacheManager.getInstance().saveWeile(r);
							} catch (JSONException e) {
								e.printStackTrace();
							}	
						}
					});
				
		} catch (JSONException e) {
			e.printStackTrace(); 
		}		
	}
	
	
	
	
	/**
	 * The mask is hidden as well as the popup, because the popup does not hide the mask on every
	 * path.
	 */
	private void hideWithMask(){
		maskLayout.setVisibility(View.GONE);
		dismissCompat();
	}
	
	@Override
	public void initView() {
		
	}

	@Override
	public void initListener() {
		
	} 

	/**
	 * The mask is shown before the popup, and both adapters are re-notified so that selection
	 * changes made while hidden, such as through setTypeId, appear.
	 */
	@Override
	public void showWithOffset(View anchor,int xOffset){
		anchorView = anchor ;
		//显示遮照
		maskLayout.setVisibility(View.VISIBLE);
		super.showWithOffset(anchor, xOffset);
		if(typeAdapter != null) {	
			typeAdapter.notifyDataSetChanged();
		}
		if(subTypeListView!=null){
			BaseAdapter ad = (BaseAdapter) subTypeListView.getAdapter();
			if(ad!=null) ad.notifyDataSetChanged();
		}
	}
	
	

	/**
	 * Clears typeList and then refills it. A missing key throws JSONException partway, which
	 * leaves the list partly filled, because the clear has already happened.
	 */
	public void parseTypes(JSONObject jData) throws JSONException {
		JSONArray array = jData.getJSONArray("merchantClass");
		typeList.clear();
		for(int i=0;i<array.length();i++){
			JSONObject o = array.getJSONObject(i);
			LeShopTypeEntity e = new LeShopTypeEntity();
			e.setClassId(o.getString("classId"));
			e.setNormalImageUrl(o.getString("normalImageUrl"));
			e.setSelectedImageUrl(o.getString("selectedImageUrl"));
			e.setName(o.getString("name"));
			JSONArray subArray = o.getJSONArray("subClass");
			for(int j=0;j<subArray.length();j++){
				JSONObject subObject = subArray.getJSONObject(j);
				LeShopSubTypeEntity subType = new LeShopSubTypeEntity();
				subType.setName(subObject.getString("name"));
				subType.setClassId(subObject.getString("classId"));
				// Only the first sub entry carries parentName; row 0 of the sub-level list relies
				// on it for the title.
				if(j==0){
					subType.parentName = o.getString("name");
				}
				e.getSubClass().add(subType);
			}
			typeList.add(e);
		}
	}

    public void showBelow(View anchor) {
		anchorView = anchor ;
		//显示遮照
		maskLayout.setVisibility(View.VISIBLE);
        // Shows the popup 0.5 dp below the anchor, with no horizontal offset.
        super.show(anchor, 0, ScreenUtil.dip2px(0.5f));
        if(typeAdapter != null) {	
			typeAdapter.notifyDataSetChanged();
		}
        if(subTypeListView!=null){
			BaseAdapter ad = (BaseAdapter) subTypeListView.getAdapter();
			if(ad!=null) ad.notifyDataSetChanged();
		}
    }

	@Override
	public void onDismiss() {
		//隐藏遮照
		maskLayout.setVisibility(View.GONE);
		// The anchor must contain an ImageView with id iv_tip, or icon is null.
		if(anchorView !=null){
			ImageView icon = (ImageView) anchorView.findViewById(R.id.iv_tip);
			icon.setBackgroundResource(R.drawable.icon_les_drop_down_nomarl );
		}
	}

	/**
	 * Before initViews has built typeAdapter, only the id is stored. After that, the header is
	 * recoloured and the adapter highlight is updated, which shows on the next notify, such as
	 * when the popup is next shown.
	 */
	public void setTypeId(String typeId) {
		this.typeId = typeId;
		if(typeAdapter != null) {
			String resolvedTypeId= resolveTypeId(typeId);
			if(CommonStringUtils.isBlank(resolvedTypeId)){
				typeTextView.setTextColor(activityContext.getResources().getColor(R.color.red));
			}else{
				typeTextView.setTextColor(activityContext.getResources().getColor(R.color.shop_list_pop_type_first_name));
			}
			typeAdapter.setSelectedClassId(resolvedTypeId);
		}		
	}

 
}
