/*
 * A dialog preference that edits a radius with a PerimeterSeekBar. value holds the accepted
 * radius, and chosen holds the one the bar shows while the dialog is open. The bar reports changes
 * through onPerimeterChanged, and only a positive close copies chosen into value, persisting it if
 * the change listener agrees.
 */
package com.selretec.avis.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;

import com.lorviren.android.ru.R;
import com.selretec.avis.components.PerimeterSeekBar;

/**
 * The search radius: a dialog with the perimeter seek bar, stored as an int under its key.
 */
public class SeekBarPreference extends DialogPreference implements PerimeterSeekBar.OnPerimeterChangeListener {

    private int value;
    private int chosen;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(int value) {
        this.value = value;
        persistInt(value);
    }

    public String getValueText() {
        return value + " " + getContext().getString(R.string.distance_unit);
    }

    @Override
    protected View onCreateDialogView() {
        PerimeterSeekBar bar = new PerimeterSeekBar(getContext());
        // Resets the pending choice each time the dialog opens, so a pick from an earlier
        // cancelled dialog is not saved later.
        chosen = value;
        bar.setProgress(value);
        bar.setOnPerimeterChangeListener(this);
        return bar;
    }

    public void onPerimeterChanged(int meters) {
        chosen = meters;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            value = chosen;
            if (callChangeListener(chosen))
                persistInt(chosen);
        }
    }
}
