/*
 * Shows a goods detail web page in a WebView with JavaScript and zoom turned on. The two-argument
 * constructor keeps gid and url both in fields and in the arguments. onCreate reads them back when
 * the system has rebuilt the fragment, and onCreateView loads url.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalnetia.weile.R;

/**
 * @Description: 商品详情Fragment
 */
@SuppressLint("ValidFragment")
public class ShopDetailFragment extends Fragment {

    private Context context;

    //商品的接口路由
    private String url;
    //商品的Gid
    private String gid;
    /**
     * 用来显示商品的
     */
    private WebView webView;
    /** 商品的View*/
    private View ShopDetailView;

    /**
     * Leaves url null; onCreate reads it back from the arguments when the system makes the
     * fragment again with this constructor.
     */
    public ShopDetailFragment() {

    }

    @SuppressLint("ValidFragment")
    public ShopDetailFragment(Context context, String gid, String url) {

        this.context = context;
        this.gid = gid;
        this.url=url;
        setArguments(new Bundle());
        getArguments().putString("gid", gid);
        getArguments().putString("url", url);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is null only after the no-argument constructor, so in that case the arguments
        // supply gid and url.
        if (context == null) {
            context = getActivity();
            gid = getArguments().getString("gid");
            url = getArguments().getString("url");
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ShopDetailView = inflater.inflate(R.layout.shop_detail, container, false);
        initLayout();

        return ShopDetailView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initLayout() {

        webView = (WebView) ShopDetailView.findViewById(R.id.detail_webView);
        // 获取WebSetting
        WebSettings ws = webView.getSettings();
        // 设置WebView属性,运行执行JS脚本
        ws.setJavaScriptEnabled(true);
        ws.setSupportMultipleWindows(true);
        // 设置支持缩放
        ws.setSupportZoom(true);
        // Starts zoomed out and shows the built-in zoom controls.
        ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        ws.setBuiltInZoomControls(true);

        // With a WebViewClient set, links open inside this WebView; load errors reach an empty
        // method and change nothing.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }
        });
        // From API 17, the fragment is exposed to the page as javatojs, and only methods marked
        // with @JavascriptInterface can be called. On API 11 to 16, three named interfaces are
        // removed instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, "javatojs");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        // url comes from the constructor or from the arguments restored in onCreate.
        webView.loadUrl(url);
    }
}
