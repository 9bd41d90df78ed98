/*
 * Renders one shop-chain row in a list: the chain's name, rounded image and description, then a
 * column of card or ticket entries. The entry rows come from a pool of inflated child layouts that
 * only grows and is reused across binds. The caller is expected to call calculateMaxSize over the
 * whole list before bindShopView. That sets the pool target, which is passed to the entity when
 * each row is bound. Tapping "see more" marks the entity to display all its entries and rebinds
 * it. Taps on the shop area open the chain detail page, and taps on an entry open the card or
 * ticket detail screen.
 */
package com.zalnetia.weile.view.leshop;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack_CardDetail;
import com.zalnetia.weile.activity.CardPack_TicketDetail;
import com.zalnetia.weile.entity.leshop.gson.CardOrTicketGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopChainItemGsonEntity;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.CommonTool;
import com.zalnetia.weile.utils.PageTool;
import com.zalnetia.weile.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LeShopChainItemView extends FrameLayout implements View.OnClickListener {
    /**
     * Number of entries shown before "see more" is needed. bindShopInfo repeats the literal 2
     * instead of using this constant.
     */
    public static final int DISPLAY_CARD_TIKET_DEFAULT_SIZE = 2;
    private LeShopChainItemGsonEntity leshpItem;
    private LinearLayout mCardsLayout;
    private LayoutInflater mInflater;
    private View mShopLayout;
    private TextView mSeeMoreCardText;
    private TextView mShopNameText;
    private ImageView mShopImage;
    private TextView tv_description;
    /**
     * Pool of reusable entry rows. Index i is bound to entry i each time the view is bound.
     */
    private List<LinearLayout> mCardLayouts = new ArrayList();
    private int maxCardSize = 2;

    public LeShopChainItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mInflater = LayoutInflater.from(context);
        this.mInflater.inflate(R.layout.adapter_le_shop_list_chain_group, this, true);
    }

    public LeShopChainItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mShopLayout = findViewById(R.id.layout_shop);
        this.mShopImage = (ImageView) findViewById(R.id.iv_icon_shop);
        this.mShopNameText = (TextView) findViewById(R.id.tv_name);
        this.mCardsLayout = (LinearLayout) findViewById(R.id.layout_cards);
        this.mSeeMoreCardText = (TextView) findViewById(R.id.tv_see_more_card);
        this.tv_description = (TextView) findViewById(R.id.tv_description);
    }

    /**
     * Starts at 2 and takes the largest entry count among items already set to display all. For
     * example, an expanded item with 5 entries and a collapsed one with 8 give 5. A null list
     * leaves the previous value.
     */
    public void calculateMaxSize(List<LeShopChainItemGsonEntity> leShopChainItemGsonEntities) {
        if (leShopChainItemGsonEntities != null) {
            int maxSize = 2;
            for (LeShopChainItemGsonEntity leShopChainItem : leShopChainItemGsonEntities) {
                if (leShopChainItem != null && leShopChainItem.getCardOrCouponsList() != null) {
                    maxSize = (!leShopChainItem.isDiaplayCardAndTicketAll() || leShopChainItem.getCardOrCouponsList().size() <= maxSize) ? maxSize : leShopChainItem.getCardOrCouponsList().size();
                }
            }
            this.maxCardSize = maxSize;
        }
    }

    public void bindShopView(LeShopChainItemGsonEntity leshpItem) {
        if (leshpItem == null) {
            setVisibility(View.GONE);
            return;
        }
        // The entity is stored before the helpers run, because initCardLayouts, bindCardOrTicket
        // and onClick all read it from this field.
        this.leshpItem = leshpItem;
        bindShopInfo(leshpItem);
        initCardLayouts();
        bindCardOrTicket();
    }

    private void bindShopInfo(LeShopChainItemGsonEntity leshpItem) {
        CommonTool.setTextViewContent(this.mShopNameText, leshpItem.getChainName());
        ImageLoaderHelper.displayRoundedImage(leshpItem.getChainImg(), this.mShopImage, R.drawable.non_pic_defaults_chain);
        // The label counts the hidden entries. A total of 5 shows 3 more. The label is hidden once
        // the item is expanded.
        if (leshpItem.getCardOrTicketTotalSize() > 2 && !leshpItem.isDiaplayCardAndTicketAll()) {
            this.mSeeMoreCardText.setVisibility(View.VISIBLE);
            this.mSeeMoreCardText.setText(getContext().getString(R.string.leshop_card_or_ticket_more, new Object[]{Integer.valueOf(leshpItem.getCardOrTicketTotalSize() - 2)}));
        } else {
            this.mSeeMoreCardText.setVisibility(View.GONE);
        }
        this.tv_description.setText(leshpItem.getDescription());
        this.mShopLayout.setOnClickListener(this);
        this.mSeeMoreCardText.setOnClickListener(this);
    }

    /**
     * The pool is topped up to the count the entity reports for maxCardSize and is never shrunk.
     * Rows are inflated with no parent, so the layout attributes on the child layout's root are
     * not applied.
     */
    private void initCardLayouts() {
        int needViewCount = this.leshpItem.getCardOrTicketTotalSizeSmart(this.maxCardSize);
        if (needViewCount > this.mCardLayouts.size()) {
            int newAddViewCount = needViewCount - this.mCardLayouts.size();
            for (int index = 0; index < newAddViewCount; index++) {
                LinearLayout newCardLayout = (LinearLayout) this.mInflater.inflate(R.layout.adapter_le_shop_list_child, null);
                this.mCardLayouts.add(newCardLayout);
            }
        }
    }

    /**
     * Every index below displaySize needs a pooled row, so initCardLayouts must run first. All
     * rows are bound before any is attached. The container is emptied before re-adding because
     * pooled rows may still be its children, and adding a view that already has a parent throws
     * IllegalStateException.
     */
    private void bindCardOrTicket() {
        int displaySize = this.leshpItem.getCardOrTicketDisplaySize();
        if (displaySize == 0) {
            this.mCardsLayout.removeAllViewsInLayout();
            this.mCardsLayout.setVisibility(View.GONE);
            return;
        }
        this.mCardsLayout.setVisibility(View.VISIBLE);
        for (int index = 0; index < displaySize; index++) {
            CardOrTicketGsonEntity cardOrTicket = this.leshpItem.getCardOrTicket(index);
            LinearLayout newCardLayout = this.mCardLayouts.get(index);
            bindCardOrTicketInfo(newCardLayout, cardOrTicket);
        }
        this.mCardsLayout.removeAllViewsInLayout();
        for (int index = 0; index < displaySize; index++) {
            this.mCardsLayout.addView(this.mCardLayouts.get(index));
        }
    }

    /**
     * A null entry only hides its view. Any exception from a missing view id is printed and leaves
     * the view partly bound, without tag or click listener.
     */
    private void bindCardOrTicketInfo(LinearLayout cardTickerView, CardOrTicketGsonEntity cardOrTicket) {
        if (cardOrTicket == null) {
            cardTickerView.setVisibility(View.GONE);
            return;
        }
        cardTickerView.setVisibility(View.VISIBLE);
        try {
            TextView tvPriceNow = (TextView) cardTickerView.findViewById(R.id.tv_price_now);
            TextView tvPriceLast = (TextView) cardTickerView.findViewById(R.id.tv_price_old);
            TextView tvSearchNum = (TextView) cardTickerView.findViewById(R.id.tv_size_people);
            TextView tvName = (TextView) cardTickerView.findViewById(R.id.tv_name);
            TextView tvActivity = (TextView) cardTickerView.findViewById(R.id.tv_activity);
            TextView tvYuan = (TextView) cardTickerView.findViewById(R.id.tv_price_now_left);
            TextView pricenowZero = (TextView) cardTickerView.findViewById(R.id.tv_price_now_zero);
            TextView markImg01 = (TextView) cardTickerView.findViewById(R.id.mark_img_01);
            TextView markImg02 = (TextView) cardTickerView.findViewById(R.id.mark_img_02);
            TextView markImg03 = (TextView) cardTickerView.findViewById(R.id.mark_img_03);
            TextView markImg04 = (TextView) cardTickerView.findViewById(R.id.mark_img_04);
            // strike-through and anti-alias for the old price
            tvPriceLast.getPaint().setFlags(17);
            // A zero price shows only the zero-price view and hides the currency sign and the
            // struck-through old price. The price texts below are still set either way.
            if (CommonStringUtils.isPriceZero(cardOrTicket.getBuyPrice())) {
                tvPriceNow.setVisibility(View.GONE);
                pricenowZero.setVisibility(View.VISIBLE);
                tvYuan.setVisibility(View.GONE);
                tvPriceLast.setVisibility(View.GONE);
            } else {
                tvPriceNow.setVisibility(View.VISIBLE);
                pricenowZero.setVisibility(View.GONE);
                tvYuan.setVisibility(View.VISIBLE);
                tvPriceLast.setVisibility(View.VISIBLE);
            }
            tvPriceNow.setText(StringUtils.getAmout(cardOrTicket.getBuyPrice()));
            tvPriceLast.setText("¥ " + StringUtils.getAmout(cardOrTicket.getPrice()));
            // The holder count is followed by a fixed Chinese suffix.
            tvSearchNum.setText(cardOrTicket.getBuyNum() + "人持有");
            // Only type "1" gets a preferential mark: types 0 and 1 use mark 02, 2 uses 03, and 3
            // and 4 use 04; mark 01 is hidden wherever marks are set. An empty or other
            // preferential type hides all four marks. A null type is treated like any type other
            // than "1".
            if ("1".equals(cardOrTicket.getType())) {
                CommonTool.setTextViewContent(tvName, cardOrTicket.getName());
                markImg01.setVisibility(View.GONE);
                markImg02.setVisibility(View.GONE);
                markImg03.setVisibility(View.GONE);
                markImg04.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(cardOrTicket.getPreferentialType())) {
                    if (cardOrTicket.getPreferentialType().equals("0") || cardOrTicket.getPreferentialType().equals("1")) {
                        markImg02.setVisibility(View.VISIBLE);
                        markImg02.setText(cardOrTicket.getPreferentialFlage());
                    } else if (cardOrTicket.getPreferentialType().equals("2")) {
                        markImg03.setVisibility(View.VISIBLE);
                        markImg03.setText(cardOrTicket.getPreferentialFlage());
                    } else if (cardOrTicket.getPreferentialType().equals("3") || cardOrTicket.getPreferentialType().equals("4")) {
                        markImg04.setVisibility(View.VISIBLE);
                        markImg04.setText(cardOrTicket.getPreferentialFlage());
                    }
                }
            } else {
                CommonTool.setTextViewContent(tvName, cardOrTicket.getName());
                markImg01.setVisibility(View.GONE);
                markImg02.setVisibility(View.GONE);
                markImg03.setVisibility(View.GONE);
                markImg04.setVisibility(View.GONE);
            }
            // A blank activity name hides the activity line, so an earlier binding of this pooled
            // row leaves no stale text.
            if (!CommonStringUtils.isBlank(cardOrTicket.getActivityName())) {
                tvActivity.setVisibility(View.VISIBLE);
                CommonTool.setTextViewContent(tvActivity, cardOrTicket.getActivityName());
            } else {
                tvActivity.setVisibility(View.GONE);
            }
            cardTickerView.setTag(cardOrTicket);
            cardTickerView.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks before the first bind are ignored. Any clicked view that is neither the shop area
        // nor the see-more label is treated as an entry row and looked up through its tag.
        if (this.leshpItem != null) {
            switch (v.getId()) {
                case R.id.layout_shop:
                    gotoLeShopChainDetialPage(this.leshpItem);
                    return;
                case R.id.tv_see_more_card:
                    onSeeMore();
                    return;
                default:
                    onCardOrTicketClick(v);
                    return;
            }
        }
    }

    private void onCardOrTicketClick(View v) {
        // Entry rows carry their entity as the tag, set at the end of bindCardOrTicketInfo. A row
        // whose binding threw has no tag, so tapping it does nothing.
        CardOrTicketGsonEntity cardOrTicket = (CardOrTicketGsonEntity) v.getTag();
        if (cardOrTicket != null) {
            gotoCardOrTicketDetail(cardOrTicket);
        }
    }

    private void onSeeMore() {
        // The flag lives on the shared entity, so the expanded state stays when this row view is
        // recycled and bound to the same item again.
        this.leshpItem.setDiaplayCardAndTicketAll(true);
        bindShopView(this.leshpItem);
        this.mSeeMoreCardText.setVisibility(View.GONE);
    }

    private void gotoLeShopChainDetialPage(LeShopChainItemGsonEntity currentShop) {
        PageTool.gotoLeShopChainDetialPage(getContext(), String.valueOf(currentShop.getChainId()));
    }

    private void gotoCardOrTicketDetail(CardOrTicketGsonEntity cardOrTicket) {
        // Both screens receive the same card-type, type 1, chain-name and chain-id extras. Only
        // the id key differs between them. An entry that is neither a card nor a ticket opens
        // nothing.
        if (cardOrTicket.isCard()) {
            Intent intent = new Intent(getContext(), CardPack_CardDetail.class);
            intent.putExtra("cardId", cardOrTicket.getId());
            intent.putExtra("cardType", cardOrTicket.getTypeAsPageUser());
            intent.putExtra("type", 1);
            intent.putExtra("shopName", this.leshpItem.getChainName());
            intent.putExtra("shopId", this.leshpItem.getChainId());
            getContext().startActivity(intent);
        } else if (cardOrTicket.isTicket()) {
            Intent intent = new Intent(getContext(), CardPack_TicketDetail.class);
            intent.putExtra("ticketId", cardOrTicket.getId());
            intent.putExtra("cardType", cardOrTicket.getTypeAsPageUser());
            intent.putExtra("type", 1);
            intent.putExtra("shopName", this.leshpItem.getChainName());
            intent.putExtra("shopId", this.leshpItem.getChainId());
            getContext().startActivity(intent);
        }
    }
}
