/*
 * Draws one string over a SeekBar's thumb so that it follows the progress. setTextPaint and
 * setOverlayText store the paint and text and redraw. The thumb-size and offset setters only store
 * values for the next onDraw, which draws the bar and then the text.
 */
package com.mivedex.androidcommonlibrary.uicomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 显示thumb文字的SeekBar
 */
public class TextThumbSeekBar extends SeekBar{

    private static final String TAG  = "TextThumbSeekBar";

    //bar上的text
    protected String overlayText;
    protected Paint textPaint;
    //ui
    protected int thumbWidth = 0;
    protected int thumbHeight = 0;
    protected int textOffsetX = 0;
    protected int textOffsetY = 0;

    public TextThumbSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The default thumb width is twice the style's thumb offset; setThumbWidth overrides it.
        thumbWidth =  getThumbOffset() * 2; //默认值
    }

    public void setTextPaint(Paint pTextPaint){
        textPaint = pTextPaint;
        invalidate();
    }

    public void setOverlayText(String pText){
        overlayText = pText;
        invalidate();
    }

    public void setThumbWidth(int pWidth){
        thumbWidth =  pWidth ;
    }

    public void setThumbHeight(int pHeight){
        thumbHeight =  pHeight ;
    }

    public void setTextOffsetX(int pOffsetX){
        textOffsetX =  pOffsetX ;
    }

    public void setTextOffsetY(int pOffsetY){
        textOffsetY =  pOffsetY ;
    }

    public TextThumbSeekBar(Context context) {
        this(context, null);
    }


    public TextThumbSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(textPaint == null || null == overlayText|| overlayText.isEmpty()) return;
        canvas.save();

        // 计算进度百分比
        int max = getMax();
        float percent = 0;
        // A max of 0 or less leaves percent at 0, so the text sits at the start instead of
        // dividing by zero.
        if (max > 0) {
            percent = (float) getProgress() / max;
        }
        // 计算当前进度的绝对坐标
        int avail = getWidth() - getPaddingLeft() - getPaddingRight();
        avail -= thumbWidth;
        // Example: width 500, padding 20 each side, a thumb 40 wide and offset 20 give avail 420;
        // at 25% progress, coords = 0.25 * 460 = 115.
        int coords = (int) (percent * (avail + getThumbOffset() * 2));
        int textWidth = (int)(textPaint.measureText(overlayText));
        // Assumes left-aligned text, Paint's default; half the gap between thumb and text width
        // centres the text over the thumb.
        int x = coords + (thumbWidth - textWidth) / 2;
        x += textOffsetX;
        int y = getHeight() / 2  ;
        // y is a baseline: the view's vertical middle plus the offset.
        y += textOffsetY;
        canvas.drawText(overlayText, x, y, textPaint);
        canvas.restore();
    }

}
