/*
 * Builds a footer row in code, with a centred spinner and gray text inside an outer LinearLayout,
 * and switches it between states through the private show helper. Callers add getFooterView to
 * their list once. Each state method changes only the inner content, so the same row is reused.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Paging footer row of a list: hidden, loading the next page, failed (tap to retry) or at the
 * last page.
 */
public class ListViewFooter {

    private final LinearLayout footerView;
    private final LinearLayout content;
    private final ProgressBar progressBar;
    private final TextView textView;

    public ListViewFooter(LayoutInflater inflater) {
        Context context = inflater.getContext();
        // 12 dp in pixels, for example 24 px at density 2.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footerView = new LinearLayout(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(pad, pad, pad, pad);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        content.addView(progressBar);
        textView = new TextView(context);
        textView.setTextColor(Color.GRAY);
        textView.setPadding(pad / 2, 0, 0, 0);
        content.addView(textView);
        footerView.addView(content, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public View getFooterView() {
        return footerView;
    }

    public void hideFooterView() {
        // Only the inner content is hidden; the outer row stays attached to the list.
        content.setVisibility(View.GONE);
        content.setOnClickListener(null);
    }

    public void showFooterViewWaiting() {
        show(true, "正在加载…", null);
    }

    public void showFooterViewError(View.OnClickListener retryListener) {
        show(false, "加载失败,点击重试", retryListener);
    }

    public void showFooterViewError(String tip, View.OnClickListener listener) {
        show(false, tip, listener);
    }

    public void showLastPage() {
        show(false, "已经是最后一页", null);
    }

    private void show(boolean loading, String text, View.OnClickListener listener) {
        content.setVisibility(View.VISIBLE);
        // The spinner shows only for the loading state; the error and last-page states show text
        // alone.
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        textView.setText(text);
        content.setOnClickListener(listener);
        // setOnClickListener(null) does not reset clickability, so it is set explicitly, and a
        // state with no listener then ignores taps.
        content.setClickable(listener != null);
    }
}
