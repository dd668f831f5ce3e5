/*
 * Shows one news item in a WebView. If the item has no inline content, its URL is fetched;
 * otherwise its stored HTML is rendered and its own title is shown. Page and title callbacks drive
 * the title, URL and progress-bar views. A load error swaps the web view for a retry panel whose
 * reload button fetches the item URL again. onResume stamps a start time and onPause sends a
 * read-time event built from that time, the last progress, the channel, the source and the load
 * state, so each resume and pause pair yields one event. The WebView is created in code, added to
 * its container at the end of onCreate, and destroyed in onDestroy.
 */
package com.go.news.activity.detail;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.go.news.R;
import com.go.news.activity.BaseSwipeActivity;
import com.go.news.entity.model.TopicNewsBean;
import com.go.news.utils.ShareUtils;
import com.go.news.utils.StringUtils;

import unnamed.AnonymousInfo;
import unnamed.StatisticsHelper;

public class NewsBrowserActivity extends BaseSwipeActivity{
    private WebView webView;
    private TopicNewsBean news;
    private String channelName;
    private boolean subscribed;
    /**
     * Last value from onProgressChanged, 0 to 100, reported as value1 when the activity pauses.
     */
    private int progress;
    /**
     * Set only in onPageFinished and never reset here, so once any page finishes, every later
     * pause reports "2".
     */
    private boolean pageLoaded;//是否加载完成
    /**
     * elapsedRealtime taken at the latest resume; onPause subtracts it to get whole seconds spent
     * reading.
     */
    private long resumeTime;
    private TextView titleView;
    private TextView urlView;
    private ProgressBar progressBar;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_browser);

        // The item is dereferenced in the callbacks and in onPause without a check, so the
        // launching intent must carry the "news" extra.
        news = getIntent().getParcelableExtra("news");
        channelName = getIntent().getStringExtra("CHANNEL_NAME");
        // A missing extra reads as false and is reported as "2" in value4.
        subscribed = getIntent().getBooleanExtra("SUBSCRIBE",false);
        titleView = (TextView)findViewById(R.id.tv_title);
        urlView = (TextView)findViewById(R.id.tv_url);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        findViewById(R.id.back).setOnClickListener(clickListener);
        findViewById(R.id.share).setOnClickListener(clickListener);

        // Created here instead of in the layout, and attached to layout_web_view only after
        // loading has been started below.
        webView = new WebView(getApplicationContext());

        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = false;
                // Any URL starting with "http" (https included) is loaded in this same WebView and
                // reported as handled. Other schemes get the default handling.
                if(url.startsWith("http")){
                    webView.loadUrl(url);
                    handled = true;
                }
                return handled ? true : super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The address bar is updated only for items fetched from the network; items with
                // inline content leave urlView as it is.
                if(news.getContent() == null){
                    urlView.setText(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                pageLoaded = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On an error the bar is reset and the web view hidden behind the network-error
                // layout. The reload listener is attached here because that layout is only shown
                // after an error.
                progressBar.setProgress(0);
                webView.setVisibility(View.GONE);
                findViewById(R.id.layout_network_error).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_reload).setOnClickListener(clickListener);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden instead of drawn full. The value is still stored for
                // the read-time event.
                if (newProgress==100) {
                    progressBar.setVisibility(View.GONE);
                }else{
                    progressBar.setProgress(newProgress);
                }
                progress = newProgress;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if(news.getContent() == null){
                    titleView.setText(title);
                }
                // Each received title shows the bar again at zero; later onProgressChanged calls
                // advance it or hide it.
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
            }


        });

        // An item without content is fetched from its URL. Otherwise its HTML is rendered as UTF-8
        // text, and the title is set from the item, because onReceivedTitle leaves titleView alone
        // for such items.
        if(news.getContent() == null){
            webView.loadUrl(news.getUrl());
        }else{
            webView.loadDataWithBaseURL("blarg://ignored", news.getContent(), "text/html", "UTF-8", "");
            titleView.setText(news.getTitle());
        }

        FrameLayout layoutWebView = (FrameLayout) findViewById(R.id.layout_web_view);
        layoutWebView.addView(webView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and leaves the activity only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();//返回上一页面
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Example: resumed at elapsed 10,000 ms and paused at 75,500 ms gives value5 "65", because
        // integer division drops the half second. value4 is "1" when subscribed and "2" otherwise;
        // value6 is "2" after a page finished and "1" before.
        StatisticsHelper.getInstance().newEvent("t000_news_read_time")
                .setValue1(String.valueOf(progress))
                .setValue2(channelName)
                .setValue3(news.getSource())
                .setValue4(subscribed?"1":"2")
                .setValue6(pageLoaded? "2" : "1")
                .setValue5(String.valueOf((SystemClock.elapsedRealtime() - resumeTime) / 1000))
                .send();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.back) {
                finish();
            } else if (id == R.id.share) {
                // The share text is the title on its own line followed by the URL, or the URL
                // alone when the title is empty. Nothing is shared without a URL, but the share
                // event below is still sent.
                String shareText = "";
                if(news != null && !StringUtils.isEmpty(news.getUrl())){
                    if(!StringUtils.isEmpty(news.getTitle())){
                        shareText += news.getTitle() + "\n";
                    }
                    shareText += news.getUrl();
                    ShareUtils.share(NewsBrowserActivity.this, shareText);
                }
                StatisticsHelper.getInstance().newEvent("c000_news_share")
                        .setValue6(news.getNewsId())
                        .setValue3(AnonymousInfo.get())
                        .send();
            } else if (id == R.id.tv_reload) {
                // Reload shows the web view again, loads news.getUrl(), then hides the error
                // panel.
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(news.getUrl());
                findViewById(R.id.layout_network_error).setVisibility(View.GONE);
            }
        }
    };


}
