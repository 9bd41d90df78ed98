package com.zalnetia.weile.net;

/**
 * @ClassName: ResponseInfo
 * @Description: 一次请求的应答: resultCode 和整段应答 JSON
 */
public class ResponseInfo {

	private final int resultCode;
	private final String response;

	public ResponseInfo(int resultCode, String response) {
		this.resultCode = resultCode;
		this.response = response;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResponse() {
		return response;
	}
}
