/*
 * Shows an HTML script ad full-screen inside a host activity that drives it through these
 * lifecycle hooks. onCreate claims the adaptor left in RentavikScriptAdaptor.sScriptAdaptor and
 * builds a WebView that either renders the intent's "content" HTML or loads its "url", posting
 * "dataToPost" with it. It also schedules the activity to finish after the intent's show time. The
 * page can close the activity or open a browser link through the JavaScript bridge named
 * ScriptActivity. ChromeClient swaps the WebView for the page's full-screen video view and back,
 * tracking this in the static sHtmlVideoIsPlaying flag that onKey and onDestroy also read, while
 * WebClient reports the first finished load or a load error to the adaptor's listener.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.rentavik.lib.component.IRentavikAdaptorListener;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

/**
 * Full-screen view for showing script ads.
 *
 */
final class ScriptFullscreen implements RentavikFullscreenActivity.IFullscreenView, IJsBridge {

    /**
     * A tag for logger.
     */
    private static final String TAG = "ScriptFullscreen";

    /**
     * A logger.
     */
    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Id of current adapted implementation.
     */
    static final Integer IMPLEMENTATION_ID = 1;

    /**
     * Name of implemented interface.
     */
    private static final String SCRIPT_INTERFACE_NAME = "ScriptActivity";

    /**
     * Html content of current script ad.
     */
    private String mHtmlContent;

    /**
     * Activity, where ad is running.
     */
    Activity mActivity;

    /**
     * Adapter which creates this view.
     */
    RentavikScriptAdaptor mAdaptor;

    /**
     * Web view for loading.
     */
    WebView mWebView;

    /**
     * Auto-close runnable.
     */
    private Runnable mCloseRunnable;

    /**
     * Handler for running auto-close runnable.
     */
    private Handler mHandler;

    /**
     * Web view client for view.
     */
    private WebClient mClient;

    /**
     * Stays null below API 7, where no chrome client is installed, so onKey and onPause test it
     * before use.
     */
    private ChromeClient mChromeClient;

    /**
     * Sign, that html video is playing;
     */
    static boolean sHtmlVideoIsPlaying = false;

    /**
     * Tells if currently is ad displaying
     */
    static boolean sIsShowing = false;

    /**
     * Address from the intent's "url" extra; when null the page is rendered from mHtmlContent
     * instead.
     */
    private String mPageUrl;

    /**
     * Form parameters from the "dataToPost" extra, turned into bytes by Utils.getParamsBytes for a
     * POST, or appended after "?" on older platforms.
     */
    private String mDataToPost;

    /**
     * Seconds before auto-close, read from "interstitialShowtime" with 1800 as the default, and
     * kept so onResume can restart the timer.
     */
    private int mShowtime;

    /**
     * Main layout, containing web view.
     */
    FrameLayout mLayout;

    /**
     * Schedules mActivity.finish() after delay seconds on a new Handler bound to the calling
     * thread's looper. It first cancels any runnable still pending on the previous handler, so
     * only one close is ever queued. Example: the default 1800 becomes 1,800,000 ms, thirty
     * minutes. closeActivity reuses this same runnable to close at once.
     */
    private void autoClose(final Integer delay) {

        if (mHandler != null) {
            mHandler.removeCallbacks(mCloseRunnable);
        }
        mHandler = new Handler();
        mCloseRunnable = new Runnable() {
            public void run() {

                mActivity.finish();
            }
        };

        mHandler.postDelayed(mCloseRunnable, delay * 1000);
    }

    /**
     * Creates new web view.
     *
     * @return A new web view.
     */
    private WebView createComponent() {

        WebView webView = new WebView(mActivity);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setWebViewClient(mClient);
        // On API 17 and above only methods marked @JavascriptInterface, here closeActivity and
        // openExternalURL, are callable from page script under the name ScriptActivity; below that
        // level no bridge is added at all.
        if (Build.VERSION.SDK_INT >= 17) {
            webView.addJavascriptInterface(this, SCRIPT_INTERFACE_NAME);
        }
        webView.setClickable(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setPluginsEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        // The chrome client, which carries the full-screen video handling, is installed only from
        // API 7 on.
        if (Build.VERSION.SDK_INT >= 7) {
            mChromeClient = new ChromeClient();
            webView.setWebChromeClient(mChromeClient);
        }
        webView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                                             ViewGroup.LayoutParams.FILL_PARENT,
                                                             Gravity.CENTER));

        return webView;
    }

    /**
     * Creates new layout and sets layout parameters for web view.
     *
     */
    private void createLayout() {

        // The WebView must be created first because postRequest loads into mWebView. Inline HTML
        // is loaded with a null base and history URL.
        mWebView = createComponent();
        if (mPageUrl == null) {
            mWebView.loadDataWithBaseURL(null,
                                         mHtmlContent,
                                         "text/html",
                                         "utf-8",
                                         null);
        } else {
            postRequest(mPageUrl, mDataToPost);
        }
        mLayout = new FrameLayout(mActivity);
        mLayout.addView(mWebView);
    }

    @SuppressWarnings("deprecation")
    private void postRequest(final String url, final String dataToPost) {

        byte[] postData = null;
        if (dataToPost != null) {
            postData = Utils.getParamsBytes(dataToPost);
        }
        // API 5 and above send a real POST with the encoded bytes; older levels fall back to a GET
        // with the raw dataToPost string as the query.
        if (Build.VERSION.SDK_INT >= 5) {
            mWebView.postUrl(url, postData);
        } else {
            String fullUrl = url + "?" + dataToPost;
            mWebView.loadUrl(fullUrl);
        }
    }

    /**
     * Page script calls this off the UI thread, so the close runnable is handed to the UI thread
     * rather than run here; it finishes the activity exactly as the auto-close timer would.
     */
    @JavascriptInterface
    public void closeActivity() {

        LOG.logInfo(TAG, "Closing activity from javascript...");
        mActivity.runOnUiThread(mCloseRunnable);
    }

    public ViewGroup.LayoutParams getAttachParameters() {

        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                            ViewGroup.LayoutParams.FILL_PARENT,
                                            Gravity.CENTER);
    }

    /**
     * Takes the adaptor from the static RentavikScriptAdaptor.sScriptAdaptor and clears that
     * field, so a later screen will not pick up the same adaptor; with none, WebClient gets a null
     * listener and reports nothing. The extras must be read before createLayout, which chooses
     * between them, and the returned layout is what the host activity shows.
     */
    public View onCreate(final Bundle savedParams,
            final Activity activity) {

        mActivity = activity;
        if (RentavikScriptAdaptor.sScriptAdaptor != null) {
            mAdaptor = RentavikScriptAdaptor.sScriptAdaptor;
            RentavikScriptAdaptor.sScriptAdaptor = null;
        }

        mClient = new WebClient(
                mAdaptor != null ? mAdaptor.getAdaptorListener() : null);
        Intent startIntent = mActivity.getIntent();

        mHtmlContent = startIntent.getStringExtra("content");
        mPageUrl = startIntent.getStringExtra("url");
        mDataToPost = startIntent.getStringExtra("dataToPost");
        createLayout();
        mShowtime = startIntent
                .getIntExtra("interstitialShowtime", 1800); // 1800
                                                            // is
                                                            // default
        autoClose(mShowtime);

        return mLayout;
    }

    /**
     * The static flags are reset here because they outlive this instance and would otherwise be
     * seen by the next ad shown.
     */
    public void onDestroy(final Activity activity) {

        mWebView.destroy();
        mHandler = null;
        mCloseRunnable = null;
        sIsShowing = false;
        sHtmlVideoIsPlaying = false;
    }

    /**
     * Back during full-screen video only leaves the video and is consumed; any other key, or Back
     * with no video playing, returns false so the host handles it.
     */
    public boolean onKey(final Activity activity, final int keyCode,
            final KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && sHtmlVideoIsPlaying
                && mChromeClient != null) {
            mChromeClient.onHideCustomView();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Cancels the pending close while the ad is hidden and pauses any full-screen video.
     * WebView.onPause is public only from API 11, hence the version check.
     */
    public void onPause(final Activity activity) {

        mHandler.removeCallbacks(mCloseRunnable);
        if (mChromeClient != null && mChromeClient.mVideoView != null) {
            mChromeClient.mVideoView.pause();
        }
        if (Build.VERSION.SDK_INT > 10) {
            mWebView.onPause();
        }
    }

    public void onResume(final Activity activity) {

        // The timer restarts with the full mShowtime, not the time left: an ad paused after ten of
        // its thirty minutes stays up another thirty after resuming.
        autoClose(mShowtime);
        if (Build.VERSION.SDK_INT > 10) {
            mWebView.onResume();
        }
    }

    /**
     * Touches are never consumed here.
     */
    public boolean onTouchEvent(final Activity activity,
            final MotionEvent event) {

        return false;
    }

    /**
     * Opens the URL in whatever activity handles ACTION_VIEW with the browsable category; a null
     * url is only logged.
     */
    @JavascriptInterface
    public void openExternalURL(final String url) {

        LOG.logInfo(TAG, "Url to open in new window {0}", url != null ? url
                : "null");
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Web chrome client for video support.
     */
    private class ChromeClient extends WebChromeClient {

        /**
         * Callback received in onShowCustomView; onHideCustomView calls it to tell the WebView the
         * full-screen view is gone.
         */
        private WebChromeClient.CustomViewCallback mCallback;

        /**
         * Frame layout, which contains video view.
         */
        View mVideoFrameLayout;

        /**
         * Video progress view.
         */
        private View mVideoProgressView;

        /**
         * Video view for video playing.
         */
        VideoView mVideoView;

        /**
         * Extracts video view from the framelayout.
         *
         * @param frameLayout
         */
        private VideoView getVideoView(final View frameLayout) {

            // Only the focused child of a FrameLayout counts; any other view type, or a focused
            // child that is not a VideoView, gives null and no media controller is attached.
            if (frameLayout instanceof FrameLayout) {
                View currentFocused = ((FrameLayout) frameLayout)
                        .getFocusedChild();
                if (currentFocused != null
                        && currentFocused instanceof VideoView) {
                    return (VideoView) currentFocused;
                }
            }
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getVideoLoadingProgressView() {

            // Built once on first request and reused after that: a large centered spinner wrapped
            // in a vertical LinearLayout.
            if (mVideoProgressView == null) {
                LinearLayout layout = new LinearLayout(mActivity);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER));
                ProgressBar bar = new ProgressBar(mActivity, null,
                        android.R.attr.progressBarStyleLarge);
                bar.setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER));
                layout.addView(bar);
                bar.willNotCacheDrawing();
                mVideoProgressView = layout;
            }
            return mVideoProgressView;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onConsoleMessage(final String message,
                final int lineNumber, final String sourceId) {

            LOG.logDebug(TAG, "Web console: {0}, line: {1}", message,
                    lineNumber);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onHideCustomView() {

            // The flag check makes repeated calls harmless: only the first call after
            // onShowCustomView restores the WebView, removes the video frame and fires the
            // callback.
            if (sHtmlVideoIsPlaying) {
                sHtmlVideoIsPlaying = false;
                mWebView.setVisibility(View.VISIBLE);
                mLayout.removeView(mVideoFrameLayout);
                mCallback.onCustomViewHidden();
                LOG.logDebug(TAG, "Video hidden");
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {

            LOG.logDebug(TAG, "Page load progress: {0}%", newProgress);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onShowCustomView(final View view,
                final WebChromeClient.CustomViewCallback customViewCallback) {

            // Sets the static flag that onKey uses to route Back here, hides the WebView rather
            // than removing it, and lays the page's view over it at full size.
            // NoForwardMediaController is attached only when the focused child is a VideoView.
            sHtmlVideoIsPlaying = true;
            mVideoFrameLayout = view;
            mVideoView = getVideoView(mVideoFrameLayout);
            if (mVideoView != null) {
                mVideoView
                        .setMediaController(new NoForwardMediaController(
                                mActivity));
            }
            mWebView.setVisibility(View.GONE);
            mLayout.addView(view, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT,
                            Gravity.CENTER));
            mCallback = customViewCallback;
        }

    }

    /**
     * Web view client for catching load events.
     *
     */
    private class WebClient extends WebViewClient {

        /**
         * Adaptor listener for track showing.
         */
        private IRentavikAdaptorListener mAdaptorListener;

        /**
         * Tells if showing was tracked.
         */
        private boolean mTrackedShow;

        private WebClient(final IRentavikAdaptorListener adaptorListener) {

            mAdaptorListener = adaptorListener;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onPageFinished(final WebView view, final String url) {

            // didLoad is sent for the first finished page only, so later navigation does not
            // report again; with no listener the flag stays false and nothing is reported.
            if (!mTrackedShow) {
                if (mAdaptorListener != null) {
                    mAdaptorListener.didLoad("rentavikScript", true);
                    mTrackedShow = true;
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onReceivedError(final WebView view, final int errorCode,
                final String description, final String failingUrl) {

            // The message combines the failing URL and description. Closing the activity and
            // reporting the failure both happen only when a listener exists.
            String errorMessage =
                    "Failed to load " + failingUrl + " because of " +
                    description;
            if (mAdaptorListener != null) {
                mActivity.finish();
                mAdaptorListener.failedToLoad(
                        "rentavikScript",
                        true,
                        errorMessage);
            }
        }

    }
}
