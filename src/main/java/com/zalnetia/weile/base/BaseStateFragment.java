/*
 * Base fragment that builds one FrameLayout root on the first onCreateView and returns that same
 * root on later calls. It detaches the root from its old parent first. An integer loadState drives
 * the subclass's updateViews, which picks the overlay to show. The class supplies inflated
 * loading, no-data and error views, control of the loading animation and a reload button that sets
 * state 202 and calls loadData. It also shows or hides a modal loading dialog.
 */
package com.zalnetia.weile.base;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.view.WeileLoadingDialog;

/**
 * Fragment状态加载类
 * 
 */
public abstract class BaseStateFragment extends Fragment {
    // 加载状态：201 完成，202 加载中，203/205 出错，204 无数据
    protected int loadState = 202;

    protected Context context;

    protected LayoutInflater layoutInflater;

    /**
     * Built once and kept for the fragment's life, so overlays added to it survive view
     * re-creation.
     */
    protected FrameLayout contentLayout;

    public View loadingView;
    public View noDataView;
    public View errorView;
    public View listContainer;
    
    /**
     * When non-null, replaces the default reload behaviour of the error view's button.
     */
    private OnClickListener reloadListener;

    protected WeileLoadingDialog loadingDialog;
    
    protected Handler handler;
    

    /**
     * 子类需实现加载数据方法
     */
    public abstract void loadData();

    protected View createLoadingView() {
        return layoutInflater.inflate(R.layout.base_loading, null);
    }
    
    protected void startLoadingAnimation() {
        // Requires loadingView to exist and iv_loading to hold an AnimationDrawable; stopping a
        // running one first makes start replay it from the first frame.
        ImageView loadingImage = (ImageView) loadingView.findViewById(R.id.iv_loading);
        AnimationDrawable drawable = (AnimationDrawable) loadingImage.getDrawable();
        if(drawable.isRunning()){
        	drawable.stop();
        }
        drawable.start();
    }

    protected void stopLoadingAnimation() {
        ImageView loadingImage = (ImageView) loadingView.findViewById(R.id.iv_loading);
        AnimationDrawable drawable = (AnimationDrawable) loadingImage.getDrawable();
        drawable.stop();
    }

    /**
     * 等待界面和错误界面都是通过loadstate来控制的
     */
    protected View createNoDataView() {
        return layoutInflater.inflate(R.layout.base_nodata, null);
    }

    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Refreshed on every call; layoutInflater, by contrast, is kept from the first call.
    	context = getActivity();
        if (contentLayout == null) {
            contentLayout = new FrameLayout(getActivity());
            layoutInflater = inflater;
            initViews();
        } else {
            // A view may have only one parent, so the kept root must be detached from its old
            // container before it is returned again.
            removeFromParent(contentLayout);
        }
        updateViews();
        return contentLayout;
    }

    /**
     * A null view or a parent that is not a ViewGroup is ignored.
     */
    public static void removeFromParent(View view) {
        if (view != null) {
            ViewParent p = view.getParent();
            if (p != null && p instanceof ViewGroup) {
                ((ViewGroup) p).removeView(view);
            }
        }
    }

    /**
     * 首次创建布局时调用，子类可按需重写
     */
    public void initViews() {

    }

    public void setState(int state) {
        // Every state change immediately redraws through the subclass's updateViews.
        loadState = state;
        updateViews();
    }


    protected View createErrorView() {
        View error = layoutInflater.inflate(R.layout.base_error, null);
        Button reloadBtn = (Button) error.findViewById(R.id.btn_reload);
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reloadListener != null) {
                    reloadListener.onClick(v);
                } else {
                    // setState(202) shows the loading view first, then loadData starts the
                    // request.
                    setState(202);
                    loadData();
                }

            }
        });
        return error;
    }


    public abstract void updateViews();

    /**
     * 显示和隐藏加载dialog的方法
     */

    public void showLoading(String msg) {
        // Any failure, for example with no activity attached, is caught and printed.
        try {
            if (loadingDialog == null) {
                loadingDialog = new WeileLoadingDialog(getActivity());
            }
            // An empty message keeps the dialog's current text.
            if (!TextUtils.isEmpty(msg)) {
                loadingDialog.setText(msg);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hideLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                // Dropping the reference makes the next showLoading build a fresh dialog, so
                // earlier text does not carry over.
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
