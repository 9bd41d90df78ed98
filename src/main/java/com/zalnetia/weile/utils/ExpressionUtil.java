package com.zalnetia.weile.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文字中的表情代码（如 "/w001/"、"/f001/"、"/gif001/"）换成图片。
 * 代码两条斜杠之间的部分转小写即图片资源名（w001、f001、gif001）。
 */
public class ExpressionUtil {

	/** 行内表情的边长（dp） */
	private static final int SPAN_SIZE_DP = 20;

	/** 代码对应的图片资源 id，没有时为 0 */
	private static int resIdOf(Context context, String code) {
		if (code == null) {
			return 0;
		}
		String name = code.replace("/", "").toLowerCase();
		if (name.length() == 0) {
			return 0;
		}
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	private static ImageSpan span(Context context, int resId, int sizePx) {
		Drawable d = context.getResources().getDrawable(resId);
		d.setBounds(0, 0, sizePx, sizePx);
		return new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
	}

	private static int spanSize(Context context) {
		return (int) (SPAN_SIZE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static SpannableString getExpressionString(Context context, String text, String regex) {
		return getExpressionString(context, text, regex, 1);
	}

	/** scale 为图片缩小的倍数（1 为原大小） */
	public static SpannableString getExpressionString(Context context, String text, String regex, int scale) {
		SpannableString ss = new SpannableString(text == null ? "" : text);
		if (text == null) {
			return ss;
		}
		int size = spanSize(context) / Math.max(1, scale);
		Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
		while (m.find()) {
			int resId = resIdOf(context, m.group());
			if (resId != 0) {
				ss.setSpan(span(context, resId, size), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}

	/** 文字中第一个表情代码对应的图片资源 id，没有时为 0 */
	public static int getDrawableId(Context context, String text, String regex) {
		if (text == null) {
			return 0;
		}
		Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
		while (m.find()) {
			int resId = resIdOf(context, m.group());
			if (resId != 0) {
				return resId;
			}
		}
		return 0;
	}

	/**
	 * 在光标处插入表情代码并显示成图片。图片按代码查找，查不到时用 resId。
	 */
	public static void setText2EditText(Context context, String code, int resId, EditText editText) {
		if (editText == null || code == null) {
			return;
		}
		int id = resIdOf(context, code);
		if (id == 0) {
			id = resId;
		}
		SpannableString ss = new SpannableString(code);
		try {
			ss.setSpan(span(context, id, spanSize(context)), 0, code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} catch (RuntimeException e) {
			// 没有这个图片，只插入代码文字
		}
		Editable editable = editText.getText();
		int start = Math.max(0, editText.getSelectionStart());
		editable.insert(Math.min(start, editable.length()), ss);
	}

	/** 表情格子的适配器，每格一张图 */
	public static ListAdapter getGifAdapter(final List<Integer> imageIds, final Context context) {
		return new BaseAdapter() {
			@Override
			public int getCount() {
				return imageIds == null ? 0 : imageIds.size();
			}

			@Override
			public Object getItem(int position) {
				return imageIds.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
				int size = (int) (60 * context.getResources().getDisplayMetrics().density);
				iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv.setImageResource(imageIds.get(position));
				return iv;
			}
		};
	}
}
