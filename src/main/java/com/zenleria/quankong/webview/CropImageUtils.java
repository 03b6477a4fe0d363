/*
 * Launches the camera or the picture picker and, when the activity passes the result on to
 * onActivityResult, turns it into a readable file path for an OnResultListener. takePhoto must run
 * before its result arrives, because it creates the target file and stores its path in photoPath
 * for the later check. toPath copies album content into the cache folder. cropPicture decodes a
 * downsampled bitmap and writes its centred square as a new JPEG. Failures in reading or copying
 * reach the listener as null.
 */
package com.zenleria.quankong.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts the camera or the album from an activity and turns what comes back into a local file
 * path in the app's cache folder, or null on cancel or failure. Also crops a picture to its
 * centred square.
 */
public class CropImageUtils {
    public static final int REQUEST_TAKE_PHOTO = 3001;
    public static final int REQUEST_OPEN_ALBUM = 3002;

    Activity activity;
    /**
     * The file the camera was asked to write.
     */
    String photoPath;

    public CropImageUtils(Activity activity) {
        this.activity = activity;
    }

    public void takePhoto() {
        File file = newCacheFile("photo");
        photoPath = file.getAbsolutePath();
        // The camera app gets a content URI instead of the raw path; getUriForFile throws
        // IllegalArgumentException unless a FileProvider with the authority package name plus
        // ".fileprovider" covers the cache folder.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Without the write grant the camera app could not fill the file.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    public void openAlbum() {
        openAlbum(false);
    }

    /**
     * With multiple true the picker may return several pictures as ClipData, which
     * onActivityResult reports one by one.
     */
    void openAlbum(boolean multiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (multiple)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, REQUEST_OPEN_ALBUM);
    }

    /**
     * Answers only its own request codes. An album result with several pictures reports each one.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, OnResultListener listener) {
        if (requestCode == REQUEST_TAKE_PHOTO) {
            // RESULT_OK alone is not enough, because length() is 0 for a missing or empty file.
            // photoPath is null on an instance that never ran takePhoto, and then null is
            // reported.
            boolean taken = resultCode == Activity.RESULT_OK && photoPath != null && new File(photoPath).length() > 0;
            listener.takePhotoFinish(taken ? photoPath : null);
        } else if (requestCode == REQUEST_OPEN_ALBUM) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                listener.selectPictureFinish(null);
                return;
            }
            ClipData clipData = data.getClipData();
            // Each item gets its own callback, so a failed copy gives a null among real paths; an
            // empty ClipData falls back to getData.
            if (clipData != null && clipData.getItemCount() > 0) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    listener.selectPictureFinish(toPath(clipData.getItemAt(i).getUri()));
                }
            } else {
                listener.selectPictureFinish(toPath(data.getData()));
            }
        }
    }

    /**
     * Writes the centred square of the picture to a new file and reports it, or null when the
     * picture cannot be read.
     */
    public void cropPicture(String path, OnResultListener listener) {
        String result = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // In this bounds-only pass decode returns null but fills outWidth and outHeight.
            // Bounds that cannot be read stay -1, so the loop below stops at 1 and the full
            // decode's null gives a null result.
            decode(path, options);
            // Sampled down so the longer side stays near 2048 px.
            options.inSampleSize = 1;
            // For 5000 x 3000 the longer side over the factor is 5000, then 2500, then 1250 at
            // factor 4, so the decode is about 1250 x 750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(path, options);
            if (bitmap != null) {
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                // For 1250 x 750, side is 750 and the crop starts at x 250, y 0.
                Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
                File file = newCacheFile("crop");
                OutputStream os = new FileOutputStream(file);
                try {
                    square.compress(Bitmap.CompressFormat.JPEG, 90, os);
                } finally {
                    os.close();
                }
                result = file.getAbsolutePath();
            }
        } catch (Exception e) {
        }
        listener.cropPictureFinish(result);
    }

    static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
        InputStream is = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            is.close();
        }
    }

    /**
     * A file: URI is used as it is; any other is copied into the cache folder.
     */
    String toPath(Uri uri) {
        if (uri == null)
            return null;
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        try {
            InputStream is = activity.getContentResolver().openInputStream(uri);
            if (is == null)
                return null;
            File file = newCacheFile("album");
            OutputStream os = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                }
            } finally {
                is.close();
                os.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    File newCacheFile(String prefix) {
        // A name is the prefix, an underscore and the nanosecond clock, plus .jpg whatever format
        // an album picture really has; the files sit in the app-private cache folder.
        return new File(activity.getCacheDir(), prefix + "_" + System.nanoTime() + ".jpg");
    }

    public interface OnResultListener {
        void takePhotoFinish(String path);

        void selectPictureFinish(String path);

        void cropPictureFinish(String path);
    }
}
