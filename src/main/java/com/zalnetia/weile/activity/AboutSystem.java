/*
 * Shows an about screen with the app version, an underlined link that opens the website through an
 * ACTION_VIEW intent, and a back button that closes it.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.net.AppConfig;
import com.zalnetia.weile.utils.system.TelephoneUtil;

public class AboutSystem extends BaseActivity {
    private ImageButton backButton;
    private TextView versionView;
    private TextView websiteView;

    private void initViews() {
        this.websiteView = (TextView) findViewById(R.id.tv_go_website);
        this.versionView = (TextView) findViewById(R.id.tv_version_name);
        this.backButton = (ImageButton) findViewById(R.id.ib_back_button);
        // non-release environments show their name after the version
        if (AppConfig.environment.equals("com")) {
            this.versionView.setText("微乐" + TelephoneUtil.getVersionName(this));
        } else {
            this.versionView.setText("微乐" + TelephoneUtil.getVersionName(this) + "_" + AppConfig.environment);
        }
        // setFlags replaces the text paint's whole flag set with 8, Paint.UNDERLINE_TEXT_FLAG, so
        // the link is underlined and any other paint flags are cleared.
        this.websiteView.getPaint().setFlags(8);
        this.websiteView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The ACTION_VIEW intent lets the system pick an app that can handle the http
                // address.
                AboutSystem.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.company-site.example")));
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AboutSystem.this.finish();
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_system);
        initViews();
    }
}
