/*
 * Shows the signed-in member's card pack: a paged, pull-to-refresh list of merchants, each holding
 * the coupons and cards parsed from the member card list response. Loading runs loadPacks, then
 * refreshSession (a location request), then fetchCardPacks, whose callbacks post "what" codes to
 * the handler. The handler merges each parsed page from newPacks into allPacks and copies that
 * into packs, the list the adapter draws. A letter popup filters packs by the spelled initial of
 * each merchant name, and a broadcast receiver either removes a used coupon in place or flags a
 * reload for the next onResume. initLists must run before initViews and initLetterPopup, because
 * both adapters are built on those lists.
 */
package com.zalnetia.weile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.activity.location.LocationInfo;
import com.zalnetia.weile.adapter.CardPackAdapter;
import com.zalnetia.weile.adapter.LetterButtonAdapter;
import com.zalnetia.weile.entity.CardPackEntity;
import com.zalnetia.weile.entity.MineCardPack;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.InitialsGetUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.LoadDataView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的卡包Activity
 */
public class MineCardPackActivity extends BaseNomarlActivity implements View.OnClickListener {

    private PullToRefreshListView listView;
    private CardPackAdapter adapter;
    /**
     * The list the adapter draws. It is handed to CardPackAdapter in initViews, so it is only
     * cleared and refilled, never reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<MineCardPack> packs;
    /**
     * Holds only the page parsed by the latest response. It is emptied again once the handler has
     * merged it.
     */
    private ArrayList<MineCardPack> newPacks;
    /**
     * Every pack loaded so far across all pages. It is the unfiltered source that packs is rebuilt
     * from after a load or a letter filter.
     */
    private ArrayList<MineCardPack> allPacks;
    private TextView infoText;
    private ImageButton backButton;
    private View emptyLayout;
    private View emptyView;
    private LetterButtonAdapter letterAdapter;
    private GridView gridView;
    private PopupWindow letterPopup;
    private LinearLayout mainLayout;
    private Button abcButton;
    /**
     * Set by showLetterPopup and cleared by dismissLetterPopup, so that onBackPressed closes the
     * popup before it leaves the screen.
     */
    private boolean popupShowing;

    /**
     * Decides whether a pull-up asks for pageIndex + 1 or only shows the last-page toast.
     */
    private boolean hasNextPage;

    /**
     * Set by the receiver when a ticket state changes without a removable coupon id. onResume
     * turns it into a page-1 refresh.
     */
    private boolean pendingRefresh;

    private final int networkErrorWhat = 1;
    private final int dataErrorWhat = 2;
    private final int dataLoadedWhat = 3;

    private LoadDataView loadView;

    /**
     * Pages start at 1. Both pull-down and the account-switch broadcast reset it to 1, and that
     * makes the next loaded page replace allPacks instead of being appended to it.
     */
    private int pageIndex = 1;
    private int pageSize = 20;

    //索引
    private String[] letters = new String[]{"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * Used as a set of initials found in allPacks, with each letter stored as both key and value.
     */
    private HashMap<String, String> existingLetters;
    /**
     * One map per entry of letters, with "key" holding the letter and "isExist" holding "true" or
     * "false" as text. The list is shared with LetterButtonAdapter.
     */
    private ArrayList<HashMap<String, String>> letterItems;

    public TicketReceiver ticketReceiver;

    /**
     * Builds every collection the adapters and the handler use. Each letter starts with isExist
     * "false" until updateLetterIndex marks it.
     */
    private void initLists() {
        packs = new ArrayList<>();
        newPacks = new ArrayList<>();
        allPacks = new ArrayList<>();
        existingLetters = new HashMap<>();
        letterItems = new ArrayList<>();
        for (int i = 0; i < letters.length; i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("key", letters[i]);
            map.put("isExist", "false");
            letterItems.add(map);
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Every message, including the delayed 1111 sent when there is nothing to load, first
            // ends the pull-to-refresh animation and closes the loading view. For 1111 that is all
            // that happens, through the default branch.
            finishLoading();
            switch (msg.what) {
                case networkErrorWhat://无网络连接
                    finishLoading();
                    emptyView.setVisibility(View.GONE);
                    infoText.setText("网络连接失败");
                    MyToast.showToast(MineCardPackActivity.this, "网络未连接");
                    break;
                case dataErrorWhat://数据错误
                    finishLoading();
                    emptyView.setVisibility(View.GONE);
                    infoText.setText("未知错误");
                    MyToast.showToast(MineCardPackActivity.this, "数据获取失败");
                    break;
                case dataLoadedWhat://数据加载成功
                    finishLoading();
                    emptyView.setVisibility(View.VISIBLE);
                    packs.clear();
                    // On page 1 the earlier pages are dropped. For example, after a pull-down with
                    // 20 packs already shown, allPacks ends up holding only the fresh page, while
                    // on page 2 the new packs are appended after the first 20.
                    if (pageIndex == 1) {
                        allPacks.clear();
                    }
                    hasNextPage = CardPackRequestUtil.measureHasNextPage(newPacks, pageSize);
                    allPacks.addAll(newPacks);
                    // Rebuilding packs from allPacks also drops any letter filter that was active.
                    packs.addAll(allPacks);
                    newPacks.clear();
                    adapter.notifyDataSetChanged();
                    break;
                // Sent by the letter button. Flags are reset before the initials are collected, so
                // letters from packs that have since gone away are no longer marked, and then the
                // popup opens.
                case 4:
                    resetLetterIndex();
                    buildLetterIndex();
                    updateLetterIndex();
                    showLetterPopup();
                    break;
                // obj carries the chosen letter. The popup is closed before the list is filtered.
                case 5:
                    dismissLetterPopup();
                    filterByLetter(msg.obj.toString());
                    break;
                default:
                    finishLoading();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Refills packs from allPacks, then, unless the letter is "#", removes from the end every pack
     * whose merchant name is empty or whose first character does not spell to the letter. Walking
     * backwards keeps the indices still to be checked valid while elements are removed.
     */
    public void filterByLetter(String letter) {
        packs.clear();
        packs.addAll(allPacks);
        if (letter.equals("#")) {
            adapter.notifyDataSetChanged();
        } else {
            for (int i = packs.size() - 1; i >= 0; i--) {
                String merchantName = packs.get(i).getMerchantName();
                if (TextUtils.isEmpty(merchantName)
                        || !InitialsGetUtil.getSpells(merchantName.substring(0, 1)).equals(letter)) {
                    packs.remove(i);
                    continue;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Skips the refresh in the first onResume, because onCreate has already started a load.
     */
    private boolean firstResume = true;

    /**
     * 解析卡包返回数据
     *
     * @throws JSONException
     */
    public void parseCardPacks(JSONObject responseJsonObject) throws JSONException {
        // Fills newPacks from one response. Each element of "cards" becomes a MineCardPack with
        // four kinds of entries: cash coupons (style 1, type 0), group coupons (style 1, type 1),
        // "vcards" (style 0, type 1) and "ncards" (style 0, type 0). Only "ncards" may be absent.
        // A missing cashcoupons, coupons or vcards key makes getString throw, and the caller then
        // reports a data error.
        newPacks.clear();

        if (responseJsonObject.has("cards") && !"[]".equals(responseJsonObject.getJSONArray("cards"))) {
            JSONArray cardsJSONArray = responseJsonObject.getJSONArray("cards");
            for (int i = 0; i < cardsJSONArray.length(); i++) {
                JSONObject cardJSONObject = cardsJSONArray.getJSONObject(i);
                MineCardPack pack = new MineCardPack();
                ArrayList<CardPackEntity> cardEntities = new ArrayList<>();

                if (cardJSONObject.has("distance")) {
                    pack.setDistance(cardJSONObject.getString("distance"));
                }
                if (cardJSONObject.has("merchantId")) {
                    pack.setMerchantId(cardJSONObject.getString("merchantId"));
                }
                if (cardJSONObject.has("merchantName")) {
                    pack.setMerchantName(cardJSONObject.getString("merchantName"));
                }

                if(cardJSONObject.has("merchantType")){
                    pack.setMerchantType(cardJSONObject.getString("merchantType"));
                }

                //有优惠券
                if (!cardJSONObject.getString("cashcoupons").equals("[]")) {
                    JSONArray array = cardJSONObject.getJSONArray("cashcoupons");
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject cardItemObject = array.getJSONObject(j);
                        CardPackEntity ticket = new CardPackEntity();
                        ticket.setCardId(cardItemObject.getInt("cashcouponId"));
                        ticket.setCardMemberId(cardItemObject.getInt("memberCashCouponId"));
                        ticket.setCardName(cardItemObject.getString("cardName"));
                        // Amounts are shown with a "¥ " prefix after formatting by
                        // StringUtils.getAmout.
                        ticket.setCardValue("¥ " + StringUtils.getAmout(cardItemObject.getString("cardValue")));
                        ticket.setCardStyle(1);
                        ticket.setCardType(0);
                        ticket.setNo(cardItemObject.getString("no"));
                        ticket.setLogoUrl(cardItemObject.getString("logoUrl"));
                        ticket.setState(cardItemObject.getInt("state"));
                        cardEntities.add(ticket);
                    }
                }


                //有团购券
                if (!cardJSONObject.getString("coupons").equals("[]")) {
                    JSONArray array = cardJSONObject.getJSONArray("coupons");
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject cardItemObject = array.getJSONObject(j);

                        CardPackEntity ticket = new CardPackEntity();
                        ticket.setCardId(cardItemObject.getInt("couponId"));
                        ticket.setCardMemberId(cardItemObject.getInt("memberCouponId"));



                        if (cardItemObject.has("cardName")) {
                            ticket.setCardName(cardItemObject.getString("cardName"));
                        }
                        // A non-empty preferentialName is shown in place of the amount. If neither
                        // preferentialName nor cardValue is present, the coupon keeps no value
                        // text.
                        if(cardItemObject.has("preferentialName")){
                            if(!TextUtils.isEmpty(cardItemObject.getString("preferentialName"))){
                                ticket.setCardValue(cardItemObject.getString("preferentialName"));
                            }else{
                                ticket.setCardValue("¥ " + StringUtils.getAmout(cardItemObject.getString("cardValue")));
                            }
                        }else if(cardItemObject.has("cardValue")){
                            ticket.setCardValue("¥ " + StringUtils.getAmout(cardItemObject.getString("cardValue")));
                        }
                        ticket.setCardStyle(1);
                        ticket.setCardType(1);
                        if (cardItemObject.has("no")) {
                            ticket.setNo(cardItemObject.getString("no"));
                        }

                        if (cardItemObject.has("logoUrl")) {
                            ticket.setLogoUrl(cardItemObject.getString("logoUrl"));
                        }

                        ticket.setState(cardItemObject.getInt("state"));
                        cardEntities.add(ticket);
                    }
                }

                if (!cardJSONObject.getString("vcards").equals("[]")) {
                    JSONArray array = cardJSONObject.getJSONArray("vcards");
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject cardItemObject = array.getJSONObject(j);
                        CardPackEntity ticket = new CardPackEntity();

                        // The amount text is set only when the entry has a "type" key.
                        if(cardItemObject.has("type")){
                            ticket.setCardValue("¥ " + StringUtils.getAmout(cardItemObject.getString("amount")));
                        }
                        ticket.setCardId(cardItemObject.getInt("vcardId"));
                        ticket.setCardMemberId(cardItemObject.getInt("merchantVCardId"));
                        ticket.setCardName(cardItemObject.getString("cardName"));
                        ticket.setCardStyle(0);
                        ticket.setCardType(1);
                        ticket.setNo(cardItemObject.getString("no"));
                        ticket.setLogoUrl(cardItemObject.getString("logoUrl"));
                        // For vcards and ncards the state comes from isLend rather than from
                        // "state".
                        ticket.setState(cardItemObject.getInt("isLend"));
                        cardEntities.add(ticket);
                    }
                }

                if (cardJSONObject.has("ncards") && !cardJSONObject.getString("ncards").equals("[]")) {
                    JSONArray array = cardJSONObject.getJSONArray("ncards");
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject cardItemObject = array.getJSONObject(j);
                        CardPackEntity ticket = new CardPackEntity();
                        ticket.setCardId(cardItemObject.getInt("cardId"));
                        ticket.setCardMemberId(cardItemObject.getInt("merchantCardId"));
                        ticket.setCardName(cardItemObject.getString("cardName"));
                        ticket.setCardValue("¥ " + cardItemObject.getInt("cardVale"));
                        ticket.setCardStyle(0);
                        ticket.setCardType(0);
                        ticket.setNo(cardItemObject.getString("no"));
                        ticket.setLogoUrl(cardItemObject.getString("logoUrl"));
                        ticket.setState(cardItemObject.getInt("isLend"));
                        // This second setCardValue replaces the text set from cardVale above, so
                        // the displayed value comes from "amount".
                        ticket.setCardValue("¥ " + StringUtils.getAmout(cardItemObject.getInt("amount") + ""));
                        cardEntities.add(ticket);
                    }
                }
                pack.setCardEntiys(cardEntities);

                // Merchants with no cards of any kind are not added to the page.
                if (pack.getCardEntiys().size() != 0) {
                    newPacks.add(pack);
                }
            }
        }
    }


    /**
     * Removes, from every pack in packs, each entry whose cardMemberId as text equals couponId. A
     * pack left with no entries is removed from both packs and allPacks, so a later filter or
     * letter index does not bring it back. Both loops run backwards so that removals do not skip
     * elements.
     */
    public void removeCoupon(String couponId) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            MineCardPack pack = packs.get(i);
            ArrayList<CardPackEntity> entitys = pack.getCardEntiys();
            for (int j = entitys.size() - 1; j >= 0; j--) {
                if (couponId.equals(entitys.get(j).getCardMemberId() + "")) {
                    packs.get(i).getCardEntiys().remove(j);
                }
            }
            if (entitys.size() == 0) {
                packs.remove(i);
                allPacks.remove(pack);
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * The buy button switches MainTabActivity to tab 6. The lend button opens
     * FriendCircleTabBaseActivity with key_tab set to "tab_friend".
     */
    public void click(final View v) {
        switch (v.getId()) {
            case R.id.bt_goto_buy:
                MainTabActivity.instance.selectTab(6);
                break;
            case R.id.bt_lend_by_friend:
                Intent intent = new Intent();
                intent = new Intent(MineCardPackActivity.this, FriendCircleTabBaseActivity.class);
                intent.putExtra("key_tab", "tab_friend");
                MineCardPackActivity.this.startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void initViews() {
        mainLayout = (LinearLayout) findViewById(R.id.ly_main);
        loadView = (LoadDataView) findViewById(R.id.loadDataView);
        // The adapter also receives the handler, which lets list rows post messages to this
        // screen.
        adapter = new CardPackAdapter(this, packs, handler);
        listView = (PullToRefreshListView) findViewById(R.id.refreshView);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        //作为标签页打开时隐藏返回按钮
        if (getIntent().getBooleanExtra("isTabActivity", false)) {
            backButton.setVisibility(View.GONE);
        }
        backButton.setOnClickListener(this);
        listView.setAdapter(adapter);
        listView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        emptyLayout = findViewById(R.id.lc_empty_view);
        emptyView = emptyLayout.findViewById(R.id.cardpack_empty_view);
        infoText = (TextView) emptyLayout.findViewById(R.id.tv_show_info);
        // The empty layout appears whenever packs is empty. emptyView inside it is shown after a
        // successful load and hidden on errors, while infoText carries the error text.
        listView.setEmptyView(emptyLayout);
        loadView.setLoadSucessView(listView);
        loadView.show();
        abcButton = (Button) findViewById(R.id.tv_abc);
        abcButton.setOnClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
                pageIndex = 1;
                loadPacks();
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase refreshView) {
                // With no further page, a message with no case of its own is sent 20 ms later; the
                // handler's default branch then calls finishLoading and stops the pull-up
                // indicator.
                if (hasNextPage) {
                    pageIndex = pageIndex + 1;
                    loadPacks();
                } else {

                    MyToast.showToast(MineCardPackActivity.this, "已经是最后一页了");
                    handler.sendEmptyMessageDelayed(1111, 20);
                }
            }
        });
    }

    /**
     * Not being logged in only stops the refresh indicator, and having no network posts the
     * network error. Otherwise the request goes through refreshSession, so a location request
     * always comes before the list fetch.
     */
    public void loadPacks() {
        if (!LoginUtil.hasLogin()) {
            handler.sendEmptyMessageDelayed(1111, 20);
            return;
        }

        if (!TelephoneUtil.isNetworkAvailable(this)) {
            handler.sendEmptyMessage(networkErrorWhat);
            return;
        }

        refreshSession();
    }

    /**
     * Collects the spelled initial of each non-empty merchant name in allPacks, so the index
     * covers every loaded pack whatever filter is active.
     */
    public void buildLetterIndex() {
        existingLetters.clear();
        for (int i = 0; i < allPacks.size(); i++) {
            MineCardPack pack = allPacks.get(i);
            if (!TextUtils.isEmpty(pack.getMerchantName())) {
                String letter = InitialsGetUtil.getSpells(pack.getMerchantName().substring(0, 1));
                existingLetters.put(letter, letter);
            }
        }
    }

    /**
     * Marks each collected initial present in letterItems. The two "#" entries at both ends are
     * always marked, so "show all" can always be chosen.
     */
    public void updateLetterIndex() {
        for (String key : existingLetters.keySet()) {
            for (int i = 0; i < letterItems.size(); i++) {
                if (letterItems.get(i).get("key").equals(key)) {
                    letterItems.get(i).put("isExist", "true");
                }
            }
        }
        letterItems.get(0).put("isExist", "true");
        letterItems.get(letterItems.size() - 1).put("isExist", "true");
        letterAdapter.notifyDataSetChanged();
    }

    public void resetLetterIndex() {
        for (int i = 0; i < letterItems.size(); i++) {
            letterItems.get(i).put("isExist", "false");
        }
    }


    public void dismissLetterPopup() {
        popupShowing = false;
        letterPopup.dismiss();
    }

    public void showLetterPopup() {
        popupShowing = true;
        // The popup is centred over the main layout. update() applies the current popup settings
        // after it is shown.
        letterPopup.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
        letterPopup.update();
    }

    @Override
    public void onBackPressed() {
        if (popupShowing) {
            dismissLetterPopup();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Listens for two actions: an account switch, which reloads from page 1, and a ticket state
     * change, which the receiver handles.
     */
    public void registerTicketReceiver() {
        ticketReceiver = new TicketReceiver();
        IntentFilter filter = new IntentFilter(
                "com.zalnetia.weile.ConnectAccountSwitchLink"
        );
        filter.addAction("com.zalnetia.weile.Update_TicketState");
        registerReceiver(ticketReceiver, filter);
    }

    public void unregisterTicketReceiver() {
        // Unregistering is wrapped so that an exception thrown by unregisterReceiver is only
        // printed and onDestroy still reaches super.onDestroy.
        try {
            if (ticketReceiver != null) {
                unregisterReceiver(ticketReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cardpack);
        initLists();
        initViews();
        initLetterPopup();
        // The first load starts before the receiver is registered, so broadcasts sent during that
        // time are not received.
        loadPacks();
        registerTicketReceiver();
    }

    @Override
    protected void onDestroy() {
        unregisterTicketReceiver();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs a pending refresh by forcing pull-from-start mode and calling setRefreshing. The
        // list's pull-down listener then resets the page and loads again.
        if (pendingRefresh && !firstResume) {
            pendingRefresh = false;
            pageIndex = 1;
            listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setRefreshing();
        }
        firstResume = false;
        super.onResume();
    }

    class TicketReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zalnetia.weile.ConnectAccountSwitchLink".equals(intent.getAction())) {
                pageIndex = 1;
                loadPacks();
            } else if ("com.zalnetia.weile.Update_TicketState".equals(intent.getAction())) {
                // A ticket state change carrying a non-empty couponId and state -999 is removed
                // locally without a network call. Any other change only marks the list for reload
                // on the next resume.
                if (intent.hasExtra("couponId") && !TextUtils.isEmpty(intent.getStringExtra("couponId")) && intent.getIntExtra("state", 0) == -999) {
                    removeCoupon(intent.getStringExtra("couponId"));
                } else {
                    pendingRefresh = true;
                }
            }
        }
    }


    public void fetchCardPacks() {
        try {
            // pageIndex and pageSize are sent as strings. All three failure paths (HTTP failure,
            // an unparsable response and an error while building the request) post dataErrorWhat.
            HttpClient.request(ServiceUrl.getMemberCardListUrl(), ApiRequestBuilder.buildPagedListRequest(pageIndex + "", pageSize + ""), new HttpCallbacks.ResponseCallback() {
                        @Override
                        public void onFailure(int statusCode, String error) {
                            handler.sendEmptyMessage(dataErrorWhat);
                        }

                        @Override
                        public void onSuccess(String responseJsonRawString) {
                            try {
                                JSONObject responseJsonObject = new JSONObject(responseJsonRawString);
                                // The response is turned into a string by JSONReadUtils and parsed
                                // again, and the result is what parseCardPacks reads.
                                String result = JSONReadUtils.JsonEnncryptToString(responseJsonObject);
                                LogUitl.SystemOut("卡包列表" + result);
                                responseJsonObject = new JSONObject(result);
                                parseCardPacks(responseJsonObject);
                                handler.sendEmptyMessage(dataLoadedWhat);
                            } catch (JSONException ex) {
                                handler.sendEmptyMessage(dataErrorWhat);
                            }
                        }
                    }
            );
        } catch (JSONException e) {
            handler.sendEmptyMessage(dataErrorWhat);
        }
    }

    /**
     * Called on every outcome. It ends the pull-to-refresh state and closes the loading view as a
     * success even after an error, so the list's empty layout with infoText stays visible.
     */
    public void finishLoading() {
        listView.onRefreshComplete();
        loadView.closed(LoadDataView.LoadResponse.Success);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_abc:
                //显示a-z
                handler.sendEmptyMessage(4);
                break;
        }
    }


    public void initLetterPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.pop_mine_cardpack, null);
        gridView = (GridView) view.findViewById(R.id.gridView);
        letterAdapter = new LetterButtonAdapter(this, letterItems, handler);
        gridView.setAdapter(letterAdapter);
        // The popup is created once at full screen size and is focusable. Setting a background
        // drawable together with setOutsideTouchable lets touches outside the content close it.
        letterPopup = new PopupWindow(view, ScreenUtil.getScreenWidth(this), ScreenUtil.getScreenHeight(this), true);
        letterPopup.setOutsideTouchable(true);
        letterPopup.setBackgroundDrawable(new BitmapDrawable());
        letterPopup.setAnimationStyle(R.style.PopupAnimation);
    }


    public void refreshSession() {
        // The fetch runs in both callbacks, so the card list loads whether or not a location fix
        // is obtained.
        LocationHelper.getInstance().requestLocation(1000 * 60 * 5, 0, new LocationHelper.LocationListener() {
            @Override
            public void onLocated(LocationInfo point) {
                fetchCardPacks();
            }

            @Override
            public void onLocateFailed(LocationInfo point) {
                fetchCardPacks();
            }
        });
    }

}
