/*
 * Shows a product's detail images as a row of square thumbnails inside an ElasticHorScrView, and
 * opens ImageBrowserActivity at the tapped one. newInstance puts the images and a ViewPager
 * straight into fields. onCreateView then builds one ImageView per image and hands the pager to
 * the scroll view. newInstance also derives a content string from the list, which is carried
 * through the saved-instance Bundle under one key.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.ImageBrowserActivity;
import com.zalnetia.weile.entity.LeShopDetailImageEntity;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.ElasticHorScrView;

import java.util.ArrayList;

/**
 * 详情图片滚动
 */
@SuppressLint(value = {"ValidFragment"})
public class ElasticImageFragment extends Fragment {

    private String content = "???";
    private int index;
    private LinearLayout iconLayout;
    private ElasticHorScrView elasticScrollView;

    private ArrayList<LeShopDetailImageEntity> images;
    private ViewPager pager;

    public ElasticImageFragment() {
        super();
    }


    // The values go into fields, not an arguments Bundle. So when the system recreates the
    // fragment through the public constructor, images and pager are null.
    private ElasticImageFragment(int index, ArrayList<LeShopDetailImageEntity> images, ViewPager pager) {
        super();
        this.index = index;
        this.images = images;
        this.pager = pager;
    }

    public static ElasticImageFragment newInstance(int index, ArrayList<LeShopDetailImageEntity> images, ViewPager pager) {
        ElasticImageFragment fragment = new ElasticImageFragment(index, images, pager);

        StringBuilder builder = new StringBuilder();

        // Joins twenty copies of the list's string form with single spaces. deleteCharAt then
        // removes the trailing space left by the last append.
        for (int i = 0; i < 20; i++) {
            builder.append(images).append(" ");
        }
        builder.deleteCharAt(builder.length() - 1);
        fragment.content = builder.toString();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the string that onSaveInstanceState wrote under the same key. Without saved
        // state, the value from newInstance or the initial default is kept.
        if ((savedInstanceState != null) && savedInstanceState.containsKey("ElasticImageGrayFragment:Content")) {
            content = savedInstanceState.getString("ElasticImageGrayFragment:Content");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.elastic_image_fragment, container, false);
        iconLayout = (LinearLayout) rootView.findViewById(R.id.gl_detailIcon);
        elasticScrollView = (ElasticHorScrView) rootView.findViewById(R.id.elasticScrView);

        // The scroll view receives the pager given to newInstance, which is null after recreation.
        elasticScrollView.viewPager = pager;

        iconLayout.removeAllViews();
        final int MARGIN = ScreenUtil.dip2px(60.0F);
        // Three thumbnails span the screen minus the fixed margin. For example, if the screen is
        // 1080 px and dip2px(60) returns 180, each thumbnail is (1080 - 180) / 3 = 300 px square.
        int width = (ScreenUtil.getScreenWidth(getActivity()) - MARGIN) / 3;
        // A recreated fragment has no list. This empty one produces no thumbnails and keeps the
        // size lookup in the click handler working.
        if (images == null) {
            images = new ArrayList<LeShopDetailImageEntity>();
        }
        int imgSize = images.size();
        for (int i = 0; i < imgSize; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setImageResource(R.drawable.non_pic_defaults);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            // Every thumbnail except the last gets a right gap, so the row ends flush.
            if (images.size() - 1 >  i){
                params.setMargins(0,0, ScreenUtil.dip2px(10.0F),0);
            }
            imageView.setLayoutParams(params);
            imageView.setTag(i);
            iconLayout.addView(imageView);
            LeShopDetailImageEntity image = images.get(i);
            // The small image is preferred and the big one is the fallback. With neither, the
            // default resource set above stays.
            if (image.getSmallImage() != null) {
                ImageLoaderHelper.displayImageWithPlaceholder(image.getSmallImage(), imageView, R.drawable.non_pic_defaults_zf);
            } else {
                if (image.getBigImage() != null) {
                    ImageLoaderHelper.displayImageWithPlaceholder(image.getBigImage(), imageView, R.drawable.non_pic_defaults_zf);
                }
            }
            imageView.setTag(i);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL list follows the order of images, so the tag index read below is the
                    // tapped thumbnail's position in it.
                    ArrayList<String> urlList = new ArrayList<String>();
                    int size = images.size();
                    for (int i = 0; i < size; i++) {
                        urlList.add(images.get(i).getBigImage());

                    }
                    Intent intent = new Intent(getActivity(), ImageBrowserActivity.class);
                    intent.putExtra("images", urlList);
                    intent.putExtra("position", (Integer) v.getTag());
                    intent.putExtra("image_type", "image_album");
                    startActivity(intent);
                }
            });

        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUitl.SystemOut("onSaveInstanceState  =====");

        outState.putString("ElasticImageGrayFragment:Content", content);
    }
}
