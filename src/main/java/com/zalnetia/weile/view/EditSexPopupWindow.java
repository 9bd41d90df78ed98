/*
 * Full-screen popup for choosing sex. It inflates its layout, pre-checks the girl button when the
 * stored user_sex is non-zero, and passes check changes to the caller's listener over a
 * translucent dark background. Clicks on cancel and touches on the content view go to separate
 * listener classes that receive this window. getCheckedId reports the current choice.
 */
package com.zalnetia.weile.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.UserInfoManager;

public class EditSexPopupWindow extends PopupWindow {

  private Button btn_cancel;
  View mMenuView;
  private EditText edit_nick;
  private RadioGroup radio_sex_group;
  private RadioButton radio_girl;

  public EditSexPopupWindow(Activity context, RadioGroup.OnCheckedChangeListener listener) {
    super(context);
    LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mMenuView = inflater.inflate(R.layout.edit_sex_popupwindow, null);
    btn_cancel = (Button) mMenuView
        .findViewById(R.id.btn_cancel);
    radio_sex_group = (RadioGroup) mMenuView
        .findViewById(R.id.radio_sex_group);
    radio_girl = (RadioButton) mMenuView
        .findViewById(R.id.radio_girl);
    // For example, user_sex 0 leaves radio_girl unchecked and any other value checks it; no button
    // is explicitly checked for 0 here.
    radio_girl.setChecked(UserInfoManager.getUserInfo().user_sex != 0);
    // 取消按钮
    btn_cancel.setOnClickListener(new SexPopupCancelClickListener(this));

    // The caller decides what a change means; this window only forwards the RadioGroup events.
    radio_sex_group.setOnCheckedChangeListener(listener);
    // 设置EditSexPopupWindow的View
    this.setContentView(mMenuView);
    // 设置EditSexPopupWindow弹出窗体的宽
    this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
    // 设置EditSexPopupWindow弹出窗体的高
    this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
    // 设置EditSexPopupWindow弹出窗体可点击
    this.setFocusable(true);
    // 设置EditSexPopupWindow弹出窗体动画效果
    this.setAnimationStyle(R.style.pop_anim_style);
    // 实例化一个ColorDrawable颜色为半透明
    ColorDrawable dw = new ColorDrawable(0xb0000000);
    // 设置EditSexPopupWindow弹出窗体的背景
    this.setBackgroundDrawable(dw);
    // Touches anywhere on the content view go to SexPopupTouchListener, which receives this
    // window.
    mMenuView.setOnTouchListener(new SexPopupTouchListener(this));

  }

  public int getCheckedId() {
    // Returns the id of the checked button in the group, or -1 when none is checked, as RadioGroup
    // defines.
    return radio_sex_group.getCheckedRadioButtonId();
  }

}
