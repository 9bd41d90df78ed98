/*
 * Shows one discussion group: its name, a member grid and a mute switch, plus actions to rename
 * the group, clear its chat history or quit it. onCreate reads the "discussionId" extra before
 * initViews and loadGroupInfo, since both use it for cache lookups in UserInfoManager and for
 * server requests. Member data from IMRequestHelper is copied into memberList, which the grid
 * adapter shares. One blank item is appended as the trailing "add member" cell, and click handling
 * depends on it. The caller receives result 402 with a new name, 501 after a quit, or 503 after
 * the history is cleared.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.MemberGridAdapter;
import com.zalnetia.weile.entity.IM_DiscussionMemberItem;
import com.zalnetia.weile.im.IMRequestHelper;
import com.zalnetia.weile.im.storage.ChatRecordChecker;
import com.zalnetia.weile.im.storage.MessageListDb;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.ConfirmationDialog;
import com.zalnetia.weile.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class FriendCircle_MyFriend_DiscussionGroupInfo extends BaseActivity implements View.OnClickListener{
    private ImageButton backButton;
    private ImageView groupHeadImage;
    private TextView groupNameText;
    private View deleteLayout;
    private RelativeLayout groupNameLayout;
    private Button exitButton;
    private String discussionId;

    private MyGridView memberGrid;
    private List<IM_DiscussionMemberItem> memberList;
    private ImageView checkedImage;
    private boolean noNotification;
    private MemberGridAdapter memberAdapter;

    /**
     * With no id, returns without any request. Otherwise the cached name is shown first, or the
     * "讨论组" fallback when discussion_map lacks the group, so the title isn't blank during the
     * load. The loading dialog is dismissed on every reply code.
     */
    private void loadGroupInfo(){

        if(TextUtils.isEmpty(discussionId)){
            return;
        }
        setGroupName(UserInfoManager.getUserInfo().discussion_map.get(discussionId)==null?"讨论组":UserInfoManager.getUserInfo().discussion_map.get(discussionId).getGroupName());
        showLoadDialog("正在加讨论组信息...");
        IMRequestHelper.getDiscussionDetail(discussionId, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dismissLoadDialog();

                switch (msg.what){
                    case 903:
                        // On 903 the name is re-read from discussion_map rather than from the
                        // message. An empty name keeps the current title.
                        if(UserInfoManager.getUserInfo().discussion_map.get(discussionId)!=null){
                            String newName = UserInfoManager.getUserInfo().discussion_map.get(discussionId).getGroupName();
                            if(StringUtils.isNoEmpty(newName))
                            setGroupName(newName);
                        }
                        List<IM_DiscussionMemberItem> list = (List<IM_DiscussionMemberItem>) msg.obj;
                        // Appends a blank member that becomes the add-member cell. For example, 3
                        // members give memberList size 4, and position 3 is the add cell. A null
                        // payload leaves the grid as it was.
                        if(list != null) list.add(new IM_DiscussionMemberItem());
                        if(msg.obj != null){
                            // The list is replaced in place because memberAdapter was built on
                            // this instance.
                            memberList.clear();
                            memberList.addAll(list);
                            memberAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 904:
                        // Code 904 is a failure. The grid keeps its prior contents, which are
                        // empty on the first load.
                        MyToast.showToast(ctx, "加载失败");
                        break;
                }
                super.handleMessage(msg);
            }
        });
    }

    private void setGroupName(String newName){
        // Names longer than 20 characters are cut to their first 20 plus "...". A 25-character
        // name shows 20 characters and the dots; a name of exactly 20 is shown whole.
        if(newName.length() > 20){
            groupNameText.setText(newName.substring(0, 20)+"...");
        }else{
            groupNameText.setText(newName);
        }
    }

    private void initViews(){
        groupNameText = (TextView) findViewById(R.id.groupname_tx);
        groupHeadImage = (ImageView) findViewById(R.id.grouphead_img);
        deleteLayout = findViewById(R.id.delete_layout);
        backButton = (ImageButton) findViewById(R.id.back_button);
        exitButton = (Button) findViewById(R.id.exit_btn);
        groupNameLayout = (RelativeLayout) findViewById(R.id.groupname_layout);
        checkedImage = (ImageView) findViewById(R.id.checked);

        memberList = new ArrayList<IM_DiscussionMemberItem>();
        memberGrid = (MyGridView) findViewById(R.id.myGrid);
        memberAdapter = new MemberGridAdapter(this, memberList);
        memberGrid.setAdapter(memberAdapter);
        memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // the last item is the "add member" cell
                Intent intent = new Intent();
                // The last position is the placeholder appended in loadGroupInfo, so it opens
                // member selection instead of a profile.
                if(i == memberList.size()-1){
                    intent.setClass(ctx,FriendCircle_SelectMember.class);
                    intent.putExtra("discussionId",discussionId);
                    ArrayList<String> addList = new ArrayList<String>();
                    // The loop stops one short of the end, so the placeholder's id isn't passed.
                    // The selection screen receives the current member ids with selectType 2.
                    for(int j=0; j<memberList.size()-1;j++){
                        addList.add(memberList.get(j).getMemberId());
                    }
                    intent.putStringArrayListExtra("memberIds",addList);
                    intent.putExtra("selectType",2);
                    startActivity(intent);
                }else{
                    intent.setClass(ctx,FriendCircle_FriendDetail.class);
                    // Every other position maps directly to a real member and opens that member's
                    // detail page.
                    intent.putExtra("memberId",memberList.get(i).getMemberId());
                    startActivity(intent);
                }
            }
        });

        // The group counts as muted if any entry exists under its id in noNotifacationDiscussion.
        // This works only because onCreate sets discussionId before calling initViews.
        if(UserInfoManager.getUserInfo().noNotifacationDiscussion.get(discussionId) != null){
            // 屏蔽消息提醒
            noNotification = true;
            checkedImage.setBackgroundResource(R.drawable.btn_switch_turn_on);
        }else{
            noNotification = false;
            checkedImage.setBackgroundResource(R.drawable.btn_switch_turn_off);
        }

        deleteLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        groupNameLayout.setOnClickListener(this);
        checkedImage.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 返回修改后的名称
        if(requestCode == 401 &&
                resultCode == 402) {
            // Request code 401 matches the rename launch and result 402 marks a saved name. The
            // new name is passed on to this screen's caller under "name" with the same 402 code.
            // An empty name leaves both the title and the result unchanged.
            String newName = data.getStringExtra("newName");
            if(!TextUtils.isEmpty(newName)){
                setGroupName(newName);
                Intent intent = new Intent();
                intent.putExtra("name",newName);
                setResult(402,intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_button:
                finish();
                break;
            case R.id.groupname_layout:
                Intent intent = new Intent(ctx,FriendCircle_MyFriend_ModifyDiscussionName.class);
                intent.putExtra("discussionId",discussionId);
                startActivityForResult(intent, 401);
                break;
            case R.id.exit_btn:
                ConfirmationDialog confirmationDialog = new ConfirmationDialog(ctx);
                confirmationDialog.setContentText("你确定要退出并删除该讨论组吗");
                confirmationDialog.setOnButtonClickListener(new ConfirmationDialog.OnButtonClickListener() {
                    @Override
                    public void onCanelClick() {

                    }

                    @Override
                    public void onConfirmationClick() {
                        showLoadDialog("正在删除...");

                        // Quits using the current user's member id. The loading dialog is
                        // dismissed on every reply code.
                        IMRequestHelper.quitDiscussion(discussionId
                                , UserInfoManager.getUserInfo().memberId, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        dismissLoadDialog();

                                        switch (msg.what) {
                                            case 908:
                                                // On 908 three broadcasts refresh the unread count,
                                                // the group list and the message list. Type 602
                                                // makes the list screen reload from its cache
                                                // without a request. The screen then returns 501 and
                                                // closes.
                                                sendBroadcast(new Intent("com.zalnetia.weile.UpdateNoReadChatMsgNum"));
                                                Intent intent = new Intent("com.zalnetia.weile.UpdateDiscussionList");
                                                intent.putExtra("type",602);
                                                sendBroadcast(intent);
                                                sendBroadcast(new Intent("com.zalnetia.weile.UpdateMessageList"));
                                                MyToast.showToast(ctx, "退出成功");
                                                setResult(501);
                                                finish();
                                                break;

                                            case 909:
                                                // Code 909 keeps the screen open so the user can try
                                                // again.
                                                MyToast.showToast(ctx, "退出失败");
                                                break;
                                        }

                                        super.handleMessage(msg);
                                    }
                                });
                    }
                });
                confirmationDialog.show();
                break;
            case R.id.delete_layout:
                ConfirmationDialog dialog = new ConfirmationDialog(ctx);
                dialog.setContentText("你确定要清空该讨论组的聊天记录吗");
                dialog.setOnButtonClickListener(new ConfirmationDialog.OnButtonClickListener() {
                    @Override
                    public void onCanelClick() {

                    }

                    @Override
                    public void onConfirmationClick() {

                        // The message-list entry is deleted only when ChatRecordChecker reports
                        // records. Otherwise a failure toast shows and no result is set.
                        if(ChatRecordChecker.hasChatRecord(discussionId)){
                            MessageListDb.deleteItem(discussionId);
                            sendBroadcast(new Intent("com.zalnetia.weile.UpdateMessageList"));
                            // Result 503 tells the caller the history was cleared.
                            setResult(503);
                            MyToast.showToast(ctx,"删除成功");
                        }else{
                            Toast.makeText(ctx,"删除失败, 请重试!",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.show();

                break;
            case R.id.checked:
                // The flag, the switch image and the map entry flip together, so the next
                // initViews sees the same state. The stored value equals the key; this class
                // checks only whether an entry is present.
                if(StringUtils.isNoEmpty(discussionId)){
                    if(noNotification){
                        noNotification = false;
                        checkedImage.setBackgroundResource(R.drawable.btn_switch_turn_off);
                        UserInfoManager.getUserInfo().noNotifacationDiscussion.remove(discussionId);
                    }else{
                        noNotification = true;
                        checkedImage.setBackgroundResource(R.drawable.btn_switch_turn_on);
                        UserInfoManager.getUserInfo().noNotifacationDiscussion.put(discussionId,discussionId);
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discussiongroupinfo);
        // Must be read before initViews and loadGroupInfo, which both depend on it.
        discussionId = getIntent().getStringExtra("discussionId");
        initViews();
        loadGroupInfo();
    }
}
