/*
 * Screen that only sets up its layout and a top bar whose back image closes it; no data is loaded
 * here.
 */
package com.zenleria.quankong.views;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenleria.quankong.R;

public class VisitActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit);
        initTopbar();

    }

    /**
     * Wires the back image to finish and sets the title text.
     */
    public void initTopbar() {
        findViewById(R.id.topbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView textView = (TextView) findViewById(R.id.topbar_title);
        textView.setText("谁看过我");
    }
}
