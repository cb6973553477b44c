package com.raltalor.purple.storytellingengine.android.widget.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.common.base.Preconditions;

/**
 * Provides printing of the content shown in a web view, for example in a StorytellingWebView.
 * Printing is only available on Android KitKat (SDK 19) and later.
 */
public class WebViewPrinter {

    /**
     * the WebView, which is printed.
     */
    private final WebView webView;
    /**
     * Receives the flag that prevents unloading. It can differ from the webView that is printed.
     */
    private final StorytellingWebView storytellingWebView;

    public WebViewPrinter(WebView webView, StorytellingWebView storytellingWebView) {
        this.webView = webView;
        this.storytellingWebView = storytellingWebView;
    }

    /**
     * Prints the web view. This method is exposed to JavaScript as {@code printWebView()}.
     */
    @JavascriptInterface
    @SuppressLint("SetJavaScriptEnabled")
    public void printWebView() {
        // prevent the webview from closing on unload
        storytellingWebView.setPreventUnload(true);

        // Below KitKat the flag is still set, but nothing prints.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // JavaScript interface calls arrive off the view's thread, so printing is posted to
            // it.
            webView.post(this::print);
        }
    }

    private void print() {
        // Throws NullPointerException if the device has no print service.
        PrintManager printManager = (PrintManager) Preconditions.checkNotNull(webView.getContext().getSystemService(Context.PRINT_SERVICE));

        PrintDocumentAdapter printDocumentAdapter = webView.createPrintDocumentAdapter();
        // Default attributes leave the choices to the print dialog.
        PrintAttributes attributes = new PrintAttributes.Builder().build();
        printManager.print(webView.getTitle(), printDocumentAdapter, attributes);
    }
}
