/*
 * Renders the conversation list: each IM_MessageListItem fills a recycled row with a relative
 * time, a name and avatar, a one-line preview chosen by the item's code and message type, and an
 * unread badge. Discussion items (code 30110001) take their name and picture from the discussion
 * map held by UserInfoManager; other items use the friend remark name and branch on
 * friend-request, system-message and plain-message codes. The reply button accepts a friend
 * request through IMRequestHelper, and its Handler rewrites the item as answered, saves it with
 * MessageListDb and broadcasts UpdateMessageList.
 */
package com.zalnetia.weile.adapter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.IM_DiscussionItem;
import com.zalnetia.weile.entity.IM_Friend;
import com.zalnetia.weile.entity.IM_MessageListItem;
import com.zalnetia.weile.im.IMRequestHelper;
import com.zalnetia.weile.im.storage.MessageListDb;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.service.ChatNotifier;
import com.zalnetia.weile.utils.system.DiffUtil;
import com.zalnetia.weile.utils.ExpressionUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.WeileLoadingDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Title: MessageListAdapter
 * </p>
 *
 * <p>
 * Description: 消息列表适配器
 * </p>
 */
public class MessageListAdapter extends NullSafeBaseAdapter {
	
	private boolean groupMode = false;

	private Context context;
	private List<IM_MessageListItem> items;
	/**
	 * Refreshed on every getView call with the current time in seconds; it carries no state
	 * between rows.
	 */
	private long currentTimeSec;

	public MessageListAdapter(Context context, List<IM_MessageListItem> items, boolean isgroup) {
		this.context = context;
		this.items = items;
		groupMode = isgroup;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final IM_MessageListItem item = items.get(position);
		MessageViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.msg_item, null);
			holder = new MessageViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.user_image);
			holder.nameText = (TextView) convertView.findViewById(R.id.user_name);
			holder.msgText = (TextView) convertView.findViewById(R.id.user_msg);
			holder.dateText = (TextView) convertView.findViewById(R.id.user_date);
			holder.countText = (TextView) convertView.findViewById(R.id.user_msg_num);
			holder.directionIcon = (ImageView) convertView.findViewById(R.id.in_or_out);
			holder.replyButton = (TextView) convertView.findViewById(R.id.btn_receivefriend);
			holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.rl_main);
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}
		
		currentTimeSec = System.currentTimeMillis() / 1000;
		// getTime is treated as milliseconds and divided by 1000 to match currentTimeSec, e.g.
		// 5000 becomes 5, while the raw value is also passed as text to DiffUtil.dateDiff2.
		long messageSec = Long.valueOf(item.getTime());
		holder.dateText.setText(DiffUtil.dateDiff2(currentTimeSec, messageSec / 1000,
				String.valueOf(item.getTime())));
		
		//讨论组消息
		if (item.getCode().equals("30110001")) {
			// Each branch sets the reply button and badge visibility itself, because a recycled
			// row may still show them from a friend-request item.
			holder.replyButton.setVisibility(View.GONE);
			// A discussion missing from discussion_map, or one without a group name, falls back to
			// the generic label; a missing entry or bitmap gets the default group icon.
			if( null!=UserInfoManager.getUserInfo().discussion_map.get(item.getSourceFromId())){
				IM_DiscussionItem imDiscussionItem = UserInfoManager.getUserInfo().discussion_map.get(item.getSourceFromId());
				String groupName = imDiscussionItem.getGroupName();
				if(!TextUtils.isEmpty(groupName)){
					holder.nameText.setText(groupName);
				}else{
					holder.nameText.setText("讨论组消息");
				}
				
				Bitmap groupImage = imDiscussionItem.getImage();
				if(groupImage!=null){
					holder.avatar.setImageBitmap(groupImage);
				}else{
					holder.avatar.setImageResource(R.drawable.leyou_btn_circle_group_create);
				}
			}else{
				holder.nameText.setText("讨论组消息");
				holder.avatar.setImageResource(R.drawable.leyou_btn_circle_group_create);
			}
			
			if(item.getMessageType()==1){//文字消息
				try { 
					JSONObject object = new JSONObject(item.getContent());
					// Content is JSON with a msg field; the preview is prefixed with the sender
					// nickname, and emoticon codes matching the pattern, such as /w123/, are
					// handed to ExpressionUtil for the styled text.
					String msg = item.getNickName()+" : "+object.getString("msg");
					if(!TextUtils.isEmpty(msg)&&!msg.trim().equals("")){
						SpannableString spanText = ExpressionUtil.getExpressionString(context,
										msg,"/w[0-9]{3,}+/",2);
						holder.msgText.setText(spanText);
					}else{
						holder.msgText.setText("");
					}
					
				} catch (JSONException e) {
					e.printStackTrace(); 
					// If the content is not JSON, the raw content is shown without the nickname
					// prefix.
					String msg = item.getContent();
					holder.msgText.setText(msg);
				}
				
			}else if(item.getMessageType()==2){//表情消息
				holder.msgText.setText(item.getNickName()+" : [表情]");
				
			}else if(item.getMessageType()==3){//图片消息
				holder.msgText.setText(item.getNickName()+" : [图片]");
				
			}else if(item.getMessageType()==4){//语音消息
				holder.msgText.setText(item.getNickName()+" : [语音]");
				
			}else if(item.getMessageType()==5){//位置消息
				holder.msgText.setText(item.getNickName()+" : [位置]");
				
			}
			
			// A positive count shows the number, e.g. 3 shows "3"; zero or less hides the badge
			// and resets its text to "0".
			if (item.getCount() > 0) {
				holder.countText.setText(item.getCount() + "");
				holder.countText.setVisibility(View.VISIBLE);
			} else {
				holder.countText.setText("0");
				holder.countText.setVisibility(View.GONE);
			}
		}else{
			//设置用户头像
			ImageLoaderHelper.displayStyledImage(item.getHeadUrl(), holder.avatar, 
					R.drawable.default_male, ImageLoaderHelper.DisplayStyle.CircleBitmap);
			//普通消息或好友请求
			if( null!=UserInfoManager.getUserInfo().friendList_map.get(item.getSourceFromId())){
				// A friend's remark name, when set, wins over the nickname carried in the message;
				// senders not in friendList_map show the nickname.
				IM_Friend imFriend = UserInfoManager.getUserInfo().friendList_map.get(item.getSourceFromId());
				if(!TextUtils.isEmpty(imFriend.getMemberRemarkname())){
					holder.nameText.setText(imFriend.getMemberRemarkname());
				}else{
					holder.nameText.setText(item.getNickName());
				}
			}else{
				holder.nameText.setText(item.getNickName());
			}
			
			// The badge is set here for every non-group item; the answered-request branches below
			// hide it again.
			if (item.getCount() > 0) {
				holder.countText.setText(item.getCount() + "");
				holder.countText.setVisibility(View.VISIBLE);
			} else {
				holder.countText.setText("0");
				holder.countText.setVisibility(View.GONE);
			}
			
			//好友请求
			if (item.getCode().equals("11110001")) {
				try {
					// Friend request: the preview is the attached msg, or the default request
					// label when msg is missing or empty, and the reply button is shown so the
					// user can accept.
					JSONObject json = new JSONObject(item.getContent());
					 
					if (json.has("msg")) {
						if(!TextUtils.isEmpty(json.getString("msg"))){
							holder.msgText.setText(json.getString("msg"));
						}else{
							holder.msgText.setText("好友请求");
						}
						
					}else{
						holder.msgText.setText("好友请求");
					}
					
					holder.replyButton.setVisibility(View.VISIBLE);
					if (item.getCount() > 0) {
						holder.countText.setText(item.getCount() + "");
						holder.countText.setVisibility(View.VISIBLE);
					} else {
						holder.countText.setText("0");
						holder.countText.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Unparseable content still gets the default label and the reply button, but
					// the badge keeps the value set above.
					holder.msgText.setText("好友请求");
					holder.replyButton.setVisibility(View.VISIBLE);
				}

			}else if(item.getCode().equals("10000006")){//已应答的好友请求
				try {
					// A request this user already answered: result 2 gives the refused text and 0
					// the accepted text, both naming the requester. The button and badge are
					// hidden first, so they stay hidden even if parsing fails.
					holder.replyButton.setVisibility(View.GONE);
					holder.countText.setVisibility(View.GONE);
					JSONObject json = new JSONObject(item.getContent());
					int result = json.getInt("result");
					if (result == 2) {// 不同意
						holder.msgText.setText("您已拒绝了" + item.getNickName() + "的好友请求");
					} else if (result == 0) {// 同意
						holder.msgText.setText("您已同意了" + item.getNickName() + "的好友请求");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (item.getCode().equals("11110002")) {//对方对好友请求的应答
				try {
					// The other side's answer to this user's request: 0 agreed, 1 added directly,
					// 2 refused, with the attached msg shown when present.
					holder.replyButton.setVisibility(View.GONE);
					holder.countText.setVisibility(View.GONE);
					JSONObject json = new JSONObject(item.getContent());
					int result = json.getInt("result");
					if (result == 0) {// 同意
						holder.msgText.setText("同意了您的好友请求");
					} else if (result == 1) {// 直接添加成功
						holder.msgText.setText("您已经和" + item.getNickName() + "成为好友");
					} else if (result == 2) {// 拒绝
						if (json.has("msg")) {
							holder.msgText.setText("拒绝了好友请求，附带消息: "+json.getString("msg"));
						}else{
							holder.msgText.setText("拒绝了您的好友请求");
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(item.getCode().equals("01111201")
					||item.getCode().equals("01101201")){
				try {
					// System messages use a fixed name and icon, replacing the avatar loaded
					// above. The preview falls back from content to linkUrl to contentUrl; if none
					// exists, getString throws and the badge is left as it was.
					holder.replyButton.setVisibility(View.GONE);
					holder.nameText.setText("系统消息");
					holder.avatar.setImageResource(R.drawable.leyou_btn_sys_msg);
					JSONObject json = new JSONObject(item.getContent());
					if (json.has("content")) {
						holder.msgText.setText(json.getString("content"));
					}else if(json.has("linkUrl")){
						holder.msgText.setText(json.getString("linkUrl"));
					}else{
						holder.msgText.setText(json.getString("contentUrl"));
					}
					if (item.getCount() > 0) {
						holder.countText.setText(item.getCount() + "");
						holder.countText.setVisibility(View.VISIBLE);
					} else {
						holder.countText.setText("0");
						holder.countText.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// Plain messages get no reply button, and unlike the discussion branch their
				// preview has no nickname prefix.
				holder.replyButton.setVisibility(View.GONE);
				//文字消息
				if(item.getMessageType()==1){//文字消息
					try { 
						JSONObject object = new JSONObject(item.getContent());
						String msg = object.getString("msg");
						if(!TextUtils.isEmpty(msg)&&!msg.trim().equals("")){
							SpannableString spanText = ExpressionUtil.getExpressionString(context,
											msg,"/w[0-9]{3,}+/",2);
							holder.msgText.setText(spanText);
						}else{
							holder.msgText.setText("");
						}
						
					} catch (JSONException e) {
						e.printStackTrace(); 
						String msg = item.getContent();
						holder.msgText.setText(msg);
					}
					
				}else if(item.getMessageType()==2){//表情消息
					holder.msgText.setText("[表情]");
					
				}else if(item.getMessageType()==3){//图片消息
					holder.msgText.setText("[图片]");
					
				}else if(item.getMessageType()==4){//语音消息
					holder.msgText.setText("[语音]");
					
				}else if(item.getMessageType()==5){//位置消息
					holder.msgText.setText("[位置]");
					
				}
			}
		}
		
		
		
		// The listener is reset on every bind so it captures this row's item, not the one a
		// recycled view was first bound to.
		holder.replyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before sending, the chat notification is cleared and the unread total is
				// decremented and clamped, e.g. 0 becomes -1 and then 0; UpdateNoReadChatMsgNum is
				// then broadcast.
				NotificationManager  mNotificationManager = (NotificationManager) 
						context.getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(ChatNotifier.NOTIFICATION_ID);
				//通知未读信息数
				UserInfoManager.getUserInfo().noReadMsg_num --;
				
				UserInfoManager.getUserInfo().noReadMsg_num = Math.max(0,
						UserInfoManager.getUserInfo().noReadMsg_num);
				context.sendBroadcast(new Intent("com.zalnetia.weile.UpdateNoReadChatMsgNum"));
				/*处理好友请求*/
				final WeileLoadingDialog mWeileLoadingDialog= new WeileLoadingDialog(context, "正在发送应答消息");
				// The dialog stays up until the handler gets 503 or 504. The request carries this
				// item's sid and the current memberId. The Handler is created inside onClick on
				// the UI thread, so handleMessage runs there too.
				mWeileLoadingDialog.show(); 
				IMRequestHelper.replyFriendRequest(item.getSid(), 
						UserInfoManager.getUserInfo().memberId, 0, null, null, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 503: //同意
							// On success the item becomes a 10000006 item with "result" 0. On the
							// next bind it then shows the accepted text and the reply button is
							// hidden.
							item.setCode("10000006");
							// The content JSON gains result 0; if it does not parse, the code and
							// type still change and the old content is kept.
							item.setMessageType(Integer.parseInt("1"));
							try {
								JSONObject object = new JSONObject(item.getContent());
								object.put("result", 0);
								item.setContent(object.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							} 
							// The rewritten item is stored through MessageListDb.addCount with 0,
							// and UpdateMessageList is broadcast before the dialog closes.
							MessageListDb.addCount(item,0);
							context.sendBroadcast(new Intent("com.zalnetia.weile.UpdateMessageList"));
							mWeileLoadingDialog.dismiss();
							break;
							
						case 504:
							mWeileLoadingDialog.dismiss();
							MyToast.showToast(context, "请求失败");
							break;
						default:
							break;
						}
						
						// Runs after every message, failures and unknown codes included, so this
						// conversation's stored count is zeroed whatever the outcome.
						MessageListDb.setCount(item.getSourceFromId(),0);
						
						
						super.handleMessage(msg);
					};
				});
			
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's child views on the row's tag, so rebinding a recycled row skips
	 * findViewById.
	 */
	private class MessageViewHolder {
		public ImageView avatar;
		public TextView nameText;
		public TextView msgText;
		public TextView dateText;
		public TextView countText;
		public ImageView directionIcon;
		public TextView replyButton;
		public RelativeLayout mainLayout;
	}
}
