/*
 * Confirms a points exchange by showing the product name, the points spent and the pickup deadline
 * from a serialized exchange record. It then lets the user go back, open the points detail screen,
 * or open the card detail screen. Both forward paths take the card member id from this screen's
 * own intent and close this screen.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.ScoreExchange;

public class CardPackExchangeSuccess extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private TextView contentText;
    private Button lookButton;
    private Button finishButton;
    private ScoreExchange scoreExchange;

    private void showExchangeResult()
    {
        // If the extra is absent, the record is null and the text view keeps its layout content.
        scoreExchange = (ScoreExchange)getIntent().getSerializableExtra("scoreExchange");

        if(scoreExchange!=null)
        {
            contentText.setText("您已成功兑换" + scoreExchange.getScoreProductName()
                    + ",本次兑换花费" + scoreExchange.getScoreCost()
                    + "分积分，请在" + scoreExchange.getEffectTimeEnd()
                    +"之前到店领取奖品" );
        }
    }
    private void initViews()
    {
        backButton = (ImageButton) findViewById(R.id.btn_back);
        contentText = (TextView)findViewById(R.id.tv_content);
        lookButton = (Button)findViewById(R.id.bt_look);
        finishButton = (Button)findViewById(R.id.bt_finish);
        backButton.setOnClickListener(this);
        lookButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btn_back:
                finish();
                break;
            case R.id.bt_look:
            {
                Intent intent = new Intent(this,CardPackIntegralDetail.class);
                intent.putExtra("tag","1");
                // The id is passed on under a different key. Tag "1" makes the detail screen open
                // on its second page.
                intent.putExtra("membercardId",getIntent().getStringExtra("cardMemberId"));
                startActivity(intent);
                finish();
                break;
            }
            case R.id.bt_finish:
            {
                Intent intent = new Intent(this,CardPack_CardDetail.class);
                // The id must be a decimal integer string here, or parseInt throws when this
                // button is clicked.
                intent.putExtra("userCardId",Integer.parseInt(getIntent().getStringExtra("cardMemberId")));
                startActivity(intent);
                finish();
                break;
            }

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_exchangesuccess);
        // Views must be bound first because showExchangeResult writes into contentText.
        initViews();
        showExchangeResult();
    }
}
