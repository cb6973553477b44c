/*
 * Intercepts the page loads of a StorytellingWebView to add the engine's JavaScript, and turns
 * navigation to non-web URLs into engine actions. Requests whose path names the purpleInterface or
 * purpleEventPropagation script are answered from the JavascriptLoader instead of the network.
 * HTML from http(s), fetched by an OkHttpClient that does not follow redirects, and HTML from file
 * URLs both get the event-listener interceptor script placed in their head. interceptorInjected
 * links interception to page completion: it is cleared when a page starts, set when the interface
 * script is served, and if still false when the page finishes, the page scripts are evaluated
 * directly. Main-frame load errors replace the page with about:blank and clear the web view's
 * loaded flag.
 */
package com.raltalor.purple.storytellingengine.android.widget.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.io.Files;
import com.raltalor.purple.storytellingengine.android.ResourceIds;
import com.raltalor.purple.storytellingengine.android.util.UrlUtils;
import com.raltalor.purple.storytellingengine.android.widget.action.ValueAction;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class StorytellingWebViewClient extends WebViewClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(StorytellingWebViewClient.class);
    private final StorytellingWebView webView;
    private final JavascriptLoader scriptSource;
    private final OkHttpClient okHttpClient;

    /**
     * True once the current page requested the purpleInterface script and received the injected
     * bundle; read by onPageFinished to avoid evaluating the page scripts a second time.
     */
    private boolean interceptorInjected;

    StorytellingWebViewClient(StorytellingWebView webView, JavascriptLoader scriptSource) {
        // Redirects are not followed so interceptRequest sees each 3xx response itself and can
        // decide whether to hand the new location back to the WebView.
        this.okHttpClient = new OkHttpClient.Builder().followRedirects(false).followSslRedirects(false).build();
        this.webView = webView;
        this.scriptSource = scriptSource;
    }

    /**
     * Older platforms call this URL-only overload; both overloads end in interceptRequest.
     */
    @Override
    @Deprecated
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return interceptRequest(Uri.parse(url));
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return interceptRequest(request.getUrl());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        interceptorInjected = false;
    }

    @TargetApi(21)
    @Override
    public void onPageFinished(WebView view, String url) {
        // Any finished URL except about:blank counts as loaded; about:blank is the placeholder
        // used by loadBlankPage and by WebViewController.
        webView.loaded = !"about:blank".equals(url);

        // Iterates over a copy, so a listener can add or remove itself during its callback without
        // disturbing the loop.
        Set<StorytellingWebView.PageLoadListener> listeners = new HashSet<>(webView.getPageLoadListeners());
        for (StorytellingWebView.PageLoadListener listener : listeners) {
            listener.onPageLoaded();
        }

        // Fallback for pages that never requested the interface script: each page script is
        // evaluated in configured order. The event-listener interceptor is not part of this path.
        if (!interceptorInjected) {
            for (Integer resId : webView.getController().getStorytelling().getConfig().getPageIndices()) {
                String script = scriptSource.getScript(resId);
                webView.evaluateJs(script);
            }
        }

        webView.updateDimensions();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // http(s) and file URLs load normally (false); any other scheme becomes a value action and
        // the WebView does not navigate.
        if (!UrlUtils.isHttpUrl(url) && !UrlUtils.isFileUrl(url)) {
            ValueAction action = new ValueAction();
            action.setValue(url);
            webView.getController().runAction(action);
            return true;
        }

        return false;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        // The two onReceivedError overloads are split by platform level so that only one of them
        // blanks the page: this one on M and later, and only for the main frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (request.isForMainFrame()) {
                loadBlankPage(view);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            loadBlankPage(view);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Errors on sub-resources such as images or scripts are ignored; only a failing main
        // document blanks the page.
        if (request.isForMainFrame()) {
            loadBlankPage(view);
        }
    }

    /**
     * Returns null to let the WebView load the URL itself; a non-null response is served in place
     * of the real one. Script paths are matched by substring, so any host or query string matches.
     */
    private WebResourceResponse interceptRequest(Uri uri) {
        String urlString = uri.toString();
        if (urlString.contains("scripts/purpleInterface.js") || urlString.contains("scripts/purpleInterface.min.js")) {
            interceptorInjected = true;
            List<Integer> scripts = webView.getController().getStorytelling().getConfig().getPageIndices();
            StringBuilder scriptBuilder = new StringBuilder();
            for (Integer script : scripts) {
                scriptBuilder.append(scriptSource.getScript(script));
                scriptBuilder.append('\n');
            }
            // The page scripts come first, one per line, and the event-listener interceptor is
            // appended last.
            scriptBuilder.append(scriptSource.getScript(ResourceIds.raw.event_listener_interceptor));

            return new WebResourceResponse("text/javascript", "UTF-8", IOUtils.toInputStream(scriptBuilder, Charsets.UTF_8));
        } else if (urlString.contains("scripts/purpleEventPropagation.js") || urlString.contains("scripts/purpleEventPropagation.min.js")) {
            // With no start page configured this branch returns nothing here and falls through to
            // the final null, so the real script is loaded.
            Integer header = webView.getController().getStorytelling().getConfig().getStartPage();
            if (header != null) {
                String script = scriptSource.getScript(header);
                return new WebResourceResponse("text/javascript", "UTF-8", IOUtils.toInputStream(script, Charsets.UTF_8));
            }
        } else {
            try {
                String scheme = uri.getScheme();
                String lastSegment = uri.getLastPathSegment();

                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    Request okRequest = new Request.Builder().get().url(urlString).build();
                    try (Response okResponse = okHttpClient.newCall(okRequest).execute()) {
                        // A 3xx counts as usable too, since redirects are not followed; other
                        // statuses fall through to null.
                        if (okResponse.isSuccessful() || okResponse.isRedirect()) {
                            ResponseBody body = okResponse.body();
                            if (body != null) {
                                MediaType mediaType = body.contentType();
                                // Only text/html responses are replaced; any other type falls
                                // through to null and the WebView fetches it again itself.
                                if (mediaType != null && "text".equalsIgnoreCase(mediaType.type()) && "html".equalsIgnoreCase(mediaType.subtype())) {
                                    if (okResponse.isRedirect()) {
                                        String location = okResponse.header("Location");
                                        if (!TextUtils.isEmpty(location)) {
                                            HttpUrl redirectHost = HttpUrl.get(location);
                                            // Only an http-to-https redirect is handled: an empty
                                            // page is returned now and the https location is
                                            // loaded on the UI thread. Other redirects fall
                                            // through to null. A Location that HttpUrl cannot
                                            // parse, such as a relative one, throws and ends in
                                            // the catch below.
                                            if ("http".equalsIgnoreCase(uri.getScheme()) && "https".equalsIgnoreCase(redirectHost.scheme())) {
                                                webView.post(() -> loadUrl(location));
                                                return new WebResourceResponse("text/html", "UTF-8", IOUtils.toInputStream("", Charsets.UTF_8));
                                            }
                                        }
                                    } else {
                                        String mimeType = String.format(Locale.ENGLISH, "%s/%s", mediaType.type(), mediaType.subtype());
                                        // The charset comes from the Content-Type header, with
                                        // UTF-8 used when none is given.
                                        Charset charset = Preconditions.checkNotNull(mediaType.charset(Charsets.UTF_8));

                                        String bodyString = injectEventListener(body.string());
                                        InputStream responseData = IOUtils.toInputStream(bodyString, charset);
                                        WebResourceResponse response = null;

                                        // From M on, the response keeps the server's status,
                                        // reason and headers. Headers.get returns the last value
                                        // of a name, so a repeated header keeps only one value. An
                                        // empty reason phrase becomes "OK" because this
                                        // constructor rejects an empty one.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            Headers headers = okResponse.headers();
                                            Map<String, String> responseHeaders = new HashMap<>(headers.size());
                                            for (String name : headers.names()) {
                                                responseHeaders.put(name, headers.get(name));
                                            }

                                            String message = okResponse.message();
                                            if (TextUtils.isEmpty(message)) {
                                                message = "OK";
                                            }

                                            int status = okResponse.code();

                                            response = new WebResourceResponse(mimeType, charset.name(), status, message, responseHeaders, responseData);
                                        } else {
                                            response = new WebResourceResponse(mimeType, charset.name(), responseData);
                                        }

                                        return response;
                                    }
                                }
                            }
                        }
                    }
                } else if ("file".equals(scheme)) {
                    // Only file paths ending in html or htm are read from disk and injected; other
                    // files fall through to null.
                    if (lastSegment.endsWith("html") || lastSegment.endsWith("htm")) {
                        String fileContent = Files.asCharSource(new File(uri.getPath()), Charsets.UTF_8).read();
                        String output = injectEventListener(fileContent);

                        LOGGER.warn("Intercepting request for {}", uri);

                        return new WebResourceResponse("text/html", "UTF-8", IOUtils.toInputStream(output, Charsets.UTF_8));
                    }
                }
            } catch (Exception e) {
                // Any failure during fetching, parsing or reading is logged and leads to the null
                // return, so the WebView loads the URL itself.
                LOGGER.warn("Error intercepting request: {}", e.getMessage(), e);
            }
        }

        return null;
    }

    private void loadUrl(String location) {
        webView.loadUrl(location);
    }

    /**
     * Inserts the interceptor script right after the first "<head>" tag. If there is none, it is
     * inserted after the first "<html>" inside a new head; otherwise the content is returned
     * unchanged. Tags are matched literally, so "<HEAD>" or "<html lang=...>" do not match. For
     * example, "<html><body>x</body></html>" becomes "<html><head><script
     * ...>...</script></head><body>x</body></html>".
     */
    String injectEventListener(String fileContent) {

        String injectedJavaScript = scriptSource.getScript(ResourceIds.raw.event_listener_interceptor);
        injectedJavaScript = "<script type=\"application/javascript\">" + injectedJavaScript + "</script>";
        int headIndex = fileContent.indexOf("<head>");
        int startIndex = fileContent.indexOf("<html>");

        StringBuilder fileBuilder = new StringBuilder(fileContent);
        if (headIndex != -1) {
            fileBuilder.insert(headIndex + "<head>".length(), injectedJavaScript);
            fileContent = fileBuilder.toString();
        } else if (startIndex != -1) {
            injectedJavaScript = "<head>" + injectedJavaScript + "</head>";
            fileBuilder.insert(startIndex + "<html>".length(), injectedJavaScript);
            fileContent = fileBuilder.toString();
        }
        return fileContent;
    }

    private void loadBlankPage(WebView view) {
        view.loadUrl("about:blank");
        // Cleared here as well as in onPageFinished, so the web view reports not loaded as soon as
        // the error is seen.
        webView.loaded = false;
    }
}
