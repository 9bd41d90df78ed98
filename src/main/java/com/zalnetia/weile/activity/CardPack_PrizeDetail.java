/*
 * Loads a score-product detail by the "scoreProductId" and "cardMemberId" intent extras and fills
 * the views once the detail arrives. The exchange button sends the exchange request with the same
 * two ids. Both requests go through CardPackRequestUtil, which is given this activity's handler.
 * That handler binds the detail, marks the load as failed, or opens the exchange-success screen.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.ScoreExchange;
import com.zalnetia.weile.entity.ScoreProductDetail;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.view.LoadDataView;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class CardPack_PrizeDetail extends BaseActivity implements View.OnClickListener {
	private ImageButton backButton;
	private TextView prizeNameText , integralText , surplusNumText ;
	private TextView timeText , getTimeText , prizeContentText ;
	private Button exchangeButton;
	private ScrollView scrollView;
	private LoadDataView loadView;
	// 前一页面传过的积分商品id
	private String productId;
	private String cardMemberId;
	private ScoreProductDetail productDetail;
	private ScoreExchange scoreExchange;
	/**
	 * Receives results from both requests started with this handler: 713 carries a
	 * ScoreProductDetail, 714 marks a failed detail load, and 717 carries a ScoreExchange.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs for every message, so the dialog opened by the exchange button is closed
			// whatever the outcome.
			dismissLoadDialog();
			switch (msg.what) {
			case 713:
				// A 713 with no object leaves the loading view open and the content hidden.
				if (msg.obj != null) {
					loadView.closed(LoadDataView.LoadResponse.Success);
					productDetail = (ScoreProductDetail) msg.obj;
					bindProductDetail();
				}
				break;
			case 714:
				loadView.closed(LoadDataView.LoadResponse.Fail);
				break;
				// 积分兑换成功
			case 717:
				if (msg.obj != null) {
					scoreExchange = (ScoreExchange) msg.obj;
					Intent intent = new Intent(CardPack_PrizeDetail.this, CardPackExchangeSuccess.class);
					// The success screen gets both the exchange result and the member id used for
					// the exchange.
					intent.putExtra("scoreExchange", scoreExchange);
					intent.putExtra("cardMemberId", cardMemberId);
					startActivity(intent);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * 生成指定日期格式的yyyy-MM-dd字符串
	 */
	private String formatDate(String dateStr) {
		String date = "";
		// A null input or a string that does not parse gives an empty string. Because parse reads
		// only the leading yyyy-MM-dd part, a value with a time after the date comes back as the
		// date alone.
		if (dateStr != null) try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			date = simpleDateFormat.format(simpleDateFormat.parse(dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	

	/**
	 * 绑定积分商品详情数据
	 */
	private void bindProductDetail() {
		// The scroll view and exchange button are made visible here, so they appear only after a
		// detail has arrived.
		scrollView.setVisibility(View.VISIBLE);
		exchangeButton.setVisibility(View.VISIBLE);
		integralText.setText(productDetail.getScoreCost());
		surplusNumText.setText("剩余数量：" + productDetail.getStock() + "件");
		timeText.setText("有效时间：" + formatDate(productDetail.getEffectTimeBegin())
				+ "至" + formatDate(productDetail.getEffectTimeEnd()));
		getTimeText.setText("兑换成功后" + productDetail.getEffectDay() + "天之内到店领取");
		prizeContentText.setText(productDetail.getScoreProductInfo());
		prizeNameText.setText(productDetail.getScoreProductName());
	}
	
	
	/**
	 * 初始化控件
	 */
	private void initViews() {
		backButton = (ImageButton)findViewById(R.id.btn_back);
		prizeNameText = (TextView)findViewById(R.id.tv_prizename);
		integralText = (TextView)findViewById(R.id.tv_integral);
		surplusNumText = (TextView)findViewById(R.id.tv_surplusnum);
		timeText = (TextView)findViewById(R.id.tv_time);
		getTimeText = (TextView)findViewById(R.id.tv_gettime);
		prizeContentText = (TextView)findViewById(R.id.tv_prizecontent);
		exchangeButton = (Button)findViewById(R.id.btn_exchange);
		scrollView = (ScrollView)findViewById(R.id.scroll_all);
		loadView = (LoadDataView)findViewById(R.id.loadView);
		// The loading view is shown before the request starts, and the handler closes it on 713 or
		// 714.
		loadView.show();
		productId = getIntent().getStringExtra("scoreProductId");
		cardMemberId = getIntent().getStringExtra("cardMemberId");
		backButton.setOnClickListener(this);
		exchangeButton.setOnClickListener(this);
		// Runs last in initViews because the request needs the ids read above, and its result
		// touches the views found above.
		CardPackRequestUtil.getMerchantScoreProductDetailApp(productId,cardMemberId,handler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_exchange:
			// The dialog stays open until any handler message arrives.
			showLoadDialog("正在兑换奖品");
			CardPackRequestUtil.reuqestScoreExchangeMerchantScoreInfo(productId,cardMemberId,handler);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpack_prizedetail);
		initViews();
	}

}
