/*
 * Builds the views for one merchant's card pack: a header view with the merchant's initials, name
 * and distance, and one card view per entry in the pack's card list. Each card view is coloured by
 * style, type and state, shows either a status text or a QR-code button, and opens a detail screen
 * on click. Tapping the QR-code button disables it, builds a Base64 payload from the card number,
 * a numeric type code and, for coupons, a token fetched first, and then shows the QR dialog. The
 * button is enabled again when that dialog closes or when loading fails. The handler given to the
 * constructor receives a message only from a tap on the header's initials.
 */
package com.zalnetia.weile.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnetia.weile.R;
import com.zalnetia.weile.activity.CardPack_CardDetail;
import com.zalnetia.weile.activity.CardPack_TicketDetail;
import com.zalnetia.weile.entity.CardPackEntity;
import com.zalnetia.weile.entity.MineCardPack;
import com.zalnetia.weile.net.ImageLoaderHelper;
import com.zalnetia.weile.utils.Base64;
import com.zalnetia.weile.utils.CardPackRequestUtil;
import com.zalnetia.weile.utils.InitialsGetUtil;
import com.zalnetia.weile.utils.MyToast;
import com.zalnetia.weile.utils.SafetyUitl;
import com.zalnetia.weile.utils.StringUtils;
import com.zalnetia.weile.utils.system.ScreenUtil;
import com.zalnetia.weile.view.WeileLoadingDialog;

import java.util.ArrayList;

/**
 * 卡包适配器
 *
 */
@SuppressWarnings("unused")
public class MineCardPackAdapter extends ListDataSource {
    private Context context;
    private MineCardPack cardPack;
    /**
     * Taken from the pack once in the constructor; getItemCount and getItemView both index into
     * this list.
     */
    private ArrayList<CardPackEntity> entities;
    /**
     * Supplied by the caller; the header's initials view sends it an empty message with what = 4.
     */
    private Handler handler;

    public MineCardPackAdapter(Context context, MineCardPack cardPack, Handler handler) {
        this.context = context;
        this.cardPack = cardPack;
        this.handler = handler;
        entities = cardPack.getCardEntiys();
    }


    /**
     * The payload is the token (when present), the card number and the type code joined as
     * strings, turned into bytes with the platform default charset, then Base64-encoded. Example:
     * number "123" and type 2 with no token give "1232" before encoding.
     */
    private void showQrCodeDialog(Context context, ImageView iv_Qrcode, int cardType, String token, String no, String cardName) {
        Dialog dialog;
        byte[] ucardBytes;

        if (TextUtils.isEmpty(token)) {
            ucardBytes = (no + "" + cardType).getBytes();
        } else {
            ucardBytes = (token + "" + no + "" + cardType).getBytes();
        }

        String ucardStr = Base64.encode(ucardBytes);
        //生成二维码
        dialog = CardPackRequestUtil.createTwodimensioncodeDialog(context, ucardStr, cardName, no);
        // The button stays disabled while the dialog is up and is enabled again on dismiss, so a
        // second tap cannot open another dialog.
        if (dialog != null) {
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    iv_Qrcode.setEnabled(true);
                }
            });
        } else {
            MyToast.showToast(context, "");
            // With no dialog there is no dismiss to wait for, so the button is enabled again here
            // directly.
            iv_Qrcode.setEnabled(true);
        }

    }


    @Override
    public int getItemCount() {
        return entities.size();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getItemView(int i) {
        // A new view is inflated on every call, so any field left untouched below keeps its layout
        // default rather than a previous card's value.
        View view = LayoutInflater.from(context).inflate(R.layout.cardpackview_item, null);
        final CardPackEntity entity = entities.get(i);

        // INVISIBLE, unlike GONE, keeps the shadow's space in the layout for the first card.
        if (i == 0) {
            view.findViewById(R.id.iv_shadow).setVisibility(View.INVISIBLE);
        }

        if (!TextUtils.isEmpty(entity.getCardName())) {
            ((TextView) view.findViewById(R.id.tv_name)).setText(entity.getCardName());
        }

        TextView tv_price = (TextView) view.findViewById(R.id.tv_price);
        TextView tv_chain = (TextView) view.findViewById(R.id.tv_chain);
        // When the merchant type is empty, the chain label keeps its layout visibility.
        if (!TextUtils.isEmpty(cardPack.getMerchantType())) {//2:连锁
            if (cardPack.getMerchantType().equals("2")) {
                tv_chain.setVisibility(View.VISIBLE);
            } else {
                tv_chain.setVisibility(View.GONE);
            }
        }
        if (!TextUtils.isEmpty(entity.getCardValue())) {
            int indexOf = entity.getCardValue().indexOf("");
            if (indexOf != -1) {
                CharSequence setTextSize = StringUtils.setTextSize(tv_price,
                        entity.getCardValue(), 0, 1, 0.8f);
                tv_price.setText(setTextSize);
            } else {
                tv_price.setText(entity.getCardValue());
            }
        }
        if (!TextUtils.isEmpty(entity.getNo())) {
            ((TextView) view.findViewById(R.id.tv_no)).setText("" + entity.getNo());
        }

        //设置卡包logo
        ImageLoaderHelper.displayImageWithPlaceholder(entity.getLogoUrl(), (ImageView) view.findViewById(R.id.iv_img), R.drawable.icon_shop_default2);
        //设置样式
        setCardBackground(entity, view);

        //设置状态
        updateStateView(entity, view);


        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到详情界面
                if (entity.getCardStyle() == 0) {//优惠券
                    // Both branches pass the same two extras; only the target screen differs by
                    // card style.
                    Intent intent = new Intent(context, CardPack_CardDetail.class);
                    intent.putExtra("userCardId", entity.getCardMemberId());
                    intent.putExtra("cardType", entity.getCardType());
                    context.startActivity(intent);
                } else {//卡
                    Intent intent = new Intent(context, CardPack_TicketDetail.class);
                    intent.putExtra("userCardId", entity.getCardMemberId() + "");
                    intent.putExtra("cardType", entity.getCardType());
                    context.startActivity(intent);
                }
            }
        });


        return view;
    }


    /**
     * 设置卡包样式
     *
     * @param entity
     */
    public void setCardBackground(CardPackEntity entity, View view) {
        if (entity.getCardStyle() == 1 && entity.getCardType() == 0) {//会员卡 普通卡
            if (entity.getState() > 2) {
                view.findViewById(R.id.rl_bg).setBackgroundResource(R.drawable.card_bg_gray);
            } else {
                view.findViewById(R.id.rl_bg).setBackgroundResource(R.drawable.card_bg_orange);
            }
        } else if (entity.getCardStyle() == 1 && entity.getCardType() == 1) {//卡 vip级别卡
            if (entity.getState() > 2) {
                view.findViewById(R.id.rl_bg).setBackgroundResource(R.drawable.card_bg_gray);
            } else {
                view.findViewById(R.id.rl_bg).setBackgroundResource(R.drawable.card_bg_green);
            }
        } else if (entity.getCardStyle() == 0 && entity.getCardType() == 0) {//优惠券
            view.findViewById(R.id.rl_bg).setBackgroundResource(R.drawable.card_bg_red);
            ((TextView) view.findViewById(R.id.tv_price)).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.rl_bg).setBackgroundResource(R.drawable.card_bg_purple);
        }
    }

    @Override
    public View getEmptyView() {
        View view = LayoutInflater.from(context).inflate(R.layout.cardpackview_head, null);
        final TextView tv_isFollower = (TextView) view.findViewById(R.id.tv_pingyin);
        //商家名字
        if (!TextUtils.isEmpty(cardPack.getMerchantName())) {
            // Only the first character of the merchant name is passed to InitialsGetUtil.
            String merchantName = cardPack.getMerchantName().substring(0, 1);
            String spells = InitialsGetUtil.getSpells(merchantName);
            tv_isFollower.setText(spells);
            ((TextView) view.findViewById(R.id.tv_shopname)).setText(cardPack.getMerchantName());

        }

        //商家距离
        double distance = SafetyUitl.trydouble(cardPack.getDistance());
        ((TextView) view.findViewById(R.id.tv_distance)).setText(String.format("", distance / 1000) + "");

        //点击后通知外部处理
        tv_isFollower.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(4);
            }
        });

        return view;
    }

    /**
     * 设置状态
     */
    public void updateStateView(CardPackEntity entity, View view) {
        TextView tv_cardstate = (TextView) view.findViewById(R.id.tv_card_state);
        ImageView iv_twodimensioncode = (ImageView) view.findViewById(R.id.iv_twodimensioncode);

        if (entity.getCardStyle() == 0) {//优惠券样式
            if (entity.getState() == 1) {
                tv_cardstate.setText("");
                tv_cardstate.setVisibility(View.VISIBLE);
                iv_twodimensioncode.setVisibility(View.GONE);
            } else {//显示二维码
                bindQrCodeClick(entity, view);
            }
        } else if (entity.getCardStyle() == 1) {//卡样式
            if (entity.getState() < 3) {//显示二维码
                bindQrCodeClick(entity, view);
            } else {
                switch (entity.getState()) {
                    case 3:
                        tv_cardstate.setText("");
                        tv_cardstate.setVisibility(View.VISIBLE);
                        iv_twodimensioncode.setVisibility(View.GONE);
                        break;
                    case 4:
                        tv_cardstate.setText("");
                        tv_cardstate.setVisibility(View.VISIBLE);
                        iv_twodimensioncode.setVisibility(View.GONE);
                        break;
                    case 5:
                        tv_cardstate.setText("");
                        tv_cardstate.setVisibility(View.VISIBLE);
                        iv_twodimensioncode.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }
    }


    @Override
    public int getColumnCount() {
        // Returns 150 dp converted to pixels.
        return ScreenUtil.dip2px(150.0F);
    }

    @Override
    public int getSelectedPosition() {
        // Returns 30 dp converted to pixels.
        return ScreenUtil.dip2px(30.0F);
    }

    /**
     * Only sets the click listener; whether the QR button is visible is left to the layout. The
     * type codes passed on are 2 for a normal card, 1 for a VIP card and 5 for a coupon.
     */
    public void bindQrCodeClick(final CardPackEntity entity, View view) {
        //查看二维码
        view.findViewById(R.id.iv_twodimensioncode).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Disabling the button first blocks repeated taps while a dialog or the
                        // token request is pending.
                        v.setEnabled(false);
                        if (entity.getCardStyle() == 1 && entity.getCardType() == 0) {//普通卡 此时无token
                            showQrCodeDialog(context, (ImageView) v, 2, null, entity.getNo(), entity.getCardName()) ;
                        } else if (entity.getCardStyle() == 1 && entity.getCardType() == 1) {//vip卡 此时无token
                            showQrCodeDialog(context, (ImageView) v, 1, null, entity.getNo(), entity.getCardName());
                        } else if (entity.getCardStyle() == 0 && entity.getCardType() == 0) {//优惠券 需要请求得到token
                            final WeileLoadingDialog dialog = new WeileLoadingDialog(context);
                            dialog.setText("正在加载二维码...");
                            dialog.show();
                            // The token request result arrives on this handler: 801 carries the
                            // token string in obj and 802 an error text. The loading dialog is
                            // dismissed after any message.
                            CardPackRequestUtil.GetMerchantCardCodeKey(5, entity.getNo(), new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    switch (msg.what) {
                                        case 801://成功
                                            if (msg.obj != null) {
                                                String token = (String) msg.obj;
                                                // The token goes first in the payload, ahead of the
                                                // number and type code 5.
                                                showQrCodeDialog(context, (ImageView) v, 5, token, entity.getNo(), entity.getCardName());
                                            }
                                            break;
                                        case 802://失败
                                            MyToast.showToast(context, (String) msg.obj);
                                            // Enabled again here because no QR dialog will be
                                            // shown to enable it on dismiss.
                                            v.setEnabled(true);
                                            break;
                                        default:
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                }
        );
    }
}
