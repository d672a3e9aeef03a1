/*
 * Maps store items from the server onto BookEntity. parse copies the fields and uses a country's
 * price when that country has one, and toBookEntities runs parse over a page of Gson objects,
 * converting each to org.json first and marking the user's enrolled courses.
 */
package util;

import android.content.Context;
import android.content.Intent;

import com.galridex.reader.activity.CourseDetailActivity;
import com.galridex.reader.entities.BookEntity;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Store items as the server sends them ({_id, title, type, price, mrp, prices: {country: price},
 * author, publisher, cover, videoUrl}) turned into BookEntity; AppUtils hands on to these.
 */
final class StoreItemParser {

    static BookEntity parse(JSONObject item, String type, String country, String currencySymbol) {
        BookEntity book = new BookEntity();
        book.setBookId(item.optString("_id"));
        // The web id repeats the item's _id.
        book.setWebUrlId(book.getBookId());
        book.setTitle(item.optString("title"));
        book.setAuthor(item.optString("author"));
        book.setPublisher(item.optString("publisher"));
        book.setThumbnailUrl(item.optString("cover"));
        book.setVideoUrl(item.optString("videoUrl"));
        // The item's own "type" wins over the type argument.
        book.setProductType(item.optString("type", type));
        book.setCourseType(book.getProductType());
        book.setBookType(type);
        JSONObject prices = item.optJSONObject("prices");
        // A given country with an entry in prices takes that price, else the top-level price.
        // Example: prices {"IN":"499"} and price "9" give "499" for "IN" and "9" for "US".
        String price = country != null && prices != null && prices.has(country)
                ? prices.optString(country) : item.optString("price");
        book.setPrice(price);
        book.setMrp(item.optString("mrp"));
        // A null symbol is stored as "".
        book.setCurrencySymbol(currencySymbol == null ? "" : currencySymbol);
        // Keeps the whole server item as text beside the parsed fields.
        book.setBookJsonObject(item.toString());
        return book;
    }

    /** The items, each marked enrolled when the user's enrolledCourses holds its id. */
    static List<BookEntity> toBookEntities(JSONObject user, List<JsonObject> data) {
        // A null user or a missing array leaves every book not enrolled.
        JSONArray enrolled = user == null ? null : user.optJSONArray("enrolledCourses");
        List<BookEntity> books = new ArrayList<>();
        for (JsonObject item : data) {
            try {
                // Gson's JsonObject prints JSON text, which org.json parses again.
                JSONObject json = new JSONObject(item.toString());
                // With no country the top-level price is always used, and a missing type defaults
                // to "courses".
                BookEntity book = parse(json, json.optString("type", "courses"), null, "");
                for (int i = 0; enrolled != null && i < enrolled.length(); i++) {
                    // Compares against each array entry as a string.
                    if (book.getBookId().equals(enrolled.optString(i))) book.setEnrolled(true);
                }
                books.add(book);
            } catch (JSONException e) {
                // An item that fails to parse is left out and the rest are kept.
                e.printStackTrace();
            }
        }
        return books;
    }

    /**
     * Opens the course detail screen; any extras are left to the caller.
     */
    static Intent courseDetailIntent(Context context) {
        return new Intent(context, CourseDetailActivity.class);
    }

    private StoreItemParser() {}
}
