/*
 * Builds the request addresses for the client's calls to a single service endpoint: every method
 * appends an act query parameter to the shared BASEURL, which is the service root followed by
 * WeiLeService?. A handful of login, registration and code methods first build a JSON body through
 * HttpRequestBody, hash it with MD5Util and append the hash as a sign parameter. Only the address
 * is returned; the body is not. BASEURL is static mutable state read by every getter, so
 * setServiceUrl must run before any address is built if the default root taken from
 * ConfigurationUrl is to be replaced. LOGISTICS_URL stands apart from that root.
 */
package com.zalnetia.weile.net;

import com.zalnetia.weile.utils.secret.MD5Util;

import org.json.JSONException;

public class HttpRequestUrl {
    /**
     * Computed once, when the class is initialised, from whatever ConfigurationUrl.COMMONURL holds
     * at that moment. Later writes to COMMONURL alone do not reach it; only setServiceUrl
     * recomputes it. It ends in a question mark so each getter can append its act parameter
     * directly. For example, a COMMONURL of R/ gives R/WeiLeService?act=requestNewsList.
     */
    private static String BASEURL = ConfigurationUrl.COMMONURL + "WeiLeService?";

    /**
     * A fixed absolute address kept outside BASEURL, so setServiceUrl leaves it unchanged and it
     * never carries an act or sign parameter.
     */
    public static final String LOGISTICS_URL = "http://m.kuaidi100.com/";

    /*
        设置服务地址
     */

    public static void setServiceUrl(String severUrl,String filePath){
        // The three assignments must run in this order: COMMONURL is built from the SERVIVE_URL
        // just stored, and BASEURL from the COMMONURL just stored; reordering them would mix the
        // old and new roots. For a server S and a path P the result is S/P/WeiLeService?. No
        // separators are checked, so a server ending in a slash or an empty path gives a doubled
        // slash. A null argument is concatenated as the text null rather than rejected.
        ConfigurationUrl.SERVIVE_URL = severUrl;
        ConfigurationUrl.COMMONURL = ConfigurationUrl.SERVIVE_URL +"/"+filePath+"/";
        // The private copy is not recalculated by itself, so it is rewritten here. Getters called
        // afterwards use the new root, while address strings already handed out keep the old one.
        BASEURL = ConfigurationUrl.COMMONURL + "WeiLeService?";
    }


    /**
     * 用户附近的人
     * @return
     * @throws org.json.JSONException
     */
    public static String getLoginPeopleNearlyUrl(double latitude, double longitude) throws JSONException {

        // The JSON built here is used only to derive the sign and is dropped after hashing. The
        // caller therefore sends its own body, and only an identical string yields the same hash.
        // A JSONException from HttpRequestBody propagates and no address is returned.
        String jsonBody = HttpRequestBody.reuqestLoginPeopleNearly(latitude, longitude);
        // 签名数据
        String sign = MD5Util.getMD5(jsonBody);
        // The coordinates appear only inside the hashed body, never in the address. The sign is
        // appended as is, after the act value, with no URL encoding applied here.
        return BASEURL + "act=requestLoginPeopleNearly" + "&" + "sign=" + sign;
    }


    /**
     * 版本更新
     * @return
     * @throws JSONException
     */
    public static String getVersionUpdateUrl() throws JSONException {
        // Unsigned: no body is built, so the declared JSONException cannot arise from this
        // concatenation. Callers must still handle it because it is a checked exception.
        return BASEURL + "act=requestVersionUpdate";
    }

    /**
     * 获取新闻列表
     * @return
     * @throws JSONException
     */
    public static String getNewsListUrl() throws JSONException {
        // Like most getters below, this is a plain concatenation of BASEURL and a fixed act value,
        // so its result changes only when setServiceUrl changes the root.
        return BASEURL + "act=requestNewsList";
    }

    /**
     * 注册获取认证码
     * @param uid 手机号
     * @param remmand_num 推荐人手机号
     * @param type 验证码类型
     * @return
     * @throws JSONException
     */
    public static String getSendIdentyingCodeUrl(String uid, String remmand_num, String type) throws JSONException {
        // The phone number, the referrer number and the code type go only into the hashed body,
        // not into the address.
        String jsonBody = HttpRequestBody.requestSendIdentyingCode(uid,remmand_num,type);
        // 签名数据
        String sign = MD5Util.getMD5(jsonBody);
        // Act values are sent verbatim, so their spelling and case must be kept exactly as
        // written, including sendIdentyingCode.
        return BASEURL + "act=sendIdentyingCode" + "&" + "sign=" + sign;
    }

    //注册账号
    public static String getRegisterUrl(String uid, String password,
                                        String remmand_num, String identifyingCode,String nickName) throws JSONException {
        // The password, verification code and nickname are hashed together with the other fields;
        // none of them is placed in the address itself.
        String jsonBody=HttpRequestBody.requestRegisterBody(uid, password, remmand_num, identifyingCode,nickName);
        //签名数据
        String sign=MD5Util.getMD5(jsonBody);
        // The same signed shape as the code request: the act is register, followed by the MD5 of
        // the body.
        return BASEURL + "act=register" + "&" + "sign=" + sign;
    }

    //登录
    public static String getLoginUrl(String loginName, String password, double latitude, double longitude) throws JSONException {
        // Uses the four-argument requestLoginBody, which carries the credentials as well as the
        // coordinates, unlike the two-argument overload used for visitors below.
        String jsonBody=HttpRequestBody.requestLoginBody(loginName, password, latitude, longitude);
        //签名数据
        String sign=MD5Util.getMD5(jsonBody);
        // The act sent is login2, not login, so the method name does not match the value that goes
        // out.
        return BASEURL + "act=login2" + "&" + "sign=" + sign;
    }

    //游客访问
    public static String getVistorLoginUrl( double latitude, double longitude) throws JSONException {
        // Visitor access reuses requestLoginBody with coordinates only. The address carries
        // act=inquirePublicInfo rather than a login act.
        String jsonBody=HttpRequestBody.requestLoginBody(latitude, longitude);
        //签名数据
        String sign=MD5Util.getMD5(jsonBody);
        return BASEURL + "act=inquirePublicInfo" + "&" + "sign=" + sign;
    }

    /**
     * 忘记密码获取验证码
     * @param uid 手机号
     * @return
     */
    public static String getSendRestPasswordCodeUrl(String uid)throws JSONException {
        // Only the phone number goes into the hashed body.
        String jsonBody = HttpRequestBody.requestSendRestPasswordCode(uid);
        //签名数据
        String sign = MD5Util.getMD5(jsonBody);
        // Signed with the same MD5 pattern as registration, under act=sendRestPasswordCode.
        return BASEURL + "act=sendRestPasswordCode" + "&" + "sign=" + sign;
    }

    /**
     * 获取设置交易密码验证码
     * @return
     */
    public static String getSendIdentyingCodeForTradeCodeUrl()throws JSONException {
        // Unsigned, unlike the login-code request above. Whatever data the trade-code request
        // needs is not part of this address.
        return BASEURL + "act=sendIdentyingCodeForTradeCode";
    }

    /**
     * 设置交易密码
     * @return
     */
    public static String getSetAccountPasswordUrl()throws JSONException {
        // Unsigned; pairs with the trade-password code request above but uses its own act value.
        return BASEURL + "act=setAccountPassword";
    }

    /**
     * 忘记密码重置密码
     * @param loginName 手机号
     * @param vcode 验证码
     * @param new_pwd 新密码
     * @return
     * @throws JSONException
     */
    public static String getResetPasswordUrl(String loginName,String vcode,String new_pwd)throws JSONException {
        // The login name, the code and the new password are hashed together, so a change to any
        // one of them gives a different sign.
        String jsonBody = HttpRequestBody.requestResetPassword(loginName,vcode,new_pwd);
        //签名数据
        String sign = MD5Util.getMD5(jsonBody);
        // Act and sign are written in one literal but give the same shape as the other signed
        // addresses: root, then act=resetPassword&sign= followed by the hash.
        return BASEURL + "act=resetPassword&sign=" + sign;
    }

    /**
     * 修改交易密码
     * @return
     * @throws JSONException
     */
    public static String getUpdateAccountPasswordUrl()throws JSONException {
        // The trade password uses act updateAccountPassword. The login password below uses
        // updatePassword, so the two must not be swapped.
        return BASEURL + "act=updateAccountPassword";
    }


    /**
     * 修改登陆密码
     * @return
     * @throws JSONException
     */
    public static String getUpdatePasswordUrl()throws JSONException {
        // Changes the login password, as distinct from the trade password handled by
        // updateAccountPassword.
        return BASEURL + "act=updatePassword";
    }

    /**
     * 反馈
     * @return
     */
    public static String getRequestFeedBackUrl()throws JSONException {
        // Unsigned feedback address; any content is carried outside this string.
        return BASEURL + "act=requestFeedBack";
    }
    /**
     *新闻红点提示
     */
    public static String getNewsRedWarnUrl()throws JSONException {
        // Only the act value differs from the news list address; both share the same root.
        return BASEURL + "act=requestNewsRedWarn";
    }


    /**
     * 新闻评论列表
     * @return
     * @throws JSONException
     */
    public static String getNewsCommentListUrl() throws JSONException {
        // A read of comments, kept separate from addNewsComment below, which writes them.
        return BASEURL + "act=requestNewsCommentList";
    }



    /**
     * 添加新闻评论
     * @return
     * @throws JSONException
     */
    public static String getAddNewsCommentUrl() throws JSONException {
        // The write counterpart of the comment list above.
        return BASEURL + "act=addNewsComment";
    }


    /**
     * 新闻收藏
     * @return
     * @throws JSONException
     */
    public static String getRequestNewsCollectUrl() throws JSONException {
        // Collect and cancel-collect use two separate act values rather than a toggle flag in the
        // address.
        return BASEURL + "act=requestNewsCollect";
    }

    /**
     * 新闻取消收藏
     * @return
     * @throws JSONException
     */
    public static String getCancelNewsCollectionUrl() throws JSONException {
        // The reverse of requestNewsCollect above.
        return BASEURL + "act=cancelNewsCollection";
    }

    /**
     * 首页广告列表
     * @return
     * @throws JSONException
     */
    public static String getHomePageAdListUrl() throws JSONException {
        // The home-page ad list; the detail, click and search addresses below each use their own
        // act.
        return BASEURL + "act=requestHomePageAdList";
    }

    /**
     *  广告详情
     */
    public static String getAdDetailInfoUrl() throws JSONException {
        // Returns only the act address; which ad is meant is not part of the string.
        return BASEURL + "act=requestAdDetailInfo";
    }
    /**
     *  查询优惠卡商家
     */
    public static String inquireMerchantCardStore() throws JSONException {
        // The method name is the same as its act value, inquireMerchantCardStore.
        return BASEURL + "act=inquireMerchantCardStore";
    }

    /**
     *  点击广告列表

     */
    public static String getAdListUrl() throws JSONException {
        // The act is inquireClickAdList, which differs from the method name.
        return BASEURL + "act=inquireClickAdList";
    }

    /**
     *  上报点击广告

     */
    public static String getUploadAdClickInfoUrl() throws JSONException {
        // Reports a click on a listed ad. Home-page ad clicks use uploadHomeAdClickInfo instead.
        return BASEURL + "act=uploadAdClickInfo";
    }
	
	 /**
     *  分享广告成功接口

     */
    public static String getUploadAdClickInfoUrl2() throws JSONException {
        // Despite the name, the act sent is inquireShareAdvSuccess, which is unrelated to the
        // click report above.
        return BASEURL + "act=inquireShareAdvSuccess";
    }

    /**
     *  上报首页广告点击

     */
    public static String getUploadHomeAdClickInfoUrl() throws JSONException {
        // Separate from uploadAdClickInfo so that home-page clicks go under their own act.
        return BASEURL + "act=uploadHomeAdClickInfo";
    }

    /**
     *  广告搜索

     */
    public static String getsearchAdListUrl() throws JSONException {
        // Its act value, searchAdList, has no request or inquire prefix.
        return BASEURL + "act=searchAdList";
    }

    /**
     * 我的通讯录
     * @return
     * @throws JSONException
     */
    public static String getContactBookUrl() throws JSONException {
        // Unsigned read of the contact book.
        return BASEURL + "act=requestContactBook";
    }

    /**
     * 查询人脉关系
     * @return
     * @throws JSONException
     */
    public static String getRelationshipUrl() throws JSONException {
        // Unsigned; the relationship query has its own act, distinct from the
        // recommended-relationship addresses further down.
        return BASEURL + "act=requestRelationship";
    }

    /**
     * 请求个人用户信息URL
     * @return
     * @throws JSONException
     */
    public static String getUserInfoUrl() throws JSONException {
        // Produces exactly the same string as getUserInfo() further down, since both append
        // act=requestUserInfo.
        return BASEURL + "act=requestUserInfo";
    }

    /**
     * 朋友圈动态
     * @return
     * @throws JSONException
     */
    public static String getFriendsTrendUrl() throws JSONException {
        // Friends-feed reads; deletion, reporting and comments below use their own act values.
        return BASEURL + "act=requestFriendsTrend";
    }

    /**
     * 查询是否有信息
     * @return
     * @throws JSONException
     */
    public static String getInquireMessageListUrl() throws JSONException {
        // Builds the address for the message-list query, under act=inquireMessageList.
        return BASEURL + "act=inquireMessageList";
    }

    /**
     * 删除朋友圈动态信息
     * @return
     * @throws JSONException
     */
    public static String getDeleteFriendTrendUrl() throws JSONException {
        // The act is deleteFriendTrendByTrendId. Which item to delete is not part of this address.
        return BASEURL + "act=deleteFriendTrendByTrendId";
    }

    /**
     * 举报朋友圈动态信息
     * @return
     * @throws JSONException
     */
    public static String getReportFriendsTrendUrl() throws JSONException {
        // Reporting uses requestReportFriendsTrend, separate from deletion above.
        return BASEURL + "act=requestReportFriendsTrend";
    }

    /**
     * 朋友圈评论
     * @return
     * @throws JSONException
     */
    public static String getFriendsTrendCommentUrl() throws JSONException {
        // The comment read for the friends feed; additions go through addFriendTrendComment below.
        return BASEURL + "act=requestFriendsTrendComment";
    }

    /**
     * 朋友圈添加评论
     * @return
     * @throws JSONException
     */
    public static String getAddFriendTrendCommentUrl() throws JSONException {
        // The write counterpart of the friends-feed comment list.
        return BASEURL + "act=addFriendTrendComment";
    }


    /**
     * 查询最后一个曾留下过足迹的时间
     * @return
     * @throws JSONException
     */
    public static String getInquireLastMemberTraceTimeUrl() throws JSONException {
        // Queries a time value through act=inquireLastMemberTraceTime; no time value is part of
        // the address.
        return BASEURL + "act=inquireLastMemberTraceTime";
    }

    /**
     * 可留足迹时检查可留足迹的用户
     * @return
     * @throws JSONException
     */
    public static String getMyNearPeopleUrl() throws JSONException {
        // The act is requestMyNearPeople, which differs from the signed requestLoginPeopleNearly
        // near the top of the class.
        return BASEURL + "act=requestMyNearPeople";
    }



    /*******************************商品********************************/


    /**
     * 查询商品详情
     * @return
     */
    public static String getRequestProductDetails(){
        // Declares no checked exception, so it can be called without a try block, unlike most
        // getters above.
        return  BASEURL +"act=requestProductDetails";
    }
    /**
     * 广告收藏
     * @return
     * @throws JSONException
     */
    public static String getAdCollectUrl() throws JSONException {
        // Ad collection; the list of collected ads and the cancel action use their own acts
        // further on.
        return BASEURL + "act=requestAdCollect";
    }

    /**
     * 收藏的广告列表
     * @return
     * @throws JSONException
     */
    public static String getCollectADList() throws JSONException {
        // The act is requestCollectAdList; the method name lacks the Url suffix used elsewhere.
        return BASEURL + "act=requestCollectAdList";
    }

    /**
     * 我的收藏-商品列表接口
     * @return
     * @throws JSONException
     */
    public static String getCollectGoodList() throws JSONException {
        // The act is requestCollectGoodsList, covering goods rather than ads.
        return BASEURL + "act=requestCollectGoodsList";
    }

    /**
     * 我的收藏-商家
     * @return
     * @throws JSONException
     */
    public static String getCollectShopList() throws JSONException {
        // The act is requestMyCollectMerchantList, which differs from the method name.
        return BASEURL + "act=requestMyCollectMerchantList";
    }


    /**
     * 商品收藏
     * @return
     * @throws JSONException
     */
    public static String getGoodsCollectUrl() throws JSONException {
        // Collects a single good; removal uses removeCollectGoodsService below.
        return BASEURL + "act=requestGoodsCollect";
    }


    /**
     * 删除收藏中的商品
     * @return
     * @throws JSONException
     */
    public static String getRemoveCollectGoodsServiceUrl() throws JSONException {
        // The reverse of requestGoodsCollect.
        return BASEURL + "act=removeCollectGoodsService";
    }


    /**
     * 订单状态列表
     * @return
     * @throws JSONException
     */
    public static String getGoodOrderStatusList() throws JSONException {
        // The act is requestGoodsOrderList; the method name does not reflect this.
        return BASEURL + "act=requestGoodsOrderList";
    }


    /**
     * 商品评论列表
     * @return
     * @throws JSONException
     */
    public static String getGoodCommentList() throws JSONException {
        // Yields the same string as getGoodsCommentListUrl(), since both append
        // act=requestGoodsCommentList.
        return BASEURL + "act=requestGoodsCommentList";
    }

    /**
     * 推荐关系统计
     * @return
     * @throws JSONException
     */
    public static String getRecommendRelationshipStatistics() throws JSONException {
        // The act spells Recomanded with one m, and that spelling is sent verbatim.
        return BASEURL + "act=requestRecomandedRelationshipStatistics";
    }

    /**
     * 推荐关系列表
     * @return
     * @throws JSONException
     */
    public static String getRecomandedRelationshipList() throws JSONException {
        // Pairs with the statistics address above and keeps the same spelling.
        return BASEURL + "act=requestRecomandedRelationshipList";
    }


    /**
     * 查询直属会员
     * @return
     * @throws JSONException
     */
    public static String getInquireDirectMemberByName() throws JSONException {
        // The member name being searched is not encoded into this address.
        return BASEURL + "act=inquireDirectMemberByName";
    }

    /**
     * 获取用户信息
     * @return
     * @throws JSONException
     */
    public static String getLoginUserInfo() throws JSONException {
        // The act is requestLoginUserInfo, distinct from requestUserInfo used by two other
        // getters.
        return BASEURL + "act=requestLoginUserInfo";
    }

    /**
     * 用户修改个人资料
     * @return
     * @throws JSONException
     */
    public static String getUpdateMemberProfile() throws JSONException {
        // The write counterpart of the profile reads above.
        return BASEURL + "act=updateMemberProfile";
    }


    /**
     * 请求个人用户信息URL
     * @return
     * @throws JSONException
     */
    public static String getUserInfo() throws JSONException {
        // A duplicate of getUserInfoUrl(): both return the same address.
        return BASEURL + "act=requestUserInfo";
    }

    /**
     * 商品--商品分类
     * @return
     * @throws JSONException
     */
    public static String getProductCategory() throws JSONException {
        // Builds the goods category address; it declares JSONException although nothing here can
        // throw it.
        return BASEURL + "act=requestProductCategory";
    }

    /**
     * 添加商品到购物车
     * @return
     * @throws JSONException
     */
    public static String addGoodsCar() throws JSONException {
        // The act starts with a capital letter (AddGoodsCar). Acts are passed through verbatim, so
        // case matters in the sent string.
        return BASEURL + "act=AddGoodsCar";
    }


    /**
     * 创建商品订单
     * @return
     */
    public static String createGoodsOrderService() {
        // The act is requestGoodCreateOrder, which is a different value from the
        // requestCreateOrder returned by getCreateOrderUrl below.
        return BASEURL + "act=requestGoodCreateOrder";
    }

    /**
     * 获得购物车列表URL
     * @return
     * @throws JSONException
     */
    public static String getGoodsCartListUrl() throws JSONException {
        // The act sent is requestGoodsCardList, spelled Card rather than Cart.
        return BASEURL + "act=requestGoodsCardList";
    }

    /**
     * 修改购物车中的商品数量
     * @return
     * @throws JSONException
     */
    public static String getUpdateGoodsCountUrl() throws JSONException {
        // The act UpdateGoodsCount starts with a capital, like AddGoodsCar.
        return BASEURL + "act=UpdateGoodsCount";
    }

    /**
     * 清空购物车
     * @return
     * @throws JSONException
     */
    public static String getCleanUpGoodsCartUrl() throws JSONException {
        // The act clears the whole cart; no item selection is part of the address.
        return BASEURL + "act=requestCleanUpGoodsCart";
    }

    /**
     * 获取购物用户地址
     * @return
     * @throws JSONException
     */
    public static String getQueryDeliveryAddressUrl() throws JSONException {
        // Delivery addresses follow a query, add, update and delete set, each with its own act
        // value.
        return BASEURL + "act=requestQueryDeliveryAddress";
    }

    /**
     * 添加配送地址
     * @return
     * @throws JSONException
     */
    public static String getAddDeliveryAddressUrl() throws JSONException {
        // The add counterpart of the delivery address query above.
        return BASEURL + "act=addDeliveryAddress";
    }


    /**
     * 修改购物地址
     * @return
     * @throws JSONException
     */
    public static String getUpdateDeliveryAddressUrl() throws JSONException {
        // Updates an existing delivery address under act=updateDeliveryAddress.
        return BASEURL + "act=updateDeliveryAddress";
    }

    /**
     * 删除配送地址
     * @return
     * @throws JSONException
     */
    public static String getDeleteDeliveryAddressUrl() throws JSONException {
        // The last of the four delivery address acts.
        return BASEURL + "act=deleteDeliveryAddress";
    }

    /**
     * 查询评论列表
     * @return
     * @throws JSONException
     */
    public static String getGoodsCommentListUrl() throws JSONException {
        // The same string as getGoodCommentList() above.
        return BASEURL + "act=requestGoodsCommentList";
    }

    /**
     * 商品评论（单独提交）
     * @return
     */
    public static String addtoCommentGoods() {
        // The act addtoCommentGoods differs from addCommentGoods, which appears further down.
        return BASEURL + "act=addtoCommentGoods";
    }


    /**
     * 查询用户商品评论
     * @return
     */
    public static String getUserGoodsComment() {
        // The act begins with get, unlike most request-prefixed reads.
        return BASEURL + "act=getUserGoodsComment";
    }

    /**
     * 创建商品订单接口
     * @return
     * @throws JSONException
     */
    public static String getCreateOrderUrl() throws JSONException {
        // The act is requestCreateOrder; see createGoodsOrderService above for the other
        // order-creation act.
        return BASEURL + "act=requestCreateOrder";
    }

    /**
     * 删除订单
     * @return
     * @throws JSONException
     */
    public static String getRequestRemoveOrder() throws JSONException {
        // The order to remove is not part of this address.
        return BASEURL + "act=requestRemoveOrder";
    }

    /**
     * 添加AccessToken
     * @return
     * @throws JSONException
     */
    public static String addAccessToken() throws JSONException {
        // Only the act is fixed here; the token is not placed in the address.
        return BASEURL + "act=addAccessToken";
    }

    /**
     * 添加朋友动态
     * @return
     * @throws JSONException
     */
    public static String getAddFriendDynamicUrl() throws JSONException {
        // Posts a friends-feed entry under act=addFriendDynamic.
        return BASEURL + "act=addFriendDynamic";
    }

    /**
     * 查询收入统计接口
     * @return
     * @throws JSONException
     */

    public static String getFundsData() throws JSONException {

        // The act is requestIncomeStatics, which differs from the method name getFundsData.
        return BASEURL + "act=requestIncomeStatics";
    }

    /**
     * 收入列表
     * @return
     * @throws JSONException
     */
    public static String getInComeList() throws JSONException {
        // The act is inquireIncomeList, paired with the income detail address below.
        return BASEURL + "act=inquireIncomeList";
    }

    /**
     * 收入详情
     * @return
     * @throws JSONException
     */
    public static String getInComeDetail() throws JSONException {
        // Income detail under act=requestIncomeDetail.
        return BASEURL + "act=requestIncomeDetail";
    }



    /**
     * 修改提现账号
     */
    public static String updateAccount() throws JSONException {
        // updateAccount and saveOrUpdateAccount below are separate acts that return different
        // strings.
        return BASEURL + "act=updateAccount";
    }



    /**
     * 保存或修改提现账号
     */
    public static String saveOrUpdateAccount() throws JSONException {
        // Combines save and update under one act value.
        return BASEURL + "act=saveOrUpdateAccount";
    }


    /**
     * 提现
     */
    public static String withDrawMoney() throws JSONException {
        // Withdrawal; the amount is not encoded into this address.
        return BASEURL + "act=withDrawMoney";
    }

    /**
     * 查询提现账号
     */
    public static String drawAccountInfo() throws JSONException {
        // The act is requestDrawAccountInfo.
        return BASEURL + "act=requestDrawAccountInfo";
    }

    /**
     * 查询足迹流水
     */
    public static String getTraceFlow() throws JSONException {
        // The act is requestTraceFlow.
        return BASEURL + "act=requestTraceFlow";
    }


    /**
     * 检查订单
     */
    public static String getCheckOrderUrl() throws JSONException {
        // Builds the order-check address under act=checkOrder.
        return BASEURL + "act=checkOrder";
    }

    /**
     * 确认话费充值
     */
    public static String getConfirmMobileRechargeUrl() throws JSONException {
        // Confirms a mobile recharge, while reChargeMobile further down starts one under a
        // different act.
        return BASEURL + "act=confirmMobileRecharge";
    }


    /**
     * 取消收藏广告
     */
    public static String getCancelAdCollectionUrl() throws JSONException {
        // Cancels a single ad collection, unlike the batch act below.
        return BASEURL + "act=cancelAdCollection";
    }


    /**
     * 批量取消收藏
     */
    public static String getRemoveCollectUrl() throws JSONException {
        // The act batchCancleMyCollection is spelled Cancle, and that spelling is sent verbatim.
        return BASEURL + "act=batchCancleMyCollection";
    }

    /**
     * 按用户查询朋友圈动态
     */
    public static String getTrendByUid() throws JSONException {
        // The act is requestFriendsByUuidTrend.
        return BASEURL + "act=requestFriendsByUuidTrend";
    }

    /**
     * 查询所有首选项
     * @return
     * @throws JSONException
     */
    public static String SearchAllPreferences() throws JSONException {
        // The preference acts that follow mix inquire, search, count, submit and delete prefixes,
        // each sent as written.
        return BASEURL + "act=inquireAllPreferences";
    }

    /**
     * 查询首选项
     * @return
     * @throws JSONException
     */
    public static String SearchPreferences() throws JSONException {
        // Its act is searchPreferencesList.
        return BASEURL + "act=searchPreferencesList";
    }

    /**
     * 查询相关首选项
     * @return
     * @throws JSONException
     */
    public static String SearchRelatedPreferences() throws JSONException {
        // Its act is searchRelatedPreferencesList.
        return BASEURL + "act=searchRelatedPreferencesList";
    }

    /**
     * 查询查看首选项人数
     * @return
     * @throws JSONException
     */
    public static String SearchPreferencesCount() throws JSONException {
        // The act is countPreferences.
        return BASEURL + "act=countPreferences";
    }

    /**
     * 创建首选项
     * @return
     * @throws JSONException
     */
    public static String submitPreferences() throws JSONException {
        // Creates a preference under act=submitPreferences.
        return BASEURL + "act=submitPreferences";
    }

    /**
     * 删除自己的首选项
     * @return
     * @throws JSONException
     */
    public static String deletePreference() throws JSONException {
        // Deletes one of the user's preferences under act=deletePreference.
        return BASEURL + "act=deletePreference";
    }


    /**
     * 查询已有首选项
     * @return
     * @throws JSONException
     */
    public static String inquirePreferences() throws JSONException {
        // The act is inquirePreferences, distinct from inquireAllPreferences above.
        return BASEURL + "act=inquirePreferences";
    }

    /**
     * 查询热门首选项
     * @return
     * @throws JSONException
     */
    public static String getHotPreferences() throws JSONException {
        // The act is inquireHotPreferences.
        return BASEURL + "act=inquireHotPreferences";
    }



    /**---------------------------------商家用户--------------------------------------**/



    /**
     * 商家搜索
     * @throws JSONException
     */
    public static String getSellerListUrl() throws JSONException {
        // Shares its doc comment with the method below, but the act values requestSellerList and
        // requestBusinessesList are different.
        return BASEURL + "act=requestSellerList";
    }
    /**
     * 商家搜索
     * @throws JSONException
     */
    public static String getBusinessesListUrl() throws JSONException {
        // A separate act from requestSellerList, even though both are described the same way.
        return BASEURL + "act=requestBusinessesList";
    }

    /**
     * 商家详情
     * @throws JSONException
     */
    public static String getSellerDetailUrl() throws JSONException {
        // Merchant detail under act=requestSellerDetail.
        return BASEURL + "act=requestSellerDetail";
    }

    /**
     * 商家分类
     * @throws JSONException
     */
    public static String getMerchantCategoryUrl() throws JSONException {
        // Merchant categories under act=requestMerchantCategory.
        return BASEURL + "act=requestMerchantCategory";
    }


    /**
     * 商家店铺评论列表
     * @throws JSONException
     */
    public static String getSellerCommentListUrl() throws JSONException {
        // The act is requestSellerCommentList.
        return BASEURL + "act=requestSellerCommentList";
    }

    /**
     * 商户获得评价
     * @throws JSONException
     */
    public static String getMerchantCardReview() throws JSONException {
        // The act getMerchantCardReview is reused with a Member prefix by
        // requestMyCommentSellerList further down.
        return BASEURL + "act=getMerchantCardReview";
    }


    /**
     * 商家评论
     * @throws JSONException
     */
    public static String getcommentSellerUrl() throws JSONException {
        // The act commentSeller writes a merchant comment.
        return BASEURL + "act=commentSeller";
    }

    /**
     * 商家详情分享次数以及扫一扫二维码次数统计
     * @throws JSONException
     */
    public static String getMerchantShareUrl() throws JSONException {
        // One act, requestMerchantShare, serves both share and scan counts.
        return BASEURL + "act=requestMerchantShare";
    }

    /**
     * 商家详情收藏接口
     * @throws JSONException
     */
    public static String getMerchantCollectUrl() throws JSONException {
        // The act is requestMerchantCollect.
        return BASEURL + "act=requestMerchantCollect";
    }

    /**
     * 首页统计
     * @return
     * @throws JSONException
     */
    public static String inquireHomePageStatics() throws JSONException {
        // The method name is the same as its act value, inquireHomePageStatics.
        return BASEURL + "act=inquireHomePageStatics";
    }

    /**
     * 给当前用户推荐用户信息
     * @return
     * @throws JSONException
     */
    public static String inquireRecommandUserInfo() throws JSONException {
        // The act keeps the spelling Recommand as written.
        return BASEURL + "act=inquireRecommandUserInfo";
    }

    /**
     * 获取收款账号
     * @return
     * @throws JSONException
     */
    public static String inquireAccDrawAccountList() throws JSONException {
        // Draw accounts follow an inquire, insert, update, delete and select-default set.
        return BASEURL + "act=inquireAccDrawAccountList";
    }


    /**
     * 添加收款账号
     * @return
     * @throws JSONException
     */
    public static String insertAccDrawAccount() throws JSONException {
        // Adds a draw account under act=insertAccDrawAccount.
        return BASEURL + "act=insertAccDrawAccount";
    }

    /**
     * 修改收款账号
     * @return
     * @throws JSONException
     */
    public static String updateAccDrawAccount() throws JSONException {
        // The act updateAccDrawAccount is separate from the older updateAccount above.
        return BASEURL + "act=updateAccDrawAccount";
    }

    /**
     * 删除收款账号
     * @return
     * @throws JSONException
     */
    public static String deleteAccDrawAccount() throws JSONException {
        // Deletes a draw account under act=deleteAccDrawAccount.
        return BASEURL + "act=deleteAccDrawAccount";
    }


    /**
     * 设置默认的收款账号
     * @return
     * @throws JSONException
     */
    public static String selectDefaultDrawAccount() throws JSONException {
        // Marks a default draw account under act=selectDefaultDrawAccount.
        return BASEURL + "act=selectDefaultDrawAccount";
    }

    /**
     * 话费充值
     * @return
     * @throws JSONException
     */
    public static String reChargeMobile() throws JSONException {
        // The act reChargeMobile has a capital C inside it, which is sent as written.
        return BASEURL + "act=reChargeMobile";
    }

    /**
     * 获取公告
     * @return
     * @throws JSONException
     */
    public static String inquireBulletin() throws JSONException {
        // The act is inquireBulletin.
        return BASEURL + "act=inquireBulletin";
    }


    /**
     * 新闻-我的新闻收藏
     * @return
     * @throws JSONException
     */

    public static String requestMyCollectNewsList() throws JSONException {
        // The method name is the same as its act value.
        return BASEURL + "act=requestMyCollectNewsList";
    }



    /**
     * 新闻-我的评论
     * @return
     * @throws JSONException
     */

    public static String requestMyNewsCommentList() throws JSONException {
        // The act is requestMyNewsCommentList.
        return BASEURL + "act=requestMyNewsCommentList";
    }


    /**
     * 我的收藏-评论接口
     * @return
     * @throws JSONException
     */

    public static String requestMyCollectComment() throws JSONException {
        // The act is requestMyCollectComment.
        return BASEURL + "act=requestMyCollectComment";
    }

    /**
     * 会员评论列表
     * @return
     * @throws JSONException
     */

    public static String requestMyCommentSellerList() throws JSONException {
        // The act getMemberMerchantCardReview differs from the method name.
        return BASEURL + "act=getMemberMerchantCardReview";
    }


    /**
     * 商品评论列表
     * @return
     * @throws JSONException
     */

    public static String requestMyCommentgoodsList() throws JSONException {
        // The act keeps goods in lower case, as written.
        return BASEURL + "act=requestMyCommentgoodsList";
    }


    /**
     * 搜索商品
     * @return
     */
    public static String requestSearchProductList(){
        // Declares no checked exception, like the other short getters from here on.
        return BASEURL +"act=requestSearchProductList";
    }


    /**
     * 商品热词搜索
     * @return
     */
    public static String requestHotProductListString(){
        // The act is requestHotProductList; the String suffix appears only in the method name.
        return  BASEURL +"act=requestHotProductList";
    }


    /**
     * 统一支付
     * @return
     */
    public static String payGoodsOrder(){
        // The act is payGoodsOrder, separate from payMerchantCardOrder further down.
        return  BASEURL +"act=payGoodsOrder";
    }


    /**
     * 呼叫物流
     * @return
     */
    public static String requestCallSendGoods(){
        // The act is requestCallSendGoods.
        return  BASEURL +"act=requestCallSendGoods";
    }


    /**
     * 商品规格选择
     * @return
     */
    public static String requestChoiceGoodsAndMerchant(){
        // The act is requestChoiceGoodsAndMerchant.
        return  BASEURL +"act=requestChoiceGoodsAndMerchant";
    }


    /**
     * 提交IM异常
     * @return
     */
    public static String requestCommitImException(){
        // The act is commitImException, without the request prefix used in the method name.
        return  BASEURL +"act=commitImException";
    }


    /**
     * 搜索商家、商品关键词
     * @return
     */
    public static String requestSearchGoodsOrMerchant(){
        // The act is requestSearchGoodsOrMerchant.
        return  BASEURL +"act=requestSearchGoodsOrMerchant";
    }

    /**
     * 外部支付确认
     * @return
     */
    public static String requestouterpayConfirm(){
        // The act is outerpayConfirm.
        return  BASEURL +"act=outerpayConfirm";
    }


    /**
     * 商品评论
     * @return
     */
    public static String addCommentGoods(){
        // The act is addCommentGoods, distinct from addtoCommentGoods above.
        return  BASEURL +"act=addCommentGoods";
    }

    /**
     * 购物车总数
     * @return
     */
    public static String requestGoodsCardSum(){
        // The act is requestGoodsCardSum.
        return  BASEURL +"act=requestGoodsCardSum";
    }


    /**
     * 买家申请退货
     * @return
     */
    public static String requestReturnGoodApplyFor(){
        // Produces exactly the same string as requestRefundApply() below, since both append
        // act=requestRefundApply.
        return  BASEURL +"act=requestRefundApply";
    }
	
	/**
     * 客户端错误上报
     * @return
     */
    public static String requestErrorUrl(){
        // The act is clientError.
        return  BASEURL +"act=clientError";
    }

    /**
     * 上传照片申请
     * @return
     */
    public static String requestUploadPhotoApply() throws JSONException {
        // Photo upload is split into an apply step here and a head-portrait upload below, each
        // with its own act.
        return  BASEURL +"act=requestUploadPhotoApply";
    }

    /**
     * 上传会员头像
     * @return
     */
    public static String uploadMemberHeadPortrait() throws JSONException {
        // The act is uploadMemberHeadPortrait.
        return  BASEURL +"act=uploadMemberHeadPortrait";
    }

    /**
     * 申请退款
     * @return
     */
    public static String requestRefundApply(){
        // The same address as requestReturnGoodApplyFor() above.
        return BASEURL + "act=requestRefundApply";
    }

    /**
     * 申请退货
     * @return
     */
    public static String requestCancelApply(){
        // The act is requestCancelApply, unlike the refund act above.
        return BASEURL + "act=requestCancelApply";
    }

    /**
     * 获取商品订单数量
     * @return
     */
    public static String requestGoodsOrderCount(){
        // The act is requestGoodsOrderCount.
        return BASEURL + "act=requestGoodsOrderCount";
    }

    /**
     * 获取退货详情
     * @return
     */
    public static String requestReturnGoodsInfo(){
        // The act is requestReturnGoodsInfo.
        return BASEURL + "act=requestReturnGoodsInfo";
    }

    /**
     * 微乐客服帮我买
     * @return
     */
    public static String requestOrderWeileHelp(){
        // The act is requestOrderWeileHelp.
        return BASEURL + "act=requestOrderWeileHelp";
    }

    /**
     * 获取我的抵金卷
     * @return
     */
    public static String getMemberCouponList(){
        // The card and coupon acts that follow come in get, use and receive groups, each returned
        // as a fixed string.
        return BASEURL + "act=getMemberCouponList";
    }

    /**
     * 获取我的现金卷
     * @return
     */
    public static String getMemberCashCouponList(){
        // The act is getMemberCashCouponList.
        return BASEURL + "act=getMemberCashCouponList";
    }

    /**
     * 获取我的礼品卡
     * @return
     */
    public static String getMemberMCardList(){
        // The act is getMemberMCardList.
        return BASEURL + "act=getMemberMCardList";
    }

    /**
     * 获取我的会员卡
     * @return
     */
    public static String getMemberVCardList(){
        // The act is getMemberVCardList.
        return BASEURL + "act=getMemberVCardList";
    }

    /**
     * 使用 现金卷 查询折扣信息调用
     * @return
     */
    public static String useMerchantCashCoupon(){
        // The act is useMerchantCashCoupon.
        return BASEURL + "act=useMerchantCashCoupon";
    }

    /**
     * 查询会员卡
     * @return
     */
    public static String getVCard(){
        // The act is getVCard.
        return BASEURL + "act=getVCard";
    }

    /**
     * 查询礼品卡
     * @return
     */
    public static String getMCard(){
        // The act is getMCard.
        return BASEURL + "act=getMCard";
    }

    /**
     * 查询现金卷
     * @return
     */
    public static String getCashCoupon(){
        // The act is getCashCoupon.
        return BASEURL + "act=getCashCoupon";
    }

    /**
     * 查询抵金卷
     * @return
     */
    public static String getMerchantCoupon(){
        // The act is getMerchantCoupon.
        return BASEURL + "act=getMerchantCoupon";
    }

    /**
     * 使用 抵金卷 查询折扣信息调用
     * @return
     */
    public static String  useMerchantCoupon(){
        // The act is useMerchantCoupon.
        return BASEURL + "act=useMerchantCoupon";
    }

    /**
     * 使用 会员卡 查询折扣信息调用
     * @return
     */
    public static String  useMerchantVCard(){
        // The act is useMerchantVCard.
        return BASEURL + "act=useMerchantVCard";
    }

    /**
     * 使用 礼品卡 查询折扣信息调用
     * @return
     */
    public static String  useMerchantMCard(){
        // The act is useMerchantMCard.
        return BASEURL + "act=useMerchantMCard";
    }

    /**
     * 领取 抵金卷
     * @return
     */
    public static String  receiveMerchantCoupon(){
        // The act is receiveMerchantCoupon.
        return BASEURL + "act=receiveMerchantCoupon";
    }

    /**
     * 领取 礼品卡
     * @return
     */
    public static String  receiveMerchantMCard(){
        // The act is receiveMerchantMCard.
        return BASEURL + "act=receiveMerchantMCard";
    }

    /**
     * 购买 礼品卡的 调用
     * @return
     */
    public static String makeMerchantCardOrder(){
        // Card orders move through make, pay and pay-success acts, each built by its own getter.
        return BASEURL + "act=makeMerchantCardOrder";
    }

    /**
     * 支付 优惠卡订单
     * @return
     */

    public static String payMerchantCardOrder(){
        // The act is payMerchantCardOrder.
        return BASEURL + "act=payMerchantCardOrder";
    }

    /**
     * 优惠卡订单 付款成功
     * @return
     */
    public static String payMerchantCardOrderSuccess(){
        // The act is payMerchantCardOrderSuccess.
        return BASEURL  + "act=payMerchantCardOrderSuccess";
    }

    /**
     * 优惠卡 订单列表
     * @return
     */
    public static String searchMerchantCardOrderList(){
        // The act is searchMerchantCardOrderList.
        return BASEURL  + "act=searchMerchantCardOrderList";
    }

    /**
     * 优惠卡 订单取消
     * @return
     */
    public static String cancalMerchantCardOrder(){
        // The act cancalMerchantCardOrder is spelled cancal, and that spelling is sent verbatim.
        return BASEURL  + "act=cancalMerchantCardOrder";
    }

    /**
     * 获取礼品卡 Url列表
     * @return
     */
    public static String getMemberMCardUrList(){
        // The act getMemberMCardUrList keeps the spelling UrList.
        return BASEURL  + "act=getMemberMCardUrList";
    }

    /**
     * 获取会员卡 Url列表
     * @return
     */
    public static String getMemberVCardUrList(){
        // Uses the same UrList spelling as the gift-card act above.
        return BASEURL  + "act=getMemberVCardUrList";
    }

    /**
     * 提交评价
     * @return
     */
    public static String addMerchantCardReview(){
        // The act is addMerchantCardReview.
        return BASEURL  + "act=addMerchantCardReview";
    }

    /**
     * 获取购买类型（会员卡和礼品卡）
     * @return
     */
    public static String getCardTempList(){
        // The act is getCardTempList.
        return BASEURL  + "act=getCardTempList";
    }

    /**
     * 商家未完成订单数统计
     * @return
     */
    public static String getMerchantCardOrderCount(){
        // The act is getMerchantCardOrderCount.
        return BASEURL + "act=getMerchantCardOrderCount";
    }

    /**
     * 删除劵
     * @return
     */
    public static String getDeleteTicketCoupon(){
        // The act is deleteMerchantCoupon.
        return BASEURL + "act=deleteMerchantCoupon";
    }

    /**
     * 删除现金券
     * @return
     */
    public static String getDeleteTicketCashCoupon(){
        // The act is deleteMerchantCashCoupon.
        return BASEURL + "act=deleteMerchantCashCoupon";
    }

    /**
     * 查询个人通知列表
     * @return
     */
    public static String getUserMessageList(){
        // The act is getUserMessageList.
        return BASEURL + "act=getUserMessageList";
    }

    /**
     * 获取系统消息
     * @return
     */
    public static String getSystemMessageList(){
        // The act is getSystemMessageList, which is separate from getSysMessage below.
        return BASEURL + "act=getSystemMessageList";
    }

    /**
     * 判断用户是否已经评论过
     * @return
     */
    public static String judgeMerchantCardReview(){
        // The act is judgeMerchantCardReview.
        return BASEURL + "act=judgeMerchantCardReview";
    }

    /**
     * 返回服务通知消息列表
     * @return
     */
    public static String getSysMessage(){
        // A different act from getSystemMessageList above.
        return BASEURL + "act=getSysMessage";
    }

    /**
     * 提交投诉接口
     * @return
     */
    public static String addMerchantComplaint(){
        // Complaints use add, get and cancel acts.
        return BASEURL + "act=addMerchantComplaint";
    }

    /**
     * 获取商家投诉
     * @return
     */
    public static String getMerchantComplaint(){
        // The act is getMerchantComplaint.
        return BASEURL + "act=getMerchantComplaint";
    }

    /**
     * 取消投诉
     * @return
     */
    public static String cancelMerchantComplaint(){
        // The act is cancelMerchantComplaint.
        return BASEURL + "act=cancelMerchantComplaint";
    }

    /**
     * 调查问卷
     * @return
     */
    public static String inquireQuestionList(){
        // The act is inquireQuestionList.
        return BASEURL + "act=inquireQuestionList";
    }

    /**
     * 提交答案
     * @return
     */
    public static String inquireCommitAnswer(){
        // The act is inquireCommitAnswer.
        return BASEURL + "act=inquireCommitAnswer";
    }

    /**
     * 签到动作执行
     * @return
     */
    public static String requestMemberSign(){
        // The sign-in acts cover the action, its fill-in, and the list for each.
        return BASEURL + "act=requestMemberSign";
    }

    /**
     * 签到填写动作执行
     * @return
     */
    public static String requestMemberSignFill(){
        // The act is requestMemberSignFill.
        return BASEURL + "act=requestMemberSignFill";
    }

    /**
     * 签到列表
     * @return
     */
    public static String requestMemberSignList(){
        // The act is requestMemberSignList.
        return BASEURL + "act=requestMemberSignList";
    }

    /**
     * 获得动作下面的填写列表接口
     * @return
     */
    public static String requestMemberSignFillList(){
        // The act is requestMemberSignFillList.
        return BASEURL + "act=requestMemberSignFillList";
    }
}
