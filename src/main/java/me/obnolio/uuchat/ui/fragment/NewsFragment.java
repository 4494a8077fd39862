/*
 * Shows a web page in a WebLayout: initData sets an address and loads it, and refresh points the
 * same layout at another URL and reloads it.
 */
package me.obnolio.uuchat.ui.fragment;

import android.os.Bundle;

import butterknife.InjectView;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.WebLayout;

public class NewsFragment extends BaseFragment {

    @InjectView(R.id.web_layout)
    WebLayout mWebLayout;


    @Override
    protected int getContentView() {
        return R.layout.activity_web;
    }

    public void refresh(String url) {
        // loadUrl takes no argument, so the URL has to be set on the layout first.
        mWebLayout.setUrl(url);
        mWebLayout.loadUrl();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        String url = bundle.getString("url");


        if (url == null) url = "http://web.example/gy/donation/index";
        mWebLayout.setUrl(url);
        mWebLayout.loadUrl();

    }

}
