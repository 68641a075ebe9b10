/*
 * Sends one HTTP GET or POST with fixed timeouts and returns the response body as text, or null on
 * any failure. The caller's header map gets an API-version header and is applied to the request.
 * Cookies from the last executed request are kept in the static Cookies list for other code to
 * read. A 302 reply is followed by calling the method again with the Location URL.
 */
package com.lorbemex.payment;

import android.util.Log;

import com.lorbemex.login.CONST;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
    /**
     * Overwritten after each executed request; each call uses a fresh client, so these cookies are
     * not sent back automatically.
     */
    public static List<Cookie> Cookies;
    /**
     * Copied from CONST.DEBUG once when the class loads; later changes to CONST.DEBUG do not
     * affect it.
     */
    public static boolean TRACE = CONST.DEBUG;
    private static final String TAG = "Tools";
    private static final String apiVersion = "1.0.5";

    /**
     * Do request web page by method(POST or GET), and return result string.
     */
    public static String HttpRequest(String url, String method, Map<String, String> extraHeader) {
        HttpResponse rp = null;
        String response = null;
        HttpGet get = null;
        HttpPost post = null;

        // The caller's map is modified in place, so it must be mutable and it keeps this header
        // after the call.
        extraHeader.put("UJET-API-VERSION",apiVersion);

        if (TRACE)
            Log.i(TAG, "executeHttpRequestB url=" + url);

        HttpParams httpParameters = new BasicHttpParams();
        // Ten-second limits for connecting and for waiting on data; a timeout ends in the catch
        // below with a null result.
        httpParameters.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
        httpParameters.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
        // Automatic redirects are off so a 302 reaches the code below, which reissues it with the
        // same method and headers.
        HttpClientParams.setRedirecting(httpParameters, false);
        DefaultHttpClient hc = new DefaultHttpClient(httpParameters);

        try {
            // POST expects the body in the URL after the first '?': for "base/login?{\"a\":1}" it
            // posts to "base/login" with body {"a":1}.
            if ("POST".equals(method)) {
                if (TRACE)
                    Log.i(TAG, "HttpPost =" + url.substring(0, url.indexOf("?")));
                post = new HttpPost(url.substring(0, url.indexOf("?")));
            } else {
                if (TRACE)
                    Log.i(TAG, "HttpGet");
                get = new HttpGet(url);
            }

            if ("POST".equals(method)) {
                String postData = url.substring(url.indexOf("?") + 1,url.length());
                if (TRACE)
                    Log.i(TAG, "postData =" + postData);
                for (String key: extraHeader.keySet()){
                    post.addHeader(key, extraHeader.get(key));
                }
                try {
                    // The body is attached only when it parses as a JSON object; otherwise the
                    // POST is sent with no entity.
                    new JSONObject(postData);
                    StringEntity se = new StringEntity(postData);
                    post.setEntity(se);
                }
                catch(JSONException e)
                {
                    if (TRACE)
                        Log.i(TAG, "JSONException=" + e.toString());
                }
                rp = hc.execute(post);
                Cookies = hc.getCookieStore().getCookies();
            } else {
                for (String key: extraHeader.keySet()){
                    get.addHeader(key, extraHeader.get(key));
                }
                rp = hc.execute(get);
                Cookies = hc.getCookieStore().getCookies();
            }
            int rc = rp.getStatusLine().getStatusCode();
            if (TRACE)
                Log.i(TAG, "-->rc=" + rc);

            // 200 returns the body and 302 recurses on the Location header; any other code becomes
            // an IOException so it shares the null path with network errors.
            if (rc == HttpURLConnection.HTTP_OK || rc == HttpURLConnection.HTTP_MOVED_TEMP) {
                if (rc == HttpURLConnection.HTTP_MOVED_TEMP) {
                    String newUrl = rp.getFirstHeader("location").getValue();
                    if (TRACE)
                        Log.i(TAG, "location url=" + newUrl);
                    return HttpRequest(newUrl, method, extraHeader);
                }
                response = EntityUtils.toString(rp.getEntity());
            } else {
                throw new IOException("HTTP response code: " + rc);
            }
        } catch (Exception ex) {
            if (TRACE)
                Log.i(TAG, "ex=" + ex.toString());
            response = null;
        } finally {
            // The connection manager is shut down only when a response was received; for a 302
            // this happens after the recursive call has finished.
            if (rp != null) {
                try {
                    hc.getConnectionManager().shutdown();
                } catch (Exception ex) {
                }
            }
        }
        return response;
    }
}
