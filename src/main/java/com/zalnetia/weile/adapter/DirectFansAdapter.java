/*
 * Shows the current user's direct fans, either as a paged server list or as a keyword search
 * result, and lets each row open a profile or a chat. The constructor first fills the list from
 * the cached first page stored under RequestType.UserDirectFans. loadData sends the request chosen
 * by mode. Its callbacks parse the reply into fans and post a result code to handler, which
 * updates the list, the page counter and the shared DirectFansActivity.cachedFans. Rows are built
 * by createItemView, buildHolder and bindEntity, reached through the createViewHolder and bindItem
 * overrides.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.DirectFansActivity;
import com.zalnetia.weile.activity.FriendCircle_FriendDetail;
import com.zalnetia.weile.activity.IMChatActivity;
import com.zalnetia.weile.cache.CacheManager;
import com.zalnetia.weile.cache.RequestInfo;
import com.zalnetia.weile.cache.RequestType;
import com.zalnetia.weile.entity.OneCountEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.view.DirectFansListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectFansAdapter extends BaseListAdapter {

    private int mode = 1; // 1: paged member list, otherwise search by keyword
    /**
     * Every parse replaces this with a new list, so it holds only the latest response, not all
     * pages loaded so far.
     */
    private List<OneCountEntity> fans;
    /* 搜索关键字*/
    private String keyword;
    private LayoutInflater inflater;
    private DirectFansListView listView;
    private Context context;
    /**
     * These are the message codes the request callbacks post to handler. As final ints set to
     * constants, they are compile-time constants and can serve as case labels in handleMessage.
     */
    private final int firstPageCode = 1, emptyCode = 2,failCode=3,moreCode=4;

    public DirectFansAdapter(Context context,ListView listView,List<OneCountEntity> fans ,int mode,String keyword) {
        super(context, listView);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // The ListView passed in must be a DirectFansListView; any other ListView throws
        // ClassCastException at this cast.
        this.listView = (DirectFansListView) listView;
        this.fans = fans;
        this.mode = mode;
        this.keyword = keyword;
        loadingStrings.loadText = context.getResources().getString(R.string.loadString);

        RequestType requestType;
        RequestInfo cacheInfo;

        requestType = RequestType.UserDirectFans;
        // The saved first page, if any, is shown before the first request returns. A parse error
        // in the cached JSON skips setListData and only prints the stack trace.
        cacheInfo = CacheManager.getInstance().loadByType(requestType);

        if (cacheInfo != null && cacheInfo.getSubtitle() != null) {
            try {

                JSONObject object = new JSONObject(cacheInfo.getSubtitle());
                parseMembers(object);
                setListData(this.fans, loadMore);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new fans list from the userInfo array. memberSex is optional, but memberId,
     * iconUrl, nickName, memberNo and signature are required. A missing one makes getString throw
     * JSONException, which propagates to the caller with fans holding only the entries read so
     * far.
     */
    private void parseMembers(JSONObject object) throws JSONException {

        JSONArray jsonArray = object.getJSONArray("userInfo");
        fans = new ArrayList<OneCountEntity>();
        for (int i = 0; i < jsonArray.length(); i++) {
            OneCountEntity entity = new OneCountEntity();
            if (jsonArray.getJSONObject(i).has("memberSex")) {
                entity.setMemberSex(jsonArray.getJSONObject(i).getString("memberSex"));
            }
            entity.setMemberId(jsonArray.getJSONObject(i).getString("memberId"));
            entity.setIconUrl(jsonArray.getJSONObject(i).getString("iconUrl"));
            entity.setNickName(jsonArray.getJSONObject(i).getString("nickName"));
            entity.setMemberNo(jsonArray.getJSONObject(i).getString("memberNo"));
            entity.setSignature(jsonArray.getJSONObject(i).getString("signature"));
            fans.add(entity);
        }
    }


    @Override
    protected Object createViewHolder(View convertView) {
        return buildHolder(convertView);
    }

    /**
     * Fills one row. The placeholder avatar is male only when memberSex is "0"; null or any other
     * value, including search results that carry no memberSex, gives the female one. With a null
     * iconUrl no image is requested and the avatar view is left untouched.
     */
    protected void bindEntity(DirectFansHolder holder, OneCountEntity entity, int position) {

        int sexId = (entity.getMemberSex() != null && entity.getMemberSex().equals("0"))?
                R.drawable.default_male : R.drawable.default_female;
        if (entity.getIconUrl() != null) {
            ImageLoaderHelper.displayStyledImage(entity.getIconUrl(), holder.avatarView,sexId,
                    ImageLoaderHelper.DisplayStyle.CircleBitmap);
        }
        holder.nickView.setText(entity.getNickName());

        if (entity.getSignature() != null) {
            holder.detailView.setText(entity.getSignature());
        } else {
            holder.detailView.setText("暂无个人签名");
        }

        // The entity is stored as the tag so the listener opens the profile of the row that was
        // clicked, even after the view is reused. An empty memberId does nothing.
        holder.detailContainer.setTag(entity);
        holder.detailContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OneCountEntity item = (OneCountEntity) view.getTag();
                if (null != item && item.getMemberId().length() > 0) {

                    final Intent intent = new Intent(parentContext, FriendCircle_FriendDetail.class);
                    intent.putExtra("userDomain_id", item.getMemberNo());
                    intent.putExtra("memberId",item.getMemberId());
                    context.startActivity(intent);
                }

            }
        });

        // Chat needs a non-empty memberNo. The chat title is the nickname, or StringUtils.hideUid
        // applied to memberNo when the nickname is empty.
        holder.talkButton.setTag(entity);
        holder.talkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final OneCountEntity item = (OneCountEntity)view.getTag();

                if (null != item) {
                    String hideId = item.getMemberNo();
                    if (!TextUtils.isEmpty(hideId)) {
                      Intent intent = new Intent(context, IMChatActivity.class);
                      String userNickname = item.getNickName();
                      intent.putExtra("user_id", item.getMemberId());
                      if (!TextUtils.isEmpty(userNickname)){
                         intent.putExtra("user_name", userNickname);
                      } else {
                         intent.putExtra("user_name", StringUtils.hideUid(hideId));
                      }
                      context.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 设置搜索关键字
     */
    public void setKeyword(String keyword) {
        // Only the search branch of loadData reads this, so the new keyword is used on the next
        // call when mode is not 1.
        this.keyword = keyword;
    }
    
    /**
     * 返回 holder
     */
    protected DirectFansHolder buildHolder(View rootLayout) {
        DirectFansHolder holder = new DirectFansHolder();
        holder = new DirectFansHolder();
        holder.avatarView = (ImageView) rootLayout.findViewById(R.id.user_avatar);
        holder.nickView = (TextView) rootLayout.findViewById(R.id.user_nick);
        holder.detailView = (TextView) rootLayout.findViewById(R.id.user_detail);
        holder.detailContainer = (LinearLayout) rootLayout.findViewById(R.id.user_detail_container);
        holder.talkButton = (Button) rootLayout.findViewById(R.id.btn_talk);
        holder.sexView = (ImageView) rootLayout.findViewById(R.id.user_sex);
        holder.friendLayout = (RelativeLayout) rootLayout.findViewById(R.id.friend_layout_rl);
        return holder;
    }

    public void setMode(int newMode){
        // Changes which request the next loadData sends; rows already shown stay until a result
        // arrives.
        mode = newMode;
    }

    @Override
    protected void bindItem(Object viewHolder, Object entity, int position) {
        // These casts hold because buildHolder creates DirectFansHolder and every list passed to
        // setListData in this class contains OneCountEntity.
        bindEntity((DirectFansHolder) viewHolder, (OneCountEntity) entity, position);
    }

    @Override
    public void loadData() {

        // Mode 1 requests page currentPage of the member list. Any other mode runs a keyword
        // search, which always comes back as a single first page.
        if (mode == 1 ) {
            try {
                HttpClient.request(ServiceUrl.getRecommendedRelationshipListUrl()
                        , ApiRequestBuilder.buildMemberDegreeRequest(currentPage, 1), new HttpCallbacks.ResponseCallback() {
                            @Override
                            public void onFailure(int errCode, String errMsg) {
                                handler.sendEmptyMessage(failCode);
                            }

                            @Override
                            public void onSuccess(String body) {
                                try {
                                    final JSONObject obj = new JSONObject(body);
                                    // When the data field is a String,
                                    // JSONReadUtils.JsonEnncryptToString turns the reply into JSON
                                    // text; any other data type counts as an empty result. A
                                    // missing data field throws and is reported as failCode.
                                    if (obj.get("data") instanceof String) {
                                        String jsonData = JSONReadUtils.JsonEnncryptToString(obj);
                                        final JSONObject object = new JSONObject(jsonData);
                                        parseMembers(object);

                                        // Only a non-empty first page is saved to the cache the
                                        // constructor reads, with the current date stored in the
                                        // url field.
                                        if (fans.size() == 0) {
                                            handler.sendEmptyMessage(emptyCode);
                                        } else {
                                            handler.sendEmptyMessage(firstPageCode);
                                            if (currentPage==1){
                                                RequestInfo requestInfo = new RequestInfo();
                                                requestInfo.setType(RequestType.UserDirectFans);
                                                requestInfo.setSubtitle(object.toString());
                                                requestInfo.setUrl("" + DateUtil.getCurrentDate());
                                                CacheManager.getInstance().saveWeile(requestInfo);
                                            }
                                        }
                                    } else {
                                        handler.sendEmptyMessage(emptyCode);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(failCode);
                                }
                            }
                        });
            } catch (JSONException e) {
                // Reached when building the request body fails. No message is posted, so the list
                // state stays as it was.
                e.printStackTrace();
            }
        } else {

            try {
                HttpClient.request(ServiceUrl.getDirectMemberByNameUrl()
                        , ApiRequestBuilder.buildKeywordsRequest(keyword), new HttpCallbacks.ResponseCallback() {
                            @Override
                            public void onFailure(int errCode, String errMsg) {
                                handler.sendEmptyMessage(failCode);
                            }

                            @Override
                            public void onSuccess(String body) {
                                try {
                                    final JSONObject obj = new JSONObject(body);
                                    if (obj.get("data") instanceof String) {
                                        String jsonData = JSONReadUtils.JsonEnncryptToString(obj);
                                        final JSONObject object = new JSONObject(jsonData);
                                        final JSONArray jsonArray = object.getJSONArray("memberList");

                                        // Search results replace the list and reset currentPage to
                                        // 1, so handler treats them as a fresh first page and
                                        // calls resetList first.
                                        fans = new ArrayList<OneCountEntity>();
                                        currentPage=1;

                                        // Search entries carry no memberSex but need the same keys
                                        // as parseMembers; one missing key fails the whole reply.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            OneCountEntity entity = new OneCountEntity();
                                            entity.setMemberId(jsonArray.getJSONObject(i).getString("memberId"));
                                            entity.setIconUrl(jsonArray.getJSONObject(i).getString("iconUrl"));
                                            entity.setNickName(jsonArray.getJSONObject(i).getString("nickName"));
                                            entity.setMemberNo(jsonArray.getJSONObject(i).getString("memberNo"));
                                            entity.setSignature(jsonArray.getJSONObject(i).getString("signature"));
                                            fans.add(entity);
                                        }

                                        if (fans.size() == 0) {
                                            handler.sendEmptyMessage(emptyCode);
                                        } else {
                                            handler.sendEmptyMessage(firstPageCode);
                                        }
                                    } else {
                                        handler.sendEmptyMessage(emptyCode);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(failCode);
                                }
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected View createItemView() {
        return View.inflate(parentContext, R.layout.adapter_direct_fans_item, null);
    }


    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the adapter and runs these cases there, whatever thread the HTTP callbacks use.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case firstPageCode :
                    // On the first page, resetList runs before the new rows are set.
                    // DirectFansActivity.cachedFans is then pointed at the current fans so other
                    // code sees the latest page.
                    if(currentPage==1)
                     {
                         resetList();
                        DirectFansActivity.cachedFans = new ArrayList<OneCountEntity>();
                     }
                    DirectFansActivity.cachedFans = fans;

                    if (fans.size() == 0) {
                        switch (currentPage){
                            case 1 :
                                showState(1);
                                return;
                            default:
                                showState(4);
                                return;
                        }
                    } else {
                        // A page with rows is shown with loadMore false and advances currentPage,
                        // so the next mode-1 request asks for the following page; for example,
                        // after page 1 succeeds, currentPage becomes 2.
                        loadMore = false;
                        setListData(fans, loadMore);
                        currentPage++;
                    }
                    break;
                case emptyCode :
                    // An empty reply shows state 1 on the first page and state 4 on later pages,
                    // and does not advance currentPage.
                    if(currentPage==1){

                    showState(1);
                    } else {
                        showState(4);
                    }
                    break;
                case failCode :

                    // A failure leaves currentPage unchanged, so the next loadData asks for the
                    // same page again.
                    listView.onLoadingComplete();
                    pageState=-2;
                    break;
                case moreCode :
                    loadMore = true;
                    setListData(fans, loadMore);
                    break;
            }

            super.handleMessage(msg);
        }
    };



    /**
     * Caches a row's child views; buildHolder creates one per row view.
     */
    static class DirectFansHolder {
        ImageView avatarView;
        TextView nickView, detailView ;
        LinearLayout detailContainer;
        Button talkButton;
        ImageView sexView;
        RelativeLayout friendLayout;
    }
}
