/*
 * A full-width popup offering three filter rows (all, in, out). It keeps the current choice in
 * type as 0, 1 or 2 and marks it by showing only the matching check image. Tapping a row sets
 * type, passes it to the listener from setTypeListener, updates the marks and closes the popup.
 * setType lets the caller preset the choice and marks without notifying anyone. The listener must
 * be set before any row is tapped, because onClick calls it directly.
 */
package com.zalnetia.weile.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalnetia.weile.R;

public class FundsPopupWindow extends PopupWindow implements View.OnClickListener{

	private View mMenuView;
	private RelativeLayout all_layout;
	private RelativeLayout out_layout;
	private RelativeLayout in_layout;
	/**
	 * 0 means all, 1 means in and 2 means out, matching the row ids in onClick and the branches in
	 * setType.
	 */
	private int type=0;
	private ImageView iv_all;
	private ImageView iv_out;
	private ImageView iv_in;
	public FundsPopupWindow(Activity context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.funds_income_type_layout, null);
		
		all_layout=(RelativeLayout) mMenuView.findViewById(R.id.funds_type_all_layout);
		in_layout=(RelativeLayout) mMenuView.findViewById(R.id.funds_type_in_layout);
		out_layout=(RelativeLayout) mMenuView.findViewById(R.id.funds_type_out_layout);
		
		iv_all=(ImageView) mMenuView.findViewById(R.id.funds_type_all);
		iv_in=(ImageView) mMenuView.findViewById(R.id.funds_type_in);
		iv_out=(ImageView) mMenuView.findViewById(R.id.funds_type_out);
		
		all_layout.setOnClickListener(this);
		in_layout.setOnClickListener(this);
		out_layout.setOnClickListener(this);
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		//设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		//窗体外的触摸不处理
		this.setOutsideTouchable(false);
	}
	/**
	 * Returns the last value set by a tap or by setType; it starts at 0.
	 */
	public int getType() {
	    return type;
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.funds_type_all_layout:
			type=0;
			// The listener receives the new type before the check marks change and before the
			// window closes.
			listener.Onclick(type);
			iv_all.setVisibility(View.VISIBLE);
			iv_in.setVisibility(View.GONE);
			iv_out.setVisibility(View.GONE);
			dismiss();
			break;
		case R.id.funds_type_in_layout:
			type=1;
			listener.Onclick(type);
			iv_all.setVisibility(View.GONE);
			iv_in.setVisibility(View.VISIBLE);
			iv_out.setVisibility(View.GONE);
			dismiss();
			break;
		case R.id.funds_type_out_layout:
			type=2;
			listener.Onclick(type);
			iv_all.setVisibility(View.GONE);
			iv_in.setVisibility(View.GONE);
			iv_out.setVisibility(View.VISIBLE);
			dismiss();
			break;
		}
	}

	 // 定义一个接口
    public interface setOnWinItemClickListener {
        public void Onclick(int index);
    }
    
  //  设置自定义的菜单项点击监听类
    private setOnWinItemClickListener  listener;
    
    /**
     * Any value other than 0 or 1 is stored as given but shows the out mark; for example,
     * setType(5) leaves type at 5 with iv_out visible.
     */
    public void setType(int type)
    {
    	this.type=type;
    	if (type==0) {
    		iv_all.setVisibility(View.VISIBLE);
			iv_in.setVisibility(View.GONE);
			iv_out.setVisibility(View.GONE);
		}else if (type==1) {
			iv_all.setVisibility(View.GONE);
			iv_in.setVisibility(View.VISIBLE);
			iv_out.setVisibility(View.GONE);
		}else {
			iv_all.setVisibility(View.GONE);
			iv_in.setVisibility(View.GONE);
			iv_out.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * Replaces any earlier listener, so only one receives selections.
     */
    public void setTypeListener(setOnWinItemClickListener itemClickListener) {
        this.listener = itemClickListener;
    }
}
