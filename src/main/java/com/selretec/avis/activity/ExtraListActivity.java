/*
 * Lists the extras from AvisApplication.extras that are visible for the reservation's car, lets
 * the user set a quantity for each, and keeps a running total in res.extrasAmount and on screen.
 * The reservation arrives as the "reservation" intent extra, and the next button passes it on to
 * ReservationDataActivity. Quantities are stored on the shared Extra objects, so the adapter rows
 * and calculateExtrasPrice read and write the same state. When AvisApplication.extras is null, no
 * content view is set at all.
 */
package com.selretec.avis.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lorviren.android.ru.R;
import com.selretec.avis.components.OrientationListActivity;
import com.selretec.avis.components.SegmentedControl;
import com.selretec.avis.model.Extra;
import com.selretec.avis.model.Reservation;
import com.selretec.avis.utils.DateUtils;

import java.util.LinkedList;

public class ExtraListActivity extends OrientationListActivity {

	private static final String TAG = "Avis.ExtraListActivity";
	private Reservation res;
	private ExtraListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before any content is set, so it comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		
		if (AvisApplication.extras != null) {
			setContentView(R.layout.extras_list);
			// The intent must carry a Reservation under "reservation", and its car is read for
			// visibility and the rate.
			res = (Reservation) getIntent().getExtras().get("reservation");
			LinkedList<Extra> data = new LinkedList<Extra>();
			for (Extra extra : AvisApplication.extras) {
				if (Extra.isVisible(extra, res.car)) {
					data.add(extra);
					// When an existing reservation is being changed, its quantities are copied
					// once onto matching extras by case-insensitive name, so a change the user
					// makes afterwards stays.
					Reservation r = AvisApplication.reservationToModify;
					if (r != null && r.extras != null && r.extras.size() > 0) {
						for (Extra mExtras : r.extras) {
							if (mExtras.getName().equalsIgnoreCase(extra.getName())) {
								extra.setQuantity(mExtras.getQuantity());
							}
						}
					}
				}
			}
			// The list holds only the visible extras; the adapter and calculateExtrasPrice both
			// iterate it.
			adapter = new ExtraListAdapter(this, data);
			setListAdapter(adapter);
			
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_text);
			((TextView) findViewById(R.id.bar_title)).setText(R.string.extras_title);
			
			Button next = ((Button) findViewById(R.id.search_button));
			next.setText(R.string.cmd_next);
			next.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final Intent start = new Intent(ExtraListActivity.this, ReservationDataActivity.class);
					// res carries the extrasAmount that calculateExtrasPrice set after the latest
					// change.
					start.putExtra("reservation", res);
					startActivity(start);					
				}
			});

			((TextView) findViewById(R.id.textView3)).setText(String.format("%1$.2f %2$s", res.car.getRate(), res.car.getCurrencyCode()));

			// Shows the first total before any row is drawn, including quantities copied from a
			// reservation being modified.
			calculateExtrasPrice();
		}
	}

	/**
	 * Adapter over the visible extras; each row shows a name, a price text and a control whose
	 * kind depends on the maximum count.
	 */
	private class ExtraListAdapter extends BaseAdapter {

		private LinkedList<Extra> data;
		private LayoutInflater inflater;
		
		public ExtraListAdapter(Context context, LinkedList<Extra> data) {
			this.data = data;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Recycled row views are reused, so every field below is set again and nothing from a
			// previous extra remains.
			if (view == null) {
				view = inflater.inflate(R.layout.extras_list_item, parent, false);
			}
			
			TextView name = (TextView) view.findViewById(R.id.textView1);
			TextView price = (TextView) view.findViewById(R.id.textView2);

			final Extra extra = (Extra) getItem(position);

			name.setText(extra.getName());
			
			// The price text is per day with or without a cap, or per rental; a per-rental price
			// of 0 or less shows the on-request text.
			if (extra.isPerDay()) {
				if (extra.getMaxPrice() > 0) {
					price.setText(String.format(getString(R.string.extras_price_day_max), extra.getPrice(), extra.getCurrencyCode(), extra.getMaxPrice(), extra.getCurrencyCode()));					
				} else {
					price.setText(String.format(getString(R.string.extras_price_day), extra.getPrice(), extra.getCurrencyCode()));					
				}
			} else {
				if (extra.getPrice() > 0) {
					price.setText(String.format(getString(R.string.extras_price_rental), extra.getPrice(), extra.getCurrencyCode()));					
				} else {
					price.setText(R.string.extras_onRequest);
				}
			}

			final SegmentedControl segControl = (SegmentedControl) view.findViewById(R.id.segmentedControl1);
			final ToggleButton toggle = (ToggleButton) view.findViewById(R.id.toggleButton1);
			
			// Extras with a maximum count of 1 use a toggle for quantity 0 or 1; all others use a
			// segmented control for 0 to 3.
			if (extra.getMaxCount() == 1) {
				segControl.setVisibility(View.INVISIBLE);
				toggle.setVisibility(View.VISIBLE);
				// A recycled row's listener belongs to another extra, so it is taken off first.
				toggle.setOnCheckedChangeListener(null);
				toggle.setChecked((extra.getQuantity() == 1));
				toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						extra.setQuantity(isChecked ? 1 : 0);
						calculateExtrasPrice();
					}
				});
			} else {
				segControl.setVisibility(View.VISIBLE);
				toggle.setVisibility(View.INVISIBLE);
				// A recycled row's listener belongs to another extra, so it is taken off before the
				// check is set.
				segControl.setOnCheckedChangeListener(null);
				// Any quantity outside 1 to 3 checks the zero button, for example 5, though the
				// stored quantity stays 5 until the user picks another.
				switch(extra.getQuantity()) {
					case 1 : segControl.check(R.id.button_one); break;
					case 2 : segControl.check(R.id.button_two); break;
					case 3 : segControl.check(R.id.button_three); break;
					default: segControl.check(R.id.button_zero);
				}
				segControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.button_one: extra.setQuantity(1); break;
						case R.id.button_two: extra.setQuantity(2); break;
						case R.id.button_three: extra.setQuantity(3); break;
						default: extra.setQuantity(0);
						}
						calculateExtrasPrice();
					}
				});
			}

			// Recomputed on every row draw.
			calculateExtrasPrice();

			return view;
		}
	}
	
	/**
	 * Sums quantity times price over the list. Example: a per-day price of 10 with a maximum of 50
	 * over 7 days gives 70, which is capped to 50, so quantity 2 adds 100; without a maximum it
	 * would add 140. A per-rental price of 15 at quantity 1 adds 15.
	 */
	private void calculateExtrasPrice() {
		TextView price = (TextView) findViewById(R.id.textView4);
		// Does nothing when the layout has no textView4.
		if (price != null) {
			double amount = 0;
			// The day count between pickup and return comes from DateUtils.
			int numberOfDays = DateUtils.numberOfDays(res.pickupDate, res.returnDate);
			for (Extra extra : adapter.data) {
				if (extra.getQuantity() > 0) {
					if (extra.isPerDay()) {
						double a = numberOfDays * extra.getPrice();
						// per-day extras are capped at their maximum price per unit
						if (extra.getMaxPrice() > 0 && a > extra.getMaxPrice())
							amount += extra.getQuantity() * extra.getMaxPrice();
						else 
							amount += extra.getQuantity() * a;
					} else {
						amount += extra.getQuantity() * extra.getPrice();
					}
				}
			}
			// The total is stored on the reservation before it is shown, so the next screen gets
			// the same value.
			res.extrasAmount = amount;
			
			// The total is printed with two decimals in the currency from
			// AvisApplication.getExtraCurrencyCode, not in each extra's own code.
			price.setText(String.format("%1$.2f %2$s", amount, AvisApplication.getExtraCurrencyCode()));
		}
	}
}
