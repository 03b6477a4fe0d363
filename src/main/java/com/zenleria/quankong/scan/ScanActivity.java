/*
 * Lets the user pick a picture, reads a QR code from it and opens the user search with the code's
 * text. ChoosePictureDialog starts the picker from this activity and reports back through onResult
 * with a file path, so activity and permission results have to be forwarded to it. onResult
 * decodes the picture with ZXing. On success it starts SearchPsersonActivity and finishes. On
 * failure it shows a message and stays open so the user can choose again.
 */
package com.zenleria.quankong.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenleria.quankong.R;
import com.zenleria.quankong.views.BaseActivity;
import com.zenleria.quankong.views.SearchPsersonActivity;
import com.zenleria.quankong.webview.ChoosePictureDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads a QR code from a picture (camera or album) and opens the user search with its text.
 */
public class ScanActivity extends BaseActivity implements ChoosePictureDialog.ChoosePictureDialogListener {
    /** Pictures are decoded at no less than this size, but not much more. */
    private static final int DECODE_SIZE = 1024;
    /**
     * Created in onCreate; it needs the activity's results forwarded to it through
     * onActivityResult and onRequestPermissionsResult.
     */
    ChoosePictureDialog choosePictureDialog;
    /**
     * Shows the message when no code is found in the chosen picture.
     */
    TextView tvMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        tvMsg = (TextView) findViewById(R.id.tvMsg);
        choosePictureDialog = new ChoosePictureDialog(this);
        choosePictureDialog.isCropPicture = false;
        choosePictureDialog.setListener(this);
        findViewById(R.id.tvChoosePicture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePictureDialog.show();
            }
        });
        findViewById(R.id.tvClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The picker opens as soon as the screen is created. tvChoosePicture reopens it after a
        // failed read or a cancel.
        choosePictureDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The dialog gets the picker's result first; it then calls onResult with the picture's
        // path.
        choosePictureDialog.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        choosePictureDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResult(String path) {
        String text = readQRcode(path);
        if (text == null) {
            // The return keeps the activity open, so the user can try another picture.
            tvMsg.setText("图片中没有识别到二维码，请重新选择");
            return;
        }
        Intent intent = new Intent(this, SearchPsersonActivity.class);
        // The extra key must match, as spelled, the key the search screen reads.
        intent.putExtra("seachID", text);
        startActivity(intent);
        // Finishing means that going back from the search skips this screen.
        finish();
    }

    /**
     * Cancelling leaves the screen as it is, with its choose and close buttons.
     */
    @Override
    public void onCancel() {
    }

    /**
     * The text of the QR code in the picture, or null if none is found.
     */
    private static String readQRcode(String path) {
        // A null path, for example from a failed pick, counts as "no code".
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated. If the file is not an image, both stay below DECODE_SIZE.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // The sample size doubles while both sides would still be at least DECODE_SIZE. For a
        // 4000x3000 picture, 2 gives 2000x1500 and is kept; 4 would give 1000 wide, so the loop
        // stops and the picture decodes at 2000x1500.
        while (options.outWidth / (options.inSampleSize * 2) >= DECODE_SIZE
                && options.outHeight / (options.inSampleSize * 2) >= DECODE_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Null when the file cannot be decoded as an image.
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Copies the pixels row by row, with a stride of w, into the ARGB array that
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new HashMap<>();
        // TRY_HARDER makes the reader search longer. CHARACTER_SET tells it how to turn the code's
        // bytes into text.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            // The pixels become luminance, HybridBinarizer turns that into black and white, and
            // QRCodeReader finds and decodes the code.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
