/*
 * Lists member cards on the shared refresh-list screen. Each row shows the card image, name, card
 * number and lent state, and tapping a row opens the card's detail screen. Refreshing and loading
 * the next page both request the list using the inherited page number and page size.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.CardEntity;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.ViewHolder;

/**
 * 会员卡列表
 */
public class TestCardList extends BaseRefreshListActivity<CardEntity> {

	@Override
	public int getLayoutId() {
		return R.layout.cardpack_card_list;
	}

	@Override
	public int getItemLayout() {
		return R.layout.cardpack_card_listitem;
	}

	@Override
	public void initViews() {
	}

	@Override
	public void initData() {
	}

	@Override
	public void fillItem(ViewHolder helper, CardEntity model) {
		// With no image URL the row's image is left unset rather than given the default drawable.
		if (!TextUtils.isEmpty(model.getImage())) {
			helper.setImageByUrl(R.id.shop_image, model.getImage(),
					R.drawable.icon_shop_default2);
		}
		if (!TextUtils.isEmpty(model.getCardName())) {
			helper.setText(R.id.shop_name, model.getCardName());
		} else {
			helper.setText(R.id.shop_name, "");
		}
		
		if (!TextUtils.isEmpty(model.getCardId())) {
			helper.setText(R.id.card_id,
					"NO. " + CardPackRequestUtil.blankString(model.getCardId(), 4));
		} else {
			helper.setText(R.id.card_id, "");
		}

		// A lent card hides its QR code and shows the lent marker instead.
		if (model.getIsLend() == 1) {// 该会员卡被借出
			helper.setVisibility(R.id.iv_twodimensioncode, View.GONE);
			helper.setVisibility(R.id.iv_isLend, View.VISIBLE);
		} else {
			helper.setVisibility(R.id.iv_twodimensioncode, View.VISIBLE);
			helper.setVisibility(R.id.iv_isLend, View.GONE);
		}
		// The card is stored as the row's tag, so the listener reads the card that is bound to the
		// row at click time.
		helper.setTag(R.id.rl_background, model);
		helper.setOnClickListener(R.id.rl_background, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CardEntity cardModel = (CardEntity) v.getTag();
				if (null != cardModel) {
					Intent intent = new Intent(context, CardPack_CardDetail.class);
					intent.putExtra("data", cardModel);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Refresh and next page make the same request; the page fetched depends only on the
		// inherited pageNumber.
		initListView();
	}

	@Override
	public void loadNextPage() {
		initListView();
	}

	public void initListView() {
		CardPackRequestUtil.getMemberVCardList(pageNumber, pageSize, handler);
	}

}
