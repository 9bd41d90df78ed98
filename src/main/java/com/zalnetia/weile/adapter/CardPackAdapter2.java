/*
 * Binds CardPack_Entity rows to cardpacklist_item views for one card category fixed at
 * construction, and styles each row's background, price, expiry or amount by that category. A row
 * can also show a QR button that fetches code keys from the server before displaying them, a
 * selection icon used in select mode, and a comment link for used but unreviewed cards. Selection
 * state lives on the entities themselves. Every toggle rescans the whole list and reports to the
 * owner's Handler whether all entities are now selected.
 */
package com.zalnetia.weile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.LeShopIWantCommentActivity;
import com.zalnetia.weile.entity.CardPack_Entity;
import com.zalnetia.weile.entity.CodeEntity;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.DateUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.view.CircleImageView;
import com.zalnetia.weile.view.WeileLoadingDialog;

import java.util.List;

public class CardPackAdapter2 extends BaseListAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<CardPack_Entity> entities;
	private int type;
	/**
	 * Owner's Handler; it receives a 0x00c9 message whose obj is a Boolean all-selected flag each
	 * time a selection icon is tapped.
	 */
	private Handler handler;
	/**
	 * When true the QR button is shown and the status text hidden.
	 */
	private boolean showQr;
	private boolean initialized = false;
	/**
	 * Read on every bind; changing it via setSelectMode only affects rows when they are next
	 * bound, e.g. after notifyDataSetChanged.
	 */
	public boolean selectMode = false;	
	
	public CardPackAdapter2(){}
	public CardPackAdapter2(Context context, List<CardPack_Entity> entities, int type, boolean showQr, Handler handler) {
		this.context = context;
		this.entities = entities;
		this.type = type;// 1团购券    2代金券  3 VIP卡
		this.showQr = showQr;
		this.handler = handler;
		// Cached once here, which is why getView uses this inflater rather than the context.
		this.inflater = LayoutInflater.from(context);
	}
	
	public void setSelectMode(boolean selectMode){
		this.selectMode = selectMode;
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the entity at that position, so callers can cast the result to CardPack_Entity.
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder = null;
		final CardPack_Entity entity = entities.get(position);
		// Holder pattern: children are looked up only when a new row is inflated; recycled rows
		// reuse the tagged holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cardpacklist_item, null);
			holder = new ViewHolder2();
			holder.merchantNameView = (TextView) convertView.findViewById(R.id.tv_mearch);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
			holder.cardNameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.expireView = (TextView) convertView.findViewById(R.id.tv_expiretime);
			holder.logoView = (CircleImageView) convertView.findViewById(R.id.iv_img);
			holder.qrIcon = (ImageView) convertView.findViewById(R.id.iv_twodimensioncode);
			holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content);
			holder.backgroundLayout = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_group);
			holder.vipView = (TextView) convertView.findViewById(R.id.tv_vip);
			holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
			holder.commentView = (TextView) convertView.findViewById(R.id.tv_commit);
			holder.chainIcon = (ImageView) convertView.findViewById(R.id.img_chain);
			holder.allianceIcon = (ImageView) convertView.findViewById(R.id.img_alliance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}

		ImageLoaderHelper.displayImageWithPlaceholder(entity.getLogoUrl(), holder.logoView, R.drawable.non_pic_defaults);

		if (!TextUtils.isEmpty(entity.getMerchantName())) { 
			holder.merchantNameView.setText("" + entity.getMerchantName());
		}
		if(!TextUtils.isEmpty(entity.getCardValue())){
			holder.priceView.setText("" + StringUtils.getAmout(entity.getCardValue()));
		}

		holder.cardNameView.setText("" + entity.getCardName());
        // Status text and the comment link are reset before the state check, so a recycled row
        // does not keep a previous row's label or link.
        holder.statusView.setText("");
        holder.commentView.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(entity.getState())){
        	// Only state "3" with review state "0" shows the "used, not reviewed" label and the
        	// comment link. getReviewState() is dereferenced here, so it must be non-null whenever
        	// state is "3". States "4" and "5" repeat the reset.
        	if(entity.getState().equals("3")){
        		if(entity.getReviewState().equals("0")){
        			holder.statusView.setText("已使用未评价");
        			holder.commentView.setVisibility(View.VISIBLE);
        		}else{
        			holder.statusView.setText("");
        			holder.commentView.setVisibility(View.GONE);
        		}
        	}else if(entity.getState().equals("4")){
    			holder.statusView.setText("");
    			holder.commentView.setVisibility(View.GONE);
    		}else if(entity.getState().equals("5")){
    			holder.statusView.setText("");
    			holder.commentView.setVisibility(View.GONE);
    		}
        }
        // Both merchant icons are hidden first for the same recycling reason. Merchant type "2"
        // then shows the chain icon, "3" shows the alliance icon, and anything else keeps both
        // hidden.
        holder.chainIcon.setVisibility(View.GONE);
        holder.allianceIcon.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(entity.getMerchantType())){
        	if(entity.getMerchantType().equals("2")){
        		holder.chainIcon.setVisibility(View.VISIBLE);
        		holder.allianceIcon.setVisibility(View.GONE);
        	}else if(entity.getMerchantType().equals("3")){
        		holder.chainIcon.setVisibility(View.GONE);
        		holder.allianceIcon.setVisibility(View.VISIBLE);
        	}else{
        		holder.chainIcon.setVisibility(View.GONE);
        		holder.allianceIcon.setVisibility(View.GONE);
        	}
        }
		// Type 1 hides price and VIP label on a green background. Type 2 shows the price on
		// orange. Both format the expiry through DateUtil. Type 3 shows the VIP label on red and
		// reuses the expiry field for the amount, formatted like the price.
		if (type == 1) {
			holder.vipView.setVisibility(View.GONE);
			holder.priceView.setVisibility(View.GONE);
			holder.backgroundLayout.setBackgroundResource(R.drawable.card_bg_green);
			if (!TextUtils.isEmpty(entity.getExpireTime())) {
				holder.expireView.setText("" + DateUtil.getTimestampForData(entity.getExpireTime()));
			}
		} else if (type == 2) {
			holder.vipView.setVisibility(View.GONE);
			holder.priceView.setVisibility(View.VISIBLE);
			holder.backgroundLayout.setBackgroundResource(R.drawable.card_bg_orange);
			if (!TextUtils.isEmpty(entity.getExpireTime())) {
				holder.expireView.setText("" + DateUtil.getTimestampForData(entity.getExpireTime()));
			}
		} else if (type == 3) {
			holder.vipView.setVisibility(View.VISIBLE);
			holder.priceView.setVisibility(View.GONE);
			holder.backgroundLayout.setBackgroundResource(R.drawable.card_bg_red);
			if (!TextUtils.isEmpty(entity.getAmount())) {
				holder.expireView.setText("" + StringUtils.getAmout(entity.getAmount()));
			}
		}

		// Without the QR button, status text is made visible for types other than 3; for type 3 it
		// is not touched here.
		if (showQr) {
			holder.qrIcon.setVisibility(View.VISIBLE);
			holder.statusView.setVisibility(View.GONE);
		} else {
			holder.qrIcon.setVisibility(View.GONE);
			if(type!=3){
				holder.statusView.setVisibility(View.VISIBLE);
			}
		}
		// Icon visibility follows selectMode, and its drawable follows the entity's own flag; both
		// are reset on every bind because rows are recycled.
		if (selectMode) {
			holder.selectIcon.setVisibility(View.VISIBLE);
		} else {
			holder.selectIcon.setVisibility(View.GONE);
		}

		if (entity.isSelect()) {
			holder.selectIcon.setBackgroundResource(R.drawable.icon_list_ok_red);
		} else {
			holder.selectIcon.setBackgroundResource(R.drawable.icon_list_ok_sub_gray_nomal);
		}		
		
		holder.qrIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Disabled until the request fails or the code display re-enables it, to block
				// repeated taps.
				v.setEnabled(false);
				// The three branches differ only in the code passed to the request and to
				// showTwodimensioncode: type 2 sends 2, type 1 sends 1 and type 3 sends 5, each
				// with the entity's number.
				if (type == 2) {
					final WeileLoadingDialog loadingDialog = new WeileLoadingDialog(context);
					loadingDialog.setText("正在加载二维码...");
					loadingDialog.show();
					CardPackRequestUtil.GetMerchantCardCodeKey(2, entity.getNo(), new Handler(){
						@Override
						public void handleMessage(Message msg) {
	                        super.handleMessage(msg);
	                        switch(msg.what){
	                        // 801 with a non-null obj carries a CodeEntity whose bar and QR keys
	                        // are handed to the display. 802 toasts the obj string and re-enables
	                        // the icon. The loading dialog is dismissed for every message.
	                        case 801:
	                        	 if(msg.obj!=null){               
	                        		 CodeEntity codeEntity = (CodeEntity)msg.obj;
									CardPackRequestUtil.showTwodimensioncode(context, (ImageView)v, 2, codeEntity.getBarCodeKey(), codeEntity.getQrCodeKey(), entity.getNo(),entity.getCardName());
								}
	                            break;
	                        case 802:
	                        	MyToast.showToast(context, (String) msg.obj);
	                        	v.setEnabled(true);
	                        	break;
	                        }
	                        loadingDialog.dismiss();
						}
					});
				}else if(type == 1){
					final WeileLoadingDialog loadingDialog = new WeileLoadingDialog(context);
					loadingDialog.setText("正在加载二维码...");
					loadingDialog.show();
					CardPackRequestUtil.GetMerchantCardCodeKey(1, entity.getNo(), new Handler(){
						@Override
						public void handleMessage(Message msg) {
	                        super.handleMessage(msg);
	                        switch(msg.what){
	                        case 801:
	                        	 if(msg.obj!=null){               
	                        		 CodeEntity codeEntity = (CodeEntity)msg.obj;
									CardPackRequestUtil.showTwodimensioncode(context, (ImageView)v, 1, codeEntity.getBarCodeKey(), codeEntity.getQrCodeKey(), entity.getNo(),entity.getCardName());
								}
	                            break;
	                        case 802:
	                        	MyToast.showToast(context, (String) msg.obj); 
	                        	v.setEnabled(true);
	                        	break;
	                        }
	                        loadingDialog.dismiss();
						}
					});
				}else if(type == 3){
					final WeileLoadingDialog loadingDialog = new WeileLoadingDialog(context);
					loadingDialog.setText("正在加载二维码...");
					loadingDialog.show();
					CardPackRequestUtil.GetMerchantCardCodeKey(5, entity.getNo(), new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							case 801:
							    if(msg.obj!=null){           
							        CodeEntity codeEntity = (CodeEntity)msg.obj;
								    CardPackRequestUtil.showTwodimensioncode(context, (ImageView)v, 5, codeEntity.getBarCodeKey(), codeEntity.getQrCodeKey(), entity.getNo(),entity.getCardName());
							    }
							    break;
							case 802:
								MyToast.showToast(context, (String) msg.obj);
								v.setEnabled(true);
								break;
							default:
								break;
							}
							loadingDialog.dismiss();
						}
					});
				}
			}
		});
		
		holder.selectIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the entity's flag and repaints the tapped view directly, so no rebind is
				// needed to show the change.
				if (entity.isSelect()) {
					v.setBackgroundResource(R.drawable.icon_list_ok_sub_gray_nomal);
					entity.setIsSelect(false);
				} else {
					v.setBackgroundResource(R.drawable.icon_list_ok_red);
					entity.setIsSelect(true);
				}

				// allSelect ends true only if every entity in the list is selected, including rows
				// not on screen.
				boolean allSelect = true;
				for (int i = 0; i < entities.size(); i++) {
					if (!entities.get(i).isSelect()) {
						allSelect = false;
					}
				}

				// A fresh Message carries the flag as an autoboxed Boolean; the owner's handler
				// has to match on 0x00c9 to read it.
				Message msg = new Message();
				msg.what = 0x00c9;		  
				msg.obj = allSelect;
				handler.sendMessage(msg);
			}
		});
		
		holder.commentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, LeShopIWantCommentActivity.class);
				// Only types 1 and 2 add extras. The source id is the coupon id for type 1 and the
				// cash coupon id for type 2. Any other type starts the activity without extras.
				if(type==1){
					intent.putExtra("sourceId", entity.getMemberCouponId());	
					intent.putExtra("useMerchantName", entity.getMerchantName());
					intent.putExtra("cardType", 1);
				}else if(type==2){
					intent.putExtra("sourceId", entity.getMemberCashCouponId());
					intent.putExtra("useMerchantName", entity.getMerchantName());
					intent.putExtra("cardType", 2);
				}
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewHolder2 {
		public TextView merchantNameView;
		public TextView priceView;
		public TextView cardNameView;
		public TextView expireView;		
		public CircleImageView logoView;
		public ImageView qrIcon;
		public RelativeLayout contentLayout;
		public RelativeLayout backgroundLayout;
		public ImageView selectIcon;
        public ImageView chainIcon;
        public ImageView allianceIcon;
        public TextView vipView;
        public TextView statusView;
        public TextView commentView;
	}
}
