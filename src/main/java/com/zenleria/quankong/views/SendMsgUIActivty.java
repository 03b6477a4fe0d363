/*
 * A chat-style compose screen. A RecyclerView shows message rows from a list given to
 * SendMsgAdapter, an EditText takes input, and an ExpressionKeyboard panel is toggled into the
 * content layout. SoftKeyBoardListener callbacks scroll the list to its last row when the soft
 * keyboard opens, and clear the text field's focus when it closes. A top-bar text opens a
 * ChoosePictureDialog, built on the first tap, and the activity forwards its result and permission
 * callbacks to that dialog. The send button acts only when the field holds text.
 */
package com.zenleria.quankong.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.SendMsgAdapter;
import com.zenleria.quankong.utils.SoftKeyBoardListener;
import com.zenleria.quankong.views.customviews.ExpressionKeyboard;
import com.zenleria.quankong.webview.ChoosePictureDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SendMsgUIActivty extends BaseActivity implements SoftKeyBoardListener.OnSoftKeyBoardChangeListener, View.OnClickListener, ChoosePictureDialog.ChoosePictureDialogListener {
    ChoosePictureDialog choosePictureDialog;
    ExpressionKeyboard keyboard;
    RecyclerView recyclerView;
    SendMsgAdapter adapter;
    /**
     * Backing rows given to the adapter in onCreate; keyBoardShow uses its size to find the last
     * row.
     */
    List<Map<String, Object>> list;
    ImageView imgExpression;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_msg);
        initTopbar();
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SendMsgAdapter(this);
        list = new ArrayList<>();
        adapter.setArrayData(list);
        // Tapping any row hides the expression panel. keyboard is assigned only at the end of
        // onCreate, which works because no row can be tapped before onCreate returns.
        adapter.setRowClickListener(new SendMsgAdapter.RowClickListener() {
            @Override
            public void itemClick(View view) {
                keyboard.hiddenAll();
            }
        });
        recyclerView.setAdapter(adapter);
        // Registers this activity for the keyBoardShow and keyBoardHide callbacks below.
        SoftKeyBoardListener.setListener(this, this);
        editText = findViewById(R.id.editText);
        content = findViewById(R.id.content);
        findViewById(R.id.imgVoice).setOnClickListener(this);
        imgExpression = findViewById(R.id.imgExpression);
        imgExpression.setOnClickListener(this);
        findViewById(R.id.imgSend).setOnClickListener(this);
        // Created last because it is given editText, so the editText lookup above must run first.
        keyboard = new ExpressionKeyboard(this, editText);
    }

    public void initTopbar() {
        findViewById(R.id.topbar_left_image).setOnClickListener(this);
        TextView textView = findViewById(R.id.topbar_right_tv);
        textView.setText("发图片");
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is made once on the first tap and then reused. Cropping is switched
                // off, and this activity receives its onResult and onCancel callbacks.
                if (choosePictureDialog == null) {
                    choosePictureDialog = new ChoosePictureDialog(SendMsgUIActivty.this);
                    choosePictureDialog.isCropPicture = false;
                    choosePictureDialog.setListener(SendMsgUIActivty.this);
                }
                choosePictureDialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Every activity result goes to the dialog first, then to the base class.
        choosePictureDialog.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        choosePictureDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void keyBoardShow(int height) {
        // Keeps the newest row in view when the keyboard opens. For example, with 5 rows it
        // scrolls to position 4.
        recyclerView.scrollToPosition(list.size() - 1);
    }

    @Override
    public void keyBoardHide(int height) {
        // Dropping focus when the keyboard closes takes the field out of its editing state.
        editText.clearFocus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_left_image: {
                finish();
            }
            break;
            case R.id.imgVoice: {
            }
            break;
            case R.id.imgExpression: {
                // The icon is picked from isShow as it reads before toggleKeyboard runs. The panel
                // is then toggled into content as a full-width, wrap-height child.
                imgExpression.setImageResource(keyboard.isShow ? R.drawable.bq1 : R.drawable.jp1);
                keyboard.toggleKeyboard(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            break;
            case R.id.imgSend: {
                // TextUtils.isEmpty treats both null and zero-length text as empty, so an empty
                // field sends nothing. Text made only of spaces still passes.
                if (!TextUtils.isEmpty(editText.getText())) {
                    sendMsg();
                }
            }
            break;
        }
    }

    public void sendMsg() {

    }

    @Override
    public void onResult(String filePath) {

    }

    @Override
    public void onCancel() {

    }

    /**
     * Declared at the end of the class but assigned in onCreate. content is the layout that the
     * expression panel is toggled into.
     */
    EditText editText;
    LinearLayout content;
}
