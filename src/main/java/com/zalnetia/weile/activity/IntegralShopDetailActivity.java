package com.zalnetia.weile.activity;

/**
 * 积分商城商品详情。IntegralCommintOrderActivity 兑换下单成功后置 needReload，详情页据此重新加载库存。
 * Nothing starts this screen and it has no layout; only the flag is used, so only the flag is here.
 */
public class IntegralShopDetailActivity extends BaseActivity {

	/** 兑换成功后置为 true，详情页回到前台时重新加载。 */
	public static boolean needReload = false;
}
