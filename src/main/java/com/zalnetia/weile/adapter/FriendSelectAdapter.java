/*
 * Binds friends to rows through the base adapter's convert callback, which reads the inherited
 * position, items and context. Each row gets a catalog letter header when its letter differs from
 * the previous row's, a gender-based default avatar, a display name, a signature and a selection
 * mark taken from the hosting FriendCircle_SelectMember's selectedMembers. getPositionForSection
 * searches for a friend whose first letter matches a character code, while the other two
 * SectionIndexer methods return fixed values.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.FriendCircle_SelectMember;
import com.zalnetia.weile.entity.IM_Friend;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.CommonStringUtils;
import com.zalnetia.weile.utils.PingYinUtil;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.ViewHolder;

import java.util.List;

public class FriendSelectAdapter extends ViewHolderListAdapter<IM_Friend> implements SectionIndexer {
    public FriendSelectAdapter(Context context, List<IM_Friend> items) {
        super(context, items, R.layout.selectgroupmemberlist_item);
    }

    /**
     * Tries the remark name, then the nickname, converting the first character of the trimmed name
     * with PingYinUtil.converterToFirstSpell; with neither, the key stays "#". Only the first
     * character of the result is kept, uppercased.
     */
    public String getSortLetter(IM_Friend friend) {
        String sortKey = "#";

        if (!CommonStringUtils.isBlank(friend.getMemberRemarkname()))
            sortKey = PingYinUtil.converterToFirstSpell(friend.getMemberRemarkname().trim().substring(0, 1));
        else if (!CommonStringUtils.isBlank(friend.getMemberNickname()))
            sortKey = PingYinUtil.converterToFirstSpell(friend.getMemberNickname().trim().substring(0, 1));

        return sortKey.substring(0, 1).toUpperCase();
    }

    @Override
    public void convert(ViewHolder helper, IM_Friend friend) {
        String nickname = friend.getMemberNickname();

        String sortKey = getSortLetter(friend);

        if (position == 0) {
            helper.setVisibility(R.id.contactitem_catalog, View.VISIBLE);
            helper.setText(R.id.contactitem_catalog, sortKey);
        } else {
            // Despite its name this is the previous item's letter; for letters A, A, B the header
            // shows at 0, hides at 1 and shows at 2. Both branches set visibility because rows are
            // recycled.
            String nextSortKey = getSortLetter(items.get(position - 1));
            if (sortKey.equalsIgnoreCase(nextSortKey)) {
                helper.setVisibility(R.id.contactitem_catalog, View.GONE);
            } else {
                helper.setVisibility(R.id.contactitem_catalog, View.VISIBLE);
                helper.setText(R.id.contactitem_catalog, sortKey);
            }
        }
        //设置默认头像
        int defaultAvater = friend.getMemberGender()==0 ? R.drawable.default_male : R.drawable.default_female;
        // A gender of 0 selects the male default, and any other value the female one.
        ImageView userAvater = (ImageView) helper.getView(R.id.user_avatar);
        ImageLoaderHelper.displayStyledImage(friend.getMemberHeadImgUrl(), userAvater,
                defaultAvater, ImageLoaderHelper.DisplayStyle.CircleBitmap);

        // When the nickname is empty, phone is read by indexOf, so it must be non-null then.
        String phone = friend.getMemberMobilePhone();
        String signature = friend.getMemberSignature();
        String remarkname = friend.getMemberRemarkname();

        //昵称有效
        if (!TextUtils.isEmpty(nickname)) {
            //有备注
            if (!TextUtils.isEmpty(remarkname))
                helper.setText(R.id.user_nick, remarkname + "(" + nickname + ")");
            else
                helper.setText(R.id.user_nick, nickname);
        }
        //昵称无效且手机号含@
        else if(phone.indexOf("@") != -1){
		 	// Only the part before the first "@" is hidden and shown; "12345@host" passes "12345"
		 	// to hideUid.
		 	String uid = phone.substring(0, phone.indexOf("@"));
		 	helper.setText(R.id.user_nick, StringUtils.hideUid(uid));
        }
        else{
            helper.setText(R.id.user_nick, StringUtils.hideUid(StringUtils.hideUid(phone)));
        }

        // The detail is cleared when there is no signature, so a recycled row does not keep an
        // earlier one.
        if (!TextUtils.isEmpty(signature))
            helper.setText(R.id.user_detail, signature);
        else
            helper.setText(R.id.user_detail, "");

        // Membership uses the list's contains, that is IM_Friend's equals; the tag records 1 for
        // selected and 0 for not on the image view, and the cast requires the context to be a
        // FriendCircle_SelectMember.
        if(((FriendCircle_SelectMember)context).selectedMembers.contains(friend)) {
            helper.getView(R.id.isselect_img).setTag(1);
            helper.setImageResource(R.id.isselect_img,R.drawable.choose_circle_yes);
        }else{
            helper.getView(R.id.isselect_img).setTag(0);
            helper.setImageResource(R.id.isselect_img,R.drawable.choose_circle_normal);
        }
    }

    /**
     * sectionIndex is compared with the character code of the uppercased first letter, for example
     * 'A' is 65. Unlike getSortLetter, the member id is tried here as a third fallback. An item
     * with none of the three is skipped. A match returns one past the item's index.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < items.size(); i++) {
            String sortKey = null;
            if (!CommonStringUtils.isBlank(items.get(i).getMemberRemarkname()))
                sortKey = PingYinUtil.converterToFirstSpell(items.get(i).getMemberRemarkname().trim().substring(0, 1));
            else if (!CommonStringUtils.isBlank(items.get(i).getMemberNickname()))
                sortKey = PingYinUtil.converterToFirstSpell(items.get(i).getMemberNickname().trim().substring(0, 1));
            else if (!TextUtils.isEmpty(items.get(i).getMemberId()))
                sortKey = PingYinUtil.converterToFirstSpell(items.get(i).getMemberId().substring(0, 1));
            else  continue;

            if (sortKey.toUpperCase().charAt(0) == sectionIndex) {
                return i + 1;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
