/*
 * Lists the click or navigation events that can come before a page view, each with a fixed
 * three-digit code string. StatsManager.setEvent stores one event as pending, and the next tracked
 * page takes its code, or Default's "000" when none is pending. That event code and the page code
 * together form one step of the stored action string.
 */
package com.zalnetia.weile.stats;

public enum EventName {
    /**
     * Default is the fallback code used when no event was set before a page was tracked;
     * PageName.Default uses the same "000".
     */
    Default("000"),
    HomePage_Search("005"),//首页_搜索
    HomePage_CitySelect("006"),//首页_地区选择
    HomePage_Ad("008"),//首页_轮播Banner
    HomePage_Menu_1("010"),//首页_快捷入口1
    HomePage_Menu_2("012"),//首页_快捷入口2
    HomePage_Menu_3("014"),//首页_快捷入口3
    HomePage_Menu_4("016"),//首页_快捷入口4
    HomePage_Menu_5("018"),//首页_快捷入口5
    HomePage_Activity("020"),//首页_活动
    HomePage_Leshop("023"),//首页_乐店推荐
    GetMoney_DownloadApp("024"),//提交注册下载试用
    GetMoney_WatchAd("026"),//看广告赚钱
    GetMoney_SignIn("029"),//签到赚钱
    GetMoney_NewbieTask("031"),//新手任务
    OfferWall_DianRu("032"),//点入积分墙
    OfferWall_YJF("034"),
    OfferWall_LeLe("036"),
    OfferWall_DuoDuo("038"),

    LeshopHome_Ad("040"),//轮播Banner
    LeshopHome_menu_1("041"),//乐店快捷入口1
    LeshopHome_menu_2("043"),//乐店快捷入口2
    LeshopHome_menu_3("045"),//乐店快捷入口3
    LeshopHome_menu_4("047"),//乐店快捷入口4
    LeshopHome_menu_5("049"),//乐店快捷入口5
    LeshopHome_menu_6("051"),//乐店快捷入口6
    LeshopHome_menu_7("053"),//乐店快捷入口7
    LeshopHome_menu_8("055"),//乐店快捷入口8
    LeshopHome_Near("057"),//周边乐店

    LeshopDetail_OutsideOrder("059"),//请稍后下单
    LeshopDetail_CardPack("201"),//卡包
    LeshopDetail_GoHome("202"),//首页
    LeshopDetail_GoMessageBox("203"),//消息盒子

    FriendCircle_MyFriend_SearchFriend("068"),

    FriendCircle_MyFriend_AddFriend("069"),
    FriendCircle_MyFriend_CreateDiscussion("071"),
    FriendCircle_MyFriend_Invitefans("208"),
    FriendCircle_FriendDetail_UserTrend("076"),
    FriendCircle_FriendDetail_chat("078"),
    FriendCircle_FriendDetail_CardPack("079"),

    FriendCircle_Fan_Invitefans("094"),

    FriendCircle_MessageList_SearchFriend("204"),

    FriendCircle_MessageList_CreateDiscussion("205"),
    FriendCircle_MessageList_AddFriend("206"),
    FriendCircle_MessageList_Invitefans("207"),
    FriendCircle_MessageList_SendMsg("218"),
    FriendCircle_FriendDetail("219"),
    FriendCircle_Chat_FriendDetail("220"),
    FriendCircle_NearByPeople_FriendDetail("221"),

    SpecialHome_menu_1("097"),
    SpecialHome_menu_2("099"),
    SpecialHome_menu_3("101"),
    SpecialHome_menu_4("103"),
    SpecialHome_menu_5("105"),
    SpecialHome_menu_6("107"),
    SpecialHome_menu_7("109"),
    SpecialHome_menu_8("111"),
    SpecialHome_Choiceness("113"),
    SpecialHome_Guess("114"),

    SpecialDetail_GoShop("116"),

    CardPackDetail_BorrowList("197"), // 借款列表
    BorrowList_BorrowDetail("199"),
    MessageBox_BorrowDetail("214"),

    /**
     * Several constants here share names with PageName constants but not codes:
     * EventName.IntegralShopActivity is "225" while PageName.IntegralShopActivity is "226", so the
     * two enums can't be swapped by name.
     */
    DatyForLotteryActivity("224"),
    IntegralShopActivity("225"),

    SignIn("227"),	// 签到
    IndividualCenter("228"),// 个人中心

    TAB_CARD_PACK ("229"),  // 卡包Tab

    SpecialHompPagerActivity ("230"); // 乐店特惠


    /**
     * Set once by the constructor and only read through getCode.
     */
    private String eventCode;

    EventName(String code) {
        eventCode = code;
    }

    /**
     * The returned code is placed before a page code in StatsManager.flushPage, so HomePage_Leshop
     * "023" before page "058" gives "023058".
     */
    public String getCode() {
        return eventCode;
    }
}
