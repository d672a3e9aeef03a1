/*
 * Robolectric tests of the Youtube activity's embedded player. One test checks that setup loads a
 * youtube.com embed URL into the WebView with JavaScript on. The other calls the WebView client's
 * page-finished callback by hand to check that nothing keeps running after the activity is
 * destroyed.
 */
package com.galridex.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.time.Duration;
import com.mathongo.courses.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class YoutubeTest {
    @Test
    public void opensAndLoadsTheEmbeddedPlayer() {
        Youtube activity = Robolectric.buildActivity(Youtube.class).setup().get();
        // Idling runs what setup posted to the main looper, including the load.
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = activity.findViewById(R.id.youtube_player_view);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL doubles as the failure message, so a failure shows what was loaded instead.
        assertTrue(url, url.startsWith("https://www.youtube.com/embed/"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void aPageThatFinishesTwiceLeavesNoHideLoopAfterTheScreenCloses() {
        ActivityController<Youtube> controller = Robolectric.buildActivity(Youtube.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = controller.get().findViewById(R.id.youtube_player_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Two finishes in a row, the second for a different page.
        client.onPageFinished(web, "https://www.youtube.com/embed/");
        client.onPageFinished(web, "about:blank");
        // 4 s of looper time lets any timers started by the two finishes run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A marker URL: the assertion holds only if nothing loads another URL into this WebView
        // over the next 10 s.
        web.loadUrl("about:closed");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("about:closed", shadowOf(web).getLastLoadedUrl());
    }
}
