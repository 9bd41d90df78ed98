/*
 * Lists contacts loaded through LogisticsDao and sorted by ContactComparator, in a search list
 * that opens with the keyboard as soon as the screen starts. allContacts holds the full loaded
 * set, and filteredList holds the latest match. A SearchTextWatcher built around this activity is
 * attached to the search box, and filterContacts narrows the list by substring or pinyin prefix,
 * re-sorts it and passes it to the adapter. A static helper writes a text to a new timestamped
 * file on external storage.
 */
package com.zalnetia.weile.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zalnetia.weile.R;
import com.zalnetia.weile.adapter.LogisticsAdapter;
import com.zalnetia.weile.db.LogisticsDao;
import com.zalnetia.weile.db.ExpressDatabaseHelper;
import com.zalnetia.weile.entity.CharacterParser;
import com.zalnetia.weile.entity.LogisticsEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 邀请好友
 */
public class FriendsActivity extends BaseActivity {
    /**
     *  联系人字母比较器
     */
    Comparator comparator = new ContactComparator(this);

    /**
     * 写log文件到sd
     * 
     * @param content 输出信息
     */
    protected static void saveLogToSdCard(String content) {
        // The millisecond timestamp in the name means each call creates its own file under YDH
        // instead of appending to an earlier one.
        String name = "mymldn" + System.currentTimeMillis() + ".txt";
        PrintStream printStream = null;
        // 判断是否插入sd卡
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory() + File.separator
                    + "YDH" + File.separator + name);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            try {
                // 传递的是输出位置
                printStream = new PrintStream(new FileOutputStream(file));
                printStream.println(content);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (printStream != null) {
                    printStream.close();
                }
            }
        } else {// 如果没有sd卡给出提示
            System.out.println("保存失败，SD卡不存在");
        }
    }

    /**
     * 根据联系人昵称过滤联系人
     * 
     * @param filter
     */
    final void filterContacts(String filter) {
        // With a null or empty filter, filteredList becomes the allContacts list itself, so the
        // sort below reorders allContacts in place and the adapter gets every contact.
        filteredList = new ArrayList<LogisticsEntity>();
        if (TextUtils.isEmpty(filter)) {
            filteredList = allContacts;
        } else {
            filteredList.clear();
            for (LogisticsEntity sortModel : allContacts) {
                String name = sortModel.getLogisticeString();
                // The match is case-sensitive. A contact matches if its text contains the filter
                // or if its pinyin starts with it, so "zh" finds a Chinese name whose pinyin
                // begins with zh.
                if (name.indexOf(filter.toString()) != -1
                        || characterParser.getSelling(name).startsWith(filter.toString())) {
                    filteredList.add(sortModel);
                }
            }
        }
        System.out.println(" 12  = " + new Gson().toJson(filteredList));
        Collections.sort(filteredList, comparator);
        contactAdapter.setLogistics(filteredList);
    }

    /**
     * 显示搜索框
     */
    private void showSearchBar() {
        searchContainer.setVisibility(View.VISIBLE);
        searchInput.setText("");
        searchInput.requestFocus();
        // SHOW_FORCED opens the keyboard without a user tap, and it stays open until it is hidden
        // explicitly.
        inputMethodManager.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏搜索框
     */
    final void hideSearchBar() {
        hideKeyboard();
        searchContainer.setVisibility(View.GONE);
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (FriendsActivity.this.getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 输入操作监听
     */
    private void addSearchListener() {
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
    }

    /**
     * Package-visible so the listener classes that hold this activity can reach the search area.
     */
    ViewGroup searchContainer;

    private Button backButton;

    private Button searchButton;

    private EditText searchInput;
    /**
     * 适配器
     */
    private LogisticsAdapter contactAdapter;
    /**
     * 联系人列表
     */
    private ListView listView;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;

    /**
     * 源数据，一开始所有的联系人
     */
    private List<LogisticsEntity> allContacts = new ArrayList<LogisticsEntity>();

    /**
     * 过滤后的数据,用于保存每次过滤后的联系人
     */
    private List<LogisticsEntity> filteredList;

    /**
     * 键盘输入触发类
     */
    private InputMethodManager inputManager;

    /**
     * 键盘输入触发类
     */
    private InputMethodManager inputMethodManager;

    /**
     * activity指针、
     */
    private Activity activity;

    /**
     * 读取联络人
     */
    private void loadContacts() {
        // 获取联系人数据
        LogisticsDao contactDo = new LogisticsDao(this);
        // Sorted once here, then copied item by item into allContacts, the list the adapter is
        // built on. Clearing localContacts afterwards leaves the copies intact, and each call
        // appends, so calling it twice would duplicate every contact.
        List<LogisticsEntity> localContacts = contactDo.getLogisticsList();
        // 进行排序
        Collections.sort(localContacts, comparator);

        int size = localContacts.size();
        for (int i = 0; i < size; i++) {
            allContacts.add(localContacts.get(i));
        }
        localContacts.clear();
        String contactsJson = new Gson().toJson(allContacts);
        System.out.println(" 1  = " + contactsJson);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.inviting_friends_activity);
        new ExpressDatabaseHelper(FriendsActivity.this);
        activity = this;
        searchInput = (EditText) findViewById(R.id.searchinput);
        searchContainer = (ViewGroup) findViewById(R.id.searchinputlayout);
        backButton = (Button) findViewById(R.id.frtrends_back2);
        characterParser = CharacterParser.getInstance();
        backButton.setOnClickListener(new FriendsBackClickListener(this));
        // 显示搜索框
        searchContainer.setVisibility(View.VISIBLE);
        // 获取键盘触发类
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        searchButton = (Button) searchContainer.findViewById(R.id.showsearchbtn);
        searchButton.setVisibility(View.VISIBLE);
        inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        showSearchBar();
        searchButton.setOnClickListener(new SearchButtonClickListener(this));

        loadContacts();

        // 设置listview属性
        listView = (ListView) searchContainer.findViewById(R.id.search_listview);
        // The adapter starts on allContacts, the same list an empty filter hands back.
        contactAdapter = new LogisticsAdapter(this, allContacts);
        listView.setAdapter(contactAdapter);
        // 设置监听
        listView.setOnItemClickListener(new ContactItemClickListener(this));
        // The watcher is attached last, after contactAdapter exists, so no text change, including
        // the clearing in showSearchBar, can reach filterContacts before the adapter is set.
        addSearchListener();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onTouchEvent only sees touches that no view consumed, so a tap on empty space closes the
        // keyboard while the event still goes to the default handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
}
