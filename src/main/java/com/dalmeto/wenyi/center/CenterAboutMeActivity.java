/*
 * Shows the static about-me screen from its layout, setting the content view before the base
 * class's onCreate runs.
 */
package com.dalmeto.wenyi.center;

import android.os.Bundle;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;

public class CenterAboutMeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.center_about_me);
        super.onCreate(savedInstanceState);
    }
}
