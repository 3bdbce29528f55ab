/*
 * Shows the favorite stations saved in the local database as a list, and lets the user add,
 * delete, pick or act on them. onCreate opens the database, fills the list through init(), then
 * reads two intent extras. In simple view a tap returns the station to the caller as a result.
 * Otherwise a tap offers a choice of search modes, and a context menu allows deletion. The
 * title-bar plus button starts StationFinderActivity for a result, and onActivityResult reloads
 * the list through init() when a favorite was added. All of these paths share the database handle,
 * which is closed in onDestroy.
 */
package com.selretec.avis.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorviren.android.ru.R;
import com.selretec.avis.components.OrientationListActivity;
import com.selretec.avis.db.AvisDatabase;
import com.selretec.avis.model.Station;
import com.selretec.avis.utils.Constants;
import com.selretec.avis.utils.Tracking;

import java.util.ArrayList;

/**
 * Bevorzugte Stationen.<br>
 * Optional kann eine der Stationen ausgewählt werden.
 * 
 */
public class FavoriteListActivity extends OrientationListActivity {

	private static final String TAG = "Avis.FavoriteListActivity";

	/**
	 * Intent extra key. When true, tapping a row returns the station to the caller instead of
	 * opening a choice dialog, and neither the context menu nor the per-row button is set up.
	 */
	public static final String SIMPLE_VIEW = "simpleView";

	public static final String FOR_PICKUP = "forPickup";

	/**
	 * Request code checked in onActivityResult to recognize the StationFinderActivity call started
	 * by the plus button.
	 */
	private static final int REQUEST_ADD_FAVORITE = 0;

	private static final int MENU_DELETE = 0;
	
	/**
	 * Opened in onCreate and closed in onDestroy; used between them to read and delete favorites.
	 */
	private AvisDatabase db;

	private boolean simpleView = false;

	private boolean forPickup = false;

	/**
	 * Replaced on every init() call, so the list view always shows the adapter that init() built
	 * last.
	 */
	private StationListAdapter adapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Tracking.track(Tracking.OFFLINE_USAGE_TRACK_KEYS.FAVOURITE_LIST_ACTIVITY);

        // Must be called before setContentView; the custom title layout itself is applied further
        // down with setFeatureInt.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The database must exist before init() reads favorites from it.
		db = new AvisDatabase(this);
		setContentView(R.layout.list_view);
		// The shared list layout contains a search box that this screen does not use.
		findViewById(R.id.search_box).setVisibility(View.GONE);
		ListView listV = (ListView) findViewById(android.R.id.list);
		listV.setId(android.R.id.list);
		listV.setDivider(new ColorDrawable(Color.BLACK));
		listV.setDividerHeight(1);
		listV.setBackgroundResource(R.drawable.background_gradient);
		listV.setCacheColorHint(0); // fix for android bug. scrollable items set
							// to black...
		int size = init();

		AvisApplication.setTitle(this, getString(R.string.fav_title));
		// Passed to StationFinderActivity as the addFavorite extra whenever the plus button is
		// pressed.
		final boolean addFav = true;
		// The extras are read after init(), so the adapter exists before simpleView is known; this
		// works because getView reads simpleView each time a row is drawn.
		if (getIntent().getExtras() != null) {
			simpleView = getIntent().getExtras().getBoolean(SIMPLE_VIEW, false);
			// Defaults to true only when some extras are present; with no extras at all the field
			// keeps its false default.
			forPickup = getIntent().getExtras().getBoolean(FOR_PICKUP, true);
		}

		if (!simpleView) {
			// wenn optional ausgewaehlt soll, kein contextmenu
			registerForContextMenu(getListView());

			// The empty hint appears only in the full view and only for the count at creation;
			// later adds or deletes do not show it again.
			if (size == 0) {
				// keine favoriten. hinweis anzeigen:
				Toast toast = Toast.makeText(this, getText(R.string.empty), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_image_button);

		ImageButton cmdButton = (ImageButton) findViewById(R.id.cmd_button);
		cmdButton.setBackgroundResource(R.drawable.plus_button);
		
		cmdButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FavoriteListActivity.this, StationFinderActivity.class);
				intent.putExtra("addFavorite", addFav);
				// The result arrives in onActivityResult, which reloads the list on RESULT_OK.
				startActivityForResult(intent, REQUEST_ADD_FAVORITE);
			}
		});
	}
	
	/**
	 * Loads all favorites, builds a fresh adapter, attaches it and returns the row count. It is
	 * called from onCreate and again after a favorite was added, so each call replaces the
	 * previous adapter instead of updating it.
	 */
	private int init() {
		ArrayList<Station> list = db.getFavoriteStations();

		adapter = new StationListAdapter(this, list);

		setListAdapter(adapter);
		adapter.notifyDataSetChanged();

		return list.size();
	}
	

	@Override
	protected void onDestroy() {
		// Closes the database opened in onCreate before the base class tears the activity down.
		db.close();

		super.onDestroy();
	}
	

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The single entry's id, MENU_DELETE, is the value onContextItemSelected switches on.
		menu.add(0, MENU_DELETE, 0, R.string.cmd_delete);
		
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case MENU_DELETE:
			AdapterView.AdapterContextMenuInfo menuInfo;
			// The row position comes from AdapterContextMenuInfo; if the cast fails, the error is
			// logged and the item is reported as not handled, with nothing deleted.
			try {
				menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			} catch (ClassCastException e) {
				Log.e(TAG, "bad menuInfo", e);
				handled = false;
				break;
			}
			// The position indexes the adapter's current list; for example, long-pressing the
			// third row gives position 2 and deletes that station's id.
			Station station = (Station) adapter.getItem(menuInfo.position);
			db.deleteFavorite(station.getId());
			// The list is reloaded from the database rather than edited locally, so the rows match
			// what is stored.
			adapter.setData(db.getFavoriteStations());
			adapter.notifyDataSetChanged();
			// falls through to the default handling
		default:
			// After a delete, handled takes the base class's answer, replacing the true set at the
			// start.
			handled = super.onContextItemSelected(item);
			break;
		}
		return handled;
	}
	

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the add-favorite request with RESULT_OK reloads; a cancelled or other result leaves
		// the list as it was.
		if (requestCode == REQUEST_ADD_FAVORITE && resultCode == RESULT_OK) {
			
			// Rebuilds the adapter so the new favorite is visible behind the confirmation dialog.
			init();
			// onActivityResult already runs on the UI thread, so runOnUiThread executes this at
			// once.
			runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								FavoriteListActivity.this);
						builder.setMessage(
										getString(R.string.fav_add));
						builder.setIcon(android.R.drawable.ic_dialog_info);
						// Not cancelable, so only the OK button closes the confirmation.
						builder.setCancelable(false);
						
						builder.setPositiveButton(
										getString(android.R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												dialog.dismiss();
											}
										});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
		}
	}

	/**
	 * my Adapter.
	 * 
	 */
	private class StationListAdapter extends BaseAdapter {

		/**
		 * Replaced as a whole by setData after a delete; the caller must then call
		 * notifyDataSetChanged, as onContextItemSelected does.
		 */
		private ArrayList<Station> data;

		private final LayoutInflater inflater;

		/**
		 * adapter.
		 * @param context context
		 * @param data daten
		 */
		public StationListAdapter(final Context context,
				final ArrayList<Station> data) {
			this.data = data;
			inflater = LayoutInflater.from(context);

		}

		public void setData(ArrayList<Station> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(final int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(final int position) {
			// The item id is the row position, not the station id; the delete path therefore reads
			// the station through getItem.
			return position;
		}

		/**
		 * item view.
		 */
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View item = convertView;
			// Reuses a recycled row when the list offers one; the texts and click listeners are
			// set again below, so values from a previous station are overwritten.
			if (item == null) {
				item = inflater.inflate(R.layout.fav_list_item, parent, false);
			}
			TextView tv1 = (TextView) item.findViewById(R.id.text1);
			TextView tv2 = (TextView) item.findViewById(R.id.text2);
			TextView tv3 = (TextView) item.findViewById(R.id.text3);

			// Final so the click listeners below capture this row's station.
			final Station station = (Station) getItem(position);
			tv1.setText(station.getName());
			tv2.setText(station.getStreet());
			// The zip code is prepended only when non-empty: zip "10115" with city "Berlin" gives
			// "10115 Berlin", while an empty zip gives just "Berlin".
			if (station.getZipCode().length() > 0) {
				tv3.setText(station.getZipCode() + " "
						+ station.getCity());
			} else {
				tv3.setText(station.getCity());
			}
			item.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Simple view hands the station back as the "station" extra with RESULT_OK
						// and closes, so the caller receives it in its own onActivityResult.
						if (simpleView) {
							Intent result = new Intent();
							result.putExtra("station",
									station);
							setResult(RESULT_OK, result);
							finish();
						} else {
							// The order of these four labels must match the case indexes in the
							// click handler below.
							final CharSequence[] items = {
									getString(R.string.fav_both),
									getString(R.string.search_pickup_station),
									getString(R.string.search_delivery_station),
									getString(R.string.service_stations)};
							AlertDialog.Builder dailog = new AlertDialog
									.Builder(FavoriteListActivity.this)
									.setTitle(R.string.fav_hint);
							dailog.setItems(items, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(
												FavoriteListActivity.this,
												SearchActivity.class);
										intent.putExtra("station",
												station);
										// Index 0 to 2 start SearchActivity with REQUEST_BOTH_STATION,
										// REQUEST_DEPARTURE_STATION or REQUEST_ARRIVAL_STATION; index 3 replaces the intent with
										// StationFinderActivity.
										switch (which) {
										case 0:
											intent.putExtra("requestCode",
													Constants.REQUEST_BOTH_STATION);
											break;
										case 1:
											intent.putExtra("requestCode",
													Constants.REQUEST_DEPARTURE_STATION);
											break;
										case 2:
											intent.putExtra("requestCode",
													Constants.REQUEST_ARRIVAL_STATION);
											break;
										case 3:
											intent = new Intent(
													FavoriteListActivity.this,
													StationFinderActivity.class);
											intent.putExtra("station",
													station);
											break;
										default:
											break;
										}
										// This screen finishes after starting the next one, so
										// going back from that screen does not return here.
										startActivity(intent);
										finish();
										}
									});
							AlertDialog hint = dailog.create();
							hint.show();
						}
					}
				});

			item.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						// A long press opens the context menu that onCreate registered for the
						// list.
						openContextMenu(v);
						
						return true;
					}
				});

			// In simple view, button1 gets no listener.
			if (!simpleView) {
				// Button nur in der vollen Ansicht

				item.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {

							Intent intent = new Intent(
									FavoriteListActivity.this,
									StationFinderActivity.class);
							intent.putExtra("station",
									station);
							// Started without finish, so going back returns to the favorites list.
							startActivity(intent);
						}
					});
			}
			return item;
		}
	}
}
