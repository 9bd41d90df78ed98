/*
 * Builds one Button per map in the list, labelled with the map's "key" value and styled by whether
 * "isExist" is "true". Tapping an existing letter posts its label to the owner's Handler as a
 * 0x0005 message; the others only show a toast. Each getView call inflates a fresh layout and
 * ignores convertView, so no view is recycled.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalnetia.weile.R;
import com.zalnetia.weile.utils.MyToast;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * @ClassName: LetterButtonAdapter
 * @Description: 字母按钮适配器

 */
public class LetterButtonAdapter extends BaseListAdapter {
	private Context context;
	/**
	 * Each map is read by the keys "key" and "isExist".
	 */
	private ArrayList<HashMap<String, String>> items;
	private Handler handler;

	public LetterButtonAdapter(Context context, ArrayList<HashMap<String, String>> items, Handler handler) {
		this.context = context;
		this.items = items;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_button_adapter, null);
		final HashMap<String, String> hashMap = items.get(position);
		final Button button = (Button) view.findViewById(R.id.bt_num);

		// The label is set only for a non-empty key; otherwise the button keeps whatever text the
		// layout gives it.
		if (!TextUtils.isEmpty(hashMap.get("key"))) {
			button.setText("" + hashMap.get("key"));
		}

		// Only the exact string "true" counts as existing; null, empty or any other value takes
		// the not-exist branch.
		if (!TextUtils.isEmpty(hashMap.get("isExist")) && "true".equals(hashMap.get("isExist"))) {
			button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_cardpack_exist));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The message comes from the handler's pool. Its obj is the button text read
					// at click time.
					Message msg = handler.obtainMessage();
					msg.obj = button.getText().toString();
					msg.what = 0x0005;
					handler.sendMessage(msg);
				}
			});
		} else {
			button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_cardpack_not_exist));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyToast.showToast(context, "对不起,没有关于该字母的排序");
				}
			});
		}
		return view;
	}
}
