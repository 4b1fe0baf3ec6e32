package com.prinetix.www.activity;

import android.support.v4.app.Fragment;

import com.prinetix.www.fragment.WebViewFragment;

/**
 * Shows one web page (extras "title" and "url") in WebViewFragment inside the fragment container.
 */
public class WebViewActivity extends FragmentContainerActivity {

    @Override
    protected Fragment getFragment() {
        // getStringExtra returns null for a missing extra, and a null title or url is passed on
        // unchanged.
        setTitle(getIntent().getStringExtra("title"));
        WebViewFragment fragment = WebViewFragment.newInstance();
        fragment.setUrl(getIntent().getStringExtra("url"));
        return fragment;
    }
}
