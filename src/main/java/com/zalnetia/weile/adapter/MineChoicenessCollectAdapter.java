/*
 * Binds collected articles into rows that show a title, content, a comment count and a selection
 * checkbox that appears only in edit mode. Selection is tracked in two places: per position in
 * checkBox_State, and in the hosting MineChoicenessCollect activity through addSelected,
 * removeSelected and clearSelected, so the context must be that activity. setList, clearSelection
 * and setCompile(false) rebuild the check states as all unchecked before refreshing the list.
 */
package com.zalnetia.weile.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.MineChoicenessCollect;
import com.zalnetia.weile.entity.MineChoicenessCollectEntity;
import com.zalnetia.weile.utils.CommonTool;

import java.util.ArrayList;
import java.util.List;

public class MineChoicenessCollectAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

	private Context context;
	private ArrayList<MineChoicenessCollectEntity> list;
	private boolean isCompile;
	/**
	 * Holds one CheckState per row position, parallel to list and read by position in getView. It
	 * is rebuilt, not resized, whenever the data or mode resets.
	 */
	private List<CheckState> checkBox_State;

	public MineChoicenessCollectAdapter(Context context, ArrayList<MineChoicenessCollectEntity> list) {
		this.context = context;
		this.list = list;
		isCompile = false;
		checkBox_State = new ArrayList<CheckState>();
		initCheckArrayList();
	}

	public void setList(ArrayList<MineChoicenessCollectEntity> list) {
		// A null list is ignored and the current data and check states are kept. A new list resets
		// every row to unchecked.
		if (list != null) {
			this.list = list;
			clearCheckArrayList();
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Adds one unchecked entry per item; for example, three items give entries for positions 0, 1
	 * and 2. An empty list still gets a single entry at position 0.
	 */
	private void initCheckArrayList() {
		for (int i = 0; i < list.size(); i++) {
			checkBox_State.add(new CheckState(i, CheckState.TYPE_NOCHECKED));
		}
		if (list.size() == 0) {
			checkBox_State.add(new CheckState(0, CheckState.TYPE_NOCHECKED));
		}
	}

	private void clearCheckArrayList() {
		checkBox_State.clear();
		initCheckArrayList();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int index = position;
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mine_choiceness_collect_item, null);
			viewHolder = new ViewHolder();
			viewHolder.cb_select_btn = (CheckBox) convertView.findViewById(R.id.cb_select_btn);
			viewHolder.tv_choiceness_collect_title = (TextView) convertView.findViewById(R.id.tv_choiceness_collect_title);
			viewHolder.tv_choiceness_collect_content = (TextView) convertView.findViewById(R.id.tv_choiceness_collect_content);
			viewHolder.tv_choiceness_collect_commentNum = (TextView) convertView.findViewById(R.id.tv_choiceness_collect_commentNum);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MineChoicenessCollectEntity mbce = list.get(position);
		CommonTool.setTextViewContent(viewHolder.tv_choiceness_collect_title, mbce.getTitle());

		CommonTool.setTextViewContent(viewHolder.tv_choiceness_collect_content, mbce.getContent());
		// The count gets its follow-up suffix only when non-empty; otherwise the text is cleared
		// so a recycled row shows no stale count.
		if (!TextUtils.isEmpty(mbce.getCommnetNum())) {
			viewHolder.tv_choiceness_collect_commentNum.setText(mbce.getCommnetNum() + "人跟帖");
		} else {
			viewHolder.tv_choiceness_collect_commentNum.setText("");
		}
		viewHolder.cb_select_btn.setTag(mbce);
		// The listener is replaced before setChecked below. That call therefore fires this row's
		// listener, which writes the state back and calls addSelected or removeSelected on the
		// activity.
		viewHolder.cb_select_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes the state at this row's bound position, so checkBox_State needs an entry
				// there. The entity passed to the activity comes from the tag set just above.
				if (isChecked) {
					checkBox_State.get(index).type = CheckState.TYPE_CHECKED;
					((MineChoicenessCollect) context).addSelected((MineChoicenessCollectEntity) buttonView.getTag());
				} else {
					checkBox_State.get(index).type = CheckState.TYPE_NOCHECKED;
					((MineChoicenessCollect) context).removeSelected((MineChoicenessCollectEntity) buttonView.getTag());
				}

			}
		});

		// The box is hidden outside edit mode, but its checked state is still applied below.
		if (isCompile) {
			viewHolder.cb_select_btn.setVisibility(View.VISIBLE);
		} else {
			viewHolder.cb_select_btn.setVisibility(View.GONE);
		}

		// The bounds check lets a row render unchecked when the state list is shorter than the
		// data.
		if (index < checkBox_State.size() && checkBox_State.get(index).type == CheckState.TYPE_CHECKED) {
			viewHolder.cb_select_btn.setChecked(true);
		} else {
			viewHolder.cb_select_btn.setChecked(false);
		}

		return convertView;
	}

	/** 取消所有行的勾选（删除之后） */
	public void clearSelection() {
		clearCheckArrayList();
		notifyDataSetChanged();
	}

	public void setCompile(boolean isCompile) {
		this.isCompile = isCompile;
		// Leaving edit mode drops every per-row check and the activity's selection together, so
		// both start empty the next time editing begins.
		if (!isCompile) {
			clearCheckArrayList();
			((MineChoicenessCollect) context).clearSelected();
		}
		notifyDataSetChanged();
	}

	/**
	 * Forwards check changes to the activity without touching checkBox_State; rows bound in
	 * getView get their own listener instead.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			((MineChoicenessCollect) context).addSelected((MineChoicenessCollectEntity) buttonView.getTag());
		} else {
			((MineChoicenessCollect) context).removeSelected((MineChoicenessCollectEntity) buttonView.getTag());
		}

	}

	/**
	 * Check state of one row; type holds TYPE_CHECKED or TYPE_NOCHECKED.
	 */
	class CheckState {
		public static final int TYPE_CHECKED = 1;
		public static final int TYPE_NOCHECKED = 0;
		int index;
		int type;

		public CheckState(int index, int type) {
			this.index = index;
			this.type = type;
		}

	}

	/*
	 * 保存每个控件，可以有效的节省时间， Cache:存储为ViewHolder
	 */
	public class ViewHolder {
		public CheckBox cb_select_btn; // 编辑框选择
		public TextView tv_choiceness_collect_title; //标题
		public TextView tv_choiceness_collect_content; //具体文字内容说明
		public TextView tv_choiceness_collect_commentNum; //评论数量
	}

}
