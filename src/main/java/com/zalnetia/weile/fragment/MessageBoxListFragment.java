/*
 * Shows one paged list of messages: user messages when tag is 0 and system messages when tag is 1,
 * with pull to refresh at the top and load more at the bottom. initData shows the loading view and
 * asks MessageBoxRequestUtil for page currentIndex of 20 items, and the replies come back to
 * handler, which is also passed to the adapter, keyed by their what code. handler appends loaded
 * items to msgs, moves currentIndex on, and switches LoadDataView between its success, failure, no
 * data and login states. Tapping a row opens a complaint screen, a comment screen after a review
 * check, or a system message screen.
 */
package com.zalnetia.weile.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CancelComplaints;
import com.zalnetia.weile.activity.LeShopIWantCommentActivity;
import com.zalnetia.weile.activity.SystemMessageActivity;
import com.zalnetia.weile.adapter.MessageBoxAdapter;
import com.zalnetia.weile.entity.MessageBoxComment;
import com.zalnetia.weile.entity.MessageEntity;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.MessageBoxRequestUtil;
import com.zalnetia.weile.utils.PullToRefresh;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.view.LoadDataView;
import com.zalnetia.weile.view.LoginCustomDialog;
import com.zalnetia.weile.view.MyListView;

import java.util.ArrayList;

public class MessageBoxListFragment extends Fragment
{
    private Context context;
    /**
     * 0 selects user messages, which need a logged-in normal user, and 1 selects system messages;
     * initData and the row click listener both branch on it.
     */
    private int tag;
    private View view;
    private ScrollView scroll_all;
    
    private LoadDataView loadData;
    
    private LinearLayout layout_inner;
    private MyListView listView;
    private ArrayList<MessageEntity> msgs;
    private MessageBoxAdapter adapter;
    private PullToRefresh pull;
    /**
     * True while another page is expected, which decides whether a footer pull loads more;
     * currentIndex is the 1-based page number sent with the next request.
     */
    private boolean hasNext = false;
    private int currentIndex = 1;
    
    private View view_nodata;
    
    public static final int Load_Success = 901; 
    public static final int Load_Fail = 902; 
    public static final int Load_NoData = 903; 
    public static final int Load_Comment_Success = 904; 
    public static final int Load_Comment_Fail = 905; 
    
    public MessageBoxListFragment()
    {
    }
    
    /**
     * Only this constructor sets context and tag and creates msgs. It keeps the tag in the
     * arguments too, so that onCreateView sets all three when the system makes the fragment
     * again with the no-argument constructor.
     */
    public MessageBoxListFragment(Context context, int tag)
    {
        super();
        this.context = context;
        this.tag = tag;
        msgs = new ArrayList<MessageEntity>();
        setArguments(new Bundle());
        getArguments().putInt("tag", tag);
    }
    
    /**
     * Created by the field initializer under either constructor, so it runs on the looper of the
     * thread that builds the fragment; list loads and the review check report here.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case Load_Success ://成功
                    // The pull animation and loading view are closed before the payload is
                    // checked, so a null payload still ends the refresh.
                    pull.finshRefresh();
                    loadData.closed(LoadDataView.LoadResponse.Sucess);
                    // A non-null payload first records the refresh time under
                    // "MessageBoxTimeTtamp"; its items are then appended, not swapped in, which is
                    // why header refresh and login empty msgs before reloading.
                    if(msg.obj != null)
                    {
                        //刷新时间
                        SharePrefs.set(context, "MessageBoxTimeTtamp",DateUtil.getDateForLong5());
                        ArrayList<MessageEntity> temp_list = (ArrayList<MessageEntity>) msg.obj;
                        // changePageIndex judges from the page just loaded, the page size 20 and
                        // the current page whether another page follows; currentIndex moves on
                        // only then, so the next footer pull asks for the following page.
                        hasNext = CardPackRequestUtil.changePageIndex(temp_list, 20, currentIndex, hasNext);
                        if(hasNext)
                        {
                            currentIndex++ ;
                        }
                        msgs.addAll(temp_list);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case Load_Fail ://失败
                    pull.finshRefresh();
                    loadData.closed(LoadDataView.LoadResponse.Fail);
                    break;
                case Load_NoData ://无数据
                    pull.finshRefresh();
                    loadData.closed(LoadDataView.LoadResponse.Custom);
                    break;
                // Sent after judgeMerchantCardReview; opens the comment screen through context
                // with the payload's source id and card type.
                case Load_Comment_Success ://成功
                    if(msg.obj != null)
                    {
                        MessageBoxComment commnet = (MessageBoxComment) msg.obj;
                        Intent intent_more_leShopComment = new Intent(context,LeShopIWantCommentActivity.class);
                        intent_more_leShopComment.putExtra("sourceId", commnet.getSourceId());
                        intent_more_leShopComment.putExtra("cardType", commnet.getCardType());
                        context.startActivity(intent_more_leShopComment);
                    }
                    break;
                case Load_Comment_Fail ://失败
                    break;
                // Carries a String error text, which is shown as a short toast unless it is null
                // or empty.
                case -9999://失败
                    if(msg.obj != null)
                    {
                        String errorMessage = (String) msg.obj;
                        if(!TextUtils.isEmpty(errorMessage))
                        {
                            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // If the "tag" key is absent, getInt returns 0, which selects user messages.
        if (context == null)
        {
            context = getActivity();
            tag = getArguments().getInt("tag");
            msgs = new ArrayList<MessageEntity>();
        }
        // initLayout must run before initData, because initData shows loadData and the replies it
        // triggers use pull and adapter.
        view = inflater.inflate(R.layout.messagebox_list, null);
        initLayout();
        initData();
        return view;
    }
    
    /**
     * 初始化布局
     */
    private void initLayout()
    {
        scroll_all = (ScrollView) view.findViewById(R.id.scroll_all);
        layout_inner = (LinearLayout) view.findViewById(R.id.layout_inner);
        listView = (MyListView) view.findViewById(R.id.list);
        adapter = new MessageBoxAdapter(context, msgs, tag, handler);
        listView.setAdapter(adapter);
        
        // PullToRefresh watches scroll_all around layout_inner; both of its listeners below end in
        // initData when a request is due.
        pull = new PullToRefresh(scroll_all, layout_inner, context);
        pull.setOnHeaderUpdatingListener(new PullToRefresh.OnUpdatingListener()
        {
            
            @Override
            public void onHeaderUpdating(PullToRefresh puller)
            {
                // A header pull drops every loaded item and starts again at page 1, so the
                // appended reply holds only fresh items.
                msgs.clear();
                adapter.notifyDataSetChanged();
                currentIndex = 1;
                initData();
            }
            
            @Override
            public void onFooterUpdating(PullToRefresh puller)
            {
                // When no next page is expected, the pull is ended at once with a last-page toast
                // and no request is made.
                if(hasNext)
                {
                    initData();
                }
                else
                {
                    pull.finshRefresh();
                    Toast.makeText(context, "已经是最后一页了", Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        view_nodata = view.findViewById(R.id.view_nodata);
        view_nodata.setVisibility(View.GONE);
        loadData = (LoadDataView) view.findViewById(R.id.loadView);
        // LoadDataView shows scroll_all on success and view_nodata in its custom, no-data state;
        // view_nodata starts hidden.
        loadData.setLoadSucessView(scroll_all);
        loadData.setCustomView(view_nodata);
        loadData.setOnLoginButtonClickListener(new LoadDataView.onLoginButtonClickListener()
        {
            
            @Override
            public void OnClickListener()
            {
                LoginCustomDialog dialog = new LoginCustomDialog(context);
                dialog.setListener(new LoginCustomDialog.onLoginResultListener()
                {
                    
                    @Override
                    public void loginSucess()
                    {
                        // After login the list restarts at page 1 with msgs empty and the load is
                        // tried again.
                        msgs.clear();
                        adapter.notifyDataSetChanged();
                        currentIndex = 1;
                        initData();
                    }
                    
                    @Override
                    public void loginFail()
                    {
                        
                    }
                });
                dialog.show();
            }
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id)
            {
                // Rows of type 11 open the complaint screen with state 3 under either tag, using
                // the row's source as the complaint id.
                if(msgs.get(position).getType() == 11)
                {
                    startCancelComplaintsActivity(msgs.get(position).getSource(), 3);
                }
                else
                {
                    if(tag ==0)
                    {
                        if(!TextUtils.isEmpty(msgs.get(position).getId()))
                        {
                            // The review check reports to handler, where Load_Comment_Success
                            // opens the comment screen; a row with an empty id does nothing.
                            MessageBoxRequestUtil.judgeMerchantCardReview(msgs.get(position).getId(), handler);
                        }
                    }else if(tag ==1){
                    	//系统消息-->文本或者图文消息
                    	Intent intent=new Intent(context,SystemMessageActivity.class);
                    	// Only types 2 and 3 open the system message screen; taps on other system
                    	// rows do nothing.
                    	if(msgs.get(position).getType() == 2||msgs.get(position).getType() == 3){
                    		intent.putExtra("msgId", msgs.get(position).getMsgId());
                    		startActivity(intent);
                    	}
                    }
                }
            }
            
        });
       
    }
    
    /**
     * 初始化数据
     */
    private void initData()
    {
        // The loading view is shown before the request, and handler closes it when a reply
        // arrives.
        loadData.show();
        if(tag == 0)
        {
            // Unless "IsNormalUser" is stored as true (false by default), no request is sent and
            // the view switches to its login state, whose button opens the login dialog.
            if(SharePrefs.get(context, "IsNormalUser", false))
            {
                MessageBoxRequestUtil.getUserMessageList(null, currentIndex, 20, handler);
            }
            else
            {
                loadData.closed(LoadDataView.LoadResponse.Login);
            }
        }else if(tag==1){
        	// System messages are requested without the login check.
        	MessageBoxRequestUtil.getSystemMessageList(null, currentIndex, 20, handler);
        }
    }
    
    /**
     * 投诉成功/已撤诉界面
     * @param complaintId
     * @param complaintState
     */
    public void startCancelComplaintsActivity(String complaintId,int complaintState){
    	 // Started with request code 0, so the result goes to this fragment's onActivityResult.
    	 Intent intent = new Intent(getActivity(), CancelComplaints.class);
         intent.putExtra("complaintState", complaintState);
         intent.putExtra("complaintId", complaintId);
         startActivityForResult(intent, 0);
    }
}
