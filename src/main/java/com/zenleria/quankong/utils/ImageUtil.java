package com.zenleria.quankong.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

/**
 * Loads images into views. Accepts http(s) URLs (fetched off the main thread), "drawable://<id>"
 * for a resource, and anything else (null, "a", "0" ...) as "no image".
 */
public class ImageUtil {
    private static final String DRAWABLE = "drawable://";
    /** Downloaded images are decoded at no less than this size, but not much more. */
    private static final int MAX_SIDE = 1024;
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final OkHttpClient client = new OkHttpClient();
    private static final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    /** The URL each view waits for, so a recycled view does not get an older image. */
    private static final Map<ImageView, String> pending = new WeakHashMap<>();

    public static void loadImageWithUrl(String url, ImageView view) {
        loadImageWithUrl(url, view, 0);
    }

    /**
     * @param defaultResId shown while loading and when there is no image (0 for none)
     */
    public static void loadImageWithUrl(final String url, final ImageView view, final int defaultResId) {
        if (view == null) {
            return;
        }
        pending.remove(view);
        if (url != null && url.startsWith(DRAWABLE)) {
            try {
                view.setImageResource(Integer.parseInt(url.substring(DRAWABLE.length())));
                return;
            } catch (NumberFormatException e) {
                // not a resource id: treated as no image
            }
        }
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            setDefault(view, defaultResId);
            return;
        }
        Bitmap cached = cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        setDefault(view, defaultResId);
        pending.put(view, url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap != null) {
                    cache.put(url, bitmap);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(pending.get(view))) {
                            return;
                        }
                        pending.remove(view);
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static void setDefault(ImageView view, int defaultResId) {
        if (defaultResId != 0) {
            view.setImageResource(defaultResId);
        } else {
            view.setImageDrawable(null);
        }
    }

    private static Bitmap download(String url) {
        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful()) {
                    return null;
                }
                byte[] bytes = response.body().bytes();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                options.inSampleSize = sampleSize(options, MAX_SIDE, MAX_SIDE);
                options.inJustDecodeBounds = false;
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            } finally {
                response.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static int sampleSize(BitmapFactory.Options options, int w, int h) {
        int sample = 1;
        while (options.outWidth / (sample * 2) >= w && options.outHeight / (sample * 2) >= h) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * The file's bytes in Base64 (no line breaks), or null when it cannot be read.
     */
    public static String imageToBase64(String filePath) {
        if (filePath == null) {
            return null;
        }
        try {
            BufferedSource source = Okio.buffer(Okio.source(new File(filePath)));
            try {
                return Base64.encodeToString(source.readByteArray(), Base64.NO_WRAP);
            } finally {
                source.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A w x h thumbnail (centre-cropped) of the picture at filePath; null for a null path or a
     * file that is not a picture.
     */
    public static Bitmap bitmapWithPath(String filePath, int w, int h) {
        if (filePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = sampleSize(options, w, h);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, w, h);
    }
}
