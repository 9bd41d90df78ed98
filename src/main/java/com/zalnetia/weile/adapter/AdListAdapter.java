/*
 * Binds a list of ADEntity ads to list rows, each showing a title, an image, a read marker and up
 * to three reward buttons for reading, answering and sharing. getView reuses rows through
 * AdViewHolder. It first resets the buttons' style, then applyVisibility shows the buttons the
 * benefit category selects, and the loop over the decoded category restyles each button by the
 * entity's done flag. Taps go to a listener on each row, which reads the row's index back from a
 * view tag and opens a shop page, a web page or an ad detail screen depending on the ad's type and
 * content type.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FleeAdWebActivity;
import com.zalnetia.weile.activity.LeShopDetailActivity;
import com.zalnetia.weile.activity.TestAdShowDetailActivity;
import com.zalnetia.weile.entity.ADEntity;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.system.DeviceConfig;
import com.zalnetia.weile.utils.BinaryUtil;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.WebViewUrlTagUtil;
import com.zalnetia.weile.utils.system.ScreenUtil;

import java.util.ArrayList;

public class AdListAdapter extends BaseListAdapter {

    /**
     * The list is held by reference and read on every bind and click, so changes the owner makes
     * show up after notifyDataSetChanged.
     */
    private ArrayList<ADEntity> adList;
    private Context context;
    private LayoutInflater inflater;
    private final String readTag = "AD_READ";
    /** 分享 */
    private final String shareTag = "AD_SHARE";
    private final String questionTag = "AD_QUESTION";
    private int imageHeight = 0;

    public AdListAdapter(Context context, ArrayList<ADEntity> ad_list) {
        super();
        this.context = context;
        this.adList = ad_list;
        this.inflater = LayoutInflater.from(context);
        // Sixteen-by-nine height for the screen width: multiplying by 9 and shifting right by 4
        // divides by 16 and drops the remainder, so a 1080-pixel width gives 9720 >> 4 = 607.
        imageHeight = (ScreenUtil.getScreenWidth(context) * 9) >> 4;
    }

    @Override
    public int getCount() {
        return adList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index itself rather than the ADEntity, so callers that need the ad must
        // read adList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row reports itself as disabled, so the ListView neither fires its item-click callback
     * nor highlights rows; taps are handled only by the listener each row view gets in getView.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AdViewHolder holder = null;
        final ADEntity entity = adList.get(position);
        // Child views are inflated and looked up only for a new row; a recycled row carries its
        // AdViewHolder in the view tag set below.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.flee_ad_list_item, null);
            holder = new AdViewHolder();
            holder.adName = (TextView) convertView.findViewById(R.id.tv_ad_name);
            holder.readButton = (TextView) convertView.findViewById(R.id.tv_read);
            holder.answerButton = (TextView) convertView.findViewById(R.id.tv_answer);
            holder.shareButton = (TextView) convertView.findViewById(R.id.tv_share);
            holder.adImage = (ImageView) convertView.findViewById(R.id.iv_ad);
            holder.readStatusIcon = (ImageView) convertView.findViewById(R.id.iv_is_read);
            holder.bottomBar = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
            convertView.setTag(holder);
        } else {
            holder = (AdViewHolder) convertView.getTag();
        }

        // Visibility is set before styling, so buttons hidden here are still styled below but not
        // shown.
        applyVisibility(holder, entity.getBenefitCategory());

        // All three buttons are reset to the plain style first because a recycled row keeps the
        // colours and background of the ad it showed before, and the loop below restyles only
        // buttons whose entry is 1.
        holder.readButton.setBackgroundResource(R.drawable.share_btn);
        holder.answerButton.setBackgroundResource(R.drawable.share_btn);
        holder.shareButton.setBackgroundResource(R.drawable.share_btn);

        holder.readButton.setTextColor(this.context.getResources().getColor(R.color.b_black));
        holder.answerButton.setTextColor(this.context.getResources().getColor(R.color.b_black));
        holder.shareButton.setTextColor(this.context.getResources().getColor(R.color.b_black));

        ArrayList<Integer> statusList = BinaryUtil
                .decryptBinary(entity.getBenefitCategory(), 3);
        // The loop treats index 0 as the read button, 1 as the answer button and 2 as the share
        // button; only entries equal to 1 are restyled, and any other value keeps the reset style.
        for (int i = 0; i < statusList.size(); i++) {
            if (statusList.get(i) == 1) {
                if (i == 0) {
                    // A done flag of 1 gives the plain button with the done text, and any other
                    // value gives the highlighted button with the reward prompt; the answer and
                    // share branches follow the same rule.
                    if (entity.getIsRead() == 1) {
                        holder.readButton.setBackgroundResource(R.drawable.share_btn);
                        holder.readButton.setTextColor(this.context.getResources().getColor(
                                R.color.b_black));
                        holder.readButton.setText("已阅读");
                    } else {
                        holder.readButton.setBackgroundResource(R.drawable.dingdan_btn);
                        holder.readButton.setTextColor(this.context.getResources().getColor(
                                R.color.oldtitle_bg));
                        holder.readButton.setText("阅读得收益");
                    }
                } else if (i == 1) {
                    if (entity.getIsAnswer() == 1) {
                        holder.answerButton.setBackgroundResource(R.drawable.share_btn);
                        holder.answerButton.setTextColor(this.context.getResources().getColor(
                                R.color.b_black));
                        holder.answerButton.setText("已答题");
                    } else {
                        holder.answerButton.setBackgroundResource(R.drawable.dingdan_btn);
                        holder.answerButton.setTextColor(this.context.getResources().getColor(
                                R.color.oldtitle_bg));
                        holder.answerButton.setText("答题得收益");
                    }

                } else if (i == 2) {
                    if (entity.getIsShare() == 1) {
                        holder.shareButton.setBackgroundResource(R.drawable.share_btn);
                        holder.shareButton.setTextColor(this.context.getResources().getColor(
                                R.color.b_black));
                        holder.shareButton.setText("已分享");
                    } else {
                        holder.shareButton.setBackgroundResource(R.drawable.dingdan_btn);
                        holder.shareButton.setTextColor(this.context.getResources().getColor(
                                R.color.oldtitle_bg));
                        holder.shareButton.setText("分享得收益");
                    }
                }

            }
        }

        // An empty title is cleared explicitly so a recycled row does not keep the previous ad's
        // title.
        if (!TextUtils.isEmpty(entity.getAd_title())) {
            holder.adName.setText(entity.getAd_title());
        } else {
            holder.adName.setText("");
        }

        // A missing URL sets the placeholder directly instead of leaving the previous row's image
        // in place.
        if (!TextUtils.isEmpty(entity.getAd_imageURL())) {
            ImageLoaderHelper.displayImageWithPlaceholder(entity.getAd_imageURL(), holder.adImage,
                    R.drawable.shopping_logo_application_1);
        } else {
            holder.adImage.setImageResource(R.drawable.shopping_logo_application_1);
        }
        // The marker is hidden only when finishRead is 0; any other value shows it.
        if (entity.getFinishRead() == 0) {
            holder.readStatusIcon.setVisibility(View.GONE);
        } else {
            holder.readStatusIcon.setVisibility(View.VISIBLE);
        }

        // The index is stored on the row so the click handler reads it back. The listener is
        // replaced on each bind, so it refers to the entity bound most recently.
        convertView.setTag(R.id.tag_two, position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View view) {
                Integer position = (Integer) view.getTag(R.id.tag_two);
                // Guards against the list having shrunk since the row was bound; if the stored
                // index is now out of range the tap does nothing.
                if (adList.size() > position) {
                    if (null != adList.get(position) && !TextUtils.isEmpty(entity.getAdvType())) {
                        // Ad type "4" opens the shop page with the ad's adpId as merchant id.
                        // Every other type goes by content type, and an empty advType or
                        // contentType makes the tap do nothing.
                        if (entity.getAdvType().equals("4")) {// 是商家广告
                            Intent intent = new Intent(context, LeShopDetailActivity.class);
                            intent.putExtra("merchantId", entity.getAdpId());
                            context.startActivity(intent);
                        } else {
                            if (!TextUtils.isEmpty(entity.getContentType())) {
                                // Content type "1" opens the ad URL in a web view; any other
                                // non-empty value opens the in-app detail screen.
                                if (entity.getContentType().equals("1")) {
                                    Intent intent = new Intent(context,
                                            FleeAdWebActivity.class);
                                    intent.putExtra("title", "广告详情");
                                    String url = entity.getUrl();
                                    // 只有本应用服务器的广告页才带上登录信息
                                    if (WebViewUrlTagUtil.isAppPage(url)) {
                                        // The parameters are appended with a leading &, so the URL
                                        // is expected to carry a query string already.
                                        url += "&session=" + DeviceConfig.getSessionId() + "&key="
                                                + DeviceConfig.getAuthKey() + "&phone="
                                                + UserInfoManager.getUserInfo().user_phone;
                                    }
                                    intent.putExtra("url", url);
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(
                                            context,
                                            TestAdShowDetailActivity.class);
                                    // The detail screen gets the tapped ad's id, its index and the
                                    // whole list as a Serializable extra, with rewardType 0.
                                    intent.putExtra("adId", adList.get(position).getAd_id());
                                    intent.putExtra("index", position);
                                    intent.putExtra("ad_id_list", adList);
                                    intent.putExtra("rewardType", 0);
                                    context.startActivity(intent);
                                }
                            }
                        }
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Treats the category as a bitmask: 1 shows read, 2 shows answer and 4 shows share, so 5 shows
     * read and share. All three buttons are made visible first, so a category outside 1 to 7, such
     * as 0, leaves every button showing, and a recycled row never keeps a button its previous ad
     * hid.
     */
    private void applyVisibility(final AdViewHolder holder, int benefitCategory) {

        holder.readButton.setVisibility(View.VISIBLE);
        holder.answerButton.setVisibility(View.VISIBLE);
        holder.shareButton.setVisibility(View.VISIBLE);

        switch (benefitCategory) {
            case 1:
                // 阅读
                holder.readButton.setVisibility(View.VISIBLE);
                holder.answerButton.setVisibility(View.GONE);
                holder.shareButton.setVisibility(View.GONE);
                break;
            case 2:
                holder.readButton.setVisibility(View.GONE);
                holder.answerButton.setVisibility(View.VISIBLE);
                holder.shareButton.setVisibility(View.GONE);
                break;
            case 3:
                holder.readButton.setVisibility(View.VISIBLE);
                holder.answerButton.setVisibility(View.VISIBLE);
                holder.shareButton.setVisibility(View.GONE);
                // 问答和阅读
                break;
            case 4:

                holder.readButton.setVisibility(View.GONE);
                holder.answerButton.setVisibility(View.GONE);
                holder.shareButton.setVisibility(View.VISIBLE);
                break;
            case 5:
                holder.readButton.setVisibility(View.VISIBLE);
                holder.answerButton.setVisibility(View.GONE);
                holder.shareButton.setVisibility(View.VISIBLE);
                // 阅读和分享
                break;
            case 6:
                holder.readButton.setVisibility(View.GONE);
                holder.answerButton.setVisibility(View.VISIBLE);
                holder.shareButton.setVisibility(View.VISIBLE);
                break;
            case 7:
                holder.readButton.setVisibility(View.VISIBLE);
                holder.answerButton.setVisibility(View.VISIBLE);
                holder.shareButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class AdViewHolder {
        public TextView adName;
        public TextView readButton;
        public TextView answerButton;
        public TextView shareButton;
        public ImageView adImage;
        public ImageView readStatusIcon;
        public RelativeLayout bottomBar;
    }

}
