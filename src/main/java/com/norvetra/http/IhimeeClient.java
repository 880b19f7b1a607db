/*
 * Sends GET and POST requests with OkHttp and hands each answer to a RequestInterface on the main
 * thread. send records every call under the Context that started it, deliver removes it again, and
 * cancel marks a Context's calls so their answers are dropped. init must run before any request,
 * since send uses the shared client it builds. Every URL passes through apiUrl, which may swap its
 * scheme, host and port from a system property.
 */
package com.norvetra.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's JSON requests. Answers come back on the main thread; requests are kept by the Context
 * that started them so a screen can cancel its own. When the system property norvetra.api is set
 * (e.g. http://127.0.0.1:8088), it replaces the scheme, host and port of every request.
 */
public class IhimeeClient {

	/**
	 * Null until init; send calls newCall on it.
	 */
	private static OkHttpClient client;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Calls in flight, per starting Context, guarded by the class lock; an entry goes away once
	 * its list is empty, so the map holds each Context only while it has calls pending.
	 */
	private static final Map<Context, List<Call>> calls = new HashMap<Context, List<Call>>();

	public static void init() {
		// Connecting gives up after 15 seconds, reading after 30; either ends in onFailure.
		client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
	}

	public static void get(Context context, String url, IhimeeHttpParams params, RequestInterface request) {
		HttpUrl.Builder builder = apiUrl(url).newBuilder();
		// Parameters join the query in the order they were put.
		for (Map.Entry<String, String> entry : params.values.entrySet()) {
			builder.addQueryParameter(entry.getKey(), entry.getValue());
		}
		send(context, new Request.Builder().url(builder.build()).build(), request);
	}

	/** Posts a form, or a multipart body when the params hold files. */
	public static void post(Context context, String url, IhimeeHttpParams params, RequestInterface request) {
		RequestBody body;
		// Without files the values go as a plain form; with any file, a multipart form carries
		// every value as a field, then each file under its key with its own file name.
		if (params.files.isEmpty()) {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> entry : params.values.entrySet()) {
				form.add(entry.getKey(), entry.getValue());
			}
			body = form.build();
		} else {
			MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, String> entry : params.values.entrySet()) {
				multipart.addFormDataPart(entry.getKey(), entry.getValue());
			}
			for (Map.Entry<String, java.io.File> entry : params.files.entrySet()) {
				multipart.addFormDataPart(entry.getKey(), entry.getValue().getName(),
						RequestBody.create(MediaType.parse("application/octet-stream"), entry.getValue()));
			}
			body = multipart.build();
		}
		send(context, new Request.Builder().url(apiUrl(url)).post(body).build(), request);
	}

	public static synchronized void cancel(Context context) {
		// The entry is removed before cancelling, and each cancelled call is then skipped by
		// deliver.
		List<Call> list = calls.remove(context);
		if (list != null) {
			for (Call call : list) {
				call.cancel();
			}
		}
	}

	public static synchronized void cancelAll() {
		// Iterates over a copy because cancel removes keys from the map; the lock can be taken
		// again by cancel from here since it is the same thread.
		for (Context context : new ArrayList<Context>(calls.keySet())) {
			cancel(context);
		}
	}

	private static HttpUrl apiUrl(String url) {
		// HttpUrl.get throws IllegalArgumentException on a malformed URL, before anything is sent.
		HttpUrl httpUrl = HttpUrl.get(url);
		String api = System.getProperty("norvetra.api");
		if (api != null && api.length() > 0) {
			HttpUrl apiUrl = HttpUrl.get(api);
			// Only scheme, host and port are replaced; path and query stay, and a property without
			// a port gets that scheme's default port.
			httpUrl = httpUrl.newBuilder().scheme(apiUrl.scheme()).host(apiUrl.host()).port(apiUrl.port()).build();
		}
		return httpUrl;
	}

	private static void send(final Context context, Request httpRequest, final RequestInterface request) {
		// The call is recorded before enqueue so that a cancel right after send still reaches it.
		final Call call = client.newCall(httpRequest);
		synchronized (IhimeeClient.class) {
			List<Call> list = calls.get(context);
			if (list == null) {
				list = new ArrayList<Call>();
				calls.put(context, list);
			}
			list.add(call);
		}
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call c, IOException e) {
				// Network errors report status 0 and the exception text.
				deliver(context, call, request, 0, null, e.toString());
			}

			@Override
			public void onResponse(Call c, Response response) {
				try {
					// The body is read and parsed here, on OkHttp's thread, before anything
					// reaches the main thread.
					String text = response.body().string();
					if (response.isSuccessful()) {
						// Only 2xx answers are parsed; a 2xx body that is not a JSON object throws
						// and becomes a failure with that status.
						deliver(context, call, request, response.code(), new JSONObject(text), null);
					} else {
						deliver(context, call, request, response.code(), null, "HTTP " + response.code());
					}
				} catch (IOException | JSONException e) {
					deliver(context, call, request, response.code(), null, e.toString());
				} finally {
					// Closed on every path so the connection is released, also after a read or
					// parse error.
					response.close();
				}
			}
		});
	}

	private static void deliver(final Context context, final Call call, final RequestInterface request, final int status,
			final JSONObject json, final String error) {
		// Posted to the main looper, so every RequestInterface callback runs on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (IhimeeClient.class) {
					// Drops this call from tracking on every outcome, and the Context entry with
					// it once none remain.
					List<Call> list = calls.get(context);
					if (list != null) {
						list.remove(call);
						if (list.isEmpty()) {
							calls.remove(context);
						}
					}
				}
				// A cancelled call delivers nothing, not even onFinish.
				if (call.isCanceled()) {
					return;
				}
				if (json != null) {
					request.onSuccess(status, json);
				} else {
					request.onFailure(error);
				}
				// Runs after either onSuccess or onFailure.
				request.onFinish();
			}
		});
	}
}
