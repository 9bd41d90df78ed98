package com.zalnetia.weile.net;

import com.zalnetia.weile.utils.secret.MD5Util;

import org.json.JSONException;

/**
 * @ClassName: ServiceUrl
 * @Description: 各类服务接口地址
 */
public class ServiceUrl {
	/**
	 * Every getter reads this field at call time, so a change made through setServerUrl reaches
	 * all later calls. The field is copied from AppConfig.serviceRoot once, when this class is
	 * initialised. Assigning AppConfig.serviceRoot afterwards does not update it; only
	 * setServerUrl does. A URL string a caller built before a server change keeps the old address.
	 * The value always ends in "?", so getters append "act=..." directly, and any further
	 * parameter needs a leading "&".
	 */
	public static String serviceUrl = AppConfig.serviceRoot + "WeiLeService?";

    /**
     * The plain getters only join constants and cannot throw. The JSONException clause appears on
     * some of them and not on others. Where it is declared, Java still makes callers catch or
     * declare it, so removing it from a signature changes what callers must write.
     */
    public static String getGoodsOrderListUrl() throws JSONException{
        return serviceUrl + "act=requestGoodsOrderList";
    }

    public static String getGoodsCommentListUrl() throws JSONException{
        return serviceUrl + "act=requestGoodsCommentList";
    }

    /**
     * The act value goes out exactly as written, so "Recomanded" here, not the method name,
     * selects the server action. The same holds for every getter in this class: renaming a method
     * is harmless, but editing an act string points the call at a different action.
     */
    public static String getRecommendedRelationshipStatisticsUrl() throws JSONException{
        return serviceUrl + "act=requestRecomandedRelationshipStatistics";
    }

    /**
     * Same act spelling as the statistics getter above; the two differ only in the Statistics or
     * List suffix.
     */
    public static String getRecommendedRelationshipListUrl() throws JSONException{
        return serviceUrl + "act=requestRecomandedRelationshipList";
    }

    public static String getDirectMemberByNameUrl() throws JSONException{
        return serviceUrl + "act=inquireDirectMemberByName";
    }

    public static String getLoginUserInfoUrl() throws JSONException{
        return serviceUrl + "act=requestLoginUserInfo";
    }

    public static String getUpdateMemberProfileUrl() throws JSONException{
        return serviceUrl + "act=updateMemberProfile";
    }
    public static String getUserInfoUrl() throws JSONException{
        return serviceUrl + "act=requestUserInfo";
    }
    public static String getProductCategoryUrl() throws JSONException{
        return serviceUrl + "act=requestProductCategory";
    }
    public static String getAddGoodsCarUrl() throws JSONException{
        // This act value starts with a capital letter, as do UpdateGoodsCount and
        // ActivityMerchantListAction. Keep the case as written rather than matching the lower-case
        // style of the others.
        return serviceUrl + "act=AddGoodsCar";
    }
    /**
     * 创建订单
     * @return
     */
    public static String getGoodCreateOrderUrl(){
        return serviceUrl + "act=requestGoodCreateOrder";
    }
    /**
     * 查询所有购物车列表
     * @return
     * @throws JSONException
     */
    public static String getGoodsCardListUrl() throws JSONException{
        return serviceUrl + "act=requestGoodsCardList";
    }
    public static String getUpdateGoodsCountUrl() throws JSONException{
        return serviceUrl + "act=UpdateGoodsCount";
    }
    public static String getCleanUpGoodsCartUrl() throws JSONException{
        return serviceUrl + "act=requestCleanUpGoodsCart";
    }
    public static String getQueryDeliveryAddressUrl() throws JSONException{
        return serviceUrl + "act=requestQueryDeliveryAddress";
    }
    public static String getAddDeliveryAddressUrl() throws JSONException{
        return serviceUrl + "act=addDeliveryAddress";
    }
    public static String getUpdateDeliveryAddressUrl() throws JSONException{
        return serviceUrl + "act=updateDeliveryAddress";
    }
    public static String getDeleteDeliveryAddressUrl() throws JSONException{
        return serviceUrl + "act=deleteDeliveryAddress";
    }
    /**
     * The act addtoCommentGoods differs from addCommentGoods in getAddCommentGoodsUrl only by "to"
     * and case. They are separate actions, so choose between them by act value, not by the similar
     * meaning.
     */
    public static String getAddToCommentGoodsUrl(){
        return serviceUrl + "act=addtoCommentGoods";
    }
    public static String getUserGoodsCommentUrl(){
        return serviceUrl + "act=getUserGoodsComment";
    }
    public static String getRemoveOrderUrl() throws JSONException{
        return serviceUrl + "act=requestRemoveOrder";
    }
    public static String getIncomeStaticsUrl() throws JSONException{
        return serviceUrl + "act=requestIncomeStatics";
    }
    public static String getWeiLeAccountUrl() throws JSONException{
        return serviceUrl + "act=requestWeiLeAccount";
    }
    public static String getIncomeListUrl() throws JSONException{
        // The act value is used as written, suffix included.
        return serviceUrl + "act=inquireIncomeListTo27";
    }
    public static String getIncomeDetailUrl() throws JSONException{
        return serviceUrl + "act=requestIncomeDetail";
    }
    public static String getUpdateAccountUrl() throws JSONException{
        return serviceUrl + "act=updateAccount";
    }
    public static String getVersionUpdateUrl() throws JSONException{
        return serviceUrl + "act=requestVersionUpdate";
    }
	/**
	 * 请求公共信息
     * @throws JSONException
     */
	public static String getPublicInfoUrl(double latitude, double longitude) throws JSONException {
		// This URL carries only act and sign. Latitude and longitude go into the digest input, not
		// into the URL text. A different position gives a different input string, so each position
		// needs its own call. Any JSONException raised while building the request propagates, and
		// no URL is returned.
		return serviceUrl+"act=inquirePublicInfo&sign="
				+ MD5Util.getMD5(ApiRequestBuilder.buildLocationRequest(latitude, longitude));
	}
	/**
	 * @Title: getSendRestPasswordCodeUrl
	 * @Description: 重置密码获取短信验证码
	 * @param phone
	 * @return String    返回类型
	 * @return serviceUrl+"act=sendRestPasswordCode&sign=" + MD5Util.getMD5(ApiRequestBuilder.buildUuidRequest(phone))
	 * @throws 
	 */
	public static String getSendRestPasswordCodeUrl(String phone) throws JSONException {
			// The phone number is fed to buildUuidRequest and only its digest reaches the query
			// string. The act spelling "sendRestPasswordCode" is kept as written.
			return serviceUrl+"act=sendRestPasswordCode&sign=" + MD5Util.getMD5(ApiRequestBuilder.buildUuidRequest(phone));
	}
	/**
	 * @Title: getLoginUrl
	 * @Description: 用户登录
	 * @param phone 手机号码
     * @param password 用户密码
	 * @return String    返回类型
	 * @return serviceUrl+"act=login2&sign=" + MD5Util.getMD5(ApiRequestBuilder.buildLoginLocationRequest(phone, password, latitude, longitude))
	 * @throws 
	 */
	public static String getLoginUrl(String phone, String password, double latitude, double longitude) throws JSONException {
		// Phone, password and both coordinates go only into the digest input, so none of them
		// appears as plain text in the URL. The act is login2, and the "2" is part of the action
		// name.
		return serviceUrl+"act=login2&sign=" + MD5Util.getMD5(ApiRequestBuilder.buildLoginLocationRequest(phone, password, latitude, longitude));
	}
	/**
	 * @Title: getResetPasswordUrl
	 * @Description: TODO(修改密码)
	 * @param phone
	 * @param password
	 * @return String    返回类型
	 * @return serviceUrl+"act=resetPassword&sign=" + MD5Util.getMD5(ApiRequestBuilder.buildIdentifyPasswordRequest(phone, code, password))
	 * @throws 
	 */
	public static String getResetPasswordUrl(String phone, String code, String password) throws JSONException {
		// The verification code joins phone and password in the digest input. This signed action
		// is distinct from the unsigned updatePassword in getUpdatePasswordUrl.
		return serviceUrl+"act=resetPassword&sign="
				+ MD5Util.getMD5(ApiRequestBuilder.buildIdentifyPasswordRequest(phone, code, password));
	}
	
	/**
	 * @Title: getSendIdentifyingCodeUrl
	 * @Description: TODO(发送验证码)
	 * @param phone
	 * @return String    返回类型
	 * @return serviceUrl+"act=sendIdentyingCode&sign=" + MD5Util.getMD5(ApiRequestBuilder.buildRegisterRequest(phone, uuid, openToken, type))
	 * @throws 
	 */
	public static String getSendIdentifyingCodeUrl(String phone, String uuid, String openToken, String type) throws JSONException {
		// This takes the same four arguments as getThirdPartLoginUrl but hashes the output of a
		// different builder, buildRegisterRequest. The act spelling "sendIdentyingCode" is kept as
		// written, and the two trade and draw code actions further down share that spelling.
		return serviceUrl+"act=sendIdentyingCode&sign=" + MD5Util.getMD5(ApiRequestBuilder.buildRegisterRequest(phone, uuid, openToken, type));
	}

    /**
     * @Title: getThirdPartLoginUrl
     * @Description: 第三方登录
     * @param phone    接收短信手机号
     * @param uuid    手机唯一标识
     * @param openToken    认证token
     * @param type    认证类型
     * @return String    返回类型
     * @return serviceUrl+"act=thirdPartLogin&sign=" + MD5Util.getMD5(ApiRequestBuilder.buildOpenTokenRequest(phone, uuid, openToken, type))
     * @throws JSONException
     */
    public static String getThirdPartLoginUrl(String phone, String uuid, String openToken, String type ,double latitude, double longitude) throws JSONException {
        // The sign is built from phone, uuid, openToken and type only, through
        // buildOpenTokenRequest.
        return serviceUrl+"act=thirdPartLogin&sign="
                + MD5Util.getMD5(ApiRequestBuilder.buildOpenTokenRequest(phone, uuid, openToken, type));
    }

	/**
	 * @Title: setServerUrl
	 * @Description: TODO(修改服务器地址,端口)
	 * @param url
	 * @param port
	 * @return void    返回类型
	 * @throws 
	 */
	public static void setServerUrl(String url, String port){
		// Order matters here. baseUrl is set first because serviceRoot is built from it, and
		// serviceUrl is built last from serviceRoot. Reordering the three steps would leave
		// serviceUrl pointing at the previous address.
		AppConfig.baseUrl = url;
			
		// The port is joined as a path segment between slashes, not as ":port". For example, url
		// "h" and port "8080" give serviceRoot "h/8080/". A url that already ends in "/" produces
		// a double slash. A null argument becomes the text "null" through string concatenation.
		AppConfig.serviceRoot = AppConfig.baseUrl + "/" + port + "/";
		AppConfig.BASE_URL = AppConfig.serviceRoot;
		// Rebuilt here because the field is a copy taken when the class was initialised. Without
		// this line every getter would keep building URLs on the old address.
		serviceUrl = AppConfig.serviceRoot
				+ "WeiLeService?";
		// HttpRequestUrl builds its URLs from its own copy of the address, so the same server is
		// set there too; otherwise its requests would keep going to the default address.
		HttpRequestUrl.setServiceUrl(url, port);
	}

    /**
     * @Title: getCollectMerchantMenuGoodsUrl
     * @Description: TODO 收藏商品到店铺菜单
     * @return String    返回类型
     * @return serviceUrl} act=collectMerchantMenuGoods
     * @throws
     */
    public static String getCollectMerchantMenuGoodsUrl() throws JSONException {
        return serviceUrl+"act=collectMerchantMenuGoods";
    }

    /**
     * @Title: getMerchantMenuOrderInfoUrl
     * @Description: TODO 获取预约信息
     * @return String    返回类型
     * @return serviceUrl} act=getMerchantMenuOrderInfo
     * @throws
     */
    public static String getMerchantMenuOrderInfoUrl() throws JSONException {
        return serviceUrl+"act=getMerchantMenuOrderInfo";
    }

    /**
     * @Title: getSubmitMerchantMenuOrderUrl
     * @Description: TODO 提交预约订单
     * @return String    返回类型
     * @return serviceUrl} act=submitMerchantMenuOrder
     * @throws
     */
    public static String getSubmitMerchantMenuOrderUrl() throws JSONException {
        return serviceUrl+"act=submitMerchantMenuOrder";
    }

    /**
     * @Title: getMerchantCategoryUrl
     * @Description: TODO 获取店铺分类
     * @return String    返回类型
     * @return serviceUrl} act=requestMerchantCategory
     * @throws
     */
    public static String getMerchantCategoryUrl() throws JSONException {
        return serviceUrl+"act=requestMerchantCategory";
    }

    /**
     * @Title: getExpressCategoryUrl
     * @Description: TODO 获取快递品牌
     * @return String    返回类型
     * @return serviceUrl} act=requestExpressCategory
     * @throws
     */
    public static String getExpressCategoryUrl() throws JSONException {
        return serviceUrl+"act=requestExpressCategory";
    }

    /**
     * @Title: getMerchantIndexCategoryUrl
     * @Description: TODO 获取店铺筛选条件
     * @return String    返回类型
     * @return serviceUrl} act=getMerchantIndexCategory
     * @throws
     */
    public static String getMerchantIndexCategoryUrl() throws JSONException {
        return serviceUrl+"act=getMerchantIndexCategory";
    }

    /**
     * @Title: getMerchantCardReviewUrl
     * @Description: TODO 获取会员卡评论
     * @return String    返回类型
     * @return serviceUrl} act=getMerchantCardReview
     * @throws
     */
    public static String getMerchantCardReviewUrl() throws JSONException {
        return serviceUrl+"act=getMerchantCardReview";
    }

    /**
     * @Title: getMerchantCollectUrl
     * @Description: TODO 点击收藏
     * @return String    返回类型
     * @return serviceUrl} act=requestMerchantCollect
     * @throws
     */
    public static String getMerchantCollectUrl() throws JSONException {
        return serviceUrl+"act=requestMerchantCollect";
    }

    /**
     * @Title: getIndexDialogUrl
     * @Description: TODO 首页弹框
     * @return String    返回类型
     * @return serviceUrl} act=indexDailog
     * @throws
     */
    public static String getIndexDialogUrl() throws JSONException {
        // The act value is "indexDailog" as written; the method name uses a different spelling.
        return serviceUrl+"act=indexDailog";
    }

    /**
     * @Title: getHomePageStaticsUrl
     * @Description: TODO 请求首页统计信息
     * @return String    返回类型
     * @return serviceUrl} act=inquireHomePageStatics
     * @throws
     */
    public static String getHomePageStaticsUrl() throws JSONException {
        return serviceUrl+"act=inquireHomePageStatics";
    }

    /**
     * @Title: getInsertAccDrawAccountUrl
     * @Description: TODO 保存提现卡
     * @return String    返回类型
     * @return serviceUrl} act=insertAccDrawAccount
     * @throws
     */
    public static String getInsertAccDrawAccountUrl() throws JSONException {
        // Several actions deal with the withdrawal card: insertAccDrawAccount,
        // updateAccDrawAccount, saveOrUpdateAccount and updateAccountAndBindDrawBank. Each is a
        // separate act value, so one cannot stand in for another.
        return serviceUrl+"act=insertAccDrawAccount";
    }

    /**
     * @Title: getUpdateAccDrawAccountUrl
     * @Description: TODO 编辑提现卡
     * @return String    返回类型
     * @return serviceUrl} act=updateAccDrawAccount
     * @throws
     */
    public static String getUpdateAccDrawAccountUrl() throws JSONException {
        return serviceUrl+"act=updateAccDrawAccount";
    }

    /**
     * @Title: getReChargeMobileUrl
     * @Description: TODO 手机充值
     * @return String    返回类型
     * @return serviceUrl} act=reChargeMobile
     * @throws
     */
    public static String getReChargeMobileUrl() throws JSONException {
        return serviceUrl+"act=reChargeMobile";
    }

    /**
     * @Title: getBulletinUrl
     * @Description: TODO 请求活动
     * @return String    返回类型
     * @return serviceUrl} act=inquireBulletin
     * @throws
     */
    public static String getBulletinUrl() throws JSONException {
        return serviceUrl+"act=inquireBulletin";
    }

    public static String getMyCollectNewsListUrl() throws JSONException{
        return serviceUrl + "act=requestMyCollectNewsList";
    }

    public static String getMyNewsCommentListUrl() throws JSONException{
        return serviceUrl + "act=requestMyNewsCommentList";
    }

    /**
     * @Title: getMemberMerchantCardReviewUrl
     * @Description: TODO 查询评论记录
     * @return String    返回类型
     * @return serviceUrl} act=getMemberMerchantCardReview
     * @throws
     */
    public static String getMemberMerchantCardReviewUrl() throws JSONException {
        return serviceUrl+"act=getMemberMerchantCardReview";
    }

    /**
     * @Title: getMyCommentGoodsListUrl
     * @Description: TODO 查询商品评论记录
     * @return String    返回类型
     * @return serviceUrl} act=requestMyCommentgoodsList
     * @throws
     */
    public static String getMyCommentGoodsListUrl() throws JSONException {
        // The act ends in "Commentgoods" with a lower-case g, unlike the method name.
        return serviceUrl+"act=requestMyCommentgoodsList";
    }
    /**
     * 搜索带分页
     * @return
     */
    public static String getSearchProductListUrl(){
        return serviceUrl + "act=requestSearchProductList";
    }
    /**
     * 商品支付
     * @return
     */
    public static String getPayGoodsOrderUrl(){
        return serviceUrl + "act=payGoodsOrder";
    }
    public static String getCallSendGoodsUrl(){
        return serviceUrl + "act=requestCallSendGoods";
    }

    /**
     * @Title: getActivityHShopMobileUrl
     * @Description: 抢购活动最后一页接口
     * @return String    返回类型
     * @return serviceUrl} act=activityHShopMobile
     * @throws
     */
    public static String getActivityHShopMobileUrl() throws JSONException {
        return serviceUrl+"act=activityHShopMobile";
    }
    /**
     * 精选商品和商户
     * @return
     */
    public static String getChoiceGoodsAndMerchantUrl(){
        return serviceUrl + "act=requestChoiceGoodsAndMerchant";
    }
    /**
     * 搜索商品或商户
     * @return
     */
    public static String getSearchGoodsOrMerchantUrl(){
        return serviceUrl + "act=requestSearchGoodsOrMerchant";
    }
    /**
     * 银联支付完成
     * @return
     */
    public static String getOuterpayConfirmUrl(){
        return serviceUrl + "act=outerpayConfirm";
    }
    /**
     * 发布商品评论
     * @return
     */
    public static String getAddCommentGoodsUrl(){
        return serviceUrl + "act=addCommentGoods";
    }
    /**
     * @Title: getSaveOrUpdateAccountUrl
     * @Description: TODO 保存或修改提现卡信息
     * @return String    返回类型
     * @return serviceUrl} act=saveOrUpdateAccount
     * @throws
     */
    public static String getSaveOrUpdateAccountUrl() throws JSONException {
        return serviceUrl + "act=saveOrUpdateAccount";
    }
    /**
     * @Title: getWithDrawMoneyUrl
     * @Description: TODO 提现申请
     * @return String    返回类型
     * @return serviceUrl} act=withDrawMoney
     * @throws
     */
    public static String getWithDrawMoneyUrl() throws JSONException {
        return serviceUrl + "act=withDrawMoney";
    }
    /**
     * @Title: getDrawAccountInfoUrl
     * @Description: TODO 获取提现卡信息
     * @return String    返回类型
     * @return serviceUrl} act=requestDrawAccountInfo
     * @throws
     */
    public static String getDrawAccountInfoUrl() throws JSONException {
        return serviceUrl + "act=requestDrawAccountInfo";
    }
    /**
     * @Title: getCheckOrderUrl
     * @Description: TODO 检查订单状态
     * @return String    返回类型
     * @return serviceUrl} act=checkOrder
     * @throws
     */
    public static String getCheckOrderUrl() throws JSONException {
        return serviceUrl + "act=checkOrder";
    }
    /**
     * @Title: getConfirmMobileRechargeUrl
     * @Description: TODO 手机充值第三方支付加款成功以后向服务器确定加款成功
     * @return String    返回类型
     * @return serviceUrl} act=confirmMobileRecharge
     * @throws
     */
    public static String getConfirmMobileRechargeUrl() throws JSONException {
        return serviceUrl + "act=confirmMobileRecharge";
    }
    /**
     * @Title: getCancelAdCollectionUrl
     * @Description: TODO 取消广告收藏
     * @return String    返回类型
     * @return serviceUrl} act=cancelAdCollection
     * @throws
     */
    public static String getCancelAdCollectionUrl() throws JSONException {
        return serviceUrl + "act=cancelAdCollection";
    }
    /**
     * @Title: getBatchCancelMyCollectionUrl
     * @Description: TODO 删除我的收藏
     * @return String    返回类型
     * @return serviceUrl} act=batchCancleMyCollection
     * @throws
     */
    public static String getBatchCancelMyCollectionUrl() throws JSONException {
        // The act value is spelled "batchCancleMyCollection", unlike the method name.
        return serviceUrl + "act=batchCancleMyCollection";
    }
    /**
     * @Title: getSearchPreferencesListUrl
     * @Description: TODO 根据关键字查询一级分类
     * @return String    返回类型
     * @return serviceUrl} act=searchPreferencesList
     * @throws
     */
    public static String getSearchPreferencesListUrl() throws JSONException {
        return serviceUrl + "act=searchPreferencesList";
    }

    /**
     * @Title: getSearchRelatedPreferencesListUrl
     * @Description: TODO 根据关键字搜索二级分类
     * @return String    返回类型
     * @return serviceUrl} act=searchRelatedPreferencesList
     * @throws
     */
    public static String getSearchRelatedPreferencesListUrl() throws JSONException {
        return serviceUrl + "act=searchRelatedPreferencesList";
    }

    /**
     * @Title: getCountPreferencesUrl
     * @Description: TODO 查询收藏偏好数
     * @return String    返回类型
     * @return serviceUrl} act=countPreferences
     * @throws
     */
    public static String getCountPreferencesUrl() throws JSONException {
        return serviceUrl + "act=countPreferences";
    }

    /**
     * @Title: getSubmitPreferencesUrl
     * @Description: TODO 保存偏好收藏
     * @return String    返回类型
     * @return serviceUrl} act=submitPreferences
     * @throws
     */
    public static String getSubmitPreferencesUrl() throws JSONException {
        return serviceUrl + "act=submitPreferences";
    }

    /**
     * @Title: getDeletePreferenceUrl
     * @Description: TODO 删除偏好收藏
     * @return String    返回类型
     * @return serviceUrl} act=deletePreference
     * @throws
     */
    public static String getDeletePreferenceUrl() throws JSONException {
        return serviceUrl + "act=deletePreference";
    }

    /**
     * @Title: getInquirePreferencesUrl
     * @Description: TODO 查询我的偏好收藏
     * @return String    返回类型
     * @return serviceUrl} act=inquirePreferences
     * @throws
     */
    public static String getInquirePreferencesUrl() throws JSONException {
        return serviceUrl + "act=inquirePreferences";
    }

    /**
     * @Title: getHotPreferencesUrl
     * @Description: TODO 查询最热偏好
     * @return String    返回类型
     * @return serviceUrl} act=inquireHotPreferences
     * @throws
     */
    public static String getHotPreferencesUrl() throws JSONException {
        return serviceUrl + "act=inquireHotPreferences";
    }

    /**
     * @Title: getMerchantListUrl
     * @Description: TODO 获取店铺列表
     * @return String    返回类型
     * @return serviceUrl} act=getMerchantList
     * @throws
     */
    public static String getMerchantListUrl() throws JSONException {
        return serviceUrl + "act=getMerchantList";
    }

    /**
     * @Title: getExpressMerchantListUrl
     * @Description: TODO快递管理
     * @return String    返回类型
     * @return serviceUrl} act=getExpressMerchantList
     * @throws
     */
    public static String getExpressMerchantListUrl() throws JSONException {
        return serviceUrl + "act=getExpressMerchantList";
    }

    /**
     * @Title: getChainMerchantListUrl
     * @Description: TODO 获取连锁店列表
     * @return String    返回类型
     * @return serviceUrl} act=getChainMerchantList
     * @throws
     */
    public static String getChainMerchantListUrl() throws JSONException {
        // getChainListUrl below has the same description, but the act values differ
        // (getChainMerchantList and getChainList), so they are different actions.
        return serviceUrl + "act=getChainMerchantList";
    }

    /**
     * @Title: getChainListUrl
     * @Description: TODO 获取连锁店列表
     * @return String    返回类型
     * @return serviceUrl} act=getChainList
     * @throws
     */
    public static String getChainListUrl() throws JSONException {
        return serviceUrl + "act=getChainList";
    }

    /**
     * @Title: getSellerDetailUrl
     * @Description: TODO 获取店铺详情
     * @return String    返回类型
     * @return serviceUrl} act=requestSellerDetail
     * @throws
     */
    public static String getSellerDetailUrl() throws JSONException {
        return serviceUrl + "act=requestSellerDetail";
    }

    /**
     * @Title: getChainDetailUrl
     * @Description: TODO 获取连锁店详情
     * @return String    返回类型
     * @return serviceUrl} act=getChainDetail
     * @throws
     */
    public static String getChainDetailUrl() throws JSONException {
        return serviceUrl + "act=getChainDetail";
    }

    /**
     * @Title: getMerchantMenuGoodsListUrl
     * @Description: TODO 获取网上商家预约项目
     * @return String    返回类型
     * @return serviceUrl} act=requestMerchantMenuGoodsList
     * @throws
     */
    public static String getMerchantMenuGoodsListUrl() throws JSONException {
        return serviceUrl + "act=requestMerchantMenuGoodsList";
    }

    /**
     * @Title: getAddMerchantMenuOrderUrl
     * @Description: TODO 商家预约服务
     * @return String    返回类型
     * @return serviceUrl} act=addMerchantMenuOrder
     * @throws
     */
    public static String getAddMerchantMenuOrderUrl() throws JSONException {
        return serviceUrl + "act=addMerchantMenuOrder";
    }

    /**
     * @Title: getPayMenuOrderUrl
     * @Description: TODO 网上商家预约订单付款
     * @return String    返回类型
     * @return serviceUrl} act=payMenuOrder
     * @throws
     */
    public static String getPayMenuOrderUrl() {
        return serviceUrl + "act=payMenuOrder";
    }

    /**
     * @Title: getMerchantMenuOrderListUrl
     * @Description: TODO 查询预约记录
     * @return String    返回类型
     * @return serviceUrl}act=getMerchantMenuOrderList
     * @throws
     */
    public static String getMerchantMenuOrderListUrl() throws JSONException {
        // getCardTempListUrl carries the same description with the act getCardTempList. The two
        // descriptions alone do not tell the actions apart.
        return serviceUrl + "act=getMerchantMenuOrderList";
    }

    /**
     * @Title: getRemindMerchantMenuOrderUrl
     * @Description: TODO 网上商家预约订单提醒
     * @return String    返回类型
     * @return serviceUrl} act=remindMerchantMenuOrder
     * @throws
     */
    public static String getRemindMerchantMenuOrderUrl() throws JSONException {
        return serviceUrl + "act=remindMerchantMenuOrder";
    }

    /**
     * @Title: getCancelMerchantMenuOrderUrl
     * @Description: TODO 网上商家预约订单撤销
     * @return String    返回类型
     * @return serviceUrl} act=cancelMerchantMenuOrder
     * @throws
     */
    public static String getCancelMerchantMenuOrderUrl() throws JSONException {
        return serviceUrl + "act=cancelMerchantMenuOrder";
    }

    /**
     * @Title: getPreAdvServiceUrl
     * @Description: TODO 点击广告提跳转
     * @return String    返回类型
     * @return serviceUrl} act=preAdvService
     * @throws
     */
    public static String getPreAdvServiceUrl() throws JSONException {
        return serviceUrl + "act=preAdvService";
    }

    /**
     * @Title: getRegisterUrl
     * @Description: TODO 用户注册
     * @return String    返回类型
     * @return serviceUrl+"act=register&sign=" + MD5Util.getMD5(ApiRequestBuilder.buildRegisterPlainRequest(mobile, password, code, profile))
     * @throws
     */
    public static String getRegisterUrl(String mobile, String password, String code, String profile) throws JSONException{
        return serviceUrl + "act=register&sign="
                + MD5Util.getMD5(ApiRequestBuilder.buildRegisterPlainRequest(mobile, password, code, profile));
    }

    /**
     * @Title: getMakeMerchantCardOrderUrl
     * @Description: TODO 创建会员卡订单
     * @return String    返回类型
     * @return serviceUrl} act=makeMerchantCardOrder
     * @throws
     */
    public static String getMakeMerchantCardOrderUrl() {
        return serviceUrl + "act=makeMerchantCardOrder";
    }

    /**
     * @Title: getPayMerchantCardOrderUrl
     * @Description: TODO 第一步积分支付
     * @return String    返回类型
     * @return serviceUrl} act=payMerchantCardOrder
     * @throws
     */
    public static String getPayMerchantCardOrderUrl() {
        return serviceUrl + "act=payMerchantCardOrder";
    }

    /**
     * @Title: getPayMerchantCardOrderSuccessUrl
     * @Description: TODO 第三方支付
     * @return String    返回类型
     * @return serviceUrl} act=payMerchantCardOrderSuccess
     * @throws
     */
    public static String getPayMerchantCardOrderSuccessUrl() {
        return serviceUrl + "act=payMerchantCardOrderSuccess";
    }

    /**
     * @Title: getSearchCardOrderListUrl
     * @Description: TODO 查询会员卡
     * @return String    返回类型
     * @return serviceUrl} act=searchCardOrderList
     * @throws
     */
    public static String getSearchCardOrderListUrl() {
        return serviceUrl + "act=searchCardOrderList";
    }

    /**
     * @Title: getCancelMerchantCardOrderUrl
     * @Description: TODO 取消会员卡预约订单
     * @return String    返回类型
     * @return serviceUrl} act=cancalMerchantCardOrder
     * @throws
     */
    public static String getCancelMerchantCardOrderUrl() {
        // The act value is spelled "cancalMerchantCardOrder" as written.
        return serviceUrl + "act=cancalMerchantCardOrder";
    }

    /**
     * @Title: getMemberCardUrListUrl
     * @Description: TODO网上抵用券
     * @return String    返回类型
     * @return serviceUrl} act=getMemberCardUrList
     * @throws
     */
    public static String getMemberCardUrListUrl() {
        // getMemberCardUrList, getMemberMCardList and getMemberCardList in the getters below are
        // three distinct act values with overlapping descriptions.
        return serviceUrl + "act=getMemberCardUrList";
    }

    /**
     * @Title: getMemberVCardUrListUrl
     * @Description: TODO 网上实体券
     * @return String    返回类型
     * @return serviceUrl} act=getMemberVCardUrList
     * @throws
     */
    public static String getMemberVCardUrListUrl() {
        return serviceUrl + "act=getMemberVCardUrList";
    }

    /**
     * @Title: getAddMerchantCardReviewUrl
     * @Description: TODO 商家评论
     * @return String    返回类型
     * @return serviceUrl} act=addMerchantCardReview
     * @throws
     */
    public static String getAddMerchantCardReviewUrl() {
        return serviceUrl + "act=addMerchantCardReview";
    }

    /**
     * @Title: getMerchantCardComboListUrl
     * @Description: TODO 获取会员组合卡
     * @return String    返回类型
     * @return serviceUrl} act=getMerchantCardComboList
     * @throws
     */
    public static String getMerchantCardComboListUrl() {
        return serviceUrl + "act=getMerchantCardComboList";
    }

    /**
     * @Title: getMerchantCardComboOrderMemberListUrl
     * @Description: TODO 更换会员组合卡选择会员列表
     * @return String    返回类型
     * @return serviceUrl} act=getMerchantCardComboOrdreMemberList
     * @throws
     */
    public static String getMerchantCardComboOrderMemberListUrl() {
        // The act value contains "Ordre" as written, not "Order".
        return serviceUrl + "act=getMerchantCardComboOrdreMemberList";
    }

    /**
     * @Title: getRequestBorrowCardUrl
     * @Description: TODO 借卡申请
     * @return String    返回类型
     * @return serviceUrl} act=requestBorrowCard
     * @throws
     */
    public static String getRequestBorrowCardUrl() {
        return serviceUrl + "act=requestBorrowCard";
    }

    /**
     * @Title: getCardTakeBackUrl
     * @Description: TODO 商家收回会员卡
     * @return String    返回类型
     * @return serviceUrl} act=cardTakeBack
     * @throws
     */
    public static String getCardTakeBackUrl() {
        return serviceUrl + "act=cardTakeBack";
    }

    /**
     * @Title: getMerchantCardRefundMemberListUrl
     * @Description: TODO 获取退卡列表
     * @return String    返回类型
     * @return serviceUrl} act=getMerchantCardRefundMemberList
     * @throws
     */
    public static String getMerchantCardRefundMemberListUrl() {
        return serviceUrl + "act=getMerchantCardRefundMemberList";
    }

    /**
     * @Title: getAppMerchantCardRefundUrl
     * @Description: TODO 会员退卡
     * @return String    返回类型
     * @return serviceUrl} act=appMerchantCardRefund
     * @throws
     */
    public static String getAppMerchantCardRefundUrl() {
        return serviceUrl + "act=appMerchantCardRefund";
    }

    /**
     * @Title: getCancelledCardUrl
     * @Description: TODO 取消外借卡申请
     * @return String    返回类型
     * @return serviceUrl} act=cancelledCard
     * @throws
     */
    public static String getCancelledCardUrl() {
        return serviceUrl + "act=cancelledCard";
    }

    /**
     * @Title: getMerchantCardRefundMoneyUrl
     * @Description: TODO 计算会员卡退卡金额
     * @return String    返回类型
     * @return serviceUrl} act=getMerchantCardRefundMoney
     * @throws
     */
    public static String getMerchantCardRefundMoneyUrl() {
        return serviceUrl + "act=getMerchantCardRefundMoney";
    }

    /**
     * @Title: getBorrowCardLendListUrl
     * @Description: TODO 借卡列表 act=getBorrowCardLendList
     * @return String    返回类型
     * @return serviceUrl}
     * @throws
     */
    public static String getBorrowCardLendListUrl() {
        return serviceUrl + "act=getBorrowCardLendList";
    }

    /**
     * @Title: getCardLendInfoUrl
     * @Description: TODO 申请信息
     * @return String    返回类型
     * @return serviceUrl} act=cardLendInfo
     * @throws
     */
    public static String getCardLendInfoUrl() {
        return serviceUrl + "act=cardLendInfo";
    }

    /**
     * @Title: getResponseBorrowCardUrl
     * @Description: TODO 商家响应借卡
     * @return String    返回类型
     * @return serviceUrl} act=responseBorrowCard
     * @throws
     */
    public static String getResponseBorrowCardUrl() {
        return serviceUrl + "act=responseBorrowCard";
    }

    /**
     * @Title: getCardCouponsCodeUrl
     * @Description: TODO 参与折扣码验证
     * @return String    返回类型
     * @return serviceUrl} act=requestCardCouponsCode
     * @throws
     */
    public static String getCardCouponsCodeUrl() {
        return serviceUrl + "act=requestCardCouponsCode";
    }

    /**
     * @Title: getMerchantCardLevelListUrl
     * @Description: TODO 查询商家所有会员卡信息
     * @return String    返回类型
     * @return serviceUrl} act=getMerchantCardLevelList
     * @throws
     */
    public static String getMerchantCardLevelListUrl() {
        return serviceUrl + "act=getMerchantCardLevelList";
    }

    /**
     * @Title: getMerchantScoreProductListUrl
     * @Description: TODO 查询该商家积分商品列表
     * @return String    返回类型
     * @return serviceUrl} act=getMerchantScoreProductListApp
     * @throws
     */
    public static String getMerchantScoreProductListUrl() {
        return serviceUrl + "act=getMerchantScoreProductListApp";
    }

    /**
     * @Title: getMerchantScoreProductDetailUrl
     * @Description: TODO 兑换详情
     * @return String    返回类型
     * @return serviceUrl} act=getMerchantScoreProductDetailApp
     * @throws
     */
    public static String getMerchantScoreProductDetailUrl() {
        return serviceUrl + "act=getMerchantScoreProductDetailApp";
    }

    /**
     * @Title: getMerchantScoreFlowListUrl
     * @Description: TODO 查询商家积分流水
     * @return String    返回类型
     * @return serviceUrl} act=getMerchantScoreFlowListApp
     * @throws
     */
    public static String getMerchantScoreFlowListUrl() {
        return serviceUrl + "act=getMerchantScoreFlowListApp";
    }

    /**
     * @Title: getScoreExchangeMerchantScoreInfoUrl
     * @Description: TODO 兑换会员卡信息
     * @return String    返回类型
     * @return serviceUrl} act=reuqestScoreExchangeMerchantScoreInfo
     * @throws
     */
    public static String getScoreExchangeMerchantScoreInfoUrl() {
        // The act value begins with "reuqest" as written.
        return serviceUrl + "act=reuqestScoreExchangeMerchantScoreInfo";
    }

    /**
     * @Title: getHoldCardFriendUrl
     * @Description: TODO 查询持卡好友
     * @return String    返回类型
     * @return serviceUrl} act=queryHoldCardFriend
     * @throws
     */
    public static String getHoldCardFriendUrl() {
        return serviceUrl + "act=queryHoldCardFriend";
    }

    /**
     * @Title: getClientErrorUrl
     * @Description: TODO 客户端错误日志
     * @return String    返回类型
     * @return serviceUrl} act=clientError
     * @throws
     */
    public static String getClientErrorUrl() {
        return serviceUrl + "act=clientError";
    }

    /**
     * @Title: getUploadPhotoApplyUrl
     * @Description: TODO 上传照片申请
     * @return String    返回类型
     * @return serviceUrl} act=requestUploadPhotoApply
     * @throws
     */
    public static String getUploadPhotoApplyUrl() throws JSONException {
        return serviceUrl + "act=requestUploadPhotoApply";
    }

    /**
     * @Title: getUploadMemberHeadPortraitUrl
     * @Description: TODO 上传头像
     * @return String    返回类型
     * @return serviceUrl} act=uploadMemberHeadPortrait
     * @throws
     */
    public static String getUploadMemberHeadPortraitUrl() throws JSONException {
        // getMobileUploadPhotoUrl has the same description but uses the act mobileuploadPhoto, so
        // the two are separate actions.
        return serviceUrl + "act=uploadMemberHeadPortrait";
    }

    /**
     * @Title: getRefundApplyUrl
     * @Description: TODO 申请退款/换货
     * @return String    返回类型
     * @return serviceUrl} act=requestRefundApply
     * @throws
     */
    public static String getRefundApplyUrl() {
        return serviceUrl + "act=requestRefundApply";
    }

    /**
     * @Title: getCancelApplyUrl
     * @Description: TODO 取消申请
     * @return String    返回类型
     * @return serviceUrl} act=requestCancelApply
     * @throws
     */
    public static String getCancelApplyUrl() {
        return serviceUrl + "act=requestCancelApply";
    }

    /**
     * @Title: getGoodsOrderCountUrl
     * @Description: TODO 查询商品订单数
     * @return String    返回类型
     * @return serviceUrl} act=requestGoodsOrderCount
     * @throws
     */
    public static String getGoodsOrderCountUrl() {
        return serviceUrl + "act=requestGoodsOrderCount";
    }

    public static String getReturnGoodsInfoUrl(){
        return serviceUrl + "act=requestReturnGoodsInfo";
    }
    /**
     * @Title: getOrderWeileHelpUrl
     * @Description: TODO 查询拼单商品订单退货记录
     * @return String    返回类型
     * @return serviceUrl} act=requestOrderWeileHelp
     * @throws
     */
    public static String getOrderWeileHelpUrl() {
        return serviceUrl + "act=requestOrderWeileHelp";
    }

    /**
     * @Title: getMemberCouponListUrl
     * @Description: TODO 我的优惠券列表
     * @return String    返回类型
     * @return serviceUrl} act=getMemberCouponList
     * @throws
     */
    public static String getMemberCouponListUrl() {
        // getMyVouchersUrl also describes a coupon list but uses requestMyVouchers. Choose the
        // getter by act value.
        return serviceUrl + "act=getMemberCouponList";
    }

    /**
     * @Title: getMemberCashCouponListUrl
     * @Description: TODO 实体券
     * @return String    返回类型
     * @return serviceUrl} act=getMemberCashCouponList
     * @throws
     */
    public static String getMemberCashCouponListUrl() {
        return serviceUrl + "act=getMemberCashCouponList";
    }

    /**
     * @Title: getMemberMCardListUrl
     * @Description: TODO 获取用户网上抵用券
     * @return String    返回类型
     * @return serviceUrl} act=getMemberMCardList
     * @throws
     */
    public static String getMemberMCardListUrl() {
        return serviceUrl + "act=getMemberMCardList";
    }

    /**
     * @Title: getMemberVCardListUrl
     * @Description: TODO 获取用户网上实体券
     * @return String    返回类型
     * @return serviceUrl} act=getMemberVCardList
     * @throws
     */
    public static String getMemberVCardListUrl() {
        return serviceUrl + "act=getMemberVCardList";
    }

    /**
     * @Title: getUseMerchantCashCouponUrl
     * @Description: TODO 根据用户ID获取用户可以使用的实体券列表
     * @return String    返回类型
     * @return serviceUrl} act=useMerchantCashCoupon
     * @throws
     */
    public static String getUseMerchantCashCouponUrl() {
        return serviceUrl + "act=useMerchantCashCoupon";
    }

    /**
     * @Title: getVCardUrl
     * @Description: TODO 获取网上实体券
     * @return String    返回类型
     * @return serviceUrl} act=getVCard
     * @throws
     */
    public static String getVCardUrl() {
        return serviceUrl + "act=getVCard";
    }

    /**
     * @Title: getMemberVCardUrl
     * @Description: TODO 用户获取网上实体券
     * @return String    返回类型
     * @return serviceUrl} act=getMemberVCard
     * @throws
     */
    public static String getMemberVCardUrl() {
        return serviceUrl + "act=getMemberVCard";
    }

    /**
     * @Title: getCardUrl
     * @Description: TODO 网上抵用券
     * @return String    返回类型
     * @return serviceUrl} act=getCard
     * @throws
     */
    public static String getCardUrl() {
        return serviceUrl + "act=getCard";
    }

    /**
     * @Title: getMemberCardUrl
     * @Description: TODO 用户获取网上抵用券
     * @return String    返回类型
     * @return serviceUrl} act=getMemberCard
     * @throws
     */
    public static String getMemberCardUrl() {
        return serviceUrl + "act=getMemberCard";
    }

    /**
     * @Title: getCashCouponUrl
     * @Description: TODO 免费领取实体券
     * @return String    返回类型
     * @return serviceUrl} act=getCashCoupon
     * @throws
     */
    public static String getCashCouponUrl() {
        return serviceUrl + "act=getCashCoupon";
    }

    /**
     * @Title: getMemberCashCouponUrl
     * @Description: TODO 用户免费领取实体券
     * @return String    返回类型
     * @return serviceUrl} act=getMemberCashCoupon
     * @throws
     */
    public static String getMemberCashCouponUrl() {
        return serviceUrl + "act=getMemberCashCoupon";
    }

    /**
     * @Title: getCouponUrl
     * @Description: TODO 抵用券
     * @return String    返回类型
     * @return serviceUrl} act=getCoupon
     * @throws
     */
    public static String getCouponUrl() {
        return serviceUrl + "act=getCoupon";
    }

    /**
     * @Title: getMemberCouponUrl
     * @Description: TODO 用户免费领取抵用券
     * @return String    返回类型
     * @return serviceUrl} act=getMemberCoupon
     * @throws
     */
    public static String getMemberCouponUrl() {
        return serviceUrl + "act=getMemberCoupon";
    }

    /**
     * @Title: getUseMerchantCouponUrl
     * @Description: TODO 会员使用抵用券
     * @return String    返回类型
     * @return serviceUrl} act=useMerchantCoupon
     * @throws
     */
    public static String getUseMerchantCouponUrl() {
        return serviceUrl + "act=useMerchantCoupon";
    }

    /**
     * @Title: getUseMerchantCardUrl
     * @Description: TODO 会员使用网上抵用券
     * @return String    返回类型
     * @return serviceUrl} act=useMerchantCard
     * @throws
     */
    public static String getUseMerchantCardUrl() {
        return serviceUrl + "act=useMerchantCard";
    }

    /**
     * @Title: getMenuUseMerchantVCardUrl
     * @Description: TODO 会员使用网上实体券
     * @return String    返回类型
     * @return serviceUrl} act=menuUseMerchantVcard
     * @throws
     */
    public static String getMenuUseMerchantVCardUrl() {
        // The act ends in "Vcard" with a lower-case c, unlike the method name.
        return serviceUrl + "act=menuUseMerchantVcard";
    }

    /**
     * @Title: getReceiveMerchantCouponUrl
     * @Description: TODO 会员领取优惠券
     * @return String    返回类型
     * @return serviceUrl} act=receiveMerchantCoupon
     * @throws
     */
    public static String getReceiveMerchantCouponUrl() {
        return serviceUrl + "act=receiveMerchantCoupon";
    }

    /**
     * @Title: getReceiveMerchantCardUrl
     * @Description: TODO 会员领取网上抵用券
     * @return String    返回类型
     * @return serviceUrl} act=receiveMerchantCard
     * @throws
     */
    public static String getReceiveMerchantCardUrl() {
        return serviceUrl + "act=receiveMerchantCard";
    }

    /**
     * @Title: getBindPhoneNoUrl
     * @Description: TODO 第三方注册绑定手机号
     * @return String    返回类型
     * @return serviceUrl} act=bindPhoneNo
     * @throws
     */
    public static String getBindPhoneNoUrl() {
        return serviceUrl + "act=bindPhoneNo";
    }

    /**
     * @Title: getImUserInfoUrl
     * @Description: TODO 获取用户信息
     * @return String    返回类型
     * @return serviceUrl} act=getImUserInfo
     * @throws
     */
    public static String getImUserInfoUrl() {
        return serviceUrl + "act=getImUserInfo";
    }

    /**
     * @Title: getAddMemberBlockUrl
     * @Description: TODO 添加屏蔽成员
     * @return String    返回类型
     * @return serviceUrl} act=addMemberBlock
     * @throws
     */
    public static String getAddMemberBlockUrl() {
        return serviceUrl + "act=addMemberBlock";
    }

    /**
     * @Title: getMemberBlockListUrl
     * @Description: TODO 获取屏蔽成员列表
     * @return String    返回类型
     * @return serviceUrl} act=getMemberBlockList
     * @throws
     */
    public static String getMemberBlockListUrl() {
        return serviceUrl + "act=getMemberBlockList";
    }

    /**
     * @Title: getDeleteMemberBlockUrl
     * @Description: TODO 删除屏蔽成员
     * @return String    返回类型
     * @return serviceUrl} act=deleteMemberBlock
     * @throws
     */
    public static String getDeleteMemberBlockUrl() {
        return serviceUrl + "act=deleteMemberBlock";
    }

    /**
     * @Title: getDiscussionGroupListUrl
     * @Description: TODO 获取讨论组列表
     * @return String    返回类型
     * @return serviceUrl} act=getDiscussionGroupList
     * @throws
     */
    public static String getDiscussionGroupListUrl() {
        return serviceUrl + "act=getDiscussionGroupList";
    }

    /**
     * @Title: getDiscussionGroupInfoUrl
     * @Description: TODO 获取讨论组信息
     * @return String    返回类型
     * @return serviceUrl} act=getDiscussionGroupInfo
     * @throws
     */
    public static String getDiscussionGroupInfoUrl() {
        return serviceUrl + "act=getDiscussionGroupInfo";
    }

    /**
     * @Title: getCreateDiscussionGroupUrl
     * @Description: TODO 创建讨论组
     * @return String    返回类型
     * @return serviceUrl} act=createDiscussionGroup
     * @throws
     */
    public static String getCreateDiscussionGroupUrl() {
        return serviceUrl + "act=createDiscussionGroup";
    }

    /**
     * @Title: getInvitationMemberForDiscussionGroupUrl
     * @Description: TODO 增加讨论组成员
     * @return String    返回类型
     * @return serviceUrl} act=invitationMemberForDiscussionGroup
     * @throws
     */
    public static String getInvitationMemberForDiscussionGroupUrl() {
        return serviceUrl + "act=invitationMemberForDiscussionGroup";
    }

    /**
     * @Title: getUpdateDiscussionGroupUrl
     * @Description: TODO 修改群Q名
     * @return String    返回类型
     * @return serviceUrl} act=updateDiscussionGroup
     * @throws
     */
    public static String getUpdateDiscussionGroupUrl() {
        return serviceUrl + "act=updateDiscussionGroup";
    }

    /**
     * @Title: getExitDiscussionGroupUrl
     * @Description: TODO 退出群Q
     * @return String    返回类型
     * @return serviceUrl} act=exitDiscussionGroup
     * @throws
     */
    public static String getExitDiscussionGroupUrl() {
        return serviceUrl + "act=exitDiscussionGroup";
    }

    /**
     * @Title: getMemberInfoUrl
     * @Description: TODO 获取群Q成员信息
     * @return String    返回类型
     * @return serviceUrl} act=getMemberInfo
     * @throws
     */
    public static String getMemberInfoUrl() {
        return serviceUrl + "act=getMemberInfo";
    }

    /**
     * @Title: getMyInfoUrl
     * @Description: TODO 获取我的信息
     * @return String    返回类型
     * @return serviceUrl} act=getMyInfo
     * @throws
     */
    public static String getMyInfoUrl() {
        return serviceUrl + "act=getMyInfo";
    }

    /**
     * @Title: getSetBackgroundUrl
     * @Description: TODO 更新背景
     * @return String    返回类型
     * @return serviceUrl} act=setBackground
     * @throws
     */
    public static String getSetBackgroundUrl() {
        return serviceUrl + "act=setBackground";
    }

    /**
     * @Title: getAllVisibleDynamicsByMemberIdUrl
     * @Description: TODO 获取所有可见的心情
     * @return String    返回类型
     * @return serviceUrl} act=getAllVisibleDynamicsByMemberId
     * @throws
     */
    public static String getAllVisibleDynamicsByMemberIdUrl() {
        return serviceUrl + "act=getAllVisibleDynamicsByMemberId";
    }

    /**
     * @Title: getDynamicsByMemberIdUrl
     * @Description: TODO 获取我和朋友的心情
     * @return String    返回类型
     * @return serviceUrl} act=getDynamicsByMemberId
     * @throws
     */
    public static String getDynamicsByMemberIdUrl() {
        return serviceUrl + "act=getDynamicsByMemberId";
    }

    /**
     * @Title: getMyDynamicsUrl
     * @Description: TODO 获取我的心情
     * @return String    返回类型
     * @return serviceUrl} act=getMyDynamics
     * @throws
     */
    public static String getMyDynamicsUrl() {
        return serviceUrl + "act=getMyDynamics";
    }

    /**
     * @Title: getDynamicUrl
     * @Description: TODO 获取心情详情
     * @return String    返回类型
     * @return serviceUrl} act=getDynamic
     * @throws
     */
    public static String getDynamicUrl() {
        return serviceUrl + "act=getDynamic";
    }

    /**
     * @Title: getCommentsByDynamicIdUrl
     * @Description: TODO 获取该心情评论列表
     * @return String    返回类型
     * @return serviceUrl} act=getCommentsByDynamicId
     * @throws
     */
    public static String getCommentsByDynamicIdUrl() {
        return serviceUrl + "act=getCommentsByDynamicId";
    }

    /**
     * @Title: getAddDynamicUrl
     * @Description: TODO 发表心情
     * @return String    返回类型
     * @return serviceUrl} act=addDynamic
     * @throws
     */
    public static String getAddDynamicUrl() {
        return serviceUrl + "act=addDynamic";
    }

    /**
     * @Title: getRemoveDynamicUrl
     * @Description: TODO 删除心情
     * @return String    返回类型
     * @return serviceUrl} act=removeDynamic
     * @throws
     */
    public static String getRemoveDynamicUrl() {
        return serviceUrl + "act=removeDynamic";
    }

    /**
     * @Title: getCommentDynamicUrl
     * @Description: TODO 评论心情
     * @return String    返回类型
     * @return serviceUrl} act=commentDynamic
     * @throws
     */
    public static String getCommentDynamicUrl() {
        return serviceUrl + "act=commentDynamic";
    }

    /**
     * @Title: getReplyCommentUrl
     * @Description: TODO 回复评论
     * @return String    返回类型
     * @return serviceUrl} act=replyComment
     * @throws
     */
    public static String getReplyCommentUrl() {
        return serviceUrl + "act=replyComment";
    }

    /**
     * @Title: getRemoveCommentUrl
     * @Description: TODO 删除评论
     * @return String    返回类型
     * @return serviceUrl} act=removeComment
     * @throws
     */
    public static String getRemoveCommentUrl() {
        return serviceUrl + "act=removeComment";
    }

    /**
     * @Title: getMyCommentsUrl
     * @Description: TODO 获取我的评论
     * @return String    返回类型
     * @return serviceUrl} act=getMyComments
     * @throws
     */
    public static String getMyCommentsUrl() {
        return serviceUrl + "act=getMyComments";
    }

    /**
     * @Title: getCommentsForMeUrl
     * @Description: TODO 获取给我的评论
     * @return String    返回类型
     * @return serviceUrl} act=getCommentsForMe
     * @throws
     */
    public static String getCommentsForMeUrl() {
        return serviceUrl + "act=getCommentsForMe";
    }

    /**
     * @Title: getLatestDynamicUrl
     * @Description: TODO 获取最新心情
     * @return String    返回类型
     * @return serviceUrl} act=getLatestDynamic
     * @throws
     */
    public static String getLatestDynamicUrl() {
        return serviceUrl + "act=getLatestDynamic";
    }

    /**
     * @Title: getMessageImageInfoUrl
     * @Description: TODO 得到消息图文信息
     * @return String    返回类型
     * @return serviceUrl} act=getMessageImageInfo
     * @throws
     */
    public static String getMessageImageInfoUrl() {
        return serviceUrl + "act=getMessageImageInfo";
    }

    /**
     * @Title: getReceiveGiveCouponUrl
     * @Description: TODO 赠送好友抵用券
     * @return String    返回类型
     * @return serviceUrl} act=receiveGiveCoupon
     * @throws
     */
    public static String getReceiveGiveCouponUrl() {
        return serviceUrl + "act=receiveGiveCoupon";
    }

    /**
     * @Title: getCardTempListUrl
     * @Description: TODO 查询预约记录
     * @return String    返回类型
     * @return serviceUrl} act=getCardTempList
     * @throws
     */
    public static String getCardTempListUrl() {
        return serviceUrl + "act=getCardTempList";
    }

    /**
     * @Title: getMerchantCardOrderCountUrl
     * @Description: TODO查询预约记录组合订单数
     * @return String    返回类型
     * @return serviceUrl} act=getMerchantCardOrderCount
     * @throws
     */
    public static String getMerchantCardOrderCountUrl() {
        return serviceUrl + "act=getMerchantCardOrderCount";
    }

    /**
     * @Title: getDeleteMerchantCouponUrl
     * @Description: TODO 删除优惠券
     * @return String    返回类型
     * @return serviceUrl} act=deleteMerchantCoupon
     * @throws
     */
    public static String getDeleteMerchantCouponUrl() {
        return serviceUrl + "act=deleteMerchantCoupon";
    }

    /**
     * @Title: getDeleteMerchantCashCouponUrl
     * @Description: TODO 删除实体券
     * @return String    返回类型
     * @return serviceUrl} act=deleteMerchantCashCoupon
     * @throws
     */
    public static String getDeleteMerchantCashCouponUrl() {
        return serviceUrl + "act=deleteMerchantCashCoupon";
    }

    /**
     * @Title: getUserMessageListUrl
     * @Description: TODO 获取用户消息列表
     * @return String    返回类型
     * @return serviceUrl} act=getUserMessageList
     * @throws
     */
    public static String getUserMessageListUrl() {
        return serviceUrl + "act=getUserMessageList";
    }

    /**
     * @Title: getSystemMessageListUrl
     * @Description: TODO 获取系统消息列表
     * @return String    返回类型
     * @return serviceUrl} act=getSystemMessageList
     * @throws
     */
    public static String getSystemMessageListUrl() {
        return serviceUrl + "act=getSystemMessageList";
    }

    /**
     * @Title: getJudgeMerchantCardReviewUrl
     * @Description: TODO 被评论列表有用
     * @return String    返回类型
     * @return serviceUrl} act=judgeMerchantCardReview
     * @throws
     */
    public static String getJudgeMerchantCardReviewUrl() {
        return serviceUrl + "act=judgeMerchantCardReview";
    }

    /**
     * @Title: getSysMessageUrl
     * @Description: TODO 获取自定义消息列表
     * @return String    返回类型
     * @return serviceUrl} act=getSysMessage
     * @throws
     */
    public static String getSysMessageUrl() {
        return serviceUrl + "act=getSysMessage";
    }

    /**
     * @Title: getDelUserMessageListUrl
     * @Description: TODO 删除用户消息
     * @return String    返回类型
     * @return serviceUrl} act=delUserMessageList
     * @throws
     */
    public static String getDelUserMessageListUrl() {
        return serviceUrl + "act=delUserMessageList";
    }

    /**
     * @Title: getAddMerchantComplaintUrl
     * @Description: TODO 添加投诉建议
     * @return String    返回类型
     * @return serviceUrl} act=addMerchantComplaint
     * @throws
     */
    public static String getAddMerchantComplaintUrl() {
        return serviceUrl + "act=addMerchantComplaint";
    }

    /**
     * @Title: getMerchantComplaintUrl
     * @Description: TODO 查询投诉建议
     * @return String    返回类型
     * @return serviceUrl} act=getMerchantComplaint
     * @throws
     */
    public static String getMerchantComplaintUrl() {
        return serviceUrl + "act=getMerchantComplaint";
    }

    /**
     * @Title: getCancelMerchantComplaintUrl
     * @Description: TODO 作废投诉建议
     * @return String    返回类型
     * @return serviceUrl} act=cancelMerchantComplaint
     * @throws
     */
    public static String getCancelMerchantComplaintUrl() {
        return serviceUrl + "act=cancelMerchantComplaint";
    }

    /**
     * @Title: getQuestionListUrl
     * @Description: TODO 抽奖问题列表
     * @return String    返回类型
     * @return serviceUrl} act=inquireQuestionList
     * @throws
     */
    public static String getQuestionListUrl() {
        return serviceUrl + "act=inquireQuestionList";
    }

    /**
     * @Title: getCommitAnswerUrl
     * @Description: TODO 提交抽奖问题
     * @return String    返回类型
     * @return serviceUrl} act=inquireCommitAnswer
     * @throws
     */
    public static String getCommitAnswerUrl() {
        return serviceUrl + "act=inquireCommitAnswer";
    }

    /**
     * 会员签到
     *
     * @return
     */
    public static String getMemberSignUrl() {
        return serviceUrl+ "act=requestMemberSign";
    }

    /**
     * 签到填写表单
     *
     * @return
     */
    public static String getMemberSignFillUrl() {
        return serviceUrl + "act=requestMemberSignFill";
    }

    /**
     * 签到列表
     *
     * @return
     */
    public static String getMemberSignListUrl() {
        return serviceUrl + "act=requestMemberSignList";
    }

    /**
     * @Title: getImLoginUrl
     * @Description: TODO 实时通信登录
     * @return String    返回类型
     * @return serviceUrl} act=imLogin
     * @throws
     */
    public static String getImLoginUrl() {
        return serviceUrl + "act=imLogin";
    }

    /**
     * @Title: getFindUserUrl
     * @Description: TODO 查找朋友
     * @return String    返回类型
     * @return serviceUrl} act=findUser
     * @throws
     */
    public static String getFindUserUrl() {
        return serviceUrl + "act=findUser";
    }

    /**
     * @Title: getAddFriendRequestUrl
     * @Description: TODO 添加朋友请求
     * @return String    返回类型
     * @return serviceUrl} act=addFriendRequest
     * @throws
     */
    public static String getAddFriendRequestUrl() {
        return serviceUrl + "act=addFriendRequest";
    }

    /**
     * @Title: getAddFriendResponseUrl
     * @Description: TODO 添加朋友回应
     * @return String    返回类型
     * @return serviceUrl} act=addFriendResponse
     * @throws
     */
    public static String getAddFriendResponseUrl() {
        return serviceUrl + "act=addFriendResponse";
    }

    /**
     * @Title: getFriendGroupListUrl
     * @Description: TODO 好友列表
     * @return String    返回类型
     * @return serviceUrl} act=getFriendGroupList
     * @throws
     */
    public static String getFriendGroupListUrl() {
        return serviceUrl + "act=getFriendGroupList";
    }

    /**
     * @Title: getDeleteImFriendUrl
     * @Description: TODO 删除好友
     * @return String    返回类型
     * @return serviceUrl} act=deleteImFriend
     * @throws
     */
    public static String getDeleteImFriendUrl() {
        return serviceUrl + "act=deleteImFriend";
    }

    /**
     * @Title: getFriendRemarkSettingUrl
     * @Description: TODO 编辑好友昵称
     * @return String    返回类型
     * @return serviceUrl} act=friendRemarkSetting
     * @throws
     */
    public static String getFriendRemarkSettingUrl() {
        return serviceUrl + "act=friendRemarkSetting";
    }

    /**
     * @Title: getBindRecommendNoUrl
     * @Description: TODO 绑定推荐码
     * @return String    返回类型
     * @return serviceUrl} act=bindRecommendNo
     * @throws
     */
    public static String getBindRecommendNoUrl() {
        return serviceUrl + "act=bindRecommendNo";
    }

    /**
     * @Title: getConfirmScoreOrderUrl
     * @Description: TODO 创建积分流量订单
     * @return String    返回类型
     * @return serviceUrl} act=confirmScoreOrder
     * @throws
     */
    public static String getConfirmScoreOrderUrl() {
        // getCreateScoreOrderUrl has the same description but uses the act createScoreOrder, which
        // is a separate action.
        return serviceUrl + "act=confirmScoreOrder";
    }

    /**
     * @Title: getMemberScoreOrderStatisticsUrl
     * @Description: TODO 订单统计
     * @return String    返回类型
     * @return serviceUrl} act=getMemberScoreOrderStatistics
     * @throws
     */
    public static String getMemberScoreOrderStatisticsUrl() {
        return serviceUrl + "act=getMemberScoreOrderStatistics";
    }

    /**
     * @Title: getScoreMobileChargeListUrl
     * @Description: TODO 自动充值列表
     * @return String    返回类型
     * @return serviceUrl} act=getScoreMobileChargeList
     * @throws
     */
    public static String getScoreMobileChargeListUrl() {
        return serviceUrl + "act=getScoreMobileChargeList";
    }



    /**
     * @Title: getShareMarketingUrl
     * @Description: TODO参加活动或分享活动地址
     * @return String    返回类型
     * @return serviceUrl} act=shareMarketing
     * @throws
     */
    public static String getShareMarketingUrl() throws JSONException {
        return serviceUrl + "act=shareMarketing";
    }

    /**
     * @Title: getMarketingListUrl
     * @Description: TODO活动列表
     * @return String    返回类型
     * @return serviceUrl} act=getMarketingList
     * @throws
     */
    public static String getMarketingListUrl() throws JSONException {
        // getMarketingListPageUrl uses the act marketingList, which is not this getMarketingList
        // action.
        return serviceUrl + "act=getMarketingList";
    }

    /**
     * @Title: getMarketingDetailUrl
     * @Description: TODO活动详情
     * @return String    返回类型
     * @return serviceUrl} act=getMarketingDetail
     * @throws
     */
    public static String getMarketingDetailUrl() throws JSONException {
        return serviceUrl + "act=getMarketingDetail";
    }

    /**
     * @Title: getMyCommissionUrl
     * @Description: TODO我的赚钱
     * @return String    返回类型
     * @return serviceUrl} act=getMyCommission
     * @throws
     */
    public static String getMyCommissionUrl() {
        return serviceUrl+ "act=getMyCommission";
    }

    /**
     * @Title: getMyCommissionDetailUrl
     * @Description: TODO钱包详情
     * @return String    返回类型
     * @return serviceUrl} act=getMyCommissionDetail
     * @throws
     */
    public static String getMyCommissionDetailUrl() {
        return serviceUrl + "act=getMyCommissionDetail";
    }

    /**
     * @Title: getMoneyDetailUrl
     * @Description: TODO钱包明细
     * @return String    返回类型
     * @return serviceUrl} act=getMoneyDetail
     * @throws
     */
    public static String getMoneyDetailUrl() {
        return serviceUrl + "act=getMoneyDetail";
    }

    /**
     * @Title: getUserAmountFreeUpdateUrl
     * @Description: TODO充值提现
     * @return String    返回类型
     * @return serviceUrl} act=userAmountFreeUpdate
     * @throws
     */
    public static String getUserAmountFreeUpdateUrl() {
        return serviceUrl + "act=userAmountFreeUpdate";
    }

    /**
     * @Title: getQueryMemberAmountFreeUrl
     * @Description: TODO查询可用余额
     * @return String    返回类型
     * @return serviceUrl} act=queryMemberAmountFree
     * @throws
     */
    public static String getQueryMemberAmountFreeUrl() {
        return  serviceUrl + "act=queryMemberAmountFree";
    }

    /**
     * @Title: getMyKabawListUrl
     * @Description: TODO获取我卡包数量
     * @return String    返回类型
     * @return serviceUrl} act=getMyKabawList
     * @throws
     */
    public static String getMyKabawListUrl() {
        return serviceUrl + "act=getMyKabawList";
    }

    /**
     * @Title: getMyKabawMerchantListUrl
     * @Description: TODO根据类别查询我的卡包中的商家
     * @return String    返回类型
     * @return serviceUrl} act=getMyKabawMerchantList
     * @throws
     */
    public static String getMyKabawMerchantListUrl() {
        return serviceUrl + "act=getMyKabawMerchantList";
    }

    /**
     * @Title: getDelUnusableCouponUrl
     * @Description: TODO批量删除不可用的抵用券
     * @return String    返回类型
     * @return serviceUrl} act=delUnusableCoupon
     * @throws
     */
    public static String getDelUnusableCouponUrl() {
        return serviceUrl + "act=delUnusableCoupon";
    }

    /**
     * @Title: getNewMessagesForMeUrl
     * @Description: TODO消息
     * @return String    返回类型
     * @return serviceUrl} act=getNewMessagesForMe
     * @throws
     */
    public static String getNewMessagesForMeUrl() {
        return serviceUrl + "act=getNewMessagesForMe";
    }

    /**
     * @Title: getMyVouchersUrl
     * @Description: TODO取得我的优惠券列表
     * @return String    返回类型
     * @return serviceUrl} act=requestMyVouchers
     * @throws
     */
    public static String getMyVouchersUrl() {
        return serviceUrl + "act=requestMyVouchers";
    }

    /**
     * @Title: getDeleteMyVouchersUrl
     * @Description: TODO删除我的优惠券
     * @return String    返回类型
     * @return serviceUrl} act=deleteMyVouchers
     * @throws
     */
    public static String getDeleteMyVouchersUrl() {
        return serviceUrl + "act=deleteMyVouchers";
    }

    /**
     * @Title: getMyVouchersDetailUrl
     * @Description: TODO得到我的优惠券详情
     * @return String    返回类型
     * @return serviceUrl} act=getMyVouchersDetail
     * @throws
     */
    public static String getMyVouchersDetailUrl() {
        return serviceUrl + "act=getMyVouchersDetail";
    }

    /**
     * @Title: getDesignationProductCategoryUrl
     * @Description: TODO根据米米推荐人获取店ID和名称
     * @return String    返回类型
     * @return serviceUrl} act=requestDesignationProductCategory
     * @throws
     */
    public static String getDesignationProductCategoryUrl() {
        return serviceUrl + "act=requestDesignationProductCategory";
    }

    /**
     * @Title: getMemberCardListUrl
     * @Description: TODO根据类别查询商家卡
     * @return String    返回类型
     * @return serviceUrl} act=getMemberCardList
     * @throws
     */
    public static String getMemberCardListUrl() {
        return serviceUrl + "act=getMemberCardList";
    }

    /**
     * @Title: getMyInformationQueryUrl
     * @Description: TODO 查询个人信息
     * @return String    返回类型
     * @return serviceUrl} act=requestMyInfromationQuery
     * @throws
     */
    public static String getMyInformationQueryUrl() throws JSONException {
        // The act value contains "Infromation" as written.
        return serviceUrl + "act=requestMyInfromationQuery";
    }

    /**
     * @Title: getFreightByRegionUrl
     * @Description: TODO根据区域获取运费
     * @return String    返回类型
     * @return serviceUrl} act=getFreightByRegion
     * @throws
     */
    public static String getFreightByRegionUrl() {
        return serviceUrl + "act=getFreightByRegion";
    }

    /**
     * @Title: getMyVouchersByMerchantUrl
     * @Description: TODO根据商家查询我的优惠券
     * @return String    返回类型
     * @return serviceUrl} act=getMyVouchersByMerchant
     * @throws
     */
    public static String getMyVouchersByMerchantUrl() {
        return serviceUrl + "act=getMyVouchersByMerchant";
    }

    /**
     * @Title: getServiceListUrl
     * @Description: TODO根据客服帐号显示相应的手机客服昵称
     * @return String    返回类型
     * @return serviceUrl} act=requestServiceList
     * @throws
     */
    public static String getServiceListUrl() {
        return serviceUrl + "act=requestServiceList";
    }

    ///资讯首页
    public static String getActivityInforUrl() {
        return serviceUrl + "act=getActivityInfor";
    }

    /**
     * @Title: getMobileUploadPhotoUrl
     * @Description: TODO 上传头像
     * @return String    返回类型
     * @return serviceUrl} act=mobileuploadPhoto
     * @throws
     */
    public static String getMobileUploadPhotoUrl() {
        return serviceUrl + "act=mobileuploadPhoto";
    }

    /**
     * @Title: getUpdateAccountAndBindDrawBankUrl
     * @Description: TODO 设置或者修改提现卡
     * @return String    返回类型
     * @return serviceUrl} act=updateAccountAndBindDrawBank
     * @throws
     */
    public static String getUpdateAccountAndBindDrawBankUrl() {
        return serviceUrl + "act=updateAccountAndBindDrawBank";
    }

    /**
     * @Title: getAppMerchantMenuOrderCountUrl
     * @Description: TODO 用户预约预约订单数量统计
     * @return String    返回类型
     * @return serviceUrl} act=getAppMerchantMenuOrderCount
     * @throws
     */
    public static String getAppMerchantMenuOrderCountUrl() {
        return serviceUrl + "act=getAppMerchantMenuOrderCount";
    }

    /**
     * @Title: getApplyOrCancelBackMerchantMenuOrderUrl
     * @Description: TODO 预约退款或者取消退款
     * @return String    返回类型
     * @return serviceUrl} act=applyOrCancelBackMerchantMenuOrder
     * @throws
     */
    public static String getApplyOrCancelBackMerchantMenuOrderUrl() {
        return serviceUrl + "act=applyOrCancelBackMerchantMenuOrder";
    }

    /**
     * @Title: getActivityMerchantListUrl
     * @Description: TODO
     *      商家活动
     * @return String    返回类型
     * @return serviceUrl} act=ActivityMerchantListAction
     * @throws
     */
    public static String getActivityMerchantListUrl() {
        // The act value begins with a capital letter and ends in "Action". Both are part of the
        // name the server receives.
        return serviceUrl + "act=ActivityMerchantListAction";
    }

    /**
     * @Title: getQueryLogFileUploadConfigUrl
     * @Description: TODO 错误日志拉取当前日志上传配置
     * @return String    返回类型
     * @return serviceUrl} act=queryLogFileUploadConfig
     * @throws
     *
     */
    public static String getQueryLogFileUploadConfigUrl() {
        return serviceUrl + "act=queryLogFileUploadConfig";
    }
    /**
     * 营销宝
     */
    public static String getMarketingListPageUrl() {
        return serviceUrl + "act=marketingList";

    }

   /**
    * 我的客户
    */
    public static String getMerchantAroundMerchantUrl() {
        return serviceUrl + "act=getMerchantAroundMerchant";

    }
    /**
     * 参与活动
     */
    public static String getJoinMarketingUrl() {
        return serviceUrl + "act=joinMarketing";
    }

    /**
     * 创建积分流量订单用于服务器内充值,缴费
     */
    public static String getCreateScoreOrderUrl() {
        return serviceUrl + "act=createScoreOrder";
    }

    /**
     * 查看商品订单列表 getMemberScoreOrderList
     */
    public static String getMemberScoreOrderListUrl() {
        return serviceUrl + "act=getMemberScoreOrderList";
    }

    /**
     * 获取商品列表
     */
    public static String getScoreProductListUrl() {

        return serviceUrl + "act=getScoreProductList";
    }

    /**
     * 消息未读数量
     */
    public static String getUnreadAdvCountUrl() {
        return serviceUrl + "act=getUnreadAdvCount";
    }

    /**
     * 查询商品商家信息
     */
    public static String getScoreProductInfoUrl() {
        return  serviceUrl + "act=getScoreProductInfo";

    }

    /**
     * 获取手机充值商家信息
     */
    public static String getScoreMobileRechargeConfigUrl() {
        return  serviceUrl + "act=getScoreMobileRechargeConfig";
    }
    /**
     * 绑定第三方账号
     */
    public static String getBindThirdPartUrl() {
        return serviceUrl + "act=bindThirdPart";

    }
    /**
     * 获取交易验证码
     */
    public static String getSendIdentifyingCodeForTradeCodeUrl() throws JSONException {
        // The act value shares the "Identying" spelling of sendIdentyingCode.
        return serviceUrl + "act=sendIdentyingCodeForTradeCode";
    }
    /**
     * 会员提现获取验证码
     */
    public static String getSendIdentifyingCodeForMemberDrawUrl() throws JSONException {
        return serviceUrl + "act=sendIdentyingCodeForMemberDraw";
    }
    /**
     * 设置提现密码
     */
    public static String getSetAccountPasswordUrl() throws JSONException {
        return serviceUrl + "act=setAccountPassword";
    }
    /**
     * 修改提现密码
     */
    public static String getUpdateAccountPasswordUrl() throws JSONException {
        return serviceUrl + "act=updateAccountPassword";
    }
    /**
     * 修改密码
     */
    public static String getUpdatePasswordUrl() throws JSONException {
        // This is an unsigned action with no arguments. The signed resetPassword in
        // getResetPasswordUrl is a different act.
        return serviceUrl + "act=updatePassword";
    }
    public static String getFeedBackUrl()throws JSONException {
               return serviceUrl + "act=requestFeedBack";
           }

    /**
     * @Title: getHomePageAdListUrl
     * @Description: TODO请求首页广告列表
     * @return String    返回类型
     * @return serviceUrl} act=requestHomePageAdList
     * @throws
     */
    public static String getHomePageAdListUrl()throws JSONException {
        return serviceUrl + "act=requestHomePageAdList";
    }
    /**
     * @Title: getAdDetailInfoUrl
     * @Description: TODO广告详细页面
     * @return String    返回类型
     * @return serviceUrl} act=requestAdDetailInfo
     * @throws
     */
    public static String getAdDetailInfoUrl() throws JSONException {
        return serviceUrl + "act=requestAdDetailInfo";
    }


    public static String getClickAdListUrl()throws JSONException {
        return serviceUrl + "act=inquireClickAdList";
    }


    public static String getUploadAdClickInfoUrl() throws JSONException {
        return serviceUrl + "act=uploadAdClickInfo";
    }

    /**
     * @Title: getShareAdvSuccessUrl
     * @Description: 分享成功
     * @return String    返回类型
     * @return serviceUrl} act=inquireShareAdvSuccess
     * @throws
     */
    public static String getShareAdvSuccessUrl() throws JSONException {
        return serviceUrl + "act=inquireShareAdvSuccess";
    }
    /**
     * 上传首页米米广告点击量
     */
    public static String getUploadHomeAdClickInfoUrl() throws JSONException {
        return serviceUrl + "act=uploadHomeAdClickInfo";
    }
    /**
     * 获取通讯录
     */
    public static String getContactBookUrl() throws JSONException {
        return serviceUrl + "act=requestContactBook";
    }

    /**
     * 获取全部用户信息
     */
    public static String getAllUserUrl() throws JSONException {
        return serviceUrl + "act=requestAllUser";
    }

    /**
     * 获取附近的人
     */
    public static String getMyNearPeopleUrl() throws JSONException {
        return serviceUrl + "act=requestMyNearPeople";
    }
    /**
     * 商品详情
     * @return
     */
    public static String getProductDetailsUrl(){
        return serviceUrl + "act=requestProductDetails";
    }
    /**
     * 米米收藏
     */
    public static String getAdCollectUrl() throws JSONException {
        return serviceUrl + "act=requestAdCollect";
    }
    /**
     * 获取我的收藏是商品列表
     */
    public static String getCollectGoodsListUrl() throws JSONException {
        return serviceUrl + "act=requestCollectGoodsList";
    }

    /**
     * 我的收藏--商家请求
     */
    public static String getMyCollectMerchantListUrl() throws JSONException {
        return serviceUrl + "act=requestMyCollectMerchantList";
    }




    /**
     * 收藏商品
     */
    public static String getGoodsCollectUrl() throws JSONException {
        return serviceUrl + "act=requestGoodsCollect";
    }

    /**
     * 取消商品收藏
     */
    public static String getRemoveCollectGoodsServiceUrl() throws JSONException {
        return serviceUrl + "act=removeCollectGoodsService";
    }

}
