/*
 * Draws a padded, outlined rounded rectangle with a 320-degree arc centred in the view, advancing
 * the arc 3 degrees per frame. setBounds fixes the arc's size and setColor its color; onDraw
 * recomputes both rectangles from the current view size on every pass and calls invalidate to
 * schedule the next frame, so the arc keeps turning for as long as the view is drawn.
 */
package com.welvavex.buildings.sketchup.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.welvavex.buildings.sketchup.R;

public class WaitingView extends View {
    private final String LOG_TAG = "MMV_waitingView";

    private Paint mPaint;			
    private int   mArcColor;		
    /**
     * Arc start in degrees, kept between 0 and 357 by the wrap in onDraw.
     */
    private float mStartAngle;		
    private RectF mBoundRect; 
    private int   mWidth;
    private int   mHeight;

    /**
     * Pixels the background rectangle extends past the arc's box on each side.
     */
    private static final int BACKGROUND_RECT_PADDING = 100;
    private RectF backgroundRect;


    public WaitingView(Context context) {	
        super(context);				
        mStartAngle = 0;
        init(context);				
    }

    public WaitingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStartAngle = 0;
        init(context);
    }

    private void init(Context context) {
        Log.d(LOG_TAG, "init called");
        mPaint = new Paint();   
        mPaint.setAntiAlias(true);  
        mArcColor = getResources().getColor(R.color.gif_sketchup_color);
        backgroundRect = new RectF();
    }

    /**
     * Sets the size of the spinning arc.
     * @param width width that you want to display
     * @param height height that you want to display
     */

    public void setBounds(int width, int height) {
        if (mBoundRect == null) {
            mBoundRect = new RectF();
        }
        Log.d(LOG_TAG, "setBound " + width + " " + height + " get : " + getWidth() + " " + getHeight());
        // Until this is called both sizes are 0, so the arc's box is empty and the background is
        // only the 200-by-200 padding square.
        mWidth = width;
        mHeight = height;
    }

    public void setColor(int themeColor) {
        Log.d(LOG_TAG, "Set themeColor " + themeColor);                
        mArcColor = themeColor;
    }		

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas); 
        // Integer halves of the view size. Example: a 400x300 view with bounds 100x100 gives an
        // arc box from 150,100 to 250,200 and a background from 50,0 to 350,300.
        float circleX = getWidth() / 2;		
        float circleY = getHeight() / 2;	
        if (mBoundRect == null) {
            mBoundRect = new RectF();
        }
        mBoundRect.left = circleX - mWidth / 2;
        mBoundRect.top = circleY - mHeight / 2;
        mBoundRect.right = mBoundRect.left + mWidth;
        mBoundRect.bottom = mBoundRect.top + mHeight;
        backgroundRect.left = mBoundRect.left - BACKGROUND_RECT_PADDING;
        backgroundRect.top = mBoundRect.top - BACKGROUND_RECT_PADDING;
        backgroundRect.right = mBoundRect.right + BACKGROUND_RECT_PADDING;
        backgroundRect.bottom = mBoundRect.bottom + BACKGROUND_RECT_PADDING;

        mPaint.setColor(Color.WHITE);
        mPaint.setColor(Color.parseColor("#BFFFFFFF"));
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(backgroundRect, 10, 10, mPaint);
        mPaint.setAlpha(0);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(mArcColor);
        canvas.drawRoundRect(backgroundRect, 10, 10, mPaint);
        mPaint.setStyle(Paint.Style.STROKE); 
        mPaint.setStrokeWidth(8);					
        mPaint.setColor(mArcColor);	
        // The 320-degree sweep leaves a 40-degree gap, which makes the rotation visible.
        canvas.drawArc(mBoundRect, mStartAngle, 320, false, mPaint);
        mStartAngle += 3;
        // 3 divides 360, so the angle reaches exactly 360 after 120 frames and this equality test
        // resets it.
        if (mStartAngle == 360) {
            mStartAngle = 0;
        }				
        invalidate();		
    }
}
