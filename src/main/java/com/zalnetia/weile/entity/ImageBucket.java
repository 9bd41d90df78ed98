package com.zalnetia.weile.entity;

import java.util.List;

/**
 * 相册中的一个图片目录
 */
public class ImageBucket {
	/** 目录中的图片 */
	public List<ImageItem> imageList;

}
