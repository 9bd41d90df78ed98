package com.zalnetia.weile.net;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.d.a.b.e_2;
import com.zalnetia.weile.R;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.system.StoragePaths;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.view.DefaultBgDrawable;
import com.zalnetia.weile.view.leshop.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;

public class ImageLoaderHelper {

    public enum DisplayStyle {
        FadeIn, RoundBitmap, CircleBitmap
    }

    private static d_2 imageLoader;

    public static c_2 defaultOptions;

    /**
     * Whether this call blocks is not shown here. It builds defaultOptions on demand, because only
     * initLoader or an earlier lazy call sets that field.
     */
    public static Bitmap loadBitmap(String uri) {
        d_2 imageLoader = ImageLoaderHelper.getImageLoader();
        if (defaultOptions == null) {
            initDefaultOptions();
        }
        return imageLoader.a(uri, defaultOptions);
    }

    public static Bitmap loadBitmapSized(String uri, com.d.a.b.a.e img_size) {
        d_2 imageLoader = ImageLoaderHelper.getImageLoader();
        if (defaultOptions == null) {
            initDefaultOptions();
        }
        return imageLoader.a(uri, img_size, defaultOptions);
    }

    /**
     * The instance is fetched once and cached in the static field. init clears the field so the
     * next call fetches it again.
     */
    public static d_2 getImageLoader() {
        if (imageLoader == null) {
            imageLoader = d_2.a();
        }

        return imageLoader;
    }

    public static void init(com.d.a.b.h config) {
        if (imageLoader == null) {
            initLoader(config);
        } else {
            // The loader is only torn down and rebuilt when a different config object is passed.
            // The check compares references, so an equal but separate config still triggers a
            // rebuild.
            if (config != imageLoader.b().a()) {
                imageLoader.f();
                // The field is cleared here because initLoader does not assign it; getImageLoader
                // refills it lazily.
                imageLoader = null;
                initLoader(config);
            }
        }
    }

    public static void displayImage(String url, ImageView iv) {
        d_2 imageLoader = ImageLoaderHelper.getImageLoader();
        if (defaultOptions == null) {
            initDefaultOptions();
        }
        try {
            // An OutOfMemoryError is swallowed without logging, while other exceptions are
            // printed. Neither reaches the caller.
            imageLoader.a(url, iv, defaultOptions);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

        }
    }

    public static void displayImageWithPlaceholder(String url, ImageView iv, int placeHolder) {
        d_2 imageLoader = ImageLoaderHelper.getImageLoader();
        // These options are built fresh on every call instead of reusing defaultOptions, so the
        // caller's placeHolder is used.
        c_2 opts = new c_2.a_2().a(placeHolder)
                .b(placeHolder).c(placeHolder).a(new DefaultBgDrawable()).a(new com.d.a.b.c.c(200)).b(true)
                .c(true).d(true).a();
        try {
            imageLoader.a(url, iv, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * bitmap的处理样式
     *
     * @param url         路径
     * @param iv          IMAGEVIEW
     * @param placeHolder 默认图片
     */
    public static void displayStyledImage(String url, ImageView iv, int placeHolder, DisplayStyle sytle) {
        d_2 imageLoader = ImageLoaderHelper.getImageLoader();
        // If the style matches no branch (including null), opts stays null and is passed on
        // unchanged.
        c_2 opts = null;
        if (sytle == DisplayStyle.FadeIn) {
            opts = new c_2.a_2().a(placeHolder)
                    .b(placeHolder).c(placeHolder).a(new DefaultBgDrawable()).a(new com.d.a.b.c.c(200)).b(true)
                    .c(true).d(true).a();
        } else if (sytle == DisplayStyle.RoundBitmap) {
            opts = new c_2.a_2().a(placeHolder).b(placeHolder).c(placeHolder)
                    .a(new DefaultBgDrawable(DefaultBgDrawable.Type_Round, 20.0f))
                    .a(new com.d.a.b.c.d(20)).b(true)
                    .c(true).d(true).a();
        } else if (sytle == DisplayStyle.CircleBitmap) {
            opts = new c_2.a_2().a(placeHolder).b(placeHolder).c(placeHolder)
                    .a(new DefaultBgDrawable(DefaultBgDrawable.Type_Circle))
                    .a(new com.d.a.b.c.b())
                    .b(true).c(true).d(true).a();
        }
        try {
            imageLoader.a(url, iv, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

        }
    }

    public static void displayStyledImageWithListener(String url, ImageView iv, int placeHolder, DisplayStyle sytle, com.d.a.b.f.a_2 listener) {
        d_2 imageLoader = ImageLoaderHelper.getImageLoader();
        c_2 opts = null;
        if (sytle == DisplayStyle.FadeIn) {
            opts = new c_2.a_2().a(placeHolder)
                    .b(placeHolder).c(placeHolder).a(new DefaultBgDrawable()).a(new com.d.a.b.c.c(200)).b(true)
                    .c(true).d(true).a();
        } else if (sytle == DisplayStyle.RoundBitmap) {
            opts = new c_2.a_2().a(placeHolder).b(placeHolder).c(placeHolder)
                    .a(new DefaultBgDrawable(DefaultBgDrawable.Type_Round, 20.0f))
                    .a(new com.d.a.b.c.d(20)).b(true)
                    .c(true).d(true).a();
        } else if (sytle == DisplayStyle.CircleBitmap) {
            opts = new c_2.a_2().a(placeHolder).b(placeHolder).c(placeHolder)
                    .a(new DefaultBgDrawable(DefaultBgDrawable.Type_Circle))
                    .a(new com.d.a.b.c.b())
                    .b(true).c(true).d(true).a();
        }
        try {
            // "IsLoadImg" defaults to true. When it is off, only the placeholder resource is shown
            // and the listener is never called.
            if (!SharePrefs.get(WeiLeApplication.instance, "IsLoadImg", true)) {
                iv.setImageResource(placeHolder);
                return;
            }
            imageLoader.a(url, iv, opts, listener);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * 根据swith显示图片
     */
    public static void displayImageWithFlag(String url, ImageView iv, int placeHolder,
                                            boolean is) {
        d_2 imageLoader = ImageLoaderHelper.getImageLoader();
        c_2 opts = new c_2.a_2().a(placeHolder)
                .b(placeHolder)
                .c(placeHolder)
                .a(
                        iv instanceof RoundedImageView ? new DefaultBgDrawable(
                                DefaultBgDrawable.Type_Round, ((RoundedImageView) iv).getCornerRadius())
                                : new DefaultBgDrawable())
                .a(is).b(true).c(true).d(true).a(Bitmap.Config.RGB_565).a();
        try {
            imageLoader.a(url, iv, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

        }
    }

    public static void displayImageWithListener(String url, ImageView iv, com.d.a.b.f.a_2 listener) {
        d_2 imageLoader = ImageLoaderHelper.getImageLoader();

        if (defaultOptions == null) {
            initDefaultOptions();
        }
        // This check sits outside any try block, so exceptions from here on reach the caller. When
        // image loading is off, a plain DefaultBgDrawable is shown rather than a placeholder
        // resource.
        if (!SharePrefs.get(WeiLeApplication.instance, "IsLoadImg", true)) {
            iv.setImageDrawable(new DefaultBgDrawable());
            return;
        }
        imageLoader.a(url, iv, defaultOptions, listener);
    }

    public static void displayImageStyle(String url, ImageView iv, DisplayStyle style) {
        d_2 imageLoader = ImageLoaderHelper.getImageLoader();
        c_2 opts = null;
        int placeHolder = R.drawable.non_pic_defaults;

        if (style == DisplayStyle.FadeIn) {
            opts = new c_2.a_2().a(placeHolder)
                    .b(placeHolder).c(placeHolder).a(new DefaultBgDrawable()).a(new com.d.a.b.c.c(200)).b(true)
                    .c(true).d(true).a();
        } else if (style == DisplayStyle.RoundBitmap) {
            opts = new c_2.a_2().a(placeHolder).b(placeHolder).c(placeHolder)
                    .a(new DefaultBgDrawable(DefaultBgDrawable.Type_Round, 20.0f))
                    .a(new com.d.a.b.c.d(20)).b(true)
                    .c(true).d(true).a();
        } else if (style == DisplayStyle.CircleBitmap) {
            opts = new c_2.a_2().a(placeHolder).b(placeHolder).c(placeHolder)
                    .a(new DefaultBgDrawable(DefaultBgDrawable.Type_Circle))
                    .a(new com.d.a.b.c.b())
                    .b(true).c(true).d(true).a();
        }
        try {
            imageLoader.a(url, iv, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * 显示圆角的图片
     *
     * @param placeHolder 默认图片
     * @param radius      图片半径
     */
    public static void displayRoundImage(String url, ImageView iv, int placeHolder, int radius) {
        displayRoundImageWithListener(url, iv, placeHolder, radius, null);
    }

    public static void displayRoundImageWithListener(String url, ImageView iv, int placeHolder, int radius, com.d.a.b.f.a_2 listener) {

        d_2 imageLoader = ImageLoaderHelper.getImageLoader();
        com.d.a.b.c.b disply;
        // A radius of 0 picks the no-argument constructor. Any other value, negative included,
        // goes to the two-argument form with -1.
        if (radius == 0) {
            disply = new com.d.a.b.c.b();
        } else {
            disply = new com.d.a.b.c.b(radius, -1);
        }
        c_2 opts = new c_2.a_2().a(placeHolder)
                .b(placeHolder).c(placeHolder).a(disply).b(true).c(true).d(true).a();

        // A null listener selects the overload without one. There is no try/catch here, so errors
        // reach the caller.
        if (listener == null) {
            imageLoader.a(url, iv, opts);
        } else {
            imageLoader.a(url, iv, opts, listener);
        }

    }

    public static void loadBitmapAsync(String uri, com.d.a.b.f.a_2 listener) {
        d_2 imageLoader = ImageLoaderHelper.getImageLoader();
        if (defaultOptions == null) {
            initDefaultOptions();
        }
        imageLoader.a(uri, defaultOptions, listener);
    }

    public static void loadBitmapWithListener(String uri, com.d.a.b.a.e sz, com.d.a.b.f.a_2 listener) {
        d_2 imageLoader = ImageLoaderHelper.getImageLoader();
        if (defaultOptions == null) {
            initDefaultOptions();
        }
        imageLoader.a(uri, sz, defaultOptions, listener);
    }

    public static void saveImage(String url, final String filePath) {
        loadBitmapAsync(url, new com.d.a.b.f.c() {

            @Override
            public void a(String imageUri, View view, final Bitmap loadedImage) {
                // The file is written on a new thread so the disk work stays off the callback's
                // thread. The super call below runs without waiting for the write to finish.
                new Thread(new Runnable() {
                    public void run() {
                        final File file = new File(filePath);
                        if (file.exists()) {
                            // Any existing file at filePath is deleted first and then replaced.
                            file.delete();
                        }
                        try {
                            FileOutputStream os = new FileOutputStream(file);
                            // PNG is lossless, so the quality value 90 has no effect on the
                            // output.
                            loadedImage.compress(Bitmap.CompressFormat.PNG, 90, os);
                            os.flush();
                            os.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                super.a(imageUri, view, loadedImage);
            }

            @Override
            public void a(String imageUri, View view, com.d.a.b.a.b failReason) {
                super.a(imageUri, view, failReason);
            }
        });
    }

    public static void clearCache() {
        d_2 imageLoader = ImageLoaderHelper.getImageLoader();

        imageLoader.d();
        imageLoader.c();
    }

    /**
     * 初始化loader
     */
    private static void initLoader(com.d.a.b.h config) {

        // The image directory is created before the builder receives it.
        File dir = new File(StoragePaths.imageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        e_2 mConfigBuilder = new e_2.a_2(WeiLeApplication.instance)
                .a(480, 800)
                .a(5)
                .b(3)
                .a(com.d.a.b.a.g.FIFO)
                .a().a(new com.d.a.a.b.a.b(2 * 1024 * 1024))
                .c(2 * 1024 * 1024)
                .a(new com.d.a.a.a.a.b(dir))
                .d(50 * 1024 * 1024)
                .e(100)
                .a(new com.d.a.a.a.b.c())
                .a(config)
                .b();

        d_2.a().a(mConfigBuilder);
        // defaultOptions is rebuilt on every init, so a later init replaces options built lazily
        // before it.
        initDefaultOptions();
    }


    public static void displayRoundedImage(String url, ImageView iv, int placeHolder) {
        d_2 imageLoader = ImageLoaderHelper.getImageLoader();
        c_2 opts = new c_2.a_2().a(placeHolder)
                .b(placeHolder)
                .c(placeHolder)
                .a(
                        iv instanceof RoundedImageView ? new DefaultBgDrawable(
                                DefaultBgDrawable.Type_Round, ((RoundedImageView) iv).getCornerRadius())
                                : new DefaultBgDrawable()).b(true).c(true)
                .d(true).a(Bitmap.Config.RGB_565).a();
        try {
            imageLoader.a(url, iv, opts);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

        }

    }

    private static void initDefaultOptions() {
        int placeHolder = R.drawable.non_pic_defaults;

        defaultOptions = new c_2.a_2().a(placeHolder)
                .b(placeHolder).c(placeHolder).a(new DefaultBgDrawable()).a(new com.d.a.b.c.c(200)).b(true)
                .c(true).d(true).a();
    }

    /**
     * 加载默认的圆形图片
     */
    public static void displayImageDefault(String url, ImageView iv, int placeHolder) {

        // A radius of 0 selects the no-argument variant in displayRoundImageWithListener.
        displayRoundImageWithListener(url,iv,placeHolder,0,null);
    }
}
