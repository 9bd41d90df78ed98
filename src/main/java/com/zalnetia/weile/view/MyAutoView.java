/*
 * Builds a FrameLayout holding a touch-reporting pager, with a dot indicator pinned bottom-centre.
 * setDataForUrl makes one image view per URL, loads each through ImageLoaderHelper and installs a
 * fresh adapter over that shared list. It starts the turn timer only when there are two or more
 * pictures. The timer is a Runnable on a Handler that reposts itself every autoRollTime ms while
 * timerRunning is set. The pager's page-selected callback keeps the dots in step with both swipes
 * and timed turns.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalnetia.weile.net.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Image banner: pictures from URLs in a pager with page dots, turning to the next page every few
 * seconds while the timer runs (it starts when data is set and there is more than one picture).
 * Tapping a picture reports its index; the pager reports its touches to a
 * {@link TouchEventsCallback}.
 */
public class MyAutoView extends FrameLayout {

    public interface OnImageViewClickListener {
        void OnItemClickListener(int position);
    }

    public interface TouchEventsCallback {
        void touchCallback(MotionEvent motionEvent);
    }

    /** Pager that passes every touch to its {@link TouchEventsCallback}. */
    public static class AutoViewPager extends ViewPager {
        private TouchEventsCallback touchEventsCallback;

        public AutoViewPager(Context context) {
            super(context);
        }

        public void setTouchEventsCallback(TouchEventsCallback callback) {
            this.touchEventsCallback = callback;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // The callback sees each event before the pager handles it and cannot consume it; the
            // return value always comes from normal dispatch.
            if (touchEventsCallback != null) {
                touchEventsCallback.touchCallback(ev);
            }
            return super.dispatchTouchEvent(ev);
        }
    }

    public final AutoViewPager viewPager;
    private final PageIndicatorView indicatorView;
    /**
     * Page views in order. The adapter reads this list directly; it is refilled only inside
     * setDataForUrl, which installs a new adapter right after.
     */
    private final List<ImageView> imageViews = new ArrayList<ImageView>();
    /**
     * Created with the constructing thread's looper, so rollTask runs on that thread.
     */
    private final Handler handler = new Handler();
    private OnImageViewClickListener onImageClickListener;
    private int autoRollTime = 4000;
    private boolean timerRunning = false;

    private final Runnable rollTask = new Runnable() {
        @Override
        public void run() {
            // Stops reposting itself when stopped or when fewer than two pages exist, so a stale
            // post after new data ends the loop.
            if (!timerRunning || imageViews.size() < 2) {
                return;
            }
            // Wraps to the first page: with 3 pictures, page 2 turns to (2 + 1) % 3 = 0, animated.
            viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size(), true);
            // A changed autoRollTime applies from the next repost on.
            handler.postDelayed(this, autoRollTime);
        }
    };

    public MyAutoView(Context context) {
        this(context, null);
    }

    public MyAutoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new AutoViewPager(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorView = new PageIndicatorView(context);
        // 8 dp around the dots, converted with the screen density.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        indicatorView.setPadding(pad, pad, pad, pad);
        indicatorView.setDafaultColor(Color.GRAY);
        addView(indicatorView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicatorView.setCurrentPage(position);
            }
        });
    }

    public void setDataForUrl(List<String> urls) {
        setDataForUrl(urls, 0);
    }

    /** @param placeHolder drawable shown until a picture has loaded, 0 for none */
    public void setDataForUrl(List<String> urls, int placeHolder) {
        imageViews.clear();
        if (urls != null) {
            for (int i = 0; i < urls.size(); i++) {
                // Captured per picture so each click reports its own position, not the loop's
                // final i.
                final int index = i;
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (placeHolder != 0) {
                    ImageLoaderHelper.displayImageWithPlaceholder(urls.get(i), imageView, placeHolder);
                } else {
                    ImageLoaderHelper.displayImage(urls.get(i), imageView);
                }
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onImageClickListener != null) {
                            onImageClickListener.OnItemClickListener(index);
                        }
                    }
                });
                imageViews.add(imageView);
            }
        }
        // A new adapter makes the pager rebuild all pages and return to the first page, matching
        // the indicator reset below.
        viewPager.setAdapter(new ImagePagerAdapter());
        indicatorView.setTotalPage(imageViews.size());
        indicatorView.setCurrentPage(0);
        // With zero or one picture there is nothing to turn to, so the timer is stopped.
        if (imageViews.size() > 1) {
            starTimer();
        } else {
            stopTimer();
        }
    }

    public void setOnImageClickListener(OnImageViewClickListener listener) {
        this.onImageClickListener = listener;
    }

    /** Time between automatic page turns, in milliseconds. */
    public void setAutoRollTime(int millis) {
        this.autoRollTime = millis;
    }

    public void starTimer() {
        // Removing first keeps repeated calls from stacking several rollTask posts and speeding up
        // the turns.
        handler.removeCallbacks(rollTask);
        timerRunning = true;
        handler.postDelayed(rollTask, autoRollTime);
    }

    public void stopTimer() {
        timerRunning = false;
        handler.removeCallbacks(rollTask);
    }

    public boolean getTimerIsRun() {
        return timerRunning;
    }

    public void hideIndicatorView() {
        indicatorView.setVisibility(GONE);
    }

    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    /** The picture view of page {@code position}, or null. */
    public ImageView getImageViewByPosition(int position) {
        return position >= 0 && position < imageViews.size() ? imageViews.get(position) : null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the pending post is removed and timerRunning is left as it was. getTimerIsRun can
        // therefore still report true, and starTimer must be called again to resume turning.
        handler.removeCallbacks(rollTask);
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = imageViews.get(position);
            // addView throws when the child already has a parent, so any leftover parent is
            // removed first.
            if (imageView.getParent() != null) {
                ((ViewGroup) imageView.getParent()).removeView(imageView);
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
