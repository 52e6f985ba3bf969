/*
 * Full-screen in-app browser for the game-data page that FloatService opens from the ball's menu.
 * onCreate normalises the URL from the intent and builds the page from a layout resource. It then
 * wires the back, forward, home, refresh and close buttons to the WebView and loads the page. The
 * WebView client spins the refresh button while a page loads and sets back and forward from the
 * history when loading finishes; the back key walks the web history before leaving.
 */
package com.evdavan.sdk.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.annotation.ResourceId;
import com.evdavan.sdk.common.ResourceHelper;
import com.evdavan.sdk.util.ViewInjector;

public class GameDataActivity extends Activity {

    @ResourceId(name = "backward_btn", type = "id")
    ImageButton backButton;
    @ResourceId(name = "forward_btn", type = "id")
    ImageButton forwardButton;
    @ResourceId(name = "home_btn", type = "id")
    private ImageButton homeButton;
    @ResourceId(name = "refresh_btn", type = "id")
    ImageButton refreshButton;
    @ResourceId(name = "close_btn", type = "id")
    private ImageButton closeButton;
    @ResourceId(name = "webview", type = "id")
    WebView webView;
    @ResourceId(name = "progressBar", type = "id")
    ProgressBar progressBar;

    String url;  //跳转首页的URL

    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, GameDataActivity.class);
        intent.putExtra("URL", url);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Reached by the back key once the web history is used up and by the close button, so
        // platformHidden runs on both ways out.
        super.onBackPressed();
        EvdavanPlatform.getInstance().platformHidden(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        url = getIntent().getStringExtra("URL");
        url = url.contains("://") ? url : "http://" + url;
        EvdavanPlatform.getInstance().stopFloatView(this, false);

        View view = getLayoutInflater().inflate(ResourceHelper.getResourceId(this, "lib_activity_gamedata", "layout"), null);
        setContentView(view);
        // The annotated fields are used below with no other assignment, so injection must follow
        // inflation and come before any of them is touched.
        ViewInjector.inject(this, view);

        //初始化webView
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWevbViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // When loading completes the bar is reset to empty rather than left full.
                if(newProgress >= 100) {
                    progressBar.setProgress(0);
                }
            }
        });

        //back button click event
        backButton.setEnabled(false);
        // Starts disabled because there is no history yet; onPageFinished updates it, and the
        // canGoBack check covers clicks in between.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }

            }
        });

        //forward button click event
        forwardButton.setEnabled(false);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        //home button click event
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home loads the normalised start URL again, not the current page.
                webView.loadUrl(url);
            }
        });

        //刷新webView页面
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });

        //关闭游戏资料界面
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameDataActivity.this.onBackPressed();
            }
        });

        //load the url
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下键盘上返回按钮
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Web视图
     */
    private class MyWevbViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself instead of handing it to
            // another app.
            return false;
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            refreshButton.setBackgroundResource(ResourceHelper.getResourceId(GameDataActivity.this, "lib_gamedata_refresh2", "drawable"));
            Animation animation = AnimationUtils.loadAnimation(GameDataActivity.this, ResourceHelper.getResourceId(GameDataActivity.this, "lib_gamedata_loading_anim", "anim"));
            refreshButton.startAnimation(animation);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Detaching the loading animation before swapping the icon back stops the spin started
            // in onPageStarted.
            refreshButton.setAnimation(null);
            refreshButton.setBackgroundResource(ResourceHelper.getResourceId(GameDataActivity.this, "lib_gamedata_refresh1", "drawable"));
            // History is checked only when a page finishes, so the buttons reflect the state after
            // each load.
            if(webView.canGoBack())
                backButton.setEnabled(true);
            else
                backButton.setEnabled(false);
            if(webView.canGoForward())
                forwardButton.setEnabled(true);
            else
                forwardButton.setEnabled(false);
        }
    }
}
