/*
 * Lists a user's direct fans page by page on top of BaseRefreshListActivity2. A header shows the
 * count passed in the directNums extra and holds a row linking to the invite page. requestPage
 * fetches one page, decrypts it and parses it into OneCountEntity items, then posts a message to
 * the handler created in init. That handler ends the refresh, appends any items, records a load
 * status and calls updateLoadState. The first page is also cached, and bindItem fills each row and
 * opens the fan's detail page on tap.
 */
package com.zalnetia.weile.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.base.BaseRefreshListActivity2;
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
import com.zalnetia.weile.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * Description: 一度粉丝
 * </p>
 */
public class FriendCircle_Fan_DirectFans2 extends BaseRefreshListActivity2<OneCountEntity> {
	private String directNums;
	private TextView directNumsText;
	private View headerView;

	//处理消息状态
    private final int MSG_SUCCESS = 1;
	/**
	 * Message codes posted to the handler created in init.
	 */
	private final int MSG_FAILURE = 2;
	private final int MSG_ERROR = 3;
	private final int MSG_EXTRA = 4;
	private List<OneCountEntity> parseFans(JSONObject json)
			throws JSONException {
		// memberSex is optional. memberId, iconUrl, nickName, memberNo and signature are required,
		// and a missing one throws JSONException, which requestPage reports as MSG_ERROR.
		JSONArray jsonArray = json.getJSONArray("userInfo");
		List<OneCountEntity> list = new ArrayList<OneCountEntity>();
		OneCountEntity fans;
		for (int i = 0; i < jsonArray.length(); i++) {
			fans = new OneCountEntity();
			if (jsonArray.getJSONObject(i).has("memberSex")) {
				fans.setMemberSex(jsonArray.getJSONObject(i).getString(
						"memberSex"));
			}
			fans.setMemberId(jsonArray.getJSONObject(i).getString("memberId"));
			fans.setIconUrl(jsonArray.getJSONObject(i).getString("iconUrl"));
			fans.setNickName(jsonArray.getJSONObject(i).getString("nickName"));
			fans.setMemberNo(jsonArray.getJSONObject(i).getString("memberNo"));
			fans.setSignature(jsonArray.getJSONObject(i)
					.getString("signature"));
			list.add(fans);
		}
		return list;
	}

	private void initHeader() {
		// Adds the header to refreshListView, so it must run after super.init, and after
		// directNums has been read for the count text.
		headerView = View.inflate(context, R.layout.adapter_direct_fans_header, null);
		((RelativeLayout) headerView.findViewById(R.id.rl_to_invite_fan))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent();
						i.setClass(context, MakeDimensionsHeaderCode.class);
						context.startActivity(i);
					}
				});
		directNumsText = (TextView) headerView
				.findViewById(R.id.tv_direct_nums);
		// The count line is filled only when the extra is non-empty and the view exists in the
		// header layout.
		if (StringUtils.isNoEmpty(directNums) && directNumsText != null) {
			directNumsText.setText("我的直接粉丝" + directNums + "人");
		}
		refreshListView.getRefreshableView().addHeaderView(headerView);
	}

	@Override
	public void init() {
		// The order matters: base setup first, then the extra is read before initHeader uses it,
		// and the handler is assigned before startLoading starts a request.
		super.init();
		setTitleText("直接粉丝");
		directNums = getIntent().getStringExtra("directNums");
		initHeader();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (refreshListView != null) {
					refreshListView.onRefreshComplete();
				}
				switch (msg.what) {
				case MSG_SUCCESS:
					// Each status stores its code in loadStatus before updateLoadState runs. A
					// success without a list, which is the empty-page case, appends nothing.
					loadStatus = 201;
					if (msg.obj != null) {
						addData(msg.obj);
						adapter.notifyDataSetChanged();
					}
					break;
				case MSG_FAILURE:
					loadStatus = 204;
					break;
				case MSG_ERROR:
					loadStatus = 205;
					break;
				}
				updateLoadState();
				super.handleMessage(msg);
			}
		};
		startLoading();
	}

	@Override
	public void requestPage(final int pagecode, int pagesize) {
		try {
			HttpClient.request(ServiceUrl.getRecommendedRelationshipListUrl(),
					ApiRequestBuilder.buildMemberDegreeRequest(pagecode, 1),
					new HttpCallbacks.ResponseCallback() {
						@Override
						public void onSuccess(String content) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								if ((jsonObject.get("data")) instanceof String) {
									String dataStr = JSONReadUtils
											.JsonEnncryptToString(jsonObject);
									JSONObject json = new JSONObject(dataStr);
									List<OneCountEntity> list = parseFans(json);
									// An empty page sends a success message without a list.
									if (list.size() > 0) {
										handler.sendMessage(handler.obtainMessage(
												MSG_SUCCESS, list));
										// Only page 1 is cached, storing the parsed data JSON
										// under UserDirectFans with the current date.
										if (pagecode == 1) {
											// 缓存
											RequestInfo oInfo = new RequestInfo();
											oInfo.setType(RequestType.UserDirectFans);
											oInfo.setSubtitle(json.toString());
											oInfo.setUrl("" + DateUtil.getCurrentDate());
											CacheManager.getInstance().saveWeile(oInfo);
										}
									} else {
										handler.sendEmptyMessage(MSG_SUCCESS);
									}
								} else {
									handler.sendEmptyMessage(MSG_FAILURE);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(MSG_ERROR);
							}
						}

						@Override
						public void onFailure(int statusCode,
								String content) {
							handler.sendEmptyMessage(MSG_ERROR);
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void bindItem(ViewHolder holder, final OneCountEntity bean,
			int position) {
		int imageRes;
		// A memberSex of "0" picks the male placeholder; any other value, including a missing one,
		// picks the female placeholder. The avatar is loaded as a circle only when iconUrl is
		// non-null.
		if (bean.getMemberSex() != null && bean.getMemberSex().equals("0")) {
			imageRes = R.drawable.default_male;
		} else {
			imageRes = R.drawable.default_female;
		}
		if (bean.getIconUrl() != null) {
			ImageLoaderHelper.displayStyledImage(bean.getIconUrl(),
					(ImageView) holder.getView(R.id.user_avatar), 
					imageRes, ImageLoaderHelper.DisplayStyle.CircleBitmap);
		}
		holder.setText(R.id.user_nick, bean.getNickName());

		if (bean.getSignature() != null) {
			holder.setText(R.id.user_detail, bean.getSignature());
		} else {
			holder.setText(R.id.user_detail, "暂无个人签名");
		}
		// The bean is stored as the container's tag, so the click handler reads the item from the
		// view itself. A tap on a fan with an empty memberId does nothing.
		holder.getView(R.id.user_detail_container).setTag(bean);
		holder.getView(R.id.user_detail_container).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent;
						OneCountEntity fan = (OneCountEntity) v.getTag();
						if (fan == null) {
							return;
						}
						if (fan.getMemberId().length() > 0) {
							intent = new Intent(context,
									FriendCircle_FriendDetail.class);
							intent.putExtra("userDomain_id", fan.getMemberNo());
							intent.putExtra("memberId", fan.getMemberId());
							context.startActivity(intent);
						}
					}
				});
	}

	@Override
	public int getItemLayoutId() {
		return R.layout.adapter_direct_fans_item;
	}
}
