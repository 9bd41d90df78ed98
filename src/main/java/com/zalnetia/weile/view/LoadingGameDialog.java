package com.zalnetia.weile.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnetia.weile.R;

/**
 * Offers a shop's marketing game: play it at the shop (scan the shop's code) and, when
 * {@link #setPlayView(boolean)} allows it, play it directly. A button closes the dialog and then
 * runs its listener.
 */
public class LoadingGameDialog extends Dialog {

    private final TextView titleText;
    private final Button shopButton;
    private final Button playButton;
    private View.OnClickListener gameShopListener;
    private View.OnClickListener gameListener;

    public LoadingGameDialog(Context context) {
        super(context, R.style.CustomDialogStyle_dark);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        root.setBackgroundDrawable(bg);
        root.setMinimumWidth((int) (280 * density));

        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setTextColor(Color.BLACK);
        titleText.setGravity(Gravity.CENTER);
        titleText.setPadding(0, 0, 0, pad);
        titleText.setVisibility(View.GONE);
        root.addView(titleText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        shopButton = new Button(context);
        shopButton.setText("到店扫码玩游戏");
        root.addView(shopButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        playButton = new Button(context);
        playButton.setText("直接玩游戏");
        playButton.setVisibility(View.GONE);
        root.addView(playButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (gameShopListener != null) {
                    gameShopListener.onClick(v);
                }
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (gameListener != null) {
                    gameListener.onClick(v);
                }
            }
        });
        setContentView(root);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /** Whether the game can also be played directly, without going to the shop. */
    public void setPlayView(boolean playable) {
        playButton.setVisibility(playable ? View.VISIBLE : View.GONE);
    }

    public void setGameShopListener(View.OnClickListener listener) {
        this.gameShopListener = listener;
    }

    public void setGameListener(View.OnClickListener listener) {
        this.gameListener = listener;
    }
}
