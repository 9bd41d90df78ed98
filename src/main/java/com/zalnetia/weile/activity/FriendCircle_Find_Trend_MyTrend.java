/*
 * Shows the signed-in user's own posts in a pull-to-refresh list under a header with a background
 * picture, three counters and links to comment screens, and lets the user comment on a post or
 * reply to a comment from a bottom bar. loadTrends asks the server for one page,
 * reusableParseCommanList turns the reply into newTrends, and the handler merges that page into
 * trends, which the adapter displays. Network callbacks, the background upload thread and the
 * adapter all report back through the same handler by message code. pageIndex and hasMorePages are
 * shared paging state: the handler moves them back when a load fails or comes back empty.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.ActionSheetAdapter;
import com.zalnetia.weile.adapter.FriendTrendAdapter;
import com.zalnetia.weile.entity.FriendTrendImageEntity;
import com.zalnetia.weile.entity.FriendsTrendCommentEntity;
import com.zalnetia.weile.entity.FriendsTrendEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.DialogUitl;
import com.zalnetia.weile.utils.ExpressionUtil;
import com.zalnetia.weile.utils.ImageUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.LogUitl;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.SharePrefs;
import com.zalnetia.weile.utils.system.TelephoneUtil;
import com.zalnetia.weile.view.ActionListSheet;
import com.zalnetia.weile.view.CircleImageView;
import com.zalnetia.weile.view.ExpressionView;
import com.zalnetia.weile.view.LoadDataView;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的动态
 */
public class FriendCircle_Find_Trend_MyTrend extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ExpressionView expressionView;
    private PullToRefreshListView trendListView;
    private RelativeLayout titleBar;
    private ImageButton backButton,keyboardButton;
    private ImageButton faceButton;
    private RelativeLayout bottomBar;
    private EditText commentInput;
    private Button commentButton;
    private TextView titleTrend;
    private FriendTrendAdapter trendAdapter;
    private LoadDataView loadDataView;
    private Context context;

    private View headerView;
    private ImageView backgroundImage;
    private TextView myTrendsCount;

    public final int pageSize = 18;
    /**
     * One-based page number sent with each load. Pull-down, onResume, a successful comment and
     * result codes 15 or 17 reset it to 1, pull-up adds one, and handler cases 3 and 4 take that
     * step back again.
     */
    private int pageIndex = 1;
    /**
     * Set only by handler case 2 from the page just merged, and cleared by case 3 on an empty
     * later page. Pull-up reads it before asking for another page.
     */
    private boolean hasMorePages;

    /**
     * The adapter is built on this same list object, so it is only ever cleared and appended to in
     * place; replacing it with a new list would leave the adapter showing the old one.
     */
    private List<FriendsTrendEntity> trends = new ArrayList<FriendsTrendEntity>();
    /**
     * Holds the last parsed page between the network callback and handler case 2. The parser swaps
     * in a fresh list, and case 2 clears it after merging, so one page can only be merged once.
     */
    private List<FriendsTrendEntity> newTrends = new ArrayList<FriendsTrendEntity>();
    /**
     * Raw "totalHit" string from the last parsed reply. Case 2 shows it as the post count, and it
     * keeps its old value when the reply lacks that key.
     */
    private String totalCount = "";

    private void initViews() {
        titleBar = (RelativeLayout)findViewById(R.id.rl_title);
        backButton=(ImageButton)findViewById(R.id.btn_back);

        bottomBar=(RelativeLayout)findViewById(R.id.rl_bottom);
        faceButton=(ImageButton)findViewById(R.id.btn_face);
        keyboardButton=(ImageButton)findViewById(R.id.ib_keyboard);
        expressionView=(ExpressionView)findViewById(R.id.expression_view);
        commentButton=(Button)findViewById(R.id.btn_comment);
        commentInput=(EditText)findViewById(R.id.et_sendmessage);
        titleTrend=(TextView)findViewById(R.id.title_trend);
        loadDataView=(LoadDataView)findViewById(R.id.loadDataView);

        // Tapping an emoticon inserts it into the comment field through ExpressionUtil rather than
        // sending it.
        expressionView.setMode(ExpressionView.Mode.defaultExpression);
        expressionView.setOnItemClickListener(new ExpressionView.OnItemClickListener() {
            @Override
            public void itemClick(String name, int position, int num, ExpressionView.ExpressionType type) {
                ExpressionUtil.setText2EditText(ctx, name, position, commentInput);
            }
        });

        trendListView = (PullToRefreshListView) findViewById(R.id.xListView);
        trendListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always reloads from the first page, and handler case 2 then replaces
                // the list instead of appending to it.
                pageIndex = 1;
                loadTrends();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no further page, no request is sent. Message 1111 matches no case, but
                // every message first ends the refresh animation and closes the dialog, so 20 ms
                // later the pull-up spinner stops.
                if(hasMorePages){
                    pageIndex++;
                    loadTrends();
                }else{
                    MyToast.showToast(FriendCircle_Find_Trend_MyTrend.this,"已经是最后一页了");
                    handler.sendEmptyMessageDelayed(1111,20);
                }
            }
        });
        trendListView.setOnScrollListener(new AbsListView.OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // firstVisibleItem also counts the header row added below. The title bar turns
                // opaque only once the list has scrolled past its first two rows, and it is
                // transparent while the header picture is under it.
                if(firstVisibleItem>1){
                    titleBar.setBackgroundDrawable(getResources().getDrawable(R.color.title_bg));
                }else {
                    titleBar.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
                }
            }
        });
        headerView = View.inflate(this, R.layout.adapter_user_edit_trends_header,null);
        TextView userName = (TextView)headerView.findViewById(R.id.rl_username);
        CircleImageView userAvar = (CircleImageView)headerView.findViewById(R.id.user_avatar);
        TextView userAge = (TextView)headerView.findViewById(R.id.user_age);
        ImageView userSex = (ImageView)headerView.findViewById(R.id.user_sex);
        backgroundImage = (ImageView)headerView.findViewById(R.id.img_background);
        RelativeLayout myTrend = (RelativeLayout)headerView.findViewById(R.id.mytrends);
        myTrendsCount = (TextView)headerView.findViewById(R.id.mytrendsnum);
        TextView myTrend_prompt = (TextView)headerView.findViewById(R.id.mytrends_prompt);
        RelativeLayout myComment = (RelativeLayout)headerView.findViewById(R.id.mycomment);
        TextView myCommentCount = (TextView)headerView.findViewById(R.id.mycommentnum);
        TextView myCommnet_prompt = (TextView)headerView.findViewById(R.id.mycomment_prompt);
        RelativeLayout myCommentForMe = (RelativeLayout)headerView.findViewById(R.id.commenttome);
        TextView myTrend_commentCount = (TextView)headerView.findViewById(R.id.commenttomenum);
        TextView commentToMePrompt = (TextView)headerView.findViewById(R.id.commenttomenum_prompt);

        RelativeLayout rl_add_trend = (RelativeLayout)headerView.findViewById(R.id.rl_add_trend);

        // Keeps a 3:2 picture whatever the screen: a 1080-pixel-wide screen gives 1080 / 1.5 = 720
        // pixels of height. The params class has to match the picture's parent layout.
        backgroundImage.setLayoutParams(new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth(this),(int)(ScreenUtil.getScreenWidth(this)/1.5)));
        rl_add_trend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendCircle_Find_Trend_MyTrend.this,FriendCircle_Find_Trend_MyTrend__SendTrend.class);
                // Request code 17 is never checked. The reload comes from onActivityResult when
                // the result code is 15 or 17, and also from onResume on return.
                startActivityForResult(intent,17);
            }
        });
        backgroundImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens a two-item sheet whose first row starts the camera and whose second opens
                // the gallery, matching the positions PhotoSourceSheet handles.
                PhotoSourceSheet sheet = new PhotoSourceSheet();
                ActionSheetAdapter adapter = new ActionSheetAdapter(ctx,"照相机","从相册选择");
                adapter.itemCount = 2;
                sheet.showSheet(ctx,"取消",adapter);
            }
        });


        // The "comments for me" hint is shown only when the launching intent carries any "tag"
        // extra; its value is never read.
        if (getIntent().getStringExtra("tag") != null) {
            commentToMePrompt .setVisibility(View.VISIBLE);
        }else{
            commentToMePrompt .setVisibility(View.GONE);
        }
        if (UserInfoManager.getUserImage() != null) {
            ImageLoaderHelper.displayImage(UserInfoManager.getUserInfo().user_image_mid_url, userAvar);
        }
        // The three counters start from values cached in SharePrefs, "0" if never stored. Only the
        // post count is refreshed later, from totalCount in case 2 or "0" in case 3.
        myTrendsCount.setText(SharePrefs.get(context,"dynamicCount","0"));
        myCommentCount.setText(SharePrefs.get(context,"replyCount","0"));
        myTrend_commentCount.setText(SharePrefs.get(context,"dynamicBeRepliedCount","0"));

        // Uses the stored background address when one is saved and falls back to the bundled
        // picture otherwise. After an upload, case 13 sets the picture from the cropped file
        // instead.
        if (SharePrefs.get(context,"myimg_background","")!=null && !TextUtils.isEmpty(SharePrefs.get(context,"myimg_background",""))) {
            ImageLoaderHelper.displayImage(SharePrefs.get(context, "myimg_background", ""), backgroundImage);
        }else {
            backgroundImage.setImageResource(R.drawable.zoon_bg);
        }
        myComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendCircle_Find_Trend_MyTrend.this,FriendCircle_Find_Trend_MyTrend_MyComment.class);
                startActivity(intent);
            }
        });
        myCommentForMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendCircle_Find_Trend_MyTrend.this,FriendCircle_Find_Trend_MyTrend_CommentForMe.class);
                startActivity(intent);
            }
        });
        // The header is added to the inner ListView before the adapter is set, so it stays at
        // position 0 above all posts.
        trendListView.getRefreshableView().addHeaderView(headerView);
        // The adapter receives the bottom comment bar and this handler. That is how a row can open
        // the bar for a post or a comment and report its own results by message code.
        trendAdapter = new FriendTrendAdapter(context, trends,bottomBar,handler);
        trendListView.setAdapter(trendAdapter);
        trendListView.setOnItemClickListener(this);
        trendListView.setRefreshing(false);
        backButton.setOnClickListener(this);
        faceButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        commentInput.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        // The loading view stays up until handler case 2, 3 or 4, or a load without a network,
        // closes it.
        loadDataView.show();
    }

    /**
     * Created on the main thread, so it is bound to the main looper. Network callbacks and the
     * upload thread can post here, and the list and views are then changed on the UI thread.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {

            // Runs for every message, including 1111, which matches no case, before the switch.
            // Any result therefore ends the pull animation and closes the progress dialog.
            trendListView.onRefreshComplete();
            DialogUitl.dismissDialog();
            switch (msg.what) {
                // Comment or reply sent: clears and hides the bar, re-enables the button that
                // btn_comment disabled, and reloads page 1 so the new comment appears.
                case 0:
                    Toast.makeText(context, "评论成功", 200).show();
                    commentInput.setText("");
                    bottomBar.setVisibility(View.GONE);
                    commentButton.setClickable(true);
                    pageIndex = 1;
                    loadTrends();
                    hideKeyboard();
                    break;
                // Comment failed: the typed text is kept in the field, but the bar is hidden and
                // the button is enabled again.
                case 1:
                    Toast.makeText(context, "评论失败", 200).show();
                    bottomBar.setVisibility(View.GONE);
                    commentButton.setClickable(true);
                    hideKeyboard();
                    break;
                case 2:
                    // 判断是刷新还是加载 (a page already merged by the other of two overlapping loads
                    // leaves the list as it is)
                    if (pageIndex == 1 && !newTrends.isEmpty()) {
                        trends.clear();
                    }
                    if (!newTrends.isEmpty()) {
                        // The page just parsed and the page size of 10 used in the request are
                        // handed to CardPackRequestUtil, and its answer becomes the flag pull-up
                        // checks. An empty page leaves the flag as it was.
                        hasMorePages = CardPackRequestUtil.measureHasNextPage(newTrends, 10);
                    }
                    trends.addAll(newTrends);
                    newTrends.clear();
                    trendAdapter.notifyDataSetChanged();
                    loadDataView.closed(LoadDataView.LoadResponse.Success);
                    myTrendsCount.setText(totalCount);
                    break;
                case 3:
                    // On page 1 this replaces the whole list with the empty state and sets the
                    // count to 0. A later page only ends paging and keeps the loaded list.
                    if (pageIndex > 1) {
                        hasMorePages = false;
                        pageIndex--;
                        break;
                    }
                    MyToast.showToast(FriendCircle_Find_Trend_MyTrend.this, "暂无动态");
                    loadDataView.closed(LoadDataView.LoadResponse.NoData);
                    myTrendsCount.setText("0");
                    trends.clear();
                    trendAdapter.notifyDataSetChanged();
                    break;
                // Undoing the page step makes the next pull-up ask for the same page again: a
                // failure while pageIndex is 3 sets it to 2, and the next pull-up asks for 3 once
                // more. Page 1 is never taken below 1.
                case 4:
                    MyToast.showToast(FriendCircle_Find_Trend_MyTrend.this, "加载失败");
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    loadDataView.closed(LoadDataView.LoadResponse.Fail);
                    break;
                // Sent by the upload thread on HTTP 200. The picture is decoded from the local
                // cropped file rather than fetched back from the server.
                case 13:
                    Toast.makeText(context, "设置背景成功", 200).show();
                    LogUitl.SystemOut(UserInfoManager.getUserInfo().memberId);
                    backgroundImage.setImageBitmap(BitmapFactory.decodeFile(FriendCircle_Find_Trend.cropImagePath));
                    break;
                case 14:
                    Toast.makeText(context, "设置背景失败", 200).show();
                    break;
                // Codes 15, 16, 19 and 20 are sent by none of this class's own code; the handler
                // is also held by the adapter. A successful delete reloads from page 1.
                case 15:
                    MyToast.showToast(FriendCircle_Find_Trend_MyTrend.this,"删除成功");
                    DialogUitl.dismissDialog();
                    pageIndex = 1;
                    loadTrends();
                    trendAdapter.notifyDataSetChanged();
                    break;
                case 16:
                    MyToast.showToast(FriendCircle_Find_Trend_MyTrend.this,"删除失败");
                    break;
                case 19:
                    Toast.makeText(context, "删除评论成功", 200).show();
                    pageIndex = 1;
                    loadTrends();
                    break;
                case 20:
                    Toast.makeText(context, "删除评论失败", 200).show();
                    break;
            }
            super.handleMessage(msg);
        };
    };

    /**
     * Posts a comment on the post whose id is given. Either outcome comes back to the main thread
     * as handler message 0 or 1. A JSONException while building the request is only printed, and
     * nothing is sent to the handler.
     */
    private void submitTrendComment(String dynamicId, String commentStr) {
        try {
            HttpClient.sendRequest(ServiceUrl.getCommentDynamicUrl(),
                    ApiRequestBuilder.buildDynamicContentRequest(dynamicId, commentStr),
                    new HttpCallbacks.ResponseCallback() {

                        @Override
                        public void onFailure(int resultCode, String desc) {
                            handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onSuccess(String data) {
                            handler.sendEmptyMessage(0);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void hideKeyboard(){
        // The keyboard is hidden through the focused view's window token, so nothing is done when
        // no view has focus.
        if((getCurrentFocus()!=null)&&(getCurrentFocus()!=null)){
            InputMethodManager m =(InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            m.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 8 and 9 are the camera and gallery requests from PhotoSourceSheet. Both send the
        // picture to ClipActivity for cropping under request code 22.
        if (resultCode == RESULT_OK) {
            if (requestCode == 8) {// 相机获得的图片，待裁剪
                Intent intent = new Intent(this.context, ClipActivity.class);
                intent.putExtra("extra_key_image_path",
                        FriendCircle_Find_Trend.cameraImagePath);
                startActivityForResult(intent, 22);

            }
            if (requestCode == 9) {
                // A gallery result without a data Uri is ignored, and no crop screen opens.
                if (data != null) {
                    if (data.getData() != null) {// 文件
                        Intent intent = new Intent(this.context, ClipActivity.class);
                        Uri uri = data.getData();
                        String path = ImageUtil.getPath(context, uri);
                        intent.putExtra("extra_key_image_path",
                                path);
                        startActivityForResult(intent, 22);
                    }
                }
            }
        }//if(resultCode==RESULT_OK)
        // This checks the result code, not the request code: any screen returning 22 starts the
        // upload of the file at the shared crop path.
        if(resultCode ==22) {
            Map<String, String> mapStr = new HashMap<String, String>();
            mapStr.put("image", "image");
            Map<String, File> mapFile = new HashMap<String, File>();
            // The full crop path is the map key, and uploadImages sends that key as the filename
            // of the file part.
            mapFile.put(FriendCircle_Find_Trend.cropImagePath, new File(FriendCircle_Find_Trend.cropImagePath));
            try {
                uploadImages(mapStr, mapFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // 15 and 17 are result codes, not the request codes of the same values. Either one reloads
        // from page 1.
        if (resultCode == 17||resultCode==15) {
            pageIndex = 1;
            loadTrends();
            trendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends the cropped picture as the new background in a multipart POST on a new thread, and
     * posts 13 on HTTP 200 or 14 on any other status or exception. With no network it shows a
     * toast and only posts 1111, which closes the dialog.
     */
    private void uploadImages(final Map<String, String> textMap, final Map<String, File> fileMap) throws IOException {
        if (!TelephoneUtil.isNetworkAvailable(this)) {
            MyToast.showToast(this, "网络未连接");
            handler.sendEmptyMessageDelayed(1111,20);
        } else {

            DialogUitl.showDialog("上传图片中..", context);
            new Thread() {
                @Override
                public void run() {

                    // A random boundary makes it unlikely that the same text also appears inside
                    // the picture bytes and cuts the body short.
                    String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
                    // 内容类型
                    String CONTENT_TYPE = "multipart/form-data";
                    String LINE_END = "\r\n";
                    String PREFIX = "--";
                    String CHARSET = "UTF-8";

                    HttpURLConnection conn = null;
                    DataOutputStream dos = null;
                    try {
                        URL url = new URL(ServiceUrl.getSetBackgroundUrl());
                        conn = (HttpURLConnection)url.openConnection();
                        conn.setReadTimeout(10 * 1000); // 读取超时
                        conn.setDoInput(true);// 允许输入
                        conn.setDoOutput(true);// 允许输出
                        conn.setUseCaches(false); // 不允许使用缓存
                        conn.setRequestMethod("POST");

                        conn.setRequestProperty("connection", "keep-alive");
                        conn.setRequestProperty("Charsert", "UTF-8");
                        // The server finds each part by this boundary, so the same BOUNDARY string
                        // must be used in the header and in every separator written below.
                        conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);

                        StringBuilder sb = new StringBuilder();
    					/*
    					 * 添加请求参数
    					 */
                        sb.append("Content-Disposition: form-data; name=\"request\"").append(LINE_END);
                        sb.append("Content-Type: text/plain; charset=").append(CHARSET).append(LINE_END);
                        sb.append("Content-Transfer-Encoding: 8bit").append(LINE_END);
                        String request = ApiRequestBuilder.buildEncryptedSessionRequest();
                        sb.append(LINE_END);
                        sb.append(request);
                        sb.append(LINE_END);
                        /*
                         * 图片文件上传
                         */
                        dos = new DataOutputStream(conn.getOutputStream());
                        // step 1：第一个边界
                        dos.write((PREFIX + BOUNDARY + LINE_END + sb.toString()).getBytes());// 写入请求参数数据

                        /*
                         * 图片上传
                         */
                        InputStream is = null;
                        // Each file part is written as "--" plus the boundary, its headers, a
                        // blank line, the raw bytes and a closing CRLF. The file is copied in
                        // 1024-byte chunks, and the finally closes each file stream even when a
                        // write fails.
                        if (fileMap != null) {
                            for (Map.Entry<String, File> file : fileMap.entrySet()) {

                                StringBuilder header = new StringBuilder();
                                header.append("Content-Disposition: form-data; name=\"file[]\"; filename=\"" + file.getKey() + "\"").append(LINE_END);
                                header.append("Content-Type: application/octet-stream; charset=").append(CHARSET).append(LINE_END);
                                header.append(LINE_END);

                                dos.write((PREFIX + BOUNDARY + LINE_END + header.toString()).getBytes());
                                is = new FileInputStream(file.getValue());
                                try {
                                    byte[] bytes = new byte[1024];
                                    int len = -1;
                                    while ((len = is.read(bytes)) != -1) {
                                        dos.write(bytes, 0, len);
                                    }
                                } finally {
                                    is.close();
                                }
                                dos.write(LINE_END.getBytes());// 每次文件上传结束都写入一个换行
                            }
                            // 请求结束标志
                            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
                            dos.write(end_data);// 写入结束标志
                            dos.flush();

                            // The body is written out only when the response code is asked for.
                            // The reply is read one byte at a time into chars, which is only used
                            // for logging.
                            if (conn.getResponseCode() == 200) {
                                is = conn.getInputStream();
                                StringBuilder result = new StringBuilder();
                                int ch;
                                while ((ch = is.read()) != -1) {
                                    result.append((char)ch);
                                }
                                LogUitl.SystemOut(result.toString());
                                handler.sendEmptyMessage(13);
                            } else {
                                handler.sendEmptyMessage(14);
                            }

                            // These closes run again in the finally block; closing an already
                            // closed stream and disconnecting again has no further effect.
                            dos.close();
                            conn.disconnect();// 断开连接
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(14);
                    } finally {
                        if (dos != null) {
                            try {
                                dos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }.start();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_face:
                hideKeyboard();
                expressionView.setVisibility(View.VISIBLE);
                keyboardButton.setVisibility(View.VISIBLE);
                faceButton.setVisibility(View.GONE);
                break;
            case R.id.ib_keyboard:
                hideKeyboard();
                expressionView.setVisibility(View.GONE);
                keyboardButton.setVisibility(View.GONE);
                faceButton.setVisibility(View.VISIBLE);
                break;
            case R.id.et_sendmessage:
                expressionView.setVisibility(View.GONE);
                keyboardButton.setVisibility(View.GONE);
                faceButton.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_comment:
                // Disabled first so a second tap cannot send the same comment twice. Every early
                // return below enables it again, and handler cases 0 and 1 do so after a send.
                commentButton.setClickable(false);
                String commentStr = commentInput.getText().toString();

                if (!StringUtils.isValidString(commentStr)) {
                    Toast.makeText(context, "评论内容不能含非法字符", 200).show();
                    commentButton.setClickable(true);
                    return;
                }
                // Checks run in this order: illegal characters, blank or spaces-only text, then
                // length. " a " passes, while 141 characters are refused with a toast and nothing
                // is sent.
                if (commentStr != null && !commentStr.trim().equals("")) {
                    Object tagObj = bottomBar.getTag();

                    if (commentStr.length() > 140) {
                        Toast.makeText(context, "评论或回复内容不能超过140字符", 200).show();
                        commentButton.setClickable(true);
                        return;
                    }
                    // The row that opened the bar leaves its target in the bar's tag. A post gets
                    // a new comment, while a comment gets a reply sent to a different endpoint.
                    if (tagObj instanceof FriendsTrendEntity) {
                        FriendsTrendEntity dynamic = (FriendsTrendEntity) tagObj;

                        submitTrendComment(dynamic.getId() + "", commentStr);
                    } else if (tagObj instanceof FriendsTrendCommentEntity) {
                        FriendsTrendCommentEntity comment = (FriendsTrendCommentEntity) tagObj;


                        submitCommentReply(comment.getId() + "", commentStr);
                    }

                } else {
                    Toast.makeText(context, "评论内容不能为空", 200).show();
                    commentButton.setClickable(true);
                }
                break;
        }
    }

    /**
     * Same flow as submitTrendComment, but it shows a progress dialog first and posts a reply
     * under an existing comment. It reports through the same codes 0 and 1, so the screen behaves
     * the same for both.
     */
    private void submitCommentReply(String commentId, String commentStr) {

        try {
            DialogUitl.showDialog("正在提交数据", FriendCircle_Find_Trend_MyTrend.this);
            HttpClient.sendRequest(ServiceUrl.getReplyCommentUrl(),
                    ApiRequestBuilder.buildCommentUpdateRequest(commentId, commentStr),
                    new HttpCallbacks.ResponseCallback() {

                        @Override
                        public void onFailure(int resultCode, String desc) {
                            handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onSuccess(String data) {
                            handler.sendEmptyMessage(0);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析动态列表
     *
     */
    private void reusableParseCommanList(JSONObject json) throws JSONException {
        // Kept as the server's string so it can go straight into the count view.
        if (json.has("totalHit")) {
            totalCount = json.getString("totalHit");
        }
        // "listData" must be present: getJSONArray throws, and loadTrends turns that into failure
        // message 4.
        JSONArray listData = json.getJSONArray("listData");
        // A fresh list rather than clear(), so a page still waiting to be merged by the handler is
        // not emptied under it.
        newTrends = new ArrayList<FriendsTrendEntity>();

        for (int i = 0; i < listData.length(); i++) {
            FriendsTrendEntity data = new FriendsTrendEntity();

            JSONObject item = listData.getJSONObject(i);

            // Each field is copied only when its key exists, so a missing key keeps the entity's
            // default value rather than failing the whole page.
            if (item.has("memberId")) {
                data.setMemberId(item.getLong("memberId"));
            }

            if (item.has("avatar")) {
                data.setAvatar(item.getString("avatar"));
            }

            if (item.has("memberName")) {
                data.setMemberName(item.getString("memberName"));
            }

            if (item.has("content")) {
                data.setContent(item.getString("content"));
            }

            if (item.has("location")) {
                data.setLocation(item.getString("location"));
            }

            if (item.has("equipment")) {
                data.setEquipment(item.getString("equipment"));
            }

            if (item.has("data")) {
                data.setData(item.getString("data"));
            }

            if (item.has("createTime")) {
                data.setCreateTime(item.getLong("createTime"));
            }

            if (item.has("id")) {
                data.setId(item.getLong("id"));
            }

            if (item.has("type")) {
                data.setType(item.getInt("type"));
            }

            if (item.has("visibility")) {
                data.setVisibility(item.getInt("visibility"));
            }

            // getJSONArray throws when "images" holds anything other than an array, for example a
            // JSON null, which fails the whole page. An empty array leaves the entity's image list
            // unset.
            if (item.has("images") && item.getJSONArray("images") != null) {
                JSONArray arraryImageData = listData.getJSONObject(i).getJSONArray("images");

                if (arraryImageData != null && arraryImageData.length() > 0) {
                    ArrayList<FriendTrendImageEntity> imageList = new ArrayList<FriendTrendImageEntity>();

                    for (int n = 0; n < arraryImageData.length(); n++) {
                        FriendTrendImageEntity image = new FriendTrendImageEntity(arraryImageData.getJSONObject(n));
                        imageList.add(image);
                    }
                    data.setImages(imageList);
                }
            }

            if (item.has("comments") && item.getJSONArray("comments") != null) {
                JSONArray arraryData = listData.getJSONObject(i).getJSONArray("comments");

                if (arraryData != null && arraryData.length() > 0) {
                    // Comments are appended to the list the entity already holds, not set as a new
                    // list.
                    for (int n = 0; n < arraryData.length(); n++) {
                        data.getCommentsList().add(new FriendsTrendCommentEntity(arraryData.getJSONObject(n)));
                    }
                }
            }
            if (item.has("commentCount")) {
                data.setCommentCount(item.getLong("commentCount"));
            }

            newTrends.add(data);


        }
    }

    /**
     * 加载动态
     */
    private void loadTrends() {

        try {
            // Without a network the loading view closes as failed and message 1111 stops any pull
            // animation. pageIndex stays where it is, so a pull-up that got here has already moved
            // it one page on.
            if (!TelephoneUtil.isNetworkAvailable(this)) {
                MyToast.showToast(this, "网络未连接");
                if (loadDataView.isShow()) {
                    loadDataView.closed(LoadDataView.LoadResponse.Fail);
                }
                handler.sendEmptyMessageDelayed(1111,20);
            } else {
                // The page size sent is the literal "10", the same number handler case 2 passes to
                // measureHasNextPage.
                HttpClient.sendRequest(ServiceUrl.getMyDynamicsUrl(),
                        ApiRequestBuilder.buildCommentPageRequest(pageIndex + "", "10"),
                        new HttpCallbacks.ResponseCallback() {

                            @Override
                            public void onFailure(int resultCode, String desc) {
                                handler.sendEmptyMessage(4);
                                LogUitl.SystemOut("获取我的动态数据失败"+resultCode+desc);
                            }

                            @Override
                            public void onSuccess(String data) {
                                try {
                                    JSONObject json = new JSONObject(data);
                                    // Only a string "data" is treated as the encrypted payload and
                                    // decrypted; any other type counts as no data (3). An absent
                                    // "data" key throws and counts as a failure (4).
                                    if (json.get("data") instanceof String) {
                                        String st = JSONReadUtils.JsonEnncryptToString(json);
                                        // A payload that yields null after decryption is treated
                                        // as an empty result, not as a failure.
                                        if (st == null) {
                                            handler.sendEmptyMessage(3);
                                            return;
                                        } else {
                                            LogUitl.SystemOut("我的动态数据" + st);
                                            JSONObject object = new JSONObject(st);
                                            reusableParseCommanList(object);

                                            // An empty page sends 3. On page 1 it empties the
                                            // whole list and resets the count; a later page only
                                            // ends paging.
                                            if (newTrends.size() == 0) {
                                                handler.sendEmptyMessage(3);
                                            } else {
                                                handler.sendEmptyMessage(2);
                                            }
                                        }

                                    } else {
                                        handler.sendEmptyMessage(3);
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(4); // 加载失败
                                    LogUitl.SystemOut("获取我的动态数据json解析异常");
                                }

                            }
                        });
            }
        } catch (JSONException e) {
            // Reached when building the request body throws. It is reported as a failed load, the
            // same as a network failure.
            e.printStackTrace();
            handler.sendEmptyMessage(4); // 加载失败
        }
    }


    /**
     * Launches the camera or the gallery for the tapped row. The result returns to
     * onActivityResult as request code 8 or 9.
     */
    class PhotoSourceSheet extends ActionListSheet {
        @Override
        public void listOnItemClick(int position) {
            switch (position) {
                case 0:

                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full-size picture to this shared path.
                    // onActivityResult then passes the same path to the crop screen, since the
                    // returned intent is not read for camera results.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FriendCircle_Find_Trend.cameraImagePath)));
                    startActivityForResult(intent, 8);
                    break;
                case 1:
                    intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, 9);
                    break;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initViews, which uses it for SharePrefs lookups and to build the
        // adapter.
        context = this;
        setContentView(R.layout.activity_edit_user_trends);
        initViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

        // Rows are recognised by the adapter's holder stored in the view tag. A tap on a view
        // whose tag is null opens nothing.
        FriendTrendAdapter.TrendViewHolder param = (FriendTrendAdapter.TrendViewHolder)view.getTag();
        if(param!=null){
            Intent intent = new Intent(context,FriendCircle_Trend_TrendDetail.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.yidinghuo.friendtrendentity", param.entity);
            intent.putExtras(bundle);
            // The post goes to the detail screen as a Serializable extra. That screen returning
            // result code 15 makes onActivityResult reload page 1.
            startActivityForResult(intent,15);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back first hides an open comment bar and consumes the key. Only a second press goes
            // on to the normal back handling.
            if (bottomBar.getVisibility() == View.VISIBLE) {
                bottomBar.setVisibility(View.GONE);
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        // Reloads from page 1 on every resume, including the first one after onCreate and each
        // return from a child screen.
        pageIndex = 1;
        loadTrends();
        // This runs before the new page arrives, so it only redraws the list as it already is. The
        // reload shows up later, through handler case 2 or 3.
        trendAdapter.notifyDataSetChanged();
        super.onResume();
    }
}
