/*
 * Shows the about screen and turns two text views into links. Tapping either one sends an
 * ACTION_VIEW intent with a fixed web address, which opens in whatever app handles such links. The
 * views are looked up and wired in initView, after the content view is set and the base class's
 * onCreate has run.
 */
package com.dalmeto.wenyi.center;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalmeto.wenyi.BaseActivity;
import com.dalmeto.wenyi.R;

public class CenterAboutWenyiActivity extends BaseActivity {
    private TextView locknlock;
    private TextView hauswirt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.center_about_wenyi);
        super.onCreate(savedInstanceState);
        // Must follow setContentView, since initView finds its views in that layout.
        initView();
    }

    private void initView() {
        locknlock = (TextView) findViewById(R.id.locknlock_link);
        hauswirt = (TextView) findViewById(R.id.hauswirt_link);
        locknlock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://www.partner-one.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });
        hauswirt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("http://shop.partner-two.example/?sid=SHOP_ID");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });

    }

}
