/*
 * Shows one ad's detail page for the host TestAdShowDetailActivity. onCreateView binds the views,
 * draws any cached copy of the ad at once, then requests fresh data; the network result comes back
 * as a message on messageHandler, and showAdDetail draws it again. showAdDetail fills the image
 * pager, the text fields, the related goods and card-pack lists, and the answer and share buttons,
 * all from the single adDetail entity. That same entity rides along in every message sent to the
 * parent handler. Taps go through the fragment's own onClick, and share and answer results come
 * back as messages that update the buttons and reward dialogs.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.AboutCardPack;
import com.zalnetia.weile.activity.AboutSpecialty;
import com.zalnetia.weile.activity.CardPack_CardDetail;
import com.zalnetia.weile.activity.CardPack_TicketDetail;
import com.zalnetia.weile.activity.ChatLocation;
import com.zalnetia.weile.activity.IMChatActivity;
import com.zalnetia.weile.activity.SpecialtyInformationActivity;
import com.zalnetia.weile.activity.TestAdShowDetailActivity;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.AdShowDetailEntity;
import com.zalnetia.weile.entity.AnswerResult;
import com.zalnetia.weile.entity.CardEntity;
import com.zalnetia.weile.entity.LeShopDetailImageEntity;
import com.zalnetia.weile.entity.SpecialEntity;
import com.zalnetia.weile.entity.TicketEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.net.ResponseCallback;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.OneKeyShareUtil;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.AnswerDialog;
import com.zalnetia.weile.view.CardView;
import com.zalnetia.weile.view.LoginCustomDialog;
import com.zalnetia.weile.view.RewardDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's ValidFragment warning is silenced because of the extra constructor. If the system
 * recreates this fragment, it uses the no-argument constructor, which leaves context, activity,
 * adId and parentHandler null.
 */
@SuppressLint("ValidFragment")
public class AdDetailFragment extends Fragment implements OnClickListener {

    /**
     * Holds the one parsed ad that every render step reads and every message to parentHandler
     * carries as obj. It is null until the cache or the network supplies it, and render steps
     * dereference it without a null check.
     */
    private AdShowDetailEntity adDetail;
    private LinearLayout imageHeadLayout;
    private FrameLayout imageFrame;
    private ProgressBar progressBar;
    private TextView merchantText;
    private TextView locationText;
    private TextView titleText;
    private TextView merchantDetailText;
    private RelativeLayout detailLayout;
    private Button phoneButton;
    private FrameLayout bottomButtonLayout;
    private Button shareButton;
    private Button answerButton;
    private LinearLayout aboutSpecialtyMainLayout;
    private LinearLayout aboutCardpackMainLayout;
    private LinearLayout aboutSpecialtyLayout;
    private LinearLayout aboutCardpackLayout;
    private LoginCustomDialog loginDialog;
    private AnswerDialog answerDialog;
    private LinearLayout advLayout;
    private ImageView adBigImage;
    /**
     * Kept as a string but parsed with Integer.parseInt both before the request and when building
     * message 703, so it must hold a decimal integer or those calls throw.
     */
    private String adId;
    /**
     * Cast to Activity and to TestAdShowDetailActivity in several places, so the host must be that
     * activity whenever it is non-null.
     */
    private Context context;
    private View rootView;
    /**
     * Receives the numbered notifications (801 to 804, 808 and others) that keep the host activity
     * in step with this page.
     */
    private Handler parentHandler;
    private View popupView;
    /**
     * Set once a share reward arrives through message 4. It stops onResume from re-enabling the
     * share button afterwards.
     */
    private boolean answered;
    private Activity activity;
    /**
     * Mode values come from the host's getRewardType. Modes 1 and 2 hide the answer and share
     * buttons in initViews, and updateBottomButtons shows the bottom bar only while mode is 0.
     */
    private final int MODE_NORMAL = 1;
    private final int MODE_SECOND = 2;
    private final int MODE_THIRD = 3;
    /**
     * Message code for the handler branch that opens a ticket or card detail page chosen by arg1.
     */
    public final int MSG_OPEN_CARD = 5;
    public final int MODE_RESERVED = 6;
    private int mode = 0;
    /**
     * True only after a successful network load and false after a failed one. onCreateView uses it
     * to decide between fetching again and simply drawing the data it already holds.
     */
    private boolean loaded = false;
    private boolean loadedFromCache = false;

    /**
     * Used when the system recreates the fragment. adId stays null, so onCreateView inflates the
     * layout but loads and registers nothing.
     */
    public AdDetailFragment() {
    }

    /**
     * The normal way in. The fields set here must be in place before onCreateView, because
     * loading, mode lookup and registration in fragmentMap all depend on them.
     */
    public AdDetailFragment(Context context, Activity activity,
                            String adId, Handler parentHandler) {
        this.context = context;
        this.activity = activity;
        this.adId = adId;
        this.parentHandler = parentHandler;
    }

    /**
     * Builds one row of the related-goods list from entry index of adDetail's goods list. The
     * caller must keep index below that list's size.
     */
    private View createGoodsView(int index) {
        View v = LayoutInflater.from(context).inflate(R.layout.addetail_aboutspecialty, null);
        final SpecialEntity.GoogsList e = adDetail.getGoodsList().get(index);
        ImageView iv = (ImageView) v.findViewById(R.id.iv_image);
        TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
        TextView tv_price = (TextView) v.findViewById(R.id.tv_price);
        TextView tv_place_origin = (TextView) v.findViewById(R.id.tv_place_origin);
        ImageLoaderHelper.displayImageWithPlaceholder(e.getIcon(), iv, R.drawable.non_pic_defaults_title);
        tv_title.setText(e.getGoodsName());
        tv_price.setText("¥" + e.getSpecialPrice());
        // The origin text is filled in but the view is hidden, so it never shows.
        tv_place_origin.setVisibility(View.GONE);
        tv_place_origin.setText(e.getAddress());
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // SINGLE_TOP with REORDER_TO_FRONT brings an existing product page forward instead
                // of stacking a new one. The goods id travels as the intent's type string.
                Intent intent = new Intent(context, SpecialtyInformationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setType(e.getGid() + "");
                startActivity(intent);
            }
        });
        return v;
    }

    /**
     * Like sendMessageWhat, but also carries an int in arg1, such as the read flag in message 801.
     */
    private void sendMessageWithArg(int what, int arg) {
        Message message = new Message();
        message.what = what;
        message.obj = adDetail;
        message.arg1 = arg;
        parentHandler.sendMessage(message);
    }

    /**
     * Runs after a successful share (message 4). It greys out and disables the share button, marks
     * the entity as shared so later draws and onResume keep it disabled, and then shows the
     * reward.
     */
    private void showShareReward(AnswerResult result) {
        if (shareButton != null) {
            shareButton.setBackgroundColor(getResources().getColor(R.color.no_select_btn_bg));
            shareButton.setClickable(false);
        }
        if (adDetail != null) {
            adDetail.setIsShare(1);
        }
        if (context != null) {
            Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
            RewardDialog mDialog = new RewardDialog(context);
            HashMap<String, String> map = new HashMap<>();
            map.put("经验", result.getExp() + "");
            // The amount is divided by 1000.0 before display, so an amount of 1500 shows as 1.5元.
            map.put("收益", (result.getAmount() / 1000.0) + "元");
            mDialog.setData(map);
            mDialog.show(rootView.findViewById(R.id.main));
            // Lets the host re-sync its own share button once the share is rewarded.
            if (context instanceof TestAdShowDetailActivity) {
                ((TestAdShowDetailActivity) context).showShareButton();
            }
        }
    }


    /**
     * Draws the last saved response for this ad, if any, so the page has content while the network
     * request runs. The cache entry stores the ad JSON in its subtitle. A parse or render error is
     * only printed, and the page stays empty until the network answers.
     */
    private void loadFromCache(String adId) {
        RequestInfo cacheInfo = CacheManager.getInstance().loadWeileByKey(RequestType.ADDetail, adId);
        if (cacheInfo != null && cacheInfo.getSubtitle() != null) {
            try {
                JSONObject json = new JSONObject(cacheInfo.getSubtitle());
                adDetail = new AdShowDetailEntity(json);
                showAdDetail();
                loadedFromCache = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created with the no-argument Handler constructor, so messages are handled on the looper of
     * the thread that built the fragment. That lets network callbacks hand drawing work to the UI
     * thread by sending a message here.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message first dismisses the shared loading dialog, then is dropped if the host
            // is finishing, so no view work runs on a dying activity.
            DialogUitl.dismissDialog();
            if (((Activity) context).isFinishing()) {
                return;
            }
            // 1 means fresh data was parsed into adDetail. It is drawn, and then the host is told
            // about it in a different way depending on whether this fragment is the page currently
            // shown.
            if (msg.what == 1) {
                loaded = true;
                showAdDetail();
                // The page currently shown reports its read flag through 801 unless mode is 2. Any
                // other page pushes its collection and read state into the host with setAdState
                // instead.
                if (adId.equals(((TestAdShowDetailActivity) context).adId)) {
                    if (mode != MODE_SECOND) {
                        int readFlag = 0;
                        // Only ad types 1, 4, 5 and 7 can set the flag, and only while the ad is
                        // still unread. For example, type 4 with isRead 0 sends 801 with arg1 1,
                        // while type 2 always sends 0.
                        if (adDetail.getAdType() == 1 || adDetail.getAdType() == 4 || adDetail.getAdType() == 5 || adDetail.getAdType() == 7) {
                            readFlag = adDetail.getIsRead() == 0 ? 1 : 0;
                        }
                        sendMessageWithArg(801, readFlag);
                    }
                } else {
                    ((TestAdShowDetailActivity) context).setAdState(adId, adDetail.getIsCollection(), adDetail.getIsRead());
                }
            } else if (msg.what == 2) {
                // 2 means the request or its parsing failed. Clearing loaded makes the next
                // onCreateView fetch again instead of drawing stale data.
                loaded = false;
            } else if (msg.what == 3) {
                // 3 is passed on to the parent as 802 with the entity attached.
                sendMessageWhat(802);
            } else if (msg.what == 4) {
                // 4 carries an AnswerResult for a finished share. A null result leaves everything
                // unchanged, and a bad cast is only printed.
                try {
                    AnswerResult result = (AnswerResult) msg.obj;
                    if (result != null) {
                        answered = true;
                        showShareReward(result);
                        sendMessageWhat(803);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 7) {
                // 7 means the share failed. This undoes the greying done when the share button was
                // tapped, so the user can try again.
                shareButton.setClickable(true);
                shareButton.setBackgroundResource(R.drawable.btn_red);
                if (context != null) {
                    Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == MSG_OPEN_CARD) {
                // arg1 picks the page. 1 or 2 expects a TicketEntity in obj and opens the ticket
                // detail, 3 or 4 expects a CardEntity and opens the card detail, and 0 or any
                // other value does nothing.
                if (msg.obj != null && msg.arg1 != 0) {
                    if (msg.arg1 == 1 || msg.arg1 == 2) {
                        Intent intent = new Intent(context, CardPack_TicketDetail.class);
                        intent.putExtra("data", (TicketEntity) msg.obj);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    } else if (msg.arg1 == 3 || msg.arg1 == 4) {
                        Intent intent = new Intent(context, CardPack_CardDetail.class);
                        intent.putExtra("data", (CardEntity) msg.obj);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }
                }

            } else if (msg.what == -9999) {
                // -9999 carries a text to show. A non-empty text also disables the share button,
                // while null or empty text changes nothing.
                if (msg.obj != null) {
                    String msgString = (String) msg.obj;
                    if (context != null && !TextUtils.isEmpty(msgString)) {
                        shareButton.setClickable(false);
                        shareButton.setBackgroundColor(getResources().getColor(R.color.no_select_btn_bg));
                        Toast.makeText(context, msgString, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * Sends a bare notification code to the parent, always with the current adDetail (possibly
     * null) as obj.
     */
    private void sendMessageWhat(int what) {
        Message message = new Message();
        message.what = what;
        message.obj = adDetail;
        parentHandler.sendMessage(message);
    }

    /**
     * Binds the view fields from rootView and reads the reward mode from the host. It must run
     * before any render, because showAdDetail and updateBottomButtons use these fields and mode.
     */
    private void initViews() {
        imageFrame = (FrameLayout) rootView.findViewById(R.id.fl_img);
        imageHeadLayout = (LinearLayout) rootView.findViewById(R.id.fl_img_head);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        progressBar.setMax(10);
        progressBar.setVisibility(View.GONE);
        adBigImage = (ImageView) rootView.findViewById(R.id.iv_ad_big_image);
        // The screen width is taken from the context when there is one, with DeviceConfig's stored
        // width as a fallback.
        int width = DeviceConfig.screenWidth;
        if (context != null) {
            width = ScreenUtil.getScreenWidth(context);
        }
        // Sizes the big image to 16:9 using integer division, which rounds down first. For
        // example, a width of 1080 gives 1080 / 16 = 67, then 67 * 9 = 603, not 607.
        int height = width / 16 * 9;
        adBigImage.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        merchantText = (TextView) rootView.findViewById(R.id.tv_ad_merchant);
        locationText = (TextView) rootView.findViewById(R.id.tv_ad_location_detail);
        titleText = (TextView) rootView.findViewById(R.id.tv_advTitle);
        merchantDetailText = (TextView) rootView.findViewById(R.id.ad_merchant_detail);

        detailLayout = (RelativeLayout) rootView.findViewById(R.id.rl_ad_detail_layout);

        phoneButton = (Button) rootView.findViewById(R.id.btn_ad_phone);
        bottomButtonLayout = (FrameLayout) rootView.findViewById(R.id.bottom_button_layout);
        shareButton = (Button) rootView.findViewById(R.id.btn_share);
        answerButton = (Button) rootView.findViewById(R.id.btn_answer);

        aboutSpecialtyMainLayout = (LinearLayout) rootView.findViewById(R.id.ll_aboutSpecialty_main);
        aboutCardpackMainLayout = (LinearLayout) rootView.findViewById(R.id.ll_aboutCardpack_main);
        aboutSpecialtyLayout = (LinearLayout) rootView.findViewById(R.id.ll_aboutSpecialty);
        aboutCardpackLayout = (LinearLayout) rootView.findViewById(R.id.ll_aboutCardpack);
        advLayout = (LinearLayout) rootView.findViewById(R.id.ll_adv);
        popupView = (RelativeLayout) rootView.findViewById(R.id.popu_id);
        answerButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        if (context != null) {
            // Without a context, mode stays 0, which is the only mode in which updateBottomButtons
            // can show the bottom bar.
            mode = ((TestAdShowDetailActivity) context).getRewardType();
        }
        if (mode == MODE_NORMAL || mode == MODE_SECOND) {
            answerButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
    }

    /**
     * 广告详情
     */
    private void requestAdDetail(int adId) {
        try {
            // Builds the request body and sends it. A JSONException from building the body is only
            // printed, so no failure message reaches messageHandler and the loading state is left
            // as it was.
            JSONObject jsonObject = new JSONObject(ApiRequestBuilder.buildAdRequest(adId));
            String url = ServiceUrl.getAdDetailInfoUrl();
            HttpClient.request(url, jsonObject, new ResponseCallback() {

                @Override
                public void onFailure(int code, String message) {
                    messageHandler.sendEmptyMessage(2);
                }

                @Override
                public void onSuccess(String jsonString) {
                    try {
                        JSONObject jsonobj = new JSONObject(jsonString);
                        // Only a string-valued "data" field counts as a usable response.
                        // JSONReadUtils turns the whole response object into the JSON text parsed
                        // next, and any other shape is treated as a failure.
                        Object data = jsonobj.get("data");
                        if ((data instanceof String)) {
                            String jsonStr = JSONReadUtils
                                    .JsonEnncryptToString(jsonobj);

                            JSONObject json = new JSONObject(jsonStr);
                            // adDetail is replaced inside the callback, while drawing is left to
                            // message 1 so that view work happens on messageHandler's thread.
                            adDetail = new AdShowDetailEntity(json);
                            messageHandler.sendEmptyMessage(1);
                            // 703 carries the ad id in arg1 and the collection flag in arg2.
                            Message msg = new Message();
                            msg.what = 703;
                            msg.arg1 = Integer.parseInt(AdDetailFragment.this.adId);
                            msg.arg2 = adDetail.getIsCollection();
                            messageHandler.sendMessage(msg);
                            //save
                            RequestInfo cacheInfo = new RequestInfo();
                            cacheInfo.setType(RequestType.ADDetail);
                            cacheInfo.setTitle(AdDetailFragment.this.adId);
                            cacheInfo.setSubtitle(json.toString());
                            cacheInfo.setUrl(DateUtil.getCurrentDate() + "");
                            CacheManager.getInstance().saveWeile(cacheInfo);
                        } else {
                            messageHandler.sendEmptyMessage(2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        messageHandler.sendEmptyMessage(2);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws adDetail into the bound views. Every step sits in one try block, so the first
     * exception stops all later steps and is only printed. It needs initViews to have run and
     * adDetail to be non-null.
     */
    private void showAdDetail() {
        try {
            if (((Activity) context).isFinishing()) {
                return;
            }
            // The related lists and the buttons are drawn before the images and text, so an
            // exception in those later steps does not undo them.
            updateRelatedLayouts();
            updateBottomButtons();
            if (adDetail.getAdvImageUrl() != null) {
                ImageLoaderHelper.displayRoundedImage(adDetail.getAdvImageUrl(), adBigImage,
                        R.drawable.non_pic_defaults_title);
            }
            // The pager fragment is swapped into fl_img with commitAllowingStateLoss, so drawing
            // again after the state has been saved does not throw. Losing that transaction is
            // accepted.
            if (adDetail.getImages() != null && adDetail.getImages().size() > 0) {
                imageFrame.setVisibility(View.VISIBLE);
                imageHeadLayout.setVisibility(View.VISIBLE);
                ArrayList<LeShopDetailImageEntity> images = new ArrayList<LeShopDetailImageEntity>(
                        adDetail.getImages().size());
                for (int i = 0, len = adDetail.getProduetimages().size(); i < len; i++) {
                    images.add(new LeShopDetailImageEntity(
                            adDetail.getProduetimages().get(i)
                                    .getSmallImage(), adDetail
                            .getProduetimages().get(i).getBigImage()));
                }
                ElasticImageFragment ad_image_pager_fragment = ElasticImageFragment.newInstance(
                        0, images, ((TestAdShowDetailActivity) context).viewPager);
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fl_img, ad_image_pager_fragment)
                        .commitAllowingStateLoss();
            } else {
                imageFrame.setVisibility(View.GONE);
                imageHeadLayout.setVisibility(View.GONE);
            }

            if (adDetail.getShopName() != null) {
                merchantText.setText("商家:  " + adDetail.getShopName());
            }

            if (adDetail.getAddress() != null) {
                locationText.setText(adDetail.getAddress());
            }

            if (adDetail.getAdvIntroduceContent() != null) {
                merchantDetailText.setText(adDetail.getAdvIntroduceContent());
            }
            if (adDetail.getAdvIntroduceTitle() != null) {
                titleText.setText(adDetail.getAdvIntroduceTitle());
            }
            // The literal text "null" is treated as missing too, so a title serialized from a null
            // value hides the intro section.
            if (!TextUtils.isEmpty(adDetail.getAdvIntroduceTitle()) && !adDetail.getAdvIntroduceTitle().equals("null")) {
                advLayout.setVisibility(View.VISIBLE);
            } else {
                advLayout.setVisibility(View.GONE);
            }

            // Click handlers are attached only at the end of a draw that did not throw. Until
            // then, taps on the detail row, phone button and address do nothing.
            detailLayout.setOnClickListener(this);
            phoneButton.setOnClickListener(this);
            locationText.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses one login dialog and sets its switch type on every call. Share passes 1 and answer
     * passes 2.
     */
    private void showLoginDialog(int clickBtn) {
        if (loginDialog != null) {
            if (!loginDialog.isShowing()) {
                loginDialog.show();
            }
            loginDialog.setSwitchType(clickBtn);

        } else {
            loginDialog = new LoginCustomDialog(context);
            loginDialog.setSwitchType(clickBtn);
            loginDialog
                    .setListener(new LoginCustomDialog.onLoginResultListener() {

                        @Override
                        public void loginSucess() {
                            if (context != null) {
                                Intent intent = new Intent(
                                        "com.zalnetia.weile.Update_RefreshList");
                                context.sendBroadcast(intent);
                                ((Activity) context).finish();
                            }
                        }

                        @Override
                        public void loginFail() {
                        }
                    });
            loginDialog.show();
        }
    }

    /**
     * Hides all three sections first and then shows only those with data. A second draw, such as
     * network data after cached data, therefore leaves no stale sections behind.
     */
    private void updateRelatedLayouts() {
        detailLayout.setVisibility(View.GONE);
        aboutSpecialtyMainLayout.setVisibility(View.GONE);
        aboutCardpackMainLayout.setVisibility(View.GONE);

        if (adDetail.getGoodsList() != null
                && adDetail.getGoodsList().size() > 0) {
            aboutSpecialtyMainLayout.setVisibility(View.VISIBLE);
            addGoodsViews();
        }

        if ((adDetail.getCashCoupons() != null && adDetail.getCashCoupons().size() > 0)
                || (adDetail.getCoupons() != null && adDetail.getCoupons()
                .size() > 0)
                || (adDetail.getMcards() != null && adDetail.getMcards()
                .size() > 0)) {
            aboutCardpackMainLayout.setVisibility(View.VISIBLE);
            addCardPackViews();
        }

        if (!TextUtils.isEmpty(adDetail.getAdvTargetUrl())) {
            detailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows at most three goods. When there are more, a "more" row opens the full list. For
     * example, 5 goods give 3 rows plus "more", while exactly 3 give 3 rows and no "more".
     * removeAllViews at the start stops a second draw from adding duplicate rows.
     */
    private void addGoodsViews() {
        if (aboutSpecialtyLayout == null || adDetail.getGoodsList() == null) {
            return;
        }
        aboutSpecialtyLayout.removeAllViews();
        int length = adDetail.getGoodsList().size();
        if (length <= 0) {
            return;
        }
        View v = null;
        // 最多显示3个商品，超过时追加“更多”入口
        if (length > 3) {
            for (int i = 0; i < 3; i++) {
                v = createGoodsView(i);
                aboutSpecialtyLayout.addView(v);
            }
            v = LayoutInflater.from(context).inflate(R.layout.addetail_aboutspecialty_more, null);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AboutSpecialty.class);
                    // The cast assumes the goods list is an ArrayList whose entries are
                    // Parcelable.
                    intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) adDetail.getGoodsList());
                    startActivity(intent);
                }
            });
            aboutSpecialtyLayout.addView(v);
        } else {
            for (int i = 0; i < length; i++) {
                v = createGoodsView(i);
                aboutSpecialtyLayout.addView(v);
            }
        }
    }

    /**
     * Adds member cards, then cash coupons, then coupons, and then cuts the list down to three
     * rows. For example, 2 cards and 2 cash coupons keep both cards and the first cash coupon,
     * followed by a "more" row.
     */
    private void addCardPackViews() {
        if (aboutCardpackLayout == null) {
            return;
        }

        aboutCardpackLayout.removeAllViews();
        if (adDetail.getMcards() != null && adDetail.getMcards().size() > 0) {
            for (int i = 0; i < adDetail.getMcards().size(); i++) {
                final CardEntity e = adDetail.getMcards().get(i);
                View v = View.inflate(context, R.layout.member_card_list2,
                        null);

                CardView iv_icon_card = (CardView) v
                        .findViewById(R.id.iv_icon_card);
                TextView tv_nameMember = (TextView) v
                        .findViewById(R.id.tv_card_name);
                TextView tv_price = (TextView) v.findViewById(R.id.tv_in_price);
                TextView tv_intro = (TextView) v
                        .findViewById(R.id.tv_preferential_price);
                TextView tv_cardPrice = (TextView) v
                        .findViewById(R.id.tv_cardPrice);

                iv_icon_card.setImageResource(R.drawable.huiyuancard_bg);
                tv_intro.setText(e.getIntroduce());
                // A residue of "0" shows the plain 会员卡 label instead of a price, and an empty
                // residue leaves the field unset.
                if (!TextUtils.isEmpty(e.getResidue())) {
                    if (e.getResidue().equals("0")) {
                        tv_cardPrice.setText("会员卡");

                    } else {
                        tv_cardPrice.setText("¥" + e.getResidue());
                    }
                }
                tv_nameMember.setText(e.getCardName());
                // An empty buy price leaves the price text unset. A non-numeric value throws here,
                // and showAdDetail's catch then stops the rest of the rendering.
                if (!TextUtils.isEmpty(e.getBuyPrice())) {
                    if (Double.parseDouble(e.getBuyPrice()) == 0) {
                        tv_price.setText("免费领取");

                    } else {
                        tv_price.setText("¥ " + e.getBuyPrice());
                    }
                }
                // Each row keeps its entity as its tag, and the click handler reads the entity
                // back from the clicked view.
                v.setTag(e);
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CardEntity entity = (CardEntity) v.getTag();
                        Intent intent = new Intent(context, CardPack_CardDetail.class);
                        // Member cards are opened by their vcard id as a string, with cardType 0.
                        intent.putExtra("cardType", 0);
                        intent.putExtra("cardId", entity.getVcardId() + "");
                        intent.putExtra("type", 1);
                        intent.putExtra("shopId", entity.getShopId());
                        startActivity(intent);
                    }
                });
                aboutCardpackLayout.addView(v);
            }
        }

        if (adDetail.getCashCoupons() != null) {
            for (int i = 0; i < adDetail.getCashCoupons().size(); i++) {
                final TicketEntity e = adDetail.getCashCoupons().get(i);
                View v = View.inflate(context, R.layout.member_coupon_list2, null);

                CardView iv_icon_coupon = (CardView) v.findViewById(R.id.iv_icon_coupon);
                TextView tv_coupon_value = (TextView) v.findViewById(R.id.tv_coupon_value);
                TextView tv_name = (TextView) v.findViewById(R.id.tv_card_name);
                TextView tv_intro = (TextView) v.findViewById(R.id.tv_preferential_price);
                TextView tv_price = (TextView) v.findViewById(R.id.tv_in_price);

                // Ticket type 1 shows the discount icon with its intro text, and type 0 shows the
                // voucher icon with the sale price. Any other type keeps the layout's defaults.
                if (e.getTicketType() == 1) {
                    iv_icon_coupon.setImageResource(R.drawable.youhuiticket_bg);
                    tv_intro.setText(e.getIntroduce());
                } else if (e.getTicketType() == 0) {

                    iv_icon_coupon.setImageResource(R.drawable.daijinticket_bg);
                    tv_intro.setText("售价 : " + e.getBuyPrice() + "元");
                }
                tv_coupon_value.setText("¥" + e.getPrice());
                tv_name.setText(e.getTicketName());
                // Unlike the other two lists, cash coupons always show the buy price, without the
                // free-to-claim check.
                tv_price.setText("¥ " + e.getBuyPrice());
                v.setTag(e);
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TicketEntity entity = (TicketEntity) v.getTag();
                        Intent intent = new Intent(context, CardPack_TicketDetail.class);
                        // Cash coupons open with cardType 0 and plain coupons with cardType 1.
                        // Both pass the coupon id and shop id.
                        intent.putExtra("cardType", 0);
                        intent.putExtra("ticketId", entity.getCouponId());
                        intent.putExtra("type", 1);
                        intent.putExtra("shopId", entity.getShopId());

                        startActivity(intent);
                    }
                });

                aboutCardpackLayout.addView(v);
            }
        }

        if (adDetail.getCoupons() != null) {
            for (int i = 0; i < adDetail.getCoupons().size(); i++) {
                final TicketEntity e = adDetail.getCoupons().get(i);
                View v = View.inflate(context, R.layout.member_coupon_list2,
                        null);

                CardView iv_icon_coupon = (CardView) v
                        .findViewById(R.id.iv_icon_coupon);
                TextView tv_coupon_value = (TextView) v
                        .findViewById(R.id.tv_coupon_value);
                TextView tv_name = (TextView) v.findViewById(R.id.tv_card_name);
                TextView tv_intro = (TextView) v
                        .findViewById(R.id.tv_preferential_price);
                TextView tv_price = (TextView) v.findViewById(R.id.tv_in_price);

                if (e.getTicketType() == 1) {
                    iv_icon_coupon.setImageResource(R.drawable.youhuiticket_bg);
                    tv_intro.setText(e.getIntroduce());
                } else if (e.getTicketType() == 0) {

                    iv_icon_coupon.setImageResource(R.drawable.daijinticket_bg);
                    tv_intro.setText("售价 : " + e.getBuyPrice() + "元");
                }
                // A preferential name, when present, replaces the price shown on the coupon face.
                if (!TextUtils.isEmpty(e.getPreferentialName())) {
                    tv_coupon_value.setText(e.getPreferentialName());
                } else {
                    tv_coupon_value.setText("¥" + e.getPrice());
                }
                tv_name.setText(e.getTicketName());
                if (!TextUtils.isEmpty(e.getBuyPrice())) {
                    if (Double.parseDouble(e.getBuyPrice()) == 0) {
                        tv_price.setText("免费领取");

                    } else {
                        tv_price.setText("¥ " + e.getBuyPrice());
                    }
                }
                v.setTag(e);
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TicketEntity entity = (TicketEntity) v.getTag();
                        Intent intent = new Intent(context, CardPack_TicketDetail.class);
                        intent.putExtra("cardType", 1);
                        intent.putExtra("ticketId", entity.getCouponId());
                        intent.putExtra("type", 1);
                        intent.putExtra("shopId", entity.getShopId());
                        startActivity(intent);
                    }
                });
                aboutCardpackLayout.addView(v);
            }
        }

        // Trims to the first three rows only after all three kinds are added, so which kind a row
        // comes from depends on the add order above.
        if (aboutCardpackLayout.getChildCount() > 3) {
            aboutCardpackLayout.removeViews(3, aboutCardpackLayout.getChildCount() - 3);
            View v = LayoutInflater.from(context).inflate(R.layout.addetail_aboutspecialty_more, null);
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AboutCardPack.class);
                    // The "more" page gets all three full lists. The casts assume each getter
                    // returns an ArrayList.
                    intent.putExtra("Mcards", (ArrayList<CardEntity>) adDetail.getMcards());
                    intent.putExtra("CashCoupons", (ArrayList<TicketEntity>) adDetail.getCashCoupons());
                    intent.putExtra("Coupons", (ArrayList<TicketEntity>) adDetail.getCoupons());
                    startActivity(intent);
                }
            });
            aboutCardpackLayout.addView(v);
        }
    }

    /**
     * Sets up the answer and share buttons from the ad type, and only in mode 0. Type 0 leaves the
     * bar as it is, and a type outside 1 to 7 shows the bar with the layout's default buttons. A
     * disabled button gets the no_select color and stops taking clicks, and an enabled one gets
     * btn_red.
     */
    private void updateBottomButtons() {
        if (mode == 0) {
            if (adDetail.getAdType() != 0) {
                bottomButtonLayout.setVisibility(View.VISIBLE);

                switch (adDetail.getAdType()) {
                    // Type 1 has no task, so the bar is hidden.
                    case 1:
                        bottomButtonLayout.setVisibility(View.GONE);
                        break;

                    // Answer-only types. The button stays active until the ad reports it was
                    // answered.
                    case 3:
                    case 5:
                        if (adDetail.getIsAnswer() == 1) {
                            answerButton.setBackgroundColor(getResources().getColor(R.color.no_select_btn_bg));
                            answerButton.setClickable(false);
                        } else {
                            answerButton.setBackgroundResource(R.drawable.btn_red);
                            answerButton.setClickable(true);
                        }
                        shareButton.setVisibility(View.GONE);
                        answerButton.setVisibility(View.VISIBLE);
                        break;

                    // Share-only types. The button stays active until the ad reports it was
                    // shared.
                    case 2:
                    case 4:
                        if (adDetail.getIsShare() == 1) {
                            shareButton.setBackgroundColor(getResources().getColor(R.color.no_select_btn_bg));
                            shareButton.setClickable(false);
                        } else {
                            shareButton.setBackgroundResource(R.drawable.btn_red);
                            shareButton.setClickable(true);
                        }
                        shareButton.setVisibility(View.VISIBLE);
                        answerButton.setVisibility(View.GONE);
                        break;
                    // Types 6 and 7 offer both tasks, and each button is enabled or disabled on
                    // its own flag.
                    case 6:
                    case 7:
                        if (adDetail.getIsAnswer() == 1) {
                            answerButton.setBackgroundColor(getResources().getColor(R.color.no_select_btn_bg));
                            answerButton.setClickable(false);
                        } else {
                            answerButton.setBackgroundResource(R.drawable.btn_red);
                            answerButton.setClickable(true);
                        }
                        if (adDetail.getIsShare() == 1) {
                            shareButton.setBackgroundColor(getResources().getColor(R.color.no_select_btn_bg));
                            shareButton.setClickable(false);
                        } else {
                            shareButton.setBackgroundResource(R.drawable.btn_red);
                            shareButton.setClickable(true);
                        }
                        shareButton.setVisibility(View.VISIBLE);
                        answerButton.setVisibility(View.VISIBLE);
                        break;
                }
                // Any status other than 1 disables both buttons, whatever the type cases above
                // decided.
                if (adDetail.getStatus() != 1) {
                    shareButton.setClickable(false);
                    shareButton.setBackgroundColor(getResources().getColor(R.color.no_select_btn_bg));
                    answerButton.setClickable(false);
                    answerButton.setBackgroundColor(getResources().getColor(R.color.no_select_btn_bg));
                }
            }
        } else {
            bottomButtonLayout.setVisibility(View.GONE);
        }
    }

    public AdShowDetailEntity getAdDetail() {
        return adDetail;
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_contact_merchant: // 联系商家
                // The sales id is shown masked. Its first three characters and characters 7 to 10
                // are kept, with four asterisks between them, so "abcdefghijk" becomes
                // "abc****hijk". It must be at least 11 characters long.
                if (adDetail.getSalesId() == null || adDetail.getSalesId().length() <= 0) {
                    Toast.makeText(context, "卖家暂未开通客服!", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(context, IMChatActivity.class);
                    intent.putExtra("user_id", adDetail.getSalesId());
                    intent.putExtra("user_name", adDetail.getSalesId().substring(0, 3) + "****" + adDetail.getSalesId().substring(7, 11));
                    startActivity(intent);
                }
                break;
            case R.id.btn_direct_buy: // 直接购买
                // isProduct chooses the target. 1 opens the product page, 2 opens the support URL,
                // and 3 opens the ad's target URL. Other values, or an empty URL, do nothing.
                if (adDetail.getIsProduct() == 1) {
                    Intent intent = new Intent(context, SpecialtyInformationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.setType(adDetail.getProductId() + "");
                    startActivity(intent);
                } else if (adDetail.getIsProduct() == 2) {
                    if (adDetail.getUrlSupport() != null && adDetail.getUrlSupport().length() > 0) {

                        String webUrl = adDetail.getUrlSupport();
                        if (!adDetail.getUrlSupport().startsWith("http://")) {
                            webUrl = "http://" + adDetail.getUrlSupport();
                        }

                        Uri uri = Uri.parse(webUrl);
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }

                } else if (adDetail.getIsProduct() == 3) {
                    if (adDetail.getAdvTargetUrl() != null && adDetail.getAdvTargetUrl().length() > 0) {

                        String webUrl = adDetail.getAdvTargetUrl();
                        if (!adDetail.getAdvTargetUrl().startsWith("http://")) {
                            webUrl = "http://" + adDetail.getAdvTargetUrl();
                        }

                        Uri uri = Uri.parse(webUrl);
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                }
                break;

            // Same choice as direct buy, but URLs are parsed as given, with no prefix, and the
            // product page also gets the id as a gid extra.
            case R.id.rl_ad_detail_layout:
                if (adDetail.getIsProduct() == 1) {
                    Intent intent = new Intent(context, SpecialtyInformationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.setType(adDetail.getProductId() + "");
                    intent.putExtra("gid", adDetail.getProductId());
                    startActivity(intent);
                } else if (adDetail.getIsProduct() == 2) {
                    if (adDetail.getUrlSupport() != null && adDetail.getUrlSupport().length() > 0) {
                        Uri uri = Uri.parse(adDetail.getUrlSupport());
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                } else if (adDetail.getIsProduct() == 3) {
                    if (adDetail.getAdvTargetUrl() != null && adDetail.getAdvTargetUrl().length() > 0) {
                        Uri uri = Uri.parse(adDetail.getAdvTargetUrl());
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                }
                break;
            case R.id.btn_ad_phone: // 电话
                if (adDetail.getLinkMobile() != null) {
                    Uri uri = Uri.parse("tel:" + adDetail.getLinkMobile());
                    // ACTION_DIAL only opens the dialer with the number filled in. It does not
                    // place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    startActivity(intent);
                }
                break;
            // Opens the location screen with the ad's coordinates and address text.
            case R.id.tv_ad_location_detail: // 地址
                Intent intent = new Intent(context, ChatLocation.class);
                intent.putExtra("lat", adDetail.getLatitude());
                intent.putExtra("lon", adDetail.getLongitude());
                intent.putExtra("desc", adDetail.getAddress());
                startActivity(intent);
                break;
            case R.id.btn_share: // 分享
                // The button is greyed before the share starts so a second tap cannot start
                // another share. Message 7 or onResume turns it back on. The helper gets
                // messageHandler for its result and true only in mode 0.
                if (LoginUtil.hasLogin()) {
                    if (adDetail != null) {
                        shareButton.setBackgroundColor(getResources().getColor(R.color.no_select_btn_bg));
                        shareButton.setClickable(false);
                        if (mode == 0) {
                            OneKeyShareUtil.onkeyShareAD(adDetail, context, activity, "", true, messageHandler);
                        } else {
                            OneKeyShareUtil.onkeyShareAD(adDetail, context, activity, "", false, messageHandler);
                        }
                    }
                } else {
                    showLoginDialog(1);
                }
                break;
            case R.id.btn_answer:
                // Deselected at the start and reselected at the end, whichever branch runs in
                // between.
                answerButton.setSelected(false);
                if (LoginUtil.hasLogin()) {
                    // Nothing happens once the ad is marked answered. The dialog is built once and
                    // reused, and the parent gets 808 before each time it is shown.
                    if (adDetail.getIsAnswer() == 0) {
                        if (answerDialog == null) {
                            Message m = new Message();
                            m.what = 808;
                            parentHandler.sendMessage(m);
                            answerDialog = new AnswerDialog(context, adId, rootView.findViewById(R.id.main), popupView, parentHandler);
                            answerDialog.setOnResultListener(new AnswerDialog.onResultListener() {
                                @Override
                                public void onResult(AnswerResult result) {
                                    // getResources needs an attached fragment, so the greying is
                                    // skipped once the fragment is detached. The answered flag and
                                    // the 804 notice still go through.
                                    if (isAdded()) {
                                        answerButton.setBackgroundColor(getResources().getColor(R.color.no_select_btn_bg));
                                    }
                                    answerButton.setSelected(false);
                                    adDetail.setIsAnswer(1);
                                    // The reward dialog and coin sound appear only when the check
                                    // result is 1. Every other result still marks the ad as
                                    // answered.
                                    if (result.getCheckResult() == 1) {
                                        RewardDialog mDialog = new RewardDialog(context);
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put("经验", result.getExp() + "");
                                        map.put("收益", StringUtils.getAmout(result.getAmount() + ""));
                                        mDialog.setData(map);
                                        mDialog.show(rootView.findViewById(R.id.main));
                                        TestAdShowDetailActivity.playCoinSound();
                                    }
                                    sendMessageWhat(804);
                                }
                            });
                            answerDialog.show();
                        } else if (!answerDialog.isShowing()) {
                            Message m = new Message();
                            m.what = 808;
                            parentHandler.sendMessage(m);
                            answerDialog.show();
                        }
                    }
                } else {
                    showLoginDialog(2);
                }
                answerButton.setSelected(true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Registers this page in the host's fragmentMap under its ad id so the host can reach it
        // later. A second registration with the same id replaces the first.
        if (context != null && ((TestAdShowDetailActivity) context).fragmentMap != null && adId != null) {
            ((TestAdShowDetailActivity) context).fragmentMap.put(adId, this);
        }
        rootView = inflater.inflate(R.layout.test_activity_ad_show_detai_iteml, null);
        initViews();
        // With no data yet, the cached copy is drawn first and then a fresh request is sent. If
        // data already loaded, it is only drawn again, with no network call.
        if (adId != null) {
            if (!loaded || adDetail == null) {
                loadFromCache(adId);
                requestAdDetail(Integer.parseInt(adId));
            } else {
                showAdDetail();
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        System.out.println("onDestroy");
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Brings the share button back in line with the entity when returning to the page, for
        // example after an external share screen. It is skipped once a share reward has come in,
        // because showShareReward already disabled it.
        if (shareButton != null && !answered && adDetail != null) {
            if (adDetail.getIsShare() == 1) {
                shareButton.setBackgroundColor(getResources().getColor(R.color.no_select_btn_bg));
                shareButton.setClickable(false);
            } else {
                shareButton.setBackgroundResource(R.drawable.btn_red);
                shareButton.setClickable(true);
            }
        }
        super.onResume();
    }

}
