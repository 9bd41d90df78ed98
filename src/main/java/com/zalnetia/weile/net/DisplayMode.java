package com.zalnetia.weile.net;

/**
 * @ClassName: DisplayMode
 * @Description: ImageLoader 显示图片的样式: 圆角或圆形
 */
public enum DisplayMode {
	RoundBitmap, CircleBitmap
}
