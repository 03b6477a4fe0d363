/*
 * Shows a horizontally centered dialog with a gift's image and a quantity box. Its buy button
 * closes the dialog and passes the user id, the gift id and the typed quantity text to
 * GiftDialogHelper. Callers build it, call setGiftInfo and setListener, then show it. The buy
 * click reads giftInfo, and the success callback reads listener, so both must be set before the
 * user can tap buy.
 */
package com.zenleria.quankong.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.model.GiftInfo;
import com.zenleria.quankong.presenters.GiftDialogHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.utils.ImageUtil;

/**
 * Centered gift-purchase dialog. The buy button closes it and buys the typed number of the gift.
 */
public class BuyGiftsDialog extends Dialog {
    public BuyGiftsDialog(@NonNull Context context) {

        this(context, R.style.dialog);
    }

    public BuyGiftsDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_buy_gifts);

        // The views are looked up only after setContentView, because findViewById searches the
        // layout the dialog has just inflated.
        imgIcon = (ImageView) findViewById(R.id.imgIcon);
        etNum = (EditText) findViewById(R.id.etNum);
        findViewById(R.id.tvBuy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissed before buying; the listener hears of a purchase that succeeds.
                dismiss();
                // The quantity goes out as the raw text of etNum, with no parsing here, so an
                // empty box is sent as an empty string.
                new GiftDialogHelper(null).buyGifts(UserInfoHelper.getUserID(), giftInfo.giftid, etNum.getText().toString(), new GiftDialogHelper.BuyGiftsListener() {
                    @Override
                    public void onBuySeccess() {
                        listener.onSeccess();
                    }
                });
            }
        });
        findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


    }


    public void setListener(BuyGiftsDialog.BuyGiftsDialogResultListener listener) {
        this.listener = listener;
    }

    BuyGiftsDialog.BuyGiftsDialogResultListener listener;

    public interface BuyGiftsDialogResultListener {
        void onSeccess();

    }

    @Override
    public void show() {
        super.show();
        // Width and height wrap the content and the decor view's padding is zeroed, so the window
        // is only as large as its layout. The horizontal gravity places it across the middle of
        // the screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
    }

    ImageView imgIcon;
    EditText etNum;
    GiftInfo giftInfo;

    /**
     * Besides storing the gift, this starts loading giftimage into imgIcon, with
     * R.drawable.default_head passed as the default image.
     */
    public void setGiftInfo(GiftInfo giftInfo) {
        this.giftInfo = giftInfo;
        ImageUtil.loadImageWithUrl(giftInfo.giftimage, imgIcon, R.drawable.default_head);
    }

}
