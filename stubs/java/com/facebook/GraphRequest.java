/*
 * Stand-in for the Facebook SDK (sign-in and share service): a Graph request is a real HTTP GET
 * to http://graph.facebook.com/<path> (the portal stand-in serves it); its callback runs on the
 * main thread.
 */
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class GraphRequest {
	public static final String GRAPH_HOST = "graph.facebook.com";

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "/me", new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
		return new GraphRequest(accessToken, graphPath, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	public void executeAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final GraphResponse response = execute();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onCompleted(response);
					}
				});
			}
		}).start();
	}

	private GraphResponse execute() {
		try {
			// Unlike the Facebook SDK, which calls Graph over https with an API version in the
			// path, this stub sends plain http to the host and the path exactly as given. Every
			// parameter is read with getString.
			Uri.Builder uri = Uri.parse("http://" + GRAPH_HOST + graphPath).buildUpon();
			for (String key : parameters.keySet()) {
				uri.appendQueryParameter(key, parameters.getString(key));
			}
			if (accessToken != null) {
				uri.appendQueryParameter("access_token", accessToken.getToken());
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			connection.disconnect();
			JSONObject json = new JSONObject(body.toString("UTF-8"));
			if (status != 200 || json.has("error")) {
				JSONObject error = json.optJSONObject("error");
				return new GraphResponse(null,
						new FacebookRequestError(status, error == null ? "HTTP " + status : error.optString("message")));
			}
			return new GraphResponse(json, null);
		} catch (Exception e) {
			return new GraphResponse(null, new FacebookRequestError(-1, e.toString()));
		}
	}
}
