/*
 * Shows a scrolling pack of member cards, cash coupons and coupons that another screen passes in
 * as serializable list extras, with one inflated row for each entry. onCreate binds the title, the
 * back button and the container first, then reads the extras and rebuilds the container, so the
 * container lookup has to happen before the extras are loaded. Each row keeps its entity as the
 * view tag, and its click handler reads that tag to open the card or ticket detail screen with the
 * entity's id and shop id. Rows appear in a fixed order: member cards, then cash coupons, then
 * coupons.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.CardEntity;
import com.zalnetia.weile.entity.TicketEntity;
import com.zalnetia.weile.view.CardView;

import java.util.ArrayList;
import java.util.List;

public class AboutCardPack extends BaseActivity {
    /**
     * Container that populateList clears and fills; it stays null if the layout has no
     * cardpack_lay, and then nothing is shown.
     */
    private LinearLayout cardPackLayout;
    /**
     * Each list comes from an intent extra and is null when its extra is absent; a null list just
     * skips its section.
     */
    private List<CardEntity> memberCards;
    private List<CardEntity> vipCards;
    private List<TicketEntity> coupons;
    private List<TicketEntity> cashCoupons;

    private void initViews() {
        this.cardPackLayout = (LinearLayout) findViewById(R.id.cardpack_lay);
        ((TextView) findViewById(R.id.title_text)).setText("相关卡券");
        ((ImageButton) findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AboutCardPack.this.finish();
            }
        });
    }

    private void loadIntentData() {
        // The casts assume each extra was put as an ArrayList; any other Serializable type throws
        // ClassCastException here.
        this.memberCards = (ArrayList<CardEntity>) getIntent().getSerializableExtra("Mcards");
        this.vipCards = (ArrayList<CardEntity>) getIntent().getSerializableExtra("Vcard");
        this.coupons = (ArrayList<TicketEntity>) getIntent().getSerializableExtra("Coupons");
        this.cashCoupons = (ArrayList<TicketEntity>) getIntent().getSerializableExtra("CashCoupons");
        // Runs only after initViews, so cardPackLayout has already been looked up when the rows
        // are built.
        populateList();
    }

    private void populateList() {
        if (this.cardPackLayout != null) {
            // Clearing first means a repeated call rebuilds the rows instead of appending
            // duplicates.
            this.cardPackLayout.removeAllViews();
            if (this.memberCards != null && this.memberCards.size() > 0) {
                for (int i = 0; i < this.memberCards.size(); i++) {
                    CardEntity memberCard = this.memberCards.get(i);
                    View layout = View.inflate(this.ctx, R.layout.member_card_list2, null);
                    CardView cardImageView = (CardView) layout.findViewById(R.id.iv_icon_card);
                    TextView tvCardName = (TextView) layout.findViewById(R.id.tv_card_name);
                    TextView tvBuyPrice = (TextView) layout.findViewById(R.id.tv_in_price);
                    TextView tvProtit = (TextView) layout.findViewById(R.id.tv_preferential_price);
                    TextView tvPrice = (TextView) layout.findViewById(R.id.tv_cardPrice);
                    cardImageView.setImageResource(R.drawable.huiyuancard_bg);
                    tvProtit.setText(memberCard.getIntroduce());
                    // Residue is compared as text: "0" shows the plain label 会员卡, while "0.0" or
                    // "5" show as ¥0.0 or ¥5; an empty or null residue leaves the layout's default
                    // text.
                    if (!TextUtils.isEmpty(memberCard.getResidue())) {
                        if (memberCard.getResidue().equals("0")) {
                            tvPrice.setText("会员卡");
                        } else {
                            tvPrice.setText("¥" + memberCard.getResidue());
                        }
                    }
                    tvCardName.setText(memberCard.getCardName());
                    if (!TextUtils.isEmpty(memberCard.getBuyPrice())) {
                        // Buy price is compared as a number, so "0" and "0.00" both show 免费领取, and
                        // "12.5" shows as ¥ 12.5; a non-numeric string throws
                        // NumberFormatException and stops the whole rebuild.
                        if (Double.parseDouble(memberCard.getBuyPrice()) == 0.0d) {
                            tvBuyPrice.setText("免费领取");
                        } else {
                            tvBuyPrice.setText("¥ " + memberCard.getBuyPrice());
                        }
                    }
                    // The entity rides on the row as its tag, so the listener reads the row's own
                    // entity from the clicked view rather than from the loop.
                    layout.setTag(memberCard);
                    layout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            CardEntity cardEntity = (CardEntity) v.getTag();
                            Intent intent = new Intent(AboutCardPack.this.ctx, CardPack_CardDetail.class);
                            // The vcard id is turned into a String before it is put, so the detail
                            // screen has to read it as a String extra.
                            intent.putExtra("cardId", cardEntity.getVcardId() + "");
                            intent.putExtra("type", 1);
                            intent.putExtra("cardType", 0);
                            intent.putExtra("shopId", cardEntity.getShopId());
                            AboutCardPack.this.startActivity(intent);
                        }
                    });
                    this.cardPackLayout.addView(layout);
                }
            }
            if (this.cashCoupons != null) {
                for (int i = 0; i < this.cashCoupons.size(); i++) {
                    final TicketEntity cashCoupon = this.cashCoupons.get(i);
                    View childView = View.inflate(this.ctx, R.layout.member_coupon_list2, null);
                    CardView iVIconCard = (CardView) childView.findViewById(R.id.iv_icon_coupon);
                    TextView couponValue = (TextView) childView.findViewById(R.id.tv_coupon_value);
                    TextView name = (TextView) childView.findViewById(R.id.tv_card_name);
                    TextView price = (TextView) childView.findViewById(R.id.tv_preferential_price);
                    TextView inPrice = (TextView) childView.findViewById(R.id.tv_in_price);
                    // ticketType 1 and 0 pick different backgrounds and subtitle text; any other
                    // value leaves the image and subtitle as the layout inflated them.
                    if (cashCoupon.getTicketType() == 1) {
                        iVIconCard.setImageResource(R.drawable.youhuiticket_bg);
                        price.setText(cashCoupon.getIntroduce());
                    } else if (cashCoupon.getTicketType() == 0) {
                        iVIconCard.setImageResource(R.drawable.daijinticket_bg);
                        // For example, a buy price of 8 gives the subtitle 售价 : 8元.
                        price.setText("售价 : " + cashCoupon.getBuyPrice() + "元");
                    }
                    // Cash coupons always show the face price here, and the buy price below is
                    // printed without the empty or zero check the coupon section applies.
                    couponValue.setText("¥" + cashCoupon.getPrice());
                    name.setText(cashCoupon.getTicketName());
                    inPrice.setText("¥ " + cashCoupon.getBuyPrice());
                    childView.setTag(cashCoupon);
                    childView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            TicketEntity ticketEntity = (TicketEntity) v.getTag();
                            Intent intent = new Intent(AboutCardPack.this.ctx, CardPack_TicketDetail.class);
                            // Cash coupons open the ticket detail with cardType 0 and coupons
                            // below use cardType 1; otherwise the two handlers put the same
                            // extras.
                            intent.putExtra("ticketId", ticketEntity.getCouponId());
                            intent.putExtra("type", 1);
                            intent.putExtra("cardType", 0);
                            intent.putExtra("shopId", ticketEntity.getShopId());
                            AboutCardPack.this.startActivity(intent);
                        }
                    });
                    this.cardPackLayout.addView(childView);
                }
            }
            if (this.coupons != null) {
                for (int i = 0; i < this.coupons.size(); i++) {
                    final TicketEntity coupon = this.coupons.get(i);
                    View childView = View.inflate(this.ctx, R.layout.member_coupon_list2, null);
                    CardView iVIconCard = (CardView) childView.findViewById(R.id.iv_icon_coupon);
                    TextView couponValue = (TextView) childView.findViewById(R.id.tv_coupon_value);
                    TextView name = (TextView) childView.findViewById(R.id.tv_card_name);
                    TextView price = (TextView) childView.findViewById(R.id.tv_preferential_price);
                    TextView inPrice = (TextView) childView.findViewById(R.id.tv_in_price);
                    if (coupon.getTicketType() == 1) {
                        iVIconCard.setImageResource(R.drawable.youhuiticket_bg);
                        price.setText(coupon.getIntroduce());
                    } else if (coupon.getTicketType() == 0) {
                        iVIconCard.setImageResource(R.drawable.daijinticket_bg);
                        price.setText("售价 : " + coupon.getBuyPrice() + "元");
                    }
                    // A non-empty preferential name replaces the price in the value slot, so the
                    // name is shown instead of, say, ¥20.
                    if (TextUtils.isEmpty(coupon.getPreferentialName())) {
                        couponValue.setText("¥" + coupon.getPrice());
                    } else {
                        couponValue.setText(coupon.getPreferentialName());
                    }
                    name.setText(coupon.getTicketName());
                    // Same free-or-price rule as member cards: "0" gives 免费领取 and "9.9" gives ¥
                    // 9.9.
                    if (!TextUtils.isEmpty(coupon.getBuyPrice())) {
                        if (Double.parseDouble(coupon.getBuyPrice()) == 0.0d) {
                            inPrice.setText("免费领取");
                        } else {
                            inPrice.setText("¥ " + coupon.getBuyPrice());
                        }
                    }
                    childView.setTag(coupon);
                    childView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            TicketEntity ticketEntity = (TicketEntity) v.getTag();
                            Intent intent = new Intent(AboutCardPack.this.ctx, CardPack_TicketDetail.class);
                            intent.putExtra("ticketId", ticketEntity.getCouponId());
                            intent.putExtra("type", 1);
                            intent.putExtra("cardType", 1);
                            intent.putExtra("shopId", ticketEntity.getShopId());
                            AboutCardPack.this.startActivity(intent);
                        }
                    });
                    this.cardPackLayout.addView(childView);
                }
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews, whose findViewById calls search this
        // layout.
        setContentView(R.layout.aboutcardpack_more);
        initViews();
        loadIntentData();
    }
}
