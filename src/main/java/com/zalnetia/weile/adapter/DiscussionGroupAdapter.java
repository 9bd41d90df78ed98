/*
 * Shows each discussion group as a row with its name and avatar, and opens that group's chat on
 * tap. The avatar comes from the group's ready bitmap when there is one, otherwise from its member
 * list drawn by DiscussionImageView.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.IMDiscussionActivity;
import com.zalnetia.weile.entity.IM_DiscussionItem;
import com.zalnetia.weile.entity.IM_DiscussionMemberItem;
import com.zalnetia.weile.utils.ViewHolder;
import com.zalnetia.weile.view.DiscussionImageView;

import java.util.List;

/**
 * 讨论组adapter
 */
public class DiscussionGroupAdapter extends ViewHolderListAdapter<IM_DiscussionItem> {

    public DiscussionGroupAdapter(final Context context, final List<IM_DiscussionItem> items) {
        super(context, items, R.layout.discussiongrouplist_item);
    }

    @Override
    public void convert(final ViewHolder holder, final IM_DiscussionItem item) {

        holder.setText(R.id.groupname_tx,item.getGroupName());

        Bitmap bitmap = item.getImage();

        // A prebuilt bitmap takes priority. The member list is used only when there is no bitmap,
        // and an empty list calls clear() on the view.
        if (bitmap != null) {

            ((DiscussionImageView)holder.getView(R.id.group_avatar)).setImageBitmap(bitmap);

        }else{

            final List<IM_DiscussionMemberItem> memberList = item.getMemberList();

            if (memberList.size() > 0){

                ((DiscussionImageView)holder.getView(R.id.group_avatar)).setData(memberList);

            } else {

                ((DiscussionImageView)holder.getView(R.id.group_avatar)).clear();
            }
         }

        // The listener is set again on every bind, so a reused row opens the group it now shows;
        // the group id is passed as discussionId.
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Intent intent = new Intent(context, IMDiscussionActivity.class);
                intent.putExtra("discussionId",item.getGroupId());
                context.startActivity(intent);
            }
        });
    }
}
