/*
 * Shows picked images as a grid of at most nine square cells, plus one trailing add cell while
 * fewer than nine are picked. getView draws each image cell from AlbumHelper.compressedPaths at
 * the same index and gives it a delete button. Deleting edits imagePaths. Removing the last image
 * also clears both AlbumHelper lists and calls FileUtils.deleteDir, and notifyDataSetChanged then
 * redraws the grid.
 */
package com.zalnetia.weile.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.BitmapUtil;
import com.zalnetia.weile.utils.FileUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.photoview.AlbumHelper;
import com.zalnetia.weile.view.photoview.BitmapCache;

import java.util.List;

public class TrendImageAdapter extends BaseListAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference, so deletions made here change the caller's list too.
     */
    private List<String> imagePaths;
    private Context context;
    @SuppressWarnings("unused")
    private BitmapCache bitmapCache;
    @SuppressWarnings("unused")
    private int selectedPosition = -1;
    private DisplayMetrics metrics;

    public TrendImageAdapter(Context context, List<String> images) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.imagePaths = images;
        metrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        bitmapCache = new BitmapCache();
    }

    BitmapCache.ImageCallback imageCallback = new BitmapCache.ImageCallback() {
        @Override
        public void imageLoad(ImageView imageView, Bitmap bitmap, Object... params) {
            // The bitmap is set only when the view and bitmap are both non-null and params[0]
            // equals the view's current tag. Callers must therefore pass the URL as the first
            // parameter and tag the view with that URL before loading.
            if (imageView != null && bitmap != null) {
                String url = (String) params[0];
                if (url != null && url.equals((String) imageView.getTag())) { // 防止滑动时因重用造成图片错位
                    imageView.setImageBitmap(bitmap);
                } else {
                    Log.e("YDH", "callback, bmp not match");
                }
            } else {
                Log.e("YDH", "callback, bmp null");
            }
        }

    };

    @Override
    public int getCount() {
        // Fewer than nine paths add one cell for adding, so 3 paths give 4 cells with the add cell
        // at index 3; nine or more give exactly nine image cells and no add cell.
        if (imagePaths.size() < 9) {
            return imagePaths.size() + 1;
        }
        return 9;
    }

    @Override
    public Object getItem(int position) {
        return imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TrendImageViewHolder holder;
        if (convertView == null) {
            holder = new TrendImageViewHolder();
            convertView = inflater.inflate(R.layout.adapter_trend_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_trend_image);
            // Square cells a third of the screen width less 20 pixels, for example 1080 / 3 - 20 =
            // 340.
            holder.image.setLayoutParams(new RelativeLayout.LayoutParams((ScreenUtil
                    .getScreenWidth(context) / 3) - 20, (ScreenUtil.getScreenWidth(context) / 3) - 20));
            holder.image.setAdjustViewBounds(true);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (TrendImageViewHolder) convertView.getTag();
        }
        // The cell just past the last path is the add cell, and it has no delete button.
        if (position == imagePaths.size()) {
            holder.image.setImageResource(R.drawable.addtrendimg);
            holder.deleteButton.setVisibility(View.GONE);
            if (position == 9) {
                holder.image.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                convertView.setVisibility(View.GONE);
                LogUitl.SystemOut("图片9张"+convertView.getHeight()+"---"+parent.getHeight());
            }
        } else {
            LogUitl.SystemOut("图片"+imagePaths.size() +"张"+convertView.getHeight()+"---"+parent.getHeight());
            try {
                // The bitmap comes from compressedPaths, not imagePaths, so the two lists must
                // stay aligned by index. Any exception, such as a missing entry, leaves the cell
                // empty instead of failing the bind.
                holder.image.setImageBitmap(BitmapUtil.revitionImageSize(AlbumHelper.compressedPaths.get(position)));
            } catch (Exception e) {
                e.printStackTrace();
                holder.image.setImageDrawable(null);
            }

            holder.deleteButton.setVisibility(View.VISIBLE);
            // The index at bind time is stored on the button so the listener deletes the cell the
            // user tapped.
            holder.deleteButton.setTag(position);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int cur = (Integer) view.getTag();
                    // Deleting the only image resets the whole selection, including both
                    // AlbumHelper lists and the directory FileUtils.deleteDir removes; otherwise
                    // only that path is removed.
                    if (imagePaths.size() == 1) {
                        imagePaths.clear();
                        AlbumHelper.pickedPaths.clear();
                        AlbumHelper.compressedPaths.clear();
                        FileUtils.deleteDir();
                    } else {
                        System.out.println("几张图片"+imagePaths.size()+"删第几张"+cur);
                        imagePaths.remove(cur);
                    }
                    // Redraws the grid, so the add cell reappears once fewer than nine paths
                    // remain.
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    public static class TrendImageViewHolder {
        ImageView image;
        ImageView deleteButton;
    }
}
