/*
 * The merchant sign-up screen. onCreate wires two tappable groups, one for personal identification
 * and one for enterprise identification. Each group starts its own identification activity through
 * the shared onClick switch. The screen also looks up its header and text views, loads a head
 * image with a default drawable and a bottom image through ImageUtil, and underlines the
 * certification info text. The top bar gets a back button and a title.
 */
package com.zenleria.quankong.views;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.utils.ImageUtil;

public class ShopsLocatedActivity extends BaseActivity implements View.OnClickListener {
    ImageView imgHead;
    ImageView imgBottom;
    TextView tvCertificationInfo;
    TextView tvStatus;
    TextView tvUserName;
    TextView tvInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shops_located);
        // Both groups share this activity as listener; onClick tells them apart by view id.
        findViewById(R.id.lGroupPersonIdentification).setOnClickListener(this);
        findViewById(R.id.lGroupEnterpriseIdentification).setOnClickListener(this);
        initTopbar();

        imgHead = findViewById(R.id.imgHead);
        tvUserName = findViewById(R.id.tvUserName);
        tvInfo = findViewById(R.id.tvInfo);
        tvStatus = findViewById(R.id.tvStatus);
        tvCertificationInfo = findViewById(R.id.tvCertificationInfo);
        imgBottom = findViewById(R.id.imgBottom);

        // R.drawable.default_head is passed as the image to fall back on for the head picture.
        ImageUtil.loadImageWithUrl("aaa", imgHead, R.drawable.default_head);
        ImageUtil.loadImageWithUrl("drawable://2131230968", imgBottom);
        // Paint.setFlags replaces the paint's whole flag set rather than adding to it, so after
        // this call UNDERLINE_TEXT_FLAG is the only flag left set.
        tvCertificationInfo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    public void initTopbar() {
        findViewById(R.id.topbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv = findViewById(R.id.topbar_title);
        tv.setText("商家入驻");
    }

    @Override
    public void onClick(View v) {
        // Any other view id falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.lGroupEnterpriseIdentification: {
                startActivity(new Intent(this, EnterpriseIdentificationActivity.class));
            }
            break;
            case R.id.lGroupPersonIdentification: {
                startActivity(new Intent(this, PersonalIdentificationActivity.class));
            }
            break;
        }
    }
}
