/*
 * Shows a chain merchant's detail page: a scrolling header with the chain image, name, expandable
 * summary and card or ticket rows, above a paged list of the chain's shops that type, sort and
 * search popups can filter. createScrollable builds everything through initListView, which creates
 * the shared searchEntity and item lists before initViews starts the chain detail request and the
 * first list request. No network callback touches a view; each one posts a message code to the
 * handler, which then updates the load view, the adapter and the layout. Paging keeps tempPage for
 * the page being requested and currentPage for the last page that loaded. The list footer is
 * resized so that a short list still fills the screen.
 */
package com.zalnetia.weile.activity.leshop;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.github.ksoichiro.android.observablescrollview.Scrollable;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack_CardDetail;
import com.zalnetia.weile.activity.CardPack_TicketDetail;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.adapter.leshop.LeShopItemAdapter;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.leshop.LeShopSearchEntity;
import com.zalnetia.weile.entity.leshop.gson.CardOrTicketGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopChainItemGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopItemCollectionGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopItemGsonEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.popupwindow.LeShopListTypePopupWindow;
import com.zalnetia.weile.popupwindow.MultiSourceSortPopupView;
import com.zalnetia.weile.popupwindow.SearchFilterPopup;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.CommonTool;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.DisplayUtils;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.MyGsonUitl;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserCityCacher;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.TouchFrameLayout;
import com.zalnetia.weile.view.observable.FillGap2BaseActivity;
import com.zalnetia.weile.view.observable.ObservableLoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity acts as click listener for the tabs, back button, summary and more-cards link, as
 * scroll callback for the observable list, and as load-more listener for paging.
 */
public class LeShopChainDetailActivity extends FillGap2BaseActivity implements
        View.OnClickListener, ObservableScrollViewCallbacks, ObservableLoadMoreListView.LoadMoreListener {

    public LeShopItemAdapter adapter;

    private View                      chainHeader;
    private RelativeLayout            typeLayout;
    private RelativeLayout            sortLayout;
    private RelativeLayout searchLayout;
    private TextView typeText;
    private TextView areaText;
    private TextView modeText;
    private TextView searchText;

    private LoadDataView loadDataView;

    private LeShopSearchEntity searchEntity;

    /**
     * Every shop row loaded so far; the adapter is given this same list, so it is cleared and
     * appended in place rather than replaced.
     */
    private List<LeShopItemGsonEntity> shopItems;

    /**
     * Receives each page from a handler message, is appended to shopItems, and is then cleared.
     */
    private List<LeShopItemGsonEntity> pageItems;//用于一页请求的数据

    private TextView summaryView;

    private LinearLayout cardsLayout;

    private TextView seeMoreCardView;

    private ObservableLoadMoreListView listView;

    private RelativeLayout popupAnchor;

    // 弹出窗口类型
    private LeShopListTypePopupWindow typePopup;  // 类型
    private MultiSourceSortPopupView        sortPopup; // 排序
    private SearchFilterPopup       searchPopup; // 筛选

    private ImageView mainImage;

    /**
     * False while the summary is collapsed; toggleSummaryLines flips it only when the line count
     * allows.
     */
    private boolean summaryExpanded = false;

    private LeShopChainItemGsonEntity chainEntity;

    private int screenWidth;
    private int screenHeight;

    /**
     * Passed to getCardOrTicketTotalSizeSmart so ensureCardViews can size the pool of card rows.
     */
    private int cardLimit = 2;

    /**
     * Pool of inflated card rows that is grown by ensureCardViews and never shrunk, so rebinding
     * reuses the same views.
     */
    private List<LinearLayout> cardViews = new ArrayList<LinearLayout>();

    private LinearLayout headerView;

    private View titleBar;

    private View tabsLayout;

    private TextView titleView;

    private ImageButton backButton;

    private TouchFrameLayout headerFrame;

    /**
     * A single convertView reused by adjustFooterHeight to measure every adapter row without
     * inflating one per row.
     */
    private View measureItemView;

    private View footerView;

    /**
     * Fallback footer height of 80dp, in pixels, set in initFooter.
     */
    private int footerHeight;

    /**
     * Read by onLoadMore to decide whether to request the next page; the handler sets it after
     * each loaded page.
     */
    private boolean hasNextPage;

    /**
     * Set once a list response carries string data, whether or not it parses.
     */
    private boolean dataLoaded;

    /**
     * Message codes sent by the request callbacks to the handler; msgDetailError and msgListEmpty
     * share one branch, which closes the load view with an error.
     */
    private static final int msgDetailError=1;

    private static final int msgDetailSuccess=2;

    private static final int msgListEmpty=3;

    private static final int msgListLoaded=4;

    private static final int msgListError=5;

    private static final int msgLoadFail=6;

    private View emptyView;

    /**
     * Taken from the launching intent; when it is absent, no chain detail request is made and only
     * the list loads.
     */
    private String chainMerchantId;


    /**
     * Built with the no-argument constructor, so messages run on the looper of the creating
     * thread, the activity's own, and the views are only touched here.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case msgListEmpty:
                case msgDetailError:
                    // arg1 carries the HTTP failure code passed by requestChainDetail's onFailure;
                    // 8000 selects the no-network screen, and any other value, including 0 from
                    // sendEmptyMessage, shows a parsed or default error.
                    if(msg.arg1==8000){
                        loadDataView.closed(LoadDataView.LoadResponse.NoNetWork);
                    }else {
                        // For an empty message obj is null, which fails to parse, so
                        // parseErrorMessage returns its default text.
                        String error = parseErrorMessage((String) msg.obj);
                        loadDataView.setErrorMessage(error);
                        loadDataView.closed(LoadDataView.LoadResponse.Fail);
                    }
                    refreshLayout();
                    break;
                case msgDetailSuccess:
                    loadDataView.closed(LoadDataView.LoadResponse.Success);
                    bindChainInfo(chainEntity);
                    refreshLayout();
                    break;

                case msgListLoaded:
                    // obj is the fresh ArrayList built in requestShopList, so clearing it further
                    // down leaves the callback's list untouched.
                    pageItems = (List<LeShopItemGsonEntity>) msg.obj;
                    listView.onBottomComplete();

                    adapter.setEmptyView(emptyView);
                    listView.setEmptyView(emptyView);
                    // A first-page result replaces the list; fewer than 20 rows means the server
                    // has no more, e.g. 12 rows gives one page and turns the load-more footer off.
                    if(searchEntity.getTempPage()==1&&pageItems!=null){
                        shopItems.clear();
                        if(pageItems.size() < 20){//小于分页大小，则不再加载
                            hasNextPage = false;
                            listView.setHasMore(false);
                        }
                    }

                    // An empty later page stops paging without committing the page; a non-empty
                    // one commits tempPage as currentPage, e.g. page 3 with rows sets currentPage
                    // to 3, so the next load-more asks for 4.
                    if(searchEntity.getTempPage() > 1 && (pageItems == null || pageItems.size() == 0))
                    {//当前加载更多无数据，则不再加载
                        hasNextPage = false;
                        listView.setHasMore(false);
                    }
                    else
                    {
                        searchEntity.setCurrentPage(searchEntity.getTempPage());
                    }

                    // This call replaces both earlier assignments, so the helper's result on this
                    // page is what onLoadMore finally checks.
                    hasNextPage = CardPackRequestUtil.measureHasNextPage(pageItems, 20);
                    shopItems.addAll(pageItems);
                    pageItems.clear();
                    Log.d("httpParams", "乐商列表页->乐商个数："
                            + (shopItems != null ? shopItems.size() : 0));
                    adapter.setItems(shopItems);
                    adapter.notifyDataSetChanged();

                    // Only a first-page result recomputes the header and footer; appended pages
                    // leave the footer at its current height.
                    if(searchEntity.getTempPage()==1&&pageItems!=null)
                    {
                        refreshLayout();
                    }
                    break;

                case msgListError:
                    // On the first page the old rows are dropped so the empty view shows; on later
                    // pages the rows already shown stay, and paging is switched off in either
                    // case.
                    if(searchEntity.getTempPage() == 1)
                    {
                        shopItems.clear();
                        adapter.setItems(shopItems);
                    }
                    listView.onBottomComplete();
                    listView.setHasMore(false);
                    listView.setEmptyView(emptyView);
                    adapter.setEmptyView(emptyView);
                    adapter.notifyDataSetChanged();
                    refreshLayout();
                    break;

                case msgLoadFail:
                    // Unlike msgListError, this keeps the rows and leaves hasMore as it was;
                    // currentPage is not committed, so a later load-more retries the same page.
                    listView.onBottomComplete();
                    listView.setEmptyView(emptyView);
                    adapter.setEmptyView(emptyView);
                    if(searchEntity.getTempPage()==1){
                        Toast.makeText(getApplicationContext(), "加载失败，请重试！",Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Only a body whose resultCode is 9999 supplies its own msg; any other code, a missing field,
     * unparsable text or null falls back to the default message.
     */
    private String parseErrorMessage(String json) {
        String errorMessage="加载失败,请重试!";
        try {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.getInt("resultCode");
            if (code == 9999) {
                errorMessage = jsonObject.getString("msg");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return errorMessage;
    }

    /**
     * The tag is set by bindCardItem to the bound entity, so a row that was never bound does
     * nothing.
     */
    private void onCardClick(View view) {
        CardOrTicketGsonEntity itemGsonEntity = (CardOrTicketGsonEntity) view.getTag();
        if (itemGsonEntity != null) {
            openCardOrTicketDetail(itemGsonEntity);
        }
    }

    /**
     * Fills one reused card row. A null entity hides the row, and any exception while binding is
     * logged and leaves the row partly bound.
     */
    private void bindCardItem(LinearLayout view, CardOrTicketGsonEntity entity) {
        if (entity == null) {
            view.setVisibility(View.GONE);
        } else {
            try {
                TextView tv_price_now = (TextView) view.findViewById(R.id.tv_price_now);//现价
                TextView tv_price_old = (TextView) view.findViewById(R.id.tv_price_old);//原价
                TextView tv_size_people = (TextView) view.findViewById(R.id.tv_size_people);//持有人数
                TextView tv_name = (TextView) view.findViewById(R.id.tv_name);//名字
                TextView tv_activity = (TextView) view.findViewById(R.id.tv_activity);//优惠信息
                TextView tv_price_now_left = (TextView) view.findViewById(R.id.tv_price_now_left);//现价
                TextView tv_price_now_zero = (TextView) view.findViewById(R.id.tv_price_now_zero);//免费
                TextView mark_imges01 = (TextView) view.findViewById(R.id.mark_img_01);
                TextView mark_imges02 = (TextView) view.findViewById(R.id.mark_img_02);
                TextView mark_imges03 = (TextView) view.findViewById(R.id.mark_img_03);
                TextView mark_imges04 = (TextView) view.findViewById(R.id.mark_img_04);

                // Sets the paint flags directly, which replaces any flags the view already had
                // with just anti-alias and strike-through.
                tv_price_old.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线并加清晰


                // A zero price shows only the free label; otherwise the current price, its prefix
                // label and the struck-through old price are shown.
                if (CommonStringUtils.isPriceZero(entity.getBuyPrice())) {
                    tv_price_now.setVisibility(View.GONE);
                    tv_price_now_zero.setVisibility(View.VISIBLE);
                    tv_price_now_left.setVisibility(View.GONE);
                    tv_price_old.setVisibility(View.GONE);
                } else {
                    tv_price_now.setVisibility(View.VISIBLE);
                    tv_price_now_zero.setVisibility(View.GONE);
                    tv_price_now_left.setVisibility(View.VISIBLE);
                    tv_price_old.setVisibility(View.VISIBLE);
                }

                tv_price_now.setText(StringUtils.getAmout(entity.getBuyPrice()));
                tv_price_old.setText("¥ " + StringUtils.getAmout(entity.getPrice()));
                tv_size_people.setText(entity.getBuyNum() + "人持有");

                // Only type "1" shows a discount mark: type "0" or "1" uses mark 2, type "2" uses
                // mark 3, and type "3" or "4" uses mark 4. Any other or empty type leaves all four
                // marks hidden on this reused view. The type is read first, so a null type throws
                // before the name or the marks are touched.
                boolean typeOne = entity.getType().equals("1");
                CommonTool.setTextViewContent(tv_name,entity.getName());
                // All four marks are cleared first because the row is reused and may still show
                // the mark of an earlier entity.
                mark_imges01.setVisibility(View.GONE);
                mark_imges02.setVisibility(View.GONE);
                mark_imges03.setVisibility(View.GONE);
                mark_imges04.setVisibility(View.GONE);
                if (typeOne) {
                    if (!TextUtils.isEmpty(entity.getPreferentialType())){
                        // 可见性设置
                        if (entity.getPreferentialType().equals("0")||entity.getPreferentialType().equals("1")){
                            mark_imges01.setVisibility(View.GONE);
                            mark_imges02.setVisibility(View.VISIBLE);
                            mark_imges03.setVisibility(View.GONE);
                            mark_imges04.setVisibility(View.GONE);
                            mark_imges02.setText(entity.getPreferentialFlage());
                        }else if (entity.getPreferentialType().equals("2")){
                            mark_imges01.setVisibility(View.GONE);
                            mark_imges02.setVisibility(View.GONE);
                            mark_imges03.setVisibility(View.VISIBLE);
                            mark_imges04.setVisibility(View.GONE);
                            mark_imges03.setText(entity.getPreferentialFlage());
                        }else if (entity.getPreferentialType().equals("3")||entity.getPreferentialType().equals("4")){
                            mark_imges01.setVisibility(View.GONE);
                            mark_imges02.setVisibility(View.GONE);
                            mark_imges03.setVisibility(View.GONE);
                            mark_imges04.setVisibility(View.VISIBLE);
                            mark_imges04.setText(entity.getPreferentialFlage());
                        }
                    }

                }

                // A blank activity name hides the line instead of leaving stale text from a
                // previous binding.
                if (!CommonStringUtils.isBlank(entity.getActivityName())) {
                    tv_activity.setVisibility(View.VISIBLE);
                    CommonTool.setTextViewContent(tv_activity,entity.getActivityName());
                } else {
                    tv_activity.setVisibility(View.GONE);
                }
                // The tag and listener are reset on each bind, so a click always opens the entity
                // this row now shows.
                view.setTag(entity);
                view.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCardClick(v);
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Switches the iv_tip arrow inside a tab between its pressed and normal drawables; the toggle
     * methods call it so the arrows match which popup is open.
     */
    private void setDropIcon(RelativeLayout layout,boolean boo){
        ImageView img = (ImageView) layout.findViewById(R.id.iv_tip);
        if(boo){
          img.setBackgroundResource(R.drawable.icon_les_drop_down_pressing);
        }else {
            img.setBackgroundResource(R.drawable.icon_les_drop_down_nomarl);
        }
    }

    /**
     * Opens the card or the ticket detail screen with the chain's name and id; an entity that is
     * neither does nothing. chainEntity must be set, which holds because cards are only bound from
     * bindChainInfo.
     */
    private void openCardOrTicketDetail(CardOrTicketGsonEntity entityItem) {
        if (entityItem.isCard()) {
            Intent intent = new Intent(this, CardPack_CardDetail.class);
            intent.putExtra("cardId", entityItem.getId());
            intent.putExtra("cardType", entityItem.getTypeAsPageUser());
            intent.putExtra("type", 1);
            intent.putExtra("shopName", chainEntity.getChainName());
            intent.putExtra("shopId", chainEntity.getChainId());
            startActivity(intent);
        } else if (entityItem.isTicket()) {
            Intent intent = new Intent(this, CardPack_TicketDetail.class);
            intent.putExtra("ticketId", entityItem.getId());
            intent.putExtra("cardType", entityItem.getTypeAsPageUser());
            intent.putExtra("type", 1);
            intent.putExtra("shopName", chainEntity.getChainName());
            intent.putExtra("shopId", chainEntity.getChainId());
            startActivity(intent);
        }
    }

    /**
     * Press state shared across dispatchTouchEvent calls for whichever tab received the last down
     * event inside its bounds.
     */
    boolean isPressing=false;
    float touchDownX;
    float touchDownY;
    /**
     * Detects a tap on a tab view from activity-level events so that it works even when an overlay
     * sits above the tabs. Only an up event after an in-range down, with no vertical drift over 10
     * pixels, clicks the view and returns true. Example: a down at y 100 and a move to y 115
     * differ by 15, so the press is dropped and the up passes through. Events outside the view are
     * ignored and leave the state unchanged.
     */
    private boolean handleViewTouch(View view,MotionEvent ev){
        boolean r=false;
        if(DisplayUtils.inRangeOfView(view,ev)){
            //如果控件获取了浮层控件多事件，则不穿透
            switch (ev.getAction()){
                // Down events return false, so the normal dispatch still receives them.
                case MotionEvent.ACTION_DOWN:
                    isPressing=true;
                    touchDownX=ev.getX();
                    touchDownY=ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if(isPressing){
                        // Returning true makes dispatchTouchEvent skip super, so views below never
                        // receive this up event.
                        view.performClick();
                        r=true;
                    }else{
                        r=false;
                    }
                    isPressing=false;
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                    float x=ev.getX();
                    float y=ev.getY();
                     if(Math.abs(y-touchDownY)>10){
                         isPressing=false;
                     }
                    break;

                default:
                    break;
            }
        }
        return r;
    }

    /**
     * Returns null for blank input, a parse failure or a null collection; requestShopList treats
     * null like an empty list and reports msgListError.
     */
    private List<LeShopItemGsonEntity> parseSellerList(String sellerList)
    {
        try
        {
            if(!CommonStringUtils.isBlank(sellerList)){
                LeShopItemCollectionGsonEntity temp = MyGsonUitl.fromJson(sellerList,
                        LeShopItemCollectionGsonEntity.class);
                if (temp != null)
                {
                    return temp.getSellerList();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Called after each data or layout change so the header position and the padding footer follow
     * the new content height.
     */
    private void refreshLayout(){
        refreshHeader();
        adjustFooterHeight();
    }

    /**
     * The link appears only with more than two cards or tickets while the full list is not
     * showing, and names the hidden count, e.g. 5 in total shows 3 more.
     */
    private void updateCardMoreButton(LeShopChainItemGsonEntity chainEntity) {
        if (chainEntity.getCardOrTicketTotalSize()>2&&!chainEntity.isDiaplayCardAndTicketAll()) {
            seeMoreCardView.setVisibility(View.VISIBLE);
            seeMoreCardView.setText(getString(R.string.leshop_card_or_ticket_more, chainEntity.getCardOrTicketTotalSize() - 2));
        } else {
            seeMoreCardView.setVisibility(View.GONE);
        }
        seeMoreCardView.setOnClickListener(this);
    }

    /**
     * Pads the list footer so that a short list still fills the space below the title bar and
     * tabs. While there are fewer than 20 rows or this is the first page, every row is measured
     * unconstrained and the footer takes the remaining height. Example: a 1920px screen, a 150px
     * title, 120px tabs, rows totalling 900px and 20dp of 60px give 690px. A result of zero or
     * less, or a later page with 20 or more rows, uses the 80dp footerHeight.
     */
    private void adjustFooterHeight(){
        int top=0;
        View child = listView.getFooterView();
        if(shopItems==null||shopItems.size()<20||searchEntity.getTempPage()<=1){
            int height=0;
            if(adapter.getCount()>0){
                int c=adapter.getCount();
                for (int i=0;i<c;i++){
                    View view;
                    // The first measured row becomes the convertView for every later row, so
                    // measuring a long list inflates one view.
                    if(measureItemView==null){
                        view= adapter.getView(i, null, listView);
                        measureItemView=view;
                    }else{
                        view =adapter.getView(i, measureItemView, listView);
                    }
                    // A spec of 0 is UNSPECIFIED with size 0, so each row reports its natural
                    // height.
                    view.measure(0,0);
                    height+=view.getMeasuredHeight();
                }
            }
            top = screenHeight-titleBar.getMeasuredHeight()-tabsLayout.getMeasuredHeight()-height-ScreenUtil.dip2px(this, 20);
            if(top<=0){
                top = footerHeight;
            }
        }else {
            top = footerHeight;
        }

        // Only the layout params height is changed, and nothing is done if the footer or its
        // params are missing.
        if(child!=null&&child.getLayoutParams()!=null){
            child.getLayoutParams().height = top;
        }
    }

    private void refreshHeader(){
        updateHeader();
    }

    /**
     * Must run after initViews so listView already exists.
     */
    private void initFooter(){
        footerView=listView.getFooterView();
        footerHeight = ScreenUtil.dip2px(WeiLeApplication.appContext,80);
    }
    /**
     * 初始化加载时view的控制
     */
    private void initLoadView(){
        // The root layout stays hidden behind the loading view until the handler closes it with a
        // response.
        loadDataView = (LoadDataView)findViewById(R.id.loadDataView);
        loadDataView.setLoadSucessView(findViewById(R.id.root));//在加载成功后显示的view
        loadDataView.show();
    }

    /**
     * Order matters here: screen size is read before initPopups uses screenWidth, and listView and
     * searchEntity must already exist from initListView. The chain detail request goes out only
     * when the intent carries an id, while the list request always goes out.
     */
    private void initViews()
    {
        loadScreenSize();//初始屏幕宽高

        popupAnchor = (RelativeLayout) findViewById(R.id.popu_id);
        popupAnchor.setOnClickListener(this);

        typeLayout = (RelativeLayout) findViewById(R.id.rl_type);
        sortLayout = (RelativeLayout) findViewById(R.id.rl_sort);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);

        typeText = (TextView) findViewById(R.id.tv_type);
        areaText = (TextView) findViewById(R.id.tv_area);
        modeText = (TextView) findViewById(R.id.tv_mode);
        searchText = (TextView) findViewById(R.id.tv_search);

        typeLayout.setOnClickListener(this);
        sortLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);

        adapter = new LeShopItemAdapter();
        adapter.setShowEmptyView(true);

        listView.setAdapter(adapter);

        summaryView = (TextView) findViewById(R.id.tv_le_shop_summary);
        cardsLayout = (LinearLayout) findViewById(R.id.layout_cards);
        seeMoreCardView = (TextView) findViewById(R.id.tv_see_more_card);
        headerView = (LinearLayout) findViewById(R.id.header_view);
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        mainImage = (ImageView) findViewById(R.id.main_img);

        initPopups();

        Intent intentData = getIntent();
        chainMerchantId = intentData.getStringExtra("chainMerchantId");
        if(chainMerchantId!=null){
            searchEntity.setChainMerchantId(chainMerchantId);
            requestChainDetail();
        }

        // Inflated without a parent and handed to the adapter and list by the handler when a list
        // response arrives.
        emptyView = getLayoutInflater().inflate(R.layout.include_no_leshop_chain, null);
        // 获取列表数据
        requestShopList();
    }

    /**
     * Fetches the chain detail. A non-string data field or an undecodable body is reported as
     * msgListEmpty, which the handler shows as an error. A parsed entity is stored in chainEntity
     * and also cached under the request JSON with the current date. Building the request can throw
     * JSONException, which is only logged, so no request or message is sent.
     */
    private void requestChainDetail() {
        try
        {
            HttpClient.request(ServiceUrl.getChainDetailUrl(),ApiRequestBuilder.buildChainCityRequest(chainMerchantId),new ResponseCallback(){
                @Override
                public void onFailure(int code, String result) {
                    // Passes the failure code as arg1 and the raw body as obj, so the handler can
                    // pick the no-network screen or read the server message.
                    handler.obtainMessage(msgDetailError, code, 0, result).sendToTarget();
                }

                @Override
                public void onSuccess(String result) {
                    try{
                        JSONObject json = new JSONObject(result);
                        Object dataObj = json.get("data");
                        if (dataObj instanceof String) {
                            String dataStr = JSONReadUtils.JsonEnncryptToString(json);
                            if(dataStr==null){
                                handler.sendEmptyMessage(msgListEmpty);
                            }else {
                                try {
                                    // If parsing returns null without throwing, msgDetailSuccess
                                    // is still sent and bindChainInfo hides the header.
                                    chainEntity = MyGsonUitl.fromJson(dataStr, LeShopChainItemGsonEntity.class);
                                    handler.sendEmptyMessage(msgDetailSuccess);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    handler.sendEmptyMessage(msgDetailError);
                                }
                                // Checks the field rather than the parse result, so after a failed
                                // parse an entity kept from earlier would still be cached.
                                if(chainEntity!=null){
                                    RequestInfo requestInfo = new RequestInfo();
                                    requestInfo.setType(RequestType.LeShopChainDetail);
                                    requestInfo.setTitle(ApiRequestBuilder.buildChainCityRequest(chainMerchantId));
                                    requestInfo.setSubtitle(dataStr);
                                    requestInfo.setUrl(DateUtil.getCurrentDate() + "");
                                    CacheManager.getInstance().saveTouristByKey(requestInfo);
                                }

                            }
                        }else{
                            handler.sendEmptyMessage(msgListEmpty);
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(msgDetailError);
                    }
                }
            });
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Grows the pool to the count the entity reports for cardLimit, e.g. 2 existing rows and a
     * count of 5 inflate 3 more; a smaller count leaves extra rows pooled.
     */
    private void ensureCardViews(){
        int count=chainEntity.getCardOrTicketTotalSizeSmart(cardLimit);
        if(count>cardViews.size()){
            int c=count-cardViews.size();
            for(int i=0;i<c;i++){
                // Inflated without a parent, so bindCards can add and remove these rows from
                // cardsLayout freely.
                LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.adapter_le_shop_list_child, null);
                cardViews.add(view);
            }
        }
    }

    private void loadScreenSize() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * 初始化popupWindow
     */
    private void initPopups() {

        /**
         * 类型
         */
        typePopup = new LeShopListTypePopupWindow(this, screenWidth,
                ScreenUtil.dip2px(280), typeText, popupAnchor,String.valueOf(searchEntity.getLeshopType()));
        /**
         * 排序
         */
        sortPopup = new MultiSourceSortPopupView(this, screenWidth,
                ScreenUtil.dip2px(255), modeText, popupAnchor);

        /**
         * 筛选
         */
        searchPopup = new SearchFilterPopup(this, searchEntity, screenWidth, ScreenUtil.dip2px(330),
                searchText, popupAnchor);

        // All three popups share this container and popupAnchor; tapping the anchor closes every
        // popup through onClick.
        ViewGroup container = (ViewGroup) findViewById(R.id.pop_root);
        typePopup.attachTo(container);
        sortPopup.attachTo(container);
        searchPopup.attachTo(container);
    }

    /**
     * The result is passed to the handler in the message, which stores it in the pageItems field
     * before reading it.
     */
    private void requestShopList() {
        // Captured before the async call, since tempPage and currentPage can change before the
        // response arrives; only a first-page request is cached.
        final boolean firstPage = searchEntity.getTempPage() <= 1 && searchEntity.getCurrentPage() == 1;
        try
        {
            HttpClient.request(ServiceUrl.getMerchantListUrl(),ApiRequestBuilder.buildLeShopSearchRequest(searchEntity),new ResponseCallback(){
                @Override
                public void onFailure(int code, String result) {
                    // Any HTTP failure becomes msgLoadFail, which keeps the shown rows and toasts
                    // only on the first page.
                    handler.sendEmptyMessage(msgLoadFail);
                }

                @Override
                public void onSuccess(String result) {
                    try{
                        JSONObject json = new JSONObject(result);
                        Object dataObj = json.get("data");
                        if (dataObj instanceof String) {
                            String dataStr = JSONReadUtils.JsonEnncryptToString(json);
                            dataLoaded = true;
                            if(dataStr==null){
                                handler.sendEmptyMessage(msgListError);
                            }else {
                                List<LeShopItemGsonEntity> items = parseSellerList(dataStr);//保存数据
                                if(items==null||items.size()==0){
                                    handler.sendEmptyMessage(msgListError);
                                }else {
                                    // A copy is sent, so the handler can clear its list without
                                    // touching items.
                                    handler.obtainMessage(msgListLoaded, new ArrayList<LeShopItemGsonEntity>(items)).sendToTarget();
                                    // Responses are cached only for a first-page request, keyed by
                                    // the query JSON with the current time stored alongside.
                                    if(items!=null&&items.size()>0&&firstPage){
                                        RequestInfo requestInfo = new RequestInfo();
                                        requestInfo.setType(RequestType.LeShopList_Ticket);
                                        requestInfo.setTitle(ApiRequestBuilder.buildLeShopQueryJson(searchEntity));
                                        requestInfo.setSubtitle(dataStr);
                                        requestInfo.setUrl(DateUtil.getCurrentDate() + "");
                                        CacheManager.getInstance().saveTouristByKey(requestInfo);
                                    }
                                }

                            }
                        }else{
                            handler.sendEmptyMessage(msgListError);
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(msgLoadFail);
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collapsed: a summary of three or more lines is expanded, shorter ones stay as they are and
     * the flag stays false. Expanded: more than three lines collapse to 3, otherwise it stays
     * unlimited, and the flag resets. Example: 5 lines expand on one tap and return to 3 lines on
     * the next.
     */
    private void toggleSummaryLines(){
        int count = summaryView.getLineCount();
        if(!summaryExpanded){
            if(count>=3){
                summaryView.setMaxLines(Integer.MAX_VALUE);
                summaryExpanded = true;
            }
        }else {

            if(count>3){
                summaryView.setMaxLines(3);
            }else {
                summaryView.setMaxLines(Integer.MAX_VALUE);
            }
            summaryExpanded = false;
        }
    }

    /**
     * Binds the first getCardOrTicketDisplaySize entries into pooled rows and then replaces the
     * container's children with exactly those rows. The pool must already hold that many rows,
     * which bindChainInfo ensures by calling ensureCardViews first.
     */
    private void bindCards() {
        int cardCount =0;
        cardCount= chainEntity.getCardOrTicketDisplaySize();
        if (cardCount==0) {
            // removeAllViewsInLayout clears children without requesting a layout; the following
            // setVisibility call triggers one.
            cardsLayout.removeAllViewsInLayout();
            cardsLayout.setVisibility(View.GONE);
        } else {
            cardsLayout.setVisibility(View.VISIBLE);
            CardOrTicketGsonEntity item;
            for (int i = 0; i < cardCount; i++) {
                item = chainEntity.getCardOrTicket(i);
                LinearLayout view = cardViews.get(i);
                this.bindCardItem(view, item);
            }
            cardsLayout.removeAllViewsInLayout();
            for (int i =0; i < cardCount; i++) {
                cardsLayout.addView(cardViews.get(i));
            }
        }
    }

    /**
     * The display-all flag makes updateCardMoreButton hide the link during rebinding; the rebind
     * then shows every card.
     */
    private void showAllCards() {
        chainEntity.setDiaplayCardAndTicketAll(true);
        bindChainInfo(chainEntity);
        seeMoreCardView.setVisibility(View.GONE);
    }

    /**
     * Runs before a tab opens its popup: while less than the main image height has been scrolled,
     * list position 1 is brought just below the header bar so the tabs sit at the top.
     */
    private void scrollToHeaderTop(){
        listView.getVerticalScrollbarPosition();
        int scrollY = listView.getCurrentScrollY();
        if (scrollY<mImage.getMeasuredHeight()) {
            listView.smoothScrollToPositionFromTop(1, mHeaderBar.getMeasuredHeight());
        }
    }

    /**
     * Closes whichever popups are open and resets their tab arrows; used by the anchor tap and the
     * back key.
     */
    private void closeAllPopups() {
        if (typePopup.isShowing()) {
            typePopup.dismissCompat();
            setDropIcon(typeLayout,false);
        }
        if (sortPopup.isShowing()) {
            sortPopup.dismissCompat();
            setDropIcon(sortLayout,false);
        }
        if (searchPopup.isShowing()) {
            searchPopup.dismissCompat();
            setDropIcon(searchLayout,false);
        }
    }

    /**
     * Each toggle method keeps at most one popup open: a second tap on the same tab closes it, and
     * opening one closes the other two. The popup is offset by the header frame's measured height.
     */
    private void toggleSearchPopup() {
        if (searchPopup.isShowing()) {
            searchPopup.dismissCompat();
            setDropIcon(searchLayout,false);
        } else {
            if (typePopup.isShowing()) {
                typePopup.dismissCompat();
                setDropIcon(typeLayout,false);
            }
            if (sortPopup.isShowing()) {
                sortPopup.dismissCompat();
                setDropIcon(sortLayout,false);
            }
            searchPopup.showWithOffset(searchLayout,headerFrame.getMeasuredHeight());
            setDropIcon(typeLayout,false);
            setDropIcon(sortLayout,false);
            setDropIcon(searchLayout,true);
        }
    }

    private void toggleSortPopup() {
        if (sortPopup.isShowing()) {
            sortPopup.dismissCompat();
            setDropIcon(sortLayout,false);
        } else {
            if (typePopup.isShowing()) {
                typePopup.dismissCompat();
                setDropIcon(typeLayout,false);
            }
            if (searchPopup.isShowing()) {
                searchPopup.dismissCompat();
                setDropIcon(searchLayout,false);
            }
            sortPopup.showWithOffset(sortLayout,headerFrame.getMeasuredHeight());
            setDropIcon(typeLayout,false);
            setDropIcon(sortLayout,true);
            setDropIcon(searchLayout,false);
        }
    }

    /**
     * Before showing, the popup is synced to searchEntity's current type so it highlights the
     * active choice.
     */
    private void toggleTypePopup() {
        if (typePopup.isShowing()) {
            typePopup.dismissCompat();
            setDropIcon(typeLayout,false);
        } else {
            if (sortPopup.isShowing()) {
                sortPopup.dismissCompat();
                setDropIcon(sortLayout,false);
            }
            if (searchPopup.isShowing()) {
                searchPopup.dismissCompat();
                setDropIcon(searchLayout,false);
            }
            typePopup.setTypeId(String.valueOf(searchEntity.getLeshopType()));
            typePopup.showWithOffset(typeLayout,headerFrame.getMeasuredHeight());
            setDropIcon(typeLayout,true);
            setDropIcon(sortLayout,false);
            setDropIcon(searchLayout,false);
        }
    }

    /**
     * Resets paging to page 1 and turns load-more back on before requesting. The old rows stay
     * until the response arrives, when the first-page branch of the handler clears them. The empty
     * view is cleared first so it does not show while the new page loads.
     */
    private void reloadList(){
        hasNextPage = true;
        searchEntity.setTempPage(1);
        searchEntity.setCurrentPage(searchEntity.getTempPage());
        listView.setHasMore(true);
        // 清除列表的空数据视图
        adapter.setEmptyView((View)null);
        adapter.notifyDataSetChanged();
        requestShopList();
    }

    /**
     * Builds the list, its header and the shared searchEntity, seeding it with the current
     * location and cached city, before initViews needs them; the lists are created before any
     * request can answer.
     */
    protected ObservableListView initListView() {
        titleBar = findViewById(R.id.rl_title);
        tabsLayout = findViewById(R.id.layout_tabs);

        headerFrame = (TouchFrameLayout) findViewById(R.id.header);
        listView = (ObservableLoadMoreListView) findViewById(R.id.scroll);
        listView.setScrollViewCallbacks(this);
        listView.setLoadMoreListener(this);
        headerFrame.setListView(listView);
        chainHeader = LayoutInflater.from(this).inflate(R.layout.activity_leshop_chain_header, null);

        // The chain header is added as a list header and also registered with the base class as
        // its blank header.
        listView.addHeaderView(chainHeader);
        super.setBlankHeader(chainHeader);

        searchEntity = new LeShopSearchEntity();
        searchEntity.setLat(LocationHelper.getLatitude());
        searchEntity.setLng(LocationHelper.getLongitude());
        searchEntity.setCityId(UserCityCacher.getCityCacher().getCityId());

        shopItems = new ArrayList<LeShopItemGsonEntity>();
        pageItems = new ArrayList<LeShopItemGsonEntity>();
        initViews();

        initLoadView();

        initFooter();

        summaryView.setOnClickListener(this);
        // Fires on every layout pass of the summary, so line-count changes from new text or
        // setMaxLines move the header too.
        summaryView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        refreshHeader();

                    }

                }
        );
        return listView;
    }

    @Override
    protected Scrollable createScrollable() {
        return initListView();
    }

    /**
     * Restarts the list from page 1 with the new sort order.
     */
    public void setSortMode(int sortType) {
        searchEntity.setCurrentPage(1);
        searchEntity.setSortMode(sortType);
        reloadList();
    }

    /**
     * Updates the filter, the popup's selection and the tab label, then reloads from page 1.
     */
    public void onTypeSelected(long typeId, String typeName) {
        searchEntity.setLeshopType(typeId);
        searchEntity.setCurrentPage(1);
        if(typePopup!=null){
            typePopup.setTypeId(String.valueOf(typeId));
        }
        CommonTool.setTextViewContent(typeText,typeName);
        reloadList();
    }

    public void onAreaSelected(String cityId, String districtId) {
        searchEntity.setCurrentPage(1);
        searchEntity.setCityId(cityId);
        searchEntity.setRegionId(districtId);
        reloadList();
    }

    /**
     * The same searchEntity instance was given to SearchFilterPopup in initPopups, so reloading
     * here uses whatever that shared entity now holds.
     */
    public void onSearchChanged(LeShopSearchEntity se) {
        reloadList();
    }

    /**
     * A null item hides the whole header view. Otherwise the image, title, more link and cards are
     * rebound, and a blank description keeps whatever summary text was there before. The item
     * becomes chainEntity, which openCardOrTicketDetail and showAllCards read later.
     */
    public void bindChainInfo(LeShopChainItemGsonEntity item) {
        if (item == null) {
            headerView.setVisibility(View.GONE);
        } else {
            this.chainEntity = item;
            int imgId = R.drawable.non_pic_defaults_chain;
            ImageLoaderHelper.displayImageWithPlaceholder(item.getChainImg(),
                    this.mainImage, imgId);

            if (!CommonStringUtils.isBlank(item.getDescription())) {
                summaryView.setText(item.getDescription());
            }
            titleView.setText(item.getChainName());
            updateCardMoreButton(item);
            ensureCardViews();
            this.bindCards();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each tab is checked separately instead of with a short-circuit, so all three press
        // states see every event.
        boolean typeHandled=handleViewTouch(typeLayout,ev);
        boolean sortHandled=handleViewTouch(sortLayout,ev);
        boolean searchHandled=handleViewTouch(searchLayout,ev);
        return typeHandled||sortHandled||searchHandled?true:super.dispatchTouchEvent(ev);
    }

    @Override
    protected void updateViews(int scrollY, boolean animated) {
        super.updateViews(scrollY, animated);
    }

    @Override
    protected float getHeaderTranslationY(int scrollY) {
        // Keeps the header in view until the scroll reaches the header view height less the header
        // bar height, then pins it at 0. Example: a 600px header and 150px bar give 250 at scrollY
        // 200, and -50 at scrollY 500, which is clamped to 0.
        return ScrollUtils.getFloat(-scrollY + headerView.getMeasuredHeight()- mHeaderBar.getMeasuredHeight(), 0, Float.MAX_VALUE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fillgaplistview;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back: //返回
                finish();
                break;
            case R.id.popu_id: // 弹层区域
                closeAllPopups();
                break;
            case R.id.rl_type:
                scrollToHeaderTop();
                toggleTypePopup();
                break;
            case R.id.rl_sort:
                scrollToHeaderTop();
                toggleSortPopup();
                break;
            case R.id.rl_search:
                scrollToHeaderTop();
                toggleSearchPopup();
                break;
            case R.id.tv_le_shop_summary:
                // The list is scrolled to the top before the summary changes height, and the
                // layout is then refreshed for the new height.
                listView.scrollVerticallyTo(0);
                toggleSummaryLines();
                refreshLayout();
                break;
            case R.id.tv_see_more_card:
                showAllCards();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back with any popup open closes the popups and is consumed; repeat events of a held key
        // go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && (typePopup.isShowing() || sortPopup.isShowing()
                || searchPopup.isShowing()))
        {
            closeAllPopups();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Asks for the page after currentPage, not after tempPage, so a failed load-more retries the
     * same page; e.g. currentPage 2 requests page 3 again until it succeeds.
     */
    @Override
    public void onLoadMore() {
        if(hasNextPage){
            listView.setHasMore(true);
            searchEntity.setTempPage(searchEntity.getCurrentPage() + 1);
            requestShopList();
        }else {
            listView.setHasMore(false);
        }
    }
}
