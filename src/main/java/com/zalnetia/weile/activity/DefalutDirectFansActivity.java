/*
 * Shown when there are no direct fans. The back button closes the screen, and the invite button
 * opens MakeDimensionsHeaderCode. initViews must run before bindListeners, because bindListeners
 * relies on backButton having already been looked up.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.zalnetia.weile.R;

public class DefalutDirectFansActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton backButton;
    private Button inviteButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directfan_hint_layout);
        initViews();
        bindListeners();
    }

    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_button);
        inviteButton = (Button) findViewById(R.id.bt_to_invite);
        inviteButton.setOnClickListener(this);
    }
    
    private void bindListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view fall through and do nothing.
        switch (v.getId()){
            case R.id.back_button:
                finish();
                break;
            case R.id.bt_to_invite:
                Intent i = new Intent();
                i.setClass(this, MakeDimensionsHeaderCode.class);
                startActivity(i);
                break;
        }
    }
}
