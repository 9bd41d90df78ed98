/*
 * Shows the shopping cart as an expandable list grouped by seller, with select-all, a delete mode
 * and checkout of the selected goods. On each resume the cart is loaded from the server when
 * logged in, or read from the local cache when not. The result is posted to mainHandler, which
 * rebuilds the views and adapter and recomputes the total through refreshTotal. cartEntity,
 * sellersList and the Integer tag on selectAllImage (1 = all selected, 0 = none) are shared by the
 * handler, refreshTotal, onClick and checkout. A successful delete prunes the goods marked for
 * purchase, recounts quantities into the SharedPreferences key "CartNumber" and saves the cart
 * through SpecialUrlUtils.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ShopCartAdapter2;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.GoodEntity_S;
import com.zalnetia.weile.entity.SellersList;
import com.zalnetia.weile.entity.SpecialCartEntity;
import com.zalnetia.weile.entity.YDHData;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpCallbacks2;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.HttpClient2;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.PriceUtil;
import com.zalnetia.weile.utils.SpecialUrlUtils;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoadDataView.LoadResponse;
import com.zalnetia.weile.view.LoginCustomDialog;
import com.zalnetia.weile.view.LoginCustomDialog.onLoginResultListener;
import com.zalnetia.weile.view.MyRelativeLayout;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for its own buttons, the touch listener for the list and a
 * popup dismiss listener.
 */
public class ShopCart extends BaseActivity implements OnClickListener,OnTouchListener,OnDismissListener {
	/**
	 * Message codes for mainHandler; loadCart also takes them as its mode, which picks the message
	 * posted after a successful load. modeLoad and modeFirst share the value 1.
	 */
	private final int modeLoad=1;//加载数据
	/**
	 * Only read by loadCart; nothing in this class changes it from 1.
	 */
	private int requestPage=1;
	private final int modeFirst=1;
	private final int modeError=2;//加载数据失败
	private final int modeRefresh=3;//刷新数据
	private LoadDataView loadDataView;
	
	/**
	 * Delete and network results, kept apart from the mode codes so mainHandler can tell them
	 * apart in one switch.
	 */
	private final int deleteSuccessMsg=601;
	private final int deleteFailMsg=602;
	private final int networkErrorMsg=603;

	/**
	 * Cart parsed from the server, or taken from cache when not logged in; null means the
	 * empty-cart view is shown.
	 */
	public SpecialCartEntity cartEntity;
	
	/**
	 * After a load this is the same list object as cartEntity.getSellersList(), so the index-based
	 * loops in the delete handler can mix the two.
	 */
	private List<SellersList> sellersList;
	
	private ArrayList<GoodEntity_S> selectedGoods;
	
	public ImageView selectAllImage;
	private RelativeLayout noGoodsLayout;
	private RelativeLayout shopCartLayout;
	private RelativeLayout deleteLayout;
	private RelativeLayout gotoShopLayout;
	
	public Button payButton;

	private ImageButton backButton;
	private ExpandableListView shopCartList;
	private ShopCartAdapter2 cartAdapter;
	
	public Button deleteButton;
	
	public TextView editText;
	public TextView totalPriceText;
	
	/**
	 * When true, a delete with select-all on still removes only goods marked for purchase; the
	 * delete handler resets it to false.
	 */
	public boolean skipSellerClear = false;
	private BigDecimal totalPrice;
	/**
	 * Cleared by a result code of 1 in onActivityResult so that one following resume skips the
	 * server load.
	 */
	private boolean needReload=true;
	/**
	 * Toggled by the edit_text button; the adapter is refreshed after each change.
	 */
	public boolean editing=false;//是否是编辑状态

	private LoginCustomDialog loginDialog;
	/**
	 * Only ever set to false within this class.
	 */
	public static boolean cartVisible=false;
	
	/**
	 * Created as a field, so it runs on the main thread; network callbacks post here so view
	 * changes happen on that thread.
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case modeLoad://第一次 进入该界面
				showLoading(false);
				deleteButton.setVisibility(View.GONE);
				// initViews runs again here, which resets sellersList to an empty list and the
				// select-all tag to 1, so every good starts selected.
				initViews();

				// A cart whose sellers list is null is treated as no cart.
				if(cartEntity!=null&&cartEntity.getSellersList()==null){
					saveCartCount();
					cartEntity=null;
				}
				SpecialCartEntity temcartEntity=SpecialUrlUtils.getCacheSpecialCartEntity();
				// The empty view is shown when there is no cart and either the user is a guest or
				// no cached guest cart exists to merge.
				if((cartEntity==null&&LoginUtil.hasLogin()&&temcartEntity==null)||(cartEntity==null&&!LoginUtil.hasLogin())){
					
					saveCartCount();
					noGoodsLayout = (RelativeLayout) findViewById(R.id.lin_no_goods);
					shopCartLayout = (RelativeLayout) findViewById(R.id.rl_shop_cart);
					selectAllImage=(ImageView)findViewById(R.id.btn_select_all);
					
					editText.setVisibility(View.GONE);
					noGoodsLayout.setVisibility(View.VISIBLE);
					shopCartLayout.setVisibility(View.GONE);
					selectAllImage.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
					break;
				}
				editText.setVisibility(View.VISIBLE);
				// A cart saved while browsing as a guest is merged into the server cart once
				// logged in.
				if(temcartEntity!=null&&LoginUtil.hasLogin()){
					cartEntity=SpecialUrlUtils.AddSpecialDataChace(cartEntity, temcartEntity);
				}
				saveCartCount();
				sellersList=cartEntity.getSellersList();
				cartAdapter = new ShopCartAdapter2(ShopCart.this, mainHandler);
				shopCartList.setAdapter(cartAdapter);
				// Every group is expanded; group clicks are consumed in initViews, so groups
				// cannot be collapsed.
				for (int i = 0; i < cartEntity.getSellersList().size(); i++) {
					shopCartList.expandGroup(i);

				}
				editText.setVisibility(View.VISIBLE);
				// With the tag at 1 this marks every good for purchase and shows the full total.
				refreshTotal();

				break;
			case modeError://加载数据失败
				noGoodsLayout = (RelativeLayout) findViewById(R.id.lin_no_goods);
				shopCartLayout = (RelativeLayout) findViewById(R.id.rl_shop_cart);
				selectAllImage=(ImageView)findViewById(R.id.btn_select_all);
				noGoodsLayout.setVisibility(View.VISIBLE);
				editText.setVisibility(View.GONE);
				shopCartLayout.setVisibility(View.GONE);
				selectAllImage.setVisibility(View.GONE);
				break;

			case modeRefresh://刷新数据
				showLoading(false);
				// Keeps the existing adapter and only refreshes it, unlike modeLoad which builds a
				// new one.
				if(cartEntity!=null&&cartEntity.getSellersList()!=null) sellersList=cartEntity.getSellersList();
				refreshTotal();
				cartAdapter.notifyDataSetChanged();

				break;

			case deleteSuccessMsg://删除成功
				Toast.makeText(ShopCart.this, "删除成功", Toast.LENGTH_SHORT).show();
                totalPriceText.setText("￥0.00");
                
				// With select-all on, every seller is cleared at once.
				if((Integer)selectAllImage.getTag()==1 && !skipSellerClear) {
					cartEntity.getSellersList().clear();
					sellersList.clear();
				}else{
					skipSellerClear=false;
					// After each removal j is set to -1 so the scan restarts at index 0; for goods
					// [A marked, B marked, C], A is removed, then B (now at 0), and C stays.
					for(int i=0;i<cartEntity.getSellersList().size();i++){
						List<GoodEntity_S> goodslist=sellersList.get(i).getGoodsList();
						for(int j=0;j<sellersList.get(i).getGoodsList().size();j++){
							if(goodslist.get(j).isBuy()){
								goodslist.remove(j);
								j=-1;
							}
						}
					}
				}
				deleteButton.setVisibility(View.GONE);
				setSelectState(selectAllImage,false,0);
				// Sellers left with no goods are removed, restarting at i=-1 for the same reason;
				// each gidcount is zeroed so it can be rebuilt below.
				for(int i=0;i<cartEntity.getSellersList().size();i++){
					cartEntity.getSellersList().get(i).setGidcount(0);
					if(cartEntity.getSellersList().get(i).getGoodsList().size()==0){
						cartEntity.getSellersList().remove(i);
						i=-1;
					}
				}
				
				boolean cartNull=true;//记录购物车是否为空
				int cardNum=0;
				// Rebuilds each seller's gidcount as the sum of its goods' num and clears the
				// purchase flags; a seller holding goods of num 2 and 3 gets gidcount 5 and adds 5
				// to cardNum.
				for(int i=0;i<cartEntity.getSellersList().size();i++){
					for (int j = 0; j < cartEntity.getSellersList().get(i).getGoodsList().size(); j++) {
						
						cartEntity.getSellersList().get(i).getGoodsList().get(j).setBuy(false);
						int num=sellersList.get(i).getGoodsList().get(j).getNum();
						SellersList sellerlist=cartEntity.getSellersList().get(i);
						sellerlist.setGidcount(sellerlist.getGidcount()+num);	
						cardNum+=num;
					}
				}
				for(int i=0;i<cartEntity.getSellersList().size();i++){
					if(cartEntity.getSellersList().get(i).getGoodsList().size()>0){
						cartNull=false;
						break;
					}
				}
				SharedPreferences mSPF = getSharedPreferences("SpecialInfoData", Context.MODE_PRIVATE);
				Editor editor = mSPF.edit();
				editor.putInt("CartNumber", cardNum);
				editor.commit();
				// An empty cart only refreshes the existing adapter; otherwise a new adapter is
				// set and every group is expanded again.
				if(cartAdapter!=null){
					if(cartNull){
						cartEntity.getSellersList().clear();
						cartAdapter.notifyDataSetChanged();
					}else{
						cartAdapter = new ShopCartAdapter2(ShopCart.this, mainHandler);
						shopCartList.setAdapter(cartAdapter);
						for (int i = 0; i < cartEntity.getSellersList().size(); i++) {
							shopCartList.expandGroup(i);
						}
					}
				}
				// The pruned cart is written back so the cache matches what is shown.
				cartEntity=SpecialUrlUtils.clearNullGoogListData(cartEntity);
				SpecialUrlUtils.saveShopCartContent(cartEntity);
				break;
			
			case deleteFailMsg://删除失败
				Toast.makeText(ShopCart.this, "删除失败", Toast.LENGTH_SHORT).show();
				break;
			case networkErrorMsg:
				loadDataView.closed(LoadResponse.NoNetWork);
				break;
			}
			super.handleMessage(msg);
		}

	};

	private InputMethodManager inputMethodManager;
	

	@Override
	public void onDismiss() {
		// Brings the window back to full opacity when a popup closes.
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1.0f;
		window.setAttributes(lp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_cart);
		// Views are bound once here; loading is left to onResume.
		initViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before each load the select-all state goes back to on.
		cartVisible=false;
		if(selectAllImage!=null){
			setSelectState(selectAllImage,true,1);
		}
		LogUitl.SystemOut("onResume========================================================");
		if (LoginUtil.hasLogin()) {
			SpecialCartEntity temcartEntity=SpecialUrlUtils.getCacheSpecialCartEntity();
			if (temcartEntity!=null) {
				// A cached guest cart is uploaded to the server account; results arrive in
				// touristHandler.
				SpecialUrlUtils.TouristsAddGoodsCar(touristHandler, temcartEntity.getSellersList(), ShopCart.this);
			}
			// needReload becomes false after a result code of 1, so the next resume skips the
			// server load and sets it back to true.
			if(needReload) loadCart(modeLoad); else needReload=true;
		} else {
			// Guest path: the cart comes from cache and the same modeLoad step displays it.
			showLoading(true);
			this.cartEntity =  SpecialUrlUtils.getCacheSpecialCartEntity();
			mainHandler.sendEmptyMessage(modeLoad);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// checkout starts OrderPayment with request code 1. Result code 2 reloads through
		// modeRefresh, code 0 (the value of Activity.RESULT_CANCELED) on request 1 closes the
		// cart, and code 1 skips the next reload.
		if (resultCode==2){
			loadCart(modeRefresh);
		}
		if (requestCode==1&&resultCode == 0) {
			finish();
		}
		if (resultCode==1) {
			needReload=false;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Receives the outcome of TouristsAddGoodsCar; codes 20 and 22 both drop the cached guest cart
	 * and show the text passed in msg.obj, if any.
	 */
	private Handler touristHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 21:// 网络异常, 添加购物车失败
				Toast.makeText(ShopCart.this, "网络异常，添加购物车失败！", Toast.LENGTH_LONG).show();
				break;
			case 22:
			case 20:
				CacheManager.getInstance().removeByType(RequestType.TouristsShopCartData);
				String toastText = (String) msg.obj;
				if (!TextUtils.isEmpty(toastText)) {
					Toast.makeText(ShopCart.this, toastText, Toast.LENGTH_LONG).show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	private void loadCart(final int mode){
		try {
			showLoading(true);
			// Fetches page requestPage of the cart. On success the data is parsed into cartEntity
			// and the message matching mode is posted. A parse error or an unknown mode closes the
			// loader with NoData, a failed request posts networkErrorMsg, and an error building
			// the request posts modeError.
			HttpClient2.request(ServiceUrl.getGoodsCardListUrl(), ApiRequestBuilder.buildPage100Request(requestPage),
					new HttpCallbacks2.ResponseCallback() {
						@Override
						public void onSuccess(Object response) {
							YDHData yd = (YDHData) response;
							try {
								cartEntity = MyGsonUitl.fromJson(yd.getData(), SpecialCartEntity.class);
								switch (mode) {
								case  modeLoad:
									mainHandler.sendEmptyMessage(modeLoad);
									break;
								case modeRefresh:
									mainHandler.sendEmptyMessage(modeRefresh);
									break;
								default:
									loadDataView.closed(LoadResponse.NoData);
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
								loadDataView.closed(LoadResponse.NoData);
							}
							
						}

						@Override
						public void onFailure(int code, Object responseCode) {
							mainHandler.sendEmptyMessage(networkErrorMsg);
						}
					});
		} catch (JSONException e) {
			mainHandler.sendEmptyMessage(modeError);
			e.printStackTrace();
		}
		
	}
	
	private void showLoading(boolean isShow){
		if(isShow){
			// The loading view is looked up on each show and swaps places with the list and the
			// select-all button; shopCartList must already be bound by initViews.
			loadDataView = (LoadDataView) findViewById(R.id.loadDataView);
			loadDataView.setLoadSucessView(findViewById(R.id.sv_le_shop_detail));
			loadDataView.show();
			shopCartList.setVisibility(View.GONE);
			selectAllImage.setVisibility(View.GONE);
		}else{
			shopCartList.setVisibility(View.VISIBLE);
			selectAllImage.setVisibility(View.VISIBLE);
			if(loadDataView!=null) loadDataView.closed(LoadResponse.Success);
		}
	}
	
	private MyRelativeLayout myShopCartLayout;
	/**
	 * Runs from onCreate and again on every modeLoad, so each step here must tolerate running
	 * twice.
	 */
	private void initViews() {
		deleteButton=(Button) findViewById(R.id.btn_delete);
		deleteLayout=(RelativeLayout) findViewById(R.id.rl_delete_layout);
		gotoShopLayout=(RelativeLayout) findViewById(R.id.rl_goto_shop);
		backButton=(ImageButton) findViewById(R.id.btn_back);
		myShopCartLayout = (MyRelativeLayout) findViewById(R.id.rl_my_shop_cart);
		backButton.setOnClickListener(this);

		// A fresh empty list means nothing is shown until modeLoad assigns the cart's list.
		sellersList = new ArrayList<SellersList>();

		shopCartLayout = (RelativeLayout) findViewById(R.id.rl_shop_cart);
		totalPriceText = (TextView) findViewById(R.id.totalprice_text);
		totalPriceText.setText("¥0.00");
		payButton = (Button) findViewById(R.id.pay_btn);
		editText = (TextView) findViewById(R.id.edit_text);

		selectAllImage = (ImageView) findViewById(R.id.btn_select_all);

		shopCartList = (ExpandableListView) findViewById(R.id.shop_cart_list);

		noGoodsLayout = (RelativeLayout) findViewById(R.id.lin_no_goods);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		
		noGoodsLayout.setVisibility(View.GONE);
		shopCartLayout.setVisibility(View.VISIBLE);
		selectAllImage.setVisibility(View.VISIBLE);

		setSelectState(selectAllImage,true,1);

		deleteButton.setOnClickListener(this);
		shopCartList.setOnTouchListener(this);
		payButton.setOnClickListener(this);
		editText.setOnClickListener(this);
		selectAllImage.setOnClickListener(this);
		TextView textView = new TextView(this);
		textView.setVisibility(View.INVISIBLE);

		textView.setHeight(ScreenUtil.dip2px(50));
		// Adds 50dp of blank space after the last group; the count check keeps it to one footer
		// across repeated calls.
		if (shopCartList.getFooterViewsCount() == 0) shopCartList.addFooterView(textView);
		shopCartList.setOnGroupClickListener(new OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming the click stops groups from collapsing.
				return true;
			}
		});
		
		// Both bars consume every touch that reaches them.
		deleteLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		gotoShopLayout.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

	}

	/**
	 * Reads the select-all tag: at 1 it marks every good and sums specialPrice times num through
	 * PriceUtil; at 0 it clears every mark and shows zero. Goods at 12.5 x 2 and 3.0 x 1 give
	 * 28.00, shown as "¥28.00". cartAdapter must already exist.
	 */
	private void refreshTotal() {
		totalPrice=new BigDecimal("0.00");
		
		if((Integer)selectAllImage.getTag()==1){
			for (int i = 0; i < sellersList.size(); i++) {
				List<GoodEntity_S> goodsList = sellersList.get(i).getGoodsList();
				sellersList.get(i).isSelect=true;
				for (int j = 0; j < goodsList.size(); j++) {
					GoodEntity_S good = goodsList.get(j);
					good.setBuy(true);
					totalPrice=PriceUtil.add(totalPrice,PriceUtil.mul(good.getSpecialPrice()+"", good.getNum()+""));
				}
			}
			deleteButton.setVisibility(View.VISIBLE);
		}else{
			for (int i = 0; i < sellersList.size(); i++) {
				List<GoodEntity_S> goodsList = sellersList.get(i).getGoodsList();
				sellersList.get(i).isSelect=false;
				for (int j = 0; j < goodsList.size(); j++) {
					goodsList.get(j).setBuy(false);
				}
			}
			deleteButton.setVisibility(View.GONE);
			totalPrice =new BigDecimal("0.00");
		}
		cartAdapter.notifyDataSetChanged();


		// Locale.US keeps a dot as the decimal separator, which checkout relies on when it parses
		// this text.
		totalPriceText.setText("¥"+String.format(Locale.US, "%.2f", totalPrice));

	}

	private void checkout() {
		// Parses the displayed total after its one-character currency prefix; a zero total leads
		// only to the toast below.
		double price = Double.valueOf(totalPriceText.getText().toString().substring(1));
		if (price > 0) {
			List<SellersList> list = new ArrayList<SellersList>();
			list.clear();
			SellersList seller;
			GoodEntity_S goodEntity;
			boolean hasSelect;
			if (sellersList != null) {
				for (int i = 0, length = sellersList.size(); i < length; i++) {
					seller = sellersList.get(i);
					// A Gson round trip gives each seller a separate copy.
					list.add(new Gson().fromJson(new Gson().toJson(seller), SellersList.class));
				}
				LogUitl.SystemOut("0="+new Gson().toJson(list));
				// The copy holds copies of the SellersList objects, so removing goods here leaves the
				// cart's own lists as they are.
				Iterator<SellersList> sellerIterator = list.iterator();
				Iterator<GoodEntity_S> goodsIterator;
				while (sellerIterator.hasNext()) {
					seller = sellerIterator.next();
					List<GoodEntity_S> goodsList = seller.getGoodsList();
					goodsIterator = goodsList.iterator();
					// hasSelect stays true only when no good of the seller is marked for purchase;
					// such sellers are dropped.
					hasSelect = true;
					while (goodsIterator.hasNext()) {
						goodEntity = goodsIterator.next();
						if (goodEntity.isBuy()){
							hasSelect = false;
							continue;
						}else{
							goodsIterator.remove();
							goodsList.remove(goodEntity);
						}
						
					}
					if (hasSelect) {	//没有选中的商品，移除这条数据
						sellerIterator.remove();
						list.remove(seller);
					}
						
				}
				LogUitl.SystemOut("1="+new Gson().toJson(list));
				// Each remaining seller gets its totals computed, then the list goes to
				// OrderPayment with request code 1, which onActivityResult checks.
				if (list.size()>0) {
					for (int i = 0, length = list.size(); i < length; i++) {
						seller = list.get(i);
						seller.setTotalPrice();	//设置商家里商品总价
						seller.setTotalNumber();	//设置商家里商品总数量
						List<GoodEntity_S> goodsList = seller.getGoodsList();
						for (int j = 0, length1 = goodsList.size(); j < length1; j++) {
							goodEntity = goodsList.get(j);
							goodEntity.setGoodsPrice();	//商品总价
						}
					}
					LogUitl.SystemOut("2="+new Gson().toJson(list));
					Intent intent = new Intent(ShopCart.this, OrderPayment.class);
					intent.putExtra("SellersList", (Serializable)list);
					ShopCart.this.startActivityForResult(intent, 1);
				}
			}
		} else {
			Toast.makeText(ShopCart.this, "请先选择您要结算的商品!", Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * 保存购物车内商品数量
	 */
	public void saveCartCount() {
		int goodNum=0;
		if(cartEntity!=null){
			List<SellersList> sellerList = cartEntity.getSellersList();
			if(sellerList==null) return;
			int sellerSize = sellerList.size();
			for (int i = 0; i < sellerSize; i++) {
				List<GoodEntity_S> goodList = sellerList.get(i).getGoodsList();
				int goodSize = goodList.size();
				for (int j = 0; j < goodSize; j++) {
					GoodEntity_S goodEntity_S = goodList.get(j);
					goodNum += goodEntity_S.getNum();
				}
			}
		}
			SharedPreferences mSPF = getSharedPreferences("SpecialInfoData", Context.MODE_PRIVATE);
			Editor editor = mSPF.edit();
			editor.putInt("CartNumber", goodNum);
			editor.commit();
	}

	/**
	 * 设置按钮的状态和tag,商品选择完成后，请手动调用refreshTotal刷新总额.
	 * 
	 * @param mode 0:全部不选 1：全部选中
	 */
	public void setSelectState(ImageView img, boolean tag,int mode) {
		if (tag) {
			img.setImageResource(R.drawable.icon_list_ok_red);
		} else {
			img.setImageResource(R.drawable.icon_list_ok_red_nomal);
		}
		img.setTag(mode);
	}
	
	/**
	 * 刪除
	 * 
	 * @param list
	 */
	public void deleteGoods(ArrayList<GoodEntity_S> list) {
		try {
			selectedGoods=list;
			if (!LoginUtil.hasLogin()) {
			    mainHandler.sendEmptyMessage(deleteSuccessMsg);
			}else{
				HttpClient.request(ServiceUrl.getCleanUpGoodsCartUrl(),ApiRequestBuilder.buildGoodsListRequest(list), new HttpCallbacks.ResponseCallback() {
					@Override
					public void onSuccess(String content) {
						
						try {
							JSONObject jo = new JSONObject(content);
							int resultCode = jo.getInt("resultCode");
							// Any other resultCode, or a body that fails to parse, posts the
							// failure message, and the cart stays as it is.
							if (resultCode == 0) {
								mainHandler.sendEmptyMessage(deleteSuccessMsg);
							} else {
								mainHandler.sendEmptyMessage(deleteFailMsg);
							}
						} catch (JSONException e) {
							mainHandler.sendEmptyMessage(deleteFailMsg);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int code, String baEx) {
						mainHandler.sendEmptyMessage(deleteFailMsg);
					}
				});
			}
		} catch (JSONException e) {
			mainHandler.sendEmptyMessage(deleteFailMsg);
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Closes the cart with no further checks.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:
			// Collects goods marked for purchase; with none marked, no delete is sent.
			selectedGoods = new ArrayList<GoodEntity_S>();
			for (int i = 0; i < sellersList.size(); i++) {
				List<GoodEntity_S> goodsList = sellersList.get(i).getGoodsList();
				for(int j=0;j<goodsList.size();j++){
					if(goodsList.get(j).isBuy()){
						selectedGoods.add(goodsList.get(j));
					}
				}
			}
			if (selectedGoods.size()>0) {
				deleteGoods(selectedGoods);
			}
			break;

		case R.id.btn_back:
			finish();
			break;
		case R.id.edit_text:
			// Edit mode is read from the delete bar's visibility, which swaps with the go-to-shop
			// bar.
			if(deleteLayout.getVisibility()==View.VISIBLE){
				deleteLayout.setVisibility(View.GONE);
				gotoShopLayout.setVisibility(View.VISIBLE);
				editText.setText("编辑");
				editing=false;
				cartAdapter.notifyDataSetChanged();
			}else{
				deleteLayout.setVisibility(View.VISIBLE);
				gotoShopLayout.setVisibility(View.GONE);
				editText.setText("完成");
				editing=true;
				cartAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.pay_btn:
			// Guests must log in first. A logged-in user with a non-empty cached guest cart has it
			// uploaded instead of checking out; an empty cached cart is dropped before checkout.
			if (!LoginUtil.hasLogin()) {
				showLoginDialog();
			}else{
				SpecialCartEntity chaceEntity = SpecialUrlUtils.getCacheSpecialCartEntity();
				if(chaceEntity==null){
					checkout();
				}else{
					if(chaceEntity.getSellersList().size()==0){
						CacheManager.getInstance().removeByType(RequestType.TouristsShopCartData);
						checkout();
					}else{
						SpecialUrlUtils.TouristsAddGoodsCar(touristHandler, chaceEntity.getSellersList(), this);
					}
				}
			}
		break;
		case R.id.btn_select_all:
				// Flips the tag between 1 and 0, then refreshTotal applies it to every good.
				if ((Integer) selectAllImage.getTag() == 1) {
					setSelectState(selectAllImage, false,0);
				} else {
					setSelectState(selectAllImage, true,1);
				}
				refreshTotal();
						
			break;

		}

	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each touch-down on the list hides the soft keyboard; returning false leaves scrolling
		// and clicks to the list.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (ShopCart.this.getCurrentFocus() != null)
				if (ShopCart.this.getCurrentFocus().getWindowToken() != null) {
					inputMethodManager.hideSoftInputFromWindow(ShopCart.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
		}

		return false;
	}
	
	@Override
	protected void onDestroy() {
		// Cleared again here as well as in onResume.
		cartVisible=false;
		super.onDestroy();
	}
	
	/**
	 * Reuses one dialog; its listener is attached only when the dialog is first created, and a
	 * successful login reloads the cart through modeLoad.
	 */
	public void showLoginDialog() {
		if(this.loginDialog != null){
			if(!loginDialog.isShowing()) loginDialog.show();
		}else{
			this.loginDialog = new LoginCustomDialog(this);
			this.loginDialog.show();
			this.loginDialog.setListener(new onLoginResultListener() {
				
				@Override
				public void loginSucess() {
					loadCart(modeLoad);
				}
				
				@Override
				public void loginFail() {
					
				}
			});
		}
	}
}
