/*
 * Binds a list of ChatMsgEntity messages to chat rows, where every row is inflated from one layout
 * holding both a left bubble for incoming messages and a right bubble for outgoing ones. getView
 * shows one half and the optional time header, then setLayout fills that half by message type: 2
 * is voice, 1 is image, 3 is location, and any other value is text. All voice rows share a single
 * MediaPlayer field, along with references to the playing row's animation and view, so starting
 * one clip stops the previous row's animation. Long presses open ChatItemLongClickListener's
 * dialog, which can delete a message from the database and the shared list, or copy its text. Both
 * the activity and the context must be ChatActivity instances, because they are cast to it for
 * image zoom and database access.
 */
package com.zalnetia.weile.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.ChatActivity;
import com.zalnetia.weile.activity.ChatLocation;
import com.zalnetia.weile.activity.FriendDetail;
import com.zalnetia.weile.db.DataHelper;
import com.zalnetia.weile.entity.ChatMsgEntity;
import com.zalnetia.weile.entity.UserMsgListEntity;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.utils.ExpressionUtil;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.DiffUtil;

import java.io.IOException;
import java.util.List;

/**
 * 
 * 聊天对话适配器
 * 
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	/**
	 * getItemViewType maps getIsComMeg true to IMVT_COM_MSG (0) and false to IMVT_TO_MSG (1);
	 * getViewTypeCount returns 2 to match these two values.
	 */
	public static interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	/**
	 * The caller's list is stored by reference, not copied, so the long-press delete removes items
	 * from that same list before calling notifyDataSetChanged.
	 */
	private List<ChatMsgEntity> coll; // 消息内容集合
	/**
	 * Reference time in seconds for DiffUtil.dateDiff2; it is set only in the constructor, so
	 * every header is measured against the moment the adapter was built.
	 */
	private long now;

	private LayoutInflater mInflater;
	private String user_id;

	// 多媒体

	private MediaPlayer mp; // 音频播放器

	/**
	 * current_anim and current_view belong to the row whose clip was started last; index_anim and
	 * index_view keep a copy of them while that row is being stopped.
	 */
	private AnimationDrawable current_anim, index_anim;

	private View current_view, index_view;

	private Context ctx;

	private Activity activity;

	/**
	 * user_id is what the incoming avatar's click passes to FriendDetail as "userDomain_id"; the
	 * player is created here so the first voice tap finds a non-null mp.
	 */
	public ChatMsgViewAdapter(Activity activity, Context context, List<ChatMsgEntity> coll, String user_id) {
		this.activity = activity;
		this.ctx = context;
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
		this.user_id = user_id;
		this.mp = new MediaPlayer();
		now = System.currentTimeMillis() / 1000;
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	// 获取子项类型

	@Override
	public int getItemViewType(int position) {
		ChatMsgEntity entity = coll.get(position);
		return entity.getIsComMeg() ? IMsgViewType.IMVT_COM_MSG : IMsgViewType.IMVT_TO_MSG;
	}

	// 返回list的项的类型个数
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public static class ViewHolder {

		public TextView tvSendTime;

		public RelativeLayout left_layout;
		public TextView left_tvContent;
		public TextView left_tvRecordTime;
		public ImageView left_iv_image;
		public ImageView left_userhead;
		public ImageView left_voice;
		public FrameLayout left_location_layout;
		public TextView left_tv_location;

		public RelativeLayout right_layout;
		public TextView right_tvContent;
		public TextView right_tvRecordTime;

		public ImageView right_iv_image;
		public ImageView right_userhead;
		public ImageView right_voice;
		public FrameLayout right_location_layout;
		public TextView right_tv_location;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		ChatMsgEntity entity = coll.get(position);

		// 获取相邻两项的消息时间差 ->加入时间
		long time = 80000L;
		// The first row gets 80000, which is above the 50000 threshold below, so it always shows a
		// time header; other rows use the date gap to the previous message.
		if (position == 0) {
			time = 80000L;
		} else {
			ChatMsgEntity entity_befor = coll.get(position - 1);
			// getDate is divided by 1000 before it is compared with now in seconds, so the gap is
			// in milliseconds and 50000 means 50 seconds. For example, dates 1,000,000 and
			// 1,060,000 give 60000, and the header is shown.
			time = entity.getDate() - entity_befor.getDate();
			if (entity.getName().equals(entity_befor.getName())) {

			} else {

			}
		}

		boolean isComMsg = entity.getIsComMeg();
		int type = entity.getMsgType(); // 获取消息类别
		// Holder pattern: findViewById runs only when a row is first inflated, and recycled rows
		// read the cached views back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.chatting_item_msg_text, null);
			viewHolder = new ViewHolder();
			// 共有控件
			viewHolder.left_layout = (RelativeLayout) convertView.findViewById(R.id.left_layout);
			viewHolder.right_layout = (RelativeLayout) convertView.findViewById(R.id.right_layout);
			viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);

			// 左侧布局控件
			viewHolder.left_tvContent = (TextView) convertView.findViewById(R.id.left_tv_chatcontent);
			viewHolder.left_tvRecordTime = (TextView) convertView.findViewById(R.id.left_tv_recordTime);
			viewHolder.left_iv_image = (ImageView) convertView.findViewById(R.id.left_iv_sendImage);
			viewHolder.left_userhead = (ImageView) convertView.findViewById(R.id.left_iv_userhead);
			viewHolder.left_voice = (ImageView) convertView.findViewById(R.id.left_iv_voice);
			viewHolder.left_location_layout = (FrameLayout) convertView.findViewById(R.id.left_location_layout);
			viewHolder.left_tv_location = (TextView) convertView.findViewById(R.id.left_tv_location);
			// 右侧布局控件
			viewHolder.right_tvContent = (TextView) convertView.findViewById(R.id.right_tv_chatcontent);
			viewHolder.right_tvRecordTime = (TextView) convertView.findViewById(R.id.right_tv_recordTime);
			viewHolder.right_iv_image = (ImageView) convertView.findViewById(R.id.right_iv_sendImage);
			viewHolder.right_userhead = (ImageView) convertView.findViewById(R.id.right_iv_userhead);
			viewHolder.right_voice = (ImageView) convertView.findViewById(R.id.right_iv_voice);
			viewHolder.right_location_layout = (FrameLayout) convertView.findViewById(R.id.right_location_layout);
			viewHolder.right_tv_location = (TextView) convertView.findViewById(R.id.right_tv_location);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (time > 50000) {
			viewHolder.tvSendTime.setVisibility(View.VISIBLE);
			long data = Long.valueOf(entity.getDate());
			// 对时间字符串进行格式化
			viewHolder.tvSendTime.setText(DiffUtil.dateDiff2(now, data / 1000, String.valueOf(entity.getDate())));
		} else {
			viewHolder.tvSendTime.setVisibility(View.GONE);
		}

		// Incoming message: the avatar is the current chat partner's image rounded with radius 12,
		// or default_avatar when that image is null.
		if (isComMsg) {
			// 对方消息UI布局
			viewHolder.left_layout.setVisibility(View.VISIBLE);
			viewHolder.right_layout.setVisibility(View.GONE);
			// 设置对方消息头像
			if (UserInfoManager.getUserInfo().nowChatUser_headImage != null) { // 判空
				viewHolder.left_userhead.setImageBitmap(ImageUtil.toRoundCorner(UserInfoManager.getUserInfo().nowChatUser_headImage, 12));
			} else {
				viewHolder.left_userhead.setImageResource(R.drawable.default_avatar);
			}

			viewHolder.left_userhead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 进入好友信息
					Intent intent = new Intent(activity, FriendDetail.class);
					intent.putExtra("userDomain_id", user_id);
					activity.startActivity(intent);

				}
			});

			setLayout(viewHolder.left_tvContent, viewHolder.left_tvRecordTime, viewHolder.left_iv_image, viewHolder.left_voice,
					viewHolder.left_location_layout, viewHolder.left_tv_location, type, entity, ctx, coll, position);
		} else {
			viewHolder.left_layout.setVisibility(View.GONE);
			viewHolder.right_layout.setVisibility(View.VISIBLE);
			// 对自己消息UI布局
			if (UserInfoManager.getUserInfo().user_sex == 0) {
				YdhImageView yh = new YdhImageView(viewHolder.right_userhead, R.drawable.default_male);
				if (UserInfoManager.getUserInfo().user_image_mid_url != null) {
					yh.getRoundCornerImage(UserInfoManager.getUserInfo().user_image_mid_url);
				}
			} else {
				YdhImageView yh = new YdhImageView(viewHolder.right_userhead, R.drawable.default_female);
				if (UserInfoManager.getUserInfo().user_image_mid_url != null) {
					yh.getRoundCornerImage(UserInfoManager.getUserInfo().user_image_mid_url);
				}
			}

			viewHolder.right_userhead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			setLayout(viewHolder.right_tvContent, viewHolder.right_tvRecordTime, viewHolder.right_iv_image, viewHolder.right_voice,
					viewHolder.right_location_layout, viewHolder.right_tv_location, type, entity, ctx, coll, position);
		}
		return convertView;
	}

	/**
	 * 停止播放
	 */
	public void stopVoice() {
		// Acts only while a clip is playing. It stops that row's animation, makes the row tappable
		// again (taps disable it), and releases and nulls the player, so the next voice tap has to
		// build a new one.
		if (mp != null && mp.isPlaying()) {
			index_anim = current_anim; // 保存状态
			index_view = current_view;
			if (index_anim != null)
				index_anim.stop();
			if (index_view != null)
				index_view.setClickable(true);
			mp.release();
			mp = null;
		}
	}

	/**
	 * 界面关闭时释放播放器: stops a playing voice and frees the player.
	 */
	public void release() {
		// An idle player is released directly, and a playing one goes through stopVoice. mp ends
		// up null either way, so calling this twice does nothing the second time.
		if (mp != null) {
			if (mp.isPlaying()) {
				stopVoice();
			} else {
				mp.release();
			}
			mp = null;
		}
	}

	/**
	 * 设置消息布局内容
	 * 
	 * @param tvContent
	 * @param iv_image
	 * @param type
	 * @param entity
	 */
	public void setLayout(TextView tvContent, TextView tvRecordTime, ImageView iv_image, ImageView iv_voice, FrameLayout location_layout,
			TextView tv_location, int type, ChatMsgEntity entity, Context context, List<ChatMsgEntity> list, int position) {

		// 判断消息类型，设置隐藏项
		if (type == 2) {
			// Voice message: only the duration label and the voice icon stay visible.
			iv_image.setVisibility(View.GONE);
			tvContent.setVisibility(View.GONE);
			location_layout.setVisibility(View.GONE);
			tvRecordTime.setVisibility(View.VISIBLE);
			iv_voice.setVisibility(View.VISIBLE);

			// 长按
			iv_voice.setOnLongClickListener(new ChatItemLongClickListener(context, list, position));
			// The duration is stored in milliseconds and shown as whole seconds by integer
			// division, for example 12500 becomes "12'".
			tvRecordTime.setText(entity.getDuration() / 1000 + "'");
			// Each bound row gets its own three-frame looping animation (500 ms per frame). The
			// click and completion listeners capture it, so they start and stop this row's icon.
			final AnimationDrawable anim = new AnimationDrawable();
			// 播放动画
			anim.addFrame(ctx.getResources().getDrawable(R.drawable.chatfrom_voice_playing_f1), 500);
			anim.addFrame(ctx.getResources().getDrawable(R.drawable.chatfrom_voice_playing_f2), 500);
			anim.addFrame(ctx.getResources().getDrawable(R.drawable.chatfrom_voice_playing_f3), 500);
			anim.setOneShot(false);
			iv_voice.setImageDrawable(anim);
			// The tag carries the entity so the click handler can read its recording path from the
			// view it receives.
			iv_voice.setTag(entity);
			iv_voice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// The icon is disabled while its clip loads and plays. It is enabled again on
					// completion, on an IOException, or when another row or stopVoice takes over.
					v.setClickable(false);
					try {
						String path = ((ChatMsgEntity) v.getTag()).getRecordName();
						// Another row is playing: stop its animation and make it clickable again.
						// Either way the player is replaced with a fresh one before loading this
						// file.
						if (mp != null && mp.isPlaying()) {// 变换item播放
							index_anim = current_anim;
							index_view = current_view;
							index_anim.stop();
							index_view.setClickable(true);
						}
						if (mp != null)
							mp.release();
						mp = new MediaPlayer();
						// This row is recorded as the current one before loading, so a later tap
						// on another row, or stopVoice, can stop this animation.
						current_anim = anim;
						current_view = v;
						mp.setDataSource(path);
						mp.prepare();
					} catch (IOException e) {
						// Only IOException from setDataSource or prepare is handled here; the
						// half-built player is released and nulled and the icon becomes tappable
						// again.
						e.printStackTrace();
						mp.release();
						mp = null;
						v.setClickable(true);
						return;
					}
					mp.start();
					// The parameter mp shadows the field. Completion only stops this row's
					// animation and re-enables it, and it leaves the player unreleased for the
					// next tap to replace.
					mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							anim.stop();
							v.setClickable(true);
						}
					});
					anim.start();

				}
			});
		} else if (type == 1) {
			// Image message: getBitmap holds a file path that is decoded here for the thumbnail.
			tvContent.setVisibility(View.GONE);
			iv_image.setVisibility(View.VISIBLE);
			tvRecordTime.setVisibility(View.GONE);
			location_layout.setVisibility(View.GONE);
			iv_voice.setVisibility(View.GONE);
			iv_image.setOnLongClickListener(new ChatItemLongClickListener(context, list, position));
			Bitmap bitmap = BitmapFactory.decodeFile(entity.getBitmap());
			iv_image.setImageBitmap(bitmap);
			// The path is kept in the tag so the click decodes the file again and passes the
			// bitmap to ChatActivity.showZoomImage.
			iv_image.setTag(entity.getBitmap());
			iv_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) { // 显示原图
					String bitmapStr = (String) v.getTag();
					Bitmap bitmap = BitmapFactory.decodeFile(bitmapStr);
					((ChatActivity) activity).showZoomImage(bitmap);
				}
			});

		} else if (type == 3) {
			// Location message: the text has the form "lat,lon,desc" followed by one final
			// character, which both parsers below drop.
			tvRecordTime.setVisibility(View.GONE);
			iv_image.setVisibility(View.GONE);
			tvContent.setVisibility(View.GONE);
			location_layout.setVisibility(View.VISIBLE);
			iv_voice.setVisibility(View.GONE);
			location_layout.setOnLongClickListener(new ChatItemLongClickListener(context, list, position));
			// The label is the text after the last comma without its final character, for example
			// "30.5,114.3,Park#" shows "Park". When the description contains commas, only its last
			// segment appears here.
			String location = entity.getText().substring(entity.getText().lastIndexOf(",") + 1, entity.getText().length() - 1);
			tv_location.setText(location);
			location_layout.setTag(entity.getText());
			location_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) { // 根据坐标和标志，查看位置
					String str = (String) v.getTag();
					// Latitude is everything before the first comma; longitude is between the
					// first and second comma.
					String lat = str.substring(0, str.indexOf(","));
					// For "30.5,114.3,Park#", the first comma is at 4, so lat is "30.5". lonEnd is
					// 10, so lon is "114.3", and desc runs from 11 to length minus 1, giving
					// "Park".
					int lonEnd = str.indexOf(",", str.indexOf(",") + 1);
					String lon = str.substring(str.indexOf(",") + 1, lonEnd);
					String desc = str.substring(lonEnd + 1, str.length() - 1);
					Intent intent = new Intent(activity, ChatLocation.class);
					intent.putExtra("lat", Double.parseDouble(lat));
					intent.putExtra("lon", Double.parseDouble(lon));
					intent.putExtra("desc", desc);
					activity.startActivity(intent);
				}
			});

		} else {
			// Text is the fallback for every type other than 1, 2 and 3.
			tvRecordTime.setVisibility(View.GONE);
			iv_image.setVisibility(View.GONE);
			tvContent.setVisibility(View.VISIBLE); // 文本
			location_layout.setVisibility(View.GONE);
			iv_voice.setVisibility(View.GONE);
			tvContent.setOnLongClickListener(new ChatItemLongClickListener(context, list, position));
			// 将text 里面的标志替换为图片

			String str = entity.getText();
			// Matches emoticon codes of "/f", three or more digits and "/", such as "/f001/".
			// ExpressionUtil replaces each match with its image.
			String zhengze = "/f[0-9]{3,}+/";
			// 对spanableString进行正则判断，如果符合要求，则以表情图片代替

			try {
				// Null, empty or whitespace-only text is shown as an empty string, and the span
				// conversion is skipped.
				if (!TextUtils.isEmpty(str) && !str.trim().equals("")) {
					SpannableString spannableString = ExpressionUtil.getExpressionString(ctx, str, zhengze);
					tvContent.setText(spannableString);
				} else {
					tvContent.setText("");
				}
			} catch (Exception e) {
				// Conversion errors are only printed and are not rethrown.
				e.printStackTrace();
			}
		}

	}

	// 长按功能按钮点击事件
	private class ChatItemLongClickListener implements View.OnLongClickListener {
		/**
		 * The position is captured at bind time. Because notifyDataSetChanged rebinds the rows,
		 * each listener is recreated with the current index after a deletion.
		 */
		private Context context;
		private int position;
		private List<ChatMsgEntity> list;

		ChatItemLongClickListener(Context context, List<ChatMsgEntity> list, int position) {
			this.context = context;
			this.position = position;
			this.list = list;
		}

		@Override
		public boolean onLongClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// 默认显示
			String[] dialogArrays = { "删除消息" };
			// "删除消息" (delete) is always offered. "复制内容" (copy) is added only for type 0, even
			// though setLayout also renders other unknown types as text.
			if (list != null && position < list.size()) {
				ChatMsgEntity selectEntity = list.get(position);
				if (selectEntity.getMsgType() == 0) {
					dialogArrays = new String[] { "删除消息", "复制内容" };
				}
			}

			builder.setItems(dialogArrays, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// 删除消息
						DataHelper dbHelper = ((ChatActivity) ctx).chatDb;
						DataHelper MsgdbHelper = ((ChatActivity) ctx).msgListDb;
						// The message is removed from the chat database under the current chat
						// user, and the list and summary are changed only if that succeeds.
						boolean isdel = dbHelper.delInfo(
								list.get(position), UserInfoManager.getUserInfo().current_chatUser);//当前聊天的用户
						if (isdel) {
							// When the newest message is deleted, the conversation summary moves
							// to the previous message, with a placeholder label for image,
							// location or voice. If it was the only message, the conversation
							// entry is removed by the message's name.
							if (position == list.size() - 1) { // 删除最后一条时更新消息列表
								if (list.size() > 1) {
									ChatMsgEntity entity = list.get(position - 1);
									UserMsgListEntity ume = UserInfoManager.getUserMsgbyName(UserInfoManager.getUserInfo().current_chatUser);// 当前用户
									if (entity.getMsgType() == 1) {
										if (ume != null)
											ume.updata2("[图片]", entity.getDate(), entity.getIsComMeg());

									} else if (entity.getMsgType() == 3) {
										if (ume != null)
											ume.updata2("[位置消息]", entity.getDate(), entity.getIsComMeg());

									} else if (entity.getMsgType() == 2) {
										if (ume != null)
											ume.updata2("[语音]", entity.getDate(), entity.getIsComMeg());

									} else {
										if (ume != null)
											ume.updata2(entity.getText(), entity.getDate(), entity.getIsComMeg());

									}
									// 更新消息界面
									if (ume != null)
										MsgdbHelper.updateMsg2(ume);

								} else {// 消息界面删除该条消息
									MsgdbHelper.DelUserMsgListItem(list.get(position).getName());
								}
							}
							// Removal from the list comes after the database steps because they
							// still read list.get(position) and list.get(position - 1).
							list.remove(position);
							notifyDataSetChanged();
						} else {
							Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
						}
						break;
					case 1:
						// 复制文本
						ChatMsgEntity selectEntity = list.get(position);
						// Copies the message text through TelephoneUtil and confirms with a toast.
						com.zalnetia.weile.utils.system.TelephoneUtil.copy(selectEntity.getText(), context);
						Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
				}
			});
			builder.create().show();

			// Returning true consumes the long press, so the view's click listener does not run
			// when the finger lifts.
			return true;
		}

	}
}
