/*
 * Draws two strings over a SeekBar's thumb after the bar itself. The first is centred over the
 * thumb's x at mid-height; the second uses the same kind of x at a fixed y. setTextPaint and
 * setOverlayText redraw at once. The thumb-size and offset setters do not invalidate and take
 * effect on the next draw.
 */
package com.mivedex.androidcommonlibrary.uicomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 显示两行thumb文字的SeekBar
 */
public class Text2LinesThumbSeekBar extends SeekBar{

    private static final String TAG  = "Text2LinesThumbSeekBar";

    //bar上的text
    protected String overlayText;
    protected String overlayText2;
    protected Paint textPaint;
    protected Paint textPaint2;
    //ui
    protected int thumbWidth = 0;
    protected int thumbHeight = 0;
    protected int textOffsetX = 0;
    protected int textOffsetY = 0;
    protected int textOffsetX2 = 0;
    protected int textOffsetY2 = 0;

    public Text2LinesThumbSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The default thumb width is twice the thumb offset the style gives at construction;
        // setThumbWidth overrides it.
        thumbWidth =  getThumbOffset() * 2; //默认值
    }

    public void setTextPaint(Paint pTextPaint, Paint pTextPaint2){
        textPaint = pTextPaint;
        textPaint2 = pTextPaint2;
        invalidate();
    }

    public void setOverlayText(String pText, String pText2){
        overlayText = pText;
        overlayText2 = pText2;
        invalidate();
    }

    public void setThumbWidth(int pWidth){
        thumbWidth =  pWidth ;
    }

    public void setThumbHeight(int pHeight){
        thumbHeight =  pHeight ;
    }

    public void setTextOffsetX(int pOffsetX, int pOffsetX2){
        textOffsetX =  pOffsetX ;
        textOffsetX2 =  pOffsetX2 ;
    }

    public void setTextOffsetY(int pOffsetY, int pOffsetY2){
        textOffsetY =  pOffsetY ;
        textOffsetY2 =  pOffsetY2 ;
    }

    public Text2LinesThumbSeekBar(Context context) {
        this(context, null);
    }


    public Text2LinesThumbSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing extra is drawn unless both paints are set and both strings are non-empty.
        if(textPaint == null
                || null == overlayText|| overlayText.isEmpty()
                || textPaint2 == null
                || null == overlayText2|| overlayText2.isEmpty()
                ) return;
        canvas.save();

        // 计算进度百分比
        int max = getMax();
        float percent = 0;
        if (max > 0) {
            // A max of 0 or less leaves percent at 0, so the text stays at the start.
            percent = (float) getProgress() / max;
        }
        // 计算当前进度的绝对坐标
        int avail = getWidth() - getPaddingLeft() - getPaddingRight();
        avail -= thumbWidth;
        // Example: width 500, padding 20 each side, thumb width 40 and thumb offset 20 give avail
        // 420; at 50% progress, coords = 0.5 * (420 + 40) = 230.
        int coords = (int) (percent * (avail + getThumbOffset() * 2));
        int textWidth = (int)(textPaint.measureText(overlayText));
        int textWidth2 = (int)(textPaint2.measureText(overlayText2));
        // Centres text over the thumb assuming left alignment, Paint's default: 60-pixel text at
        // coords 230 with thumb 40 gives x = 230 + (40 - 60) / 2 = 220.
        int x = coords + (thumbWidth - textWidth) / 2;
        x += textOffsetX;
        int x2 = coords + (thumbWidth - textWidth2) / 2;
        x2 += textOffsetX2;
        int y = getHeight() / 2  ;
        y += textOffsetY;
        canvas.drawText(overlayText, x, y, textPaint);
        // The second line's baseline is textOffsetY2 measured from the view's top, not from the
        // middle as for the first line.
        canvas.drawText(overlayText2, x2, textOffsetY2, textPaint2);
        canvas.restore();
    }

}
