/*
 * Shows a long-press menu for one friend with three options (delete, add remark, add to blacklist)
 * and sends the chosen action to the IM server through IMRequestHelper. Tapping a row closes the
 * menu and passes the position to dialogClick. For delete or blacklist, dialogClick stores the
 * choice in type and opens a shared ConfirmationDialog, whose confirm callback reads type to call
 * deletFriend or addBlockList. Each request shows a loading dialog and reports its outcome to the
 * optional OnReusltListener. Showing and dismissing the menu calls refreshFriends on the context,
 * so the context must be a FriendCircleTabBaseActivity.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalnetia.weile.adapter.ListDialogAdapter;
import com.zalnetia.weile.adapter.SelectableDialogAdapter;
import com.zalnetia.weile.activity.FriendCircleTabBaseActivity;
import com.zalnetia.weile.entity.IM_Friend;
import com.zalnetia.weile.im.IMRequestHelper;
import com.zalnetia.weile.im.storage.FriendDb;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;

public class FriendListLongClickDialog extends SimpleListDialog {
	/**
	 * The array index is the position that dialogClick switches on, so reordering these labels
	 * changes which action each row runs.
	 */
	private String codes[] = { "删除好友", "添加备注", "加入黑名单" };
	private String title;
	private Context context;
	private IM_Friend friend;
	private ConfirmationDialog dialog;
	/**
	 * Written by dialogClick just before the confirmation dialog opens and read when the user
	 * confirms. Only 0 and 2 start a request.
	 */
	private int type;//0：删除好友  2：加入黑名单
	private OnReusltListener listener;
	public interface OnReusltListener{
		/**
		 * @param flag true,请求成功 false 请求失败
		 */
		void reult(boolean flag);
	}
	
	
	
	public FriendListLongClickDialog(Context context,IM_Friend friend) {
		super(context);
		this.context = context;
		this.friend = friend;
		init();
	}
	/**
	 * title is stored before init runs because init picks the adapter from it: a non-empty title
	 * gives SelectableDialogAdapter. The other constructor leaves title null, which gives
	 * ListDialogAdapter.
	 */
	public FriendListLongClickDialog(Context context,IM_Friend friend,String title) {
		super(context, title);
		this.title = title;
		this.context = context;
		this.friend = friend;
		init();
	}

	private void init() {
		setFristItemFlag(true);
		// 选择
		if (TextUtils.isEmpty(title)) {
			setAdapter(new ListDialogAdapter(context, codes));
		} else {
			setAdapter(new SelectableDialogAdapter(context, codes));
		}
		setOnSimpleListItemClickListener(new onSimpleListItemClickListener() {

			@Override
			public void onItemClick(int position) {
				// Dismissing first fires the dismiss listener, refreshFriends(1), before any
				// follow-up dialog opens.
				dismiss();
				dialogClick(position);
			}
		});

		// 好友列表弹框
		setOnShowListener(new OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				((FriendCircleTabBaseActivity)context).refreshFriends(0);
			}
		});
		
		// 好友列表弹框
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				((FriendCircleTabBaseActivity)context).refreshFriends(1);
			}
		});
		
		
		// Built once and reused for both delete and blacklist. Only its text and type change on
		// each click.
		dialog = new ConfirmationDialog(context);
		dialog.setOnButtonClickListener(new ConfirmationDialog.OnButtonClickListener() {
			
			@Override
			public void onConfirmationClick() {
				if(type == 0){
					deletFriend(friend);
				}else if(type==2){
					addBlockList(friend);
				}
			}
			
			// Cancelling reports false to the listener, the same as a failed request.
			@Override
			public void onCanelClick() {
				if(listener!=null)
					listener.reult(false);
			}
		});
	}

	// 点击事件
	private void dialogClick(int position) {
		switch (position) {
		case 0: {
			type=0;
			dialog.setContentText("您要删除该好友吗?");
			dialog.show();
			break;
		}
		
		// The remark path does not use the confirmation dialog or type; RemarkInputDialog.okMethod
		// sends the request itself.
		case 1:{
			RemarkInputDialog mInputDialog = new RemarkInputDialog(context, "请输入备注名");
			mInputDialog.setInputEditTextType(InputType.TYPE_CLASS_TEXT);
			break;
		}
		
		case 2:
			type = 2;
			dialog.setContentText("您要把该好友加入黑名单吗?");
			dialog.show();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 添加黑名单
	 * @param friend
	 */
	private void addBlockList(IM_Friend friend){
		String toMenberId= friend.getMemberId();
		final WeileLoadingDialog loadingDialog=new WeileLoadingDialog(context,"正在添加...");
		loadingDialog.show();
		// new Handler() binds to the calling thread's looper, so handleMessage runs on the UI
		// thread and can show toasts and close dialogs. Code 603 is handled as success and 604 as
		// failure; any other code only closes the loading dialog.
		IMRequestHelper.addToBlackList(UserInfoManager.getUserInfo().memberId, toMenberId, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 603:
					Toast.makeText(context, "加入成功", Toast.LENGTH_SHORT).show();
					if(listener!=null)
						listener.reult(true);
					break;
					
				case 604:
					Toast.makeText(context, "加入失败", Toast.LENGTH_SHORT).show();
					if(listener!=null)
						listener.reult(false);
					break;
				}
				loadingDialog.dismiss();
				super.handleMessage(msg);
			}
			
		});
	}
	
	/**
	 * 删除好友
	 * @param friend
	 */
	private void deletFriend(IM_Friend friend) {
		String toMenberId= friend.getMemberId();
		final WeileLoadingDialog loadingDialog=new WeileLoadingDialog(context,"正在删除...");
		loadingDialog.show();
		// Same pattern as addBlockList: 701 reports true, 702 reports false, and the loading
		// dialog closes whatever the code.
		IMRequestHelper.deleteFriend(UserInfoManager.getUserInfo().memberId, toMenberId, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 701:
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					if(listener!=null)
						listener.reult(true);
					break;
					
				case 702:
					Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
					if(listener!=null)
						listener.reult(false);
					break;
				}
				loadingDialog.dismiss();
				super.handleMessage(msg);
			}
			
		});
	}
	
	/**
	 * 输入备注名的对话框
	 */
	private class RemarkInputDialog extends InputDialog {

		/**
		 * @param context
		 * @param name
		 */
		public RemarkInputDialog(Context context, String name) {
			super(context, name);
		}

		@Override
		public void cancelMethod() {
			if(listener!=null)
				listener.reult(false);
		}
		@Override
		public void okMethod(final String input) {
			// Trimmed so that surrounding spaces are neither validated nor saved;
			// StringUtils.isValid then decides whether the remark is sent.
			final String remark=input.toString().trim();
			boolean flag=StringUtils.isValid(remark, true);
			if(remark!=null&&flag){
				WeileLoadingDialog loadingDialog=new WeileLoadingDialog(context,"正在修改...");
				loadingDialog.show();
				// 调备注接口
				IMRequestHelper.addRemark(UserInfoManager.getUserInfo().memberId, friend.getMemberId(), remark, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						dialog.dismiss();
						switch(msg.what){
						case 501:
							// On 501 the remark is written to the friend object, saved to
							// FriendDb's friend list, and announced by a broadcast so that other
							// screens reload.
							friend.setMemberRemarkname(remark);
							FriendDb.updateFriend(friend, FriendDb.ListKind.FriendList);
							Toast.makeText(context, "添加备注成功", Toast.LENGTH_SHORT).show();
							context.sendBroadcast(new Intent("com.zalnetia.weile.UpdateFriendorBlackList"));
							if(listener!=null)
								listener.reult(true);
							break;
							
						case 502:
							Toast.makeText(context, "修改备注失败", Toast.LENGTH_SHORT).show();
							if(listener!=null)
								listener.reult(false);
							break;
						}
						loadingDialog.dismiss();
						super.handleMessage(msg);
					}
				});
					
				
			}else{
				// Invalid input sends no request, but false is still reported to the listener.
				Toast.makeText(context, "请输入合法备注名", Toast.LENGTH_SHORT).show();
				if(listener!=null)
					listener.reult(false);
			}
				
		}
	}

	/**
	 * @param listener
	 */
	public void setOnResultListener(OnReusltListener listener) {
		this.listener = listener;
	}
	
}
