/*
 * Sends blocking HTTP GET and form POST requests with OkHttp and returns the response body, or an
 * error string. The two thread helpers run get on a new background thread. One passes the Base64
 * of the response to the JavaScript side through SDKWrapper; the other builds the query string
 * from a map and hands the result to a callback. Failures never throw; they come back as text
 * starting with "ERROR Unexpected:".
 */
package net;

import android.net.Uri;
import android.util.Base64;

import com.unity3d.player.SDKWrapper;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class N7Http {

    public static void thread_get(final String url, final String params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String s = N7Http.get(url, params);
                SDKWrapper.n7jlog("response:" + s);
                // The response, error text included, is Base64-encoded without line breaks from
                // its bytes in the platform default charset.
                SDKWrapper.n7calltojs("N7HttpToJava.java_get_response", Base64.encodeToString(s.getBytes(), Base64.NO_WRAP));

            }
        }).start();
    }

    public static void JThread_get(final String url, Map<String, String> m, final GetCallBack cb) {
        String _params = "";
        for (Map.Entry<String, String> entry : m.entrySet()) {
            // Keys go in unchanged and only values are percent-encoded, so {q: "a b"} gives
            // "q=a%20b&"; the trailing ampersand is cut below.
            _params = _params + entry.getKey() + "=" + Uri.encode(entry.getValue()) + "&";
        }
        if (_params.length() > 0) {
            _params = _params.substring(0, _params.length() - 1);
        } else {
            // An empty map yields null, so get appends no question mark.
            _params = null;
        }
        final String params = _params;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String s = N7Http.get(url, params);
                if (cb != null) {
                    // This runs on the worker thread, so the callback must switch threads itself
                    // before it touches any UI.
                    cb.callback(s);
                }
            }
        }).start();
    }

    public static String get(String url, String params) {
        OkHttpClient client = new OkHttpClient();
        String errStr;
        if (params != null && params.length() > 0)
            url = url + "?" + params;
        SDKWrapper.n7jlog("n7http:url:" + url);
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            } else {
                errStr = response.toString();
            }
        } catch (Exception ex) {
            errStr = ex.getMessage();
        }

        // Reached on a non-2xx status or any exception; instead of a body the caller gets the
        // query string and the status line or exception message.
        return "ERROR Unexpected:" + params + "|" + errStr;
    }


    public static String post(String url, String params) {
        OkHttpClient client = new OkHttpClient();
        String errStr;
        try {
            //处理参数
            FormBody.Builder builder = new FormBody.Builder();
            String[] pps = params.split("&");
            for (int i = 0; i < pps.length; i++) {
                // The limit of 2 splits on the first equals sign only, so "a=b=c" adds field a
                // with value "b=c". A pair with no equals sign throws, is caught, and ends in the
                // error string.
                String pp[] = pps[i].split("=", 2);
                builder.add(pp[0], pp[1]);
            }
            FormBody formBody = builder.build();
            Request request = new Request.Builder()
                    .post(formBody)
                    .url(url)
                    .build();

            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                return response.body().string();
            } else {
                errStr = response.toString();
            }
        } catch (Exception ex) {
            errStr = ex.getMessage();
        }

        return "ERROR Unexpected:" + params + "|" + errStr;
    }


    public interface GetCallBack {
        void callback(final String s);
    }

}
