/*
 * Draws a radio button whose image comes from index 1 of the CompoundButton styleable. The
 * platform's own button graphic is swapped for an empty drawable. The constructor reads the image
 * once. onDraw repaints it on each pass with the current drawable state, so state-dependent
 * variants of the image show.
 */
package com.selretec.avis.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.RadioButton;

import com.lorviren.android.ru.R;

public class ImageRadioButton extends RadioButton {

	private static final String TAG = "Avis.ImageRadioButton";
	
	private Drawable img;

    public ImageRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompoundButton, 0, 0);
        // Null when the attribute is absent; onDraw then paints nothing beyond the base button.
        img = a.getDrawable(1);
        a.recycle();
        try {
        	setButtonDrawable(R.drawable.empty);
		} catch (Exception e) {
			Log.e(TAG, "setButtonDrawable(R.drawable.empty): ", e);
		}        
    }
    
    @Override    
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (img != null) {
	        img.setState(getDrawableState());
	        int gravity = getGravity();
	        int top = 0;
	        int height = img.getIntrinsicHeight();
	        // Only the vertical bits of gravity pick the top edge, and any value other than BOTTOM
	        // or CENTER_VERTICAL falls to the top. For example, a view 100 high with an image 40
	        // high gives top 30 when centered.
	        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
		        default:
		        case Gravity.TOP: {
		            top = 0;
		            break;
		        }
		        case Gravity.BOTTOM: {
		        	top = getHeight() - height;
		            break;
		        }
		        case Gravity.CENTER_VERTICAL: {
		        	top = (getHeight() - height) / 2;
		            break;
		        }
	        }
	        
	        int width = img.getIntrinsicWidth();
	        // Horizontal gravity is ignored and the image is always centered across the width; a
	        // width of 100 with an image 40 wide gives left 30.
	        int left = (getWidth() - width)/2;
	        img.setBounds(left,top,left+width,top+height);
                
	        img.draw(canvas);
        }
    }
}
