/*
 * Static helpers that prepare a WebView's settings and load the page named by the "current_url"
 * preference, which WebFragment writes before every call to loadCurrentUrl.
 */
package tender.java_conf.gr.jp.webphotodownloader.browser;

import android.webkit.WebSettings;
import android.webkit.WebView;

import tender.java_conf.gr.jp.webphotodownloader.AppMain.MyApplication;

/**
 * Helper functions for the WebView.
 */
public class WebViewHelper {
  /**
   * Configure the webView.
   * 
   * @param webView
   */
  public static void configure(WebView webView) {

    webView.getSettings().setJavaScriptEnabled(true);

    WebSettings ws = webView.getSettings();
    ws.setSupportMultipleWindows(false);
    ws.setLoadsImagesAutomatically(true);
    ws.setBuiltInZoomControls(true);
    ws.setSupportZoom(true);
    ws.setLightTouchEnabled(true);
  }

  /**
   * A null or empty stored URL loads the default page; a null webView makes the call do nothing.
   * The user agent is replaced only when "pref_key_useragent" is non-empty, otherwise the WebView
   * keeps its current one.
   */
  public static void loadCurrentUrl(WebView webView) {

    String url = MyApplication.getPreferences().getString("current_url", null);

    if (url == null || url.isEmpty()) {
      url = "http://google.com";
    }

    if (webView != null) {
      webView.setVerticalScrollbarOverlay(true);

      String ua = MyApplication.getPreferences().getString("pref_key_useragent", "");
      if (ua.equals("") != true) {
        webView.getSettings().setUserAgentString(ua);
      }

      webView.loadUrl(url);
    }
  }

}
