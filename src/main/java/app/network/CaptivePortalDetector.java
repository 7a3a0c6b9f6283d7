/*
 * Decides whether the device has a usable data connection, and above all whether a Wi-Fi network
 * really reaches the internet or only a captive portal sign-in page. On newer API levels the
 * checks read the system's capability flags (INTERNET, VALIDATED, CAPTIVE_PORTAL). On older levels
 * they fall back to NetworkInfo and call isCaptivePortal, which fetches the endpoints in
 * PROBE_RESPONSES through the candidate network and compares the replies with the expected code
 * and text. hasMatchingNetworkFlags and getActiveConnectivityType share one bit code: 1 ethernet,
 * 2 mobile, 4 roaming mobile, 8 Wi-Fi. The two wait methods poll their check once a second for up
 * to 30 tries. Missing networks, capabilities or NetworkInfo are logged to AnalyticsLogger and
 * logcat and then skipped, not thrown.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.daldebex.mobile.android.beeReader.R;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RealCall;

import app.analytics.AnalyticsLogger;
import app.analytics.ShareHelper;

import app.channel3.Result;

import app.io.IoUtils;

import app.util.AppConstants;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Static helpers only. The sole shared state is the constant probe table, so the methods need no
 * call order. Methods that may call isCaptivePortal block on network I/O for up to several
 * timeouts.
 */
public final class CaptivePortalDetector {

    /**
     * The fully qualified class name, used as the logcat tag for every message below.
     */
    public final static String TAG = CaptivePortalDetector.class.getName();

    /*
     * Probe URL -> { expected response code, expected body text }
     */
    public final static LinkedHashMap<String, Object[]> PROBE_RESPONSES = new LinkedHashMap<String, Object[]>() {{
        // A LinkedHashMap keeps insertion order, so isCaptivePortal probes the entries in the
        // order listed here and stops at the first match. Each value must hold an Integer code at
        // index 0 and a String body at index 1, because isCaptivePortal casts them that way. A 204
        // entry never has its body compared: any matching non-200 code returns false at once.
        put("http://connectivitycheck.android.com/generate_204", new Object[] { 204, ""});
        // Expected code 200, so this reply is accepted only if the visible text of the body, after
        // HTML parsing, equals the string here exactly.
        put("http://captive.apple.com/hotspot-detect.html", new Object[] {200, "Success"});
        // Also compared as parsed body text. A plain-text reply with a trailing newline still
        // matches, because Jsoup's text() trims and collapses whitespace.
        put("http://www.msftncsi.com/ncsi.txt", new Object[] { 200, "Microsoft NCSI" } );
    }};

    /**
     * Returns the Wi-Fi network with the highest index in getAllNetworks() that has INTERNET and
     * VALIDATED and is not flagged CAPTIVE_PORTAL, or null when none qualifies. No network I/O is
     * done; it relies only on the system's own validation.
     */
    public static Network findValidatedWifiNetwork(final ConnectivityManager connectivityManager) {

        final Network[] networks = connectivityManager.getAllNetworks();

        // A null or empty array takes the else branch below, which logs "no networks" and falls
        // through to return null.
        if (null != networks && 0 < networks.length) {

            // The scan runs from the last index down to 0. The decrement at the top of the body
            // makes i valid inside the loop, and the loop ends after index 0 is handled.
            int i = networks.length;

            while (0 < i) {

                --i;

                // A null slot is logged and skipped; the scan goes on with the next lower index.
                if (null == networks[i]) {

                    final String message = "no networks[" + Integer.toString(i) + "]";
                    final String logId = "zkWjtZYp8LpNcWMPzVqLAmEG";

                    AnalyticsLogger.logWarn(logId, "SystemService", "network",
                            message);

                    Log.w(TAG, "print:" + message + ":" + logId);
                }
                else {

                    final NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(networks[i]);

                    if (null != capabilities) {

                        // Transports other than Wi-Fi are ignored without logging, so a device
                        // with only mobile data returns null.
                        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {

                            // A Wi-Fi network flagged as a captive portal is logged as a warning
                            // and skipped, even if it also has INTERNET.
                            if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)) {

                                final String reason = String.format(Locale.ENGLISH,
                                        "captive portal detected: INTERNET(%s), VALIDATED(%s)",
                                        Boolean.toString(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)),
                                        Boolean.toString(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)));
                                final String logId = "LszmeUF5mEP7dX9s6AxktEFt";

                                AnalyticsLogger.logWarn(logId, "SystemService", "connectivity", reason);

                                Log.w(TAG, "print:" + reason + ":" + logId);
                            } else {
                                // INTERNET without VALIDATED means the system has not confirmed
                                // real reachability. It is logged at debug level and the scan
                                // continues. A network without INTERNET is skipped silently.
                                if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                                    if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                                        // The first match ends the scan. With networks [wifiA,
                                        // wifiB] both validated, wifiB (index 1) is returned
                                        // because the scan starts at the end.
                                        return networks[i];
                                    } else {
                                        AnalyticsLogger.logDebug("jMkVEsAf5ZshmjnDrPuvBLee", "SystemService", "connectivity",
                                                String.format(Locale.ENGLISH, "WIFI connectivity: INTERNET(%s), VALIDATED(%s)",
                                                        Boolean.toString(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)),
                                                        Boolean.toString(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))));
                                    }
                                }
                            }
                        }
                    }
                    else {

                        // getNetworkCapabilities gave null for this network, for example one that
                        // disconnected between the two system calls. It is logged and skipped.
                        final String message = "no capabilities for networks[" + Integer.toString(i) + "]";
                        final String logId = "bcs8aTDxv5k7rSJcd9z683tZ";

                        AnalyticsLogger.logWarn(logId, "SystemService", "network",
                                message);

                        Log.w(TAG, "print:" + message + ":" + logId);
                    }
                }
            }
        } else {

            final String message = "no networks";
            final String logId = "M9D47Lxp8CYA8pApJDcsHzhz";

            AnalyticsLogger.logWarn(logId, "SystemService", "network",
                    message);

            Log.w(TAG, "print:" + message + ":" + logId);
        }

        // Reached when the array was empty or no network qualified.
        return null;
    }

    /**
     * Finds a Wi-Fi network fit for traffic. From API 23 it uses the capability check; below that
     * it probes connected Wi-Fi networks over HTTP. The context is used only for that probe path.
     */
    public static Network findWifiNetwork(final Context context
        , ConnectivityManager connectivityManager) {

        Network registeredNetwork = null;

        // The whole condition is true for any API level of 23 or higher, so the only split is at
        // 23.
        if (26 <= Build.VERSION.SDK_INT ||
                23 <= Build.VERSION.SDK_INT) {
            registeredNetwork = findValidatedWifiNetwork(connectivityManager);
        } else {
            // Pre-23 path. Here the system gives no VALIDATED flag, so each connected Wi-Fi
            // network is checked with isCaptivePortal.
            final Network[] networks = connectivityManager.getAllNetworks();
            if (null != networks && 0 < networks.length) {

                int i = networks.length;

                while (0 < i) {

                    --i;

                    if (null == networks[i]) {
                        final String message = "no networks[" + Integer.toString(i) + "]";
                        AnalyticsLogger.logWarn("sa9rXjCPmdT6LWu7bQD8vmRA",
                                "SystemService",
                                "network",
                                message);

                        Log.w(TAG, "print:" + message + ":sa9rXjCPmdT6LWu7bQD8vmRA");
                    } else {

                        // getNetworkInfo can return null when the network has gone away. That case
                        // is logged in the else branch below.
                        final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networks[i]);

                        if (null != networkInfo) {

                            // Both connected and connecting count. A Wi-Fi network that is still
                            // connecting usually fails the probe with a socket error, and
                            // isCaptivePortal then reports it as a portal.
                            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
                                    networkInfo.isConnectedOrConnecting()) {
                                // Each candidate costs up to three HTTP probes with 10-second
                                // timeouts. The break stops at the first Wi-Fi network that
                                // passes, scanning from the highest index.
                                if (!isCaptivePortal(context, networks[i])) {
                                    registeredNetwork = networks[i];
                                    break;
                                }
                            }
                        } else {

                            final String message = "no networkInfo for networks[" + Integer.toString(i) + "]";
                            final String logId = "dgJaxgg4DQxzZ2fN8MNrMv6W";

                            AnalyticsLogger.logWarn(logId, "SystemService", "network",
                                    message);

                            Log.w(TAG, "print:" + message + ":" + logId);
                        }
                    }
                }
            } else {

                final String message = "no networks";
                final String logId = "KVjjRaGZKbab9CWFW3REvPAa";

                AnalyticsLogger.logWarn(logId, "SystemService", "network",
                        message);

                Log.w(TAG, "print:" + message + ":" + logId);
            }
        }
        // Null when no Wi-Fi network passed. Below API 23 that also covers the case where every
        // probe failed.
        return registeredNetwork;
    }

    /**
     * hasMatchingNetworkFlags
     * @param context to probe wifi networks for a captive portal
     * @param connectivityManager
     * @param flags bit set of connection types (1: ethernet, 2: mobile data, 4: mobile data while roaming, 8: wifi)
     * @return True if any of the matched flags available.
     */
    public static boolean hasMatchingNetworkFlags(final Context context, ConnectivityManager connectivityManager,
                                                  final int flags) {

        // Bit set built from the networks found, in the same code as the flags parameter. It is
        // compared with flags only at the end, so every network is visited even after a match.
        int result = 0;

        // From API 28 the capability flags, including NOT_ROAMING, decide every transport. Below
        // 28, NetworkInfo and HTTP probing decide Wi-Fi.
        if (28 <= android.os.Build.VERSION.SDK_INT) {

            final Network[] networks = connectivityManager.getAllNetworks();

            if (null != networks && 0 < networks.length) {

                int i = networks.length;

                while (0 < i) {

                    --i;

                    if (null == networks[i]) {

                       final String message = "no networks[" + Integer.toString(i) + "]";
                       final String logId = "VGhzKtAKhxr6baFXWwFzMS2J";

                       AnalyticsLogger.logWarn(logId, "SystemService",
                                "network",
                                message);

                       Log.w(TAG, "print:" + message + ":" + logId);

                    } else {

                        final NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(networks[i]);

                        if (null != capabilities) {

                            // Within one network the checks go Wi-Fi first, then cellular, then
                            // ethernet. A network reporting several transports therefore sets only
                            // the first bit that applies.
                            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {

                                // A captive-portal Wi-Fi network adds no bit, so with only such a
                                // network present, flags 8 gives false.
                                if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)) {

                                    final String reason = String.format(Locale.ENGLISH,
                                            "captive portal detected: INTERNET(%s), VALIDATED(%s)",
                                            Boolean.toString(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)),
                                            Boolean.toString(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)));
                                    final String logId = "yJyvgYDTwYZ5VVBS9RBtk3h3";

                                    AnalyticsLogger.logWarn(logId, "SystemService", "connectivity", reason);

                                    Log.w(TAG, "print:" + reason + ":" + logId);
                                }
                                else {

                                   if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {

                                       if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                                           // Wi-Fi counts only when it is both INTERNET and
                                           // VALIDATED, the same rule as findValidatedWifiNetwork.
                                           result |= 8;
                                       } else {

                                           AnalyticsLogger.logDebug("pPKwMNVwhyW4bGG5fTpdvSMA", "SystemService", "connectivity",
                                                   String.format(Locale.ENGLISH, "WIFI connectivity: INTERNET(%s), VALIDATED(%s)",
                                                           Boolean.toString(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)),
                                                           Boolean.toString(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))));
                                       }
                                    }
                                }

                              } else {

                                // Cellular needs only INTERNET. Unlike Wi-Fi, it is not required
                                // to be VALIDATED.
                                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {

                                    if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {

                                        // Missing NOT_ROAMING is read as roaming. So a cellular
                                        // network with INTERNET sets 4 unless the system says it
                                        // is not roaming.
                                        if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING)) {
                                            result |= 2;
                                        } else {
                                            result |= 4;
                                        }

                                    }
                                } else {
                                    // Ethernet bit 1 can only be set on API 28 and up; the pre-28
                                    // branch below has no ethernet case.
                                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {

                                        if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                                            result |= 1;
                                        }
                                    }
                                }
                            }
                        } else {
                            final String message = "no capabilities for networks[" + Integer.toString(i) + "]";
                            final String logId = "XBvwungGLtwR4rjnbwzaRXZA";

                            AnalyticsLogger.logWarn(logId, "SystemService",
                                    "network",
                                    message);

                            Log.w(TAG, "print:" + message + ":" + logId);

                        }
                    }
                }
            } else {

                final String message = "no networks";
                final String logId = "n8gzNERHWQEy5MVxWvf4Shwq";

                AnalyticsLogger.logWarn(logId, "SystemService",
                        "network",
                        message);

                Log.w(TAG, "print:" + message + ":" + logId);
            }
        } else {

            // Pre-28 path, based on NetworkInfo types and on probing each connected Wi-Fi network.
            final Network[] networks = connectivityManager.getAllNetworks();

            if (null != networks && 0 < networks.length) {

                int i = networks.length;

                while (0 < i) {

                    --i;

                    if (null == networks[i]) {

                        final String message = "no networks[" + Integer.toString(i) + "]";
                        final String logId = "VGhzKtAKhxr6baFXWwFzMS2J";

                        AnalyticsLogger.logWarn(logId, "SystemService",
                                "network",
                                message);

                        Log.w(TAG, "print:" + message + ":" + logId);
                    } else {


                        // A null NetworkInfo is logged in the else branch and the network adds
                        // nothing.
                        final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networks[i]);

                        if (null != networkInfo) {


                            // Wi-Fi and mobile are the only types handled here. Ethernet or any
                            // other type adds no bit on this path.
                            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                if (networkInfo.isConnectedOrConnecting()) {

                                    // Probes the network over HTTP. Because every network is
                                    // visited, two connected Wi-Fi networks mean two full probe
                                    // runs in one call.
                                    if (!isCaptivePortal(context, networks[i])) {
                                        result |= 8;
                                    }
                                }
                            } else {
                                // Mobile connected or connecting is accepted with no reachability
                                // check. isRoaming then picks between bits 4 and 2.
                                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                                    if (networkInfo.isConnectedOrConnecting()) {
                                        if (networkInfo.isRoaming()) {
                                            result |= 4;
                                        } else {
                                            result |= 2;
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            final String message = "no networkInfo for networks[" + Integer.toString(i) + "]";
                            final String logId = "QvrjXPYv3dk6TZaZgRGxR7Kg";

                            AnalyticsLogger.logWarn(logId, "SystemService",
                                    "network",
                                    message);

                            Log.w(TAG, "print:" + message + ":" + logId);
                        }
                    }

                }
            }
            else {

                final String message = "no networks";
                final String logId = "rNnCCWaLzSMJQ8RTzbsU6YT5";

                AnalyticsLogger.logWarn(logId, "SystemService",
                        "network",
                        message);

                Log.w(TAG, "print:" + message + ":" + logId);
            }
        }

        // True when any bit requested in flags is also present in result. Example: flags 11
        // (8|2|1) with only a roaming cellular network gives result 4, so each term fails and the
        // method returns false; the same state with flags 4 returns true. Flags 0 always gives
        // false.
        return (0 < (flags & 8) && 8 == (result & 8)) ||
                (0 < (flags & 2) && 2 == (result & 2)) ||
                (0 < (flags & 4) && 4 == (result & 4)) ||
                (0 < (flags & 1) && 1 == (result & 1));

    }

    /*
     * Probes the known endpoints over the given network. Returns false as soon as one of them
     * answers as expected, true when a redirect is seen or no endpoint answers as expected.
     */
    public static boolean isCaptivePortal(final Context context, final Network network) {
        // Stays true for the whole method. Only a clean match returns false, so an exhausted probe
        // list, redirects, mismatches and I/O errors all read as "captive portal".
        boolean result = true;
        Request request;
        Response response = null;

        // The client is built per call and bound to the given network's socket factory, so probes
        // go out over that network even when it is not the default.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.socketFactory(network.getSocketFactory());
        // Redirects are followed, so a portal that redirects ends up at its login page. That is
        // why the redirect check below walks back through priorResponse.
        builder.followRedirects(true);
        builder.followSslRedirects(true);
        // Each of connect, read and write is capped at 10 seconds. Three unreachable endpoints can
        // therefore block the caller for well over 30 seconds.
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.readTimeout(10L, TimeUnit.SECONDS);
        builder.writeTimeout(10L, TimeUnit.SECONDS);

        final OkHttpClient client = new OkHttpClient(builder);

        // One request builder is reused. Only the URL changes per iteration, so the headers and
        // cache setting apply to every probe.
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.header("Method", "GET");
        // FORCE_NETWORK forbids an answer from the HTTP cache; a cached success must not hide a
        // portal that appeared later.
        requestBuilder.cacheControl(CacheControl.FORCE_NETWORK);

        // Probes run in table order and the method returns at the first decisive result: a match
        // returns false, any redirect returns true. Mismatches and errors fall through to the next
        // URL.
        for (final String url: PROBE_RESPONSES.keySet()) {

            requestBuilder.url(url);

            request = requestBuilder.build();

            try {

                // Executes the call synchronously on the calling thread.
                response = new RealCall(client, request, false).execute();

                // any response in the redirect chain counts
                boolean getRedirected = false;
                // Walks from the final response back through each earlier hop. Example: a 302
                // followed by a 200 login page has a final 200 whose priorResponse is the 302, so
                // getRedirected becomes true.
                for (Response hop = response; null != hop; hop = hop.priorResponse()) {
                    if (true == hop.isRedirect()) {
                        getRedirected = true;
                        break;
                    }
                }

                // Any redirect is taken as a portal and ends the probing at once, without trying
                // the remaining URLs.
                if (true == getRedirected) {
                    final StringBuilder redirectURL = new StringBuilder();
                    redirectURL.append(ShareHelper.getCountryCode(context) + ":" +
                            AnalyticsLogger.timestampNow());
                    // After redirects are followed, this is the URL of the last request in the
                    // chain, not the probe URL.
                    final String requestURL = response.request().url().toString();
                    if (!TextUtils.isEmpty(requestURL)) {
                        redirectURL.append(requestURL + " is redirected to ");
                    }
                    // The Location header is read from the final response. After a followed
                    // redirect it is usually absent, so only the non-empty case is appended.
                    final String redirectTo = response.header("Location");

                    if (!TextUtils.isEmpty(redirectTo)) {
                        redirectURL.append(redirectTo);
                    }
                    AnalyticsLogger.logDebug("FupLndaFjSwAKybq6kN7H6ge", "WebResource", "CaptivePortal", redirectURL.toString());
                    return result;
                 } else {

                    // Upper bound, in bytes, on a declared body length that will still be read and
                    // compared.
                    final int contentLength = 1024;
                    // The cast relies on the map value layout described at PROBE_RESPONSES.
                    int responseCode = (Integer) PROBE_RESPONSES.get(url)[0];
                    ResponseBody body = response.body();
                    int actualResponseCode = response.code();

                    // A code different from the expected one is not decisive. It is logged in the
                    // else branch and the next URL is tried.
                    if (responseCode == actualResponseCode) {

                        // Any matching code other than 200, such as the expected 204, ends probing
                        // with "no portal" and no body check.
                        if (200 != actualResponseCode) {
                            return false;
                        }

                        // OkHttp reports -1 when the length is unknown, as with chunked replies.
                        // Such bodies go to the reading branch. A declared length of 2048 is
                        // logged as invalid and the next URL is tried.
                        if (contentLength < body.contentLength()) {
                            final String message = ShareHelper.getCountryCode(context) + ":" + AnalyticsLogger.timestampNow() +
                                    ":invalid response from " + url;
                            final String logId = "9RGbhrLtBWXNgcT5esLVLf6y";

                            AnalyticsLogger.logWarn(logId, "WebResource", "CaptivePortal", message);

                            Log.w(TAG, "print:" + message + ":" + logId);
                        } else {

                            // The body stream, when present, is read in full below and compared
                            // with the expected text.
                            InputStream source = body.byteStream();

                            if (null != source) {

                                // Reads the whole stream into memory. For a body of unknown
                                // length, nothing caps the size.
                                byte[] rawBytes = IoUtils.readAllBytes(source);

                                // Decodes with the platform default charset.
                                String actualContent = new String(rawBytes);

                                // Parsing as HTML strips any markup, so a page that only wraps the
                                // expected word in tags still matches.
                                Document webSource = Jsoup.parse(actualContent);
                                // text() gives the body's visible text with whitespace collapsed
                                // and trimmed, so the comparison ignores surrounding blank lines.
                                actualContent = webSource.body().text();

                                final String expectedContent = (String) PROBE_RESPONSES.get(url)[1];

                                // Exact, case-sensitive comparison. A portal page that answers 200
                                // with other content is logged, and probing moves to the next URL.
                                if (false == expectedContent.equals(actualContent)) {
                                    final String message = ShareHelper.getCountryCode(context) + ":" + AnalyticsLogger.timestampNow() + ":" + url + " returned " + actualContent;
                                    final String logId = "nWJ3QBpwHLEHLwynwPtrqZqP";

                                    AnalyticsLogger.logWarn(logId, "WebResource", "CaptivePortal", message);

                                    Log.w(TAG, "print:" + message + ":" + logId);
                                } else {
                                    // A 200 with the expected text proves open internet access on
                                    // this network, so the method reports no captive portal.
                                    return false;
                                }
                            } else {

                                final String message = ShareHelper.getCountryCode(context) + ":" + AnalyticsLogger.timestampNow() +
                                        ":no response from " + url;
                                final String logId = "Y82ApbbEx53CDD7w7dCWvQC3";

                                AnalyticsLogger.logWarn(logId, "WebResource", "CaptivePortal", message);

                                Log.w(TAG, "print:" + message + ":" + logId);
                            }
                        }
                    }
                    else {

                        // Covers replies such as 200 where 204 was expected. The code alone is
                        // logged and the loop continues.
                        final String reason = "response code (" + Integer.toString(actualResponseCode) + ") from " + url;
                        final String message = ShareHelper.getCountryCode(context) + ":" + AnalyticsLogger.timestampNow() +
                                ":" + reason;
                        final String logId = "UgSEruVqftm6nTxVTRPgf3Xg";

                        AnalyticsLogger.logWarn(logId, "WebResource", "CaptivePortal", message);

                        Log.w(TAG, "print:" + message + ":" + logId);

                    }
                }

            } catch (IOException e) {

                // plain connection failures are expected while probing and are not reported
                if (!(e instanceof SocketException ||
                        e instanceof SocketTimeoutException ||
                        e instanceof UnknownHostException)) {
                    // Only I/O failures other than socket, timeout or unknown-host errors reach
                    // this logging. Any IOException still leaves result true and moves on to the
                    // next URL.
                    final String reason = AnalyticsLogger.describeException(e);
                    final String message = ShareHelper.getCountryCode(context) + ":" + AnalyticsLogger.timestampNow()
                        + ":" + reason + " by " + url;
                    final String logId = "nxwLUb3zpEt59jCA4Nh3Dczk";

                    AnalyticsLogger.logError(logId, "WebResource", reason, message);

                    Log.e(TAG, "error:" + message + ":" + logId);
                    Log.e(TAG, "error:" + AppConstants.stackTraceOf(e));
                 }

            } finally {
                // Runs after every probe, including the returning paths, so the response body and
                // its connection are released.
                if (null != response) {
                    response.close();
                    // Clearing the reference keeps a later iteration whose call throws from
                    // closing the previous response a second time.
                    response = null;
                }
            }
        }
        // Reached only when no URL gave a match or a redirect, which counts as a portal.
        return result;
    }

    /**
     * Capability-only check: true as soon as a Wi-Fi network is INTERNET and VALIDATED and not
     * flagged CAPTIVE_PORTAL. No HTTP probing is done.
     */
    public static boolean hasValidatedWifi(final ConnectivityManager connectivityManager) {

        // Never changed below. A match returns true directly, so reaching the end always yields
        // false.
        boolean foundWifi = false;

        final Network[] networks = connectivityManager.getAllNetworks();

        // The negated test is the same as "networks is non-null and has at least one element".
        if (!(null == networks || 1 > networks.length)) {

            // Scans from the last index down, like the other helpers. The order does not matter
            // here because any match returns true.
            for (int i = networks.length - 1; 0 <= i; --i) {

                if (null == networks[i]) {

                    final String message = ("no networks[" + Integer.toString(i) + "]");
                    final String logId = "sa9rXjCPmdT6LWu7bQD8vmRA";

                    AnalyticsLogger.logWarn(logId, "SystemService",
                            "network",
                            message);

                    Log.w(TAG, "print:" + message + ":" + logId);
                } else {


                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(networks[i]);

                    if (null == capabilities) {

                        final String message = ("no capabilities for networks[" + Integer.toString(i) + "]");
                        final String logId = "Jj3pMb54ykyYcaqE5KBwGESq";

                        AnalyticsLogger.logWarn(logId, "SystemService",
                                "network",
                                message);

                        Log.w(TAG, "print:" + message + ":" + logId);

                    } else {

                        // Non-Wi-Fi networks are skipped without logging.
                        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {

                            // A Wi-Fi network flagged as a portal is logged and skipped; another
                            // Wi-Fi network may still qualify.
                            if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)) {

                                final String reason = String.format(Locale.ENGLISH,
                                        "captive portal detected: INTERNET(%s), VALIDATED(%s)",
                                        Boolean.toString(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)),
                                        Boolean.toString(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)));
                                final String logId = "EjhzMW2LxF24FuTs2LZK4YYb";

                                AnalyticsLogger.logWarn(logId, "SystemService", "connectivity", reason);

                                Log.w(TAG, "print:" + reason + ":" + logId);
                            } else {
                                if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                                    if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                                        // The first qualifying network ends the scan.
                                        return true;
                                    } else {
                                        AnalyticsLogger.logDebug("NBLLAbJm5dWRMuDHAAZSFqnA", "SystemService", "connectivity",
                                                String.format(Locale.ENGLISH, "WIFI connectivity: INTERNET(%s), VALIDATED(%s)",
                                                        Boolean.toString(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)),
                                                        Boolean.toString(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        else {

            final String message = ("no networks");
            final String logId = "aN8rt5zt4KSfVegxND2TkPq2";

            AnalyticsLogger.logWarn(logId, "SystemService",
                    "network",
                    message);

            Log.w(TAG, "print:" + message + ":" + logId);
        }
        // False when there are no networks or none qualified.
        return foundWifi;
    }

    /**
     * Polls once per second for up to 30 checks. After each failed check it sleeps, so a full run
     * sleeps about 30 seconds, plus any probe time below API 28. The returned Result is the last
     * one built. It is never null, because it is assigned before the first sleep.
     */
    public static Result<Boolean> waitForDataNetwork(Context context, ConnectivityManager connectivityManager) {

        // Replaced on every iteration before it is read, so the value returned is the one built in
        // the last iteration that ran.
        Result<Boolean> result = null;

        // Number of checks, not a timeout. Below API 28 each check may also spend probe time in
        // isCaptivePortal.
        final int seconds = 30;

        int i = 0;

        // The loop exits early on a success or an interrupt. Otherwise it runs all 30 iterations.
        for (; i < seconds; ++i) {

            // 11 is 8|2|1, meaning Wi-Fi, mobile or ethernet. Roaming mobile (4) is checked on its
            // own below. Both cases give the same Result.
            if (true == CaptivePortalDetector.hasMatchingNetworkFlags(context, connectivityManager, 11)) {

                // Bits 8, 2 and 1 together. Below API 28 this call probes connected Wi-Fi
                // networks, so one iteration can take much longer than its one-second sleep.
                result = new Result<Boolean>(true, true);

            } else if (true == CaptivePortalDetector.hasMatchingNetworkFlags(context, connectivityManager, 4)) {

                result = new Result<Boolean>(true, true);

            } else {
                // Built only after both flag checks fail. In that case hasMatchingNetworkFlags has
                // run twice this iteration, and on API 27 and below it may have probed Wi-Fi
                // twice.
                result = new Result<Boolean>(false, false);
                // The warning message is attached only to the failing Result.
                result.message = context.getString(R.string.message_warning_dataWifiConnectionsUnavailable);
            }

            // Success skips the sleep, so a network already present returns after one check.
            if (true == result.enabled) {
                break;
            }
            try {

                // Blocks the calling thread; the method is meant for a worker thread.
                Thread.sleep(1000L);

            } catch (InterruptedException err) {

                // Restores the interrupt flag cleared by sleep, so code further up can still see
                // the interruption.
                Thread.currentThread().interrupt();

                final String reason = AnalyticsLogger.describeException(err);

                final String message = reason +
                        ":waiting for data network connection in iteration " + Integer.toString(i);

                final String logId = "5HzAb7Jzsu5htuGjXqTQVn55";
                AnalyticsLogger.logError(logId, InterruptedException.class.getSimpleName(), reason, message);

                Log.e(TAG, "error:" + message + ":" + logId);

                Log.e(TAG, "error:" + AppConstants.stackTraceOf(err));

                // An interrupt ends the wait at once and returns the failing Result of this
                // iteration.
                break;
            }
        }

        // After 30 failed checks this is the failing Result with the warning message from the last
        // iteration.
        return result;
    }

    /**
     * Looks up the system ConnectivityManager and delegates. When the service is unavailable the
     * method logs a warning and returns false.
     */
    public static boolean isWifiConnected(final Context context) {
        boolean result = false;

        ConnectivityManager connectivityManager =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getSystemService may return null, for example in a restricted context; that case ends as
        // "no Wi-Fi".
        if (null == connectivityManager) {

            final String logId = "Pgzqn3vvya8FzZGUmtnSfNHn";
            final String reason = "failed to acquire a connectivity service";
            AnalyticsLogger.logWarn(logId, "SystemService", "connectivity",
                    reason);
            Log.w(TAG, "print:" + reason + ":" + logId);

        } else {

            result = isWifiConnected(context, connectivityManager);
        }
        return result;
    }

    /**
     * From API 23 it uses the capability check in hasValidatedWifi. Below that, every connected or
     * connecting Wi-Fi network is eligible for an HTTP probe.
     */
    public static boolean isWifiConnected(final Context context, ConnectivityManager connectivityManager) {

        boolean hasWifi = false;

        // True for any API level of 23 or higher.
        if (26 <= android.os.Build.VERSION.SDK_INT ||
                23 <= android.os.Build.VERSION.SDK_INT) {
            hasWifi = hasValidatedWifi(connectivityManager);
        }
        else {

            // Pre-23 path, using NetworkInfo types because VALIDATED flags are not available
            // there.
            final Network[] networks = connectivityManager.getAllNetworks();

            if (! (null == networks || 1 > networks.length)) {

                for (int i = networks.length - 1; 0 <= i; --i) {

                    if (null == networks[i]) {

                        final String message = ("no networks[" + Integer.toString(i) + "]");
                        final String logId = "yLyf84jszHCtLrGbZkVXU2vq";

                        AnalyticsLogger.logWarn(logId, "SystemService",
                                "network",
                                message);

                        Log.w(TAG, "print:" + message + ":" + logId);
                    } else {

                        // A null NetworkInfo is logged under the "networkInfo" tag and the network
                        // is skipped.
                        final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networks[i]);

                        if (null == networkInfo) {

                            final String message = ("no networkInfo from networks[" + Integer.toString(i) + "]");
                            final String logId = "LjkmPCrBkcZHAPkxX4QVTWKA";

                            AnalyticsLogger.logWarn(logId, "SystemService",
                                    "networkInfo",
                                    message);

                            Log.w(TAG, "print:" + message + ":" + logId);

                        } else {

                            // Only Wi-Fi is considered here; mobile networks never make this
                            // method return true.
                            if ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
                                if (networkInfo.isConnectedOrConnecting()) {
                                    // There is no break here, but once a Wi-Fi network passes the
                                    // probe the value stays true and later networks are not probed.
                                    hasWifi = hasWifi || !isCaptivePortal(context, networks[i]);
                                }
                            }
                        }
                    }
                }
            }
            else {
                final String message = ("no networks");
                final String logId = "CFnk9VuuEU3kFSCKgJPfdmXe";

                AnalyticsLogger.logWarn(logId, "SystemService",
                        "network",
                        message);

                Log.w(TAG, "print:" + message + ":" + logId);
            }
        }
        // True only if some Wi-Fi network passed its check; with no networks it stays false.
        return hasWifi;
    }

    /**
     * Polls isWifiConnected once a second for up to 30 checks and returns true at the first
     * success. It gives false on timeout or interrupt.
     */
    public static boolean waitForWifiNetwork(final Context context,
                                             ConnectivityManager connectivityManager) {

        final int seconds = 30;

        // Holds the result of the latest check, and is returned unchanged when the loop ends.
        boolean activeWifiNetwork = false;

        int i = 0;

        for (; i < seconds; ++i) {

            // Below API 23 each check may run HTTP probes, so the real wait can be far longer than
            // 30 seconds.
            activeWifiNetwork = isWifiConnected(context, connectivityManager);

            if (true == activeWifiNetwork) {
                break;
            }

            try {

                // Sleeps only after a failed check, so an already connected Wi-Fi returns without
                // waiting.
                Thread.sleep(1000);

            } catch (InterruptedException err) {
                // Restores the interrupt flag that sleep cleared before logging.
                Thread.currentThread().interrupt();

                final String reason = AnalyticsLogger.describeException(err);

                final String message = reason +
                        ":waiting for wifi network connection in iteration " + Integer.toString(i);

                final String logId = "g4kMW7UFK4sUGeZjMcSWUBuj";

               AnalyticsLogger.logError(logId, InterruptedException.class.getSimpleName(), reason, message);

               Log.e(TAG, "error:" + message + ":" + logId);

               Log.e(TAG, "error:" + AppConstants.stackTraceOf(err));

                // An interrupt ends the wait and returns false, because a success would have
                // broken out before the sleep.
                break;
            }

        }

        // False after 30 failed checks or an interrupt.
        return activeWifiNetwork;
    }

    /**
     *
     * @param context to access SystemService
     * @return 0: no usable connection, or no ConnectivityManager
     *         1: Ethernet
     *         2: Mobile Data
     *         4: Mobile Data+Roaming
     *         8: WIFI
     */
    public static int getActiveConnectivityType(final Context context) {

        // Stays 0 unless one branch below finds a usable active network. Only one bit is ever set,
        // because only the active network is examined.
        int result = 0;

        // A missing service leaves the result at 0 after a warning.
        ConnectivityManager connectivityManager =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (null == connectivityManager) {

            final String logId = "6LJ2VQX4JrrsRHUugmya7NSb";
            final String reason = "failed to acquire a connectivity service";

            AnalyticsLogger.logWarn(logId, "SystemService",
                    "connectivity",
                    reason);

            Log.w(TAG, "print:" + reason + ":" + logId);
        } else {

            // Three paths by API level. From 28, capability flags decide everything; from 23 to
            // 27, NetworkInfo plus an HTTP probe for Wi-Fi; below 23, NetworkInfo alone.
            if (28 <= Build.VERSION.SDK_INT) {

                // Only the system's current default network is checked; other connected networks
                // are ignored.
                final Network network = connectivityManager.getActiveNetwork();
                // Capabilities are fetched only when a network exists. The null checks below tell
                // apart the two ways of getting no result.
                final NetworkCapabilities capabilities =
                        (null == network) ? null : connectivityManager.getNetworkCapabilities(network);

                if (null == network) {

                    final String logId = "b7kysEB9U6bmsnMKvVuEsMMk";
                    final String reason = "no active network";

                    AnalyticsLogger.logWarn(logId, "SystemService", "network",
                            reason);

                    Log.w(TAG, "print:" + reason + ":" + logId);

                } else if (null == capabilities) {

                    final String logId = "L8LAH6Uuxwm3XTnGXdmGxnZq";
                    final String reason = "no capabilities for active network";

                    AnalyticsLogger.logWarn(logId, "SystemService", "network",
                            reason);

                    Log.w(TAG, "print:" + reason + ":" + logId);

                } else {

                    boolean hasWifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);

                // hasWifi is reused as a scratch flag for the cellular, roaming and ethernet tests
                // further down.
                if (hasWifi) {
                    // A Wi-Fi network flagged as a captive portal goes to the else branch and
                    // leaves the result at 0. Wi-Fi with INTERNET but without VALIDATED is logged
                    // at debug level and also yields 0.
                    if (false == capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)) {
                        if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                            if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                                result = 8;
                            } else {

                                final String message = "WIFI connectivity: INTERNET(" +
                                        Boolean.toString(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) +
                                        "), VALIDATED(" +
                                        Boolean.toString(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) +
                                        ")";

                                final String logId = "SXu9Zm96FQjgcaAVV4M4S6XS";

                                AnalyticsLogger.logDebug(logId, "SystemService", "connectivity",
                                        message);
                            }
                        }
                    } else {

                        final String reason = String.format(Locale.ENGLISH,
                                "captive portal detected: INTERNET(%s), VALIDATED(%s)",
                                Boolean.toString(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)),
                                Boolean.toString(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)));
                        final String logId = "dn7EvVxQ4uGzSCrm5NthuABu";

                        AnalyticsLogger.logWarn(logId, "SystemService", "connectivity", reason);

                        Log.w(TAG, "print:" + reason + ":" + logId);
                    }
                } else {

                        // The else branch handles non-Wi-Fi networks; cellular is tested first,
                        // then ethernet.
                        hasWifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);

                        if (hasWifi) {
                            if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                                // Roaming is read from the absence of NOT_ROAMING. With INTERNET
                                // present this gives 4 when roaming and 2 otherwise; without
                                // INTERNET, cellular yields 0.
                                hasWifi = !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_ROAMING);
                                if (hasWifi) {
                                    result = 4;
                                } else {
                                    result = 2;
                                }
                            }
                        } else {
                            // Ethernet needs only INTERNET and gives 1. Any other transport leaves
                            // the result at 0.
                            hasWifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                            if (hasWifi) {
                                if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                                    result = 1;
                                }
                            }
                        }
                    }
                }
            } else if (23 <= Build.VERSION.SDK_INT) { // API 23 to 27

                // getActiveNetwork exists from API 23, which is why this path starts there.
                final Network network = connectivityManager.getActiveNetwork();

                if (null == network) {

                    final String logId = "F4GQ6VauSwJjnRh9X4T36Syj";
                    final String reason = "no active network";

                    AnalyticsLogger.logWarn(logId, "SystemService", "network",
                            reason);
                    Log.w(TAG, "print:" + reason + ":" + logId);

                } else {

                    // NetworkInfo supplies the type and roaming state that this path uses in place
                    // of capability flags.
                    final NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);

                    if (null == networkInfo) {

                        final String logId = "T9ERUz9CbpsaLg8ZD5KHVkBb";
                        final String reason = "no networkInfo for active network";

                        AnalyticsLogger.logWarn(logId, "SystemService",
                                "network",
                                reason);
                        Log.w(TAG, "print:" + reason + ":" + logId);

                    } else {

                        int networkType = networkInfo.getType();

                        // Only Wi-Fi and mobile are handled; an ethernet default network yields 0
                        // on this path.
                        if (ConnectivityManager.TYPE_WIFI == networkType) {

                            if (networkInfo.isConnectedOrConnecting()) {

                                // Performs the HTTP probe on the active Wi-Fi network, so this
                                // call can block for the probe timeouts on API 23 to 27.
                                if (false == isCaptivePortal(context, network)) {
                                    result = 8;
                                }

                            }
                        } else if (ConnectivityManager.TYPE_MOBILE == networkType) {

                            if (networkInfo.isConnectedOrConnecting()) {

                                if (networkInfo.isRoaming()) {
                                    result = 4;
                                } else {
                                    result = 2;
                                }

                            }
                        }
                    }
                }
            } else {

                // Below API 23 only the legacy active NetworkInfo is available.
                final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                if (null == networkInfo) {

                    final String logId = "xqmMwUQY7MhxEzxGRTH8upSk";
                    final String reason = "no active networkInfo";

                    AnalyticsLogger.logWarn(logId, "SystemService", "network",
                            reason);
                    Log.w(TAG, "print:" + reason + ":" + logId);

                } else {

                    int networkType = networkInfo.getType();

                    // Same type switch as the 23 to 27 path, but without the Wi-Fi probe.
                    if (ConnectivityManager.TYPE_WIFI == networkType) {

                        if (networkInfo.isConnectedOrConnecting()) {

                            // Any connected or connecting Wi-Fi counts here, even behind a captive
                            // portal, because nothing is probed below API 23.
                            result = 8;

                        }
                    } else if (ConnectivityManager.TYPE_MOBILE == networkType) {

                        if (networkInfo.isConnectedOrConnecting()) {

                            if (networkInfo.isRoaming()) {
                                result = 4;
                            } else {
                                result = 2;
                            }

                        }
                    }

                }
            }
        }
        // One of 0, 1, 2, 4 or 8; never a combination of bits.
        return result;
    }

    /**
     * Always throws, so no copy of this class can be made through clone().
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        // copying is not supported
        throw new CloneNotSupportedException();
    }
}
