/*
 * Plays one fixed YouTube video in a WebView and hides parts of the player interface by injecting
 * JavaScript. onCreate posts SetupPlayerRunnable, which configures the WebView and loads the embed
 * page. When the page finishes, PlayerWebViewClient fills classNames and calls hideUiElements,
 * which removes elements with those classes and, 2 seconds later, sets the settings and fullscreen
 * buttons to inline display. HideUiRunnable then repeats the hide every 3 seconds until it is
 * removed. All of these share the webView field, which is null once the activity is leaving.
 */
package com.galridex.reader;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.mathongo.courses.R;

import java.util.ArrayList;

public class Youtube extends AppCompatActivity {

    /**
     * Set in onCreate and nulled by onBackPressed and onDestroy. The page callbacks check it for
     * null, but onResume does not.
     */
    public WebView webView;
    public Runnable setupRunnable;
    /**
     * The single periodic hide task; the same instance is posted first to delayedHandler and then
     * to repeatHandler, so removing it takes both handlers.
     */
    public Runnable overlayRunnable;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * activity, the main thread, so every task here runs on the UI thread as WebView requires.
     */
    public Handler  repeatHandler = new Handler();
    public Handler delayedHandler = new Handler();

    public Handler setupHandler = new Handler(); // Handler to run setup logic
    /**
     * CSS class names whose elements hideUiElements hides; filled in onPageFinished.
     */
    public ArrayList<String> classNames =  new ArrayList<>();

    @Override
    public void onBackPressed() {
        // The WebView is paused, destroyed and nulled before finish, so the null checks in the
        // page callbacks see that the activity is leaving.
        webView.onPause();
        webView.pauseTimers();
        webView.destroy();
        webView = null;
        setupHandler.removeCallbacks(setupRunnable);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        RelativeLayout.LayoutParams params1;

        // Landscape gives the WebView the full screen and portrait a third of its height; for
        // example, a 1080×2340 portrait display gives 1080×780, with the height rounded down by
        // integer division.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (webView == null) return;
            params1 = new RelativeLayout.LayoutParams(
                    width,
                    height);
            webView.setLayoutParams(params1);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (webView == null) return;
            params1 = new RelativeLayout.LayoutParams(
                    width,
                    height/3);
            webView.setLayoutParams(params1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        webView = findViewById(R.id.youtube_player_view);

        // Posting instead of running inline defers the setup until after onCreate has returned.
        setupRunnable = new Youtube.SetupPlayerRunnable();
        setupHandler.post(setupRunnable); // Queue the player setup on the main thread
    }

    @Override
    public void onDestroy() {
        webView = null;
        // Both handlers are cleared because the hide task moves from delayedHandler to
        // repeatHandler after its first run.
        setupHandler.removeCallbacks(setupRunnable);
        delayedHandler.removeCallbacks(overlayRunnable);
        repeatHandler.removeCallbacks(overlayRunnable);
        System.out.println("ON Destrou Called");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes pauseTimers; this relies on webView being set, which holds after onCreate.
        webView.resumeTimers();
        webView.onResume();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public class SetupPlayerRunnable implements Runnable {
        @Override
        public void run() {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            // The later call wins, so pages load with LOAD_NO_CACHE.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // JavaScript must be on for the javascript: URLs in hideUiElements to run.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setUserAgentString("Mozilla/5.0 (X11; Ubuntu; Linux x86_64; rv:50.0) Gecko/20100101 Firefox/50.0");
            webView.getSettings().setDisplayZoomControls(true);
            webView.getSettings().setAllowContentAccess(false);
            webView.setWebViewClient(new PlayerWebViewClient());
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
            }

            webView.loadUrl("https://www.youtube.com/embed/" + "VjBWJZL_eso" + "?autoplay=1");

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;
            // Starts at full width and a third of the height, whatever the current orientation.
            webView.setLayoutParams(new RelativeLayout.LayoutParams(
                    width,
                    height/3));
        }



        public class PlayerWebViewClient extends WebViewClient {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels every navigation the page itself starts, so the WebView
                // stays on the embed page; the app's own loadUrl calls are not routed here.
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // The parameter shadows the field, so the field is checked for null while the
                // message loads into the view that failed.
                if (Youtube.this.webView !=  null) {
                    String summary = "Please try after some time.";
                    webView.loadData(summary, "text/html", "UTF-8");
                }
            }


            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                return super.onRenderProcessGone(view, detail);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Here webView is the outer field, not the view parameter; null means the activity
                // is leaving.
                if (webView !=  null ) {
                        classNames.add("ytp-chrome-top-buttons");
                        classNames.add("ytp-title");
                        classNames.add("ytp-youtube-button ytp-button yt-uix-sessionlink");
                        classNames.add("ytp-button ytp-endscreen-next");
                        classNames.add("ytp-button ytp-endscreen-previous");
                        classNames.add("ytp-show-cards-title");
                        classNames.add("ytp-endscreen-content");
                        classNames.add("ytp-chrome-top");
                        classNames.add("ytp-ce-covering-overlay");
                        classNames.add("ytp-share-button");
                        classNames.add("ytp-watch-later-button");
                        classNames.add("ytp-pause-overlay");
                        classNames.add("ytp-ce-element");
                        classNames.add("ytp-ce-channel");
                        classNames.add("ytp-ce-channel-this");
                        classNames.add("ytp-ce-bottom-right-quad");
                        classNames.add("ytp-ce-size-1280");

                        // Hides the elements once right away, then starts the 3-second loop.
                        hideUiElements(webView);
                        startPeriodicHide(webView);
                    }
                }
            }
        }

    public void hideUiElements(WebView webView) {
        try {
            for (String className : classNames) {
                // getElementsByClassName with space-separated names matches elements carrying all
                // of them. The first script hides the first match and the second deletes every
                // match from the DOM.
                webView.loadUrl("javascript:(function() { document.getElementsByClassName('" + className + "')[0].style.display='none'; })()");
                webView.loadUrl("javascript:(function() {  var elements = document.getElementsByClassName('" + className + "');    while(elements.length > 0){        elements[0].parentNode.removeChild(elements[0]);    } })()");
            }

            // Show these necessary buttons.
            final Handler handler = new Handler();
            // Runs 2 s later; with the loop, a page finished at 0 s gives hides at 0, 3 and 6 s
            // and this reset at 2, 5 and 8 s.
            handler.postDelayed(new ShowControlsRunnable(this,webView), 2000);
        } catch (Exception e) {
            Log.e("error player", e.toString());
        }
    }
    public class ShowControlsRunnable implements Runnable {
         public final WebView webView;

        public ShowControlsRunnable(Youtube youtube, WebView webView) {
            this.webView = webView;
        }

        @Override
        public void run() {
            // Each script touches only the first element matching its class set.
            webView.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-button ytp-settings-button')[0].style.display='inline'; })()");
            webView.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-fullscreen-button ytp-button')[0].style.display='inline'; })()");
        }
    }

    public void startPeriodicHide(WebView webView) {
        // A page that finishes again (the error page) replaces the loop, so only one runs.
        delayedHandler.removeCallbacks(overlayRunnable);
        repeatHandler.removeCallbacks(overlayRunnable);
        overlayRunnable = new Youtube.HideUiRunnable(webView);
        // The first pass runs 3 s after the page finished; after that, HideUiRunnable reposts
        // itself.
        delayedHandler.postDelayed(overlayRunnable, 3000);
    }
    public class HideUiRunnable implements Runnable {
        public final WebView webView;

        public HideUiRunnable(WebView webView) {
            this.webView = webView;
        }

        @Override
        public void run() {
            hideUiElements(webView); // Hide UI elements again
            // Reposts itself every 3 s with no end condition; it stops only when onDestroy or
            // startPeriodicHide removes it.
            repeatHandler.postDelayed(this, 3000); // Reschedule for after 3 seconds
        }
    }
}
