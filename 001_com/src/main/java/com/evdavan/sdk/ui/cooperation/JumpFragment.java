/*
 * Web view fragment that loads a fixed jump page and lets every link load normally, because its
 * interceptor never claims a URL.
 */
package com.evdavan.sdk.ui.cooperation;

import android.webkit.WebView;

import com.evdavan.sdk.ui.BaseWebViewFragment;

public class JumpFragment extends BaseWebViewFragment
{
  @Override
  protected final void initWebView()
  {
    this.webView.setWebViewClient(new InterceptWebViewClient(){
      @Override
      public final boolean urlIntercept(WebView view, String url)
      {
        return false;
      }
    });
    this.webView.loadUrl("http://m.sdk-portal.example/m/jump2.html?target=05");
  }

  @Override
  public void onBackPressed()
  {
    // Back presses go through goBack instead of closing the fragment directly.
    goBack();
  }
}
