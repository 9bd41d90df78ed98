/*
 * Shows a user's profile page for the userDomain_id extra, an id of the form account@domain.
 * onCreate finds the views and attaches the listeners. Then, if the id is long enough and the
 * network is up, it requests the profile through UserInfoApi with a UserInfoCallback that holds
 * this activity. showUserInfo renders userInfo and calls updateFriendState, which shows a friend
 * layout (chat, more menu, fan counts) or a stranger layout (bottom action buttons). Remark edits
 * come back through onActivityResult, which updates the XMPP roster and the cached friend entity
 * before notifying FriendDetailHandler.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ActionSheetAdapter;
import com.zalnetia.weile.adapter.BorrowCardAdapter;
import com.zalnetia.weile.db.RegionNameResolver;
import com.zalnetia.weile.net.ApiUrls;
import com.zalnetia.weile.net.DisplayMode;
import com.zalnetia.weile.net.ImageLoader;
import com.zalnetia.weile.net.JsonBuilder;
import com.zalnetia.weile.net.UserInfoApi;
import com.zalnetia.weile.entity.BorrowCard;
import com.zalnetia.weile.entity.BorrowUserInfo;
import com.zalnetia.weile.entity.FriendEntity;
import com.zalnetia.weile.entity.UserInformationEntity;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.XmppConnectionManager;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.BottomButtonView;
import com.zalnetia.weile.view.BottomButtonView.BottomButtonType;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.MyGridView;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 好友详情
 */
public class FriendDetail extends BaseActivity implements View.OnClickListener {
    /**
     * 上一页按钮
     */
    private ImageButton backButton;

    /**
     * 聊天按钮
     */
    private Button chatButton;

    /**
     * 更多按钮
     */
    ImageButton moreButton;

    /**
     * 动态部分布局
     */
    private RelativeLayout trendsLayout;

    private LinearLayout fansLayout;

    private LinearLayout friendActionsLayout;

    /**
     * 交友动作按钮
     */
    private BottomButtonView bottomButtons;

    /**
     * 个人用签名
     */
    private TextView signatureText;

    /**
     * 个人姓名
     */
    private TextView nickNameText;
    /**
     * 备注文本
     */
    TextView remarkText;

    /**
     * 区域文本
     */
    private TextView regionText;

    /**
     * 性别
     */
    private ImageView genderIcon;

    /**
     * 头像
     */
    private ImageView avatarView;

    /**
     * 年龄
     */
    private TextView ageText;

    /**
     * 加载数据
     */
    LoadDataView loadView;

    /**
     * 当前用户
     */
    String userDomainId;

    /**
     * 用户账号
     */
    String userAccount;

    /**
     * 区域处理函数
     */
    private RegionNameResolver regionHelper;

    /**
     * 用户的具体信息
     */
    UserInformationEntity userInfo;

    /**
     * 是好友
     */
    boolean isFriend;

    /**
     * 卡片Gridview
     */
    private MyGridView cardGrid;

    /**
     * 卡片部分
     */
    private LinearLayout cardSection;

    /**
     * 直接粉丝
     */
    private TextView directFansText;

    /**
     * 关联粉丝
     */
    private TextView relatedFansText;

    /**
     * 上下文
     */
    Context context;

    /**
     * 是否在黑名单中
     */
    boolean isBlackFriend = false;

    /**
     * 昵称
     */
    String nickName;

    /**
     * 备注名称
     */
    String remarkName;

    /**
     * 页面消息处理
     */
    Handler handler = new FriendDetailHandler(this);

    /**
     * 从加好友跳转
     */
    boolean fromAddFriend;

    /**
     * 打开卡券详情
     */
    void openCardDetail(BorrowCard card) {
        Intent intent = new Intent();
        // A missing card type counts as 0. A non-numeric type makes parseInt throw a
        // NumberFormatException.
        int cardType = card.getCardType() == null ? 0 : Integer.parseInt(card.getCardType().trim());
        // Types 1 and 2 open the ticket detail (type 1 sends ticketType 1, type 2 sends 0). Types
        // 3 and 4 open the card detail (type 3 sends cardType 0, type 4 sends 1). Any other value
        // sets no target.
        if (cardType != 1 && cardType != 2) {
            if (cardType == 3 || cardType == 4) {
                intent.setClass(this, CardPack_CardDetail.class);
                intent.putExtra("userCardId", card.getCardMemberId());
                intent.putExtra("cardId", card.getCardId());
                intent.putExtra("cardNo", card.getCardNo());
                if (cardType == 3) {
                    intent.putExtra("cardType", 0);
                } else {
                    intent.putExtra("cardType", 1);
                }
                intent.putExtra("isLend", card.getIsLend());
            }
        } else {
            intent.setClass(this, CardPack_TicketDetail.class);
            intent.putExtra("userTicketId", card.getCardMemberId());
            intent.putExtra("ticketId", card.getCardId());
            intent.putExtra("ticketNo", card.getCardNo());
            if (cardType == 1) {
                intent.putExtra("ticketType", 1);
            } else {
                intent.putExtra("ticketType", 0);
            }
        }
        // No component means the type matched none of the four cases, so nothing is started.
        if (intent.getComponent() == null) {
            return;
        }
        // Both detail screens get type 2 and a BorrowUserInfo with the profile owner's id, age,
        // name, sex and avatar, so userInfo must already be loaded.
        intent.putExtra("type", 2);
        BorrowUserInfo borrowUserInfo = new BorrowUserInfo();
        borrowUserInfo.setUserId(userInfo.getMemberId());
        borrowUserInfo.setAge(userInfo.getAge());
        borrowUserInfo.setName(userInfo.getNickName());
        borrowUserInfo.setSex(userInfo.getSex());
        borrowUserInfo.setUrl(userInfo.getMiddleIconUrl());
        intent.putExtra("userInfo", borrowUserInfo);
        startActivity(intent);
    }

    private void initViews() {
        regionHelper = new RegionNameResolver(this);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        chatButton = (Button) findViewById(R.id.friend_detail_chat);
        moreButton = (ImageButton) findViewById(R.id.friend_detail_more);
        trendsLayout = (RelativeLayout) findViewById(R.id.friend_detail_trends);
        signatureText = (TextView) findViewById(R.id.friend_detail_signature);
        regionText = (TextView) findViewById(R.id.friend_detail_address);
        nickNameText = (TextView) findViewById(R.id.friend_detail_name);
        remarkText = (TextView) findViewById(R.id.friend_detail_remark_name);
        genderIcon = (ImageView) findViewById(R.id.friend_detail_sex);
        avatarView = (ImageView) findViewById(R.id.friend_detail_avatar);
        ageText = (TextView) findViewById(R.id.friend_detail_age);
        fansLayout = (LinearLayout) findViewById(R.id.friend_detail_fans);
        friendActionsLayout = (LinearLayout) findViewById(R.id.friend_detail_actions);
        bottomButtons = (BottomButtonView) findViewById(R.id.friend_detail_bottom);
        loadView = (LoadDataView) findViewById(R.id.friend_detail_load);

        // Registers the main layout as the view shown after a successful load, and shows the
        // loading state at once.
        loadView.setLoadSucessView(findViewById(R.id.layout_friend_detail));
        loadView.show();

        cardGrid = (MyGridView) findViewById(R.id.friend_detail_cardgrid);
        cardSection = (LinearLayout) findViewById(R.id.friend_detail_cardpanel);
        // The card panel stays hidden until showUserInfo finds at least one card.
        cardSection.setVisibility(View.GONE);
        directFansText = (TextView) findViewById(R.id.friend_detail_onefans);
        relatedFansText = (TextView) findViewById(R.id.friend_detail_other_fans);
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        trendsLayout.setOnClickListener(this);
        // The bottom buttons and card grid use their own listener classes, each holding this
        // activity, rather than onClick.
        bottomButtons.setOnButtonCilckListener(new BottomButtonClickListener(this));
        cardGrid.setOnItemClickListener(new CardGridItemClickListener(this));
    }

    /**
     * 显示用户信息
     */
    final void showUserInfo() {
        // Without a nickname, the account part before '@' is used, so "u123@host" gives "u123". An
        // id with no '@' makes substring throw.
        if (!TextUtils.isEmpty(userInfo.getNickName())) {
            nickName = userInfo.getNickName();
            nickNameText.setText(nickName);
        } else {
            nickName = userDomainId.substring(0, userDomainId.indexOf("@"));
            nickNameText.setText(nickName);
        }
        ageText.setText(userInfo.getAge() + "岁");

        int def;

        // Sex 0 selects the male icon and default avatar, and any other value selects the female
        // ones.
        if (userInfo.getSex() == 0) {
            genderIcon.setImageResource(R.drawable.boy);
            def = R.drawable.img_defalut_male;
        } else {
            genderIcon.setImageResource(R.drawable.girl);
            def = R.drawable.img_defalut_famale;
        }

        // 头像地址
        if (!TextUtils.isEmpty(userInfo.getMiddleIconUrl())) {
            ImageLoader.displayImage(userInfo.getMiddleIconUrl(), avatarView, def, DisplayMode.CircleBitmap,
                    new AvatarLoadCallback(this));
        } else if (!TextUtils.isEmpty(userInfo.getIcon())) {
            ImageLoader.displayImage(userInfo.getIcon(), avatarView, def, DisplayMode.CircleBitmap,
                    new IconLoadCallback(this));
        }

        // The avatar becomes clickable only once the profile is shown, so previewAvatar always has
        // a userInfo to read.
        avatarView.setOnClickListener(this);

        String provinceId = userInfo.getHomeProvince();
        String cityId = userInfo.getHomeCity();
        String regionId = userInfo.getRegionId();
        // Each part that is present is appended with padding spaces. With province P, city C and
        // district D the text is "P  C  D", with two spaces between parts. With none it stays
        // empty.
        String location = "";
        if (!TextUtils.isEmpty(provinceId)) {
            location = regionHelper.getRegionName(provinceId) + " ";
        }

        if (!TextUtils.isEmpty(cityId)) {
            location = location + " " + regionHelper.getRegionName(cityId) + " ";
        }

        if (!TextUtils.isEmpty(regionId)) {
            location = location + " " + regionHelper.getRegionName(regionId);
        }
        regionText.setText(location);

        // An empty signature leaves whatever text the layout already shows.
        if (!TextUtils.isEmpty(userInfo.getSignature())) {
            signatureText.setText(userInfo.getSignature());
        }
        // The remark line starts as the nickname and is replaced by the cached friend's remark
        // name when there is one. remarkName changes only when a cached friend entity exists.
        FriendEntity friendEntity = UserInfoManager.getFriendEntityByUid(userDomainId);
        remarkText.setText(nickName);
        if (friendEntity != null) {
            remarkName = friendEntity.getUser_remark_name();
            if (!TextUtils.isEmpty(remarkName)) {
                remarkText.setText(remarkName);
            }
        }
        // Must run after userInfo is set, because the friend branch reads the fan counts from it.
        updateFriendState();

        if (userInfo.getCardList() != null && userInfo.getCardList().size() > 0) {
            cardSection.setVisibility(View.VISIBLE);
            cardGrid.setAdapter(new BorrowCardAdapter(FriendDetail.this, userInfo.getCardList()));
        } else {
            cardSection.setVisibility(View.GONE);
        }
    }

    /**
     * 更新好友状态
     */
    private void updateFriendState() {
        // isFriend and isBlackFriend are read again from UserInfoManager on every call, so a
        // second call reflects roster changes.
        trendsLayout.setClickable(true);
        isFriend = UserInfoManager.judegeUserIsFriend(userDomainId);
        // 判断是否在黑名单中
        isBlackFriend = UserInfoManager.judegeUserIsBlackFriend(userDomainId);
        if (isFriend) {
            moreButton.setVisibility(View.VISIBLE);
            chatButton.setVisibility(View.VISIBLE);
            // 聊天按钮
            chatButton.setOnClickListener(new ChatButtonClickListener(this));

            // 底部按钮设置为消失
            bottomButtons.setVisibility(View.GONE);

            friendActionsLayout.setVisibility(View.VISIBLE);

            fansLayout.setVisibility(View.VISIBLE);
            // The colour range passed starts at index 4, right after the four-character label, and
            // ends at length - 1, before the closing 人, which picks out the number.
            directFansText.setText("直接粉丝 " + userInfo.getOneCount() + " 人");
            StringUtils.setTextColor(directFansText, 4, ("" + directFansText.getText().toString())
                    .length() - 1, getResources().getColor(R.color.tab_text_highlight));
            // Related fans are the total minus the direct fans. For example, a total of 30 with 12
            // direct fans shows 18.
            relatedFansText.setText("关联粉丝 " + (userInfo.getTotalCount() - userInfo.getOneCount())
                    + " 人");
            StringUtils.setTextColor(relatedFansText, 4,
                    ("" + relatedFansText.getText().toString()).length() - 1, getResources()
                            .getColor(R.color.tab_text_highlight));
        } else {
            moreButton.setVisibility(View.GONE);

            // Strangers lose the trends entry, chat button, menu, actions and fan counts, and get
            // the Stranger set of bottom buttons instead.
            trendsLayout.setVisibility(View.GONE);
            chatButton.setVisibility(View.GONE);
            bottomButtons.setButtonType(BottomButtonType.Stranger);
            bottomButtons.setVisibility(View.VISIBLE);
            friendActionsLayout.setVisibility(View.GONE);
            fansLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 预览头像
     */
    private void previewAvatar() {
        // The preview uses the icon URL, not the middle-size one. Without an icon, the default
        // drawable's resource id is passed as a string, and image_type "image_default" marks it as
        // such for ImageBrowserActivity.
        boolean isLoadFromInternet = false;
        ArrayList<String> imageUrls = new ArrayList<String>();
        // 加载地址
        if (!TextUtils.isEmpty(userInfo.getIcon())) {
            imageUrls.add(userInfo.getIcon());
            isLoadFromInternet = true;
        } else {
            if (userInfo.getSex() == 0) {
                imageUrls.add(R.drawable.img_defalut_male + "");
            } else {
                imageUrls.add(R.drawable.img_defalut_famale + "");
            }
        }
        // context is this activity, set in onCreate before any click can arrive.
        Intent i = new Intent(context, ImageBrowserActivity.class);
        i.putExtra("images", imageUrls);
        i.putExtra("position", 0);
        if (isLoadFromInternet) {
            i.putExtra("image_type", "image_query");
        } else {
            i.putExtra("image_type", "image_default");
        }

        startActivity(i);
    }

    /**
     * 获取个人信息
     */
    private void requestUserInfo() {
        // Only the account part before '@' is sent, so the same '@' requirement applies as in
        // showUserInfo.
        try {
            // 获取用户信息
            UserInfoApi.request(ApiUrls.userInfoUrl(),
                    JsonBuilder.userInfoParams(userDomainId.substring(0, userDomainId.indexOf("@"))),
                    new UserInfoCallback(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 carries an edited remark. It is applied only if the result was not
        // cancelled and the XMPP connection is up, and otherwise nothing happens.
        if (requestCode == 1) {
            if (resultCode != RESULT_CANCELED && XmppConnectionManager.getInstance().isConnect()) {
                String editNickname = data.getStringExtra("editNickName");
                // Ids of 10 characters or fewer go straight to the failure toast. A null remark or
                // a user missing from the roster ends silently, without a toast.
                if (userDomainId != null && userDomainId.length() > 10) {
                    org.jivesoftware.smack.RosterEntry entry = XmppConnectionManager.getInstance().getConnection().getRoster()
                            .getEntry(userDomainId);
                    if (editNickname != null && entry != null) {
                        // Renames the entry in the XMPP roster, then mirrors the new name into the
                        // cached friend entity and remarkName. The screen text is updated later,
                        // when the handler processes REMARK_CHANGED.
                        entry.setName(editNickname);
                        FriendEntity friendEntity = UserInfoManager
                                .getFriendEntityByUid(userDomainId);
                        if (friendEntity != null) {
                            friendEntity.setUser_remark_name(editNickname);
                            remarkName = editNickname;
                            handler.sendEmptyMessage(FriendDetailHandler.REMARK_CHANGED);
                        } else {
                            Toast.makeText(context, "添加备注失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    Toast.makeText(context, "添加备注失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // super is called for every request code, including ones this method ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;

        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;

            case R.id.friend_detail_more:
                // The sheet offers edit remark, add to blacklist and delete friend, plus a cancel
                // entry, and MoreSheetListener acts on the choice.
                MoreSheetListener moreListener = new MoreSheetListener(FriendDetail.this);
                ActionSheetAdapter moreItems = new ActionSheetAdapter(ctx, "修改备注", "加入黑名单", "删除好友");
                moreItems.itemCount = 3;
                moreItems.selectedPosition = -1;
                moreListener.showSheet(this, "取消", moreItems);
                break;

            case R.id.friend_detail_trends:
                // Guarded because userInfo stays null until the profile arrives. The head image
                // falls back from the middle URL to the icon, and the name falls back from the
                // remark to the nickname.
                if (userDomainId != null && userInfo != null) {
                    intent = new Intent(FriendDetail.this, SingleUserTrendsActivity.class);
                    intent.putExtra("userDomain_id", userDomainId);
                    if (!TextUtils.isEmpty(userInfo.getMiddleIconUrl())) {
                        intent.putExtra("user_headimage", userInfo.getMiddleIconUrl());
                    } else {
                        intent.putExtra("user_headimage", userInfo.getIcon());
                    }
                    if (!TextUtils.isEmpty(remarkName)) {
                        intent.putExtra("user_name", remarkName);
                    } else {
                        intent.putExtra("user_name", nickName);
                    }
                    startActivity(intent);
                }
                break;

            case R.id.friend_detail_avatar:
                if (userInfo != null) {
                    previewAvatar();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题设置
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.friend_detail_activity);

        // The id must be of the form account@domain, because several steps cut it at '@'.
        userDomainId = getIntent().getStringExtra("userDomain_id");

        context = this;
        initViews();
        bindListeners();

        // Ids of 5 characters or fewer get a parameter error toast, and no request is made, so the
        // loading state set in initViews stays on screen.
        if (userDomainId != null && userDomainId.length() > 5) {
            // 网络为正常的时候
            if (TelephoneUtil.isNetworkAvailable(this)) {
                // fromAddFriend is read only when a request is actually sent.
                fromAddFriend = getIntent().getBooleanExtra("addFriendInfo", false);
                requestUserInfo();
            } else {
                // 网络未连接
                Toast.makeText(this, "网络未连接，请重试！", Toast.LENGTH_SHORT).show();
            }
            // The account is derived even when offline, so an id of more than 5 characters without
            // '@' throws here.
            userAccount = userDomainId.substring(0, userDomainId.indexOf("@"));
        } else {
            Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
        }
    }

}
