/* Stand-in for the CoverFlow carousel library (not served here): shows every page of an Adapter
 * centred and overlapping, the selected page in front at full size and the others shifted
 * sideways and scaled down according to the spacing. */
package com.appl.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CoverFlowCarousel extends FrameLayout {

    private final List<View> pages = new ArrayList<View>();
    private float spacing = 0.5f;
    private int selection = -1;

    public CoverFlowCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        removeAllViews();
        pages.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            View page = adapter.getView(i, null, this);
            pages.add(page);
            addView(page);
            ((LayoutParams) page.getLayoutParams()).gravity = Gravity.CENTER;
        }
        selection = pages.isEmpty() ? -1 : 0;
        arrangePages();
    }

    /** Fraction of a page's width between neighbouring pages. */
    public void setSpacing(float spacing) {
        this.spacing = spacing;
        arrangePages();
    }

    public int getSelection() {
        return selection;
    }

    public void setSelection(int position) {
        selection = position;
        arrangePages();
    }

    /** Stacks the pages so that nearer pages are drawn over farther ones, the selected on top. */
    private void arrangePages() {
        for (int distance = pages.size(); distance >= 0; distance--) {
            for (int i = 0; i < pages.size(); i++) {
                if (Math.abs(i - selection) == distance) {
                    pages.get(i).bringToFront();
                }
            }
        }
        transformPages();
        invalidate();
    }

    /** Shifts and scales each page by its distance from the selected page. */
    private void transformPages() {
        for (int i = 0; i < pages.size(); i++) {
            View page = pages.get(i);
            int offset = i - selection;
            float scale = (float) Math.pow(1 - spacing / 2, Math.abs(offset));
            page.setTranslationX(offset * page.getWidth() * spacing);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        transformPages();
    }
}
