/*
 * Searches users by phone number or nickname and sends friend requests to them. Typing toggles
 * between hint views and the clear and search controls; tapping search resets page to 1 and calls
 * searchByPhone or searchByName, which record searchType and call IMRequestHelper.findUser with
 * the shared handler. That handler receives search results (303 and 304) and friend-request
 * results (305 and 306), pages results PAGE_SIZE at a time and turns pull-from-end loading on or
 * off. Tapping a result checks the user's add setting, the blacklist and the friend list before
 * sending a request through sendFriendRequest.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ViewHolderListAdapter;
import com.zalnetia.weile.entity.IMFindUserInfo;
import com.zalnetia.weile.entity.IM_Friend;
import com.zalnetia.weile.im.IMRequestHelper;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.ViewHolder;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.ConfirmationDialog;

import java.util.ArrayList;
import java.util.List;

/**添加好友**/
public class FriendCircle_MyFriend_AddFriend extends	BaseActivity{

	private PullToRefreshListView resultList;
	private ImageButton backButton;
	private LinearLayout hintLayout;//默认背景图
	
	private EditText searchEdit;
	private View hintView;
	private View addressView;
	private ImageView clearButton;
	private TextView searchTextView;
	/**
	 * Holds SEARCH_BY_PHONE_WHAT or SEARCH_BY_NAME_WHAT, so a pull for the next page repeats the
	 * same kind of search.
	 */
	private int searchType;
	
	private final int PAGE_SIZE = 20;
	/**
	 * 1-based page sent with each search; the handler replaces results on page 1 and appends on
	 * later pages.
	 */
	private int page = 1;
	/**
	 * Set only by the handler from each successful page; while false, pulling does not request
	 * another page.
	 */
	private boolean hasNextPage = false;
	private List<IMFindUserInfo> results;
	private ViewHolderListAdapter<IMFindUserInfo> resultAdapter;
	
	private void initViews(){
		hintLayout=(LinearLayout) findViewById(R.id.ll_front);
		backButton = (ImageButton) findViewById(R.id.back_button);
		searchEdit = (EditText) findViewById(R.id.find_edittext);
		clearButton = (ImageView) findViewById(R.id.delete_img);
		searchTextView = (TextView) findViewById(R.id.search_tx);
		hintView = findViewById(R.id.hint_lay);
		addressView = findViewById(R.id.address_rel);
		
		resultList = (PullToRefreshListView) findViewById(R.id.friend_request);//查询到的好友列表
		results = new ArrayList<IMFindUserInfo>();
		//根据输入内容切换提示和搜索按钮
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(TextUtils.isEmpty(s.toString())){
					hintView.setVisibility(View.VISIBLE);
					clearButton.setVisibility(View.GONE);
					searchTextView.setVisibility(View.GONE);
					hintLayout.setVisibility(View.VISIBLE);
					// Emptying the text also drops the previous results from the list.
					results.clear();
					resultAdapter.notifyDataSetChanged();
				}else{
					hintView.setVisibility(View.GONE);
					clearButton.setVisibility(View.VISIBLE);
					searchTextView.setVisibility(View.VISIBLE);
					hintLayout.setVisibility(View.GONE);
				}
			}
		}); 
		
		resultAdapter = new ViewHolderListAdapter<IMFindUserInfo>(this, 
				results, R.layout.search_friend_item) {
			@Override
			public void convert(ViewHolder holder,final IMFindUserInfo userInfo) {
				// Gender 0 picks the male default head image; any other value picks the female
				// one.
				int defaultHead = userInfo.getMemberGender()==0?R.drawable.default_male:R.drawable.default_female;
				ImageLoaderHelper.displayStyledImage(userInfo.getMemberHeadImgUrl(), (ImageView)holder.getView(R.id.head_img), defaultHead, ImageLoaderHelper.DisplayStyle.CircleBitmap);
				 holder.setText(R.id.username_tx, userInfo.getMemberNickname());
				 holder.setText(R.id.phone_tx, userInfo.getMemberMobilePhone());
				 holder.getConvertView().setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							// 2 means the user refuses all requests, 1 opens the request screen
							// for verification, and 0 adds directly after checks. Other values do
							// nothing. Any exception, including a missing private setting, is
							// printed and a message is shown.
							int addSetting = userInfo.getMemberPrivateSetting().getAddSetting();
							if(addSetting == 2) {
								MyToast.showToast(FriendCircle_MyFriend_AddFriend.this, "该乐友拒绝添加任何人为好友");
							} else if(addSetting == 1) {
								//需要验证
								Intent intent = new Intent(FriendCircle_MyFriend_AddFriend.this, FriendCircle_MyFriend_AddFriendRequest.class);
								intent.putExtra("user", userInfo);
								startActivity(intent);
							} else if(addSetting == 0) {
								//不需要验证,向服务器发送添加的命令
								if(UserInfoManager.judegeUserIsBlackFriend(userInfo.getMemberId())) {
									MyToast.showToast(ctx, "该用户在您的黑名单中,请先移除后再添加!");
								}else if(UserInfoManager.judegeUserIsFriend(userInfo.getMemberId())) {
									MyToast.showToast(ctx, "该用户已经是您的好友!");
								}else{
									final ConfirmationDialog confirmationDialog = new ConfirmationDialog(FriendCircle_MyFriend_AddFriend.this);
									confirmationDialog.setContentText("是否添加 " + userInfo.getMemberNickname() + "为好友?");
									confirmationDialog.setOnButtonClickListener(new ConfirmationDialog.OnButtonClickListener() {
										
										@Override
										public void onConfirmationClick() {
											// The request is sent only after the user confirms;
											// cancelling does nothing.
											sendFriendRequest(userInfo);
										}
										
										@Override
										public void onCanelClick() {
										}
									});
									confirmationDialog.show();
								}
								
							}
						} catch (Exception e) {
							e.printStackTrace();
							MyToast.showToast(FriendCircle_MyFriend_AddFriend.this, "暂时无法添加该乐友");
						}
					}
				});
			}
		};
		
		resultList.setAdapter(resultAdapter);
		
		//清空
		clearButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which clears results and restores the
				// hint views; the address book entry is shown again as well.
				searchEdit.setText("");
				addressView.setVisibility(View.VISIBLE);
			}
		});
		
		searchTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = searchEdit.getText().toString();
				if(!TextUtils.isEmpty(content)){
					// Resetting to page 1 makes the handler replace, not append to, the previous
					// results.
					page = 1;
					showLoadDialog("正在查找好友");
					// StringUtils.isMobileNumber decides whether the input is searched as a phone
					// number or as a name.
					if(StringUtils.isMobileNumber(content)){
						searchByPhone(content);//手机号搜索
					}else{
						searchByName(content);//用户名搜索
					}
				}
			}
		});
		
		resultList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(hasNextPage){
					// The page is advanced before the request, and the current text is searched
					// again with the stored searchType.
					page++;
					if(searchType == SEARCH_BY_PHONE_WHAT) {
						searchByPhone(searchEdit.getText().toString());
					}else {
						searchByName(searchEdit.getText().toString());
					}
				}
			}
		});
		
		addressView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FriendCircle_MyFriend_AddFriend.this,AddressBookActivity.class);
				// Opens the address book screen for a result with request code 1.
				startActivityForResult(intent, 1);
			}
		});
		
		hintView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				TelephoneUtil.showSoftInputForm(ctx, searchEdit);
			}
		});
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FriendCircle_MyFriend_AddFriend.this.finish();
			}
		});
	}
	
	/**
	 * 发送添加乐友请求
	 * @param userInfo
	 */
	private void sendFriendRequest(IMFindUserInfo userInfo) {
		showLoadDialog("正在发送请求消息");
		// fromUser is filled with the found user's id, nickname, head image, gender, signature and
		// phone.
		IM_Friend fromUser = new IM_Friend();
		fromUser.setMemberId(userInfo.getMemberId());
		fromUser.setMemberNickname(userInfo.getMemberNickname());
		fromUser.setMemberHeadImgUrl(userInfo.getMemberHeadImgUrl());
		fromUser.setMemberGender(userInfo.getMemberGender());
		fromUser.setMemberSignature(userInfo.getMemberSignature());
		fromUser.setMemberMobilePhone(userInfo.getMemberMobilePhone());
		// The current user's memberId is the sender and the found user the receiver; the handler
		// is told the outcome through what codes 305 or 306.
		IMRequestHelper.sendFriendRequest(UserInfoManager.getUserInfo().memberId,
				userInfo.getMemberId(), null, null, fromUser, handler);
	}
	
	private final int SEARCH_BY_PHONE_WHAT = 601;
	private final int SEARCH_BY_NAME_WHAT = 602;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every reply, whether search or request, closes the loading dialog and the
			// pull-to-refresh animation first.
			dismissLoadDialog();
			resultList.onRefreshComplete();
		switch (msg.what) {
		//正确
		case 303:
			// A null result shows a not-found message and leaves any earlier results in place.
			if(msg.obj == null) {
				MyToast.showToast(FriendCircle_MyFriend_AddFriend.this, "没有找到该乐友");
			}else {
				List<IMFindUserInfo> users = (List<IMFindUserInfo>) msg.obj;
				// Only page 1 clears old results, so a later page adds users below the earlier
				// ones.
				if(page == 1) {
					results.clear();
				}
				// Decided from the returned page and PAGE_SIZE, and then used to turn
				// pull-from-end loading on or off below.
				hasNextPage = CardPackRequestUtil.measureHasNextPage(users, PAGE_SIZE);
				results.addAll(users);
				resultAdapter.notifyDataSetChanged();
				if(hasNextPage) {
					// PULL_FROM_END lets the user pull up at the list's end to load the next page;
					// DISABLED stops further pulls.
					resultList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				}else {
					resultList.setMode(PullToRefreshBase.Mode.DISABLED);
				}
			}
			break;
		//异常
		case 304:
			
			// The error text is expected in msg.obj as a String.
			MyToast.showToast(FriendCircle_MyFriend_AddFriend.this, (String) msg.obj);
			break;
		case 305:
			MyToast.showToast(FriendCircle_MyFriend_AddFriend.this, "添加好友成功");
			// A successful request closes this screen.
			FriendCircle_MyFriend_AddFriend.this.finish();
			break;
		case 306:
			MyToast.showToast(FriendCircle_MyFriend_AddFriend.this, (String) msg.obj);
			break;
				default:
					break;
			}
			super.handleMessage(msg);
		};
	};
	
	private void searchByPhone(String phone){
		searchType = SEARCH_BY_PHONE_WHAT;
		// The phone goes in the first argument and the name in the second, each with PAGE_SIZE and
		// the current page.
		IMRequestHelper.findUser(phone, null, null, PAGE_SIZE, page, handler);
	}
	
	private void searchByName(String name){
		searchType = SEARCH_BY_NAME_WHAT;
		IMRequestHelper.findUser(null, name, null, PAGE_SIZE, page, handler);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfriend);
		initViews();
	}
	
}
