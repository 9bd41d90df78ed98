/*
 * Fills the four cells of the chat tool panel from two parallel arrays indexed by position, and
 * gives each cell's button a click that acts on that position: the first shows the expression
 * panel, the next two call back into ChatActivity for camera and gallery, and the last calls its
 * startSendImage.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.ChatActivity;
import com.zalnetia.weile.view.ExpressionView;

/**
 * The chat screen's panel of tools (ChatActivity, under its emoji button): expressions, camera,
 * album and location.
 */
public class ExpressionAdapter extends BaseAdapter {

	private static final String[] LABELS = { "表情", "相机", "相册", "位置" };
	/**
	 * Must stay the same length and order as LABELS: getCount takes the count from LABELS, so a
	 * shorter ICONS array would throw in getView.
	 */
	private static final int[] ICONS = { R.drawable.pic_face_smile, R.drawable.icon_leyou_camera,
			R.drawable.icon_leyou_picture, R.drawable.icon_leyou_location };

	private final ChatActivity activity;
	private final Context context;
	private final LinearLayout layout;
	private final ExpressionView expressionView;

	public ExpressionAdapter(ChatActivity activity, Context context, LinearLayout layout, ExpressionView expressionView) {
		this.activity = activity;
		this.context = context;
		this.layout = layout;
		this.expressionView = expressionView;
	}

	@Override
	public int getCount() {
		return LABELS.length;
	}

	@Override
	public Object getItem(int position) {
		return LABELS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_utils_item, null);
		}
		TextView label = (TextView) convertView.findViewById(R.id.chat_util_text);
		ImageButton button = (ImageButton) convertView.findViewById(R.id.chat_util_btn);
		label.setText(LABELS[position]);
		button.setBackgroundResource(ICONS[position]);
		// The listener is set again on each bind, so a recycled cell acts for its new position
		// rather than the one it was inflated for.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (position) {
				case 0:
					// the expressions open in the panel, above the tools
					layout.setVisibility(View.VISIBLE);
					expressionView.setVisibility(View.VISIBLE);
					break;
				case 1:
					activity.openCamera();
					break;
				case 2:
					activity.openGallery();
					break;
				// Position 3, and any position past the known ones, goes here.
				default:
					activity.startSendImage();
					break;
				}
			}
		});
		return convertView;
	}
}
