/*
 * A view group that places no children. After drawing them, it erases a rounded rectangle near the
 * middle and outlines it in yellow, leaving a see-through frame.
 */
package com.lorbelia.troutroutes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class Viewport extends ViewGroup {
    public Viewport(Context context) {
        super(context);
    }

    public Viewport(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Viewport(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onLayout(boolean change, int left, int top, int right, int bottom) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Returning false shows child pressed states at once, since this container does not
        // scroll.
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the CLEAR paint below removes their pixels inside the
        // cutout.
        super.dispatchDraw(canvas);

        Paint transparentPaint = new Paint();
        transparentPaint.setAntiAlias(true);
        transparentPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        float centerHeight = getHeight() / 2.0f;
        float paddingX = 222;
        float paddingYTop = 222;
        float rightEdge = getWidth() - paddingX;
        // The bottom edge comes from the width, not the height. With width 1080 and height 1920,
        // centerHeight is 960, rightEdge is 858 and bottomEdge is 1287. After the -100 offset, the
        // cutout spans x 222 to 858 and y 638 to 1187.
        float bottomEdge = ( 3.0f * rightEdge ) / ( 2.0f );
        float offset = -100.00f;

        RectF tempRect = new RectF(
                paddingX ,
                centerHeight - paddingYTop + offset,
                rightEdge,
                bottomEdge + offset);


        // The border path sits 2 outside the cutout on the left and top and 4 outside on the right
        // and bottom. The 4-wide stroke is centred on that path.
        RectF borderRect = new RectF(
                paddingX - 2,
                centerHeight - paddingYTop - 2+ offset,
                rightEdge + 4,
                bottomEdge + 4+ offset);
        Path path = new Path();

        Paint borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(Color.YELLOW);
        borderPaint.setStyle(Paint.Style.STROKE);
        float radius = 8;
        path.addRoundRect(borderRect, radius, radius, Path.Direction.CW);

        // Clear the cutout, then draw the yellow border around it.
        canvas.drawRoundRect(tempRect, radius, radius, transparentPaint);
        canvas.drawPath(path, borderPaint);
    }

}
