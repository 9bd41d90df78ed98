/*
 * Searches the user's friend map as text is typed and lists the matches. Each text change runs
 * afterTextChanged, then searchFriends, then filterFriends. filterFriends keeps entries whose keys
 * contain the keyword and only re-scans the previous matches when the new keyword extends the old
 * one. Matches become BorrowUser rows in the list adapter. The hint, delete button, header and
 * list are shown or hidden according to whether the input is empty and whether it has focus.
 */
package com.zalnetia.weile.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.BorrowUserListAdapter;
import com.zalnetia.weile.entity.BorrowUser;
import com.zalnetia.weile.entity.IM_Friend;
import com.zalnetia.weile.utils.UserInfoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardPack_Borrow extends BaseActivity implements View.OnClickListener {
    private EditText searchInput;
    private TextView hintText;
    private ImageButton deleteButton;
    private ImageButton backButton;
    private ListView resultList;
    private BorrowUserListAdapter adapter;
    private ArrayList<BorrowUser> borrowUsers;
    private LinearLayout mainLayout;
    private View searchHeader;
    /**
     * Keys of this map are the strings the search text is matched against with contains.
     */
    private Map<String, IM_Friend> friendMap;
    /**
     * Keyword of the previous filterFriends call; it is null until the first search.
     */
    private String lastKeyword;
    /**
     * The subset of friendMap whose keys contained lastKeyword, kept so that a longer keyword can
     * be filtered from it instead of from the whole map.
     */
    private Map<String, IM_Friend> filteredFriends;

    /**
     * Narrowing is valid because any key containing "138" also contains its prefix "13". So after
     * "13", the keyword "138" only scans the previous matches. Typing "1" after "13" fails the
     * prefix test, and friendMap is scanned again. Either way, lastKeyword and filteredFriends end
     * up describing the current keyword. The order of results follows map iteration order.
     */
    private ArrayList<IM_Friend> filterFriends(String keyword)
    {
        boolean newAdd =  isNotPrefix(keyword,lastKeyword);
        ArrayList<IM_Friend> result = new ArrayList<IM_Friend>();
        if(newAdd)
        {
            filteredFriends.clear();
            for(Map.Entry<String,IM_Friend> friend : this.friendMap.entrySet())
            {
                String key = friend.getKey();
                if(key.contains(keyword))
                {
                    result.add(friend.getValue());
                    filteredFriends.put(key,friend.getValue());
                }
            }
            lastKeyword = keyword;
        }
        else
        {
            // A separate map is needed because filteredFriends cannot be changed while its entries
            // are being iterated.
            Map<String,IM_Friend> filtered = new HashMap<String, IM_Friend>();
            for(Map.Entry<String,IM_Friend> friend : this.filteredFriends.entrySet())
            {
                String key = friend.getKey();
                if(key.contains(keyword))
                {
                    result.add(friend.getValue());
                    filtered.put(key,friend.getValue());
                }
            }
            filteredFriends.clear();
            filteredFriends.putAll(filtered);
            lastKeyword = keyword;
        }
        return result;
    }
    private void loadFriends()
    {
        this.friendMap = UserInfoManager.getUserInfo().friendList_map;
        this.filteredFriends = new HashMap<String, IM_Friend>();
    }
    /**
     * Returns true when prefix is not the start of text, or when either value is null or empty,
     * and a true result forces a full rescan. Example: ("138","13") gives false, while ("1","13")
     * gives true because the text is shorter than the prefix.
     */
    private boolean isNotPrefix(String text, String prefix)
    {
        if(TextUtils.isEmpty(text)||TextUtils.isEmpty(prefix))
        {
            return true;
        }
        int textLength = text.length();
        int prefixLength = prefix.length();
        if(textLength<prefixLength)
        {
            return true;
        }
        return !text.substring(0, prefixLength).equals(prefix);
    }
    private void initViews()
    {
        TextView headText = (TextView) findViewById(R.id.title_text);
        headText.setText("借卡借券");
        this.borrowUsers = new ArrayList<BorrowUser>();
        this.mainLayout = (LinearLayout) findViewById(R.id.main);
        this.backButton = (ImageButton) findViewById(R.id.back_button);
        this.searchInput = (EditText) findViewById(R.id.et_serachNumber);
        this.deleteButton = (ImageButton) findViewById(R.id.btn_delete);
        this.hintText = (TextView) findViewById(R.id.tv_hint);
        this.searchHeader = findViewById(R.id.searchlist_header);
        this.resultList = (ListView) findViewById(R.id.listview);
        this.resultList.setVisibility(View.VISIBLE);
        this.adapter = new BorrowUserListAdapter(this, this.borrowUsers);
        this.resultList.setAdapter(this.adapter);
        this.searchInput.setFocusable(true);
        this.searchInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // An empty input only resets the views and does not call filterFriends.
                // lastKeyword keeps its old value, and the next keyword is compared against it.
                if (TextUtils.isEmpty(s.toString())) {
                    CardPack_Borrow.this.hintText.setVisibility(View.VISIBLE);
                    CardPack_Borrow.this.deleteButton.setVisibility(View.GONE);
                    CardPack_Borrow.this.searchHeader.setVisibility(View.GONE);
                    CardPack_Borrow.this.resultList.setVisibility(View.GONE);
                    return;
                }
                CardPack_Borrow.this.hintText.setVisibility(View.GONE);
                CardPack_Borrow.this.deleteButton.setVisibility(View.VISIBLE);
                if (CardPack_Borrow.this.searchHeader != null) {
                    CardPack_Borrow.this.searchHeader.setVisibility(View.VISIBLE);
                    ((TextView) CardPack_Borrow.this.searchHeader.findViewById(R.id.tv_searchNumber)).setText(s.toString());

                    // The search runs inside the null check, so no search happens without a header
                    // view.
                    CardPack_Borrow.this.searchFriends(s.toString());

                }
            }
        });
        this.searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    CardPack_Borrow.this.hintText.setVisibility(View.GONE);
                } else if (TextUtils.isEmpty(CardPack_Borrow.this.searchInput.getText())) {
                    CardPack_Borrow.this.hintText.setVisibility(View.VISIBLE);
                    CardPack_Borrow.this.deleteButton.setVisibility(View.GONE);
                } else {
                    CardPack_Borrow.this.hintText.setVisibility(View.GONE);
                    CardPack_Borrow.this.deleteButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // Touching the background moves focus from the input to the layout. This triggers the
        // focus listener above, which restores the hint or the delete button. Returning false lets
        // the touch continue to other handlers.
        this.mainLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                CardPack_Borrow.this.mainLayout.setFocusable(true);
                CardPack_Borrow.this.mainLayout.setFocusableInTouchMode(true);
                CardPack_Borrow.this.mainLayout.requestFocus();
                return false;
            }
        });
        this.backButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
        this.searchHeader.setOnClickListener(this);
    }
    private void searchFriends(String s)
    {
        ArrayList<IM_Friend> friends = filterFriends(s);
        // With no matches the list is only hidden; borrowUsers keeps the rows from the previous
        // search.
        if(friends!=null&&friends.size()>0)
        {
            this.borrowUsers.clear();
            for(int i=0; i<friends.size(); i++)
            {
                BorrowUser user = new BorrowUser();
                user.setIcon(friends.get(i).getMemberHeadImgUrl());
                user.setPhone(friends.get(i).getMemberMobilePhone());
                // The remark name is used when it is non-empty; otherwise the nickname is used.
                if(TextUtils.isEmpty(friends.get(i).getMemberRemarkname()))
                {
                    user.setUserName(friends.get(i).getMemberNickname());
                }
                else
                {
                    user.setUserName(friends.get(i).getMemberRemarkname());
                }
                this.borrowUsers.add(user);
            }
            adapter.setKeyword(s);
            adapter.notifyDataSetChanged();
            resultList.setVisibility(View.VISIBLE);
        }
        else
        {
            resultList.setVisibility(View.GONE);
        }
    }
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                return;
            case R.id.btn_delete:
                // Setting empty text runs the empty branch of afterTextChanged, which resets the
                // views. Clearing focus then lets the focus listener see an empty field.
                this.searchInput.setText("");
                this.searchInput.clearFocus();
                return;
            default:
                return;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardpack_borrow);
        // Friends must be loaded first, because filterFriends reads friendMap and writes
        // filteredFriends, and both are set here.
        loadFriends();
        initViews();
    }
}
