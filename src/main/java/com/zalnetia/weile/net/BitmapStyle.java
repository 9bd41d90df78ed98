package com.zalnetia.weile.net;

/**
 * @ClassName: BitmapStyle
 * @Description: ImageLoaderHelper.displayImage 的图片样式, 对应 ImageLoaderHelper.DisplayStyle
 */
public enum BitmapStyle {
	FadeIn, RoundBitmap, CircleBitmap;

	ImageLoaderHelper.DisplayStyle toDisplayStyle() {
		return ImageLoaderHelper.DisplayStyle.valueOf(name());
	}
}
