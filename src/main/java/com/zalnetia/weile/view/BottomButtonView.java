/*
 * Shows a two-button bottom bar whose labels, icons, text colours, backgrounds, margins and
 * divider lines depend on a BottomButtonType. setButtonType stores the type, makes the right
 * button and both icons visible again, and then fills the bar; for the five LeShopMenu types it
 * also runs the hide, text colour, background and layout helpers, each of which acts on those
 * types and does nothing for the rest. init inflates the layout, wires both button containers to
 * onClick and starts in Request mode. A tap reports the stored type to the onButtonClickListener,
 * so one listener can tell which mode the bar was in.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;

public class BottomButtonView extends FrameLayout implements View.OnClickListener{
	private View view;
	private Context context;
	private ImageView iv_left,iv_right;
	private TextView tv_left,tv_right;
	private RelativeLayout rl_btn_left,rl_btn_right;
	private View view_middle_line,view_head_line;
	/**
	 * Holds the value last passed to setButtonType; both click callbacks hand it back unchanged.
	 */
	private BottomButtonType type ;
	private onButtonClickListener listener;
	
	public BottomButtonView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public BottomButtonView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public BottomButtonView(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		this.context = context;
		init();
	}
	
	/**
	 * 不同的按钮类型
	 */
	public enum BottomButtonType {
		Stranger,	//陌生人
		Request,	//好友请求
		blacklist,	//黑名单
		LeShopMenuWaiSend,	//乐友客商家菜单   待配送
		LeShopMenuSureBefore,//乐友客商家菜单   确认前
		LeShopMenuSure, 	//乐友客商家菜单  确认
		LeShopMenuToPay, 	//乐友客商家菜单  待付款
		LeShopMenuOutTime, 	//乐友客商家菜单  订单超时
	}
	
	private void init(){
		view = LayoutInflater.from(context).inflate(R.layout.bottom_button_layout, null);
	
		iv_left = (ImageView) view.findViewById(R.id.iv_left);
		iv_right = (ImageView) view.findViewById(R.id.iv_right);
		
		tv_left = (TextView) view.findViewById(R.id.tv_left);
		tv_right = (TextView) view.findViewById(R.id.tv_right);
		
		rl_btn_left = (RelativeLayout) view.findViewById(R.id.rl_btn_left);
		rl_btn_right = (RelativeLayout) view.findViewById(R.id.rl_btn_right);
		
		view_middle_line = view.findViewById(R.id.view_middle_line);
		view_head_line = view.findViewById(R.id.view_head_line);
		
		rl_btn_left.setOnClickListener(this);
		rl_btn_right.setOnClickListener(this);
		
		// Runs before addView, so the bar is never shown without labels and icons.
		setButtonType(BottomButtonType.Request);
		
		addView(view);
	}
	
	/**
	 * 隐藏的view
	 * @param type 隐藏的view
	 */
	private void setViewHidden(BottomButtonType type){
		// The payment, timeout and awaiting-delivery types hide only the two icons; the two
		// confirm types also hide the right button, matching the empty right label they get from
		// setButtonType.
		switch (type) {
		case LeShopMenuToPay:	// 隐藏图标
		case LeShopMenuOutTime:
		case LeShopMenuWaiSend:
			iv_left.setVisibility(View.GONE);
			iv_right.setVisibility(View.GONE);
			break;
		case LeShopMenuSure:	// 隐藏右按钮
		case LeShopMenuSureBefore:
			rl_btn_right.setVisibility(View.GONE);
			iv_left.setVisibility(View.GONE);
			iv_right.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	/**
	 * 改变布局
	 * @param type 操作的类型
	 */
	private void setViewLayout(BottomButtonType type){
		// setMargins takes pixels, so these are raw pixel values: each button gets 10 on its outer
		// side and 5 on the other sides, leaving a gap of 5 + 5 = 10 between the two buttons.
		int margin = 10;
		int margin2 = 5;
		switch (type) {
		case LeShopMenuSure: // 两个按钮的layout
		case LeShopMenuToPay: 
		case LeShopMenuOutTime:
		case LeShopMenuWaiSend:
		case LeShopMenuSureBefore:
			// The cast needs the button containers to sit inside a LinearLayout; any other parent
			// type makes this throw a ClassCastException.
			LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) rl_btn_left.getLayoutParams();
			leftParams.setMargins(margin, margin2, margin2, margin2);
			rl_btn_left.setLayoutParams(leftParams);
			
			LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) rl_btn_right.getLayoutParams();
			rightParams.setMargins(margin2, margin2, margin, margin2);
			rl_btn_right.setLayoutParams(rightParams);
			
			// Both divider lines are hidden because in this layout each button has its own
			// background.
			view_middle_line.setVisibility(View.GONE);
			view_head_line.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置按钮背景
	 * @param type 类型
	 * @param resLeft 左按钮背景
	 * @param resRight 右按钮背景
	 */
	private void setButtonBg(BottomButtonType type, int resLeft, int resRight){
		switch (type) { 
		case LeShopMenuSure:
		case LeShopMenuToPay: 
		case LeShopMenuOutTime:
		case LeShopMenuWaiSend:
		case LeShopMenuSureBefore:
			rl_btn_left.setBackgroundResource(resLeft);
			rl_btn_right.setBackgroundResource(resRight);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置文字的颜色
	 * @param type 类型
	 * @param resLeft 左边文字颜色
	 * @param resRight	右边文字颜色
	 */
	private void setTextBg(BottomButtonType type, int resLeft, int resRight){
		switch (type) {
		case LeShopMenuSure:
		case LeShopMenuToPay: 
		case LeShopMenuOutTime:
		case LeShopMenuWaiSend:
		case LeShopMenuSureBefore:
			// resLeft and resRight must be colour resource ids, because they are resolved through
			// getResources().getColor rather than used as colour values.
			tv_left.setTextColor(getResources().getColor(resLeft));
			tv_right.setTextColor(getResources().getColor(resRight));
			break;
		default:
			break;
		}
	}
	
	/**
	 * 文字和图标
	 * @param leftTxtRes 左边文字
	 * @param rightTxtRes	右边文字
	 * @param leftIconRes	左边图标
	 * @param rightIconRes	右边图标
	 */
	private void setData(String leftTxtRes, String rightTxtRes, int leftIconRes, int rightIconRes){
		// Icons are set even when setViewHidden has hidden them, so they reappear correctly if a
		// later setButtonType call makes them visible again.
		iv_left.setImageResource(leftIconRes);
		iv_right.setImageResource(rightIconRes);
		
		tv_left.setText(leftTxtRes);
		tv_right.setText(rightTxtRes); 
	}
	
	@Override
	public void onClick(View v) {
		// The button is chosen by view id; when no listener is set, a tap does nothing.
		switch (v.getId()) {
		case R.id.rl_btn_left: // 左边按钮
			if (listener != null) {
				listener.onLeftButtonCilck(type);
			}
			break;
		case R.id.rl_btn_right: // 右边按钮
			if (listener != null) {
				listener.onRightButtonCilck(type);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置不同的按钮类型
	 * @param type 类型
	 */
	public void setButtonType(BottomButtonType type){
		this.type = type;
		// This reset is needed because setViewHidden only ever hides views; without it, switching
		// from LeShopMenuSure to Stranger would leave the right button gone.
		rl_btn_right.setVisibility(View.VISIBLE);
		iv_left.setVisibility(View.VISIBLE);
		iv_right.setVisibility(View.VISIBLE);
		switch (type) {
		case Stranger: // 陌生人列表
			setData("打招呼", "加为好友", R.drawable.icon_leyou_reply, R.drawable.icon_leyou_add_friend_red);
			break;
		case Request: // 好友请求
			setData("同意", "拒绝", R.drawable.icon_leyou_yes, R.drawable.icon_leyou_no);
			break;
		case blacklist: // 黑名单列表
			setData("还原", "删除", R.drawable.icon_leyou_reply, R.drawable.icon_leyou_no);
			break;
		case LeShopMenuWaiSend: 	// 待配送
			// For each shop type the steps run in the same order: hide views, set text colours,
			// set labels and icons, set backgrounds, then adjust margins and dividers.
			setViewHidden(type);
			setTextBg(type, R.color.white, R.color.white);
			setData("提醒商家配送", "确认收货", R.drawable.icon_leyou_yes, R.drawable.icon_leyou_no);
			setButtonBg(type, R.drawable.btn_buy_now, R.drawable.btn_buy_now);
			setViewLayout(type);
			break;
		case LeShopMenuOutTime:  	// 订单超时
			setViewHidden(type);
			setTextBg(type, R.color.white, R.color.white);
			setData("取消订单", "确认收货", R.drawable.icon_leyou_yes, R.drawable.icon_leyou_no);
			setButtonBg(type, R.drawable.btn_buy_now, R.drawable.btn_buy_now);
			setViewLayout(type);
			break;
		case LeShopMenuSureBefore:		//	提交订单前
			setViewHidden(type);
			setTextBg(type, R.color.white, R.color.white);
			// The right label is empty here because setViewHidden has already hidden the right
			// button for this type.
			setData("取消订单", "", R.drawable.icon_leyou_yes, R.drawable.icon_leyou_no);
			setButtonBg(type, R.drawable.btn_buy_now, R.drawable.btn_buy_now);
			setViewLayout(type);
			break;
		case LeShopMenuToPay:	//	待付款
			setViewHidden(type);
			setTextBg(type, R.color.white, R.color.white);
			setData("取消订单", "立即付款", R.drawable.icon_leyou_yes, R.drawable.icon_leyou_no);
			setButtonBg(type, R.drawable.btn_buy_now, R.drawable.btn_buy_now);
			setViewLayout(type);
			break;
		case LeShopMenuSure:	// 确认收货
			setViewHidden(type);
			setTextBg(type, R.color.white, R.color.white);
			setData("确认收货", "", R.drawable.icon_leyou_yes, R.drawable.icon_leyou_no);
			setButtonBg(type, R.drawable.btn_buy_now, R.drawable.btn_buy_now);
			setViewLayout(type);
			break;
		default:
			break;
		}
	}
	
	public interface onButtonClickListener{
		public void onLeftButtonCilck(BottomButtonType type);
		public void onRightButtonCilck(BottomButtonType type);
	}
	
	/**
	 * Replaces any earlier listener; passing null stops click reports.
	 */
	public void setOnButtonCilckListener(onButtonClickListener listener){
		this.listener = listener;
	}
}
