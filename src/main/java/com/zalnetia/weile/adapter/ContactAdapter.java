/*
 * Shows phone contacts in a list with alphabetical section headers and a status button on each
 * row, and runs the add-friend or SMS-invite flow from that button. The constructor walks the
 * contacts once, in order, to record the first position of each section letter (A–Z or "#") and a
 * sorted array of those letters. getView works out each row's letter again and shows the header
 * only when it differs from the previous row's, so the headers group correctly only if the list is
 * already ordered by sort key. Tapping an addable row looks up the phone number with
 * IMRequestHelper.findUser and hands the first match to requestAddFriend, which may end in
 * addFriend sending the request. The context must be a BaseActivity for the loading dialogs and an
 * Activity for onDismiss.
 */
package com.zalnetia.weile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.BaseActivity;
import com.zalnetia.weile.activity.FriendCircle_MyFriend_AddFriendRequest;
import com.zalnetia.weile.entity.ContactBean;
import com.zalnetia.weile.entity.IMFindUserInfo;
import com.zalnetia.weile.entity.IM_Friend;
import com.zalnetia.weile.im.IMRequestHelper;
import com.zalnetia.weile.net.AppConfig;
import com.zalnetia.weile.utils.Base64;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.UserInfoManager;
import com.zalnetia.weile.view.ConfirmationDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * 手机联系人适配器
 */
public class ContactAdapter extends NullSafeBaseAdapter implements
        PopupWindow.OnDismissListener {

    /**
     * Cast to BaseActivity by addFriend and the row click handlers to show and hide the loading
     * dialog, and to Activity by onDismiss.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference; sectionIndex and sections are built from it only in the constructor, so
     * later changes to this list do not reach them.
     */
    private List<ContactBean> contacts;

    /**
     * 存放存在的汉语拼音首字母和与之对应的列表位置
     */
    private HashMap<String, Integer> sectionIndex;
    /**
     * 存放存在的汉语拼音首字母
     */
    private String[] sections;
    private ListView listView;

    public ContactAdapter(Context context, List<ContactBean> contacts,
                          ListView listView) {
        this.context = context;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
        this.contacts = contacts;
        sectionIndex = new HashMap<String, Integer>();
        // Temporary size; replaced below by an array sized to the distinct letters found.
        sections = new String[contacts.size()];

        // 取得字母表对应的列表位置，相同字母开头的取第一个出现的列表位置
        for (int i = 0; i < contacts.size(); i++) {
            String sortKey = contacts.get(i).getSortKey();
            String alpha = getSectionLetter(sortKey);
            // Example: keys "Bob", "ann", "Amy", "3x" give B→0, A→1 ("Amy" keeps A at 1 because
            // the letter is already there), #→3.
            if (!sectionIndex.containsKey(alpha)) {
                // 没有才放进集合中
                sectionIndex.put(alpha, i);
            }
        }

        // 根据已经提取到的字母获取排序
        Set<String> newSet = sectionIndex.keySet();
        ArrayList<String> keyList = new ArrayList<String>(newSet);
        // Strings sort by char code, so "#" (35) comes before the letters; for the example above
        // this gives ["#", "A", "B"].
        Collections.sort(keyList);

        sections = new String[keyList.size()];
        keyList.toArray(sections);
    }

    /**
     * 获取这个条目的分类字母
     *
     * @param sortKey
     * @return
     */
    private String getSectionLetter(String sortKey) {
        // Default section for null keys, blank keys and keys whose first character is not an ASCII
        // letter.
        String sectionLetter = "#";

        if (sortKey == null) {
            return sectionLetter;
        }
        if (sortKey.trim().length() == 0) {
            return sectionLetter;
        }
        // Taken after trimming, so leading spaces are skipped: "  zhang" gives "Z", while a key
        // starting with a Chinese character or a digit stays "#".
        String sortStr = sortKey.trim().substring(0, 1);
        char firstChar = sortStr.charAt(0);

        // The pattern is matched against a one-character string, so it only tests whether that
        // character is A–Z or a–z; lowercase letters are upper-cased below.
        if (Pattern.compile("^[A-Za-z]+$").matcher(firstChar + "").matches()) {
            sectionLetter = (firstChar + "").toUpperCase();
        }

        return sectionLetter;
    }

    /**
     * 发送添加朋友请求
     */
    private void addFriend(IMFindUserInfo user) {
        ((BaseActivity) context).showLoadDialog("正在发送请求消息");
        // Copies the found user's profile fields into the IM_Friend that goes with the request.
        IM_Friend imFriend = new IM_Friend();
        imFriend.setMemberId(user.getMemberId());
        imFriend.setMemberNickname(user.getMemberNickname());
        imFriend.setMemberHeadImgUrl(user.getMemberHeadImgUrl());
        imFriend.setMemberGender(user.getMemberGender());
        imFriend.setMemberSignature(user.getMemberSignature());
        imFriend.setMemberMobilePhone(user.getMemberMobilePhone());
        // The sender is the current user's memberId and the receiver is the found user's id.
        IMRequestHelper.sendFriendRequest(UserInfoManager.getUserInfo().memberId, user.getMemberId(), null, null,
                imFriend, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        ((BaseActivity) context).dismissLoadDialog();
                        switch (msg.what) {
                            case 305:
                                MyToast.showToast(context, "添加好友成功");
                                break;
                            case 306:
                                MyToast.showToast(context, (String) msg.obj);
                                break;
                        }
                        super.handleMessage(msg);
                    }
                });
    }

    /**
     * Returns the first row whose untrimmed sort key starts with exactly firstLetter
     * (case-sensitive, so 'a' does not match 'A'). For '#' it returns the first row whose first
     * character is below 'A' or above 'z'. Returns -1 when nothing matches. Each key must be
     * non-null and non-empty here, because charAt(0) is called on it directly.
     */
    public int getPositionForSection(char firstLetter) {

        int count = this.getCount();
        for (int i = 0; i < count; i++) {
            System.out.println(contacts.get(i).getSortKey().charAt(0));
            if (contacts.get(i).getSortKey().charAt(0) == firstLetter) {
                return i;
            }
            char salpha = contacts.get(i).getSortKey().charAt(0);
            if (salpha < 'A' || salpha > 'z') {
                if (firstLetter == '#') {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Entry point after a findUser match. A setting of 2 refuses with a toast, 1 opens the request
     * screen with the user as the "user" extra, and 0 goes straight to a confirmation dialog after
     * local checks.
     */
    public void requestAddFriend(final IMFindUserInfo user) {
        try {
            // Setting values other than 0, 1 or 2 do nothing. Any exception, such as a missing
            // privacy setting, is caught, printed and reported to the user with a toast.
            int status = user.getMemberPrivateSetting().getAddSetting(); // 1
            // 需要验证
            // ==0
            // 不需要验证
            // 随便添加
            // ==2
            // 拒绝添加
            if (status == 2) {
                MyToast.showToast(context,
                        "该乐友拒绝添加任何人为好友");
            } else if (status == 1) {
                Intent intent = new Intent(context,
                        FriendCircle_MyFriend_AddFriendRequest.class);
                intent.putExtra("user", user);
                context.startActivity(intent);
            } else if (status == 0) {
                // The blacklist is checked before the friend list, so a user who is on both gets
                // the blacklist message.
                if (UserInfoManager.judegeUserIsBlackFriend(user.getMemberId())) {
                    MyToast.showToast(context, "该用户在您的黑名单中,请先移除后再添加!");
                } else if (UserInfoManager.judegeUserIsFriend(user.getMemberId())) {
                    MyToast.showToast(context, "该用户已经是您的好友!");
                } else {
                    ConfirmationDialog dialog = new ConfirmationDialog(context);
                    dialog.setContentText("是否添加 " + user.getMemberNickname() + "为好友?");
                    dialog.setOnButtonClickListener(new ConfirmationDialog.OnButtonClickListener() {
                        @Override
                        public void onCanelClick() {

                        }

                        @Override
                        public void onConfirmationClick() {
                            // The request is sent only on confirm; cancelling does nothing.
                            addFriend(user);
                        }
                    });
                    dialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyToast.showToast(context, "添加失败");
        }
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactHolder holder = null;
        // Views are inflated once and then reused through the ContactHolder kept in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_adderss_book, null);
            holder = new ContactHolder();
            holder.alphaText = (TextView) convertView.findViewById(R.id.alpha);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.numberText = (TextView) convertView.findViewById(R.id.number);
            holder.statusText = (TextView) convertView.findViewById(R.id.status);
            convertView.setTag(holder);
        } else {
            holder = (ContactHolder) convertView.getTag();
        }

        final ContactBean contact = contacts.get(position);
        holder.nameText.setText(contact.getDisplayName());
        holder.numberText.setText(contact.getPhoneNum());
        // Status 1 shows a grey "added" label, 2 a blue add button and 3 a green invite button.
        // Any other value leaves the text, background and listener that a recycled view already
        // had.
        switch (contact.getStatus()) {
            case 1: // 已添加
                holder.statusText.setText("已添加");
                holder.statusText.setBackgroundDrawable(null);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.gray));
                holder.statusText.setTag(1);
                holder.statusText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "该用户已经是您的好友", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
                break;
            case 2: // 可添加为好友
                holder.statusText.setText("添加");
                holder.statusText.setBackgroundResource(R.drawable.btn_blue_round);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.black));
                holder.statusText.setTag(2);
                holder.statusText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ((BaseActivity) context).showLoadDialog("正在处理,请稍后...");
                        // Searches by the contact's phone number. A 303 result with a non-empty
                        // list passes the first user to requestAddFriend; a null or empty list or
                        // any other code shows a failure toast.
                        IMRequestHelper.findUser(contact.getPhoneNum(), null, null,
                                10000, 1, new Handler() {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        ((BaseActivity) context).dismissLoadDialog();
                                        if (msg.what == 303) {
                                            if (msg.obj != null) {
                                                @SuppressWarnings("unchecked")
                                                List<IMFindUserInfo> users = (List<IMFindUserInfo>) msg.obj;
                                                if (users.size() > 0) {
                                                    requestAddFriend(users.get(0));
                                                } else {
                                                    MyToast.showToast(context,
                                                            "添加失败,未找到该用户");
                                                }
                                            } else {
                                                MyToast.showToast(context, "添加失败");
                                            }
                                        } else {
                                            MyToast.showToast(context, "添加失败");
                                        }
                                        super.handleMessage(msg);
                                    }
                                });
                    }
                });
                break;
            case 3: // 邀请注册
                holder.statusText.setText("邀请");
                holder.statusText.setBackgroundResource(R.drawable.btn_green_round);
                holder.statusText.setTextColor(context.getResources().getColor(R.color.white));
                holder.statusText.setTag(3);
                holder.statusText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The invite link is AppConfig.baseUrl plus a registration page whose
                        // phone parameter is the Base64 of the current member id. It is placed in
                        // sms_body of an SENDTO intent addressed to the contact's number.
                        String weiXinUrl = AppConfig.baseUrl
                                + "/WeiLe/webapp/reg.html?phone="
                                + Base64.encode(UserInfoManager.getUserInfo().memberId.getBytes());
                        Uri smsToUri = Uri.parse("smsto:" + contact.getPhoneNum());
                        Intent intent = new Intent(
                                android.content.Intent.ACTION_SENDTO,
                                smsToUri);
                        intent.putExtra("sms_body", "打开链接可直接下载注册微乐，快来试试吧。我的邀请链接:" + weiXinUrl);
                        context.startActivity(intent);
                    }
                });
                break;
        }

        String alpha = "";
        String currentStr = getSectionLetter(contact.getSortKey());
        // Row 0 compares against " ", which getSectionLetter never returns, so the first row
        // always shows its header. Example: rows "Amy", "ann", "Bob" show A at 0, hide it at 1 and
        // show B at 2.
        String previewStr = (position - 1) >= 0 ? getSectionLetter(contacts
                .get(position - 1).getSortKey()) : " ";

        if (!previewStr.equals(currentStr)) {
            holder.alphaText.setVisibility(View.VISIBLE);
            alpha = currentStr;
            holder.alphaText.setText(alpha);
        } else {
            holder.alphaText.setVisibility(View.GONE);
        }

        return convertView;
    }

    public static class ContactHolder {
        TextView statusText;
        TextView alphaText;
        TextView nameText;
        TextView numberText;
    }

    @Override
    public void onDismiss() {
        // Sets window alpha back to fully opaque when a popup this adapter listens to is
        // dismissed; the context must be an Activity.
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams layoutParams = window
                .getAttributes();
        layoutParams.alpha = 1.0F;
        window.setAttributes(layoutParams);
    }

}
