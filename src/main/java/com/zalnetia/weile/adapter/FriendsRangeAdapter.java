/*
 * Backs a friends ListView: it keeps friends sorted by the pinyin of their names, shows a letter
 * header on the first row of each letter group, and fills in each row's avatar, display name and
 * detail text. doRequest fills the list in one of two ways: in search mode it re-sorts the current
 * list; otherwise it refreshes the friend map through MainTabActivity and copies UserInfoManager's
 * friend list. Either way, the result comes back as a message to the adapter's handler, which
 * appends the list to the base adapter. Tapping a row opens FriendDetail. Long-pressing a row
 * opens a three-item dialog; its remark option renames the XMPP roster entry and then sends a
 * refresh message that resets and re-requests. The list field is shared state: row binding, click
 * listeners and the remark dialog all read it by position.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FriendDetail;
import com.zalnetia.weile.activity.FriendsRangeActivity;
import com.zalnetia.weile.activity.MainTabActivity;
import com.zalnetia.weile.entity.FriendEntity;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.utils.PingYinUtil;
import com.zalnetia.weile.utils.PinyinComparator;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UIDailogTipUitl;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.XmppConnectionManager;
import com.zalnetia.weile.view.InputDialog;
import com.zalnetia.weile.view.SimpleListDialog;

import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;

/**
 * Items are FriendEntity rows cached in ViewHolder. Through SectionIndexer, a letter can be mapped
 * to the row of the first friend whose initial matches it.
 */
public class FriendsRangeAdapter extends AbsListViewAdapter<FriendEntity, FriendsRangeAdapter.ViewHolder>
		implements SectionIndexer {

	/**
	 * Used for intents, dialogs and toasts. The long-press path casts it to FriendsRangeActivity,
	 * so the adapter must be built with that activity whenever rows can be long-pressed.
	 */
	private Context context;

	/**
	 * Replaced with a new dialog on every long press.
	 */
	private SimpleListDialog mDialog;

	/**
	 * Message codes handled by the handler field: 1 appends a loaded list, 2 marks an empty
	 * result, 3 resets and requests again.
	 */
	private final int requestFriendsListSuccess = 1;

	private final int requestFriendslistNull = 2;

	private final int requestFriendslistRefresh = 3;

	/**
	 * The list that rows, section lookup and click listeners all index by position; doRequest
	 * swaps in a new instance on each non-search load.
	 */
	private List<FriendEntity> list;

	/**
	 * When true, doRequest only re-sorts the list already held instead of reloading friends.
	 */
	boolean isSearch = false;

	public FriendsRangeAdapter(Context context, ListView mListView, List<FriendEntity> list) {
		super(context, mListView);
		this.context = context;
		this.list = list;

		mLoadView.loadText = context.getResources().getString(R.string.loadString);
		// Sorts the caller's list in place, so the caller sees the new order too.
		Collections.sort(list, new PinyinComparator());
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans rows in order and takes each friend's initial from the trimmed name, or from the
		// id when the name is blank. For example, a name starting with a Chinese character is
		// reduced to its first pinyin letter.
		for (int i = 0; i < list.size(); i++) {
			String l = "";
			if (list.get(i).getUser_name() != null && list.get(i).getUser_name().trim().length() > 0) {
				l = PingYinUtil.converterToFirstSpell(list.get(i).getUser_name().trim().substring(0, 1));
			} else {
				if (TextUtils.isEmpty(list.get(i).getUser_id())) {
					// A row with neither name nor id ends the scan with -1, even if a later row
					// would have matched.
					return -1;
				}
				l = PingYinUtil.converterToFirstSpell(list.get(i).getUser_id().substring(0, 1));
			}
			char firstChar = l.toUpperCase().charAt(0);
			// The section int is compared with a char code, so 66 matches an initial of 'B'.
			if (firstChar == section) {
				// Returns the matching index plus one, not the index itself.
				return i + 1;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	public boolean isSearch() {
		return isSearch;
	}

	public void setSearch(boolean isSearch) {
		this.isSearch = isSearch;
	}

	public List<FriendEntity> getList() {
		return list;
	}

	public void setList(List<FriendEntity> list) {
		this.list = list;
	}

	@Override
	protected void doRequest() {
		// Search results are already in list, so they only need sorting before the success
		// message.
		if (isSearch) {
			Collections.sort(list, new PinyinComparator());
			handler.sendEmptyMessage(requestFriendsListSuccess);
		} else {
			// The anonymous Handler receives the outcome of the friend map update; what == 1 takes
			// the direct path, and any other value copies on a worker thread.
			MainTabActivity.updataFriendListMap(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 1) {
						// Copies the friend list before sorting, so the shared list in
						// UserInfoManager keeps its own order.
						list = new ArrayList<FriendEntity>(UserInfoManager.getUserInfo().getFriendList());
						Collections.sort(list, new PinyinComparator());
						handler.sendEmptyMessage(requestFriendsListSuccess);
					} else {
						// The copy and sort run off the handler's thread, and only the finished
						// list is handed back.
						new Thread(new Runnable() {
							@Override
							public void run() {
								final List<FriendEntity> sorted = new ArrayList<FriendEntity>(UserInfoManager.getUserInfo().getFriendList());
								Collections.sort(sorted, new PinyinComparator());
								// Posting back makes the list swap and the success message happen
								// on the handler's thread, where rows are read.
								handler.post(new Runnable() {
									@Override
									public void run() {
										list = sorted;
										handler.sendEmptyMessage(requestFriendsListSuccess);
									}
								});
							}
						}).start();

					}
				}
			});
		}
	}

	@Override
	protected void setViewContent(ViewHolder holder, FriendEntity fe, final int position) {
		String catalog = "";
		// Friends with no name, or whose name yields no pinyin, fall under the "#" header.
		String l = "#";
		String name = fe.getUser_name();
		if (!TextUtils.isEmpty(name)) {
			String pingyin_str = PingYinUtil.converterToFirstSpell(name.substring(0, 1));
			if (!TextUtils.isEmpty(pingyin_str)) {
				l = pingyin_str.substring(0, 1);
			}
		}
		catalog = l.toUpperCase();

		String lastCatalog = "";
		String l2 = "#";
		if (position == 0) {
			holder.tvCatalog.setVisibility(View.VISIBLE);
			holder.tvCatalog.setText(catalog);
		} else {
			// The header is shown only when this row's initial differs from the previous row's;
			// the first row always shows it.
			String lastNameString = list.get(position - 1).getUser_name();
			String lastIdString = list.get(position - 1).getUser_id();
			if (!TextUtils.isEmpty(lastNameString)) {
				lastNameString = PingYinUtil.converterToFirstSpell(lastNameString.substring(0, 1));
				if (!TextUtils.isEmpty(lastNameString)) {
					l2 = lastNameString.substring(0, 1);
				}

			}
			lastCatalog = l2;

			// l2 is not upper-cased, so the comparison ignores case. For example, a previous
			// "zhang" gives "z", a current "Zhou" gives "Z", and the header is hidden.
			if (catalog.equalsIgnoreCase(lastCatalog)) {
				holder.tvCatalog.setVisibility(View.GONE);
			} else {
				holder.tvCatalog.setVisibility(View.VISIBLE);
				holder.tvCatalog.setText(catalog);
			}
		}

		String user_image_url = fe.getUser_image_url();
		String user_id = fe.getUser_id();
		String user_detail = fe.getUser_detail();
		int sex = fe.getSex();

		FriendEntity tempFiends = null;
		String tempUserImageUrl = "";

		// A temporary friend entry with the same id takes precedence for the avatar over the
		// entity's own URL.
		if (!TextUtils.isEmpty(user_id)) {
			tempFiends = UserInfoManager.getUserInfo().userFriendsTemp_Map.get(user_id);
		}

		boolean hasTemp = false;
		if (tempFiends != null) {
			tempUserImageUrl = tempFiends.getUser_image_url();
			if (!TextUtils.isEmpty(tempUserImageUrl)) {
				holder.ivAvatar.getRoundCornerImage(tempUserImageUrl);
				hasTemp = true;
			}
		}

		// Fallback order is the entity's image URL, then the default avatar picked by sex: 0 gives
		// the male drawable and any other value the female one.
		if (!hasTemp) {
			if (!TextUtils.isEmpty(user_image_url)) {
				holder.ivAvatar.getRoundCornerImage(user_image_url);
			} else if (sex == 0) {
				holder.ivAvatar.setImageResource(R.drawable.default_male);
			} else {
				holder.ivAvatar.setImageResource(R.drawable.default_female);
			}
		}

		String user_remark_name = fe.getUser_remark_name();
		// A remark is appended in parentheses after the name. Without a name, the id is shown
		// through hideUid, cut at "@" first: for example, "abc@host" passes "abc".
		if (!TextUtils.isEmpty(name)) {
			if (!TextUtils.isEmpty(user_remark_name)) {
				holder.tvNick.setText(name + "(" + user_remark_name + ")");
			} else {
				holder.tvNick.setText(name);
			}
		} else {
			if (user_id.indexOf("@") != -1) {
				holder.tvNick.setText(StringUtils.hideUid(user_id.substring(0, user_id.indexOf("@"))));
			} else {
				holder.tvNick.setText(StringUtils.hideUid(user_id));
			}
		}

		if (!TextUtils.isEmpty(user_detail)) {
			holder.user_detail.setText(user_detail);
		} else {
			holder.user_detail.setText("");
		}

		// 跳转好友详情
		holder.friend_layout_main.setTag(position);
		// The position is stored in the view's tag at each bind, because recycled row views would
		// otherwise keep a stale position in the listener.
		holder.friend_layout_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads list at click time, so the id comes from whatever list the adapter holds
				// then.
				int position = (Integer) (v.getTag());
				Intent i = new Intent(context, FriendDetail.class);
				i.putExtra("userDomain_id", list.get(position).getUser_id());
				context.startActivity(i);
			}
		});

		// 好友长按设置
		holder.friend_layout_main.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				int position = (Integer) (v.getTag());
				setFriendItemLongListener(list, position);
				// Returning true consumes the long press.
				return true;
			}
		});

	};

	@Override
	protected View createItem() {
		// Inflated with a null parent; initHolder then looks up each child view.
		return View.inflate(mContext, com.zalnetia.weile.R.layout.friends_range_item, null);
	}

	@Override
	protected ViewHolder initHolder(View view) {
		ViewHolder holder = new ViewHolder();
		// Wraps the avatar ImageView with default_avatar as its default image; setViewContent then
		// loads URLs through it.
		holder.ivAvatar = new YdhImageView((ImageView) view.findViewById(R.id.user_avatar),
				R.drawable.default_avatar);
		holder.tvNick = (TextView) view.findViewById(R.id.user_nick);
		holder.user_detail = (TextView) view.findViewById(R.id.user_detail);
		holder.friend_layout_main = (LinearLayout) view.findViewById(R.id.friend_layout_main);
		holder.user_sex = (ImageView) view.findViewById(R.id.user_sex);
		holder.tvCatalog = (TextView) view.findViewById(R.id.contactitem_catalog);
		holder.friend_layout_rl = (RelativeLayout) view.findViewById(R.id.friend_layout_rl);
		holder.add_num = (TextView) view.findViewById(R.id.add_num);
		return holder;
	}

	/**
	 * 处理好友列表请求结果
	 */
	private Handler handler = new Handler() {

		// Created without a Looper argument, so it runs on the thread that built the adapter.
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
				case requestFriendsListSuccess:
					// The whole list arrives at once, so every load is treated as the last page.
					isLastPage = true;
					// An empty result also changes the request status to 1 before appendData is
					// called.
					if (list.size() == 0) {
						changeRequestStatus(1);
					}
					appendData(list, isLastPage);
					break;

				case requestFriendslistNull:
					isLastPage = true;
					changeRequestStatus(1);
					break;
				// Sent after a remark change so the list is rebuilt from scratch with the new
				// name.
				case requestFriendslistRefresh:
					reset();
					request();
					break;
			}
			super.handleMessage(msg);
		}
	};

	static class ViewHolder {
		YdhImageView ivAvatar;
		TextView tvNick;
		LinearLayout friend_layout_main;
		ImageView user_sex;
		TextView user_detail;
		TextView add_num;
		TextView tvCatalog;
		RelativeLayout friend_layout_rl;
	}

	// 长按对话框
	private void setFriendItemLongListener(List<FriendEntity> list, int position) {
		// Dialog items in order are delete friend, add remark, and add to blacklist; their indices
		// 0 to 2 drive the switch in OnFriendDialogItemClickListener.
		String[] codes = { "删除好友", "添加备注", "加入黑名单" };
		mDialog = new SimpleListDialog(context);
		mDialog.setFristItemFlag(true);
		mDialog.hiddleHeaderViewTip();
		mDialog.setAdapter(new SimpleListDialogAdapter(context, codes));
		mDialog.setOnSimpleListItemClickListener(new OnFriendDialogItemClickListener(list, position));
		mDialog.show();
		// screen(0) is called when the dialog opens and screen(1) when it is dismissed.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				((FriendsRangeActivity) context).screen(1);
			}
		});
		((FriendsRangeActivity) context).screen(0);
	}

	private class OnFriendDialogItemClickListener implements SimpleListDialog.onSimpleListItemClickListener {

		/**
		 * Keeps the list and position captured at long-press time for the chosen action.
		 */
		public OnFriendDialogItemClickListener(List<FriendEntity> list, int position) {
			this.list = list;
			this.position = position;

		}

		List<FriendEntity> list;
		int position;

		@Override
		public void onItemClick(int intemIndex) {

			switch (intemIndex) {
				// Hands the confirmation dialog this list, the position and the adapter's handler,
				// with code 3 for delete and 4 for blacklist.
				case 0:
					// 删除好友
					new UIDailogTipUitl(context, "您要删除该好友吗?", 3, handler, list, position);
					break;
				// The remark dialog gets a plain text input type.
				case 1:
					// 添加备注
					changeRemarkDialog remarkDailog = new changeRemarkDialog(
							context, "请输入备注名", position);
					remarkDailog.setInputEditTextType(
							InputType.TYPE_CLASS_TEXT);
					break;
				case 2:
					new UIDailogTipUitl(context, "您要把该好友加入黑名单吗?", 4, handler, list,
							position);
					break;

				default:
					break;
			}
		}
	}

	// 更改备注
	private class changeRemarkDialog extends InputDialog {

		private int position;

		public changeRemarkDialog(Context context, String titleString, int position) {
			super(context, titleString);
			this.position = position;
		}

		@Override
		public void okMethod(String name) {
			// Empty or invalid remarks only show a toast, and the dialog stays open.
			String remark_name = name.toString().trim();
			boolean isValid = StringUtils.isValid(remark_name, true);
			if (remark_name == null || !isValid) {
				Toast.makeText(context, "请输入合法备注名", Toast.LENGTH_SHORT).show();
			} else {
				// Without a connection only a toast is shown and the dialog stays open; dismiss
				// runs only after a roster attempt.
				if (XmppConnectionManager.getInstance().isConnect()) {
					Roster roster = XmppConnectionManager
							.getInstance().getConnection().getRoster();
					// Reads the adapter's current list, not the listener's copy, at the position
					// captured when the dialog was created.
					RosterEntry entity = roster.getEntry(list.get(position).getUser_id());
					if (entity != null) {
						// Renames the roster entry, then mirrors the remark onto the cached
						// FriendEntity so the next load shows it.
						entity.setName(remark_name);
						FriendEntity fe = UserInfoManager
								.getFriendEntityByUid(list.get(position).getUser_id());
						if (fe != null) {
							fe.setUser_remark_name(remark_name);
						}
						handler.sendEmptyMessage(requestFriendslistRefresh);
					} else {
						Toast.makeText(context, "修改备注失败", Toast.LENGTH_SHORT).show();
					}
					dialog.dismiss();
				} else {
					Toast.makeText(context, R.string.no_network_text3, Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * Cancelling adds nothing beyond the base dialog's behaviour.
		 */
		@Override
		public void cancelMethod() {

		}

	}
}
