/*
 * Runs a JavaScript string in a WebView: through evaluateJavascript with no callback from API 19,
 * and otherwise by loading it as a "javascript:" URL.
 */
package com.raltalor.purple.android.commons.ui;

import android.os.Build;
import android.webkit.WebView;

import java.util.Arrays;

public final class WebViewKt {

   public static final void evaluateJs(WebView webView, String javaScript) {
      if(Build.VERSION.SDK_INT >= 19) {
         webView.evaluateJavascript(javaScript, null);
      } else {
         Object[] formatArgs = new Object[]{javaScript};
         String script = String.format("javascript:%s", Arrays.copyOf(formatArgs, formatArgs.length));
         webView.loadUrl(script);
      }

   }
}
