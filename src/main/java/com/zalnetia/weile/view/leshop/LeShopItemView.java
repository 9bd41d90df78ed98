/*
 * Renders one shop row of a list: the shop's name, heat, star rating, picture, distance and menu
 * flag, followed by a stack of card or ticket rows and a "see more" link. bindShopView is the
 * entry point. It stores the entity in leshpItem, fills the shop fields, grows a pool of inflated
 * child rows in mCardLayouts, then binds and re-attaches as many rows as the entity says to
 * display. The view is its own click listener for the shop area, the see-more link and each child
 * row, and onClick routes by view id, falling back to the row's tag. calculateMaxSize, given the
 * whole list, sets maxCardSize, which is passed to the entity when the pool is sized.
 */
package com.zalnetia.weile.view.leshop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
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
import com.zalnetia.weile.activity.LeShopDetailActivity;
import com.zalnetia.weile.activity.location.LocationHelper;
import com.zalnetia.weile.entity.leshop.gson.CardOrTicketGsonEntity;
import com.zalnetia.weile.entity.leshop.gson.LeShopItemGsonEntity;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.CommonTool;
import com.zalnetia.weile.utils.ImageUtility;
import com.zalnetia.weile.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LeShopItemView extends FrameLayout implements View.OnClickListener {

  /**
   * Number of card or ticket rows shown before the see-more link appears; it is also the starting
   * value and floor that calculateMaxSize uses for maxCardSize.
   */
  public static final int DISPLAY_CARD_TIKET_DEFAULT_SIZE = 2;
  private View mShopLayout;
  private LeShopItemGsonEntity leshpItem;
  private ImageView mShopImage;
  private LinearLayout mStarLayout;
  private TextView mShopNameText;
  private TextView mHotText;
  private TextView mGametText;
  private TextView mDistanceText;
  private LinearLayout mCardsLayout;
  private TextView mSeeMoreCardText;
  private TextView mMenuImage;
  private LayoutInflater mInflater;
  /**
   * Pool of inflated child rows reused across binds; it only grows, and row i is bound to the
   * entity's i-th card or ticket.
   */
  private List<LinearLayout> mCardLayouts = new ArrayList<LinearLayout>();
  /**
   * Passed to getCardOrTicketTotalSizeSmart when the pool is sized; calculateMaxSize never sets it
   * below 2.
   */
  private int maxCardSize = DISPLAY_CARD_TIKET_DEFAULT_SIZE;

  public LeShopItemView(Context context) {
    super(context);
  }

  public LeShopItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Inflates the group layout straight into this FrameLayout, so its child views exist by the
    // time onFinishInflate looks them up.
    mInflater = LayoutInflater.from(context);
    mInflater.inflate(R.layout.adapter_le_shop_list_group, this, true);
  }

  /**
   * Rows are fetched by index, so this requires initCardLayouts to have grown mCardLayouts to at
   * least the display size; with size 0 the container is emptied and hidden.
   */
  private void bindCardOrTicket() {
    int size = leshpItem.getCardOrTicketDisplaySize();
    if (size == 0) {
      mCardsLayout.removeAllViewsInLayout();
      mCardsLayout.setVisibility(View.GONE);
    } else {
      mCardsLayout.setVisibility(View.VISIBLE);

      for (int i = 0; i < size; i++) {
        CardOrTicketGsonEntity mCardOrTicketGsonEntity =
            leshpItem.getCardOrTicket(i);
        bindCardOrTicketInfo(mCardLayouts.get(i), mCardOrTicketGsonEntity);
      }
      // Pooled rows may still be children from the previous bind, and adding a view that already
      // has a parent throws, so all rows are removed before the first size of them are re-added in
      // order.
      mCardsLayout.removeAllViewsInLayout();
      for (int i = 0; i < size; i++) {
        mCardsLayout.addView(mCardLayouts.get(i));
      }
    }

  }

  /**
   * A null entry hides its row; otherwise every sub-view is looked up inside the row itself,
   * because each pooled row has its own copies of these ids.
   */
  private void bindCardOrTicketInfo(LinearLayout layout,
                                    CardOrTicketGsonEntity object) {
    if (object == null) {
      layout.setVisibility(View.GONE);
    } else {
      layout.setVisibility(View.VISIBLE);
      // Any exception while binding is printed and swallowed, leaving this row partly filled
      // instead of breaking the whole list.
      try {
        TextView mPriceNowText =
            (TextView) layout.findViewById(R.id.tv_price_now);
        TextView mPriceOldText =
            (TextView) layout.findViewById(R.id.tv_price_old);
        TextView mSizeHoldText =
            (TextView) layout.findViewById(R.id.tv_size_people);
        TextView mNameText = (TextView) layout.findViewById(R.id.tv_name);
        TextView mTVActivity = (TextView) layout.findViewById(R.id.tv_activity);
        TextView mCardName = (TextView) layout.findViewById(R.id.tv_price_now_left);
        TextView now_zero = (TextView) layout.findViewById(R.id.tv_price_now_zero);//现价为零style
        TextView mTextView01 = (TextView) layout.findViewById(R.id.mark_img_01);
        TextView mTextView02 = (TextView) layout.findViewById(R.id.mark_img_02);
        TextView mTextView03 = (TextView) layout.findViewById(R.id.mark_img_03);
        TextView mTextView04 = (TextView) layout.findViewById(R.id.mark_img_04);
        // Strikes through the original price; the anti-alias flag is included because setFlags
        // replaces the whole flag set.
        mPriceOldText.getPaint()
            .setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // A zero buying price swaps the price, the label to its left and the old price for the
        // dedicated zero-price view.
        if (CommonStringUtils.isPriceZero(object.getBuyPrice())) {
          mPriceNowText.setVisibility(View.GONE);
          now_zero.setVisibility(View.VISIBLE);
          mCardName.setVisibility(View.GONE);
          mPriceOldText.setVisibility(View.GONE);
        } else {
          mPriceNowText.setVisibility(View.VISIBLE);
          now_zero.setVisibility(View.GONE);
          mCardName.setVisibility(View.VISIBLE);
          mPriceOldText.setVisibility(View.VISIBLE);
        }

        mPriceNowText.setText(StringUtils.getAmout(object.getBuyPrice()));
        mPriceOldText.setText("¥ " + StringUtils.getAmout(object.getPrice()));
        mSizeHoldText.setText(object.getBuyNum() + "人持有");
        // A null type is treated like any type other than "1".
        if ("1".equals(object.getType())) {
          CommonTool.setTextViewContent(mNameText, object.getName());
          // Preferential types 0 or 1 use badge 02, type 2 uses badge 03, and types 3 or 4 use
          // badge 04. Any other value hides all four badges.
          mTextView01.setVisibility(View.GONE);
          mTextView02.setVisibility(View.GONE);
          mTextView03.setVisibility(View.GONE);
          mTextView04.setVisibility(View.GONE);
          if (!TextUtils.isEmpty(object.getPreferentialType())) {
            if (object.getPreferentialType().equals("0")
                || object.getPreferentialType().equals("1")) {
              mTextView02.setVisibility(View.VISIBLE);
              mTextView02.setText(object.getPreferentialFlage());
            } else if (object.getPreferentialType().equals("2")) {
              mTextView03.setVisibility(View.VISIBLE);
              mTextView03.setText(object.getPreferentialFlage());
            } else if (object.getPreferentialType().equals("3")
                || object.getPreferentialType().equals("4")) {
              mTextView04.setVisibility(View.VISIBLE);
              mTextView04.setText(object.getPreferentialFlage());
            }
          }
        } else {
          CommonTool.setTextViewContent(mNameText, object.getName());

          mTextView01.setVisibility(View.GONE);
          mTextView02.setVisibility(View.GONE);
          mTextView03.setVisibility(View.GONE);
          mTextView04.setVisibility(View.GONE);
        }
        // The activity label is shown only for a non-blank activity name.
        if (!CommonStringUtils.isBlank(object.getActivityName())) {
          mTVActivity.setVisibility(View.VISIBLE);
          CommonTool.setTextViewContent(mTVActivity, object.getActivityName());
        } else {
          mTVActivity.setVisibility(View.GONE);
        }

        // The entity is kept as the row's tag so that onCardOrTicketClick can open its detail
        // page.
        layout.setTag(object);
        layout.setOnClickListener(this);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Fills the shop header from the entity and registers this view as click listener for the shop
   * area and the see-more link.
   */
  private void bindShopInfo(LeShopItemGsonEntity object) {
    CommonTool.setTextViewContent(mShopNameText, object.getName());
    mHotText.setText("热度" + CommonTool.getHotString(object.getHotDegree()));
    if (object.getMarketGame() == 1) {
      mGametText.setVisibility(View.VISIBLE);
    } else {
      mGametText.setVisibility(View.GONE);
    }

    //有定位并且有距离才进行显示
    if (LocationHelper.getLatitude() > 0 && LocationHelper.getLongitude() > 0 && !TextUtils.isEmpty(object.getDistance())) {
      mDistanceText.setVisibility(View.VISIBLE);
      mDistanceText.setText(CommonTool.getDistanceString(object.getDistance()));
    } else {
      mDistanceText.setVisibility(View.GONE);
    }
    // The star value is converted with Float.valueOf and drawn in mStarLayout as full, half and
    // empty star icons.
    float star = Float.valueOf(object.getStar());
    ImageUtility.composeStarViewHalf(getContext(), mStarLayout, star,
        R.drawable.icon_les_star2_full, R.drawable.icon_les_star2_null,
        R.drawable.icon_les_star2_half);
    ImageLoaderHelper.displayImageWithPlaceholder(object.getSmallPicture(), mShopImage,
        R.drawable.img_les_list);

    if (object.hasMerchantMenu()) {
      mMenuImage.setVisibility(View.VISIBLE);
    } else {
      mMenuImage.setVisibility(View.GONE);
    }

    // See-more is shown only when there are more entries than the default and the entity is not
    // yet expanded; with 5 entries it reports 5 - 2 = 3 more.
    int totalSize = object.getCardOrTicketTotalSize();

    if (totalSize > DISPLAY_CARD_TIKET_DEFAULT_SIZE
        && !object.isDiaplayCardAndTicketAll()) {
      mSeeMoreCardText.setVisibility(View.VISIBLE);
      mSeeMoreCardText.setText(getContext().getString(
          R.string.leshop_card_or_ticket_more,
          totalSize - DISPLAY_CARD_TIKET_DEFAULT_SIZE));
    } else {
      mSeeMoreCardText.setVisibility(View.GONE);
    }

    mShopLayout.setOnClickListener(this);
    //点击查看更多
    mSeeMoreCardText.setOnClickListener(this);
  }

  /**
   * Opens the card or the ticket detail page with the entity id, its page type and the owning
   * shop's name and id; an entity that is neither opens nothing.
   */
  private void gotoCardOrTicketDetail(CardOrTicketGsonEntity object) {
    if (object.isCard()) {
      Intent intent =
          new Intent(getContext(), CardPack_CardDetail.class);
      intent.putExtra("cardId", object.getId());
      intent.putExtra("cardType", object.getTypeAsPageUser());
      intent.putExtra("type", 1);
      intent.putExtra("shopName", leshpItem.getName());
      intent.putExtra("shopId", leshpItem.getMerchantId());
      getContext().startActivity(intent);
    } else if (object.isTicket()) {
      Intent intent =
          new Intent(getContext(), CardPack_TicketDetail.class);
      intent.putExtra("ticketId", object.getId());
      intent.putExtra("merchantType", "1");
      intent.putExtra("cardType", object.getTypeAsPageUser());
      intent.putExtra("type", 1);
      intent.putExtra("shopName", leshpItem.getName());
      intent.putExtra("shopId", leshpItem.getMerchantId());
      getContext().startActivity(intent);
    }

  }

  /**
   * Opens the shop detail page, keyed by merchant id.
   */
  private void gotoLeShopDetail(LeShopItemGsonEntity object) {
    Intent intent =
        new Intent(getContext(), LeShopDetailActivity.class);
    intent.putExtra("merchantId", object.getMerchantId());
    intent.putExtra("merchantType", "1");
    getContext().startActivity(intent);

  }

  /**
   * Inflates extra rows until the pool holds the size reported for maxCardSize. Rows are inflated
   * without a parent and stay detached until bindCardOrTicket adds them; existing rows are kept,
   * so the pool never shrinks.
   */
  private void initCardLayouts() {
    int totalSize = leshpItem.getCardOrTicketTotalSizeSmart(maxCardSize);
    if (totalSize > mCardLayouts.size()) {
      for (int i = 0, size = totalSize - mCardLayouts.size(); i < size; i++) {
        LinearLayout view = (LinearLayout) mInflater.inflate(
            R.layout.adapter_le_shop_list_child, null);
        mCardLayouts.add(view);
      }
    }

  }

  /**
   * Card and ticket rows carry their entity as tag; a view with no tag is ignored.
   */
  private void onCardOrTicketClick(View view) {
    CardOrTicketGsonEntity tag = (CardOrTicketGsonEntity) view.getTag();
    if (tag != null) {
      gotoCardOrTicketDetail(tag);
    }
  }

  /**
   * Marks the entity as expanded and rebinds it, so the expanded flag now drives the display size
   * and the see-more check, and the pool can grow to match.
   */
  private void onSeeMore() {
    leshpItem.setDiaplayCardAndTicketAll(true);
    bindShopView(leshpItem);
    mSeeMoreCardText.setVisibility(View.GONE);
  }

  /**
   * A null entity hides the whole row. Otherwise the order matters: bindCardOrTicket reads
   * leshpItem and the pool that initCardLayouts fills.
   */
  public void bindShopView(LeShopItemGsonEntity leshp) {
    if (leshp == null) {
      this.setVisibility(View.GONE);
    } else {
      leshpItem = leshp;
      bindShopInfo(leshp);
      initCardLayouts();
      bindCardOrTicket();
    }
  }

  /**
   * 计算最大的card或ticket size
   */
  public void calculateMaxSize(List<LeShopItemGsonEntity> list) {
    // Only entities already expanded can raise the size, and only above the default. Example:
    // expanded lists of 5 and 3 plus a collapsed list of 7 give maxCardSize 5. A null list leaves
    // the previous value.
    if (list != null) {
      int max = DISPLAY_CARD_TIKET_DEFAULT_SIZE;
      int currentSize = 0;
      for (LeShopItemGsonEntity item : list) {
        if (item != null && item.getCardOrCouponsList() != null) {
          if (item.isDiaplayCardAndTicketAll()
              && item.getCardOrCouponsList().size() > max) {
            currentSize = item.getCardOrCouponsList().size();
            max = currentSize;
          }
        }
      }
      maxCardSize = max;
    }
  }

  @Override
  public void onClick(View v) {
    if (leshpItem != null) {
      // Routes by id to the shop area, the see-more link or, for anything else, a card or ticket
      // row; clicks before the first bind are ignored.
      switch (v.getId()) {
        case R.id.layout_shop:
          gotoLeShopDetail(leshpItem);
          break;
        case R.id.tv_see_more_card:
          onSeeMore();
          break;
        default:
          onCardOrTicketClick(v);
          break;
      }
    }
  }

  @Override
  protected void onFinishInflate() {
    // Caches the sub-views of the inflated group layout; the bind methods assume every lookup
    // found its view.
    super.onFinishInflate();
    mShopLayout = findViewById(R.id.layout_shop);
    mShopImage = (ImageView) findViewById(R.id.iv_icon_shop);
    mStarLayout = (LinearLayout) findViewById(R.id.lin_star);
    mShopNameText = (TextView) findViewById(R.id.tv_name);
    mHotText = (TextView) findViewById(R.id.tv_hot_size);
    mGametText = (TextView) findViewById(R.id.tv_game);
    mDistanceText = (TextView) findViewById(R.id.tv_distance);
    mCardsLayout = (LinearLayout) findViewById(R.id.layout_cards);
    mSeeMoreCardText = (TextView) findViewById(R.id.tv_see_more_card);
    mMenuImage = (TextView) findViewById(R.id.iv_menu);
  }


}
