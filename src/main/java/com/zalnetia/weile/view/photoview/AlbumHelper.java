/*
 * Keeps one shared instance that, once init has given it a ContentResolver, queries the media
 * store for all images, newest-modified first. It groups them into folders by bucket id and
 * attaches each image's thumbnail path from a separate thumbnail query keyed by image id. The
 * folders are cached in an insertion-ordered map and rebuilt only on first use or on request. The
 * two static path lists are shared state that this class never reads or writes.
 */
package com.zalnetia.weile.view.photoview;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zalnetia.weile.entity.ImageBucket;
import com.zalnetia.weile.entity.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's photo albums (image folders) from the media store, and holds the pictures the
 * user has picked: {@link #pickedPaths} the picked originals, {@link #compressedPaths} their compressed copies.
 */
public class AlbumHelper {

    /** Paths of the pictures picked so far, shared by the picking screens. */
    public static ArrayList<String> pickedPaths = new ArrayList<String>();
    /** Paths of the compressed copies of the picked pictures. */
    public static ArrayList<String> compressedPaths = new ArrayList<String>();

    /**
     * Created lazily by getHelper, which is synchronized so that concurrent first calls receive
     * the same instance.
     */
    private static AlbumHelper instance;

    /**
     * Null until init runs; while it is null, a build yields no folders.
     */
    private ContentResolver contentResolver;
    /**
     * Insertion order keeps folders in the order their first image appeared, so the folder holding
     * the most recently modified picture comes first.
     */
    private final Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
    /**
     * Set even when the build finds nothing, so an empty or failed read is not retried unless
     * refresh is asked for.
     */
    private boolean loaded = false;

    private AlbumHelper() {
    }

    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first context's resolver is kept, and later calls do nothing.
        if (contentResolver == null) {
            contentResolver = context.getContentResolver();
        }
    }

    /**
     * The image folders, newest pictures first. The media store is read on the first call, or
     * again when {@code refresh} is true.
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || !loaded) {
            buildImagesBucketList();
        }
        // The list is a copy, so callers can reorder or trim it without touching the cache, but
        // the ImageBucket objects inside are shared.
        return new ArrayList<ImageBucket>(buckets.values());
    }

    private void buildImagesBucketList() {
        // Cleared first so that a refresh never mixes old folders with new ones.
        buckets.clear();
        loaded = true;
        if (contentResolver == null) {
            return;
        }
        // Images with no thumbnail row get a null thumbnailPath.
        Map<String, String> thumbnails = readThumbnails();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID};
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            int idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int bucketIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
            while (cursor.moveToNext()) {
                String path = cursor.getString(dataIndex);
                // Rows without a file path are skipped, so a folder is only created for an image
                // that has one.
                if (path == null) {
                    continue;
                }
                String bucketId = cursor.getString(bucketIndex);
                // Images whose bucket id is null are grouped together under the null key.
                ImageBucket bucket = buckets.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.imageList = new ArrayList<ImageItem>();
                    buckets.put(bucketId, bucket);
                }
                ImageItem item = new ImageItem();
                item.imagePath = path;
                item.thumbnailPath = thumbnails.get(cursor.getString(idIndex));
                bucket.imageList.add(item);
            }
        } finally {
            // Closed in finally even when getColumnIndexOrThrow throws for a missing column.
            cursor.close();
        }
    }

    /** Thumbnail paths by image id. */
    private Map<String, String> readThumbnails() {
        Map<String, String> thumbnails = new HashMap<String, String>();
        String[] columns = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
        Cursor cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                columns, null, null, null);
        if (cursor == null) {
            return thumbnails;
        }
        try {
            int imageIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.IMAGE_ID);
            int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA);
            while (cursor.moveToNext()) {
                // If several thumbnails share one image id, the last one read wins.
                thumbnails.put(cursor.getString(imageIdIndex), cursor.getString(dataIndex));
            }
        } finally {
            cursor.close();
        }
        return thumbnails;
    }
}
