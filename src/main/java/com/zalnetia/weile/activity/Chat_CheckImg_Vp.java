/*
 * Shows a set of chat images in a swipeable pager, with an "n/total" page label and a menu that
 * can forward, save or open the current image in another screen. initData reads the image list and
 * start index from the launching Intent. It offsets the pager position by imageCount*1000, and
 * every lookup reduces it back with % imageCount. Saving runs saveImageTask on a worker thread,
 * which writes the bitmap to storage, asks the system to scan it and reports the outcome to the
 * main-thread handler.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ActionSheetAdapter;
import com.zalnetia.weile.adapter.ChatImageAdapter;
import com.zalnetia.weile.entity.ChatImageEntity;
import com.zalnetia.weile.im.CachePaths;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.BitmapUtil;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.ActionListSheet;
import com.zalnetia.weile.view.PhotoTextView;
import com.zalnetia.weile.view.ScrollViewPager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class Chat_CheckImg_Vp extends BaseActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {
    /***
     * title:ImageBrowse
     * 描述: 图片预览类(查看大图)
     */
    private ScrollViewPager viewPager;
    private PhotoTextView pageIndicator;
    private ArrayList<ChatImageEntity> images;
    /**
     * Raw pager position, not an image index: it carries the imageCount*1000 offset, so any access
     * to images must use currentPosition % imageCount.
     */
    private int currentPosition;
    private int imageCount;
    private ImageView menuButton;
    private ChatImageAdapter adapter;


    /**
     * Must run before initData, which writes to pageIndicator and viewPager.
     */
    private void initViews() {
        viewPager = (ScrollViewPager) findViewById(R.id.imagebrowser_svp_pager);
        pageIndicator = (PhotoTextView) findViewById(R.id.imagebrowser_ptv_page);
        menuButton = (ImageView) findViewById(R.id.img_menu);
        viewPager.setOnPageChangeListener(this);
        menuButton.setOnClickListener(this);
    }

    private void initData() {
        currentPosition = getIntent().getIntExtra("position", 0);
        // The "images" extra must be present, since its size is read on the next line.
        images = (ArrayList<ChatImageEntity>) getIntent().getSerializableExtra("images");
        imageCount = images.size();
        if (currentPosition > imageCount) {   // keep the start position inside the image list
            currentPosition = imageCount - 1;
        }
        // With 5 images and start index 2, the pager position becomes 5002 and the label reads
        // 5002 % 5 + 1 = "3/5"; with no images nothing is set up.
        if (imageCount >= 1) {
            currentPosition = currentPosition + imageCount * 1000;// make default position is center
            pageIndicator.setText(currentPosition % imageCount + 1 + "/" + imageCount);
            adapter = new ChatImageAdapter(this, images, 0);

            viewPager.setAdapter(adapter);
            // Passing false jumps straight to the page without a smooth-scroll animation.
            viewPager.setCurrentItem(currentPosition, false);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resulCode, Intent data) {
        super.onActivityResult(requestCode, resulCode, data);
        if (requestCode == 1 && resulCode == 1) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        this.finish();
        // No enter animation for the screen below, and the zoom_exit animation for this one.
        overridePendingTransition(0, R.anim.zoom_exit);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int currentPage) {
        // Stores the raw pager page, offset included; the label reduces it to a 1-based index.
        currentPosition = currentPage;
        pageIndicator.setText(currentPosition % imageCount + 1 + "/" + imageCount);
    }

    @Override
    public void onClick(View v) {
        // Only menuButton registers this listener; the three labels map to positions 0, 1 and 2 in
        // ShareSheet.listOnItemClick.
        ShareSheet actionSheet = new ShareSheet();
        ActionSheetAdapter adapter = new ActionSheetAdapter(ctx, "发送给好友", "保存到手机", "查看聊天图片");
        adapter.itemCount = 3;
        adapter.selectedPosition = -1;
        actionSheet.showSheet(this, "取消", adapter);

    }


    /**
     * Msg的内容 发送给好友/保存到手机/查看聊天图片
     */
    class ShareSheet extends ActionListSheet {
        @Override
        public void listOnItemClick(int position) {
            Intent intent = null;
            switch (position) {
                case 0:
                    intent = new Intent(Chat_CheckImg_Vp.this,
                            FriendCircle_MyFriend.class);
                    // Forwards the entity of the visible image as the "msg" extra.
                    intent.putExtra("msg", (Serializable) images.get(currentPosition % imageCount));
                    startActivity(intent);
                    break;
                case 1:
                    DialogUitl.showDialog("图片下载中", ctx);
                    // The dialog stays up until the handler receives either result from
                    // saveImageTask.
                    new Thread(saveImageTask).start();
                    break;
                case 2:
                    intent = new Intent(Chat_CheckImg_Vp.this,
                            Chat_CheckImg_Gl.class);
                    intent.putExtra("imagelist", images);
                    // Sends the raw pager position, offset included, not the reduced image index.
                    intent.putExtra("mPosition", currentPosition);
                    startActivityForResult(intent, 1);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Built on the main thread when the activity is created, so handleMessage runs on the UI
     * thread. A what of 0 means saved, with the file path in obj; a what of 1 means the load or
     * save failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DialogUitl.dismissDialog();
            String path = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    if (path != null) {
                        Toast.makeText(Chat_CheckImg_Vp.this, "图片保存成功于" + path, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Chat_CheckImg_Vp.this, "图片保存成功",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1:
                    Toast.makeText(Chat_CheckImg_Vp.this, "图片下载失败！", Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
            }
        }
    };
    /**
     * Runs on a worker thread and reads currentPosition only when it starts, so it saves whichever
     * image is visible at that moment.
     */
    private Runnable saveImageTask = new Runnable() {

        @Override
        public void run() {
            Bitmap bitmap = null;
            try {
                bitmap = ImageLoaderHelper.loadBitmap(images.get(currentPosition % imageCount)
                        .getImgUrl());
                if (bitmap != null) {
                    // Prefers the public DCIM folder and falls back to the app's image cache
                    // folder when that directory is null.
                    File destdir = Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    String fileName = null;
                    if (destdir != null) {
                        fileName = destdir.getPath() + '/'
                                + CachePaths.newImageFileName();
                    } else {
                        fileName = CachePaths.userImageCacheDir() + '/' + CachePaths.newImageFileName();
                    }
                    BitmapUtil.saveBitmap(bitmap, fileName);
                    // Below API level 19, a media-mounted broadcast triggers a rescan of the
                    // whole external storage. From level 19 on, only the saved file is scanned.
                    if (TelephoneUtil.getApiLevel() < 19) {
                        ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
                                .parse("file://" + Environment.getExternalStorageDirectory())));
                    } else {
                        // fileName already holds the full path of the saved image
                        MediaScannerConnection.scanFile(ctx,
                                new String[]{fileName}, null, null);
                    }
                    // Sends the full path back so the toast can show where the file went.
                    Message message = new Message();
                    message.obj = fileName;
                    message.what = 0;
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(1);
            } finally {
                // The bitmap is not used after saving, so its memory is released whether or not
                // the save succeeded.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_checkimg_vp);
        initViews();
        initData();
    }

}
