/*
 * Dialog that asks for a room name and a duration and hands both to a CreateRoomDialogListener
 * when OK is tapped. Each show() centres the window and requests the current user's info; when
 * that info has a non-empty name, it fills the room name field. The cancel image only dismisses.
 */
package com.zenleria.quankong.views.customviews;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.zenleria.quankong.R;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.presenters.PlayRoomHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.utils.UIUtils;

public class CreateRoomDialog extends Dialog {

    public EditText etRoomName;
    public EditText etStopTime;
    CreateRoomDialogListener listener;

    public void setListener(CreateRoomDialogListener listener) {
        this.listener = listener;
    }

    public CreateRoomDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_create_room);

        findViewById(R.id.imgCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The dialog closes before the name is checked, so an empty name still closes it and shows
        // a toast, without calling the listener.
        findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                String roomName = etRoomName.getText().toString();
                if(!TextUtils.isEmpty(roomName)) {
                    String stopTime = "7";
                    try {
                        stopTime = etStopTime.getText().toString();
                        // The field is read as whole days and sent as minutes in a string, so 3
                        // becomes 3*60*24 = "4320". When the text does not parse, the exception is
                        // ignored and stopTime keeps the field's raw text.
                        stopTime = (Integer.parseInt(stopTime)*60*24) +"";
                    }catch (Exception e){

                    }
                    if (listener != null)
                        listener.onDialogOKClick(roomName,stopTime);
                }else {
                    UIUtils.toastLongMessage("房间名不能为空");
                }
            }
        });

        // The click handlers read these fields only when tapped, so looking them up after wiring
        // the clicks is enough.
        etRoomName = (EditText) findViewById(R.id.etRoomName);
        etStopTime = (EditText) findViewById(R.id.etStopTime);
    }

    @Override
    public void show() {
        super.show();
        // Window attributes are changed after super.show(), once the window exists: wrapped size,
        // centred horizontally, no decor padding.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);

        new PlayRoomHelper().getUserinfo(UserInfoHelper.getUserID(), new PlayRoomHelper.GetUserinfoCallback() {
            @Override
            public void onGetUserinfoNetSeccess(UserInfo info) {
                // The reply is asynchronous, so this can replace text the user typed before it
                // arrived.
                if (!TextUtils.isEmpty(info.getQ_name())) {
                    etRoomName.setText(info.getQ_name() + "的房间");
                }
            }
        });
    }
}
