/*
 * Shows the result of a completed refund: the total amount, how it splits between the in-app
 * account and cash, and the order number. onCreate sets the layout, loadData reads the
 * GoodsListEntity extra, and setupViews computes all the text from that entity.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.GoodsListEntity;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.StringUtils;

import java.util.HashMap;

public class ReturngoodSuccess extends SpecialFragmetActivity{
	private GoodsListEntity goodsEntity;
	private ImageButton backButton;
	
	private TextView  totalMoneyView; //退款总额
	private TextView  refundLebView;  //退款列表： 微乐账户 、现金账号
	private TextView  orderNumberView;//订单号
	
	private String totalAmount;
	
	/**
	 * A static lookup from payment type code strings to account labels, filled once when the class
	 * loads.
	 */
	private static HashMap<String, String> paymentTypeNames = new HashMap<String, String>();
	
	static {
		paymentTypeNames.put("2", "支付宝账户：");
		paymentTypeNames.put("5", "微信账户：");
		paymentTypeNames.put("6", "银联账户：");
	}
	
	@Override
	protected void setupViews() {
		totalMoneyView = (TextView)findViewById(R.id.refund_total_money);
		refundLebView  = (TextView) findViewById(R.id.tv_refund_leb);
		orderNumberView= (TextView)findViewById(R.id.tv_order_number);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		// The total is StringUtils.add applied to the cash refund amount and the system refund
		// amount, both still strings at this point.
		totalAmount = StringUtils.add(goodsEntity.getOutRefundAmount(), goodsEntity.getSysRefundAmount());
		
		totalMoneyView.setText("退款金额："+totalAmount+"元");
		
		
		// Each part is parsed by SafetyUitl.trydouble with 0.0 as the default value.
		String weileAccountText = "微乐账户："+SafetyUitl.trydouble(goodsEntity.getSysRefundAmount(), 0.0)+"元";
		String cashAccountText = "现金账户："+SafetyUitl.trydouble(goodsEntity.getOutRefundAmount(), 0.0)+"元";
		
		refundLebView.setText(weileAccountText+"    "+cashAccountText);
		// The order number is the text before the first underscore. For example, "1001_3" shows
		// "1001", and an id with no underscore is shown whole.
		String[] orderItemIdParts = goodsEntity.getOrderItemId().split("_");
		orderNumberView.setText("订单号："+orderItemIdParts[0]);
	}

	@Override
	protected void loadData() {
		goodsEntity = (GoodsListEntity) getIntent().getSerializableExtra("GoodsListEntity");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.returngood_success);
		loadData();
		setupViews();
	}
}
