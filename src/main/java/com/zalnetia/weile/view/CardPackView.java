/*
 * Stacks a head view and a pile of cards taken from a ListDataSource. setAdapter rebuilds the
 * children with the head first (if any) and then each non-null item view, and caches the card and
 * strip heights. onMeasure and onLayout rely on that order and treat every child after the head as
 * a card. Children are drawn in index order, so each later card covers all of the card before it
 * except its top strip.
 */
package com.zalnetia.weile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalnetia.weile.adapter.ListDataSource;

/**
 * A merchant's card pack drawn as a pile: the source's head view on top, then its cards stacked
 * downwards, each showing only a strip of the card below the next one, the last card whole. As
 * {@link ListDataSource} is used here: getEmptyView() is the head, getColumnCount() the card
 * height and getSelectedPosition() the visible strip height, both in pixels.
 */
public class CardPackView extends ViewGroup {

    private View headView;
    private int cardHeight;
    private int stripHeight;

    public CardPackView(Context context) {
        super(context);
    }

    public CardPackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListDataSource adapter) {
        removeAllViews();
        // Cleared before the null check, so a null adapter leaves an empty view that measures only
        // its padding.
        headView = null;
        if (adapter == null) {
            requestLayout();
            return;
        }
        cardHeight = adapter.getColumnCount();
        stripHeight = adapter.getSelectedPosition();
        headView = adapter.getEmptyView();
        if (headView != null) {
            addView(headView);
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View card = adapter.getItemView(i);
            if (card != null) {
                addView(card);
            }
        }
        requestLayout();
    }

    /**
     * The head, when present, is always child 0.
     */
    private int getCardCount() {
        return getChildCount() - (headView != null ? 1 : 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY);
        int height = getPaddingTop() + getPaddingBottom();
        if (headView != null) {
            // The head is measured at the content width with an unspecified height, so it takes
            // its own natural height.
            headView.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height += headView.getMeasuredHeight();
        }
        int cards = getCardCount();
        int cardSpec = MeasureSpec.makeMeasureSpec(cardHeight, MeasureSpec.EXACTLY);
        for (int i = getChildCount() - cards; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, cardSpec);
        }
        if (cards > 0) {
            // Example: three cards, cardHeight 300 and stripHeight 80 give 80 + 80 + 300 = 460,
            // added to the padding and the head.
            height += (cards - 1) * stripHeight + cardHeight;
        }
        // resolveSize caps the total at the parent's limit; for example, AT_MOST 400 with 460 of
        // content gives 400.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();
        int y = getPaddingTop();
        if (headView != null) {
            headView.layout(left, y, right, y + headView.getMeasuredHeight());
            y += headView.getMeasuredHeight();
        }
        int cards = getCardCount();
        int first = getChildCount() - cards;
        for (int i = 0; i < cards; i++) {
            View card = getChildAt(first + i);
            // With strip 80, the tops are y, y+80 and y+160, and the last card ends at y+460,
            // matching onMeasure.
            int top = y + i * stripHeight;
            card.layout(left, top, right, top + cardHeight);
        }
    }
}
