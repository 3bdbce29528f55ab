/*
 * Wraps a SeekBar, plus minimum and maximum labels, inflated from a layout. It reports perimeter
 * changes in meters to one optional listener. A progress value at or above 5 is snapped to a step
 * grid, written back to the bar and then passed to the listener. Values below 5 are neither
 * snapped nor reported.
 */
package com.selretec.avis.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.lorviren.android.ru.R;

public class PerimeterSeekBar extends LinearLayout implements OnSeekBarChangeListener {

	public static interface OnPerimeterChangeListener {
		public void onPerimeterChanged(int meters);
	}
	
	private static final int PROGRESS_STEP_SMALL = 5;
	private static final int PROGRESS_STEP_BIG = 10;
	
	@SuppressWarnings("unused")
	private static final String TAG = "AvisBranch.PerimeterSeekBar";
	
	private SeekBar seekBar;
	private TextView minimumText, maximumText;
	private OnPerimeterChangeListener perimaterChangeListener;
	
	public PerimeterSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public PerimeterSeekBar(Context context) {
		super(context);
		initialize(context);
	}
	
	private void initialize(Context context) {
		// inflate with this view as root attaches the layout as children, so the findViewById
		// calls below resolve against it.
		LayoutInflater l = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		l.inflate(R.layout.perimeter_seekbar, this);
		
		minimumText = (TextView)findViewById(R.id.minText);
		maximumText = (TextView)findViewById(R.id.maxText);
		seekBar = (SeekBar)findViewById(R.id.perimeterSeekBar);
		seekBar.setOnSeekBarChangeListener(this);
		
		// The labels only join string resources with the unit; they do not set the bar's range.
		minimumText.setText(context.getString(R.string.perimeter_min) + " " + context.getString(R.string.distance_unit));
		maximumText.setText(context.getString(R.string.perimeter_max) + " " + context.getString(R.string.distance_unit));
	}
	
	/**
	 * When the value changes, the SeekBar calls onProgressChanged. A value of 5 or more is then
	 * snapped and reported just like a drag, because fromUser is not checked.
	 */
	public void setProgress(int value) {
		seekBar.setProgress(value);
	}
	
	public void setOnPerimeterChangeListener(OnPerimeterChangeListener listener) {
		this.perimaterChangeListener = listener;
	}

	@Override public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override public void onStopTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (progress >= PROGRESS_STEP_SMALL) {
			// snap the progress to the step grid and report the snapped value
			int rounded = 0;
	        // The grid is 5 up to 10 and 10 above it. The int division truncates before Math.round
	        // sees the value, so progress 8 gives 5 and progress 27 gives 20.
	        if (progress <= PROGRESS_STEP_BIG) {
	            rounded = (Math.round(progress / PROGRESS_STEP_SMALL)) * PROGRESS_STEP_SMALL;
	        }
	        else {
	            rounded = (Math.round(progress / PROGRESS_STEP_BIG)) * PROGRESS_STEP_BIG;
	        }
	        seekBar.setProgress(rounded);
	        
	        if (perimaterChangeListener != null)
	        	perimaterChangeListener.onPerimeterChanged(rounded);
		}
	}
}
