package com.selretec.avis.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.lorviren.android.ru.R;
import com.selretec.avis.components.OrientationActivity;
import com.selretec.avis.preferences.Preferences;
import com.selretec.avis.utils.CommonMenuHandler;
import com.selretec.avis.utils.Tracking;

/**
 * The task root: its buttons open the app's main screens, its menu the info screens.
 */
public class HomeScreen extends OrientationActivity implements View.OnClickListener {

    private static final String TAG = "Avis.HomeScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracking.track(Tracking.OFFLINE_USAGE_TRACK_KEYS.HOME_SCREEN);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.home_screen);
        AvisApplication.setTitle(this, getString(R.string.home));

        for (int id : new int[] { R.id.home_button1, R.id.home_button2, R.id.home_button3, R.id.home_button4, R.id.home_button5 })
            findViewById(id).setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_button1:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.home_button3:
                startActivity(new Intent(this, Preferences.class));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CommonMenuHandler.onOptionsItemSelected(item, this);
        return true;
    }
}
