package com.zalnetia.weile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Placeholder shown in place of a page's content while its data loads. {@link #show()} hides the
 * success view and shows a spinner; {@link #closed(LoadResponse)} either brings the success view
 * back or shows a hint for the failed, empty, offline, custom or not-logged-in state. Tapping the
 * hint calls the {@link OnResponseImageClickListener} if one is set, else this view's own click
 * listener (callers use it to retry).
 */
public class LoadDataView extends FrameLayout {

    public enum LoadResponse {
        Success, Sucess, Fail, NoData, NoNetWork, Custom, Login
    }

    /** Values for {@link #updateDataViewStatus(int)}. */
    public static final int FINISHED_LOAD_DATA = 1;
    public static final int FAILED_LOAD_DATA = 2;

    public interface OnResponseImageClickListener {
        void OnClickListener();
    }

    public interface onLoginButtonClickListener {
        void OnClickListener();
    }

    private static final String TEXT_LOADING = "正在加载…";
    private static final String TEXT_FAIL = "数据加载失败,点击重试";
    private static final String TEXT_NO_DATA = "暂无数据";
    private static final String TEXT_NO_NETWORK = "网络不给力,点击重试";
    private static final String TEXT_LOGIN = "您还没有登录";

    private LinearLayout loadingLayout;
    private LinearLayout responseLayout;
    private TextView responseText;
    private Button loginButton;

    private View successView;
    private View customView;
    private View emptyView;
    private View failView;
    /** Response shown by the next {@link #show()} instead of the spinner, see setLoadFailView. */
    private LoadResponse pendingResponse;

    private String nodataHint = TEXT_NO_DATA;
    private String errorMessage;
    private boolean isShow = false;

    private OnResponseImageClickListener responseImageClickListener;
    private onLoginButtonClickListener loginButtonClickListener;

    public LoadDataView(Context context) {
        super(context);
        init(context);
    }

    public LoadDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        loadingLayout = new LinearLayout(context);
        loadingLayout.setOrientation(LinearLayout.VERTICAL);
        loadingLayout.setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(context);
        loadingLayout.addView(progressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView loadingText = new TextView(context);
        loadingText.setText(TEXT_LOADING);
        loadingText.setGravity(Gravity.CENTER);
        loadingLayout.addView(loadingText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(loadingLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        responseLayout = new LinearLayout(context);
        responseLayout.setOrientation(LinearLayout.VERTICAL);
        responseLayout.setGravity(Gravity.CENTER);
        responseText = new TextView(context);
        responseText.setGravity(Gravity.CENTER);
        responseLayout.addView(responseText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loginButton = new Button(context);
        loginButton.setText("登录");
        loginButton.setVisibility(GONE);
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginButtonClickListener != null) {
                    loginButtonClickListener.OnClickListener();
                }
            }
        });
        responseLayout.addView(loginButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        responseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (responseImageClickListener != null) {
                    responseImageClickListener.OnClickListener();
                } else {
                    performClick();
                }
            }
        });
        addView(responseLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        loadingLayout.setVisibility(GONE);
        responseLayout.setVisibility(GONE);
    }

    /** The content that is hidden while loading and shown again on success. */
    public void setLoadSucessView(View view) {
        this.successView = view;
    }

    /** View shown for {@link LoadResponse#Custom}; added into this view when it has no parent. */
    public void setCustomView(View view) {
        if (customView != null && customView.getParent() == this) {
            removeView(customView);
        }
        this.customView = view;
        if (view != null) {
            if (view.getParent() == null) {
                addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            view.setVisibility(GONE);
        }
    }

    /** Uses {@code view} for the empty state and presents it at the next {@link #show()}. */
    public void setLoadEmptyView(View view) {
        this.emptyView = view;
        this.pendingResponse = LoadResponse.NoData;
    }

    /** Uses {@code view} for the failed state and presents it at the next {@link #show()}. */
    public void setLoadFailView(View view) {
        this.failView = view;
        this.pendingResponse = LoadResponse.Fail;
    }

    public void setNodataHint(String hint) {
        this.nodataHint = hint;
    }

    /** Message for the next {@link LoadResponse#Fail}; the default text is used when empty. */
    public void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    public void setOnResponseImageClickListener(OnResponseImageClickListener listener) {
        this.responseImageClickListener = listener;
    }

    public void setOnLoginButtonClickListener(onLoginButtonClickListener listener) {
        this.loginButtonClickListener = listener;
    }

    /** True while the loading spinner is shown. */
    public boolean isShow() {
        return isShow;
    }

    /** Hides the content and shows the loading spinner. */
    public void show() {
        if (pendingResponse != null) {
            LoadResponse response = pendingResponse;
            pendingResponse = null;
            closed(response);
            return;
        }
        isShow = true;
        setVisibility(VISIBLE);
        setSuccessVisible(false);
        hideStateViews();
        loadingLayout.setVisibility(VISIBLE);
    }

    /** Ends loading and shows the content. */
    public void closed() {
        closed(LoadResponse.Success);
    }

    public void closed(LoadResponse response) {
        isShow = false;
        hideStateViews();
        loadingLayout.setVisibility(GONE);
        if (response == null || response == LoadResponse.Success || response == LoadResponse.Sucess) {
            setSuccessVisible(true);
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        setSuccessVisible(false);
        switch (response) {
            case Custom:
                if (customView != null) {
                    customView.setVisibility(VISIBLE);
                } else {
                    showHint(nodataHint, false);
                }
                break;
            case NoData:
                if (emptyView != null) {
                    emptyView.setVisibility(VISIBLE);
                } else {
                    showHint(nodataHint, false);
                }
                break;
            case NoNetWork:
                showHint(TEXT_NO_NETWORK, false);
                break;
            case Login:
                showHint(TEXT_LOGIN, true);
                break;
            case Fail:
            default:
                if (failView != null) {
                    failView.setVisibility(VISIBLE);
                } else {
                    showHint(errorMessage != null && errorMessage.length() > 0 ? errorMessage
                            : TEXT_FAIL, false);
                }
                errorMessage = null;
                break;
        }
    }

    /** {@link #FINISHED_LOAD_DATA} closes with success, {@link #FAILED_LOAD_DATA} with failure. */
    public void updateDataViewStatus(int status) {
        if (status == FINISHED_LOAD_DATA) {
            closed(LoadResponse.Success);
        } else if (status == FAILED_LOAD_DATA) {
            closed(LoadResponse.Fail);
        }
    }

    private void showHint(String text, boolean withLogin) {
        responseText.setText(text);
        loginButton.setVisibility(withLogin ? VISIBLE : GONE);
        responseLayout.setVisibility(VISIBLE);
    }

    private void hideStateViews() {
        responseLayout.setVisibility(GONE);
        if (customView != null) {
            customView.setVisibility(GONE);
        }
        // Empty and fail views may contain this view itself; they are only hidden when separate.
        if (emptyView != null && !contains(emptyView, this)) {
            emptyView.setVisibility(GONE);
        }
        if (failView != null && !contains(failView, this)) {
            failView.setVisibility(GONE);
        }
    }

    private void setSuccessVisible(boolean visible) {
        if (successView != null) {
            successView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private static boolean contains(View parent, View child) {
        View v = child;
        while (v != null) {
            if (v == parent) {
                return true;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return false;
    }
}
