/*
 * Draws 27 index letters stacked evenly down the view and maps touches to one of them. A press or
 * drag shows the letter in the hint view and scrolls the list to the position the indexer returns
 * for that letter. Lifting or cancelling the touch hides the hint. The list and hint are both
 * optional, and each step is skipped while its target is null.
 */
package com.zalnetia.weile.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 列表右侧的字母索引条（# 与 A-Z）。按住或滑动时在提示文字里显示当前字母，
 * 并把列表滚到适配器 getPositionForSection(字母) 给出的位置。
 */
public class SideBar extends View {

	private static final char[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView listView;
	private SectionIndexer indexer;
	private TextView hintView;

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		// 12 sp converted to pixels, so the letters follow the user's font scale.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ListView listView, SectionIndexer indexer) {
		this.listView = listView;
		this.indexer = indexer;
	}

	/** 显示当前字母的提示框 */
	public void setTextView(TextView hintView) {
		this.hintView = hintView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The height is split into 27 equal cells; touches use the same split, so drawn and
		// touched letters line up.
		float cell = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			// Each letter is centred horizontally, with its baseline a quarter cell above the
			// bottom of its cell. With a height of 540 px each cell is 20 px, so "#" sits at y =
			// 15.
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, cell * (i + 1) - cell / 4, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (hintView != null) {
				hintView.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		// Before layout the height is 0, and dividing by it would not give a usable index.
		if (getHeight() <= 0) {
			return true;
		}
		// Example: with a height of 540 and a touch at y = 100, 100 / 540 * 27 = 5, which is E.
		// The clamp keeps drags above or below the view on "#" or "Z".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		char letter = LETTERS[index];
		if (hintView != null) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(String.valueOf(letter));
		}
		if (indexer != null && listView != null) {
			// The char is passed as its int code, so the indexer must key sections by character
			// code. A result of -1 leaves the list where it is.
			int position = indexer.getPositionForSection(letter);
			if (position != -1) {
				listView.setSelection(position);
			}
		}
		return true;
	}
}
