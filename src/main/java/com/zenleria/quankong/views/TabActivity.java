/*
 * A FrameLayout that takes the shape of an activity for tab pages. It keeps the Activity that was
 * passed in as its context and exposes lifecycle-named hooks that subclasses override. Its
 * setContentView inflates a layout into the frame. It records in "created" whether its own
 * onCreate has run.
 */
package com.zenleria.quankong.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TabActivity extends FrameLayout {
    public TabActivity(@NonNull Context context) {
        super(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;
    }

    public boolean created = false;

    protected void onCreate(Bundle savedInstanceState) {
        // Subclasses must call super.onCreate for created to become true.
        created = true;
    }

    protected void onResume() {

    }

    protected void onDestroy() {

    }

    protected void onPause() {

    }

    protected void onSelected() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for every key, so any key event that reaches this view is marked as
        // handled.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

    }

    public void setContentView(@LayoutRes int layoutResID) {
        // Inflating with a null parent ignores the root's layout_* attributes, which is why
        // addView passes match-parent params explicitly. Each call adds one more child to the
        // frame.
        View v = LayoutInflater.from(activity).inflate(layoutResID, null);
        addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Activity getActivity() {
        return activity;
    }

    private Activity activity;
}
