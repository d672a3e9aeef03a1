/*
 * Keeps favourite blog posts as one Gson JSON array in a private preferences file, and loads the
 * organisation's feed through HttpClient. Every favourite call reads the whole list again, and
 * toggleFavourite writes it back in full, so the stored array is the only state. Posts are matched
 * by guid alone. fetchFeed checks the status and passes the body to parse, which walks the XML
 * with a pull parser and builds one RSSItem per item element.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import com.galridex.reader.entities.RSSItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import network.HttpClient;
import network.HttpResponse;

/**
 * The blog's posts: the organisation's RSS feed from the server, and the favourite posts kept on
 * the device (a JSON list in shared preferences).
 */
public final class RssRepository {

    private static final String PREFS = "blog_favourites";

    /** The favourite posts, most recently added last. */
    public static ArrayList<RSSItem> getItems(Context context) {
        // When nothing is saved yet the default "[]" applies, so callers get an empty list rather
        // than null.
        String json = prefs(context).getString("items", "[]");
        return new Gson().fromJson(json, new TypeToken<ArrayList<RSSItem>>() {}.getType());
    }

    public static boolean isFavourite(Context context, RSSItem item) {
        for (RSSItem saved : getItems(context)) if (saved.getGuid().equals(item.getGuid())) return true;
        return false;
    }

    /** Adds the post to the favourites, or takes it out when it is there. */
    public static void toggleFavourite(Context context, RSSItem item) {
        ArrayList<RSSItem> items = getItems(context);
        // removeIf drops every saved post with this guid and reports whether any went. For
        // example, with A and B saved, toggling B leaves [A], and toggling C gives [A, B, C].
        boolean removed = items.removeIf(saved -> saved.getGuid().equals(item.getGuid()));
        if (!removed) items.add(item);
        prefs(context).edit().putString("items", new Gson().toJson(items)).apply();
    }

    /** The organisation's blog feed, parsed; throws when the server can't be reached or answers otherwise. */
    public static ArrayList<RSSItem> fetchFeed(String orgId) throws IOException {
        HttpResponse response = HttpClient.get("organizations/" + orgId + "/blog/rss", null);
        // Any status other than 200 fails with the code in the message, before the body is read.
        if (response.getStatusCode() != 200) throw new IOException("blog feed: " + response.getStatusCode());
        try {
            return parse(response.getBody());
        } catch (Exception e) {
            // Parser errors are wrapped, so callers handle a single IOException type.
            throw new IOException(e);
        }
    }

    static ArrayList<RSSItem> parse(String xml) throws Exception {
        ArrayList<RSSItem> items = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        RSSItem item = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                item = new RSSItem();
            } else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
                items.add(item);
                item = null;
            } else if (event == XmlPullParser.START_TAG && item != null) {
                String name = parser.getName();
                // nextText returns the element's text and leaves the parser on its end tag, so the
                // loop's next() continues after it. An element with nested tags makes it throw.
                String text = parser.nextText();
                switch (name) {
                    case "guid": item.setGuid(text); break;
                    case "title": item.setTitle(text); break;
                    case "link": item.setLink(text); break;
                    case "description": item.setDescription(text); break;
                    case "category": item.setCategory(text); break;
                    case "pubDate": item.setPubDate(text); break;
                    // parseBoolean gives true only for "true" in any letter case; any other text
                    // gives false.
                    case "locked": item.setLocked(Boolean.parseBoolean(text)); break;
                    default: break;
                }
            }
        }
        return items;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private RssRepository() {}
}
