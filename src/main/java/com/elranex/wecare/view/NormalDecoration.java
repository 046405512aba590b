/*
 * Puts a solid band of mHeight pixels in the paint's color below every RecyclerView item.
 * getItemOffsets reserves that space under each item, and onDraw fills it. The band spans the
 * parent's width minus its left and right padding, and the last item gets one too.
 */
package com.elranex.wecare.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class NormalDecoration extends RecyclerView.ItemDecoration{

    private int mHeight;
    private Paint mPaint;

    public NormalDecoration(int color, int height){
        super();
        this.mHeight = height;
        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state){
        super.onDraw(c, parent, state);
        final int childCount = parent.getChildCount();
        Rect bounds = new Rect();
        bounds.left = parent.getPaddingLeft();
        bounds.right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // The band starts at the child's bottom edge, the top of the reserved offset. A child
            // whose bottom is at 200px with mHeight 2 gets the rectangle 200 to 202.
            bounds.top = child.getBottom();
            bounds.bottom = bounds.top + mHeight;
            c.drawRect(bounds, mPaint);
        }
    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
        super.getItemOffsets(outRect, view, parent, state);
        // Adding to the value left by super, which is zero for the base class, reserves mHeight
        // under every item, including the last.
        outRect.bottom += mHeight;
    }
}
