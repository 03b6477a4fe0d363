package com.zenleria.quankong.views;

import com.zenleria.quankong.webview.WebViewActivity;

/**
 * Travel: shows the web page given in the "url" extra, as WebViewActivity does.
 */
public class TourismActivity extends WebViewActivity {
}
