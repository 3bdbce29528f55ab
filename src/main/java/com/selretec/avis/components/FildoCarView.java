/*
 * Displays one car as a card: a scaled photo, the model name, equipment icons, a check-in button
 * and a collapsible list of detail lines. setCar fills the card and builds the detail list,
 * inserting each line in order into the details container. It also wires the button that expands
 * and collapses the list. setCheckInDate formats a time onto the check-in button.
 */
package com.selretec.avis.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorviren.android.ru.R;
import com.selretec.avis.activity.AvisApplication;
import com.selretec.avis.model.FildoCar;
import com.selretec.avis.model.Reservation;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FildoCarView extends LinearLayout {
	
	private static final String TAG = "Avis.FildoCarView";   
	private Context context;

	
	public FildoCarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
		// The field must be set before setCar, because newContentLine builds its text views from
		// it.
		this.context = context;
	}
	public FildoCarView(Context context) {
		super(context);
		initialize(context);
		this.context = context;
	}
		
	private void initialize(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
  		// Attached to this view, so the card's children are found through this view's
  		// findViewById.
  		inflater.inflate(R.layout.fildo_car, this, true);
	}
	
	public FildoCheckInButton getCheckInButton() {
		return (FildoCheckInButton) findViewById(R.id.fildoCheckIn);
	}
	
	
	public void setCheckInDate(Date date) {
		FildoCheckInButton b = getCheckInButton();
		// 24-hour hours and minutes, so a time of 2:05 pm is shown as "14:05".
		SimpleDateFormat f = new SimpleDateFormat("HH:mm"); 
		b.setGuaranteed(f.format(date));
	}
	
	public void setCar(FildoCar car, final String reservationId) {

		// image
		ImageView imgView = (ImageView) findViewById(R.id.imageView1);
		// Scaled to a fixed 260 by 164, with no conversion through AvisApplication.px as
		// EquipmentIcons uses.
		imgView.setImageBitmap(AvisApplication.scaleBitMap(car.getImg(), 260, 164));
		// car model & manufacturer
		FildoCheckInButton b =  (FildoCheckInButton) findViewById(R.id.fildoCheckIn);
		// Puts the button in its "check-in possible" state; other states come from setGuaranteed
		// and the button's other setters.
		b.setEnabled(true);
		TextView textview = (TextView) findViewById(R.id.textView2);
		textview.setText(car.getModel());
		
		((EquipmentIcons) findViewById(R.id.equip)).set(car.numSeats(), -1, car.numDoors(), car.isAutomatic(), car.hasAircon());
		
		// details
		
		
		final LinearLayout details = (LinearLayout) this.findViewById(R.id.fildo_details);
		// Starts at 1 so the lines are inserted after the container's first child, each one after
		// the line before it.
		int index = 1;
		if (details != null) {
			TextView tv = newContentLine(true, context.getString(R.string.car_choice));
			details.addView(tv, index++);
			tv = newContentLine(false, String.format(context.getString(R.string.car_resID), Reservation.formatedReservationId(reservationId)));
			details.addView(tv, index++);
			tv = newContentLine(false, car.getPlate());
			details.addView(tv, index++);
			tv = newContentLine(false, String.format(context.getString(R.string.car_model), car.getModel()));
			details.addView(tv, index++);
			tv = newContentLine(false, car.getColor());
			details.addView(tv, index++);
			tv = newContentLine(true, context.getString(R.string.car_props));
			details.addView(tv, index++);
			// Navigation and air-conditioning lines are added only when non-empty. The other lines
			// are always added, and newContentLine hides them when their text is empty.
			if (car.getNavigation() != null && car.getNavigation().length() > 0) {			
				tv = newContentLine(false, car.getNavigation());
				details.addView(tv, index++);
			}
			tv = newContentLine(false, car.getDoors());
			details.addView(tv, index++);
			tv = newContentLine(false, car.getSeats());
			details.addView(tv, index++);
			tv = newContentLine(false, car.getTrans());
			details.addView(tv, index++);
			tv = newContentLine(false, car.getPower());
			details.addView(tv, index++);
			tv = newContentLine(false, car.getFuel());
			details.addView(tv, index++);
			tv = newContentLine(false, car.getEngine());
			details.addView(tv, index++);
			if (car.getAircon() != null && car.getAircon().length() > 0) {			
				tv = newContentLine(false, car.getAircon());
				details.addView(tv, index++);
			}
			tv = newContentLine(false, car.getMiles());
			details.addView(tv, index++);
			tv = newContentLine(false, car.getTyres());
			details.addView(tv, index++);
			tv = newContentLine(false, car.getModelYear());
			details.addView(tv, index++);
			// An empty CO2 value is shown as " - " inside the formatted line.
			tv = newContentLine(false, String.format(context.getString(R.string.car_co2), car.getCo2().length() > 0 ? car.getCo2() : " - "));
			details.addView(tv, index++);
			
			
			final Button detailsButton = (Button) this.findViewById(R.id.button1);
			detailsButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Each click flips the list's visibility, and the background and label
							// then follow the new state: "less" and overview when open, "more" and
							// details when closed.
							details.setVisibility(details.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
							detailsButton.setBackgroundResource(
									details.getVisibility() == View.VISIBLE ? R.drawable.less : R.drawable.more);
							detailsButton.setText(
									details.getVisibility() == View.VISIBLE ? R.string.car_overview : R.string.car_details);
						}
					});
			// The card starts collapsed, with the details hidden until the button is pressed.
			details.setVisibility(View.GONE);
		
		} else {
			Log.w(TAG, "details view not found");
		}
		
	}
	
	/**
	 * s must not be null; an empty string produces a line that is present but hidden. Header lines
	 * are bold and blue, and every line gets a small left margin.
	 */
	private TextView newContentLine(boolean header, String s) {
		LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(AvisApplication.px(5), 0, 0,  0);
		TextView t = new TextView(context);
		t.setLayoutParams(params);
		t.setText(s);
		t.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		if (header) {
			t.setTextColor(getResources().getColor(R.color.blueText));
			t.setTypeface(Typeface.DEFAULT_BOLD);
		}
		return t;
	}


}
