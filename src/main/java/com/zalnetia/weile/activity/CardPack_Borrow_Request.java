/*
 * Shows one incoming card borrow or gift request, loaded with the "cardType" and "lendId" intent
 * extras, and lets the user accept or refuse it. onCreate reads the extras before loadRequest
 * sends the lookup. The handler then stores the returned request and calls showRequest to fill in
 * the requester profile and a one-card grid; only after that does it show the bottom buttons.
 * Refusing, or accepting a gift through the confirmation dialog, answers the request on this
 * screen, while accepting a borrow hands the request to CardPack_Borrow_Condition and closes this
 * one. responseType records which answer was sent so the handler can word its toast, and an
 * optional "msgId" makes a successful answer also delete the originating message before finishing.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.BorrowCardAdapter;
import com.zalnetia.weile.entity.BorrowCard;
import com.zalnetia.weile.entity.BorrowRequest_Get;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.MessageBoxRequestUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.view.BottomButtonView;
import com.zalnetia.weile.view.ConfirmationDialog;
import com.zalnetia.weile.view.MyGridView;

import java.util.ArrayList;

public class CardPack_Borrow_Request extends BaseActivity implements View.OnClickListener {

	private ImageButton backButton;
	private ImageButton rightButton;

	/**
	 * Set just before each answer is sent, so the 607, 601 and 602 branches of handler show the
	 * matching toast.
	 */
	private int responseType = 0;// 0:代表转赠，1：代表拒绝

	private ImageView avatarImage;
	private ImageView genderImage;
	private TextView usernameText;
	private TextView ageText;
	private TextView requestText;
	private TextView typeText;

	private MyGridView cardGrid;

	private BottomButtonView bottomButtons;

	private BorrowCardAdapter adapter;
	private ArrayList<BorrowCard> cards;

	/**
	 * Null until the lookup reply arrives; the bottom buttons and the title button check it before
	 * acting.
	 */
	private BorrowRequest_Get requestData;

	/**
	 * Built on first use, with the request's names fixed into its text.
	 */
	private ConfirmationDialog confirmDialog;
	/**
	 * Defaults to 0 from the intent; with 0 or an empty lendId no lookup is sent, requestData
	 * stays null and the buttons stay hidden.
	 */
	private int cardType;
	private String lendId;
	private String msgId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardpack_borrow_request);
		// The extras must be read before loadRequest, which sends them.
		cardType = getIntent().getIntExtra("cardType", 0);
		lendId = getIntent().getStringExtra("lendId");
		msgId = getIntent().getStringExtra("msgId");
		initViews();
		loadRequest();
	}

	private void initViews() {
		TextView titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText("请求详情");

		rightButton = (ImageButton) findViewById(R.id.title_right_btn);
		rightButton.setImageResource(R.drawable.icon_leyou_detail_notice);
		rightButton.setVisibility(View.VISIBLE);

		// 类别
		typeText = (TextView) findViewById(R.id.tv_type);

		backButton = (ImageButton) findViewById(R.id.back_button);
		avatarImage = (ImageView) findViewById(R.id.iv_avatar);
		genderImage = (ImageView) findViewById(R.id.iv_sex);
		usernameText = (TextView) findViewById(R.id.tv_username);
		ageText = (TextView) findViewById(R.id.tv_age);
		requestText = (TextView) findViewById(R.id.tv_requestText);

		cardGrid = (MyGridView) findViewById(R.id.cardpack_gird);

		bottomButtons = (BottomButtonView) findViewById(R.id.bottom_button);
		bottomButtons.setButtonType(BottomButtonView.BottomButtonType.Request);

		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		// Hidden until a request has loaded.
		bottomButtons.setVisibility(View.GONE);
		bottomButtons.setOnButtonCilckListener(new BottomButtonView.onButtonClickListener() {

			@Override
			public void onRightButtonCilck(BottomButtonView.BottomButtonType currentType) {
				// Refusing uses the intent's cardType and lendId, not values from requestData.
				if (requestData != null) {
					responseType = 1;
					// 拒绝转赠
					showLoadDialog("正在拒绝请求...");
					CardPackRequestUtil.responseBorrowCard_NO(cardType, lendId,
							handler);
				}
			}

			@Override
			public void onLeftButtonCilck(BottomButtonView.BottomButtonType currentType) {
				if (requestData != null) {
					// Card types "1" and "2" always go to the confirmation dialog. Other cards
					// branch on the request type, and a request type other than "1" or "2" does
					// nothing.
					if (requestData.getRequestCardType().equals("1")
							|| requestData.getRequestCardType().equals("2")) {// 福利券和现金券直接赠送
						showConfirmDialog();
					} else {
						if (requestData.getRequestType().equals("2")) {// 赠送类型
							showConfirmDialog();
						} else if (requestData.getRequestType().equals("1")) {// 借用类型
							// Borrow terms are set on the next screen, which receives the request
							// and the message id; finishing here removes this screen from the back
							// stack.
							Intent intent = new Intent(
									CardPack_Borrow_Request.this,
									CardPack_Borrow_Condition.class);
							intent.putExtra("data", requestData);
							if (!TextUtils.isEmpty(msgId)) {
								intent.putExtra("msgId", msgId);
							}
							startActivity(intent);
							finish();
						}
					}
				}
			}
		});
	}

	private void loadRequest() {
		if (cardType != 0 && !TextUtils.isEmpty(lendId)) {
			showLoadDialog("正在加载请求...");
			CardPackRequestUtil.cardLendInfo(cardType, lendId, handler);
		}
	}

	private void showRequest() {
		if (requestData != null) {
			// Gender "0" picks the male icon and placeholder avatar; any other value, including an
			// empty one, picks the female ones.
			if (requestData.getRequestMemberGender().equals("0")) {
				genderImage.setImageResource(R.drawable.icon_male);
				ImageLoaderHelper.displayStyledImage(
						requestData.getRequestMemberHeadImgUrl(), avatarImage,
						R.drawable.default_male,
						ImageLoaderHelper.DisplayStyle.CircleBitmap);
			} else {
				genderImage.setImageResource(R.drawable.icon_female);
				ImageLoaderHelper.displayStyledImage(
						requestData.getRequestMemberHeadImgUrl(), avatarImage,
						R.drawable.default_female,
						ImageLoaderHelper.DisplayStyle.CircleBitmap);
			}
			usernameText.setText(requestData.getRequestMemberNickName());
			// With no age, the age view is hidden instead of showing the unit alone.
			if (TextUtils.isEmpty(requestData.getRequestMemberAge())) {
				ageText.setVisibility(View.GONE);
			} else {
				ageText.setVisibility(View.VISIBLE);
				ageText.setText(requestData.getRequestMemberAge() + "岁");
			}
			requestText.setText("附件消息 : " + requestData.getRequestMsg());

			// Only request type "2" is labelled as a gift request; every other value reads as a
			// borrow request.
			if (requestData.getRequestType().equals("2")) {
				typeText.setText("请求赠送");
			} else {
				typeText.setText("请求借卡");
			}

			// The grid always holds this single card, built from the request fields.
			cards = new ArrayList<BorrowCard>();
			BorrowCard card = new BorrowCard();
			card.setCardNo(requestData.getRequestCardNo());
			card.setCardName(requestData.getRequestCardName());
			card.setCardType(requestData.getRequestCardType());
			card.setType(requestData.getRequestType());
			card.setBgImgUrl(requestData.getRequestCardBgImgUrl());
			card.setCardMemberId(requestData.getRequestCardMemberId());
			cards.add(card);
			adapter = new BorrowCardAdapter(this, cards);
			cardGrid.setAdapter(adapter);
			cardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					int usercardid;
					BorrowCard currentCard = cards.get(position);
					// Types "1" and "2" open the ticket detail with the member card id as a
					// string. Types "3" and "5" open the card detail with that id parsed to an
					// int, which throws NumberFormatException on a non-numeric id. Other types
					// ignore the tap.
					if (currentCard.getCardType().equals("1")
							|| currentCard.getCardType().equals("2")) {// 如果是券或者返利券
						Intent intent = new Intent(CardPack_Borrow_Request.this,
								CardPack_TicketDetail.class);
						intent.putExtra("userCardId", currentCard
								.getCardMemberId());
						// The detail screens take their own codes: here "1" maps to 1 and "2" to
						// 0, while below "3" maps to 0 and "5" to 1.
						if (currentCard.getCardType().equals("1")){
							intent.putExtra("cardType", 1);//现金券
						}else{
							intent.putExtra("cardType", 0);//返利券
						}
						startActivity(intent);
						} else if (currentCard.getCardType().equals("3")
							|| currentCard.getCardType().equals("5")) {// 如果是积分卡或者金额卡
						Intent intent = new Intent(CardPack_Borrow_Request.this,
								CardPack_CardDetail.class);
						if (currentCard.getCardType().equals("3")) {
							intent.putExtra("cardType", 0);// 积分卡
							usercardid = Integer.parseInt(currentCard
									.getCardMemberId());
							intent.putExtra("userCardId", usercardid);
						} else {
							intent.putExtra("cardType", 1);// 金额卡
							usercardid = Integer.parseInt(currentCard
									.getCardMemberId());
							intent.putExtra("userCardId", usercardid);
						}
						startActivity(intent);
					}
				}
			});
		}
	}

	private void showConfirmDialog() {
		// The message text is set at first creation and reused by later shows.
		if (confirmDialog == null) {
			confirmDialog = new ConfirmationDialog(this);
			String memberName = requestData.getRequestMemberNickName();
			String cardName = requestData.getRequestCardName();
			confirmDialog.setContentText("您同意赠送 " + memberName + " - "
					+ cardName + ", 赠送后不能收回");
			confirmDialog
					.setOnButtonClickListener(new ConfirmationDialog.OnButtonClickListener() {

						@Override
						public void onConfirmationClick() {
							responseType = 0;
							showLoadDialog("正在同意请求...");
							// Accepting sends the request's own card type, parsed to an int, and
							// its lend id, with zero or "0" for the remaining arguments.
							CardPackRequestUtil.responseBorrowCard_YES(Integer
									.parseInt(requestData.getRequestCardType()),
									requestData.getRequestLendId(), 0, "0",0, handler);
						}

						@Override
						public void onCanelClick() {
						}
					});
		}
		confirmDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.title_right_btn:
			// 初始化聊天窗口
			if (requestData != null) {
				if (!TextUtils.isEmpty(requestData.getRequestMemberNo())) {
					Intent intent = new Intent(CardPack_Borrow_Request.this,
							IMChatActivity.class);
					intent.setClass(ctx, IMChatActivity.class);
					if (!TextUtils.isEmpty(requestData.getRequestMemberNickName())) {
						intent.putExtra("user_name",requestData.getRequestMemberNickName());
					}
					intent.putExtra("user_id",requestData.getRequestMemberId());
					startActivity(intent);
				}
			}
			break;
		}
	}

	/**
	 * Each case closes the loading dialog itself, so for 607 with a message id the dialog stays up
	 * until the deletion reply arrives.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 605:
				dismissLoadDialog();
				if (msg.obj != null) {
					// The reply object replaces requestData before showRequest reads it; a null
					// object leaves the screen empty and the buttons hidden.
					requestData = (BorrowRequest_Get) msg.obj;
					showRequest();
					bottomButtons.setVisibility(View.VISIBLE);
				}
				break;
			case 606:
				dismissLoadDialog();
				MyToast.showToast(CardPack_Borrow_Request.this,
						(String) msg.obj);
				// A failed lookup hides the buttons again.
				bottomButtons.setVisibility(View.GONE);
				break;
			case 607:
				if (!TextUtils.isEmpty(msgId)) {
					ArrayList<String> list = new ArrayList<String>();
					list.add(msgId);
					// Passing this handler routes the deletion result back to cases 601 and 602
					// below, which show the toast and finish.
					MessageBoxRequestUtil.delUserMessageList(list, 0, this);
				} else {
					dismissLoadDialog();
					if (responseType == 0) {
						Toast.makeText(CardPack_Borrow_Request.this, "赠送成功",
								Toast.LENGTH_SHORT).show();
					} else if (responseType == 1) {
						Toast.makeText(CardPack_Borrow_Request.this, "拒绝成功",
								Toast.LENGTH_SHORT).show();
					}
					finish();
				}
				break;
			case 608:
				dismissLoadDialog();
				MyToast.showToast(CardPack_Borrow_Request.this,
						(String) msg.obj);
				break;
			case 601:// 删除消息完成后，发广播通知界面更新消息数据
				dismissLoadDialog();
				// Deletion is only requested after a successful answer, so both deletion outcomes
				// report the answer as successful; only 601 also asks other screens to refresh
				// their message list.
				if (responseType == 0) {
					Toast.makeText(CardPack_Borrow_Request.this, "赠送成功",
							Toast.LENGTH_SHORT).show();
				} else if (responseType == 1) {
					Toast.makeText(CardPack_Borrow_Request.this, "拒绝成功",
							Toast.LENGTH_SHORT).show();
				}
				sendBroadcast(new Intent("com.zalnetia.weile.UpdateUserMessageBoxList"));
				finish();
				break;
			case 602:// 删除消息出错
				dismissLoadDialog();
				if (responseType == 0) {
					Toast.makeText(CardPack_Borrow_Request.this, "赠送成功",
							Toast.LENGTH_SHORT).show();
				} else if (responseType == 1) {
					Toast.makeText(CardPack_Borrow_Request.this, "拒绝成功",
							Toast.LENGTH_SHORT).show();
				}
				finish();
				break;
			}
		}
	};
}
