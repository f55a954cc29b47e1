/*
 * Performs one blocking HTTP request and streams the response body into the caller's OutputStream;
 * its callers run it inside AsyncTasks. Every failure, from connecting to a non-200 status,
 * surfaces as an IOException, and the connection is always disconnected.
 */
package app.task;

import app.ads.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The one HTTP call of the music API's clients: the load tasks, SuggestionTask and downloads.
 */
public final class MusicApi {

    private MusicApi() {
    }

    /**
     * Requests url (a POST of the JSON body when one is given, else a GET) within
     * AppConfig.timeoutMillis and copies the answer to out. Any answer other than 200 fails.
     */
    public static void fetch(String url, String json, OutputStream out) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and each read get the full timeout separately, so a long transfer can outlast
        // it as long as the data keeps arriving.
        connection.setConnectTimeout(AppConfig.timeoutMillis);
        connection.setReadTimeout(AppConfig.timeoutMillis);
        try {
            if (json != null) {
                // setDoOutput makes HttpURLConnection send a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream body = connection.getOutputStream()) {
                    body.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Only 200 passes; other 2xx codes such as 201 or 204 throw as well.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                // Copies in 8 KB chunks until read returns -1 at the end of the stream. out is not
                // closed here; it belongs to the caller.
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            // Runs on success and after every exception alike.
            connection.disconnect();
        }
    }
}
