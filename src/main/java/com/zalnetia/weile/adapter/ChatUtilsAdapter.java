/*
 * Supplies the three fixed tiles of a chat tool panel, which are camera, photo album and location,
 * in that order by position. Each bind reuses the row's holder from its tag, sets the tile's icon
 * and label, and installs a click listener that calls into the host activity. Camera and location
 * only act when the host is an IMChatActivity or an IMDiscussionActivity. The album tile clears
 * the shared AlbumHelper.pickedPaths selection and starts AlbumImageFile for a result with request
 * code 1.
 */
package com.zalnetia.weile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.AlbumImageFile;
import com.zalnetia.weile.activity.IMChatActivity;
import com.zalnetia.weile.activity.IMDiscussionActivity;
import com.zalnetia.weile.view.ExpressionView;
import com.zalnetia.weile.view.photoview.AlbumHelper;

public class ChatUtilsAdapter extends NullSafeBaseAdapter {
    private Activity activity;
    private Context context;
    private LinearLayout container;
    private ExpressionView expressionView;

    public ChatUtilsAdapter(Activity activity, Context context, LinearLayout container, ExpressionView expressionView) {
        this.activity = activity;
        this.context = context;
        this.container = container;
        this.expressionView = expressionView;
    }

    @Override
    public int getCount() {
        // Matches the three positions handled by the switch in getView.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatUtilsViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.chat_utils_item, null);

            holder = new ChatUtilsViewHolder();
            holder.label = (TextView) convertView.findViewById(R.id.chat_util_text);
            holder.button = (ImageButton) convertView.findViewById(R.id.chat_util_btn);

            convertView.setTag(holder);
        } else {
            holder = (ChatUtilsViewHolder) convertView.getTag();
        }


        // The listener is replaced on every bind because a recycled view may have shown a
        // different tile.
        switch (position) {
            case 0:
                holder.button.setBackgroundResource(R.drawable.icon_leyou_camera);
                holder.label.setText("相机");
                holder.button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Both host types expose openCamera; with any other activity the tap does
                        // nothing.
                        if (activity instanceof IMChatActivity) {
                            ((IMChatActivity) activity).openCamera();
                        } else if (activity instanceof IMDiscussionActivity) {
                            ((IMDiscussionActivity) activity).openCamera();
                        }
                    }
                });
                break;
            case 1:
                holder.button.setBackgroundResource(R.drawable.icon_leyou_picture);
                holder.label.setText("相册");
                holder.button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Cleared before opening so picks from an earlier album session do not
                        // carry into this one.
                        AlbumHelper.pickedPaths.clear();
                        Intent intent = new Intent(context, AlbumImageFile.class);
                        // The tag extra tells AlbumImageFile which kind of chat opened it; with
                        // any other host no tag is put, but the album still opens.
                        if (activity instanceof IMChatActivity) {
                            intent.putExtra("tag", "chat");
                        } else if (activity instanceof IMDiscussionActivity) {
                            intent.putExtra("tag", "discussion");
                        }
                        // Launched from the activity rather than the adapter's context, so the
                        // result with request code 1 is delivered to that activity's
                        // onActivityResult.
                        activity.startActivityForResult(intent, 1);
                    }
                });
                break;
            case 2:
                holder.button.setBackgroundResource(R.drawable.icon_leyou_location);
                holder.label.setText("位置");
                holder.button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // The two hosts name their location entry points differently,
                        // startLocationSend in one and beginLocation in the other.
                        if (activity instanceof IMChatActivity) {
                            ((IMChatActivity) activity).startLocationSend();
                        } else if (activity instanceof IMDiscussionActivity) {
                            ((IMDiscussionActivity) activity).beginLocation();
                        }
                    }
                });
                break;
        }

        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class ChatUtilsViewHolder {
        public ImageButton button;
        public TextView label;
    }
}
