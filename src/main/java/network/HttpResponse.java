package network;

/** A server answer: its status code and body text. */
public class HttpResponse {
    private final String body;
    private final int statusCode;

    public HttpResponse(String body, int statusCode) {
        this.body = body;
        this.statusCode = statusCode;
    }

    public int getStatusCode() { return statusCode; }

    public String getBody() { return body; }

    public String getResponse() { return body; }
}
