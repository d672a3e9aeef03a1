package com.galridex.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import com.mathongo.courses.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YoutubeTest {
    @Test
    public void opensAndLoadsTheEmbeddedPlayer() {
        Youtube activity = Robolectric.buildActivity(Youtube.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = activity.findViewById(R.id.youtube_player_view);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.youtube.com/embed/"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
