/*
 * Binds CardEntity rows to cardpack_card_listitem views showing a logo, name, card id and an icon
 * that is either a QR button or a lent badge. Tapping the QR icon disables it. For card type 0 the
 * code dialog is built at once; for card type 1 a loading dialog is shown while
 * CardPackRequestUtil fetches a server code, and its Handler reply decides what follows.
 * showQrDialog re-enables the icon when its dialog closes. Tapping the row opens
 * CardPack_CardDetail with the entity as the "data" extra.
 */
package com.zalnetia.weile.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack_CardDetail;
import com.zalnetia.weile.entity.CardEntity;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.Base64;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.view.CardView;
import com.zalnetia.weile.view.WeileLoadingDialog;

import java.util.ArrayList;

/**
 * 
* @ClassName: CardListAdapter  
* @Description: 卡包卡片列表适配器
 */
@SuppressLint("InflateParams") public class CardListAdapter extends BaseListAdapter implements ListAdapter{
	private Context context;
	private ArrayList<CardEntity>cards;
	private int mode;
	public CardListAdapter(Context context,ArrayList<CardEntity> cards,int mode){
		this.context = context;
		this.cards = cards;
		this.mode = mode;
	}
	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the CardEntity.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder = null;
		final CardEntity entity = cards.get(position);
		// Holder pattern: inflate and look up children only for a new row, then reuse the tagged
		// holder for recycled ones.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.cardpack_card_listitem, null);
			holder = new ViewHolder2();
			holder.itemBackground = (RelativeLayout) convertView.findViewById(R.id.rl_background);
			holder.image = (ImageView) convertView.findViewById(R.id.shop_image);
			holder.nameView = (TextView) convertView.findViewById(R.id.shop_name);
			holder.cardIdView = (TextView) convertView.findViewById(R.id.card_id);
			holder.cardBackground = (CardView) convertView.findViewById(R.id.card_bg);
			holder.qrIcon = (ImageView) convertView.findViewById(R.id.iv_twodimensioncode);
			holder.lendIcon = (ImageView) convertView.findViewById(R.id.iv_isLend);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder2) convertView.getTag();
		}
		// Each text or image field is written only when its value is non-empty.
		if(!TextUtils.isEmpty(entity.getImage()))
			ImageLoaderHelper.displayImageWithPlaceholder(entity.getImage(),holder.image, R.drawable.icon_shop_default2);
		if(!TextUtils.isEmpty(entity.getCardName()))
			holder.nameView.setText(entity.getCardName());
		if(!TextUtils.isEmpty(entity.getCardId())){
			String str = CardPackRequestUtil.blankString(entity.getCardId(),4);
			holder.cardIdView.setText("" + str);
		}
		// A lent card (isLend == 1) hides the QR button and shows the lent badge; any other value
		// shows the QR button instead.
		if(entity.getIsLend() == 1){
			holder.qrIcon.setVisibility(View.GONE);
			holder.lendIcon.setVisibility(View.VISIBLE);
		}else{
			holder.qrIcon.setVisibility(View.VISIBLE);
			holder.lendIcon.setVisibility(View.GONE);
		}
		holder.qrIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling first blocks repeated taps while a dialog or request is pending. The
				// icon is re-enabled by the dialog's dismiss listener, by the 802 reply, or when
				// no dialog could be built.
				v.setEnabled(false);
				if(entity.getCardType()==0){
					showQrDialog(context, (ImageView)v, 5, null, entity.getCardId(), entity.getCardName());
				}else if(entity.getCardType()==1){
					final WeileLoadingDialog loadingDialog = new WeileLoadingDialog(context);
					loadingDialog.setText("正在加载二维码...");
					loadingDialog.show();
					// Sends request type 4 with the card id. The Handler is created on the UI
					// thread's looper, so handleMessage runs there and may touch views and
					// dialogs.
					CardPackRequestUtil.GetMerchantCardCodeKey(4, entity.getCardId(), new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							    // 801 with a non-null obj carries the server code string that gets
							    // mixed into the QR payload. 802 carries a message to toast and
							    // re-enables the icon. The loading dialog is dismissed after any
							    // message.
							    case 801:
							    	if(msg.obj!=null){
							    		String serverCode = (String)msg.obj;
							    		showQrDialog(context, (ImageView)v, 5, serverCode, entity.getCardId(), entity.getCardName());
							    	}
							    	break;
							    case 802:
							    	MyToast.showToast(context, (String) msg.obj);
							    	v.setEnabled(true);
                                    break;

							}
							loadingDialog.dismiss();
						};
					});
				}
			}
		});		
		// The entity is stored on the row background so the click listener reads it back from the
		// view's tag.
		holder.itemBackground.setTag(entity);
		holder.itemBackground.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				CardEntity cardEntity = (CardEntity) view.getTag();
				if(cardEntity!=null){
					Intent intent = new Intent(context, CardPack_CardDetail.class);
					intent.putExtra("data", cardEntity);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * The payload is the Base64 encoding of a concatenation. With no server code it is cardId then
	 * type: cardId "1001" and type 5 give the bytes of "10015". With server code "AB" it becomes
	 * "AB10015". The icon is re-enabled on dismiss, or right away when no dialog is returned.
	 */
	private static void showQrDialog(Context context,final ImageView imageView,int type,String serverCode,String cardId,String title){
		Dialog dialog = CardPackRequestUtil.createTwodimensioncodeDialog(context, TextUtils.isEmpty(serverCode)?Base64.encode((cardId + "" + type).getBytes()):Base64.encode((serverCode+""+cardId+""+type).getBytes()),title,cardId);
		if (dialog != null) {
			dialog.show();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					imageView.setEnabled(true);
				}
			});
		}else{
			MyToast.showToast(context, "");
			imageView.setEnabled(true);
		}
	}
	
	private class ViewHolder2{
		CardView cardBackground;
		ImageView image;
		TextView nameView;
		TextView cardIdView;
		RelativeLayout itemBackground;
		ImageView qrIcon;
		ImageView lendIcon;
	}
}
