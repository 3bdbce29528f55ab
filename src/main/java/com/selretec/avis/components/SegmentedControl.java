/*
 * A radio group that styles its children as a segmented bar once inflation finishes. A single
 * child gets a plain button background. Otherwise the first, middle and last children get left,
 * middle and right segment backgrounds, taken from a red set when the titlebar flag is on.
 */
package com.selretec.avis.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorviren.android.ru.R;

public class SegmentedControl extends RadioGroup {

	@SuppressWarnings("unused")
	private static final String TAG = "Avis.SegmentedControl";

	/**
	 * Read from index 0 of the SegmentedControl styleable in the XML constructor. Changing the
	 * flag later does not restyle children, because backgrounds are applied only in
	 * onFinishInflate.
	 */
	public boolean titlebar = false;
	
	public SegmentedControl(Context context) {
		super(context);
	}

	public SegmentedControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentedControl, 0, 0);
		this.titlebar = a.getBoolean(0, false);
		a.recycle();
	}

	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.replaceImages();
    }

    private void replaceImages() {
        final int elementCount = super.getChildCount();
        // With zero children nothing is set. With two children the middle loop never runs, so only
        // the left and right backgrounds apply.
        if (elementCount == 1) {
        	super.getChildAt(0).setBackgroundResource(R.drawable.segment_button);
        }
        else if (elementCount > 1) {
        	super.getChildAt(0).setBackgroundResource(titlebar ? R.drawable.segment_radio_red_left : R.drawable.segment_radio_left);
            for (int i = 1; i < elementCount - 1; ++i) {
            	super.getChildAt(i).setBackgroundResource(titlebar ? R.drawable.segment_radio_red_middle : R.drawable.segment_radio_middle);
            }
            super.getChildAt(elementCount - 1).setBackgroundResource(titlebar ? R.drawable.segment_radio_red_right : R.drawable.segment_radio_right);
        }
    }

    @Override
    public void check(int id) {
    	super.check(id);
        // getChildAt treats the id as a child position; when a RadioButton sits at that position,
        // it is also checked directly.
        final View radioButton = super.getChildAt(id);
        if (radioButton != null && radioButton instanceof RadioButton) {
            ((RadioButton) radioButton).setChecked(true);
        }
    }
}
