/*
 * A compound check-in button: a full-size image under two stacked text lines. Each public setter
 * puts the whole button into one visual state by setting the image, both texts and both colours.
 * The states are enabled or disabled, guaranteed with a time, impossible, and feedback. A new
 * button starts in the disabled look.
 */
package com.selretec.avis.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorviren.android.ru.R;

public class FildoCheckInButton extends RelativeLayout {
	
	private static final String TAG = "Avis.FildoCheckInButton";
	
	private ImageView img;
	private TextView line1;
	private TextView line2;
	Context context;
	public String mvaNumber;
	
	
	
	public FildoCheckInButton(Context context) {
		super(context);
		initialize(context);
	}

	public FildoCheckInButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public FildoCheckInButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
		
	private void initialize(Context context) {
		// Stored first because setEnabled, called at the end of this method, reads colours through
		// it.
		this.context = context;
		img = new ImageView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		img.setLayoutParams(params);
		img.setImageResource(R.drawable.check_in_done);
		addView(img);

		line1 = new TextView(context);
		params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		line1.setPadding(5, 0, 0, 0);
		line1.setTextSize(14);
		line1.setTypeface(Typeface.DEFAULT_BOLD);
		line1.setLayoutParams(params);
		// A fixed id lets line2's BELOW rule refer to line1; the id only needs to be unique among
		// this layout's children.
		line1.setId(1);
		addView(line1);

		line2 = new TextView(context);
		line2.setPadding(5, 0, 0, 0);
		params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, line1.getId());
		// The negative top margin pulls the second line up against the first.
		params.setMargins(0, -2, 0, 0);
		line2.setTextSize(12);
		line2.setLayoutParams(params);
		addView(line2);
		// Calls the override below, which sets the "not yet" image and silver texts.
		setEnabled(false);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Enabled shows the check-in image with black texts; disabled shows the not-yet image with
		// silver texts.
		img.setImageResource(enabled ? R.drawable.check_in_button : R.drawable.check_in_not_yet);
		line1.setText(R.string.checkin);
		line2.setText(enabled ? R.string.checkin_poss : R.string.checkin_imposs);
		line1.setTextColor(context.getResources().getColor(enabled ? R.color.black : R.color.silver));
		line2.setTextColor(context.getResources().getColor(enabled ? R.color.black : R.color.silver));
	}
	
	public void setGuaranteed(String time) {
		img.setImageResource(R.drawable.check_in_done);
		line1.setText(R.string.checkin_guaranteed);
		// The time is placed into the checkin_time format string; FildoCarView supplies it as
		// HH:mm.
		line2.setText(String.format(context.getString(R.string.checkin_time), time));
		line1.setTextColor(context.getResources().getColor(R.color.blueText));
		line2.setTextColor(context.getResources().getColor(R.color.blueText));
	}
	
	public void setImpossible() {
		img.setImageResource(R.drawable.check_in_not_yet);
		line1.setText(R.string.checkin);
		line2.setText(R.string.checkin_passed);
		line1.setTextColor(context.getResources().getColor(R.color.silver));
		line2.setTextColor(context.getResources().getColor(R.color.silver));
	}
	
	public void setFeedback(boolean feedbackDone) {
		// Texts stay black in both cases; only the image and the second line change, to the
		// "passed" state once feedback is done.
		img.setImageResource(feedbackDone ? R.drawable.check_in_not_yet : R.drawable.check_in_button);
		line1.setText(R.string.checkin_feedback);
		line2.setText(feedbackDone ? R.string.checkin_passed : R.string.checkin_poss);
		line1.setTextColor(context.getResources().getColor(R.color.black));
		line2.setTextColor(context.getResources().getColor(R.color.black));
	}

	
}
