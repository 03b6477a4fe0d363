/*
 * Static helpers for GET, form POST and file download, built on a lazily created singleton. Each
 * request builds a fresh OkHttpClient, but every client's cookie jar reads and writes the
 * singleton's cookieStore, so cookies carry over between requests to the same host. The get and
 * post overloads that take parameters first record the url and map on the NetCallback, then call
 * doGet or doPost, which queue the call asynchronously. download streams the response into a file
 * under external storage. It reports progress, success and failure through NetCallback.handler.
 */
package com.zenleria.quankong.net;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Des: OkHttp的工具类
 */
public class OkHttpUtils {
    /**
     * The single instance, created on first use by getInstance. Its only state is cookieStore.
     */
    private static OkHttpUtils OK_HTTP_UTILS;
    /**
     * Maps each host to the cookie list from its latest response. A save replaces the whole list
     * for that host instead of merging with it.
     */
    private final Map<String, List<Cookie>> cookieStore = new ConcurrentHashMap<>();

    //设置成单例模式
    private OkHttpUtils() {
    }

    /**
     * Returns the shared instance, creating it the first time under a lock on the class.
     */
    private static OkHttpUtils getInstance() {
        if (OK_HTTP_UTILS == null) {
            synchronized (OkHttpUtils.class) {
                if (OK_HTTP_UTILS == null) {
                    OK_HTTP_UTILS = new OkHttpUtils();
                }
            }
        }
        return OK_HTTP_UTILS;
    }

    /**
     * 执行get请求的方法
     */
    public static void get(String url, NetCallback callback) {
        // Unlike the overload below, this leaves callback.url and callback.param untouched.
        getInstance().doGet(url, null, callback);
    }

    public static void get(String url, Map<String, String> param, NetCallback callback) {
        // The callback records the url and map it was queued for before the call starts.
        callback.url = url;
        callback.param = param;
        getInstance().doGet(url, param, callback);
    }

    /**
     * 执行post请求的方法
     */
    public static void post(String url, NetCallback callback) {
        getInstance().doPost(url, null, callback);
    }

    public static void post(String url, Map<String, String> param, NetCallback callback) {
        callback.url = url;
        callback.param = param;
        getInstance().doPost(url, param, callback);
    }

    /**
     * 下载的方法
     */
    public static void download(String url, final String saveDir, final OnDownloadListener listener) {
        // Uses the same cookie-sharing client as get and post, so session cookies go with the
        // download.
        final Request request = new Request.Builder().url(url).build();
        getInstance().getHttpClient().newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                //下载失败
                NetCallback.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadFailed();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    is = response.body().byteStream();
                    // A non-2xx status is turned into an exception. The catch below then reports
                    // onDownloadFailed, and the error body is never written to disk.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // 储存下载文件的目录
                    String savePath = getDownloadSaveDir(saveDir);
                    // contentLength is -1 when the server sends no length. In that case progress
                    // stays 0 until success is reported.
                    long total = response.body().contentLength();
                    File file = new File(savePath);
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Progress is a whole percentage. For example, sum 512000 of total 1024000
                        // gives 50. A post is queued for every chunk read, up to 2048 bytes each.
                        final int progress = total > 0 ? (int) (sum * 1.0f / total * 100) : 0;
                        // 下载中
                        NetCallback.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloading(progress);
                            }
                        });
                    }
                    fos.flush();
                    // Success is posted only after the loop reaches end of stream and the file is
                    // flushed.
                    NetCallback.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadSuccess();
                        }
                    });
                } catch (Exception e) {
                    // Any exception, including failure to create or open the target file, ends in
                    // onDownloadFailed.
                    NetCallback.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadFailed();
                        }
                    });
                } finally {
                    // Each stream is closed in its own try, so an error closing one still lets the
                    // other close. Close errors are dropped.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        });
    }

    /**
     * 下载的回调接口
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onDownloadSuccess();

        /**
         * @param progress 下载进度
         */
        void onDownloading(int progress);

        /**
         * 下载失败
         */
        void onDownloadFailed();
    }

    /**
     * @throws IOException 判断下载目录是否存在
     */
    public static String getDownloadSaveDir(String saveDir) throws IOException {
        // saveDir is resolved against the external storage root. Despite the name, the result is
        // used as the target file: createNewFile makes an empty file there, and the download
        // overwrites it. createNewFile does not create missing parent folders and throws
        // IOException instead.
        File file = new File(Environment.getExternalStorageDirectory(), saveDir);
        if (!file.exists()) {
            file.createNewFile();
        }
        return file.getAbsolutePath();
    }

    /**
     * 执行get请求的方法
     *
     * @param url 网络地址
     */
    private void doGet(String url, Map<String, String> map, NetCallback callback) {
        // Builds the query string by hand. For example, url "a/b" with {k:"x y"} becomes
        // "a/b?k=x%20y&", and the trailing "&" is then dropped. For "a/b?" no "&" is added before
        // the first pair.
        StringBuffer sb = new StringBuffer();
        sb.append(url);
        if (sb.indexOf("?") != -1) {
            if (sb.indexOf("?") != sb.length() - 1) {
                sb.append("&");
            }
        } else {
            sb.append("?");
        }
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                sb.append(entry.getKey());
                sb.append("=");
                // Only values go through Uri.encode; keys are appended unchanged.
                sb.append(Uri.encode(entry.getValue()));
                sb.append("&");
            }
        }
        // This removes the last character, which is the separator added after the final pair or
        // after an existing query. With no map and a url without "?", the result ends in a bare
        // "?".
        if (sb.lastIndexOf("&") != -1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        Request request = new Request.Builder()
                .get()
                .url(sb.toString())
                .build();
        OkHttpClient okHttpClient = getHttpClient();
        // enqueue returns at once, and the NetCallback runs on an OkHttp worker thread.
        okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * 执行post请求的方法
     *
     * @param url 网络地址
     */
    private void doPost(String url, Map<String, String> map, NetCallback callback) {
        OkHttpClient okHttpClient = getHttpClient();
        // Each map entry becomes one url-encoded form field. A null map sends an empty form.
        FormBody.Builder builder = new FormBody.Builder();
        if (map != null) {
            for (String key : map.keySet()) {
                builder.add(key, map.get(key));
            }
        }
        Request request = new Request.Builder()
                .post(builder.build())
                .url(url)
                .build();

        okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * 获得存储cookie的OkHttpClient
     */
    private OkHttpClient getHttpClient() {
        // A new client is built on every call with 10-second connect and read timeouts. Cookies
        // still persist because the jar writes into the shared cookieStore.
        return new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)// 设置连接超时时间
                .readTimeout(10000, TimeUnit.MILLISECONDS)// 设置读取超时时间
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        cookieStore.put(url.host(), cookies);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> cookies = cookieStore.get(url.host());
                        // A host with no stored cookies gets an empty list.
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }
                })
                .build();
    }

}
