/*
 * Sends GET and POST requests through one OkHttp client whose interceptor adds client-type,
 * package-name and API-key headers to every request. Each request method builds its request,
 * enqueues it and reports through RequestCallback: true with the body text once any response
 * arrives, whatever its HTTP status, or false with null on a network failure, an error reading the
 * body, or an exception while building the request. Calls are asynchronous, so callbacks run on
 * OkHttp's worker threads rather than the caller's thread.
 */
package com.privenex.tafad.server;

import android.content.Context;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpClient {
    public static String TAG = "HttpClient";

    /**
     * Content type of POST bodies, which carry the params object as UTF-8 JSON text.
     */
    public static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    /**
     * Value sent in the X-Client-Type header by RequestInterceptor.
     */
    static String HEADER_CLIENT_TYPE_ANDROID = "Android";

    private Context mContext;
    private OkHttpClient mClient;
    private RequestInterceptor mRequestInterceptor;

    /**
     * The interceptor is attached before build(), so every call made through mClient carries its
     * headers. Connect timeout is 60 s; read and write timeouts are 3 * 60 = 180 s.
     */
    public HttpClient(Context context, String apiKey) {

        mContext = context;
        mRequestInterceptor = new RequestInterceptor(mContext, apiKey);

        mClient = new OkHttpClient.Builder()
                .addInterceptor(mRequestInterceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(3 * 60, TimeUnit.SECONDS)
                .readTimeout(3 * 60, TimeUnit.SECONDS)
                .build();

    }

    public void runGetRequest(String url, JSONObject params, RequestCallback<String> cb) {

        if (Gtaf.isDebug()) {
            LogHelper.log(TAG, "runGetRequest ");
        }

        try {
            Request.Builder requestBuilder = new Request.Builder();
            // HttpUrl.parse returns null for a URL it cannot parse; newBuilder then throws, and
            // the outer catch reports false to cb.
            HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();

            if (params != null) {
                Iterator<String> iter = params.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    Object value = params.get(key);
                    // toString() sends nested objects and arrays as their JSON text, and
                    // JSONObject.NULL as "null".
                    httpBuilder = httpBuilder.addQueryParameter(key, value.toString());
                    if (Gtaf.isDebug()) {
                        LogHelper.log(TAG, "get url  " + httpBuilder.build().toString());
                    }
                }
            }

            requestBuilder.url(httpBuilder.build());
            Request request = requestBuilder.build();
            // enqueue returns at once; later, one of the two callbacks below runs on an OkHttp
            // thread.
            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    if (Gtaf.isDebug()) {
                        LogHelper.log(TAG, "onFailure");
                    }
                    LogHelper.logx(e);

                    if (cb != null)
                        cb.onResult(false, null);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // The status code is not checked, so an error response still reaches cb as
                        // a success, with its body text.
                        String str = response.body().string();

                        if (Gtaf.isDebug()) {
                            LogHelper.log(TAG, "onResponse " + str);
                        }

                        if (cb != null)
                            cb.onResult(true, str);

                    } catch (Exception e) {
                        LogHelper.logx(e);

                        if (cb != null)
                            cb.onResult(false, null);
                    }

                }
            });
        } catch (Exception e) {
            if (cb != null)
                cb.onResult(false, null);
            LogHelper.logx(e);
        }

    }


    /**
     * Serializes the whole params object as the JSON request body, so params must not be null:
     * toString() is called on it unconditionally.
     */
    public void runPostRequest(String url, JSONObject params, RequestCallback<String> cb) {


        if (Gtaf.isDebug()) {
            LogHelper.log(TAG, "runPostRequest " + params.toString());
        }

        try {


            RequestBody body = RequestBody.create(JSON_TYPE, params.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    if (Gtaf.isDebug()) {
                        LogHelper.log(TAG, "runPostRequest onFailure");
                    }
                    LogHelper.logx(e);

                    if (cb != null)
                        cb.onResult(false, null);

                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // Reads the full body as text; a 4xx or 5xx response is still passed on
                        // with done = true.
                        String str = response.body().string();

                        if (Gtaf.isDebug()) {
                            LogHelper.log(TAG, "runPostRequest onResponse " + str);
                        }

                        if (cb != null)
                            cb.onResult(true, str);

                    } catch (Exception e) {
                        LogHelper.logx(e);

                        if (cb != null)
                            cb.onResult(false, null);
                    }

                }
            });
        } catch (Exception e) {
            if (cb != null)
                cb.onResult(false, null);
            LogHelper.logx(e);
        }
    }

    /**
     * done is true when a response body was read, and then data holds that body; otherwise data is
     * null.
     */
    public interface RequestCallback<T> {
        void onResult(boolean done, T data);
    }


    /**
     * Runs on every request made through mClient and replaces it with a copy that carries the
     * client headers.
     */
    private static class RequestInterceptor implements Interceptor {

        private String mApiKey;
        private Context mContext;

        public RequestInterceptor(Context context, String key) {
            mApiKey = key;
            mContext = context;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request request = chain.request();
            // header() replaces any header of the same name, so these values override anything the
            // caller set.
            request = request.newBuilder()
                    .header("X-Client-Type", HEADER_CLIENT_TYPE_ANDROID)
                    .header("X-Client-App", mContext.getPackageName())
                    .header("X-Authorization-Key", mApiKey)
                    .build();

            if (Gtaf.isDebug()) {
                LogHelper.log("RequestInterceptor url : " + request.url().toString());
            }

            // Sends the modified request on down the chain and returns its response unchanged.
            return chain.proceed(request);
        }
    }
}
