/*
 * Draws a filled triangle inside the padded content area, with its apex at the top centre and its
 * base along the bottom edge. The fill colour comes from the first attribute of the TriangleView
 * styleable and defaults to opaque black.
 */
package com.velreren.gzb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.velreren.gzb.R;

/**
 * 自绘视图
 */
public class TriangleView extends View {
    /**
     * Opaque black, kept when the layout sets no colour attribute.
     */
    private int mFillColor = 0xff000000;

    public TriangleView(Context context) {
        super(context);
        init(null, 0);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.TriangleView, defStyleAttr, 0);
        // Index 0 is the first attribute declared in R.styleable.TriangleView.
        mFillColor = a.getColor(0, mFillColor);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        // With a 100x50 view and 10 px padding on every side, the content is 80x30, so the apex is
        // at (50, 10) and the base runs from (10, 40) to (90, 40).
        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingTop - paddingBottom;
        int triangleLeft = contentWidth/2  + paddingLeft;



        Paint fillPaint = new Paint();
        fillPaint.setColor(mFillColor);

        Path path = new Path();
        path.moveTo(triangleLeft, paddingTop);
        path.lineTo(paddingLeft, paddingTop + contentHeight);
        path.lineTo(paddingLeft + contentWidth, paddingTop + contentHeight);
        path.close();

        canvas.drawPath(path, fillPaint);
    }
}
