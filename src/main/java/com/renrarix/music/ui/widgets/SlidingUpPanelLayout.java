package com.renrarix.music.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the screen's content (first child) and a panel (second child) that sits at the bottom
 * showing only its first child, the mini player, until it is expanded over the whole layout. The
 * panel can be hidden altogether; then the content takes the full height.
 */
public class SlidingUpPanelLayout extends ViewGroup {
    private Drawable shadowDrawable;
    private PanelSlideListener listener;
    private boolean expanded;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Drawn just above the panel's top edge. */
    public void setShadowDrawable(Drawable drawable) {
        shadowDrawable = drawable;
        setWillNotDraw(false);
        invalidate();
    }

    /** The panel is opened and closed by calls, not dragged, so its views always get their touches. */
    public void setEnableDragViewTouchEvents(boolean enabled) {
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public void hidePanel() {
        getPanel().setVisibility(GONE);
    }

    public void showPanel() {
        getPanel().setVisibility(VISIBLE);
    }

    public boolean isPanelExpanded() {
        return expanded;
    }

    public void expandPanel() {
        setExpanded(true);
    }

    public void collapsePanel() {
        setExpanded(false);
    }

    private void setExpanded(boolean expand) {
        if (expanded != expand) {
            expanded = expand;
            requestLayout();
            if (listener != null) {
                listener.onPanelSlide(getPanel(), expand ? 0f : 1f);
                if (expand) {
                    listener.onPanelExpanded(getPanel());
                } else {
                    listener.onPanelCollapsed(getPanel());
                }
            }
        }
    }

    private View getPanel() {
        return getChildAt(1);
    }

    /** The part of the panel shown while collapsed: its first child, unless that is gone. */
    private int collapsedHeight() {
        View panel = getPanel();
        if (panel.getVisibility() == GONE || !(panel instanceof ViewGroup)) {
            return 0;
        }
        View handle = ((ViewGroup) panel).getChildAt(0);
        return handle.getVisibility() == GONE ? 0 : handle.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        View panel = getPanel();
        if (panel.getVisibility() != GONE) {
            panel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height - collapsedHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View content = getChildAt(0);
        content.layout(0, 0, width, content.getMeasuredHeight());
        View panel = getPanel();
        if (panel.getVisibility() != GONE) {
            int top = expanded ? 0 : height - collapsedHeight();
            panel.layout(0, top, width, top + panel.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View panel = getPanel();
        if (shadowDrawable != null && panel.getVisibility() != GONE && !expanded) {
            shadowDrawable.setBounds(0, panel.getTop() - shadowDrawable.getIntrinsicHeight(), getWidth(), panel.getTop());
            shadowDrawable.draw(canvas);
        }
    }

    /**
     * Told how far the sliding panel is open and when it ends expanded, collapsed or anchored. The
     * offset is 0 when the panel is expanded and 1 when it is collapsed.
     */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelExpanded(View panel);

        void onPanelCollapsed(View panel);

        void onPanelAnchored(View panel);
    }
}
