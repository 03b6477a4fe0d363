/*
 * A friend-details form with note, phone and description fields and a tag row; tapping the tag row
 * only shows a toast. The soft keyboard starts hidden and is dismissed on every touch, and the
 * top-bar back icon closes the screen.
 */
package com.zenleria.quankong.views;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenleria.quankong.R;

/**
 * 好友信息修改
 */

public class FriendsInfoActivity extends BaseActivity implements View.OnClickListener {


    EditText etNote;
    EditText etPhoneNum;
    EditText etDescribe;
    TextView tvTag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_info);
        initTopbar();
        // Keeps the keyboard from popping up for the first EditText when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        etNote = (EditText) findViewById(R.id.etNote);
        etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
        etDescribe = (EditText) findViewById(R.id.etDescribe);
        tvTag = (TextView) findViewById(R.id.tvTag);
        ((View) tvTag.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(FriendsInfoActivity.this, "标签", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every touch in the window, taps on the EditTexts included, and hides the
        // keyboard before the event is dispatched normally.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void initTopbar() {
        View imgLeft = findViewById(R.id.topbar_left_image);
        imgLeft.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.topbar_title);
        tvTitle.setText("详细资料");
        ImageView imgRight = (ImageView) findViewById(R.id.topbar_right_img);
        // INVISIBLE rather than GONE keeps the icon's space, so the top-bar layout does not shift.
        imgRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener, so the switch needs just that one
        // case.
        switch (v.getId()) {
            case R.id.topbar_left_image:
                finish();
                break;
        }
    }
}
