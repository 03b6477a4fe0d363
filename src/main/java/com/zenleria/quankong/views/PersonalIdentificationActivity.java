/*
 * Shows the identity-verification screen, where an agreement toggle turns the verification button
 * on or off. Tapping either the agreement image or its label flips agreeChecked and recolours both
 * views.
 */
package com.zenleria.quankong.views;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;

public class PersonalIdentificationActivity extends BaseActivity implements View.OnClickListener {
    ImageView imgAgree;
    TextView tvIdentification;
    /**
     * Starts as true in onCreate. No colours are applied there, so the layout's own look stays
     * until the first toggle.
     */
    Boolean agreeChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_identification);

        initTopbar();

        findViewById(R.id.imgAgree).setOnClickListener(this);
        findViewById(R.id.tvAgree).setOnClickListener(this);
        findViewById(R.id.tvIdentification).setOnClickListener(this);
        imgAgree =  (ImageView)findViewById(R.id.imgAgree);
        tvIdentification =  (TextView)findViewById(R.id.tvIdentification);
        agreeChecked = true;

    }

    public void initTopbar(){
        findViewById(R.id.topbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView)findViewById(R.id.topbar_title);
        tvTitle.setText("个人实名认证");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgAgree:
            case R.id.tvAgree:
                // The flag flips before the branch, so the branch colours the new state. When
                // checked, the image is grey and the button is red and clickable. When unchecked,
                // the image is red and the button is light grey and not clickable.
                agreeChecked = !agreeChecked;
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
