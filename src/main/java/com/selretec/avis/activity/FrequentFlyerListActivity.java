/*
 * Shows the frequent flyer programs read from a CSV as a tappable list. A tap saves the chosen
 * program's name and id to the default shared preferences, then returns RESULT_OK to the caller
 * and closes.
 */
package com.selretec.avis.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;

import com.lorviren.android.ru.R;
import com.selretec.avis.components.OrientationListActivity;
import com.selretec.avis.model.FrequentFlyerProgram;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FrequentFlyerListActivity extends OrientationListActivity { 
	
	private static final String TAG = "AvisBranch.FrequentFlyerListActivity";
		

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A window feature must be requested before setContentView, so this line has to stay ahead
		// of it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.frequent_flyer);
				
		AvisApplication.setTitle(this, getString(R.string.flyer_title));
				
		
		LinkedHashMap<String, String> programs = FrequentFlyerProgram.readDataFromCSV();
		
		
		// A LinkedHashMap's keySet and values iterate in the same insertion order, so index i in
		// ids and names refers to the same program, and list position maps directly to both.
		final ArrayList<String> ids   = new ArrayList<String>(programs.keySet());
		final ArrayList<String> names = new ArrayList<String>(programs.values());
		
		ArrayAdapter<String>  adapter = new ArrayAdapter<String>(this,  android.R.layout.simple_list_item_1, names);
		setListAdapter(adapter);
		
		getListView().setOnItemClickListener(new OnItemClickListener(){
			public void onItemClick(AdapterView parent, View v, int position, long id)	{				
					
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(FrequentFlyerListActivity.this);
				SharedPreferences.Editor editor = prefs.edit();
					
					
				// Both values go through one editor and one commit, so the name and its id are
				// stored together.
				editor.putString("avis.flyer.program", names.get(position));
				editor.putString("avis.flyer.id",      ids.get(position));
				editor.commit();
				
				setResult(RESULT_OK);
				finish();
			}
			
	  });
		
	}
	
}
