/*
 * Loads one shop's reviews page by page and shows each as a row with user, date, stars, expandable
 * text, the shop's reply and a member level. refresh restarts at page 1, while loadMore asks for
 * the current pageIndex. The HTTP callback parses reviews into the comments field and then signals
 * the handler, which runs on the thread that built the adapter. The handler ends the
 * pull-to-refresh animation, calls resetList for page 1, then either appends the page and advances
 * pageIndex, or marks the end when the page is empty.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.LeShopCommentEntity;
import com.zalnetia.weile.net.ApiRequestBuilder;
import com.zalnetia.weile.net.HttpCallbacks;
import com.zalnetia.weile.net.HttpClient;
import com.zalnetia.weile.net.ServiceUrl;
import com.zalnetia.weile.utils.ImageUtility;
import com.zalnetia.weile.utils.JSONReadUtils;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.view.LeShopCommentListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged comment list for one shop. Pages are fetched over HTTP and applied only through the
 * handler, which changes the rows and pageIndex.
 */
public class LeShopCommentAdapter extends BaseListAdapter{

	/**
	 * Codes sent from the HTTP callback to the handler; any other code only reaches
	 * super.handleMessage.
	 */
	private final int MSG_LOAD_SUCCESS = 0x01;
	private final int MSG_LOAD_FAILED = 0x02;

	/**
	 * Holds the last parsed page. The callback fills it completely before sending
	 * MSG_LOAD_SUCCESS, and the handler reads it from there.
	 */
	private List<LeShopCommentEntity> comments;
	private String shopId;
	private LeShopCommentListView listView;
	/**
	 * Built with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that constructs the adapter, where rows change and notifyDataSetChanged is called.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_LOAD_SUCCESS:
					listView.onRefreshComplete();
					// On page 1, resetList runs before the new page is looked at, even when that
					// page turns out to be empty.
					if (pageIndex==1) {
						resetList();
					}
					// An empty page sets noMoreData and leaves pageIndex unchanged. For example,
					// after two pages of 10 reviews pageIndex is 3; an empty reply to page 3 keeps
					// it at 3 and shows the last-page toast.
					if (comments.size() == 0) {
						noMoreData = true;
						MyToast.showToast(WeiLeApplication.instance, "已经是最后一页了");
					} else {
						noMoreData = false;
						if (!comments.isEmpty()) {
							items.addAll(comments);
							notifyDataSetChanged();
						}
						// Advanced only after a non-empty page, so the next loadMore asks for the
						// following page.
						pageIndex++;
					}
					break;
				case MSG_LOAD_FAILED:
					listView.onRefreshComplete();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	private Context context;
	public LeShopCommentAdapter(Context context, LeShopCommentListView listView,String shopId) {
		super(context,listView.getRefreshableView());
		// LoadingStrings.loadText is static, so this text is seen by every reader of that field,
		// not just this adapter.
		LoadingStrings.loadText = "评论加载中...";
		this.listView=listView;
		this.shopId=shopId;
		this.context=context;
	}


	@Override
	protected Object createViewHolder(View contentView) {
		return initHolder(contentView);
	}

	@Override
	protected void bindViewHolder(Object holder, Object obj, int position) {
		// The casts require the list to hold LeShopCommentEntity items and holders made by
		// initHolder.
		bindComment((LeShopCommentViewHolder) holder , (LeShopCommentEntity) obj , position);
	}
	protected void bindComment(LeShopCommentViewHolder holder, LeShopCommentEntity comment, int position) {
		holder.tvUser.setText(comment.getUser());
		holder.tvDate.setText(comment.getDateFormat());
		float starFloat = Float.valueOf(comment.getStar());
		ImageUtility.composeStarViewHalf(mContext, holder.starLayout, starFloat,//评星
				R.drawable.icon_les_star1_full, R.drawable.icon_les_star1_null, R.drawable.icon_les_star1_half);
		holder.tvContent.setTag(comment);
		holder.tvContent.setText(comment.getContent());
		// The expanded flag lives on the entity, so a recycled row restores each comment's own
		// state: all lines, or 5 when collapsed.
		if (comment.isExpend()) {
			holder.tvContent.setMaxLines(Integer.MAX_VALUE);
		} else {
			holder.tvContent.setMaxLines(5);
		}
		// The reply line is shown only when replyState is non-empty and not "0". Both other cases
		// hide it, so a reused row drops an earlier reply.
		if(! TextUtils.isEmpty(comment.getReplyState())){
			if("0".equals(comment.getReplyState())){
				holder.tvReply.setVisibility(View.GONE);
			}else{
				holder.tvReply.setVisibility(View.VISIBLE);
				holder.tvReply.setText(Html.fromHtml("<font color='#ff3d32'>商家回复：</font><font color='#4e4e4e'>"+ comment.getReplyContent()+ "</font>"));
			}
		}else{
			holder.tvReply.setVisibility(View.GONE);
		}
		holder.tvLevel.setText("V" + comment.getMemberLevel());
	}

	protected class LeShopCommentViewHolder {
		public TextView tvUser;
		public TextView tvDate;
		public LinearLayout starLayout;
		public TextView tvContent;
		public TextView tvReply;
		public TextView tvLevel;
	}


	protected LeShopCommentViewHolder initHolder(View contentView) {
		LeShopCommentViewHolder holder = new LeShopCommentViewHolder();
		holder.tvUser = (TextView) contentView.findViewById(R.id.tv_user);
		holder.tvDate = (TextView) contentView.findViewById(R.id.tv_date);
		holder.starLayout = (LinearLayout) contentView.findViewById(R.id.lin_star);
		holder.tvContent = (TextView) contentView.findViewById(R.id.tv_content);
		holder.tvReply = (TextView) contentView.findViewById(R.id.businessman_answer_l);
		holder.tvLevel=(TextView) contentView.findViewById(R.id.tv_level);
		// One listener is set per holder when it is created. It finds the comment through the tag
		// that bindComment sets, and it flips the view and the entity together so later binds keep
		// the state.
		holder.tvContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LeShopCommentEntity entity=(LeShopCommentEntity) v.getTag();
				if(entity!=null){
					if(entity.isExpend()){
						((TextView)v).setMaxLines(5);
						entity.setExpend(false);
					}else{
						((TextView)v).setMaxLines(Integer.MAX_VALUE);
						entity.setExpend(true);
					}
				}
			}
		});
		return holder;
	}

	public void refresh() {
		// Resetting to 1 before loading makes the handler treat the reply as the first page.
		pageIndex=1;
		loadData();
	}

	public void loadMore() {
		loadData();
	}

	@Override
	public void loadData() {
		try {
			HttpClient.request(ServiceUrl.getMerchantCardReviewUrl(),
					ApiRequestBuilder.buildMerchantPageRequest(shopId, pageIndex),new HttpCallbacks.ResponseCallback(){
						@Override
						public void onFailure(int errorCode, String errorMessage) {
							System.out.println(errorMessage);
							handler.sendEmptyMessage(MSG_LOAD_FAILED);
						}

						@Override
						public void onSuccess(String json) {
							try {
								JSONObject resultObject=new JSONObject(json);
								// Only a string-valued "data" field is accepted, and it is passed
								// through JSONReadUtils.JsonEnncryptToString. A null result, or
								// any other type of data, is reported as a failure.
								if(resultObject.get("data") instanceof String){
									String strResult=JSONReadUtils.JsonEnncryptToString(resultObject);
									if(strResult==null){
										handler.sendEmptyMessage(MSG_LOAD_FAILED);
									}else{
										JSONObject res=new JSONObject(strResult);
										JSONArray reviews=res.getJSONArray("reviews");
										// The field is replaced before parsing. If a JSONException
										// stops the loop, the partial list stays in the field, but
										// only MSG_LOAD_FAILED is sent, so it is never appended.
										comments=new ArrayList<LeShopCommentEntity>();
										for(int i=0;i<reviews.length();i++){
											LeShopCommentEntity comment=new LeShopCommentEntity();
											comment.setUser(reviews.getJSONObject(i).getString("memberName"));
											comment.setStar(reviews.getJSONObject(i).getString("reviewLevel"));
											comment.setContent(reviews.getJSONObject(i).getString("content"));
											comment.setDate(reviews.getJSONObject(i).getString("createTime"));
											// memberLevel is read only when present, and the three
											// reply fields only when not null, so reviews without
											// them still parse. The other four keys are required:
											// getString throws on a missing one and the whole page
											// fails.
											if(reviews.getJSONObject(i).has("memberLevel")) {
												comment.setMemberLevel(reviews.getJSONObject(i).getString("memberLevel"));
											}
											if(! reviews.getJSONObject(i).isNull("replyState")){
												comment.setReplyState(reviews.getJSONObject(i).getString("replyState"));
											}
											if(! reviews.getJSONObject(i).isNull("replyContent")){
												comment.setReplyContent(reviews.getJSONObject(i).getString("replyContent"));
											}
											if(! reviews.getJSONObject(i).isNull("replyDate")){
												comment.setReplyDate(reviews.getJSONObject(i).getString("replyDate"));
											}
											comments.add(comment);
										}
										handler.sendEmptyMessage(MSG_LOAD_SUCCESS);
									}
								}else{
									handler.sendEmptyMessage(MSG_LOAD_FAILED);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(MSG_LOAD_FAILED);
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected View createItemView() {
		return View.inflate(mContext,R.layout.adapter_le_shop_detail_comment,null);
	}

}
