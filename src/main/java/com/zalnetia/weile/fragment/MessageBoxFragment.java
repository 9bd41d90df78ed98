/*
 * Shows one of two message inboxes in a pull-to-refresh list, chosen by listType: 0 fetches the
 * user's messages from the server when logged in and otherwise shows a login view, and 1 reads
 * system messages from the local MessageBoxDb. Both sources report to one Handler by message code,
 * which ends the refresh indicator and pages and fills the shared messages list. A broadcast for
 * the message-box update action puts the list back into refreshing, and a login from the login
 * view clears the list and loads page 1. pageIndex advances only when a reply shows another page.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.MessageBoxAdapter;
import com.zalnetia.weile.activity.LeShopIWantCommentActivity;
import com.zalnetia.weile.entity.IM_MessageBoxEntity;
import com.zalnetia.weile.entity.MessageBoxComment;
import com.zalnetia.weile.entity.MessageEntity;
import com.zalnetia.weile.im.storage.MessageBoxDb;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.LoginUtil;
import com.zalnetia.weile.utils.MessageBoxRequestUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoadDataView.LoadResponse;
import com.zalnetia.weile.view.LoginCustomDialog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MessageBoxFragment extends Fragment {

    /**
     * Page the next load asks for; the handler advances it after a reply, and pull-down and login
     * reset it to 1.
     */
    private int pageIndex;
    private Context context;
    private View rootView;
    private PullToRefreshListView listView;
    private MessageBoxAdapter adapter;
    private LoadDataView loadView;
    private BroadcastReceiver receiver;

    /**
     * Set by pull-down so that the next successful page replaces the list instead of being
     * appended.
     */
    private boolean isRefreshing = false;
    /**
     * Decided from each returned page; pull-up sends a request only while it is true.
     */
    private boolean hasNextPage = false;

    /**
     * 0 selects user messages and 1 system messages; other values register no receiver and load
     * nothing.
     */
    private int listType;
    private ArrayList<MessageEntity> messages;

    /**
     * Leaves context null, listType 0 and messages null; only the two-argument constructor sets
     * them.
     */
    public MessageBoxFragment() {
        isRefreshing = false;
        hasNextPage = false;
        pageIndex = 1;
    }

    public MessageBoxFragment(Context context, int listType) {
        isRefreshing = false;
        hasNextPage = false;
        pageIndex = 1;

        this.context = context;
        this.listType = listType;
        messages = new ArrayList<MessageEntity>();
    }

    private void initView() {

        // Both list types register the same action; the null check keeps it to one registration
        // per instance, which onDestroy undoes.
        if (listType == 0 && receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Puts the list into its refreshing state without scrolling, the same step
                    // onCreateView uses for the first load.
                    listView.setRefreshing(false);
                }
            };
            IntentFilter filter = new IntentFilter("com.zalnetia.weile.UpdateUserMessageBoxList");
            context.registerReceiver(receiver, filter);
        }

        if (listType == 1 && receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    listView.setRefreshing(false);
                }
            };
            IntentFilter filter = new IntentFilter("com.zalnetia.weile.UpdateUserMessageBoxList");
            context.registerReceiver(receiver, filter);
        }

        listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        adapter = new MessageBoxAdapter(context, messages, listType, handler);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // isRefreshing makes the handler drop the old rows once the fresh page arrives.
                pageIndex = 1;
                isRefreshing = true;
                loadMessages();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                if (hasNextPage) {
                    loadMessages();
                } else {
                    Toast.makeText(context, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                    // No request is sent, so code 1111, which matches no case, is posted only to
                    // reach the onRefreshComplete call at the top of the handler and close the
                    // pull-up indicator.
                    handler.sendEmptyMessageDelayed(1111, 20);
                }
            }
        });

        View customView = LayoutInflater.from(context).inflate(R.layout.messagebox_login_layout, null);

        loadView = (LoadDataView) rootView.findViewById(R.id.loadView);
        loadView.setLoadSucessView(listView);
        // This login prompt is what loadMessages shows through LoadResponse.Custom when nobody is
        // logged in.
        loadView.setCustomView(customView);// 设置登录视图

        // The list itself shows this no-data layout whenever the adapter has no rows, for example
        // after code 903.
        listView.setEmptyView(LayoutInflater.from(context).inflate(R.layout.messagebox_nodata, null));

        Button btn = (Button) customView.findViewById(R.id.btn_login);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginCustomDialog loginDialog = new LoginCustomDialog(context);
                loginDialog.setListener(new LoginCustomDialog.onLoginResultListener() {

                    @Override
                    public void loginSucess() {
                        // After a login the list is emptied and reloaded from page 1.
                        messages.clear();
                        adapter.notifyDataSetChanged();
                        pageIndex = 1;
                        loadMessages();
                    }

                    @Override
                    public void loginFail() {

                    }
                });
                loginDialog.show();

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            }
        });

        loadView.show();
    }

    private void loadMessages() {

        if (listType == 0) {
            if (LoginUtil.hasLogin()) {
                // 20 is the page size, and the handler checks for another page against the same
                // 20.
                MessageBoxRequestUtil.getUserMessageList(null, pageIndex, 20, handler);
            } else {
                loadView.closed(LoadResponse.Custom);
            }
        } else if (listType == 1) {
            loadSystemMessages();
        }
    }

    /*
     * 加载系统信息
     */
    private void loadSystemMessages() {
        // System messages are read synchronously, a page at a time, and turned into rows with a
        // fixed title and an empty user name; the database id becomes the row id.
        List<IM_MessageBoxEntity> messageList = MessageBoxDb.loadMessages(MessageBoxDb.BoxType.System, pageIndex);

        ArrayList<MessageEntity> systemMessages = new ArrayList<MessageEntity>();
        for (IM_MessageBoxEntity message : messageList) {
            MessageEntity systemMessage = new MessageEntity();
            systemMessage.setContent(message.getContent());
            systemMessage.setCreateTime(message.getTime());
            systemMessage.setCreateUserName("");
            systemMessage.setId(String.valueOf(message.getId()));
            systemMessage.setTitle("系统消息");

            systemMessages.add(systemMessage);
        }
        // An empty page posts 903, which closes loading as Success so that the no-data layout can
        // show.
        if (systemMessages.size() > 0) {
            Message msg = new Message();
            msg.what = 901;
            msg.obj = systemMessages;
            handler.sendMessage(msg);
        } else {
            handler.sendEmptyMessage(903);
        }
    }

    /**
     * Every code, including the internal 1111, first ends the refresh indicator. Codes: 901 a page
     * of messages, 902 failure view, 903 empty, 904 open the comment screen, 601 and 602 delete
     * result, -9999 error text.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            listView.onRefreshComplete();
            switch (msg.what) {
                case 901: {
                    loadView.closed(LoadResponse.Success);
                    if (msg.obj != null) {
                        // Records when the box was last loaded, formatted as yyyy-MM-dd HH:mm:ss.
                        SharePrefs.set(context, "MessageBoxTimeTtamp", DateUtil.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
                        // 请求数据成功
                        ArrayList<MessageEntity> messageList = (ArrayList<MessageEntity>) msg.obj;
                        hasNextPage = CardPackRequestUtil.measureHasNextPage(
                                messageList, 20);
                        // The next pull-up reuses this pageIndex, so the page is advanced here,
                        // after the reply, and not in the pull-up listener.
                        if (hasNextPage) {
                            pageIndex++;
                        }

                        // Old rows are cleared only once a fresh page is in hand, so a failed
                        // pull-down keeps them showing.
                        if (isRefreshing) {
                            messages.clear();
                            isRefreshing = false;
                        }

                        messages.addAll(messageList);

                        adapter.notifyDataSetChanged();
                    }
                }
                break;

                case 902: {
                    loadView.closed(LoadResponse.Fail);
                }
                break;

                case 903: {
                    loadView.closed(LoadResponse.Success);
                }
                break;

                case 904: {
                    if (msg.obj != null) {
                        MessageBoxComment messageBoxComment = (MessageBoxComment) msg.obj;

                        Intent intent = new Intent(context, LeShopIWantCommentActivity.class);
                        intent.putExtra("sourceId", messageBoxComment.getSourceId());
                        intent.putExtra("cardType", messageBoxComment.getCardType());
                        context.startActivity(intent);

                    }
                }
                break;

                case 601: {
                    // Only the first id in the list is matched, and only the first message with
                    // that msgId is removed; an unknown id changes nothing and shows no toast.
                    List<String> deleteItems = (List<String>) msg.obj;
                    for (int index = 0; index < messages.size(); ++index) {
                        if (messages.get(index).getMsgId().equals(deleteItems.get(0))) {
                            messages.remove(index);
                            MyToast.showToast(context, "删除成功");
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
                break;

                case 602: {
                    MyToast.showToast(context, "删除失败");
                }
                break;

                // Server error text is shown as a toast; null or empty text is ignored.
                case -9999: {
                    if (msg.obj != null) {
                        String errorMessage = (String) msg.obj;
                        if (!TextUtils.isEmpty(errorMessage)) {
                            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the layout's root parameters are not applied.
        rootView = inflater.inflate(R.layout.messagebox_list, null);
        initView();

        // Starts the first load the same way the update broadcast does, by putting the list into
        // its refreshing state.
        listView.setRefreshing(false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregisters with the same context used to register; any exception is caught so that
        // super.onDestroy still runs.
        try {
            if (this.receiver != null) {
                context.unregisterReceiver(receiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

}
