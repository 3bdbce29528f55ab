/*
 * A horizontal strip of car equipment icons with counts. On construction it inflates its layout
 * into itself and rescales each of the five icon bitmaps to sizes from AvisApplication.px. The set
 * methods fill in seats, doors, bags and a transmission letter, and show or hide the bag and
 * air-conditioning entries.
 */
package com.selretec.avis.components;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorviren.android.ru.R;
import com.selretec.avis.activity.AvisApplication;
import com.selretec.avis.model.Car;

public class EquipmentIcons extends LinearLayout {
	
	private static final String TAG = "Avis.EquipmentIcons";
	/**
	 * Target icon size before conversion by AvisApplication.px, used as width 35 and height 20 for
	 * every icon.
	 */
	private static final int DEFAULT_HEIGHT = 20;
	private static final int DEFAULT_WIDTH = 35;
	
	public EquipmentIcons(Context context) {
		super(context);
		initialize(context);
	}

	public EquipmentIcons(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
		
	private void initialize(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this view makes the icons and labels reachable through this view's own
		// findViewById.
		inflater.inflate(R.layout.equip_icons, this);
		
		ImageView img = (ImageView) findViewById(R.id.car_details_seats);
		// Each icon's drawable in the layout must be a BitmapDrawable, or the cast fails during
		// construction.
		img.setImageBitmap(AvisApplication.scaleBitMap(((BitmapDrawable) img.getDrawable()).getBitmap(), AvisApplication.px(DEFAULT_WIDTH), AvisApplication.px(DEFAULT_HEIGHT)));
		img = (ImageView) findViewById(R.id.car_details_doors);
		img.setImageBitmap(AvisApplication.scaleBitMap(((BitmapDrawable) img.getDrawable()).getBitmap(), AvisApplication.px(DEFAULT_WIDTH), AvisApplication.px(DEFAULT_HEIGHT)));
		img = (ImageView) findViewById(R.id.car_details_bags);
		img.setImageBitmap(AvisApplication.scaleBitMap(((BitmapDrawable) img.getDrawable()).getBitmap(), AvisApplication.px(DEFAULT_WIDTH), AvisApplication.px(DEFAULT_HEIGHT)));
		img = (ImageView) findViewById(R.id.car_details_trans);
		img.setImageBitmap(AvisApplication.scaleBitMap(((BitmapDrawable) img.getDrawable()).getBitmap(), AvisApplication.px(DEFAULT_WIDTH), AvisApplication.px(DEFAULT_HEIGHT)));
		img = (ImageView) findViewById(R.id.car_details_aircon);
		img.setImageBitmap(AvisApplication.scaleBitMap(((BitmapDrawable) img.getDrawable()).getBitmap(), AvisApplication.px(DEFAULT_WIDTH), AvisApplication.px(DEFAULT_HEIGHT)));
		
	}
	
	
	public void set(Car car) {
		set(car.getNumSeats(), car.getNumLuggage(), car.getNumDoors(), car.isAutomatic(), car.isAc());
	}

	
	/**
	 * A bags value of 0 or less hides both the bag icon and its count. For example, FildoCarView
	 * passes -1 because it has no luggage figure. ac false hides only the air-conditioning icon,
	 * and automatic picks "A" or "M".
	 */
	public void set(int seats, int bags, int doors, boolean automatic, boolean ac) {
		((TextView) findViewById(R.id.seats)).setText(String.valueOf(seats));
		if (bags <= 0) {
			findViewById(R.id.car_details_bags).setVisibility(View.GONE);
			findViewById(R.id.bags).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.bags)).setText(String.valueOf(bags));
		}
		((TextView) findViewById(R.id.doors)).setText(String.valueOf(doors));
		((TextView) findViewById(R.id.trans)).setText(automatic ? "A" : "M");
		
		((ImageView) findViewById(R.id.car_details_aircon)).setVisibility(ac ? View.VISIBLE : View.GONE);
	}
	

	
}
