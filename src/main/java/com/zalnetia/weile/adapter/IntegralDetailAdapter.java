/*
 * Lists integral detail entries that are either text or an image, giving each row an explicit
 * height. Text rows are measured at 16dp across the screen width; other rows show an image as wide
 * as the screen, with its height taken from an aspect ratio parsed from the image URL by
 * parseScale.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.IntegralDetail;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.system.ScreenUtil;

import java.util.List;

public class IntegralDetailAdapter extends BaseAdapter {
    private List<IntegralDetail> items;
    private Context context;

    public IntegralDetailAdapter(Context context, List<IntegralDetail> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IntegralDetail detail = items.get(position);
        IntegralHolder holder;
        if (convertView == null) {
            holder = new IntegralHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_integral_detail, null);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_integral_content);
            holder.picView = (ImageView) convertView.findViewById(R.id.iv_integral_pic);
            convertView.setTag(holder);
        }
        // Read from the tag on both the new-view and the recycled-view paths, so both go through
        // the same binding below.
        holder = (IntegralHolder) convertView.getTag();
        if ("text".equals(detail.getType())) {
            // Measures with the new text before sizing, so a recycled row does not keep its old
            // height.
            int height = measureTextHeight(holder.contentText, detail.getContent());
            holder.contentText.setVisibility(View.VISIBLE);
            holder.picView.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = holder.contentText.getLayoutParams();
            layoutParams.height = height;
            holder.contentText.setLayoutParams(layoutParams);
        } else {
            // A null content keeps a ratio of 1, which gives a square placeholder.
            float scale = 1.0f;
            if (detail.getContent() != null) {
                scale = parseScale(detail.getContent());
                ImageLoaderHelper.displayImageWithPlaceholder(detail.getContent(), holder.picView, R.drawable.non_pic_defaults);
            } else {
                holder.picView.setImageResource(R.drawable.non_pic_defaults);
            }
            holder.picView.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = holder.picView.getLayoutParams();
            // Example: a 1080px screen and a scale of 0.75 give a 1080×810 image.
            layoutParams.height = (int) (ScreenUtil.getScreenWidth(context) * scale);
            layoutParams.width = ScreenUtil.getScreenWidth(context);
            holder.picView.setLayoutParams(layoutParams);
        }
        return convertView;
    }

    /**
     * 从图片地址末尾的"宽x高"解析出高宽比，解析失败时为1
     */
    private float parseScale(String imageUrl) {
        float scale = 1.0f;
        // Example: "pic_640x480!.jpg" takes "640x480!.jpg" after the last "_", splits it on the
        // regex "!." (a '!' followed by any one character) into "640x480" and "jpg", then into 640
        // and 480, giving 480/640 = 0.75. Any shape that does not match keeps 1.
        String[] sizeUrls = imageUrl.split("_");
        if (sizeUrls != null && sizeUrls.length != 0) {
            String sizeUrl = sizeUrls[sizeUrls.length - 1];
            String[] size = sizeUrl.split("!.");
            if (size != null && size.length == 2) {
                String[] widthHeight = size[0].split("x");
                if (widthHeight != null && widthHeight.length == 2) {
                    try {
                        float width = Float.parseFloat(widthHeight[0]);
                        float height = Float.parseFloat(widthHeight[1]);
                        scale = height / width;
                    } catch (Exception e) {
                        // Unparseable numbers are printed and the ratio stays 1.
                        e.printStackTrace();
                    }
                }
            }
        }
        return scale;
    }

    private int measureTextHeight(TextView textView, String text) {
        textView.setText(text);
        // The size is applied in px converted from 16dp, so this measured height matches how the
        // row is drawn.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dip2px(context, 16));
        int width = ScreenUtil.getScreenWidth(context);
        // Width is capped at the screen width and height is unbounded, so the result is the
        // wrapped height of the text.
        textView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return textView.getMeasuredHeight();
    }

    class IntegralHolder {
        TextView contentText;
        ImageView picView;
    }
}
