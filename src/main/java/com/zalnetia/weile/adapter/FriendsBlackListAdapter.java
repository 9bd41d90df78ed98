/*
 * Shows the user's blacklisted friends in a list and lets the user open a friend's detail screen,
 * delete the friend, set a remark name, or remove the friend from the blacklist. Rows are filled
 * by setViewContent from the list field. A long press opens a three-option dialog whose choices go
 * to OnBlackListDialogItemClickListener. Loading runs through doRequest, which copies the
 * blacklist on a worker thread and posts a message to handler, which then appends the data. A
 * successful remark change posts a refresh message that resets the adapter and requests again.
 */
package com.zalnetia.weile.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FriendDetail;
import com.zalnetia.weile.activity.FriendsBlackList;
import com.zalnetia.weile.entity.FriendEntity;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UIDailogTipUitl;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.XmppConnectionManager;
import com.zalnetia.weile.view.InputDialog;
import com.zalnetia.weile.view.SimpleListDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.ArrayList;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;

public class FriendsBlackListAdapter extends AbsListViewAdapter<FriendEntity, FriendsBlackListAdapter.ViewHolder> {
	/**
	 * Replaced wholesale by doRequest with a fresh copy of the blacklist; click and remark
	 * handlers index into whichever list is current when they run.
	 */
	private List<FriendEntity> list;
	private Context context;
	/**
	 * Holds the most recently shown long-press dialog; each long press builds a new one.
	 */
	private SimpleListDialog mDialog;
	public FriendsBlackListAdapter(Context mContext,ListView mListView,List<FriendEntity> list) {
		super(mContext,mListView);
		this.list = list;
		this.context = mContext;
		// Sets the text shown by the loading view inherited from the base adapter.
		mLoadView.loadText=mContext.getResources().getString(R.string.loadString);
	}	

	@Override
	protected View createItem() {
		return View.inflate(mContext, R.layout.adapter_friends_black_item, null);
	}

	@Override
	protected ViewHolder initHolder(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		// Wraps the avatar ImageView so images can be loaded by URL, with default_avatar passed as
		// its default resource.
		viewHolder.ivAvatar = new YdhImageView((ImageView) convertView.findViewById(R.id.user_avatar), R.drawable.default_avatar);
		viewHolder.tvNick = (TextView)convertView.findViewById(R.id.user_nick);
		viewHolder.user_detail = (TextView)convertView.findViewById(R.id.user_detail);
		viewHolder.friend_layout_rl=(RelativeLayout)convertView.findViewById(R.id.friend_layout_rl);
		return viewHolder;
	}

	@Override
	protected void setViewContent(ViewHolder viewHolder, FriendEntity fe, final int position) {
        String userID = fe.getUser_id();
        int sex = fe.getSex();
		// A cached entry in userFriendsTemp_Map takes precedence over the row's own entity for the
		// avatar; the lookup is skipped when the id is empty.
		FriendEntity tempFriends = null;
		if (!TextUtils.isEmpty(userID)) {
			tempFriends = UserInfoManager.getUserInfo().userFriendsTemp_Map.get(userID);
		}
		boolean hasTemp=false;
		if (tempFriends != null) {
			String tempImageUrl = tempFriends.getUser_image_url();
			if (!TextUtils.isEmpty(tempImageUrl)) {
				hasTemp=true;
				viewHolder.ivAvatar.getRoundCornerImage(tempImageUrl);
			}
		} 
		// Without a usable temp image, the entity's own URL is used if it is non-null; otherwise
		// sex 0 shows the male default and any other value shows the female default.
		if(!hasTemp){
			if(fe.getUser_image_url()!=null){
				viewHolder.ivAvatar.setImage(fe.getUser_image_url());
			}else if(sex==0){
				viewHolder.ivAvatar.setImageResource(R.drawable.default_male);
			}else{
				viewHolder.ivAvatar.setImageResource(R.drawable.default_female);
			}
		}	
		// When a name exists, a non-empty remark is appended in parentheses, e.g. name "Tom" and
		// remark "Boss" give "Tom(Boss)".
		if(fe.getUser_name()!=null){
			if(fe.getUser_remark_name()!=null&&!fe.getUser_remark_name().equals("")){
				viewHolder.tvNick.setText(fe.getUser_name()+"("+fe.getUser_remark_name()+")");
			}else{
				viewHolder.tvNick.setText(fe.getUser_name());
			}
		}else{
			// Without a name, the id is cut to the part before the first "@" when "@" sits past
			// index 0, e.g. "alice@host" passes "alice" to StringUtils.hideUid; an id starting
			// with "@" or lacking it is passed whole.
			if(fe.getUser_id().indexOf("@")>0){
				viewHolder.tvNick.setText(StringUtils.hideUid(fe.getUser_id().substring(0, fe.getUser_id().indexOf("@"))));
			}else{
				viewHolder.tvNick.setText(StringUtils.hideUid(fe.getUser_id()));
			}
		}
		if(fe.getUser_detail()!=null){
			viewHolder.user_detail.setText(fe.getUser_detail());
		}else{
			// Cleared explicitly so a recycled row does not keep the previous row's detail text.
			viewHolder.user_detail.setText("");
		}	
		// The tag carries the row position so the listeners below can read it from the clicked
		// view.
		viewHolder.friend_layout_rl.setTag(position);
		viewHolder.friend_layout_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				Intent intent=new Intent(context, FriendDetail.class);
				// Both extras are read from the current list at click time, so the position must
				// still be in range of that list.
				intent.putExtra("userDomain_id", list.get(position).getUser_id());
				intent.putExtra("user_name", list.get(position).getUser_name());
				context.startActivity(intent);
			}
		});
		viewHolder.friend_layout_rl.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				int position = (Integer) v.getTag();
				setOnLongBlackListItemListener(position);
				// Returning true consumes the long press so the ordinary click listener does not
				// also fire.
				return true;
			}
		});
	}
	
	 /**
	  * Options are delete friend, add remark and remove from blacklist, in the index order used by
	  * OnBlackListDialogItemClickListener. It calls screen(0) on the hosting FriendsBlackList
	  * after showing the dialog and screen(1) on dismiss, so the context must be that activity or
	  * the cast throws.
	  */
	 private void setOnLongBlackListItemListener(int position)
     {
     	   String[] codes={"删除好友","添加备注","移出黑名单"};
     	   mDialog=new SimpleListDialog(context);
     	   mDialog.setFristItemFlag(true);
     	   mDialog.hiddleHeaderViewTip();
     	   mDialog.setAdapter(new SimpleListDialogAdapter(context,codes));
     	   mDialog.setOnSimpleListItemClickListener(new OnBlackListDialogItemClickListener(position));
     	   mDialog.show();
     	   mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {		
     		  @Override
     		  public void onDismiss(DialogInterface dialog) {
     			  ((FriendsBlackList)context).screen(1);
     		  }});
     	  ((FriendsBlackList)context).screen(0); 	   
     }
	
	public class ViewHolder {
		YdhImageView ivAvatar;
		TextView tvNick;
		TextView user_detail;
		RelativeLayout friend_layout_rl;
	}
	
private class OnBlackListDialogItemClickListener implements SimpleListDialog.onSimpleListItemClickListener
    {		
    	/**
    	 * Row index captured when the dialog opened; it selects the list entry when an option is
    	 * chosen.
    	 */
    	int position;
    	public OnBlackListDialogItemClickListener(int position)
    	{
    		this.position=position;
    	}
		@Override
		public void onItemClick(int intemIndex) {
			switch (intemIndex) {
			case 0://"删除好友"
				// Confirmation is delegated to UIDailogTipUitl with type code 3, the list and the
				// row position; nothing else happens here.
				new UIDailogTipUitl(context, "您要删除该好友吗?", 3, null,
						list, position);
				break;
			case 1://"添加备注"
              changeRemarkDialog remarkDailog = new changeRemarkDialog(context, "请输入备注名", position);
              remarkDailog.setInputEditTextType(1);
				break;			

			case 2://"移出黑名单"
	            // Same delegation with type code 8, for removal from the blacklist.
	            new UIDailogTipUitl(context, "您要把该好友移出黑名单吗?", 8,
	      			null, list,position);
				break;
			}
		}
    } 
    
    /**
     * Remark input dialog: okMethod validates and applies the text, and cancelMethod does nothing.
     */
    private class changeRemarkDialog extends InputDialog{
		private int position;

		public changeRemarkDialog(Context context, String titleString,int position) {
			super(context, titleString);
			this.position=position;			
		}
		@Override
		public void okMethod(String remark_name) {
			// Any single character from this class rejects the whole remark, since find() succeeds
			// on the first match anywhere in the text.
			String regEx="[`~!@#$%^&*()+=|{}\':;\',//[//].<>/?~！@#￥%……&*（）――+|{}【】‘；：”“’。，、？]"; 
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(remark_name);
			if(remark_name!=null&&!m.find()){
				// The rename only runs while the XMPP connection is up; otherwise a network toast
				// is shown and the dialog stays open.
				if(XmppConnectionManager.getInstance().isConnect()){
					Roster roster=XmppConnectionManager.getInstance().getConnection().getRoster();
					// The roster entry is looked up by the row's user id; with no entry a failure
					// toast is shown, but the dialog is still dismissed below.
					RosterEntry re=roster.getEntry(list.get(position).getUser_id());
					if(re!=null){
						re.setName(remark_name);
						// The locally cached FriendEntity is updated too, so the remark shows in
						// the list after the refresh.
						FriendEntity fe=UserInfoManager.getFriendEntityByUid(list.get(position).getUser_id());
						if(fe!=null){
							fe.setUser_remark_name(remark_name);
						}
						// The refresh goes through handler so reset and request run on the
						// handler's thread.
						handler.sendEmptyMessage(requestFriendsBlacklistRefresh);
					}else{
						Toast.makeText(context, "修改备注失败", Toast.LENGTH_SHORT).show();
					}
				    dialog.dismiss();
				}else{
					Toast.makeText(context, R.string.no_network_text3, Toast.LENGTH_SHORT).show();
				}				
			}else{
				Toast.makeText(context, "请输入合法备注名", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void cancelMethod() {
			
		}
    }
	
	/**
	 * Message codes for handler; code 2 marks the list as fully loaded without appending data.
	 */
	private final int requestFriendsBlackListSuccess=1;
    private final int requestFriendsBlacklistNull=2;
    private final int requestFriendsBlacklistRefresh=3;
    
    /**
     * Created during adapter construction, so it handles messages on the looper of the thread that
     * built the adapter.
     */
    private Handler handler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case requestFriendsBlackListSuccess:
		          // The whole blacklist arrives in one copy, so the first page is also the last.
		          isLastPage = true;
		          appendData(list, isLastPage);
				break;
			case requestFriendsBlacklistNull:
		          isLastPage = true;
		         changeRequestStatus(1);
				break;
			case requestFriendsBlacklistRefresh:
				// Clears the adapter, then calls request() to load again.
				reset();
				request();
				
				break;
			}
    		super.handleMessage(msg);
    	}
    };
    
    
   @Override
	protected void doRequest() {
		new Thread(new Runnable() {
			@Override
			public void run() {			
				// Copies the blacklist into a new ArrayList on a background thread, so later
				// changes to the source list do not alter the adapter's list.
				list = new ArrayList<FriendEntity>(UserInfoManager.getUserInfo().getBlackFriendList());
                // Posting instead of calling appendData directly keeps adapter updates on the
                // handler's thread.
                handler.sendEmptyMessage(requestFriendsBlackListSuccess);
			}
		}).start();
	}
	
	/**
	 * AlertDialog form of the remark editor. Input is trimmed, then checked and applied by the
	 * same rules as changeRemarkDialog.okMethod, dismissing on success or on a missing roster
	 * entry.
	 */
	public void setUserRemarkDialog(final int position) {
		final View view = LayoutInflater.from(context).inflate(R.layout.dialog_set_user_remark, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	EditText et=(EditText)view.findViewById(R.id.ed_remark_name);
		    	String remark_name=et.getText().toString().trim();;
		    	String regEx="[`~!@#$%^&*()+=|{}\':;\',//[//].<>/?~！@#￥%……&*（）――+|{}【】‘；：”“’。，、？]"; 
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(remark_name);
				if(remark_name!=null&&!m.find()){
					if(XmppConnectionManager.getInstance().isConnect()){
						Roster roster=XmppConnectionManager.getInstance().getConnection().getRoster();
						RosterEntry re=roster.getEntry(list.get(position).getUser_id());
						if(re!=null){
							re.setName(remark_name);
							FriendEntity fe=UserInfoManager.getFriendEntityByUid(list.get(position).getUser_id());
							if(fe!=null){
								fe.setUser_remark_name(remark_name);
							}
							handler.sendEmptyMessage(requestFriendsBlacklistRefresh);
						}else{
							Toast.makeText(context, "修改备注失败", Toast.LENGTH_SHORT).show();
						}
					    dialog.dismiss();
					}else{
						Toast.makeText(context, R.string.no_network_text3, Toast.LENGTH_SHORT).show();
					}				
				}else{
					Toast.makeText(context, "请输入合法备注名", Toast.LENGTH_SHORT).show();
				}
		    }
		});
        // A null listener on the negative button just closes the dialog.
        builder.setNegativeButton("取消", null);
        builder.create().show();
	}
	
	
}
