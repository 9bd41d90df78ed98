/*
 * Maps screen names, usually Activity simple class names, to the page codes written into
 * statistics. StatsManager.trackActivity resolves an activity through fromName, and an unmatched
 * name falls back to Default, which trackPage ignores. The resolved constant's code then keys the
 * page in StatsManager's pageRecords. Lookups compare against the stored name string, not the
 * constant's identifier.
 */
package com.zalnetia.weile.stats;

public enum PageName {
    /**
     * Default is what fromName returns when nothing matches; StatsManager.trackPage drops it, so
     * unlisted screens produce no entry.
     */
    Default("Default", "000"),
    /**
     * This and the next four constants are the base pages: StatsManager files them under one
     * shared "basePage" slot instead of under their own codes.
     */
    HomePageActity("HomePageActity", "001"),//首页
    LeShopHomeActity("LeShopHomeActity", "002"),//乐店首页
    FriendCircleTabBaseActivity("FriendCircleTabBaseActivity", "217"),//朋友圈
    MineCardPackActivity("MineCardPackActivity", "003"),//卡包
    MineMainActivity("MineMainActivity", "004"),//个人中心

    PinnedSectionListActivity("PinnedSectionListActivity", "007"),//城市选择
    GetMoneyActivity("GetMoneyActivity", "011"),//赚钱首页
    DatyForLotteryActivity("DatyForLotteryActivity", "013"),//天天抽奖
    SpecialHompPagerActivity("SpecialHompPagerActivity", "019"),//特惠首页
    BaseWebViewActivity("BaseWebViewActivity", "044"),//网页

    OfferWall("OfferWall", "025"), //点入详情
    FleeAdListActivity("FleeAdListActivity", "027"),//免费看广告
    SignInActivity("SignInActivity", "030"),//签到中心
    TestAdShowDetailActivity("TestAdShowDetailActivity", "028"),//应急广告

    OfferWallDetail("OfferWallDetail", "213"), //点入广告详情
    IntegralParadiseActivity("IntegralParadiseActivity", "223"),// 积分天堂
    IntegralShopActivity("IntegralShopActivity", "226"),//积分商城

    //乐店
    LeShopActivity("LeShopActivity", "042"),//乐店
    LeShopAllCategorysActivity("LeShopAllCategorysActivity", "056"),//乐店
    LeShopDetailActivity("LeShopDetailActivity", "058"),//乐店详情
    LeShopCommentActivity("LeShopCommentActivity", "062"),//消费评论

    //我的
    SettingCenterActivity("SettingCenterActivity", "127"),//设置中心
    MessageBox("MessageBox", "129"),//消息盒子
    IndividualCenter("IndividualCenter", "131"),//基本信息
    FundsManagement("FundsManagement", "133"),//资金管理
    NewMyCollect("NewMyCollect", "135"),//我的收藏
    CardPack_Order("CardPack_Order", "137"),//我的订单
    LeShopMenuOrderActivity("LeShopMenuOrderActivity", "139"),//乐店菜单订单列表
    SpecialOrderListActivity("SpecialOrderListActivity", "141"),//特惠订单列表
    MyVouchersActivity("MyVouchersActivity", "143"),//代金券
    MinePhoneRecharge("MinePhoneRecharge", "145"),//手机充值
    HelpCenterActivity("HelpCenterActivity", "147"),//帮助中心
    ServeActivity("ServeActivity", "149"),//关于我们
    FundsInComeList("FundsInComeList", "151"),
    MineBankCard("MineBankCard", "153"),
    FundsWithDrawAgain1("FundsWithDrawAgain1", "155"),
    UserMessageMoreSet("UserMessageMoreSet", "182"),
    MineShoppingAddress("MineShoppingAddress", "184"),
    ModifyPasswordActivity("ModifyPasswordActivity", "186"),
    FundsPasswordSettingActivity("FundsPasswordSettingActivity", "188"),
    MineComment("MineComment", "214"), // 我的评价

    //朋友圈
    FriendCircle_Message("FriendCircle_Message", "063"),
    /**
     * FriendCircle_MyFriend, FriendCircle_Find and FriendCircle_Fan share code "064", so in
     * StatsManager they occupy the same pageRecords key, and whichever was tracked last holds it.
     */
    FriendCircle_MyFriend("FriendCircle_MyFriend", "064"),
    FriendCircle_Find("FriendCircle_Find", "064"),
    FriendCircle_Fan("FriendCircle_Fan", "064"),

    IMChatActivity("IMChatActivity", "067"),

    FriendCircle_MyFriend_AddFriend("FriendCircle_MyFriend_AddFriend", "070"),
    FriendCircle_MyFriend_DiscussionGroup("FriendCircle_MyFriend_DiscussionGroup", "072"),
    FriendCircle_SelectMember("FriendCircle_SelectMember", "074"),
    FriendCircle_FriendDetail("FriendCircle_FriendDetail", "075"),

    FriendCircle_Find_Trend_UserTrend("FriendCircle_Find_Trend_UserTrend", "077"),
    FriendCircle_Find_Trend("FriendCircle_Find_Trend", "086"),
    FriendCircle_Find_NearbyPeople("FriendCircle_Find_NearbyPeople", "088"),

    NewsHtml5Activity("NewsHtml5Activity", "090"),

    FriendCircle_Fan_DirectFans2("FriendCircle_Fan_DirectFans2", "093"),

    MakeDimensionsHeaderCode("MakeDimensionsHeaderCode", "095"),

    FriendCircle_Search_Friend("FriendCircle_Search_Friend", "216"),

    //特惠
    SpecialtyInformationActivity("SpecialtyInformationActivity", "115"),//资讯列表
    SpecialtyActivity("SpecialtyActivity", "098"),
    SpecialAllCategorysActivity("SpecialAllCategorysActivity", "112"),

    ShopGoodsCommentActivity("ShopGoodsCommentActivity", "119"),
    SpecialGraphicDetailActivity("SpecialGraphicDetailActivity", "121"),//图文详情
    OrderPayment("OrderPayment", "123"),//订单支付
    ShopCart("ShopCart", "125"),//购物车

    CardPackDetail("CardPackDetail", "080"), //卡包详情

    /**
     * The stored name differs from the constant: fromName("CardPack_Borrow_SendRequest") returns
     * this constant, even though the identifier text does not match.
     */
    CardPack_Borrow_SendRequest_Borrow("CardPack_Borrow_SendRequest", "082"),
    CardPack_Consumption("CardPack_Consumption", "194"),// 消费流水
    Cardpack_RechargeRecord("Cardpack_RechargeRecord", "196"),// 充值金额
    Cardpack_LendRequset("Cardpack_LendRequset", "198"),// 借款申请
    CardPack_Borrow_Request("CardPack_Borrow_Request", "200"),

    DeliveryShopListActivity("DeliveryShopListActivity", "215")//外卖列表
    ;

    /**
     * Name string matched by toCode and fromName; it need not equal the constant identifier.
     */
    private String pageName;
    /**
     * Three-digit code written into statistics; several constants share the same code.
     */
    private String pageCode;

    PageName(String name, String code) {
        pageName = name;
        pageCode = code;
    }

    /**
     * Scans values() in declaration order and returns the first match's code, or the input
     * unchanged when nothing matches: toCode("LeShopDetailActivity") gives "058" and toCode("Foo")
     * gives "Foo". A null input never matches, since equals(null) is false, and comes back as
     * null.
     */
    public static String toCode(String str) {
        for (PageName name : values()) {
            if (name.getName().equals(str)) {
                return name.getCode();
            }
        }
        return str;
    }

    /**
     * Uses the same scan as toCode but yields the constant, and returns Default rather than the
     * input when nothing matches, so callers never get null.
     */
    public static PageName fromName(String str) {
        for (PageName name : values()) {
            if (name.getName().equals(str)) {
                return name;
            }
        }
        return Default;
    }

    public String getCode() {
        return pageCode;
    }

    public String getName() {
        return pageName;
    }

}
