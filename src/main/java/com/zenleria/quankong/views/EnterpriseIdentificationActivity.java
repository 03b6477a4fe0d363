/*
 * Shows the enterprise identification screen with an agreement toggle. Tapping either the check
 * image or its label flips agreeChecked and restyles both the check and the identification button.
 * The button is clickable only while the box is ticked.
 */
package com.zenleria.quankong.views;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;

public class EnterpriseIdentificationActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_identification);
        initTopbar();

        findViewById(R.id.imgAgree).setOnClickListener(this);
        findViewById(R.id.tvAgree).setOnClickListener(this);
        findViewById(R.id.tvIdentification).setOnClickListener(this);
        imgAgree =( ImageView)findViewById(R.id.imgAgree);
        tvIdentification=(TextView) findViewById(R.id.tvIdentification);
        // The state starts as ticked. No colors are set here, so the initial look is whatever the
        // layout provides.
        agreeChecked=true;
    }
    ImageView imgAgree ;
    TextView tvIdentification;
    /**
     * This is a boxed Boolean, assigned in onCreate before any click can unbox it.
     */
    Boolean agreeChecked;
    public void initTopbar() {
        findViewById(R.id.topbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.topbar_title);
        tvTitle.setText("企业实名认证");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAgree:
            case R.id.tvAgree:
                // Each tap inverts the state. The first tap makes it false, paints the check red
                // and the button grey, and turns off the button's clicks. The next tap restores
                // the grey check and the red, clickable button.
                agreeChecked=!agreeChecked;
                if(agreeChecked){
                    imgAgree.setBackgroundColor(Color.parseColor("#CCCCCC"));
                    tvIdentification.setBackgroundColor(Color.parseColor("#DE443A"));
                    tvIdentification.setClickable(true);
                }else{
                    imgAgree.setBackgroundColor(Color.parseColor("#FF0000"));
                    tvIdentification.setBackgroundColor(Color.parseColor("#F2F2F2"));
                    tvIdentification.setClickable(false);
                }
                break;
        }
    }
}
