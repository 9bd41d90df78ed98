/*
 * One service of a shop, as an icon address and a name, kept in a mutable bean that travels by
 * Java serialization with a JVM-derived version. Changing the fields breaks older serialized
 * copies.
 */
package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * 商铺提供的一项服务（图标与名称）
 */
@SuppressWarnings("serial")
public class LeShopServiceEntivity implements Serializable {
	private String serviceImageUrl;
	private String serviceName;

	public String getServiceImageUrl() {
		return serviceImageUrl;
	}

	public void setServiceImageUrl(String serviceImageUrl) {
		this.serviceImageUrl = serviceImageUrl;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

}
