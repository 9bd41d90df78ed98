/*
 * Lists the user's saved articles with title, excerpt and a follow-up count. Tapping a row opens
 * the article page with its id. A long press opens a one-option dialog whose choice posts message
 * 4, carrying the entry, to the Handler supplied by the owner. The window is dimmed while that
 * dialog is up and restored when it is dismissed, so the context passed in must be an Activity.
 */
package com.zalnetia.weile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.NewsHtml5Activity;
import com.zalnetia.weile.entity.MineChoicenessCollectEntity;
import com.zalnetia.weile.utils.CommonTool;
import com.zalnetia.weile.view.SimpleListDialog;

import java.util.ArrayList;

public class ChoicenessCollectAdapter extends NullSafeBaseAdapter {

	private Context context;
	private ArrayList<MineChoicenessCollectEntity> collects;
	private Handler handler;
	
	public ChoicenessCollectAdapter(Context context, ArrayList<MineChoicenessCollectEntity> collects, Handler handler) {
		super();
		this.context = context;
		this.collects = collects;
		this.handler = handler;
	}
	
	/**
	 * 调整窗口透明度，弹出对话框时手动模拟变暗效果
	 * @param mode 0，变暗；其他值，恢复正常
	 */
	private void setWindowAlpha(int mode) {
		// The cast throws ClassCastException if the adapter was built with a context that is not
		// an Activity.
		Window window = ((Activity) context).getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		
		if (mode == 0) {
			lp.alpha = 0.5f;
		} else {
			lp.alpha = 1f;
		}
		
		window.setAttributes(lp);
	}

	@Override
	public int getCount() {
		return collects.size();
	}

	@Override
	public Object getItem(int position) {
		return collects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectViewHolder collectViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mine_choiceness_collect_item, null);
			
			collectViewHolder = new CollectViewHolder();
			
			collectViewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_choiceness_collect_title);
			collectViewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_choiceness_collect_content);
			collectViewHolder.commentNumView = (TextView) convertView.findViewById(R.id.tv_choiceness_collect_commentNum);
			
			convertView.setTag(collectViewHolder);
		} else {
			collectViewHolder = (CollectViewHolder) convertView.getTag();
		}
		
		final MineChoicenessCollectEntity entity = collects.get(position);
		
		CommonTool.setTextViewContent(collectViewHolder.titleView, entity.getTitle());

		CommonTool.setTextViewContent(collectViewHolder.contentView, entity.getContent());

		// An empty count clears the text so a recycled row does not keep the previous entry's
		// count; a count of "12" shows as "12人跟帖".
		if (!TextUtils.isEmpty(entity.getCommnetNum())) {
			collectViewHolder.commentNumView.setText(entity.getCommnetNum() + "人跟帖");
		} else {
			collectViewHolder.commentNumView.setText("");
		}
		
		// Listeners are set again on each bind so they capture the entity now at this position,
		// not the one the recycled view showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String articleId = entity.getId();

				Intent intent = new Intent(context, NewsHtml5Activity.class);
				
				// The article id is added only when present; without it the article screen starts
				// with no "newsId" extra.
				if (articleId != null) {
					intent.putExtra("newsId", articleId);
				}
				
				context.startActivity(intent);

			}
		});
		
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				SimpleListDialog dialog = new SimpleListDialog(context);
				dialog.setTitle("我的收藏");
				
				String[] operate = {"取消收藏"};
				ListDialogAdapter listDialogAdapter = new ListDialogAdapter(context, operate);
				dialog.setAdapter(listDialogAdapter);
				
				dialog.setOnSimpleListItemClickListener(new SimpleListDialog.onSimpleListItemClickListener() {
					
					@Override
					public void onItemClick(int position) {
						// There is only one option, so the clicked position is not consulted; the
						// owner's Handler receives what = 4 with this entity as obj.
						handler.sendMessage(handler.obtainMessage(4, entity));
					}
				});
				
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						setWindowAlpha(1);
					}
				});
				
				dialog.show();
				// Dimming happens after show, and the dismiss listener above sets alpha back to 1,
				// so each shown dialog leaves the window at full opacity again when it closes.
				setWindowAlpha(0);
				// Returning true consumes the long press, so the click handler does not also
				// open the article.
				return true;
			}
		});
		
		return convertView;
	}

	public class CollectViewHolder {
		public TextView titleView, contentView, commentNumView;
	}
	
}
