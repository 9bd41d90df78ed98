/*
 * Fills a grid of discussion group members with circular avatars, using the last cell for an add
 * icon.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.IM_DiscussionMemberItem;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.ViewHolder;

import java.util.List;

/**
 * 群资料 的成员显示
 */
public class MemberGridAdapter extends ViewHolderListAdapter<IM_DiscussionMemberItem> {
    public MemberGridAdapter(final Context context,
                             final List<IM_DiscussionMemberItem> items) {
        super(context, items, R.layout.groupinfogridview_item);
    }

    @Override
    public void convert(final ViewHolder holder, final IM_DiscussionMemberItem item) {

        // ViewHolderListAdapter.getView sets position just before convert. The last index gets the
        // add icon, so with four items, cells 0 to 2 show avatars and cell 3 shows the icon.
        if (position == items.size()-1){

            holder.setImageResource(R.id.member_img, R.drawable.icon_leyq_add_photo);

        } else {

            ImageLoaderHelper.displayStyledImage(item.getMemberHeadImgUrl(),
                    (ImageView) holder.getView(R.id.member_img),R.drawable.default_male,
                    ImageLoaderHelper.DisplayStyle.CircleBitmap);
        }
    }
}
