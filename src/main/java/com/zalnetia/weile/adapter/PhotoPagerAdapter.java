/*
 * Pages through photos with one PhotoView per page, loading each by imageType: remote loading for
 * "image_album" and "image_query", file decoding for "image_photo" and "image_local", resource ids
 * parsed from strings for "image_default", and BitmapUtil.revitionImageSize for "image_chatalbum".
 * instantiateItem adds each page to the container and destroyItem removes it, and the view itself
 * serves as the page key. A null list becomes an empty one, so getCount returns 0.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalnetia.weile.R;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.BitmapUtil;
import com.zalnetia.weile.view.photoview.PhotoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @描述 用于相册，查看大图的图片浏览器
 *
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private List<String> imageUrls = new ArrayList<String>();
    private int pageCount = 0;
    private Context context;
    private View.OnClickListener itemClickListener;
    private String imageType;

    public PhotoPagerAdapter(Context context, List<String> imageUrls, String imageType) {
        this.context = context;
        if (imageUrls != null) {
            this.imageUrls = imageUrls;
        }
        this.imageType = imageType;
        this.pageCount = this.imageUrls.size();
    }

    /**
     * 创建一个PhotoView 按图片类型加载图片并加入到viewGroup
     *
     * @param position
     * @param viewGroup
     * @return
     */
    public View createPage(ViewGroup viewGroup, int position) {
        //imageView 展示Image
        PhotoView imageView = new PhotoView(context);
        // position % size maps a position into the list; since getCount equals the list size, an
        // in-range position maps to itself.
        if ("image_album".equals(imageType) || "image_query".equals(imageType)) {
            //相册模式
            ImageLoaderHelper.displayImage(imageUrls.get(position % imageUrls.size()), imageView);
        } else if ("image_photo".equals(imageType)) {
            //拍照的图片  也是本地模式，request的场景不一样
            imageView.setImageBitmap(BitmapFactory.decodeFile(imageUrls.get(position)));
        } else if ("image_local".equals(imageType)) {
            //本地模式
            imageView.setImageBitmap(BitmapFactory.decodeFile(imageUrls.get(position % imageUrls.size())));
        } else if ("image_default".equals(imageType)) {
            // Each entry is a drawable resource id in decimal form; any parse failure falls back
            // to default_male.
            int resId;
            try {
                int index = position % imageUrls.size();
                resId = Integer.valueOf(imageUrls.get(index));
            } catch (Exception e) {
                e.printStackTrace();
                resId = R.drawable.default_male;
            }
            imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), resId));
        } else if ("image_chatalbum".equals(imageType)) {
            try {
                imageView.setImageBitmap(BitmapUtil.revitionImageSize(imageUrls.get(position % imageUrls.size())));
            } catch (IOException e) {
                // On failure the page stays empty but is still added.
                e.printStackTrace();
            }
        }
        //加入到viewGroup
        viewGroup.addView(imageView, -1, -1);
        // Read when the page is created, so pages that already exist keep the listener they had
        // before a later setItemClickListener call.
        imageView.setOnClickListener(itemClickListener);
        return imageView;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        return createPage(viewGroup, i);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
