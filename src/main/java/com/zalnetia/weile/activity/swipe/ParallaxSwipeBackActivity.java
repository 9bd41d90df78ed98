/*
 * Wraps the activity's finished content in a swipe-to-close pane. In onPostCreate, after onCreate
 * has filled the window, the decor view's first child is lifted out and re-added as the sliding
 * panel of a new SlidingPaneLayout, with an empty full-size view as the pane behind it. Dragging
 * the content aside reveals that empty view, and once the pane reports fully open the activity
 * finishes with no transition animation. Open and close events are passed on to
 * externalPanelListener when one is set, and slide progress is ignored.
 */
package com.zalnetia.weile.activity.swipe;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.view.ViewGroup;

import com.zalnetia.weile.R;

public class ParallaxSwipeBackActivity extends FragmentActivity
        implements SlidingPaneLayout.PanelSlideListener {
    private SlidingPaneLayout slidingPane;

    public SlidingPaneLayout.PanelSlideListener externalPanelListener;

    @Override
    public void onPanelClosed(View panel) {
        if (this.externalPanelListener != null) {
            this.externalPanelListener.onPanelClosed(panel);
        }
    }

    @Override
    public void onPanelOpened(View panel) {
        if (this.externalPanelListener != null) {
            this.externalPanelListener.onPanelOpened(panel);
        }
        // Fully open means the content was swiped away, so the page closes; the zero resources
        // turn off the exit animation.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        View decorChild = rootView.getChildAt(0);
        rootView.removeView(decorChild);
        slidingPane = new SlidingPaneLayout(this);
        slidingPane.setPanelSlideListener(this);
        // Colour 0 is fully transparent, so the uncovered pane gets no fade tint.
        slidingPane.setSliderFadeColor(0);
        slidingPane.setShadowResource(R.drawable.shadow);
        // create fake swipebackview
        View swipeBackView = new View(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Order matters: SlidingPaneLayout slides its second child, so the blank view goes in
        // first and the original content second.
        slidingPane.addView(swipeBackView, lp);
        slidingPane.addView(decorChild);
        rootView.addView(slidingPane);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the layout root's own size params; the View overload
        // then applies MATCH_PARENT in both directions.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
