package com.solnonia.login;

import android.net.Uri;
import android.os.Bundle;

import com.solnonia.login.constant.Behavior;
import com.solnonia.login.constant.HttpMethod;
import com.solnonia.login.exception.TWMLoginException;
import com.solnonia.login.utils.L;
import com.solnonia.login.utils.Settings;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    private TWMSession session;
    private String serverUrl;
    private HttpMethod httpMethod;
    private Behavior behavior;
    private Bundle parameters;
    /**
     * Starts as false, so requests go through the normal connection setup unless setStaging(true)
     * is called.
     */
    private Boolean isStaging = false;
    private Callback callback;

    // params
    private static final String AUTH_CODE_PARAM = "authCode";
    private static final String ACCESS_TOKEN_PARAM = "token";
    private static final String IDENTITY_TYPE_PARAM = "identityType";
    private static final String IDENTITY_ID_PARAM = "identityId";
    private static final String CHANNEL = "channel";
    private static final String UID_PARAM = "userId";

    // cons
    private static final String ISO_8601_FORMAT_STRING = "yyyy-MM-dd'T'HH:mm:ssZ";
    /**
     * Used for both the connect and the read timeout, so a call can wait about 5 s to connect and
     * then up to 5 s on each read.
     */
    private static final int timeoutInMilliseconds = 5000;

    /**
     * Initializes a new Request with the specified parameters.
     *
     * @param session    the Session to authenticate the requests; if null, the active Session is
     *                   used
     * @param serverUrl the server address part of this request
     * @param parameters a Bundle of parameters to use for the request; may be null
     * @param httpMethod the HTTP method to use for the request, or null for a GET
     * @param behavior   the Behavior that forms the path of this request
     * @param callback   a Callback that will be called when the request completes successfully or
     *                   with an error
     */
    public Request(TWMSession session, String serverUrl, Bundle parameters, HttpMethod httpMethod, Behavior behavior,
                   Callback callback) {

        // A null session is resolved once, here. Later changes to the active session do not affect
        // this request.
        this.session = null == session ? TWMSession.getActiveSession() : session;
        this.serverUrl = serverUrl;
        this.callback = callback;
        this.behavior = behavior;
        setHttpMethod(httpMethod);

        // Copied so that adding the common parameters later never writes into the caller's Bundle.
        if (parameters != null) {
            this.parameters = new Bundle(parameters);
        } else {
            this.parameters = new Bundle();
        }
    }

    public Request(TWMSession session, String serverUrl) {

        this(session, serverUrl, null, null, null);
    }

    /**
     * Initializes a new Request with the specified parameters, without a callback.
     *
     * @param session    the Session to authenticate the request; if null, the active Session is
     *                   used
     * @param serverUrl the server address part of this request
     * @param parameters a Bundle of parameters to use for the request, or null
     * @param httpMethod the HTTP method to use for the request, or null for a GET
     * @param behavior   the Behavior that forms the path of this request
     */
    public Request(TWMSession session, String serverUrl, Bundle parameters, HttpMethod httpMethod, Behavior behavior) {

        this(session, serverUrl, parameters, httpMethod, behavior, null);
    }

    public static Request newPostRequest(TWMSession session, String serverUrl, Behavior behavior, Callback callback) {

        return new Request(session, serverUrl, null, HttpMethod.POST, behavior, callback);
    }

    /**
     * Returns the HTTP method used for this request.
     *
     * @return the HTTP method
     */
    public final HttpMethod getHttpMethod() {

        return httpMethod;
    }

    /**
     * Sets the HTTP method used for this request.
     *
     * @param httpMethod the HTTP method
     */
    public final void setHttpMethod(HttpMethod httpMethod) {

        // Null means GET, so getHttpMethod never returns null after construction.
        this.httpMethod = (httpMethod != null) ? httpMethod : HttpMethod.GET;
    }

    /**
     * Returns the Behavior for this request.
     *
     * @return the Behavior
     */
    public final Behavior getBehavior() {

        return behavior;
    }

    /**
     * Returns the parameters for this request.
     *
     * @return the additional request parameters
     */
    public final Bundle getParameters() {

        return parameters;
    }

    /**
     * Sets the parameters for this request.
     *
     * @param parameters the additional request parameters
     */
    public final void setParameters(Bundle parameters) {

        // Stored without copying, unlike in the constructor, so the common parameters are later
        // written into this Bundle.
        this.parameters = parameters;
    }

    /**
     * Sets whether this request targets the staging server.
     *
     * @param isStaging true for a staging request
     */
    public final void setStaging(Boolean isStaging) {

        this.isStaging = isStaging;
    }

    /**
     * Returns whether this request targets the staging server.
     *
     * @return true if it's staging
     */
    public final Boolean isStaging() {

        return isStaging;
    }

    /**
     * Returns the Session associated with this request.
     *
     * @return the Session
     */
    public final TWMSession getTWMSession() {

        return session;
    }

    /**
     * Sets the Session to use for this request.
     *
     * @param session the Session
     */
    public final void setTWMSession(TWMSession session) {

        this.session = session;
    }

    /**
     * The Callback to use for this request.
     *
     * @return the Callback
     */
    public final Callback getCallback() {

        return callback;
    }

    /**
     * Sets the Callback to use for this request.
     *
     * @param callback the Callback
     */
    public final void setCallback(Callback callback) {

        this.callback = callback;
    }

    /**
     * Executes the request.
     * <p/>
     * This should only be called if you have transitioned off the UI thread.
     *
     * @return the resulting Response
     */
    public final Response executeAndWait() {

        return executeAndWait(this);
    }

    /**
     * Executes the request asynchronously. This function will return immediately, and the request
     * will be processed on a separate thread. In order to process result of the request, a
     * callback must be specified when the Request is initialized.
     */
    public final void startRequest() {

        // The Response is dropped here. The callback is the only way to receive the result of an
        // asynchronous request.
        Runnable r = new Runnable() {
            @Override
            public void run() {

                executeAndWait();
            }
        };

        Settings.getExecutor().execute(r);
    }

    /**
     * Opens a connection for the request and writes its body.
     *
     * @param request the request to connect
     * @return the prepared connection
     */
    public static HttpURLConnection toHttpConnection(Request request) {

        URL url;
        try {
            // Building the URL also adds the common parameters to the Bundle. It must run before
            // serializeToUrlConnection so the POST body contains them too.
            url = new URL(request.getUrlForSingleRequest());

        } catch (MalformedURLException e) {
            throw new TWMLoginException("could not construct URL for request", e);
        }

        HttpURLConnection connection;
        try {
            connection = createConnection(url);
            // A staging server may have a test certificate; only this request's connection skips the checks.
            if (request.isStaging() && connection instanceof HttpsURLConnection) {
                disableSSLCertificateChecking((HttpsURLConnection) connection);
            }

            serializeToUrlConnection(request, connection);

        } catch (Exception e) {
            // Any failure while preparing the connection, including one from the staging setup, is
            // wrapped in a TWMLoginException.
            throw new TWMLoginException("could not construct request body", e);
        }

        return connection;
    }

    public static Response executeAndWait(Request request) {

        HttpURLConnection connection;

        try {

            connection = toHttpConnection(request);

        } catch (Exception ex) {

            // On this path the error Response is returned without running the callback. A
            // startRequest caller gets nothing back.
            return Response.constructErrorResponse(request, null, new TWMLoginException(ex));
        }

        return executeConnectionAndWait(connection, request);
    }

    public static Response executeConnectionAndWait(HttpURLConnection connection, Request request) {

        // The Response is built before disconnect() because it reads from the open connection.
        Response response = Response.fromHttpConnection(connection, request);

        connection.disconnect();

        // Runs on the thread that executed the request, which is the executor thread when
        // startRequest was used.
        runCallback(request, response);

        return response;

    }

    /**
     * The Callback interface that may be implemented by consumers of the
     * {@link com.solnonia.login.Request Request} class. An instance of such class may be passed
     * to a number of methods of the Request class. The method {@link Request.Callback#onCompleted
     * onCompleted} may be overridden, or a class that implements {@link Request.Callback Callback}
     * may be passed to one of the
     * {@link com.solnonia.login.Request Request} constructors.
     */
    public interface Callback {
        /**
         * The method that will be called when a request completes.
         *
         * @param response this has all data from onComplete
         * @param behavior the Behavior of the completed request
         */
        void onCompleted(Response response, Behavior behavior);
    }

    static void runCallback(Request request, Response response) {

        Callback callback = request.getCallback();
        if (null != callback) {
            callback.onCompleted(response, request.getBehavior());
        }
    }

    static HttpURLConnection createConnection(URL url) throws IOException {

        return (HttpURLConnection) url.openConnection();
    }

    private static void disableSSLCertificateChecking(HttpsURLConnection connection) {

        // Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {

            @Override
            public X509Certificate[] getAcceptedIssuers() {

                return null;
            }

            @Override
            public void checkClientTrusted(X509Certificate[] arg0, String arg1)
                    throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] arg0, String arg1)
                    throws CertificateException {
            }
        }};

        // Install the all-trusting trust manager
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");

            sc.init(null, trustAllCerts, new SecureRandom());
            connection.setSSLSocketFactory(sc
                    .getSocketFactory());
            connection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {

                    return true;
                }
            });
        } catch (KeyManagementException e) {
            L.e(e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            L.e(e.getMessage(), e);
        }
    }

    private void addCommonParameters() {

        // Each key is filled only when it is missing or does not hold a String, so values supplied
        // by the caller take precedence. Calling this again leaves keys that are already set
        // unchanged.
        if (null == parameters.getString(ACCESS_TOKEN_PARAM)) {
            parameters.putString(ACCESS_TOKEN_PARAM, session.getAccessToken());
        }

        if (null == parameters.getString(AUTH_CODE_PARAM)) {
            parameters.putString(AUTH_CODE_PARAM, session.getAuthCode());
        }

        if (null == parameters.getString(IDENTITY_TYPE_PARAM)) {
            parameters.putString(IDENTITY_TYPE_PARAM, session.getIdentityType().name());
        }
        if (null == parameters.getString(UID_PARAM)) {
            parameters.putString(UID_PARAM, session.getUserId());
        }
        if (null == parameters.getString(IDENTITY_ID_PARAM)) {
            parameters.putString(IDENTITY_ID_PARAM, session.getIdentityId());
        }

        if (null == parameters.getString(CHANNEL)) {
            parameters.putString(CHANNEL, session.getChannel());
        }
    }

    private String appendParametersToBaseUrl(String baseUrl) {

        // The whole base URL goes in as an already-encoded path, so it is not escaped again. Only
        // the keys and values appended below get encoded.
        Uri.Builder uriBuilder = new Uri.Builder().encodedPath(baseUrl);

        Set<String> keys = parameters.keySet();

        for (String key : keys) {

            Object value = parameters.get(key);

            // A null value is sent as an empty query parameter ("key="), not left out.
            if (value == null) {
                value = "";
            }

            if (isSupportedParameterType(value)) {

                String stringValue = parameterToString(value);
                uriBuilder.appendQueryParameter(key, stringValue);

            } else if (httpMethod == HttpMethod.GET) {
                throw new IllegalArgumentException(String.format("Unsupported parameter type for GET request: %s",
                                                                 value.getClass().getSimpleName()));
            }

        }

        return uriBuilder.toString();

    }

    final String getUrlForSingleRequest() {

        String baseUrl = String.format("https://%s/%s", serverUrl, behavior.toString());

        addCommonParameters();

        String url = appendParametersToBaseUrl(baseUrl);
        // The full URL carries the token and auth code, so only the base is logged
        L.d("connect to " + baseUrl);
        return url;
    }

    final static void serializeToUrlConnection(Request request, HttpURLConnection connection)
            throws Exception {

        OutputStream outputStream = null;

        HttpMethod connectionHttpMethod =
                request.getHttpMethod();
        // The method, timeouts and headers must be set before getOutputStream() connects, because
        // HttpURLConnection rejects these changes once it is connected.
        connection.setRequestMethod(connectionHttpMethod.name());
        connection.setConnectTimeout(timeoutInMilliseconds);
        connection.setReadTimeout(timeoutInMilliseconds);

        boolean isPOST = (connectionHttpMethod == HttpMethod.POST);
        // Only POST writes a body. Any other method sends its parameters only in the query string.
        if (isPOST) {

            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Content-Language", "utf-8");
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            try {
                outputStream = new BufferedOutputStream(connection.getOutputStream());
                processRequest(request, outputStream);
            } catch (SocketTimeoutException stex) {
                L.e(stex.getMessage(), stex);
                throw stex;
            } catch (Exception e) {
                L.e(e.getMessage(), e);
                throw e;
            } finally {
                // Flushing before close makes sure the buffered JSON reaches the connection. The
                // exception that was caught above is still rethrown after this.
                if (null != outputStream) {
                    outputStream.flush();
                    outputStream.close();
                }
            }
        }

    }

    private static void processRequest(Request request, OutputStream outputStream)
            throws IOException, JSONException {

        serializeParameters(request.getParameters(), outputStream);

    }

    private static void serializeParameters(Bundle bundle, OutputStream outputStream)
            throws JSONException, IOException {

        Set<String> keys = bundle.keySet();

        // No charset is given, so the platform default encoding is used. The writer is never
        // closed, and the caller closes the underlying stream.
        OutputStreamWriter writer = new OutputStreamWriter(outputStream);
        JSONObject jsonParam = new JSONObject();
        // Null and unsupported values are skipped, so such keys are absent from the JSON. The
        // query string instead sends null as "".
        for (String key : keys) {

            Object value = bundle.get(key);

            if (isSupportedParameterType(value)) {
                // Every value is stored as a string, so a Boolean true becomes "true" in the JSON,
                // not the literal true.
                jsonParam.put(key, parameterToString(value));
            }
        }

        // The values include the token and auth code, so only the keys are logged
        L.d("jsonParam keys = " + keys);
        writer.write(jsonParam.toString());
        // The writer buffers encoded characters, and without this flush they would be lost when
        // the caller closes the stream.
        writer.flush();
    }

    private static boolean isSupportedParameterType(Object value) {

        // These are the only types that parameterToString can convert. Anything else would throw
        // there.
        return (value instanceof String || value instanceof Boolean || value instanceof Number || value instanceof Date);
    }

    private static String parameterToString(Object value) {

        String str;
        if (value instanceof String) {
            str = (String) value;
        } else if (value instanceof Boolean || value instanceof Number) {
            str = value.toString();
        } else if (value instanceof Date) {
            // A new formatter is created on each call because SimpleDateFormat is not thread-safe
            // and requests run on executor threads. The pattern uses the device time zone and
            // writes the offset without a colon, for example +0800.
            SimpleDateFormat iso8601DateFormat =
                    new SimpleDateFormat(ISO_8601_FORMAT_STRING, Locale.TAIWAN);
            str = iso8601DateFormat.format(value);

        } else {
            throw new IllegalArgumentException("Unsupported parameter type.");
        }
        return str;
    }

}
