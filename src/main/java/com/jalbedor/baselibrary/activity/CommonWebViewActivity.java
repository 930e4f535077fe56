/*
 * Shows a privacy or service help page in a WebView, picked by the "type" intent extra. onCreate
 * sets up the WebView and registers for network-status callbacks, and it loads the page right away
 * only when the device is online. If the device was offline, onConnected loads the page later.
 * loadHelpPage(String) packs the package name, channel, stored uid and logged-in user id into a
 * query string, Base64-encodes it and appends it to BASEURL. For any other type it falls back to
 * the "url" extra. The listener is removed in onDestroy.
 */
package com.jalbedor.baselibrary.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.StringUtils;
import com.jalbedor.login.ui.utils.Base64Utils;
import com.jalbedor.login.ui.utils.SharedPUtils;
import com.umeng.analytics.AnalyticsConfig;

import com.jalbedor.R;

public class CommonWebViewActivity extends Activity implements NetworkUtils.OnNetworkStatusChangedListener {
    private WebView webview_main;
    private ImageView iv_back;
    private String type;
    private String BASEURL = "https://h5.appdocs.example/rai/pa?q=";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the first load is what lets onConnected load the page when the screen
        // opens offline; it must stay paired with the unregister call in onDestroy.
        NetworkUtils.registerNetworkStatusChangedListener(this);
        setContentView(R.layout.common_activity_web_view);


        Log.i("devlog", "什么玩意啊");

        iv_back = findViewById(R.id.iv_back);
        webview_main = findViewById(R.id.webview_main);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebSettings settings = webview_main.getSettings();
        settings.setJavaScriptEnabled(true);//支持JavaScript
        settings.setAllowFileAccess(false);//禁止访问文件
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setBuiltInZoomControls(true);//设置显示缩放按钮
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.supportMultipleWindows();
        settings.setAllowContentAccess(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.setUseWideViewPort(true);

        settings.setLoadWithOverviewMode(true);

        settings.setSavePassword(true);

        settings.setSaveFormData(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        webview_main.setWebChromeClient(new WebChromeClient());
        // The page is hidden while it loads and shown once finished, so a half-rendered page is
        // never visible.
        webview_main.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                webview_main.setVisibility(View.GONE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webview_main.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);

            }


            // Loading the URL here and returning true keeps every clicked link inside this WebView
            // instead of passing it to another app.
            @Override

            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                Uri uri = request.getUrl();

                String url = uri.toString();
                webview_main.loadUrl(url);


                return true;

            }


            // The String overload serves platforms before API 24, where the request-based overload
            // above is never called.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                webview_main.loadUrl(url);
                return true;
            }
        });
        webview_main.getSettings().setBlockNetworkImage(false);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Mode 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, so an HTTPS page may load HTTP
            // subresources; the setter exists only from Lollipop, hence the guard.
            webview_main.getSettings().setMixedContentMode(0);
        }
        // Kept in a field so onConnected can reload the same page; null when the extra is absent,
        // which leads to the "url" fallback.
        type =  getIntent().getStringExtra("type");
        if(NetworkUtils.isConnected())
            loadHelpPage(type);
    }

    /**
     * Fallback for an unknown or missing type: it loads the "url" extra if non-empty, otherwise
     * the WebView stays blank.
     */
    private void loadHelpPage() {
        if (!StringUtils.isEmpty(getIntent().getStringExtra("url")))
            webview_main.loadUrl(getIntent().getStringExtra("url"));
    }
    private void loadHelpPage(String type) {
        String url = "";
        // For "privacy" the plain string is
        // type=privacy&pkg=<package>&ch=<channel>&did=uid_<stored uid>&userid=<user id>. With no
        // logged-in user, userid is left empty. The whole string is Base64-encoded as one value so
        // it fits in the single q parameter.
        if ("privacy".equals(type)) {
            String sb = "type=" + "privacy";

            sb += "&pkg=";
            sb += getPackageName();
            sb += "&ch=";
            sb += AnalyticsConfig.getChannel(this);
            sb += "&did=";
            String uid ="uid_" +  SPStaticUtils.getString("freenote_uid");
            sb += uid;
            sb += "&userid=";
            if (SharedPUtils.getUserLogin(this)!=null)
            sb += SharedPUtils.getUserLogin(this).getUserid();
            // getBytes() uses the platform default charset, so non-ASCII ids are encoded in that
            // charset.
            byte[] bytes = sb.getBytes();
            String encodeb64 = Base64Utils.encode(bytes);
            url = BASEURL + encodeb64;
        }else if ("service".equals(type)) {
            String sb = "type=" + "service";

            sb += "&pkg=";
            sb += getPackageName();
            sb += "&ch=";
            sb += AnalyticsConfig.getChannel(this);
            sb += "&did=";
            String uid ="uid_" +  SPStaticUtils.getString("freenote_uid");
            sb += uid;
            sb += "&userid=";
            if (SharedPUtils.getUserLogin(this)!=null)
                sb += SharedPUtils.getUserLogin(this).getUserid();
            byte[] bytes = sb.getBytes();
            String encodeb64 = Base64Utils.encode(bytes);
            url = BASEURL + encodeb64;
        }
        Log.i("devlog", url);
        // url stays empty only when type matched neither branch.
        if (!StringUtils.isEmpty(url))
            webview_main.loadUrl(url);
        else loadHelpPage();
    }

    /**
     * Runs on every reconnect, so a page already shown is loaded again each time the network
     * returns.
     */
    @Override
    public void onConnected(NetworkUtils.NetworkType networkType) {
        loadHelpPage(type);
    }

    @Override
    public void onDisconnected() {

    }
    @Override
    protected void onResume() {


        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the network utility from calling back into a destroyed activity.
        NetworkUtils.unregisterNetworkStatusChangedListener(this);
        super.onDestroy();
    }

}
