package com.zalnetia.weile.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.entity.FriendEntity;
import com.zalnetia.weile.entity.UserMsgListEntity;
import com.zalnetia.weile.net.YdhImageView;
import com.zalnetia.weile.utils.ExpressionUtil;
import com.zalnetia.weile.utils.IMMessageManager;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.utils.XmppConnectionManager;
import com.zalnetia.weile.utils.system.DiffUtil;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

/**
 * Adapter for the message list. Rows come from the IMMessageManager, and the avatar URL and sex
 * arrays use the same positions as the rows.
 */
public class UserMsgListAdapter extends BaseAdapter {
    private long now;
    private Context context;
    private IMMessageManager list;
    private boolean isSearch = false;
    /**
     * 用户头像地址，所记录的顺序是和adapter 显示是一致的
     */
    private String[] userImageUrls = null;
    /**
     * 0为男，1为女
     */
    private int[] sex = null;

    public UserMsgListAdapter(Context ctx, IMMessageManager listData, boolean isSearch) {
        context = ctx;
        list = listData;
        // Sized to the stack size at construction. The update helpers skip positions past this
        // length, and reads there return sex 0.
        userImageUrls = new String[list.getStackSize()];
        sex = new int[list.getStackSize()];
        // Seconds since the epoch, taken once. Every relative date is measured against this
        // instant, so it does not move forward while the adapter lives.
        now = System.currentTimeMillis() / 1000;
        this.isSearch = isSearch;
    }

    public String[] getUserImageUrls() {
        return userImageUrls;
    }

    public int[] getSex() {
        return sex;
    }

    public void setSex(int[] sex) {
        this.sex = sex;
    }

    public void setUserImageUrls(String[] userImageUrls) {
        this.userImageUrls = userImageUrls;
    }

    @Override
    public int getCount() {

        return list.getStackSize();
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public IMMessageManager getListData() {
        return list;
    }

    public void setListData(IMMessageManager list) {
        this.list = list;
    }

    /**
     * A name and avatar are looked up in this order: friend list, then the temporary stranger
     * cache, then an async VCard fetch whose result fills that cache.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final UserMsgListEntity msg = list.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.msg_item, null);
            viewHolder = new ViewHolder();
            viewHolder.user_image = new YdhImageView(((ImageView) convertView.findViewById(R.id.user_image)), R.drawable.default_male);
            viewHolder.user_name = (TextView) convertView.findViewById(R.id.user_name);
            viewHolder.user_msg = (TextView) convertView.findViewById(R.id.user_msg);
            viewHolder.user_date = (TextView) convertView.findViewById(R.id.user_date);
            viewHolder.use_msg_num = (TextView) convertView.findViewById(R.id.user_msg_num);
            viewHolder.in_or_out = (ImageView) convertView.findViewById(R.id.in_or_out);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FriendEntity friendEntity = UserInfoManager.getFriendEntityByUid(msg.getUser_id());
        String avatar_url = "";
        if (friendEntity != null) {
            String nickName = friendEntity.getUser_name();
            // A remark name wins over the nickname. An empty nickname shows the stranger label
            // even when a remark name exists.
            if (!TextUtils.isEmpty(nickName)) {
                String remarkName = friendEntity.getUser_remark_name();
                if (!TextUtils.isEmpty(remarkName)) {
                    viewHolder.user_name.setText(remarkName);
                    list.get(position).setUser_name(remarkName);
                } else {
                    viewHolder.user_name.setText(nickName);
                    list.get(position).setUser_name(nickName);
                }
            } else {
                viewHolder.user_name.setText("陌生人");
            }
            avatar_url = friendEntity.getUser_image_url();
            String tempFriendsUid = msg.getUser_id();
            boolean isUpdate = false;
            if (tempFriendsUid != null) {
                FriendEntity entity = null;
                // A non-empty avatar in the temporary cache overrides the friend's stored one and
                // is copied onto the friend entity.
                entity = UserInfoManager.getUserInfo().userFriendsTemp_Map.get(tempFriendsUid);
                if (entity != null) {
                    String tempFriendsUrl = entity.getUser_image_url();
                    if (!TextUtils.isEmpty(tempFriendsUrl)) {
                        friendEntity.setUser_image_url(tempFriendsUrl);
                        updateUserImageArrays(position, avatar_url);
                        viewHolder.user_image.getRoundCornerImage(tempFriendsUrl);
                        isUpdate = true;
                    }
                }
            }
            // Fallback: the friend's stored avatar, else a placeholder picked by the cached sex (0
            // male, any other value female).
            if (!isUpdate) {
                if (!TextUtils.isEmpty(avatar_url)) {
                    friendEntity.setUser_image_url(avatar_url);
                    updateUserImageArrays(position, avatar_url);
                    viewHolder.user_image.getRoundCornerImage(avatar_url);
                } else {
                    // Rows never filled by the async task read 0 here, so they show the male
                    // placeholder.
                    int sex = getUserSexProperty(position);
                    int drawableSexId;
                    if (sex == 0) {
                        drawableSexId = R.drawable.default_male;
                    } else {
                        drawableSexId = R.drawable.default_female;
                    }
                    viewHolder.user_image.setImageResource(drawableSexId);
                }
            }
        } else {
            // Not a friend: use the temporary cache filled by earlier async lookups.
            String loadUserId = msg.getUser_id();
            if (loadUserId != null) {
                FriendEntity entity = UserInfoManager.getUserInfo().userFriendsTemp_Map.get(loadUserId);
                if (entity != null) {
                    String nickName = entity.getUser_name();
                    if (!TextUtils.isEmpty(nickName)) {
                        viewHolder.user_name.setText(nickName);
                    } else {
                        viewHolder.user_name.setText("陌生人");
                    }
                    avatar_url = entity.getUser_image_url();
                    if (!TextUtils.isEmpty(avatar_url)) {
                        updateUserImageArrays(position, avatar_url);
                        viewHolder.user_image.getRoundCornerImage(avatar_url);
                    } else {
                        int sex = getUserSexProperty(position);
                        int drawableSexId;
                        if (sex == 0) {
                            drawableSexId = R.drawable.default_male;
                        } else {
                            drawableSexId = R.drawable.default_female;
                        }
                        viewHolder.user_image.setImageResource(drawableSexId);
                    }
                } else {
                    // Cache miss: the VCard is fetched off the main thread. The task is bound to
                    // this row's views and position as they are at this moment.
                    new getUserInfoAsynTask(msg.getUser_id(),
                            position, viewHolder.user_image.getImageView(),
                            viewHolder.user_name).execute();
                }
            } else {
                // A null user id still starts the lookup, but its result is not cached, because
                // onPostExecute stores only non-null ids.
                new getUserInfoAsynTask(msg.getUser_id(),
                        position, viewHolder.user_image.getImageView(),
                        viewHolder.user_name).execute();
            }
        }


        // With null text, or when parsing fails below, the TextView keeps whatever a recycled row
        // last showed.
        if (msg.getUser_msg() != null) {
            // Emoticon token: "/f", then three or more digits, then "/", e.g. "/f001/".
            String zhengze = "/f[0-9]{3,}+/";
            SpannableString spannableString = null;
            try {
                spannableString = ExpressionUtil.getExpressionString(context, msg.getUser_msg(), zhengze);
                viewHolder.user_msg.setText(spannableString);
            } catch (Exception e) {

                e.printStackTrace();
            }

        }
        // The stored date is in milliseconds. Dividing by 1000 matches the seconds in now, e.g.
        // 5000 ms becomes 5 s.
        long data = Long.valueOf(msg.getUser_msg_date());

        viewHolder.user_date.setText(DiffUtil.dateDiff2(now, Long.valueOf(data / 1000), String.valueOf(msg.getUser_msg_date())));

        // The unread badge shows only for incoming messages with a non-zero count. Sent messages
        // always hide it.
        if (!msg.isSend()) {
            if (msg.getNew_msg_num() == 0) {
                viewHolder.use_msg_num.setVisibility(View.GONE);
            } else {
                viewHolder.use_msg_num.setVisibility(View.VISIBLE);
                viewHolder.use_msg_num.setText(msg.getNew_msg_num() + "");
            }
        } else {
            viewHolder.use_msg_num.setVisibility(View.GONE);
        }
        if (msg.isSend()) {
            viewHolder.in_or_out.setImageResource(R.drawable.chat_out);
        } else {
            viewHolder.in_or_out.setImageResource(R.drawable.chat_in);
        }
        return convertView;
    }

    public static class ViewHolder {
        public YdhImageView user_image;
        public TextView user_name;
        public TextView user_msg;
        public TextView user_date;
        public TextView use_msg_num;
        public ImageView in_or_out;
    }

    /**
     * Loads a stranger's VCard in the background, fills the row, and stores the result in the
     * temporary cache so later binds take the cached path.
     */
    class getUserInfoAsynTask extends AsyncTask<Void, Void, Integer> {
        private String uid;
        private int position;
        private ImageView iv;
        private TextView tv;
        private String user_name;
        /**
         * These defaults stay in place when the load fails: sex 0, empty URL and sign, user_name
         * null.
         */
        private int vcard_sex = 0;
        private String sign = "";
        private String image_url = "";
        private final int LOAD_FALL = 0;
        private final int LOAD_SUCESS = 1;

        getUserInfoAsynTask(String uid, int position, ImageView iv, TextView tv) {
            this.uid = uid;
            this.position = position;
            this.iv = iv;
            this.tv = tv;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                VCard vcard = XmppConnectionManager.getUserInformation(uid);
                if (vcard != null) {
                    String avatar_url = vcard.getAvatar() == null ? null : new String(vcard.getAvatar());
                    String nickName = vcard.getNickName();
                    String user_sex = vcard.getField("sex");
                    sign = vcard.getField("signature");
                    if (user_sex != null) {
                        try {
                            // A non-numeric sex field falls back to 0, the male placeholder.
                            vcard_sex = Integer.valueOf(user_sex);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            vcard_sex = 0;
                        }
                    }
                    if (avatar_url != null) {
                        image_url = avatar_url;
                    }
                    if (nickName != null) {
                        user_name = nickName;
                    } else {
                        user_name = "陌生人";
                    }
                    // Runs on the background thread and writes to the entry at the position
                    // captured when the task was created.
                    list.get(position).setUser_name(user_name);
                    return LOAD_SUCESS;
                } else {
                    return LOAD_FALL;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return LOAD_FALL;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == LOAD_SUCESS) {
                list.get(position).setUser_imageURL(image_url);
                updateUserImageArrays(position, image_url);
                updateUserSexArrays(position, vcard_sex);
                YdhImageView image = new YdhImageView(iv, R.drawable.default_male);
                image.getRoundCornerImage(image_url);
                tv.setText(user_name);
            } else {
                // On failure, user_name is still null, so the name view gets null and the avatar
                // falls back to the sex placeholder.
                updateUserImageArrays(position, image_url);
                updateUserSexArrays(position, vcard_sex);
                if (vcard_sex == 0) {
                    iv.setImageResource(R.drawable.default_male);
                } else {
                    iv.setImageResource(R.drawable.default_female);
                }
                tv.setText(user_name);
            }
            // The cache entry is written even on failure (empty URL, sex 0). The next bind for
            // this uid then reads the cache and shows the stranger label instead of starting
            // another lookup.
            if (uid != null) {
                UserInfoManager.getUserInfo().userFriendsTemp_Map.put(uid, new FriendEntity(uid, user_name, image_url, sign, vcard_sex));
            }
        }

    }

    public IMMessageManager getList() {
        return list;
    }

    public void setList(IMMessageManager list) {
        this.list = list;
    }

    public boolean isSearch() {
        return isSearch;
    }

    public void setSearch(boolean isSearch) {
        this.isSearch = isSearch;
    }

    /**
     * A null array or an index outside 0..length-1 is ignored.
     */
    private void updateUserImageArrays(int index, String imageUrl) {
        if (userImageUrls != null) {
            if (index > -1 && index < userImageUrls.length) {
                userImageUrls[index] = imageUrl;
            }
        }
    }

    private void updateUserSexArrays(int index, int sex_value) {
        if (userImageUrls != null) {
            if (index > -1 && index < sex.length) {
                sex[index] = sex_value;
            }
        }
    }

    /**
     * Indices outside the array return 0, the same as an unset entry.
     */
    private int getUserSexProperty(int index) {
        int userSex = 0;
        if (index > -1 && index < sex.length) {
            userSex = sex[index];
        }
        return userSex;
    }
}
