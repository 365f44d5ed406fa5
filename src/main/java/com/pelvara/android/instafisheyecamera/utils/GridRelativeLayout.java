/*
 * Resizes every child to two fifths of a 1.34 width-to-height area fitted into the view and places
 * each one by margins chosen by its button id. The numbers come from the measured size after
 * RelativeLayout's own layout pass.
 */
package com.pelvara.android.instafisheyecamera.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.pelvara.android.instafisheyecamera.R;

/**
 * Lays out its four image buttons as a 2x2 grid inside a centred area with a 1.34 aspect ratio.
 */
public class GridRelativeLayout extends RelativeLayout {
    public GridRelativeLayout(Context context) {
        super(context);
    }

    public GridRelativeLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public GridRelativeLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The margins set below apply on the layout pass that setLayoutParams requests; the
        // changed check skips recomputing when bounds stay the same.
        super.onLayout(changed, l, t, r, b);
        int childCount = getChildCount();
        if (changed && getChildCount() > 0) {
            int W = getMeasuredWidth();
            int H = getMeasuredHeight();

            int newH = H;
            int newW = W;
            int topDiff = 0;
            int leftDiff = 0;
            int RW = W/2;
            int RH = H/2;
            // RW/RH is roughly W/H. With W=1080 and H=1920, the ratio 0.5625 takes the else
            // branch: newH=(int)(1080/1.34)=805 and topDiff=557.
            float ratio = RW * 1.0f / RH;
            if (ratio-1.34>0.000001){
                newW = (int) (H*1.34);
                leftDiff = (W-newW)/2;
            }else{
                newH = (int) (W/1.34);
                topDiff = (H-newH)/2;
            }
            int camerabutton_x = newW * 2 / 5;
            int camerabutton_y = newH * 2 / 5;

            // In that example each button is 432x322, left=(540-432)/2+18=72,
            // top=557/6+(402-322)/2+36=168.
            int camerabutton_x_left = leftDiff + (((newW / 2 - camerabutton_x) / 2) + newW * 1 / 60);
            int camerabutton_y_top = topDiff / 6 + (((newH / 2 - camerabutton_y) / 2) + newW * 1 / 30);

            // The second column is 432+72 further right, at 576; the second row is at
            // 168+322+53=543.
            int galleryface_x_left = camerabutton_x_left + camerabutton_x + newW * 1 / 15;

            int recommondbutton_y_top = camerabutton_y_top + camerabutton_y + newH * 1 / 15;


            for (int i = 0; i < childCount; i++) {
                // A child that is not an ImageButton throws ClassCastException; children with
                // other ids are resized but keep their margins.
                ImageButton child = (ImageButton) getChildAt(i);
                LayoutParams params = (LayoutParams) child.getLayoutParams();

                params.width = camerabutton_x;
                params.height = camerabutton_y;

                if (child.getId() == R.id.button_camera) {
                    params.setMargins(camerabutton_x_left, camerabutton_y_top, 0, 0);
                } else if (child.getId() == R.id.button_gallery) {
                    params.setMargins(galleryface_x_left, camerabutton_y_top, 0, 0);
                } else if (child.getId() == R.id.button_recommand1) {
                    params.setMargins(camerabutton_x_left, recommondbutton_y_top, 0, 0);
                } else if (child.getId() == R.id.button_recommand2) {
                    params.setMargins(galleryface_x_left, recommondbutton_y_top, 0, 0);
                }

                child.setLayoutParams(params);
            }
        }
    }

}
