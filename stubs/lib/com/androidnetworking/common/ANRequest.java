/*
 * Stand-in for the networking library's request (com.androidnetworking): a form-encoded HTTP POST
 * sent with java.net.HttpURLConnection on a background thread, so it may be started from any
 * thread. The reply is parsed there and handed to the listener on the main thread.
 */
package com.androidnetworking.common;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ANRequest {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final String url;
    private final String body;

    private ANRequest(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public static class PostRequestBuilder {
        private final String url;
        private final StringBuilder body = new StringBuilder();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addBodyParameter(String key, String value) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(value, StandardCharsets.UTF_8));
            return this;
        }

        public ANRequest build() {
            return new ANRequest(url, body.toString());
        }
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        execute(JSONObject::new, "object", listener::onResponse, listener::onError);
    }

    public void getAsJSONArray(final JSONArrayRequestListener listener) {
        execute(JSONArray::new, "array", listener::onResponse, listener::onError);
    }

    private interface Parser<T> {
        T parse(String text) throws JSONException;
    }

    private <T> void execute(Parser<T> parser, String kind, Consumer<T> onResponse, Consumer<ANError> onError) {
        executor.execute(() -> {
            try {
                T response = parser.parse(send());
                deliver(() -> onResponse.accept(response));
            } catch (JSONException ex) {
                deliver(() -> onError.accept(new ANError("Reply is not a JSON " + kind + ": " + ex.getMessage())));
            } catch (ANError error) {
                deliver(() -> onError.accept(error));
            }
        });
    }

    private static void deliver(Runnable runnable) {
        AndroidNetworking.getMainHandler().post(runnable);
    }

    private String send() throws ANError {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // A reply outside 2xx fails here with only a message and its body is never read,
            // whereas the library's ANError also carries the error code and the error body.
            if (code < 200 || code > 299) {
                String message = "HTTP " + code + " " + connection.getResponseMessage() + " from " + url;
                connection.disconnect();
                throw new ANError(message);
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(reply);
            }
            return reply.toString(StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new ANError("Connection failed: " + ex);
        }
    }
}
