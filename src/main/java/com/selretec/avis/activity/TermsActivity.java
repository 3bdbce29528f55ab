/*
 * Shows a terms text in a screen with a custom title and lets a seek bar set the text size. The
 * text is R.string.terms_text unless the intent passes another string resource id under ARG_TEXT.
 */
package com.selretec.avis.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorviren.android.ru.R;
import com.selretec.avis.components.OrientationActivity;
import com.selretec.avis.utils.ResourceUtils;
import com.selretec.avis.utils.Tracking;

public class TermsActivity extends OrientationActivity implements SeekBar.OnSeekBarChangeListener {

    private static final String TAG = "Avis.TermsActivity";
    /**
     * Base text size; setTextSize with a float uses scaled pixels.
     */
    private static final float SMALL = 12.0f;
    private TextView terms;
    public static final String ARG_TEXT = "arg_text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tracking.track(Tracking.OFFLINE_USAGE_TRACK_KEYS.TERMS_ACTIVITY);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.terms);
        AvisApplication.setTitle(this, getString(R.string.service_terms));

        terms = (TextView) findViewById(R.id.textView1);
        terms.setTextSize(SMALL);

        int text = R.string.terms_text;
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(ARG_TEXT)) {
            // The value under ARG_TEXT must be a string resource id stored as an int.
            text = getIntent().getExtras().getInt(ARG_TEXT);
        }

        terms.setText(ResourceUtils.getString(text));

        SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar1);
        seekBar.setOnSeekBarChangeListener(this);
        // With a maximum of 24, the size ranges from 12 to 36.
        seekBar.setMax(24);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The progress value is added to the base size, so progress 6 gives size 18.
        terms.setTextSize((int) (progress + SMALL));
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
