/*
 * Shows either a web page or raw HTML in a WebView under a top bar, with a progress bar and back
 * and refresh buttons. initViews wires the bar buttons, sets up the WebView's settings and
 * clients, and then loads the current url field. reload repeats that same load. The WebViewClient
 * callbacks show the progress bar when a page starts and hide it when the page finishes. They also
 * show the back button only while the WebView has history to return to.
 */
package com.prinetix.www.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;

import com.prinetix.lib.fragment.BaseFragment;
import com.prinetix.www.R;
import com.prinetix.www.widget.Topbar;

public class WebViewFragment extends BaseFragment {

    @Bind(R.id.topbar)
    Topbar topbar;
    @Bind(R.id.webview)
    WebView webview;
    @Bind(R.id.progress)
    ProgressBar progress;

    /**
     * Set this through setUrl before initViews runs to change the first page loaded; a later
     * change takes effect only through reload. A value that does not start with "http" is rendered
     * as HTML text.
     */
    private String url = "http://game.11h5.com/?chid=134";

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public static WebViewFragment newInstance() {
        return new WebViewFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_web_view;
    }

    @Override
    protected void findViews(View view) {

    }

    @Override
    protected void setListenter() {

    }

    @Override
    protected void initViews() {
        topbar.getTitle().setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_youxidating, 0, 0, 0);
        topbar.getLeftView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.fanhui_webview, 0, 0, 0);
        topbar.getRightView().setCompoundDrawablesWithIntrinsicBounds(R.drawable.shuaxin, 0, 0, 0);
        // Hidden at first because a fresh WebView has no history; onPageFinished shows it once
        // canGoBack is true.
        topbar.getLeftView().setVisibility(View.GONE);
        topbar.getLeftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (url != null) {
                    if (webview.canGoBack()) {
                        webview.goBack();
                    }
                }

            }
        });
        topbar.getRightView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (url != null) {
                    webview.reload();
                }
            }
        });


        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webview.getSettings().setDefaultTextEncodingName("UTF-8");

        webview.getSettings().setAppCacheEnabled(true);

        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);

        // The existing agent string is extended, so the page receives the device's default agent
        // followed by the added token.
        String newAgent = webview.getSettings().getUserAgentString().concat("NoWxPay/1");
        webview.getSettings().setUserAgentString(newAgent);

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 for the current load.
                progress.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        });
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(getActivity(), "出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
                // Checked after every finished load, so following a link shows the back button and
                // returning to the first page hides it again.
                if (!webview.canGoBack()) {
                    topbar.getLeftView().setVisibility(View.GONE);
                } else {
                    topbar.getLeftView().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                boolean flag = false;
                // WeChat payment links are handed to the system
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    // Returning true stops the WebView from loading the payment link itself; other
                    // links fall through to the default handling, which lets the WebView load
                    // them.
                    flag = true;
                } else {
                    flag = super.shouldOverrideUrlLoading(view, url);
                }

                return flag;
            }
        });

        if (url != null) {
            // Any value starting with "http", including "https" addresses, is loaded as a page.
            // Anything else, such as "<p>hi</p>", is shown as UTF-8 HTML with no base URL, so
            // relative links in it have nothing to resolve against.
            if (url.startsWith("http")) {
                webview.loadUrl(url);
            } else {
                webview.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
            }
        }
    }


    /**
     * Repeats the initial load from the current url rather than calling webview.reload, so a url
     * changed through setUrl is picked up. It uses webview directly, so call it only after
     * initViews has run.
     */
    public void reload() {
        if (url != null) {
            if (url.startsWith("http")) {
                webview.loadUrl(url);
            } else {
                webview.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
            }
        }
    }

    @Override
    protected void getData() {

    }
}
