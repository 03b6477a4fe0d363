/*
 * Static help-centre screen: it loads the layout, titles the top bar "帮助中心", closes on the back
 * arrow and hides the right-hand icon.
 */
package com.zenleria.quankong.views;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;

public class HelperActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper);
        initTopbar();
    }
    public void initTopbar() {
        findViewById(R.id.topbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTv = (TextView) this.findViewById(R.id.topbar_title);
        titleTv.setText("帮助中心");
        ImageView rightIv = (ImageView) this.findViewById(R.id.topbar_right_img);
        // INVISIBLE rather than GONE keeps the icon's space in the top bar.
        rightIv.setVisibility(View.INVISIBLE);
    }
}
