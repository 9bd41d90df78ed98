package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Empty view of a list while it has no rows: a spinner with {@link #loadText} while loading, or a
 * failure / notice text that can be tapped to retry.
 */
public class LoadingView {

    /** Text shown while loading. */
    public String loadText = "正在加载…";

    private final LinearLayout view;
    private final ProgressBar progressBar;
    private final TextView textView;

    public LoadingView(LayoutInflater inflater) {
        Context context = inflater.getContext();
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        view.addView(progressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.GRAY);
        view.addView(textView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        showViewLoading();
    }

    /** Puts this view beside {@code listView} and makes it the list's empty view. */
    public void setEmptyView(ListView listView) {
        if (view.getParent() == null && listView.getParent() instanceof ViewGroup) {
            ((ViewGroup) listView.getParent()).addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        listView.setEmptyView(view);
    }

    public void showViewLoading() {
        progressBar.setVisibility(View.VISIBLE);
        textView.setText(loadText);
        view.setOnClickListener(null);
        view.setClickable(false);
    }

    public void showLoadFailed(View.OnClickListener retryListener) {
        showNotice("加载失败,点击重试", retryListener);
    }

    public void showNotice(String notice, View.OnClickListener listener) {
        progressBar.setVisibility(View.GONE);
        textView.setText(notice);
        view.setOnClickListener(listener);
    }
}
