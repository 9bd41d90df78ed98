/*
 * One search screen for two kinds of content: type 1 (特产) uses GoodsSearchFragment and type 2 (乐商)
 * uses LeShopListFragment, both in the R.id.content container. Intent extras give the starting
 * type and an optional query, and a query starts a search right away. Tapping the type label opens
 * a popup that switches searchType. The search button checks the input and calls loadFragment,
 * which either adds the matching fragment or reuses the one already there through search(). Page
 * stats are reported to StatService in onResume and onPause.
 */
package com.zalnetia.weile.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalnetia.weile.R;
import com.zalnetia.weile.fragment.GoodsSearchFragment;
import com.zalnetia.weile.fragment.LeShopListFragment;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.utils.system.TelephoneUtil;

/**
 * 统一的搜索页面
 */
public class SearchAllActivity extends FragmentActivity implements View.OnClickListener {
	private ImageButton backButton;
	private Button searchButton;
	private EditText searchInput;
	private TextView searchTypeView;
	private ImageButton clearButton;
	private PopupWindow typePopup;
	private int searchType;

	private Context context;

	private void initView() {
		// Defaults to type 1 when the extra is absent.
		searchType = getIntent().getIntExtra("type", 1);
		String data = getIntent().getStringExtra("data");

		backButton = (ImageButton) findViewById(R.id.ib_back_button);
		searchButton = (Button) findViewById(R.id.btn_search);
		searchInput = (EditText) findViewById(R.id.et_searchData);
		searchTypeView = (TextView) findViewById(R.id.tv_searchType);
		clearButton = (ImageButton) findViewById(R.id.btn_clear);

		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		searchTypeView.setOnClickListener(this);
		clearButton.setOnClickListener(this);

		// 当带过来文本时，直接按该文本进行搜索
		if (data != null) {
			loadFragment(searchType, data);
			// Any type other than 1 gets the "乐商" label.
			searchTypeView.setText(searchType == 1 ? "特产" : "乐商");
			searchInput.setText(data);
		}
		
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is shown whenever the field holds any text and hidden once it
				// is empty, whatever caused the change.
				if (s.toString().length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * 把指定关键字的Fragment加载进来
	 */
	private void loadFragment(int searchType, String search) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// This looks up whichever fragment currently sits in the container, which decides between
		// adding a new one and reusing it.
		Fragment fragment = fragmentManager.findFragmentById(R.id.content);
		// 当活动是查询商品时
		if (searchType == 1) {
			// 当前频道并没有GoodsSearchFragment这个Fragment
			if (!(fragment instanceof GoodsSearchFragment)) {
				// add, not replace, so a fragment of the other type that is already there stays in
				// the container. A searchType other than 1 or 2 does nothing.
				transaction.add(R.id.content, new GoodsSearchFragment(this, search));
				transaction.commit();
			} else { // 当前频道有GoodsSearchFragment这个Fragment,直接进行搜索
				((GoodsSearchFragment) fragment).search(search);
			}

		} else if (searchType == 2) { // 当活动是查询乐商时
			// 当前频道并没有LeShopListFragment这个Fragment
			if (!(fragment instanceof LeShopListFragment)) {
				transaction.add(R.id.content, new LeShopListFragment(this, search));
				transaction.commit();
			} else { // 当前频道有LeShopListFragment这个Fragment,直接进行搜索
				((LeShopListFragment) fragment).search(search);
			}
		}

	}

	private void initPopup() {
		View popView = getLayoutInflater().inflate(R.layout.pop_search_type2, null);
		// The width is 100dp converted to pixels; the height wraps the content.
		typePopup = new PopupWindow(popView, ScreenUtil.dip2px(100.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
		// 需要设置一下此参数，点击外边可消失
		typePopup.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击窗口外边窗口消失
		typePopup.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		typePopup.setFocusable(true);

		LinearLayout leshopLayout = (LinearLayout) popView.findViewById(R.id.search_type_leshop);
		LinearLayout specialtyLayout = (LinearLayout) popView.findViewById(R.id.search_type_specialty);

		leshopLayout.setOnClickListener(this);
		specialtyLayout.setOnClickListener(this);

		typePopup.update();
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_searchType:
			// The popup is built on the first tap and reused after that; showing is skipped if it
			// is already visible.
			if (typePopup == null) {
				initPopup();
			}

			if (!typePopup.isShowing()) {
				typePopup.showAsDropDown(searchTypeView);
			}
			break;
		case R.id.btn_search:
			// trim() never returns null, so in practice the length check is what rejects empty and
			// whitespace-only input.
			String data = searchInput.getText().toString().trim();
			if (data == null || data.length() <= 0) {
				Toast.makeText(this, "请输入您想要搜索的内容", Toast.LENGTH_SHORT).show();
				return;
			}
			hideKeyboard();
			// The keyboard is hidden before the results load, so it does not cover them.
			loadFragment(searchType, data);
			break;
		case R.id.ib_back_button:
			TelephoneUtil.hiddenSoftInputForm(context);
			finish();
			break;
		case R.id.btn_clear:
			searchInput.setText("");
			break;
		case R.id.search_type_leshop:
			// Picking a type only updates searchType and the label; the results on screen change
			// on the next search.
			searchType = 2;
			searchTypeView.setText("乐商");
			typePopup.dismiss();
			break;
		case R.id.search_type_specialty:
			searchType = 1;
			searchTypeView.setText("特产");
			typePopup.dismiss();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_all);
		// context is assigned before initView, and the back button later uses it to hide the soft
		// keyboard.
		context = this;
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
