/*
 * Shows the details of one refund handed over in the launching Intent under the key "refund".
 * onCreate inflates the layout, initViews reads the extra and looks up every view, and bindData
 * copies the refund's fields into those views. That order matters because bindData writes to the
 * view fields that initViews assigns. No request is made here: the screen reflects only the
 * serialized object it was given.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.Refund;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.view.CardView;

public class CardPack_Order_Refund_Detail extends BaseActivity{

    private TextView tv_cardName;
    private TextView tv_cardNo;
    private TextView tv_price;
    private TextView tv_refund_price;
    private TextView tv_createTime;
    private TextView tv_refundState;
    private TextView tv_price_normal;
    private TextView tv_name;
    private TextView num_tv;
    private TextView tv_refundTime;
    private CardView iv_card_image;

    /**
     * Set once in initViews from the Intent extra. It stays null when the extra is missing, and
     * then bindData binds nothing and the views keep their layout text.
     */
    private Refund refund;

    private void initViews(){
        refund = (Refund) getIntent().getSerializableExtra("refund");
        
        ((TextView)findViewById(R.id.title_text)).setText("退款详情");
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_cardName = (TextView) findViewById(R.id.tv_cardName);
        tv_cardNo = (TextView) findViewById(R.id.tv_cardNo);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_refund_price = (TextView) findViewById(R.id.tv_refund_price);
        tv_createTime = (TextView) findViewById(R.id.tv_createTime);
        tv_refundState = (TextView) findViewById(R.id.tv_refundState);
        tv_refundTime = (TextView) findViewById(R.id.tv_refundTime);
        tv_price_normal = (TextView) findViewById(R.id.tv_price_normal);
        tv_name = (TextView) findViewById(R.id.tv_name);
        num_tv = (TextView) findViewById(R.id.num_tv);
        iv_card_image = (CardView) findViewById(R.id.iv_card_image);
    }

    private void bindData(){

        Refund refund = this.refund;
        try
        {
            if (refund != null)
            {
                tv_cardName.setText(this.refund.getMerchantName());
                tv_cardNo.setText("No. " + this.refund.getMemberCardNo());
                tv_price.setText(" ¥" + StringUtils.getAmout(this.refund.getCardPrice()));
                tv_price_normal.setText("¥" + StringUtils.getAmout(this.refund.getCardValue()));
                tv_name.setText(this.refund.getCardName());
                num_tv.setText(" ¥" + StringUtils.getAmout(this.refund.getCardPrice()));

                // A null refund amount leaves the refund-price view with whatever the layout
                // supplies, rather than formatting a null value.
                if (this.refund.getRefundAmout() != null)
                {
                    tv_refund_price.setText("¥" + StringUtils.getAmout(this.refund.getRefundAmout()));
                }

                // Card types 2 and 5 each pick a background. Any other type keeps the layout's
                // default image.
                if (this.refund.getCardType() == 2)
                {
                    iv_card_image.setImageResource(R.drawable.daijinticket_bg);
                }
                else if (this.refund.getCardType() == 5)
                {

                    iv_card_image.setImageResource(R.drawable.huiyuancard_bg);

                }

                tv_createTime.setText("提交退款申请 : " + this.refund.getCreateTime());

                // Only refund states 1 (refunding) and 2 (refund succeeded) set a label. Any other
                // value leaves the view as inflated.
                if (this.refund.getRefundState() == 1)
                {
                    tv_refundState.setText("退款状态 : 退款中");
                }
                else if (this.refund.getRefundState() == 2)
                {
                    tv_refundState.setText("退款状态 : 退款成功");
                }

                tv_refundTime.setText("到账时间 : " + this.refund.getCreateTime());

            }
        }
        catch (Exception e)
        {
            // Any exception thrown while binding, for example from amount formatting, is logged
            // and reported with a generic data-error toast. Views filled before the failing step
            // keep their new text.
            e.printStackTrace();
            MyToast.showToast(CardPack_Order_Refund_Detail.this, "数据异常");
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpack_refund_list_detail);
		// initViews must run first, since bindData dereferences the view fields it assigns.
		initViews();
		bindData();
	}
}
