/*
 * Draws a group avatar from up to four member head images loaded asynchronously, and falls back to
 * plain ImageView drawing when there are no tiles. setData counts the tiles and starts a load for
 * each non-empty URL; each finished load stores its bitmap in its slot and redraws. A generation
 * counter, raised by every clearTiles call, ties loads to the call that started them, so clear,
 * setImageBitmap or a newer setData make results of earlier calls be dropped. Tiles not yet loaded
 * draw as grey rectangles.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalnetia.weile.entity.IM_DiscussionMemberItem;
import com.zalnetia.weile.net.ImageLoaderHelper;

import java.util.List;

/**
 * Group chat avatar made of the first members' head images: one fills the view, two or more are
 * tiled two per row (up to four). A picture set with setImageBitmap replaces the tiles.
 */
public class DiscussionImageView extends ImageView {

    private static final int MAX_TILES = 4;

    private final Bitmap[] tiles = new Bitmap[MAX_TILES];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint placeholderPaint = new Paint();
    private final RectF cell = new RectF();
    private int tileCount = 0;
    /** Bumped on every setData/clear so late loads of an earlier list are dropped. */
    private int generation = 0;

    public DiscussionImageView(Context context) {
        this(context, null);
    }

    public DiscussionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        placeholderPaint.setColor(0xffdddddd);
    }

    /** Shows the head images of the first members of {@code members}. */
    public void setData(List<IM_DiscussionMemberItem> members) {
        clearTiles();
        setImageDrawable(null);
        // A null or empty list gives zero tiles, and onDraw then defers to ImageView.
        tileCount = Math.min(MAX_TILES, members == null ? 0 : members.size());
        // Captured after clearTiles has raised the counter, so this call's loads are accepted only
        // until the next clear.
        final int gen = generation;
        for (int i = 0; i < tileCount; i++) {
            final int index = i;
            String url = members.get(i).getMemberHeadImgUrl();
            // A member without an image URL keeps a grey placeholder tile.
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            ImageLoaderHelper.loadBitmapAsync(url, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (gen == generation && loadedImage != null) {
                        tiles[index] = loadedImage;
                        invalidate();
                    }
                }
            });
        }
        invalidate();
    }

    /** Removes the member tiles and any picture. */
    public void clear() {
        clearTiles();
        tileCount = 0;
        setImageDrawable(null);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        clearTiles();
        tileCount = 0;
        // tileCount is zeroed so onDraw shows this bitmap rather than tiles.
        super.setImageBitmap(bm);
    }

    private void clearTiles() {
        generation++;
        for (int i = 0; i < MAX_TILES; i++) {
            tiles[i] = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (tileCount == 0) {
            super.onDraw(canvas);
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // The gap between tiles is 1dp.
        float gap = getResources().getDisplayMetrics().density;
        if (tileCount == 1) {
            drawTile(canvas, 0, 0, 0, w, h);
            return;
        }
        // Two tiles make one row of squares (cellH = cellW) centred vertically: in a 100px square
        // at density 2, cellW = 49 and top = 25.5. Three or four tiles make two rows, each half
        // the height less the gap, and a third tile is centred in the second row.
        int rows = (tileCount + 1) / 2;
        float cellW = (w - gap) / 2f;
        float cellH = rows == 1 ? cellW : (h - gap) / 2f;
        float top = rows == 1 ? (h - cellH) / 2f : 0;
        for (int i = 0; i < tileCount; i++) {
            int row = i / 2;
            int col = i % 2;
            float left = col * (cellW + gap);
            // A lone tile in the last row is centred.
            if (i == tileCount - 1 && col == 0) {
                left = (w - cellW) / 2f;
            }
            float t = top + row * (cellH + gap);
            drawTile(canvas, i, left, t, left + cellW, t + cellH);
        }
    }

    private void drawTile(Canvas canvas, int index, float left, float top, float right, float bottom) {
        cell.set(left, top, right, bottom);
        if (tiles[index] != null) {
            // A null source rect scales the whole bitmap into the cell, whatever the cell's shape.
            canvas.drawBitmap(tiles[index], null, cell, paint);
        } else {
            canvas.drawRect(cell, placeholderPaint);
        }
    }
}
