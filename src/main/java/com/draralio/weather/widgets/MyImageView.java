/*
 * A view that draws one bitmap stretched over its bounds. It takes the full measured width and
 * derives its height from that width and the screen density; without a bitmap it uses the spec
 * sizes as given. On the first draw, a bitmap wider than the view is downscaled to the view width.
 */
package com.draralio.weather.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.draralio.weather.utils.Logger;

public class MyImageView extends View {
    private static Logger logger = Logger.getLogger(MyImageView.class);
    private Bitmap bmp;
    /**
     * Set by the first onDraw; after that no downscaling is done.
     */
    private boolean scaled;
    private final static int ForceHeight = 320;
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec modes are ignored and only the sizes are used, so an UNSPECIFIED spec can give
        // a size of 0.
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);
        if(bmp == null) {
            this.setMeasuredDimension(w, h);
        } else {
            // Height comes from the measured width, not the bitmap. For width 720 and density 2,
            // the height is 720*3/4*2/2 = 540.
            this.setMeasuredDimension(w, (int) ((w*3/4) * getContext().getResources().getDisplayMetrics().density / 2));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Needs a bitmap to be set. For a view width of 360 and a 720x480 bitmap, r is 0.5 and the
        // scaled copy is 360x240.
        if(!scaled) {
            int w = this.getWidth();
            int bmpw = bmp.getWidth();
            if(bmpw > w) {
                float r = (float)w/bmpw;
                int h = (int) ((float)bmp.getHeight()*r);
                Bitmap nb = Bitmap.createScaledBitmap(bmp,w,h,true);
                // The bitmap passed to setBitmap is recycled here once it is replaced, so the
                // caller must not draw it afterwards.
                bmp.recycle();
                bmp = nb;
            }

            scaled = true;
        }
        // Draws the whole bitmap into the view rectangle, stretching it when the aspect ratios
        // differ.
        canvas.drawBitmap(bmp, null, new Rect(0, 0, getWidth(), getHeight()), null);
    }

    public void setBitmap(Bitmap bmp) {
        // Keeps the reference as given. requestLayout reruns onMeasure, so the height switches to
        // the width-based rule for a bitmap.
        this.bmp = bmp;
        requestLayout();
        invalidate();
    }
    public void recycleBitmap(){
        if (bmp!=null&&!bmp.isRecycled()) {
            this.bmp.recycle();
        }
    }
    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context) {
        super(context);
    }
}
