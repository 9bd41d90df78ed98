/*
 * Shows incoming friend requests, one row per request, with avatar, name, verification message and
 * controls chosen by the request's status. Pending rows (status 0) get accept and ignore buttons;
 * these call XmppConnectionManager, record the new status through UserInfoManager and update the
 * in-memory entity so the next bind shows the matching label. When a request has no image URL, the
 * name and avatar come from a shared cache or from getUserInfoAsynTask, which fetches the user's
 * vCard and fills that cache. A long press offers deleting one request or all of them from the
 * database and the list.
 */
package com.zalnetia.weile.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.AddFriend;
import com.zalnetia.weile.activity.AddFriendHint;
import com.zalnetia.weile.activity.SingleNearbyPeopleActivity;
import com.zalnetia.weile.db.DataHelper;
import com.zalnetia.weile.entity.FriendEntity;
import com.zalnetia.weile.entity.IM_Friend;
import com.zalnetia.weile.entity.FriendRequestEntity;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.utils.CollectionManager;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.XmppConnectionManager;

import java.util.ArrayList;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

public class FriendRequestAdapter extends BaseAdapter
{
	/**
	 * Rows are drawn in this list's order; click handlers change its entries' status and time and
	 * remove or clear entries.
	 */
	private ArrayList<FriendRequestEntity> list;
	/**
	 * Used to inflate rows, start activities and show toasts and dialogs; the add button casts it
	 * to AddFriend, so that branch needs an AddFriend activity as context.
	 */
	private Context context;
	
	
	public FriendRequestAdapter(Context context,ArrayList<FriendRequestEntity> list)
	{
		this.context=context;
		this.list=list;
		// Sorting happens only here; updateRequestList does not sort the list it receives.
		CollectionManager.sortFriendRequestsByTime(list);
		
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so they shift when an entry is removed.
		return position;
	}

	/**
	 * 更新请求添加好友列表
	 * */
	public void updateRequestList(final ArrayList<FriendRequestEntity> list)
	{
		// A null argument keeps the current list; nothing here calls notifyDataSetChanged, so the
		// caller must.
		if(list!=null)
		{
			this.list = list;
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Status picks the row layout: 0 pending with accept and ignore, 1 added, 2 failed, 3
		// waiting for verification, any other value the add button.
		final FriendRequestEntity fre=list.get(position);
		final int status=fre.getStatus();
		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(
					R.layout.friend_request_item, null);
			viewHolder = new ViewHolder();
			viewHolder.main_layout=(RelativeLayout)convertView.findViewById(R.id.item_layout);
			viewHolder.friend_hint_layout = (LinearLayout)convertView.findViewById(R.id.friend_hint_layout);
			viewHolder.friend_image = (ImageView)convertView.findViewById(R.id.friend_image);
			// Built once per row view and reused on recycling, with default_male as its fallback
			// image.
			viewHolder.iv_icon = new YdhImageView(viewHolder.friend_image,R.drawable.default_male);
			viewHolder.friend_username = (TextView)convertView.findViewById(R.id.friend_username);
			

			viewHolder.text = (TextView)convertView.findViewById(R.id.text);
			viewHolder.addHint = (TextView)convertView.findViewById(R.id.friend_hint);
			viewHolder.btn_yes = (Button)convertView.findViewById(R.id.btn_yes);
			viewHolder.btn_no = (Button)convertView.findViewById(R.id.btn_no);
			viewHolder.btn_add = (Button)convertView.findViewById(R.id.btn_add);
			convertView.setTag(viewHolder);

		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String small_url = fre.getImage_url();
		
		// Reset first so a recycled row does not keep the previous user's avatar while the new one
		// loads.
		viewHolder.iv_icon.setDefautlImage();
		// The async task compares this tag with its own user name, so a late result for an earlier
		// request does not overwrite a recycled row.
		viewHolder.friend_username.setTag(fre.getUser_name());
		if (small_url != null && !small_url.equals(""))
		{
			viewHolder.iv_icon.getRoundCornerImage(fre.getImage_url());
			viewHolder.friend_username.setText(fre.getUser_nickName());
		}else
		{
			 String uuidDomain=fre.getUser_name();
			 // Only names longer than 10 characters are looked up; empty or shorter names take
			 // neither path. The cache is keyed by the full user name and filled by
			 // getUserInfoAsynTask, so a cached user is not fetched again.
			 if(!TextUtils.isEmpty(uuidDomain)&&uuidDomain.length()>10)
			 {
				 FriendEntity friendEntity=UserInfoManager.getUserInfo().userFriendsTemp_Map.get(uuidDomain);
				 if(friendEntity!=null)
				 {
					 viewHolder.iv_icon.getRoundCornerImage(friendEntity.getUser_image_url());
					 viewHolder.friend_username.setText(friendEntity.getUser_name());
				 }else
				 {
					 new getUserInfoAsynTask(fre.getUser_name(),viewHolder.iv_icon,viewHolder.friend_username).execute();
				 }
			 }else if(!TextUtils.isEmpty(uuidDomain)&&uuidDomain.length()>10)
			 {
				 new getUserInfoAsynTask(fre.getUser_name(),viewHolder.iv_icon,viewHolder.friend_username).execute();
			 }
		}
		viewHolder.addHint.setText("验证:"+fre.getVerifyMsg());
		
		
		// Storing the entity under a keyed tag lets the click handler read the request bound to
		// the row at click time.
		viewHolder.friend_image.setTag(R.id.friends_quest_tag, fre);
		viewHolder.friend_image.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				FriendRequestEntity fre =(FriendRequestEntity)v.getTag(R.id.friends_quest_tag);
				Intent intent = new Intent(context,SingleNearbyPeopleActivity.class);
				intent.putExtra("userDomain_id",fre.getUser_name());
				intent.putExtra("distance", "-1");
				intent.putExtra("addFriendInfo",true);
				context.startActivity(intent);
			}
		});

		viewHolder.friend_hint_layout.setTag(fre);
		if (status==0)
		{
			viewHolder.text.setVisibility(View.GONE);
			viewHolder.addHint.setVisibility(View.VISIBLE);
			viewHolder.btn_add.setVisibility(View.GONE);
			viewHolder.btn_no.setVisibility(View.VISIBLE);
			viewHolder.btn_yes.setVisibility(View.VISIBLE);
			
			// The name must contain '@': the handler keeps the part before it as the id, e.g.
			// "abc@host" gives "abc", and with no '@' substring(0, -1) throws.
			viewHolder.btn_no.setTag(fre.getUser_name());
			viewHolder.btn_no.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String username=(String) v.getTag();
					String id=username.substring(0, username.indexOf("@"));
					try
					{
						XmppConnectionManager.nogressFriendRequest(id, null);
						// On ignore, status 2 is stored and mirrored in memory, then
						// notifyDataSetChanged redraws the row with the status-2 label. Any
						// exception leaves the status unchanged and shows a toast.
						UserInfoManager.updateFriendRequestStatus(username, 2, DateUtil.getCurrentTimeForLong());
						list.get(position).setStatus(2);
						list.get(position).setRequest_time(DateUtil.getCurrentTimeForLong());
						FriendRequestAdapter.this.notifyDataSetChanged();
					} catch (Exception e)
					{
						e.printStackTrace();
						Toast.makeText(context,"连接出错,请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			// Two keyed tags carry the user name and the holder, so the listener works on the
			// row's current views.
			viewHolder.btn_yes.setTag(R.id.tag_one,fre.getUser_name());
			viewHolder.btn_yes.setTag(R.id.tag_two,viewHolder);
			viewHolder.btn_yes.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					String username=(String) v.getTag(R.id.tag_one);
					String id=username.substring(0, username.indexOf("@"));
					ViewHolder viewHolder=(ViewHolder) v.getTag(R.id.tag_two);
					// Without a connection only a toast is shown and the status stays 0.
					if (XmppConnectionManager.getInstance().isConnect())
					{
						boolean add_sucess=false;
						try
						{
							XmppConnectionManager.agressFriendRequest(id);
							add_sucess=true;
						} catch (Exception e)
						{
							e.printStackTrace();
							Toast.makeText(context,"连接出错,请稍后重试", Toast.LENGTH_SHORT).show();
						}

						
						// The row's views are switched directly rather than through
						// notifyDataSetChanged; status 1 is stored and set in memory so later
						// binds show the same label.
						if (add_sucess)
						{
							viewHolder.text.setVisibility(View.VISIBLE);
							viewHolder.btn_no.setVisibility(View.GONE);
							viewHolder.btn_yes.setVisibility(View.GONE);
							viewHolder.addHint.setVisibility(View.GONE);
							viewHolder.text.setText("已添加");
							// The roster entry and the profile wait for the server's answers, so
							// they are done off the UI thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									XmppConnectionManager.addUserWithHint(XmppConnectionManager
											.getInstance().getConnection().getRoster(),
											id,null, "");
									try {
										VCard vcard = XmppConnectionManager.getUserInformation(username);
										String avatar = vcard.getAvatarHash();
										// An avatar hash that is not null, even an empty one, is
										// stored; a null one stores null. Any failure here is only
										// logged.
										if (avatar != null) {
											UserInfoManager.getUserInfo().friendList_map
													.put(username,new IM_Friend(username, vcard.getNickName(), avatar, null, true));
										} else {
											UserInfoManager.getUserInfo().friendList_map
													.put(username,new IM_Friend(username, vcard.getNickName(), null, null, true));
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).start();
							
							UserInfoManager.updateFriendRequestStatus(username, 1, DateUtil.getCurrentTimeForLong());
							list.get(position).setStatus(1);
							list.get(position).setRequest_time(DateUtil.getCurrentTimeForLong());
						}
					} else
					{
						Toast.makeText(context, R.string.no_network_text3,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			
		}else if(status==1)
		{
			viewHolder.text.setVisibility(View.VISIBLE);
			viewHolder.addHint.setVisibility(View.GONE);
			viewHolder.btn_no.setVisibility(View.GONE);
			viewHolder.btn_yes.setVisibility(View.GONE);
			viewHolder.btn_add.setVisibility(View.GONE);
			viewHolder.text.setText("已添加");
			
		}else if(status==2)
		{
			viewHolder.text.setVisibility(View.VISIBLE);
			viewHolder.addHint.setVisibility(View.GONE);
			viewHolder.btn_no.setVisibility(View.GONE);
			viewHolder.btn_yes.setVisibility(View.GONE);
			viewHolder.btn_add.setVisibility(View.GONE);
			viewHolder.text.setText("添加失败");
			
		}else if(status==3)
		{
			viewHolder.text.setVisibility(View.VISIBLE);
			viewHolder.addHint.setVisibility(View.GONE);
			viewHolder.btn_no.setVisibility(View.GONE);
			viewHolder.btn_yes.setVisibility(View.GONE);
			viewHolder.btn_add.setVisibility(View.GONE);
			viewHolder.text.setText("等待验证");
			
		} else
		{
			// Covers any status outside 0 to 3.
			viewHolder.text.setVisibility(View.GONE);
			viewHolder.addHint.setVisibility(View.GONE);
			viewHolder.btn_no.setVisibility(View.GONE);
			viewHolder.btn_yes.setVisibility(View.GONE);
			viewHolder.btn_add.setVisibility(View.VISIBLE);
			// The position is read back at click time to find the user to add.
			viewHolder.btn_add.setTag(position);
			viewHolder.btn_add.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					int ids = (Integer) v.getTag();
					
					String serchUserName = list.get(ids).getUser_name();

					// Opens AddFriendHint for that user with request code 2 on the AddFriend
					// activity.
					Intent intent = new Intent(context,
							AddFriendHint.class);

					intent.putExtra("userDomain_id", serchUserName);

					((AddFriend) context).startActivityForResult(
							intent, 2);
					
				}
			});
		}
		
		//解除某好友的验证信息
		viewHolder.main_layout.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				 String[] items = { "删除消息", "清空消息" };
				 builder.setItems(items, new DialogInterface.OnClickListener() {
					 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The helper opened here is closed after either menu choice.
						DataHelper dbHelper = XmppConnectionManager.creatMsgList();
						String username = list.get(position).getUser_name();
						String id=username.substring(0, username.indexOf("@"));
						
						// A request from someone who is not yet a friend is declined on the server
						// first; a failure is only logged and the deletion still goes ahead.
						boolean isFriend = UserInfoManager.judegeUserIsFriend(username);
						if(!isFriend) {
							try {
								XmppConnectionManager.nogressFriendRequest(id, null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Item 0 deletes this request; item 1 deletes every request from the
						// database and the list.
						if(which==0)
						{
							dbHelper.DelFriendRequest(username);
							// Removes by the position captured when the row was bound.
							list.remove(position);
						}else 
						{
							dbHelper.DelAllFriendRequest();
							list.clear();
						}
						dbHelper.Close();
						notifyDataSetChanged();
					}
				});
						
				AlertDialog create = builder.create();
				
				create.show();
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
		return convertView;
	}
	
	/**
	 * Fetches a user's vCard off the UI thread, then sets the name and avatar on the row if it
	 * still shows that user, and caches the result.
	 */
	class  getUserInfoAsynTask extends AsyncTask<Void, Void, Integer>
	{
		private String domain_id,id,image_url,sign="";
		private Drawable dr;
		private YdhImageView iv;
		private TextView tv;
		private String user_name;
		/**
		 * Stays 0 when the vCard has no sex field or the field is not a number.
		 */
		private int vcard_sex=0;
		private final int LOAD_FALL=0;
		private final int LOAD_SUCESS=1;
		
		getUserInfoAsynTask(String domain_id,YdhImageView iv,TextView tv)
		{
			this.domain_id=domain_id;
			// Like the button handlers, needs an '@' in the name or the constructor throws.
			this.id=domain_id.substring(0, domain_id.indexOf("@"));
			this.iv=iv;
			this.tv=tv;
		}
		
		@Override
		protected Integer doInBackground(Void... params)
		{
			// A null vCard returns LOAD_FALL with user_name and image_url still null, and those
			// values reach the view and the cache.
			int code=LOAD_FALL;
			try
			{
				VCard vcard = XmppConnectionManager
						.getUserInformation(domain_id);
				if (vcard != null)
				{
					String avatar_url = vcard
							.getAvatarHash();
					String nickName = vcard.getNickName();
					String user_sex=vcard.getField("sex");
					sign=vcard.getField("signature");
					if(user_sex!=null)
					{
						try
						{
							vcard_sex=Integer.valueOf(user_sex);
						}catch (NumberFormatException e)
						{
							e.printStackTrace();
							vcard_sex=0;
						}
						
					}
					// A missing or empty avatar becomes an empty string, which onPostExecute
					// treats as no image.
					if (avatar_url != null
							&& avatar_url.length() > 0)
					{
						image_url=avatar_url;
					}else
					{
						image_url="";
					}
					if(!TextUtils.isEmpty(nickName))
					{
						user_name=nickName;
					}else
					{
						user_name=StringUtils.hideUid(id);
					}
					code=LOAD_SUCESS;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				// On an exception the name falls back to the hidden id while image_url stays null.
				user_name=StringUtils.hideUid(id);
			}
			return code;
		}


		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Once the row shows another request, only the cache below is updated.
			if(domain_id.equals(tv.getTag()))
			{
				// The avatar is loaded only after a successful fetch with a non-empty hash.
				if (result==LOAD_SUCESS && image_url != null && !image_url.equals("")) {
					iv.getRoundCornerImage(image_url);
				}
				tv.setText(user_name);
			}
			
			// The cache is written whatever the result, so later binds of this user read the cache
			// instead of fetching again.
			UserInfoManager.getUserInfo().userFriendsTemp_Map.put(domain_id, new FriendEntity(domain_id,user_name,image_url,sign,vcard_sex));
		}
		
		
	}
		/**
		 * Holds a row's child views; it is stored as the row view's tag and reused when the view
		 * is recycled.
		 */
		static class ViewHolder
		{
			public RelativeLayout main_layout;
			public ImageView friend_image;
			public LinearLayout friend_hint_layout;// 加好友验证信息、同意与忽略按钮布局
			/**
			 * Status label such as added, failed or waiting for verification.
			 */
			public TextView text;
			/**
			 * Shows the request's verification message while the request is pending.
			 */
			public TextView addHint;
			public TextView friend_username; // 好友用户名,若无,则显示id
			public YdhImageView iv_icon;
			public Button btn_yes; // 同意
			public Button btn_no; // 忽略
			/**
			 * Shown only for statuses outside 0 to 3.
			 */
			public Button btn_add;
		}
	}
