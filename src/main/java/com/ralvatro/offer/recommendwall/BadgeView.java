/*
 * Draws a small bold white-on-red text badge and lays it over another view. When a target is
 * given, init moves things around so the badge shares a FrameLayout with that target. For a
 * TabWidget the container goes inside the tab at tabIndex. Otherwise the target is taken out of
 * its parent and replaced by a FrameLayout that holds the target and then the badge. Showing
 * builds a rounded background once, recomputes the corner gravity and margins, may animate, and
 * records visibility in a flag that isShown reports.
 */
package com.ralvatro.offer.recommendwall;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

public class BadgeView extends TextView {
    /**
     * 位置常量
     */
    private static final int POSITION_TOP_LEFT = 1;
    /**
     * Only badgePosition chooses among these, and only applyLayoutParams reads it. init sets
     * TOP_RIGHT and nothing in this class assigns it again.
     */
    private static final int POSITION_TOP_RIGHT = 2;
    private static final int POSITION_BOTTOM_LEFT = 3;
    private static final int POSITION_BOTTOM_RIGHT = 4;
    private static final int POSITION_CENTER = 5;
    /**
     * 默认背景颜色
     */
    private static final int BACKGROUND_COLOR = Color.parseColor("#CCFF0000");
    /**
     * 上下文
     */
    private Context context;
    /**
     * 目标视图
     */
    private View target;
    /**
     * 位置
     */
    private int badgePosition;
    /**
     * 提示框的水平间距
     */
    private int horizontalMargin;
    /**
     * 提示框的垂直间距
     */
    private int verticalMargin;
    /**
     * 背景图形
     */
    private ShapeDrawable badgeBackground;
    /**
     * 背景颜色
     */
    private int badgeColor;
    /**
     * tab选项卡位置
     */
    private int tabIndex;
    /**
     * 是否显示
     */
    private boolean visible;
    /**
     * 淡入动画
     */
    private static Animation fadeInAnimation;
    /**
     * 淡出动画
     */
    private static Animation fadeOutAnimation;

    /**
     * Inflation constructor. It passes the platform text view style, so the badge starts from a
     * plain TextView look before init restyles it.
     */
    public BadgeView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attributeSet, int defStyle) {
        // Passes no target and tab 0, so init skips attaching and makes the badge visible where it
        // already sits.
        this(context, attributeSet, defStyle, null, 0);
    }

    public BadgeView(Context context, AttributeSet attributeSet, int defStyle, View target,
                     int tabIndex) {
        super(context, attributeSet, defStyle);
        init(context, target, tabIndex);
    }

    /**
     * dip转换为像素
     */
    private int dipToPx(int dip) {
        // Scales by display density and truncates toward zero. For example, 5 dip at density 1.5
        // is 7.5 and becomes 7 px; at density 2 it is 10 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources()
                .getDisplayMetrics());
    }

    /**
     * 初始化
     */
    private void init(Context context, View target, int tabIndex) {
        this.context = context;
        this.target = target;
        this.tabIndex = tabIndex;
        // 初始值
        this.badgePosition = POSITION_TOP_RIGHT;
        // Both margins share one 5 dip value. They are applied only on the sides next to the
        // chosen corner.
        this.horizontalMargin = dipToPx(5);
        this.verticalMargin = horizontalMargin;
        this.badgeColor = BACKGROUND_COLOR;
        this.setTypeface(Typeface.DEFAULT_BOLD);
        int paddingPixels = dipToPx(5);
        this.setPadding(paddingPixels, 0, paddingPixels, 0);
        this.setTextColor(Color.WHITE);

        // These are static fields, so every new badge overwrites the two animations that all
        // instances share.
        this.fadeInAnimation = new AlphaAnimation(0, 1);
        this.fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        this.fadeInAnimation.setDuration(200);

        this.fadeOutAnimation = new AlphaAnimation(1, 0);
        this.fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        this.fadeOutAnimation.setDuration(200);

        // 默认为隐藏
        visible = false;
        // With a target, the badge is added GONE and stays hidden until shown. Without one, the
        // show path runs at once, making it VISIBLE with its background.
        if (this.target != null) {
            // 有目标视图时附加到目标视图上
            attachTo(this.target);
        } else {
            // 无目标视图时直接显示
            hide();
        }
    }

    /**
     * 将提示框附加到目标视图上
     */
    private void attachTo(View target) {
        // Captured before anything changes, so the container can take the target's exact slot and
        // sizing in its parent.
        android.view.ViewGroup.LayoutParams originalLayoutParams = target.getLayoutParams();
        ViewParent in = target.getParent();
        FrameLayout originalContainer = new FrameLayout(this.context);
        // For a tab bar the badge marks one tab. The target becomes the child at tabIndex, which
        // must be a ViewGroup to accept the container, and the TabWidget itself stays in place.
        if (target instanceof TabWidget) {
            target = ((TabWidget) target).getChildTabViewAt(this.tabIndex);
            this.target = target;
            ((ViewGroup) target).addView(originalContainer, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.setVisibility(View.GONE);
            originalContainer.addView(this);
        } else {
            // The parent must be a ViewGroup. The target's index is read before removal so the
            // container lands at the same position among its siblings.
            ViewGroup parent = (ViewGroup) in;
            int index = parent.indexOfChild(target);
            parent.removeView(target);
            parent.addView(originalContainer, index, originalLayoutParams);
            // The target is added first and the badge second, so FrameLayout draws the badge on
            // top of the target.
            originalContainer.addView(target);
            this.setVisibility(View.GONE);
            originalContainer.addView(this);
            parent.invalidate();
        }
    }

    /**
     * 显示提示框
     */
    private void show(boolean animate, Animation anim) {
        // A background set elsewhere is kept. Otherwise the rounded drawable is built on the first
        // show and reused on later ones.
        if (getBackground() == null) {
            if (badgeBackground == null) {
                badgeBackground = createBackgroundDrawable();
            }
            setBackgroundDrawable(badgeBackground);
        }
        // Layout params are rebuilt on every show, so position and margin values take effect here.
        applyLayoutParams();
        if (animate) {
            this.startAnimation(anim);
        }
        this.setVisibility(View.VISIBLE);
        visible = true;
    }

    /**
     * 创建圆角背景
     */
    private ShapeDrawable createBackgroundDrawable() {
        float radius = dipToPx(8);
        // Eight values give an x and a y radius for each of the four corners, all 8 dip; at
        // density 2 every corner is 16 px. The null inset arguments make a solid shape.
        float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape roundRect = new RoundRectShape(radii, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRect);
        shapeDrawable.getPaint().setColor(badgeColor);
        return shapeDrawable;
    }

    /**
     * 设置布局参数
     */
    private void applyLayoutParams() {
        // Sized to its text. Gravity pins it to a corner of the FrameLayout, with margins only on
        // the two edges it touches. For example, TOP_RIGHT with 5 dip at density 2 gives 10 px top
        // and right and 0 elsewhere.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (this.badgePosition) {
            case POSITION_TOP_LEFT:
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                layoutParams.setMargins(horizontalMargin, verticalMargin, 0, 0);
                break;
            case POSITION_TOP_RIGHT:
                layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                layoutParams.setMargins(0, verticalMargin, horizontalMargin, 0);
                break;
            case POSITION_BOTTOM_LEFT:
                layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                layoutParams.setMargins(horizontalMargin, 0, 0, verticalMargin);
                break;
            case POSITION_BOTTOM_RIGHT:
                layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                layoutParams.setMargins(0, 0, horizontalMargin, verticalMargin);
                break;
            case POSITION_CENTER:
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.setMargins(0, 0, 0, 0);
                break;
            // An unmatched position leaves gravity unset, so FrameLayout puts the badge at its
            // default top-start with no margins.
            default:
                break;
        }
        setLayoutParams(layoutParams);
    }

    /**
     * 不带动画地显示提示框
     */
    public void hide() {
        // Goes through show with no animation, so it sets VISIBLE, sets visible to true and
        // creates the background if needed.
        this.show(false, null);
    }

    @Override
    public boolean isShown() {
        // Returns the flag kept by show instead of View's check of this view and its ancestors, so
        // a GONE parent does not make this false.
        return visible;
    }
}
