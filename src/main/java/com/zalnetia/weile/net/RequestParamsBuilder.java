package com.zalnetia.weile.net;

import com.zalnetia.weile.entity.leshop.LeShopSearchEntity;

/**
 * @ClassName: RequestParamsBuilder
 * @Description: 乐店查询的请求参数, 由 ApiRequestBuilder 生成
 */
public class RequestParamsBuilder {

	/**
	 * 乐店列表请求体
	 */
	public static String buildLeShopSearchRequest(LeShopSearchEntity searchEntity) {
		return ApiRequestBuilder.buildLeShopSearchRequest(searchEntity);
	}

	/**
	 * 乐店查询条件, 作为缓存的键
	 */
	public static String buildLeShopQueryJson(LeShopSearchEntity searchEntity) {
		return ApiRequestBuilder.buildLeShopQueryJson(searchEntity);
	}
}
