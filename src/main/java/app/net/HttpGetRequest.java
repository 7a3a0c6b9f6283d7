/*
 * Runs one HTTPS GET and returns its status code and body. Callers may add to headers before
 * execute, which merges params into the URL with appendQuery, opens the connection with 10-second
 * timeouts, sends the headers and reads the body. The finally block closes the stream and
 * disconnects even when a step throws.
 */
package app.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Engine used to initiate an HTTP GET Request.
 */
public final class HttpGetRequest {

    public final String url;

    public final Map<String, String> params;

    public final HashMap headers;

    public HttpGetRequest(String url, HashMap params) {
        this.url = url;
        this.params = params;
        this.headers = new HashMap();
    }

    /**
     * Keys are appended as given, while values are URL-encoded as UTF-8, with a null value
     * becoming empty, and pairs are joined by & in the map's iteration order. For example, {a: "x
     * y"} gives a=x+y. Empty params return the URL unchanged.
     */
    public static String appendQuery(String url, Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

        if (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            query.append(param.getKey());
            query.append("=");
            query.append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8"));

            while (iterator.hasNext()) {
                param = iterator.next();
                query.append("&");
                query.append(param.getKey());
                query.append("=");
                query.append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        }
        String queryString = query.toString();
        if (queryString.isEmpty()) {
            return url;
        }
        return url.contains("?") ? url + (url.endsWith("&") ? queryString : "&" + queryString) : url + "?" + queryString;
    }

    public final HttpResponse execute() throws IOException {
        String response = null;
        InputStream in = null;
        HttpsURLConnection con = null;
        int statusCode;
        try {
            String url = appendQuery(this.url, this.params);
            String message = "GET Request URL: " + url;
            if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                Log.v("FirebaseCrashlytics", message, null);
            }
            // The cast needs an https URL; an http URL yields a ClassCastException.
            con = (HttpsURLConnection) new URL(url).openConnection();
            con.setReadTimeout(10000);
            con.setConnectTimeout(10000);
            con.setRequestMethod("GET");
            Iterator entries = this.headers.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                con.addRequestProperty((String) entry.getKey(), (String) entry.getValue());
            }
            con.connect();
            statusCode = con.getResponseCode();
            in = con.getInputStream();
            if (in != null) {
                // The body is decoded as UTF-8 whatever charset the server declares; response
                // stays null when no stream is returned.
                Reader is = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                char[] buff = new char[8192];
                StringBuilder sb = new StringBuilder();
                int c;
                while ((c = is.read(buff)) != -1) {
                    sb.append(buff, 0, c);
                }
                response = sb.toString();
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (con != null) {
                con.disconnect();
            }
        }
        return new HttpResponse(statusCode, response);
    }

}
