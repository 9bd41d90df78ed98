package com.zalnetia.weile.utils;

/** 界面提示文字 */
public class UtilDef {
	/** 打招呼确认框的提示 */
	public static final String TOAST_SEND_GREET = "确定要向TA打招呼吗?";
}
