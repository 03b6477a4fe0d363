/*
 * Uses ChoosePictureDialog's sheet, its camera permission flow and its CropImageUtils. It asks the
 * album for several pictures and handles results itself: each path returned is added to paths and
 * never cropped. Results and cancels go to multipleListener, set by this class's setListener
 * overload; cancelled() is overridden, so the Cancel button and a refused camera permission reach
 * it too.
 */
package com.zenleria.quankong.webview;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * Picks several pictures: photos one at a time, or many from the album at once. Each pick is
 * added to the selection (up to 9), and the listener gets the whole selection. The activity must
 * hand its activity and permission results on to this dialog.
 */
public class ChooseMultiplePictureDialog extends ChoosePictureDialog {
    static final int MAX_COUNT = 9;

    ChoosePictureDialogListener multipleListener;
    /**
     * Builds up over the life of the dialog; no method here removes entries.
     */
    ArrayList<String> paths = new ArrayList<>();

    public ChooseMultiplePictureDialog(@NonNull Activity activity) {
        super(activity);
    }

    public void setListener(ChoosePictureDialogListener listener) {
        this.multipleListener = listener;
    }

    @Override
    void openAlbum() {
        cropImageUtils.openAlbum(true);
    }

    @Override
    void cancelled() {
        if (multipleListener != null)
            multipleListener.onCancel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so no crop step runs here.
        if (requestCode != CropImageUtils.REQUEST_TAKE_PHOTO && requestCode != CropImageUtils.REQUEST_OPEN_ALBUM)
            return;
        // The size before this result tells whether this result added anything.
        int before = paths.size();
        cropImageUtils.onActivityResult(requestCode, resultCode, data, new CropImageUtils.OnResultListener() {
            @Override
            public void takePhotoFinish(String path) {
                add(path);
            }

            @Override
            public void selectPictureFinish(String path) {
                add(path);
            }

            @Override
            public void cropPictureFinish(String path) {
            }
        });
        if (multipleListener == null)
            return;
        // Example: with 8 held and 3 chosen, only one fits, so size 9 > 8 and onResult gets all 9;
        // with 9 already held, nothing is added and onCancel is called.
        if (paths.size() > before)
            multipleListener.onResult(new ArrayList<>(paths));
        else
            cancelled();
    }

    void add(String path) {
        // Null paths, and any picks beyond MAX_COUNT, are dropped silently.
        if (path != null && paths.size() < MAX_COUNT)
            paths.add(path);
    }

    /**
     * Lets a caller on any thread show the dialog; runOnUiThread runs it at once when already on
     * the UI thread.
     */
    public void showOnMainThread() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    public void dissmissOnMainThread() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    public interface ChoosePictureDialogListener {
        void onResult(ArrayList<String> paths);

        void onCancel();
    }
}
