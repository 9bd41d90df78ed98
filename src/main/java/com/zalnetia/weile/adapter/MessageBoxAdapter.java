/*
 * Renders the in-app message list in one of two modes chosen at construction. In message box mode
 * a numeric message type picks the title from a fixed table and the icon from grouped type lists;
 * in system box mode the content is a JSON object carrying a title and content. Each row stores
 * its holder under tag_one and its MessageEntity under tag_two, and the click listener reads the
 * entity back from tag_two to decide which screen to open or which request to send through the
 * supplied Handler. Only message box mode adds a long-press delete that sends the message id
 * through MessageBoxRequestUtil.
 */
package com.zalnetia.weile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CancelComplaints;
import com.zalnetia.weile.activity.CardPack_Borrow_Request;
import com.zalnetia.weile.activity.CardPack_CardDetail;
import com.zalnetia.weile.activity.CardPack_TicketDetail;
import com.zalnetia.weile.activity.MyCardPackActivity;
import com.zalnetia.weile.activity.SystemMessageActivity;
import com.zalnetia.weile.entity.MessageEntity;
import com.zalnetia.weile.stats.EventName;
import com.zalnetia.weile.stats.StatsManager;
import com.zalnetia.weile.utils.CommonTool;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MessageBoxRequestUtil;
import com.zalnetia.weile.view.ConfirmationDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBoxAdapter extends NullSafeBaseAdapter {
	private Context context;
	private List<MessageEntity> messages;
	/**
	 * Compared against the two constants below in getView and in the click handler; a value
	 * matching neither leaves the row's text and icon unset and makes clicks do nothing.
	 */
	private int mode = MESSAGEBOX_MODE;// 从哪个界面打开
	private static final int MESSAGEBOX_MODE = 0;
	private static final int SYSTEMBOX_MODE = 1;
	private Handler handler;
	/**
	 * Indexed by message type minus one, so the 33 entries cover types 1 to 33: type 1 gives the
	 * first title and type 33 the last, and getView shows a generic title for type 34 and above.
	 */
	private String[] messageTitles = {"您的优惠券消费成功", "您的优惠券消费被拒绝",
			"您的代金券消费成功", "您的代金券消费被拒绝",
			"您的会员卡消费成功", "您的会员卡消费被拒绝",
			"您的会员卡消费成功", "您的会员卡消费被拒绝",
			"您的提现申请已成功", "您的提现申请已撤销",
			"您的投诉已经处理完成",
			"收到会员卡借卡请求", "收到会员卡借卡请求", "收到会员卡赠送请求",
			"收到代金券赠送请求", "收到优惠券赠送请求",
			"会员卡借卡成功", "会员卡借卡失败", "会员卡借卡成功", "会员卡借卡失败",
			"会员卡求赠送成功", "会员卡求赠送失败", "代金券求赠送成功", "代金券求赠送失败",
			"优惠券求赠送成功", "优惠券求赠送失败",
			"会员卡被收回", "会员卡被收回", "会员卡退款",
			"代金券退款", "代金券退款成功", "会员卡退款成功", "外送订单"};// 消息标题

	public MessageBoxAdapter(Context context, List<MessageEntity> messages,
			int mode, Handler handler) {
		this.context = context;
		this.messages = messages;
		this.mode = mode;
		this.handler = handler;
		// Serialises the whole list with Gson once, for logging.
		LogUitl.SystemOut(new Gson().toJson(messages));
	}

	/**
	 * 根据消息类型判断卡类型
	 * @param messageType
	 * @return
	 */
	private int toCardType(int messageType) {
		// Groups message types into card-type codes 1 to 5, which are passed as the "cardType"
		// extra; any type not listed returns 0. For example, type 15 gives 2 and type 40 gives 5.
		switch (messageType) {
			case 25:
			case 26:
			case 16:
			case 35:
				return 1;//优惠拳
			case 15:
			case 23:
			case 24:
			case 30:
			case 34:
				return 2;//代金拳
			case 17:
			case 18:
			case 27:
			case 12:
				return 3;//会员卡
			case 13:
			case 14:
			case 20:
			case 19:
			case 21:
			case 22:
			case 28:
			case 29:
				return 4;//储值卡
			case 40:
			case 36:
			case 37:
				return 5;//VIP卡
		}
		return 0;
	}
	
	/**
	 * 跳转到我的卡包
	 */
	public void openMyCardPack(int cardType){
		Intent intent = new Intent(context, MyCardPackActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * 撤消投诉建议页面
	 * @param complaintId 投诉ID
	 * @param status 投诉状态
	 */
	public void openCancelComplaints(String complaintId, int status) {
		// The context must be an Activity because the launch below uses startActivityForResult
		// with request code 0, so the result is delivered to that Activity.
		Intent intent = new Intent(context, CancelComplaints.class);
		intent.putExtra("complaintState", status);
		intent.putExtra("complaintId", complaintId);
		((Activity) context).startActivityForResult(intent, 0);
	}
	/**
	 * 借卡请求页面
	 * @param str 借卡请求ID，赠送请求ID，求赠送请求ID
	 * @param messageType
	 */
	public void openBorrowRequest(String str, int messageType, String msgId) {
		Intent intent = new Intent(context, CardPack_Borrow_Request.class);
		intent.putExtra("lendId", str);
		intent.putExtra("cardType", toCardType(messageType));// 转换卡类型
		intent.putExtra("msgId", msgId);
		context.startActivity(intent);
	}

	public int getCount() {
		return messages.size();
	}

	public Object getItem(int position) {
		// Returns the position itself rather than the message; the listeners take the entity from
		// the row's tag_two tag.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		MessageViewHolder messageViewHolder = null;
		final MessageEntity messageEntity = messages.get(position);

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.messagebox_listitem, null);
			messageViewHolder = new MessageViewHolder();

			messageViewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_image);
			messageViewHolder.titleView = (TextView) convertView
					.findViewById(R.id.tv_title);
			messageViewHolder.detailView = (TextView) convertView
					.findViewById(R.id.tv_detail);
			messageViewHolder.timeView = (TextView) convertView
					.findViewById(R.id.tv_time);

			// Two keyed tags are used because tag_two is overwritten with the current entity on
			// every bind, while the holder under tag_one stays with the view.
			convertView.setTag(R.id.tag_one, messageViewHolder);
		} else {
			messageViewHolder = (MessageViewHolder) convertView
					.getTag(R.id.tag_one);
		}

		// 设置数据  
		if (mode == MESSAGEBOX_MODE) {
			CommonTool.setTextViewContent(messageViewHolder.timeView, messageEntity.getCreateTime());
			CommonTool.setTextViewContent(messageViewHolder.detailView, messageEntity.getContent());

			// Type 0 clears the title and icon.
			if (messageEntity.getType() == 0) {
				messageViewHolder.titleView.setText("");
				messageViewHolder.imageView.setImageDrawable(null);
			} else {
				// Types 1 to 33 read the title table directly, so type 5 reads index 4; anything
				// past the end of the table shows the generic title.
				int typeIndex = messageEntity.getType() - 1;
				if (typeIndex >= messageTitles.length) {
					messageViewHolder.titleView.setText("消息提醒");
				} else {
					messageViewHolder.titleView
							.setText(messageTitles[typeIndex]);
				}
				// The branches are tested in order and the first match wins, so type 16, listed
				// here and again in the voucher group, gets the coupon icon; a type in no group,
				// such as 15, falls through to the complaints icon at the end.
				if (messageEntity.getType() == 1
						|| messageEntity.getType() == 2
						|| messageEntity.getType() == 16
						|| messageEntity.getType() == 25
						|| messageEntity.getType() == 26
						|| messageEntity.getType() == 35) {// 优惠券消息
					messageViewHolder.imageView
							.setImageResource(R.drawable.icon_message_coupons);

				} else if (messageEntity.getType() == 3
						|| messageEntity.getType() == 4
						|| messageEntity.getType() == 16
						|| messageEntity.getType() == 23
						|| messageEntity.getType() == 24
						|| messageEntity.getType() == 30
						|| messageEntity.getType() == 34) {// 代金券消息
					messageViewHolder.imageView
							.setImageResource(R.drawable.icon_message_vouchers);

				} else if (messageEntity.getType() == 5
						|| messageEntity.getType() == 6
						|| messageEntity.getType() == 12
						|| messageEntity.getType() == 17
						|| messageEntity.getType() == 18
						|| messageEntity.getType() == 27) {// 会员卡消息
					messageViewHolder.imageView
							.setImageResource(R.drawable.icon_message_vip_card);

				} else if (messageEntity.getType() == 7
						|| messageEntity.getType() == 8
						|| messageEntity.getType() == 13
						|| messageEntity.getType() == 14
						|| messageEntity.getType() == 19
						|| messageEntity.getType() == 20
						|| messageEntity.getType() == 21
						|| messageEntity.getType() == 22
						|| messageEntity.getType() == 28
						|| messageEntity.getType() == 29
						|| messageEntity.getType() == 36
						|| messageEntity.getType() == 37
						|| messageEntity.getType() == 38
						|| messageEntity.getType() == 39
						|| messageEntity.getType() == 40
						|| messageEntity.getType() == 41
						|| messageEntity.getType() == 42
						|| messageEntity.getType() == 43) {// 储值卡消息
					messageViewHolder.imageView
							.setImageResource(R.drawable.icon_message_value_card);

				} else if (messageEntity.getType() == 9
						|| messageEntity.getType() == 10) {//提现消息
					messageViewHolder.imageView
							.setImageResource(R.drawable.icon_message_cash);

				} else if (messageEntity.getType() == 11) {// 投诉建议消息
					messageViewHolder.imageView
							.setImageResource(R.drawable.icon_complaints_message);

				} else if(messageEntity.getType()==31){
					messageViewHolder.imageView.setImageResource(R.drawable.icon_message_vouchers);
				}else if(messageEntity.getType()==32){
					messageViewHolder.imageView.setImageResource(R.drawable.icon_message_value_card);

				}else if(messageEntity.getType()==33){//外卖
					messageViewHolder.imageView.setImageResource(R.drawable.icon_message_list);

				} else{
					messageViewHolder.imageView
							.setImageResource(R.drawable.icon_complaints_message);

				}
			}

		} else if (mode == SYSTEMBOX_MODE) {
			// DateUtil reformats the stored time; an empty time clears the field so a recycled row
			// shows nothing stale.
			if (!TextUtils.isEmpty(messageEntity.getCreateTime())) {
				messageViewHolder.timeView.setText(DateUtil.getTimestampForData2(messageEntity.getCreateTime()));
			} else {
				messageViewHolder.timeView.setText("");
			}

			if (!TextUtils.isEmpty(messageEntity.getContent())) {
				try {
					// A key missing from the JSON leaves the previous text in place, and a parse
					// failure only prints the stack trace, so the row keeps whatever it showed
					// before.
					JSONObject jo = new JSONObject(messageEntity.getContent());
					if (jo.has("title")) {
						messageViewHolder.titleView.setText(jo
								.getString("title"));
					}
					if (jo.has("content")) {
						messageViewHolder.detailView.setText(jo
								.getString("content"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				messageViewHolder.titleView.setText("");
				messageViewHolder.detailView.setText("");
			}

			messageViewHolder.imageView
					.setImageResource(R.drawable.icon_message_system);

		}

		// Set on every bind, so a click on a recycled view acts on the message now shown there.
		convertView.setTag(R.id.tag_two, messageEntity);
		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MessageEntity tagMessageEntity = (MessageEntity) v
						.getTag(R.id.tag_two);
				if (tagMessageEntity != null) {
					if (mode == MESSAGEBOX_MODE) {
						// The type groups tested below do not overlap, so each type triggers at
						// most one action; a type in none of them does nothing on click.
						if (tagMessageEntity.getType() == 7//会员卡
								|| tagMessageEntity.getType() == 3//代金券
								|| tagMessageEntity.getType() == 1//优惠券
								|| tagMessageEntity.getType() == 38) {//储值卡
							if(!TextUtils.isEmpty(tagMessageEntity.getId())){
								// The review check needs the message id, so an empty id skips it;
								// the result comes back through the adapter's Handler.
								MessageBoxRequestUtil.judgeMerchantCardReview(tagMessageEntity.getId(),handler);
							}
						}
						if (tagMessageEntity.getType() == 11) {//投诉建议提醒消息
							openCancelComplaints(tagMessageEntity.getSource(), 3);
						}
						// Types 12 to 16 map through toCardType to card types 3, 4, 4, 2 and 1 for
						// the borrow request screen.
						if (tagMessageEntity.getType() >= 12
								&& tagMessageEntity.getType() <= 16) {
							openBorrowRequest(tagMessageEntity.getSource(), tagMessageEntity.getType(), tagMessageEntity.getMsgId());
						}
						if(tagMessageEntity.getType()==17
								|| tagMessageEntity.getType()==19
								|| tagMessageEntity.getType()==21
								|| tagMessageEntity.getType()==23
								|| tagMessageEntity.getType()==25){
							if(tagMessageEntity.getType()==17){
								openMyCardPack(3);
							}
							if(tagMessageEntity.getType()==19
									|| tagMessageEntity.getType()==21){
								openMyCardPack(4);
							}
							if(tagMessageEntity.getType()==23){
								openMyCardPack(2);
							}
							if(tagMessageEntity.getType()==25){
								openMyCardPack(1);
							}
						}
						// Type 40 is recorded as a stats event before it opens the borrow request
						// screen with card type 5.
						if(tagMessageEntity.getType()==40){
							//借卡详情
							StatsManager.setEvent(EventName.MessageBox_BorrowDetail);
							openBorrowRequest(tagMessageEntity.getSource(), tagMessageEntity.getType(), tagMessageEntity.getMsgId());
						}
						if(tagMessageEntity.getType()==41){
							//卡包详情
							openMyCardPack(3);
						}
						if(tagMessageEntity.getType()==34
								||tagMessageEntity.getType()==35){
							Intent i = new Intent(context, CardPack_TicketDetail.class);
							i.putExtra("userCardId", tagMessageEntity.getSource());
							// Type 34 sends card type 0 directly, while type 35 goes through
							// toCardType and sends 1; the source value is used as both the user
							// card id and the ticket id.
							if (tagMessageEntity.getType() == 34) {
								i.putExtra("cardType", 0);
							} else {
								i.putExtra("cardType", toCardType(tagMessageEntity.getType()));
							}
							i.putExtra("type", 0);
							i.putExtra("ticketId", tagMessageEntity.getSource());
							context.startActivity(i);
						}
						if(tagMessageEntity.getType()==36
								||tagMessageEntity.getType()==37
								){
							Intent intent = new Intent(context, CardPack_CardDetail.class);
							// The source must be numeric here, or Integer.parseInt throws
							// NumberFormatException; types 36 and 37 both map to card type 5.
							intent.putExtra("userCardId", Integer.parseInt(tagMessageEntity.getSource()));
							intent.putExtra("cardType", toCardType(tagMessageEntity.getType()));
							intent.putExtra("type", 0);	
							intent.putExtra("cardId", tagMessageEntity.getSource());
							context.startActivity(intent);
						}
					} else if (mode == SYSTEMBOX_MODE) {
						JSONObject jo = null;
						try {
							jo = new JSONObject(tagMessageEntity.getContent());
							// Only content with a link or content URL opens the detail screen,
							// which receives the raw JSON string; other system messages do nothing
							// on click.
							if (jo.has("linkUrl")
									|| jo.has("contentUrl")) {
								Intent intent = new Intent(context,
										SystemMessageActivity.class);
								intent.putExtra("mMessageContent",
										tagMessageEntity.getContent());
								context.startActivity(intent);// 进入详情界面
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		// The mode is fixed for the adapter's lifetime, so recycled rows never need this listener
		// cleared.
		if (mode != SYSTEMBOX_MODE) {
			// 设置消息框的长点击删除事件
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// 长点击时，弹出删除对话框询问用户是否真的要删除此任务
					final MessageEntity tagMessageEntity = (MessageEntity) v
							.getTag(R.id.tag_two);
					ConfirmationDialog dialog = new ConfirmationDialog(context);
					dialog.setContentText("你确定要删除该条消息吗?");
					dialog.setOnButtonClickListener(new ConfirmationDialog.OnButtonClickListener() {
						
						@Override
						public void onConfirmationClick() {
							// 发送
							List<String> msgIdList = new ArrayList<String>();
							// Only this message's id goes into the list sent for deletion, and the
							// outcome is reported through the adapter's Handler.
							msgIdList.add(tagMessageEntity.getMsgId());
							MessageBoxRequestUtil.delUserMessageList(
									msgIdList, handler);
						}
						
						// Cancelling only closes the dialog; nothing is sent.
						@Override
						public void onCanelClick() {
							
						}
					});
					dialog.show();
					// Returning true consumes the long press, so the click handler does not
					// also run when the finger is lifted.
					return true;
				}
			});
		}

		return convertView;
	}

	private class MessageViewHolder {
		ImageView imageView;
		TextView titleView;
		TextView detailView;
		TextView timeView;
	}

}
