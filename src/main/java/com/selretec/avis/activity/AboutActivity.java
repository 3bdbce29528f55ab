package com.selretec.avis.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.lorviren.android.ru.R;
import com.selretec.avis.components.OrientationActivity;
import com.selretec.avis.utils.Tracking;

public class AboutActivity extends OrientationActivity {

    private static final String TAG = "Avis.AboutActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracking.track(Tracking.OFFLINE_USAGE_TRACK_KEYS.ABOUT_ACTIVITY);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.about);
        AvisApplication.setTitle(this, getString(R.string.about_title));

        ((TextView) findViewById(R.id.textView2)).setText(getString(R.string.about_version) + " " + AvisApplication.getAppVersion());
    }
}
