/*
 * Lets the user pick friends either to start a new group chat or to invite them into an existing
 * one, as chosen by the "selectType" intent extra. onCreate runs initData, initLists and initViews
 * in that order. initData starts LoadFriendsTask, which reads the friend list in the background
 * and then appends it to allFriends on the main thread. Three lists share selectedMembers: the
 * full friend list, the search result list and a horizontal strip of chosen avatars. Confirming
 * joins the chosen ids and sends a create or invite request, whose Handler reports back on the UI
 * thread. A floating letter overlay is added to the window manager and is removed and re-added
 * across pause, resume and destroy.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.FriendSelectAdapter;
import com.zalnetia.weile.adapter.ViewHolderListAdapter;
import com.zalnetia.weile.entity.IM_Friend;
import com.zalnetia.weile.im.IMRequestHelper;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.SideBar;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.ViewHolder;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class FriendCircle_SelectMember extends BaseActivity implements View.OnClickListener {
    /**
     * Backs the avatar strip, decides the check marks in search results and feeds the confirm
     * step. Insertion order sets both the order of the ids sent and which three nicknames go into
     * a new chat's name.
     */
    public List<IM_Friend> selectedMembers;
    private ImageButton backButton;
    private TextView sureButton;
    private HorizontalListView selectedListView;
    private ViewHolderListAdapter<IM_Friend> selectedAdapter;
    private RelativeLayout hintLayout;
    private RelativeLayout searchLayout;
    private EditText searchEdit;
    private ImageButton clearButton;
    private ListView friendsListView;
    private ListView searchResultListView;
    private ViewHolderListAdapter<IM_Friend> searchAdapter;
    private SideBar sideBar;
    private TextView positionText;
    private WindowManager windowManager;
    private FriendSelectAdapter friendsAdapter;
    /**
     * The same list instance is handed to friendsAdapter, so filling it and calling
     * notifyDataSetChanged is enough to show the friends.
     */
    private List<IM_Friend> allFriends;
    /**
     * Backing list of searchAdapter; it is replaced on each finished search and cleared when the
     * search panel closes.
     */
    private List<IM_Friend> searchResults;
    private List<IM_Friend> filteredFriends;
    /**
     * 1 creates a new discussion and 2 invites into discussionId. Any other value still loads
     * every friend, but confirming then sends no request.
     */
    private int selectType = 1;
    /**
     * Assigned only inside LoadFriendsTask, and only when selectType is 2.
     */
    private String discussionId;
    private Button searchButton;
    private View backgroundView;
    private boolean showHeader = false;
    /**
     * Set while paused, so positionText is removed from the window manager at most once per pause
     * and added back on resume.
     */
    private Boolean paused = false;

    private void initData() {
        // Falls back to 1, creating a discussion, when the extra is absent.
        selectType = getIntent().getIntExtra("selectType", 1);
        showHeader = getIntent().getBooleanExtra("isShowHead", false);

        // Allocated here, before initLists builds friendsAdapter, so the adapter and the loading
        // task share one list.
        allFriends = new ArrayList<IM_Friend>();
        // execute runs onPreExecute at once, which shows the loading dialog. onPostExecute is
        // posted to the main looper, so it runs after onCreate has finished building
        // friendsAdapter.
        new LoadFriendsTask().execute(new String[0]);
    }

    /**
     * 创建群聊
     */
    private void createDiscussion(String discussionName, String memberIds) {
        showLoadDialog("正在创建...");
        // The Handler is created on the main thread, so its messages and the UI calls they make
        // run on the UI thread.
        IMRequestHelper.createDiscussion(UserInfoManager.getUserInfo().memberId, memberIds, discussionName,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The dialog is dismissed for every message, including codes this switch
                        // does not handle.
                        dismissLoadDialog();
                        switch (msg.what) {
                            // On 903, a broadcast with type 601 goes out first. If msg.obj carries
                            // the new discussion id, that discussion is opened. The picker then
                            // closes.
                            case 903:
                                Intent i = new Intent("com.zalnetia.weile.UpdateDiscussionList");
                                i.putExtra("type", 601);
                                sendBroadcast(i);
                                MyToast.showToast(ctx, "创建成功");
                                if (msg.obj != null) {
                                    Intent intent = new Intent(FriendCircle_SelectMember.this,
                                            IMDiscussionActivity.class);
                                    intent.putExtra("discussionId", (String) msg.obj);
                                    startActivity(intent);
                                }
                                finish();
                                break;
                            // On 904, msg.obj is shown as the message text and the picker stays
                            // open so the user can retry.
                            case 904:
                                MyToast.showToast(ctx, (String) msg.obj);
                                break;
                        }
                        super.handleMessage(msg);
                    }

                });
    }

    private void initLists() {
        selectedMembers = new ArrayList<IM_Friend>();

        searchResults = new ArrayList<IM_Friend>();
        filteredFriends = new ArrayList<IM_Friend>();

        selectedListView = (HorizontalListView) findViewById(R.id.horizontallistview);
        // Strip items show only a circular avatar, with a default image while it loads or if
        // loading fails.
        selectedAdapter = new ViewHolderListAdapter<IM_Friend>(this, selectedMembers,
                R.layout.horizontallistview_item) {
            @Override
            public void convert(ViewHolder holder, IM_Friend friendModel) {
                ImageLoaderHelper.displayStyledImage(friendModel.getMemberHeadImgUrl(),
                        (ImageView) holder.getView(R.id.user_avatar), R.drawable.default_male,
                        ImageLoaderHelper.DisplayStyle.CircleBitmap);
            }
        };
        selectedListView.setAdapter(selectedAdapter);
        selectedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping an avatar in the strip deselects that member. friendsAdapter is
                // refreshed as well, so the full list rebinds its rows.
                selectedMembers.remove(position);
                selectedAdapter.notifyDataSetChanged();
                friendsAdapter.notifyDataSetChanged();
                // Once the last member is removed, the strip and search button are hidden and the
                // hint is shown again.
                if (selectedMembers.size() == 0) {
                    hintLayout.setVisibility(View.VISIBLE);
                    selectedListView.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                }
            }
        });

        friendsListView = (ListView) findViewById(R.id.friends_range_list);

        friendsAdapter = new FriendSelectAdapter(this, allFriends);
        // The header is added only when the "isShowHead" extra is true, and it must be added
        // before setAdapter is called on the list.
        if (showHeader) {
            View header = getLayoutInflater()
                    .inflate(R.layout.selectgroupmemberlist_head, null);
            friendsListView.addHeaderView(header);
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx,
                            FriendCircle_MyFriend_DiscussionGroup.class);
                    startActivity(intent);
                }
            });

        }

        friendsListView.setAdapter(friendsAdapter);
        friendsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header takes list position 0, so positions are shifted to index allFriends.
                // For example, tapping the first friend gives position 1, which becomes 0.
                if (showHeader)
                    position--;

                ImageView selectImg = (ImageView) view.findViewById(R.id.isselect_img);
                // The row's check image carries an Integer tag: 0 means unselected and 1 means
                // selected. Each tap flips both the image and the tag, and adds or removes the
                // friend.
                if (((Integer) selectImg.getTag()) == 0) {
                    searchButton.setVisibility(View.VISIBLE);
                    selectImg.setImageResource(R.drawable.choose_circle_yes);
                    selectImg.setTag(1);
                    selectedMembers.add(allFriends.get(position));
                    selectedAdapter.notifyDataSetChanged();
                    hintLayout.setVisibility(View.GONE);
                    selectedListView.setVisibility(View.VISIBLE);
                } else {
                    selectImg.setImageResource(R.drawable.choose_circle_normal);
                    selectImg.setTag(0);
                    // List.remove uses IM_Friend equality and removes only the first matching
                    // entry.
                    selectedMembers.remove(allFriends.get(position));
                    selectedAdapter.notifyDataSetChanged();
                    if (selectedMembers.size() == 0) {
                        searchButton.setVisibility(View.GONE);
                        hintLayout.setVisibility(View.VISIBLE);
                        selectedListView.setVisibility(View.GONE);
                    }
                }
            }
        });

        searchResultListView = (ListView) findViewById(R.id.search_result_list);
        searchAdapter = new ViewHolderListAdapter<IM_Friend>(this, searchResults,
                R.layout.searchgroupmemberlist_item) {
            @Override
            public void convert(ViewHolder holder, IM_Friend item) {
                ImageLoaderHelper.displayStyledImage(item.getMemberHeadImgUrl(),
                        (ImageView) holder.getView(R.id.user_avatar), R.drawable.default_male,
                        ImageLoaderHelper.DisplayStyle.CircleBitmap);

                // When a remark name exists, it is shown with the nickname in brackets. For
                // example, remark "Bob" with nickname "bobby" gives "Bob(bobby)".
                if (StringUtils.isNoEmpty(item.getMemberRemarkname())) {
                    holder.setText(R.id.user_nick, item.getMemberRemarkname() + "("
                            + item.getMemberNickname() + ")");
                } else {
                    holder.setText(R.id.user_nick, item.getMemberNickname());
                }

                // The check state is rebuilt from selectedMembers on every bind, so recycled rows
                // never keep a stale tag.
                if (selectedMembers.contains(item)) {
                    holder.getView(R.id.isselect_img).setTag(1);
                    holder.setImageResource(R.id.isselect_img, R.drawable.choose_circle_yes);
                } else {
                    holder.getView(R.id.isselect_img).setTag(0);
                    holder.setImageResource(R.id.isselect_img, R.drawable.choose_circle_normal);
                }
            }
        };
        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView selectImg = (ImageView) view.findViewById(R.id.isselect_img);
                // This uses the same tag toggle as the friend list, but the position indexes
                // searchResults directly because this list has no header.
                if ((Integer) selectImg.getTag() == 0) {
                    selectImg.setImageResource(R.drawable.choose_circle_yes);
                    selectImg.setTag(1);
                    selectedMembers.add(searchResults.get(position));
                    selectedAdapter.notifyDataSetChanged();
                    hintLayout.setVisibility(View.GONE);
                    selectedListView.setVisibility(View.VISIBLE);
                } else {
                    selectImg.setImageResource(R.drawable.choose_circle_normal);
                    selectImg.setTag(0);
                    selectedMembers.remove(searchResults.get(position));
                    selectedAdapter.notifyDataSetChanged();
                    if (selectedMembers.size() == 0) {
                        searchButton.setVisibility(View.GONE);
                        hintLayout.setVisibility(View.VISIBLE);
                        selectedListView.setVisibility(View.GONE);
                    }
                }
            }
        });
        searchResultListView.setAdapter(searchAdapter);
    }

    private void addMembers(String discussionId, String memberId) {
        showLoadDialog("正在添加...");
        // Sends the invite for the comma-joined ids. On 905 a toast is shown and the picker
        // closes; on 906 msg.obj is shown and the picker stays open.
        IMRequestHelper.inviteDiscussionMember(UserInfoManager.getUserInfo().memberId, discussionId, memberId,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // As in createDiscussion, the dialog closes for every message code.
                        dismissLoadDialog();
                        switch (msg.what) {
                            case 905:
                                MyToast.showToast(ctx, "添加成功");
                                finish();
                                break;
                            case 906:
                                MyToast.showToast(ctx, (String) msg.obj);
                                break;
                        }
                        super.handleMessage(msg);
                    }

                });
    }

    private void initViews() {
        hintLayout = (RelativeLayout) findViewById(R.id.hint_lay);
        searchLayout = (RelativeLayout) findViewById(R.id.rl_search);
        searchEdit = getViewById(R.id.et_search);
        clearButton = getViewById(R.id.btn_clear);

        sideBar = (SideBar) findViewById(R.id.sideBar);
        // Binds the side bar to the friend list and its adapter so that touching a letter can move
        // that list.
        sideBar.setListView(friendsListView, friendsAdapter);
        sideBar.setTextView(positionText);
        // The overlay is inflated without a parent and attached as its own application window. It
        // is neither focusable nor touchable, so it floats over the activity without taking input.
        positionText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        positionText.setVisibility(View.INVISIBLE);
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        LayoutParams lp = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        // This attach is paired with the removal in onPause or onDestroy; the paused flag keeps
        // the two in step.
        windowManager.addView(positionText, lp);
        sideBar.setTextView(positionText);

        searchButton = (Button) findViewById(R.id.btn_search);
        backgroundView = findViewById(R.id.bg);
        backButton = (ImageButton) findViewById(R.id.back_button);
        sureButton = (TextView) findViewById(R.id.sure_tx);

        backButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        hintLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // Only afterTextChanged acts. Empty text brings back the full list. Any other text hides
        // it and starts a new SearchFriendsTask with the current text, one task per change.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    friendsAdapter.notifyDataSetChanged();
                    backgroundView.setVisibility(View.VISIBLE);
                    friendsListView.setVisibility(View.VISIBLE);
                    searchResultListView.setVisibility(View.GONE);
                } else {
                    backgroundView.setVisibility(View.GONE);
                    friendsListView.setVisibility(View.GONE);
                    searchResultListView.setVisibility(View.VISIBLE);
                    new SearchFriendsTask().execute(new String[]{s.toString()});
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the search panel is open, back closes the panel instead of leaving the screen.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            if (selectedMembers.size() == 0) {
                hintLayout.setVisibility(View.VISIBLE);
                selectedListView.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
            } else {
                searchButton.setVisibility(View.VISIBLE);
            }
            // Clearing the text fires the watcher's empty branch, which makes backgroundView
            // visible. backgroundView is hidden again a few lines below, so that line must come
            // after this one.
            searchEdit.setText("");
            searchResults.clear();
            searchAdapter.notifyDataSetChanged();
            backgroundView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            sureButton.setVisibility(View.VISIBLE);
            friendsListView.setVisibility(View.VISIBLE);
            searchResultListView.setVisibility(View.GONE);
        } else
            finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // The on-screen back button behaves the same way as the system back key in
                // onBackPressed.
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    if (selectedMembers.size() == 0) {
                        hintLayout.setVisibility(View.VISIBLE);
                        selectedListView.setVisibility(View.GONE);
                        searchButton.setVisibility(View.GONE);
                    } else {
                        searchButton.setVisibility(View.VISIBLE);
                    }
                    searchEdit.setText("");
                    searchResults.clear();
                    searchAdapter.notifyDataSetChanged();
                    backgroundView.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    sureButton.setVisibility(View.VISIBLE);
                    friendsListView.setVisibility(View.VISIBLE);
                    searchResultListView.setVisibility(View.GONE);
                } else
                    finish();
                break;
            case R.id.sure_tx:
                // Builds both strings in one pass. For example, user "A" with X, Y, Z and W
                // selected gives the name "A,X,Y,Z" and the ids "idX,idY,idZ,idW". Only the first
                // three nicknames are used.
                if (selectedMembers.size() > 0) {
                    StringBuilder idTate = new StringBuilder();
                    StringBuilder sBuilder = new StringBuilder();
                    sBuilder.append(UserInfoManager.getUserInfo().user_name).append(",");
                    for (int i = 0; i < selectedMembers.size(); i++) {
                        idTate.append(selectedMembers.get(i).getMemberId()).append(",");
                        if (i < 3) {
                            sBuilder.append(selectedMembers.get(i).getMemberNickname())
                                    .append(",");
                        }
                    }
                    // Both builders end with a comma, and each holds at least one entry because of
                    // the size check above, so removing the last character is always valid.
                    idTate.deleteCharAt(idTate.length() - 1);
                    sBuilder.deleteCharAt(sBuilder.length() - 1);
                    if (selectType == 1) {
                        createDiscussion(sBuilder.toString(), idTate.toString());
                    } else if (selectType == 2) {
                        addMembers(discussionId, idTate.toString());
                    }
                } else {
                    MyToast.showToast(ctx, "您还未添加群聊成员");
                }
                break;
            // Tapping the hint opens the search panel, hides confirm and brings up the keyboard.
            case R.id.hint_lay:
                hintLayout.setVisibility(View.GONE);
                selectedListView.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.VISIBLE);
                sureButton.setVisibility(View.GONE);
                backgroundView.setVisibility(View.VISIBLE);
                searchEdit.requestFocus();
                TelephoneUtil.showSoftInputForm(ctx, searchEdit);
                break;
            // Opens the same search panel and also hides the search button itself.
            case R.id.btn_search:
                searchLayout.setVisibility(View.VISIBLE);
                sureButton.setVisibility(View.GONE);
                backgroundView.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
                searchEdit.requestFocus();
                TelephoneUtil.showSoftInputForm(ctx, searchEdit);
                break;
            case R.id.btn_clear:
                // Goes through the text watcher, so the full list comes back.
                searchEdit.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectgroupmember);
        initData();
        initLists();
        initViews();

    }

    @Override
    protected void onDestroy() {
        // After onPause the overlay is already detached, so it is removed here only if no pause
        // came first.
        if (!paused)
            windowManager.removeView(positionText);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (!paused)
            windowManager.removeView(positionText);
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, when paused is false, so the overlay is not
        // added twice.
        if (paused) {
            // Reuses the layout params the view kept from its first addView.
            windowManager.addView(positionText, positionText.getLayoutParams());
            paused = false;
        }
    }

    /**
     * 检索好友列表
     */
    class SearchFriendsTask extends AsyncTask {
        /**
         * 执行检索操作
         */
        protected List<IM_Friend> filterFriends(String... keyWords) {
            List<IM_Friend> searchFriends = new ArrayList<IM_Friend>();

            List<IM_Friend> totalFriends = new ArrayList<IM_Friend>();
            // Always searches all friends, so each keystroke matches against the full list.
            if ((allFriends != null) && (allFriends.size() > 0))
                totalFriends.addAll(allFriends);

            // Fields are checked in order: remark name, nickname, then mobile phone. Each check is
            // a case-sensitive substring match, and continue adds a friend at most once even when
            // several fields match. For example, "an" matches the nickname "Dan".
            for (int i = 0; i < totalFriends.size(); i++) {
                IM_Friend friend = totalFriends.get(i);

                String nickname = friend.getMemberNickname();
                String mobilePhone = friend.getMemberMobilePhone();
                String remarkname = friend.getMemberRemarkname();

                if (!TextUtils.isEmpty(remarkname) && remarkname.contains(keyWords[0])) {
                    searchFriends.add(friend);
                    continue;
                }

                if (!TextUtils.isEmpty(nickname) && nickname.contains(keyWords[0])) {
                    searchFriends.add(friend);
                    continue;
                }

                if (!TextUtils.isEmpty(mobilePhone) && mobilePhone.contains(keyWords[0])) {
                    searchFriends.add(friend);
                    continue;
                }
            }

            return searchFriends;
        }

        /**
         * 更新显示结果
         */
        protected void showSearchResults(List<IM_Friend> rs) {
            // The results are kept in filteredFriends as well as shown.
            filteredFriends.clear();
            filteredFriends.addAll(rs);
            searchResults.clear();
            searchResults.addAll(rs);
            searchAdapter.notifyDataSetChanged();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // params is the String[] passed to execute, so keyWords[0] is the search text.
            return filterFriends((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Runs on the main thread, so it can change the adapter's list.
            showSearchResults((List<IM_Friend>) result);
        }
    }

    /**
     * 加载好友列表
     */
    public class LoadFriendsTask extends AsyncTask {

        protected List<IM_Friend> loadFriends(String... params) {
            List<IM_Friend> friends = null;
            if (selectType == 1) {
                friends = UserInfoManager.getUserInfo().getFriendList();
            } else if (selectType == 2) {
                // For invites, the current member ids and the discussion id both come from the
                // intent.
                ArrayList<String> members = getIntent().getStringArrayListExtra("memberIds");
                discussionId = getIntent().getStringExtra("discussionId");
                friends = UserInfoManager.getUserInfo().getFriendList();
                List<IM_Friend> temp = new ArrayList<IM_Friend>();
                // Each friend is compared with every member id. Friends already in the discussion
                // are collected and then dropped, so only new people can be picked.
                for (int i = 0; i < friends.size(); i++) {
                    IM_Friend friend = friends.get(i);
                    for (int j = 0; j < members.size(); j++) {
                        if (members.get(j).equals(friend.getMemberId())) {
                            temp.add(friend);
                        }
                    }
                }
                friends.removeAll(temp);
            } else {
                friends = UserInfoManager.getUserInfo().getFriendList();
            }

            return friends;
        }

        protected void showFriends(List<IM_Friend> friends) {
            // Appends into the list friendsAdapter already holds, then closes the dialog opened in
            // onPreExecute.
            allFriends.addAll(friends);
            friendsAdapter.notifyDataSetChanged();
            dismissLoadDialog();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadFriends((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showFriends((List<IM_Friend>) result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, showing the dialog that showFriends
            // later dismisses.
            showLoadDialog("正在初始化好友...");
            super.onPreExecute();
        }
    }
}
