package com.zalnetia.weile.entity;

import java.io.Serializable;

/**
 * 相册中的一张图片，随图片列表经 Intent 传递
 */
@SuppressWarnings("serial")
public class ImageItem implements Serializable {
	/** 原图路径 */
	public String imagePath;
	/** 缩略图路径 */
	public String thumbnailPath;
	/** 是否被选中 */
	public boolean isSelected;

}
