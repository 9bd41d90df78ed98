/*
 * Two-level specialty product category picker whose top-level list is filled first from a cached
 * copy and then from a server request, both ending in typeAdapter.setClasses. parseCategories adds
 * an "all" child at the front of each category's sub list, saves the result to the cache, and
 * posts to the Handler to refresh the list. Picking the header row, a category without
 * sub-categories, or any sub-category stores a class id in selectedClassId and calls
 * finishSelection. finishSelection hides the container, dismisses the popup and hands the id to
 * the hosting SpecialtyActivity.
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

import com.alibaba.fastjson.JSON;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ClassListAdapter;
import com.zalnetia.weile.adapter.SubTypeAdapter;
import com.zalnetia.weile.activity.SpecialtyActivity;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.entity.specialty.SpecialtyCategroysEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks2;
import com.zalnetia.weile.net.HttpClient2;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.system.ScreenUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特产列表分类
 */
public class SpecialtyListTypePopupWindow extends BasePopupView implements PopupWindow.OnDismissListener {

    private TextView titleView;
    private ListView typeListView, subTypeListView;
    private SpecialtyCategroysEntity categories;
    private ClassListAdapter typeAdapter;
    private SubTypeAdapter subTypeAdapter;
    private RelativeLayout containerLayout;

    /**
     * The AttributeSet constructors below leave titleView and containerLayout unset.
     */
    public SpecialtyListTypePopupWindow(Context context, int width, int height, TextView title, RelativeLayout containerLayout) {
        super(context, LayoutInflater.from(context).inflate(R.layout.pop_le_special_list_type, null), width, height);
        this.titleView = title;
        this.containerLayout = containerLayout;
    }

    public SpecialtyListTypePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecialtyListTypePopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /** 当前选中的分类id，1表示全部 */
    private int selectedClassId;
    /**
     * Bound to the thread that constructs the window; it only pushes the current categories into
     * the adapter, so typeAdapter must exist before a message arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            typeAdapter.setClasses(categories.productClass);
            super.handleMessage(msg);
        }
    };

    private void requestCategories() {
        try {
        	LogUitl.LogD("weile", "=DataFetcherRunnable===responseContent======" + "%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%");
            HttpClient2.send(ServiceUrl.getProductCategoryUrl(), ApiRequestBuilder.buildPlainSessionRequest(),
                    new HttpCallbacks2.ResponseCallback() {

                        @Override
                        public void onSuccess(Object response) {
                            // The response object is cast to YDHData, and its data string must be
                            // a JSON object; any parse failure is logged, and the list keeps
                            // whatever the cache supplied.
                            YDHData responseContent = (YDHData) response;
                            LogUitl.LogD("weile", "=DataFetcherRunnable===responseContent======" + responseContent.toString());
                            try {
                                JSONObject data = new JSONObject(responseContent.getData());
                                parseCategories(data);
                            } catch (Exception e) {
                                LogUitl.LogD("weile", "=DataFetcherRunnable===responseContent======" + "  SpecialProductCategory  解析失败");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int errCode, Object response) {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The cache holds the JSON written by parseCategories, which already contains the inserted
     * "全部" rows, so they are not added again here.
     */
    private void loadCategoriesFromCache() {
        RequestInfo info = CacheManager.getInstance().loadTouristByKey(RequestType.SpecialType, "SpecialType");
        if (info != null && info.getSubtitle() != null) {
            categories = JSON.parseObject(info.getSubtitle(), SpecialtyCategroysEntity.class);
            typeAdapter.setClasses(categories.productClass);
        }
    }

    private void finishSelection() {
        containerLayout.setVisibility(View.GONE);
        // The host context must be a SpecialtyActivity; setType receives the id after the popup
        // has closed.
        dismiss();
        ((SpecialtyActivity) context).setType(selectedClassId);
    }

    @Override
    public void initView() {
        typeListView = (ListView) findViewById(R.id.lv_type);
        subTypeListView = (ListView) findViewById(R.id.lv_sub_type);

        View v = LayoutInflater.from(context).inflate(R.layout.head_le_shop_list_type, null);
        final RelativeLayout headerLayout = (RelativeLayout) v.findViewById(R.id.rl_type);
        final TextView headerTitle = (TextView) v.findViewById(R.id.tv_type);
        typeListView.addHeaderView(v);
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row, meaning all categories, stored as id 1; the popup
                // closes here only once categories have loaded, otherwise the tap just updates the
                // title and id.
                if (position == 0) {
                    titleView.setText("全部分类");
                    selectedClassId = 1;
                    headerTitle.setTextColor(context.getResources().getColor(R.color.title_color));
                    headerLayout.setBackgroundResource(R.drawable.leshang_classification_bg_bar_normal);
                    if (categories != null &&categories.productClass != null ){
	                    for (int i = 0; i < categories.productClass.size(); i++) {
	                        // Both flags are cleared so no category row stays highlighted.
	                        categories.productClass.get(i).clazzId = false;
	                        categories.productClass.get(i).isSelect = false;
	                    }
	                    typeAdapter.notifyDataSetChanged();
                    
	                    // An adapter over a null list empties the sub-category column.
	                    SubTypeAdapter mSubTypeAdapter=new SubTypeAdapter(context, null, null, 0);
	                    subTypeListView.setAdapter(mSubTypeAdapter);
                    
	                    finishSelection();
                    }
                    return;
                }

                headerLayout.setBackgroundResource(R.drawable.leshang_classification_bg_bar_pressing);
                // Rows are shifted by one for the header, so position 2 selects productClass index
                // 1 and clears the rest.
                categories.productClass.get(position - 1).isSelect = true;
                for (int i = 0; i < categories.productClass.size(); i++) {
                    if (position - 1 != i) {
                        categories.productClass.get(i).isSelect = false;
                    }
                }
                typeAdapter.notifyDataSetChanged();

                ClassListAdapter.ClassViewHolder holder = (ClassListAdapter.ClassViewHolder) view.getTag();
                // A category with sub-categories opens them in the right list and keeps the popup
                // open; a category without any closes it at once with its own classId.
                if (holder.subClasses != null && holder.subClasses.size() > 0) {
                    subTypeAdapter = new SubTypeAdapter(context, categories.productClass.get(position - 1).subClass, typeAdapter, position - 1);
                    subTypeListView.setAdapter(subTypeAdapter);
                } else {
                    titleView.setText(holder.nameView.getText().toString());
                    // classId is held as text and must parse as an int.
                    selectedClassId = Integer.parseInt(categories.productClass.get(position - 1).classId);
                    finishSelection();
                }
            }
        });

        subTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubTypeAdapter.SubTypeHolder holder = (SubTypeAdapter.SubTypeHolder) view.getTag();
                ((SubTypeAdapter) ((ListView) parent).getAdapter()).selectSubClass(position);
                // Row 0 is the inserted "全部" entry, so the title falls back to the name of the
                // category marked selected in the left list.
                if (position == 0) {
	                for (SpecialtyCategroysEntity.ProductClassValues classValues : categories.productClass) {
	                    if (classValues.isSelect) {
	                        titleView.setText(classValues.name);
	                        break;
	                    }
	                }
                } else {
                    titleView.setText(holder.nameView.getText().toString());
                }
                // For row 0 this equals the parent's classId, which parseCategories copied into
                // the inserted entry; e.g. parent classId "12" gives id 12.
                selectedClassId = Integer.parseInt(holder.classId);
                finishSelection();
            }
        });

        typeAdapter = new ClassListAdapter(context, null ,headerTitle);
        typeListView.setAdapter(typeAdapter);
        // typeAdapter is created first because the cache load writes into it; the network request
        // then replaces the cached list when it answers.
        loadCategoriesFromCache();
        requestCategories();
    }
    
    /**
     * Rebuilds categories from the server JSON through MyGsonUitl, and each insert runs once per
     * fetch because it works on freshly parsed objects. Example: a parent with children A and B
     * ends with [全部, A, B], where 全部 carries the parent's id.
     */
    public void parseCategories(JSONObject categoriesJson) throws JSONException  {
        try{
	    	categories = MyGsonUitl.fromJson(categoriesJson.toString(), SpecialtyCategroysEntity.class);
	    	if(categories != null && categories.productClass != null){
		    	for(int j=0;j<categories.productClass.size();j++){
		    		SpecialtyCategroysEntity.ProductClassValues parentClass = categories.productClass.get(j);			    		
		    		SpecialtyCategroysEntity.SubClass allSubClass=new SpecialtyCategroysEntity.SubClass();
		    		allSubClass.classId = parentClass.classId;
		    		allSubClass.name="全部";
		    		parentClass.subClass.add(0, allSubClass);
		    	}
	    	}
	        // The cache is written after the inserts, so later cache loads already hold the "全部"
	        // rows; any exception here is only printed.
	        CacheManager.getInstance().saveTouristWithKeyContent(RequestType.SpecialType,JSON.toJSONString(categories), "SpecialType");
	        if (handler != null)
	            handler.sendEmptyMessage(1);
        }catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
    public void initData() {

    }

    @Override
    public void initListener() {

    }

    public void showAt(View anchor) {
        containerLayout.setVisibility(View.VISIBLE);
        // Opens half a dip below the anchor.
        super.show(anchor, 0, ScreenUtil.dip2px(0.5f));
    }

    @Override
    public void onDismiss() {
        containerLayout.setVisibility(View.GONE);
    }
}
