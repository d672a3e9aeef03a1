/*
 * get, post and uploadFile each build a URL or a body and hand it to send. send joins the path to
 * the base URL, adds the headers, writes any body and reads the answer. getJson wraps get for
 * callers that want a parsed object or null. No state is kept between calls, since each request
 * opens and disconnects its own connection.
 */
package network;

import com.galridex.applicationlevel.ApplicationLevel;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import ei.AppConstants;

/**
 * JSON over HTTP to the platform's API at AppConstants.BASE_URL. Every request carries the
 * session's authToken, userId and orgId headers. GET sends the params as the query, POST as a JSON
 * object. Any status comes back as an HttpResponse; only a failed connection throws.
 */
public final class HttpClient {

    /**
     * Each param is URL-encoded and appended, starting with '?' unless the path already has one.
     * For example, path "a?x=1" with {y: "b c"} gives "a?x=1&y=b+c", and several params follow the
     * map's iteration order.
     */
    public static HttpResponse get(String path, Map<String, String> params) throws IOException {
        StringBuilder url = new StringBuilder(path);
        if (params != null) for (Map.Entry<String, String> p : params.entrySet()) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(encode(p.getKey()))
                    .append('=').append(encode(p.getValue()));
        }
        return send("GET", url.toString(), null, null);
    }

    /** GET's body as a JSON object when the server answers 200; null for any other answer, a failed request or a body that is no object. */
    public static JSONObject getJson(String path, Map<String, String> params) {
        try {
            HttpResponse response = get(path, params);
            return response.getStatusCode() == 200 ? new JSONObject(response.getBody()) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static HttpResponse post(String path, Map<String, String> params) throws IOException {
        JSONObject body = new JSONObject();
        try {
            // A JSONException from put is rethrown as an IOException, so callers handle a single
            // exception type.
            if (params != null) for (Map.Entry<String, String> p : params.entrySet()) body.put(p.getKey(), p.getValue());
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        return send("POST", path, body.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /** A multipart POST: the params as fields and the bytes as the part named "file". */
    public static HttpResponse uploadFile(String path, Map<String, String> params, byte[] data,
                                          String fileName, String contentType) throws IOException {
        // The nanoTime suffix gives each request its own boundary text.
        String boundary = "----learn" + System.nanoTime();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (params != null) for (Map.Entry<String, String> p : params.entrySet()) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getKey() + "\"\r\n\r\n"
                    + p.getValue() + "\r\n");
        }
        write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
                + "\"\r\nContent-Type: " + contentType + "\r\n\r\n");
        // A null data array still sends the file part's headers, with an empty body.
        if (data != null) out.write(data);
        // The closing delimiter ends with "--", which marks the last part of the multipart body.
        write(out, "\r\n--" + boundary + "--\r\n");
        return send("POST", path, out.toByteArray(), "multipart/form-data; boundary=" + boundary);
    }

    private static HttpResponse send(String method, String path, byte[] body, String type) throws IOException {
        // Exactly one slash joins base and path. "api" with "/books" and "api/" with "books" both
        // give "api/books", and a null path becomes the text "null".
        String base = AppConstants.BASE_URL.endsWith("/") ? AppConstants.BASE_URL : AppConstants.BASE_URL + "/";
        String rel = path != null && path.startsWith("/") ? path.substring(1) : String.valueOf(path);
        HttpURLConnection c = (HttpURLConnection) new URL(base + rel).openConnection();
        try {
            // Connecting may take up to 15 seconds and each read up to 30. Going past either
            // throws a SocketTimeoutException, which is an IOException.
            c.setConnectTimeout(15000);
            c.setReadTimeout(30000);
            c.setRequestMethod(method);
            c.setRequestProperty("Accept", "application/json");
            // The headers are read from the session on every call, so a new login's token applies
            // to the next request.
            ApplicationLevel app = ApplicationLevel.getInstance();
            c.setRequestProperty("authToken", app.getAuthToken());
            c.setRequestProperty("userId", app.getUserId());
            c.setRequestProperty("orgId", app.getOrgId());
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", type);
                // The stream is closed before getResponseCode, which finishes sending the body and
                // waits for the answer.
                try (OutputStream o = c.getOutputStream()) {
                    o.write(body);
                }
            }
            int code = c.getResponseCode();
            // Statuses of 400 and up carry their body on the error stream, where getInputStream
            // would throw. A null error stream gives an empty body.
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            return new HttpResponse(in == null ? "" : read(in), code);
        } finally {
            // The connection is released even when reading the answer throws.
            c.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream s = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = s.read(buf)) > 0; ) out.write(buf, 0, n);
            // The gathered bytes are decoded as UTF-8 all at once, so a multibyte character split
            // between two 8192-byte chunks stays whole.
            return out.toString("UTF-8");
        }
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.write(b, 0, b.length);
    }

    /**
     * String.valueOf turns a null key or value into the text "null".
     */
    private static String encode(String s) throws IOException {
        return URLEncoder.encode(String.valueOf(s), "UTF-8");
    }

    /**
     * The private constructor keeps the class static-only.
     */
    private HttpClient() {}
}
