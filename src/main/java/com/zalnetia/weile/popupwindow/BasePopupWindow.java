package com.zalnetia.weile.popupwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 弹出窗口基类: a focusable PopupWindow around a content view. The constructor runs the
 * subclass's set-up hooks (views, then data, then listeners); showing and dismissing run the
 * show/hide hooks. Subclasses override whichever hooks they use; the others do nothing.
 */
public class BasePopupWindow extends PopupWindow {

	protected Context context;

	public BasePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public BasePopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * The hooks run here, before the subclass constructor body, so subclass fields set after
	 * super(...) are still unset inside them.
	 */
	public BasePopupWindow(Context context, View contentView, int width, int height) {
		super(contentView, width, height, true);
		this.context = context;
		// A background is needed for outside touches and the back key to dismiss the window.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		initView();
		initViews();
		initData();
		init();
		initListeners();
		initEvents();
		bindClicks();
	}

	/** Looks a view up in the content view. */
	public View findViewById(int id) {
		return getContentView() == null ? null : getContentView().findViewById(id);
	}

	public View findView(int id) {
		return findViewById(id);
	}

	public void initView() {
	}

	public void initViews() {
	}

	public void initData() {
	}

	public void init() {
	}

	public void initListeners() {
	}

	public void initEvents() {
	}

	public void bindClicks() {
	}

	public void onPreShow() {
	}

	public void onShow() {
	}

	public void onShowing() {
	}

	public void onHide() {
	}

	public void onHidden() {
	}

	private void beforeShow() {
		onPreShow();
	}

	private void afterShow() {
		onShow();
		onShowing();
	}

	@Override
	public void showAsDropDown(View anchor) {
		// PopupWindow forwards this to showAsDropDown(anchor, 0, 0), so that override runs the
		// hooks, once.
		showAsDropDown(anchor, 0, 0);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		beforeShow();
		super.showAsDropDown(anchor, xoff, yoff);
		afterShow();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		beforeShow();
		super.showAtLocation(parent, gravity, x, y);
		afterShow();
	}

	/** Shows the window at the bottom of the parent's window, offset by x and y. */
	public void showAt(View parent, int x, int y) {
		showAtLocation(parent, Gravity.BOTTOM, x, y);
	}

	@Override
	public void dismiss() {
		boolean wasShowing = isShowing();
		super.dismiss();
		if (wasShowing) {
			onHide();
			onHidden();
		}
	}
}
