package com.syrotro.gcloud.msdk.api.webview;

/**
 * The login SDK's WebView API, which MSDKPlatform.WebView extends; its calls go through the native core.
 */
public class MSDKWebView {
}
