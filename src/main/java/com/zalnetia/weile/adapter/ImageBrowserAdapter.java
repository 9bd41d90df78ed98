/*
 * Feeds a ViewPager with PhotoView pages built from strings whose meaning depends on mType: image
 * addresses handed to YdhImageView, file paths decoded from storage, or drawable resource IDs
 * written as text. With two or more entries the page count is Integer.MAX_VALUE and
 * instantiateItem folds each position back into the list with a modulo, so swiping loops through
 * the photos. Each page view is its own key: instantiateItem adds and returns it, isViewFromObject
 * compares by identity, and destroyItem removes it.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalnetia.weile.R;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.view.photoview.PhotoView;

import java.util.ArrayList;
import java.util.List;

/**
 *         图片浏览PageAdapter
 */
public class ImageBrowserAdapter extends PagerAdapter {
    private Context context;
    private String mType;//图片的类型---根据此类型来确定是网络图，还是本地图
    private int Size = 0;
    /**
     * 初始化照片ID
     */
    private List<String> mPhotos = new ArrayList<String>();

    /**
     * A null list leaves the empty default list in place, so the adapter reports zero pages
     * instead of failing.
     */
    public ImageBrowserAdapter(Context context, List<String> mPhotos, String mType) {
        super();
        this.context = context;
        if(mPhotos!=null){
            this.mPhotos = mPhotos;
        }
        this.mType = mType;
        this.Size = this.mPhotos.size();
    }

    @Override
    public int getCount() {
        // With one entry there is one page and with none there are no pages, so the modulo by size
        // never runs on an empty list. Example with three photos: position 7 maps to 7 % 3 = 1,
        // the second photo.
        return mPhotos.size() > 1 ? Integer.MAX_VALUE : mPhotos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        PhotoView mImageView = new PhotoView(context);
        // A type that matches none of the branches still gets an empty PhotoView added as a page.
        if (("image_album").equals(mType)
                || ("image_query").equals(mType)) {
            //获取网络图片
            new YdhImageView(mImageView, Integer
                    .valueOf(R.drawable.non_pic_defaults)).setImage(mPhotos
                    .get(position % mPhotos.size()));
        } else if ("image_photo".equals(mType)) {
            //获取系统相册路径图片
            Bitmap bitmap = BitmapFactory.decodeFile(mPhotos.get(position % mPhotos.size()));
            mImageView.setImageBitmap(bitmap);
        } else if(("image_local".equals(mType))){
            Bitmap bitmap = BitmapFactory.decodeFile(mPhotos
                    .get(position % mPhotos.size()));
            mImageView.setImageBitmap(bitmap);
        } else if("image_default".equals(mType)) {
            int drawImageID;
            try {
                // Text that is not an integer makes Integer.valueOf throw, and the page falls back
                // to R.drawable.default_male.
                drawImageID = Integer.valueOf(mPhotos.get(position
                        % mPhotos.size()));
            } catch (Exception e) {
                drawImageID = R.drawable.default_male;
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeResource(
                    context.getResources(), drawImageID);
            mImageView.setImageBitmap(bitmap);
        }
        container.addView(mImageView, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        return mImageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void image_progress_dialogbar() {
    }

}
