/*
 * Builds one page of up to six preference tag buttons and reports taps to a handler given by the
 * parent page. setLayout makes one ScaleButton per tag and colours the buttons through a random
 * order of six colours. It places them in up to three horizontal rows: the first two rows take
 * lengths from a random order of 1, 2 and 3, and the third row takes what is left. A tap sends
 * message 600 with the button's middle text, and onDetach clears the base Fragment's child
 * fragment manager through reflection.
 */
package com.zalnetia.weile.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalnetia.weile.R;
import com.zalnetia.weile.application.WeiLeApplication;
import com.zalnetia.weile.entity.PreferenceItemEntity;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.ScaleButton;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 热门偏好
 */
@SuppressLint("HandlerLeak")
public class HotPreferenceItem1Fragment extends Fragment implements View.OnClickListener {

	/**
	 * Null when the page is made with the no-argument constructor; onClick then sends nothing.
	 */
	private Handler handler;

	/**
	 * 列表
	 */
	private ArrayList<PreferenceItemEntity> list;

	/**
	 * 当前一行上面需要填充几个【热门偏好】
	 */
	private int[] lenth_item_num = { 1, 2, 3 };
	/**
	 * 颜色
	 */
	private int[] color_item = { R.color.prefrence_color_1, R.color.prefrence_color_2, R.color.prefrence_color_3,
			R.color.prefrence_color_4, R.color.prefrence_color_5, R.color.prefrence_color_6, };

	private ArrayList<ScaleButton> btn_list;

	/**
	 * Used by the system when it recreates the page; the page then shows no tags.
	 */
	public HotPreferenceItem1Fragment() {
		this.list = new ArrayList<PreferenceItemEntity>();
	}

	public HotPreferenceItem1Fragment(Handler handler, ArrayList<PreferenceItemEntity> list) {
		this.handler = handler;
		// The entries are copied into a new list, so later changes to the caller's list do not
		// change this page.
		this.list = new ArrayList<PreferenceItemEntity>();
		this.list.addAll(list);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return setLayout();
	}

	/**
	 * 设置布局数据
	 */
	private LinearLayout setLayout() {
		// 获得屏幕宽度
		int width = ScreenUtil.getScreenWidth(WeiLeApplication.weiLeCtx);
		btn_list = new ArrayList<ScaleButton>();
		ScaleButton btn = null;
		// A random order of 0 to 5, one colour index per button, so no two buttons on a page share
		// a colour; the page must hold at most six tags, or this array is indexed past its end.
		int[] colors = getRandom(6);
		for (int i = 0; i < list.size(); i++) {
			btn = new ScaleButton(WeiLeApplication.weiLeCtx);
			btn.setBackgroundColor(getResources().getColor(color_item[colors[i]]));
			btn.setData(ScaleButton.ButtonType.Preference, list.get(i).getTagName(), null, null);
			// Width and height are MATCH_PARENT with weight 1, so the buttons in a row share its
			// width equally; the margin is one eightieth of the screen width, 9 px on each side at
			// 720 px.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1, 1.0f);
			lp.setMargins(width / 80, width / 80, width / 80, width / 80);
			btn.setLayoutParams(lp);
			btn.setOnClickListener(this);
			btn_list.add(btn);
		}
		// Replaces the field's starting values with a random order of 0, 1 and 2; each value plus
		// one is a row length.
		lenth_item_num = getRandom(3);
		LinearLayout ll_main = new LinearLayout(WeiLeApplication.weiLeCtx);
		ll_main.setPadding(10, 10, 10, 10);
		ll_main.setOrientation(LinearLayout.VERTICAL);
		int index = 0;
		ArrayList<LinearLayout> ll_list = new ArrayList<LinearLayout>();
		LinearLayout ll_layout;
		// Row one holds lenth_item_num[0] + 1 buttons, or every button if there are fewer. In the
		// short case index still moves by the full row length, past the end of the list, so rows
		// two and three add nothing.
		if ((lenth_item_num[0] + 1) <= list.size()) {
			// 第一行数据填充
			ll_layout = new LinearLayout(WeiLeApplication.weiLeCtx);
			ll_layout.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < (lenth_item_num[0] + 1); i++) {
				ll_layout.addView(btn_list.get(i));
			}
			index += (lenth_item_num[0] + 1);
			ll_list.add(ll_layout);
		} else {
			// 如果个数少于第一行
			ll_layout = new LinearLayout(WeiLeApplication.weiLeCtx);
			ll_layout.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < list.size(); i++) {
				ll_layout.addView(btn_list.get(i));
			}
			index += (lenth_item_num[0] + 1);
			ll_list.add(ll_layout);
		}
		// Row two takes lenth_item_num[1] + 1 buttons when that many are left; otherwise it takes
		// the rest and is added only if the rest is not empty. With six tags and lenth_item_num
		// {2, 0, 1}, row one gets 3 buttons, row two gets 1 and row three the last 2.
		if ((list.size() - index) >= lenth_item_num[1] + 1) {
			// 第二行数据填充
			ll_layout = new LinearLayout(WeiLeApplication.weiLeCtx);
			ll_layout.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = index; i < index + lenth_item_num[1] + 1; i++) {
				ll_layout.addView(btn_list.get(i));
			}
			index += (lenth_item_num[1] + 1);
			ll_list.add(ll_layout);
		} else {
			ll_layout = new LinearLayout(WeiLeApplication.weiLeCtx);
			ll_layout.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = index; i < list.size(); i++) {
				ll_layout.addView(btn_list.get(i));
			}
			if ((list.size() - index) > 0) {
				ll_list.add(ll_layout);
			}
			index += (lenth_item_num[1] + 1);
		}
		// Row three takes every button still left, which with six tags is between one and three.
		if ((index) < list.size()) {
			// 第三行数据填充
			ll_layout = new LinearLayout(WeiLeApplication.weiLeCtx);
			ll_layout.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = index; i < list.size(); i++) {
				ll_layout.addView(btn_list.get(i));
			}
			ll_list.add(ll_layout);
		}
		for (int i = 0; i < ll_list.size(); i++) {
			// Each row gets weight 1 in the vertical layout, so rows share the height equally; an
			// empty list still yields one empty row from the first branch.
			ll_main.addView(ll_list.get(i), new LinearLayout.LayoutParams(-1, -1, 1));
		}
		return ll_main;
	}

	/**
	 * 获得数组内随机对应数值
	 * 
	 * @param num
	 *            0到该数值
	 * @return
	 */
	private int[] getRandom(int num) {
		// Returns a random order of 0 to num - 1: each draw is repeated until its digit is not yet
		// in randomString. The check compares text, so num is expected to be at most 10, where
		// every value is a single digit; for num 3 one possible result is {2, 0, 1}.
		int[] randoms = new int[num];
		int random;
		String randomString = "";
		for (int i = 0; i < num; i++) {
			random = (int) (Math.random() * num);
			while (randomString.contains(String.valueOf(random))) {
				random = (int) (Math.random() * num);
			}
			randomString += String.valueOf(random);
			randoms[i] = random;
		}
		return randoms;

	}

	/**
	 * 按钮点击
	 */
	public void onClick(View v) {
		Message msg = new Message();
		msg.what = 600;
		// The cast holds because this listener is set only on the ScaleButtons made in setLayout.
		msg.obj = ((ScaleButton) v).getMidText();
		if (handler != null) {
			handler.sendMessage(msg);
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Sets the base Fragment's private mChildFragmentManager to null after detach; if the
			// field is absent or access is refused, the error is rethrown as a RuntimeException
			// from onDetach.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
