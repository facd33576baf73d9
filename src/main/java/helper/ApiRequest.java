/*
 * Performs one synchronous HTTP exchange and reports it through ApiCallback on the calling thread.
 * send builds the URL from baseUrl and path, adding the params as a query for GET or writing them
 * as a form body for POST. It then reads the response or error stream as UTF-8 text and picks the
 * callback by status code. Every exchange that ends normally or with an IOException calls exactly
 * one callback.
 */
package helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** One blocking request to the catalog and mail server; callers run it on their own thread. */
public class ApiRequest {

    /** The server's base URL: the stand-in of stubs/ on this machine unless -Dapplock.server says otherwise. */
    public static String baseUrl = System.getProperty("applock.server", "http://localhost:8090/");

    /**
     * Both methods run on the thread that called send; nothing posts them elsewhere.
     */
    public interface ApiCallback {
        void onSuccess(int code, String body);

        void onFailure(int code, String body);
    }

    /**
     * Sends params (form encoded) to baseUrl + path, as the body of a POST or as the query of a
     * GET. A 2xx answer gives onSuccess, any other answer or an I/O error onFailure (code 0).
     */
    public static void send(String params, String path, boolean post, ApiCallback callback) {
        // Stays 0 when the failure happens before any status arrives, for example a connect
        // timeout.
        int code = 0;
        String body;
        try {
            // For a GET with params "a=1" the URL gets "?a=1"; for empty params no "?" is added,
            // and a POST never gets a query.
            String query = !post && params.length() > 0 ? "?" + params : "";
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path + query).openConnection();
            // Ten seconds for connecting and ten for each read. Exceeding either raises an
            // IOException that ends in onFailure with code 0 or the code already read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.getBytes("UTF-8"));
                }
            }
            code = connection.getResponseCode();
            // From 400 on, HttpURLConnection throws from getInputStream, so the error stream is
            // read instead. That stream may be null, which gives an empty body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            body = in == null ? "" : read(in);
            connection.disconnect();
        } catch (IOException e) {
            // String.valueOf turns a null exception message into the text "null" rather than
            // passing null.
            callback.onFailure(code, String.valueOf(e.getMessage()));
            return;
        }
        // Only 200–299 counts as success; a 3xx that reaches here, such as 304, goes to onFailure
        // with its code and body.
        if (code >= 200 && code < 300) {
            callback.onSuccess(code, body);
        } else {
            callback.onFailure(code, body);
        }
    }

    /**
     * Drains the stream in 4 KB chunks and closes it. The whole buffer is decoded as UTF-8 only at
     * the end, so a multi-byte character split across chunks stays intact.
     */
    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }
}
