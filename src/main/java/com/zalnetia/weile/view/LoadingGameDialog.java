/*
 * Builds a dialog from a panel with an optional title line and two buttons, the second hidden
 * until setPlayView(true). Both buttons share one click handler that first dismisses the dialog
 * and then runs the listener picked by which button was hit. The title, the play option and the
 * two listeners can be set before or after show(), because the listeners are read only at click
 * time.
 */
package com.zalnetia.weile.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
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
        int pad = DialogViews.dp(context, 16);
        LinearLayout root = DialogViews.panel(context, pad);

        titleText = DialogViews.addText(root, 18, Color.BLACK);
        titleText.setPadding(0, 0, 0, pad);
        // Hidden until setTitle gets a non-empty title, so an untitled dialog has no blank gap
        // above the buttons.
        titleText.setVisibility(View.GONE);

        shopButton = new Button(context);
        shopButton.setText("到店扫码玩游戏");
        DialogViews.addRow(root, shopButton);
        playButton = new Button(context);
        playButton.setText("直接玩游戏");
        playButton.setVisibility(View.GONE);
        DialogViews.addRow(root, playButton);

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, whether or not a listener is set.
                dismiss();
                // The choice is made by identity: the shop button runs gameShopListener, and any
                // other view (the play button) runs gameListener. A null listener only closes the
                // dialog.
                View.OnClickListener then = v == shopButton ? gameShopListener : gameListener;
                if (then != null) {
                    then.onClick(v);
                }
            }
        };
        shopButton.setOnClickListener(click);
        playButton.setOnClickListener(click);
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
