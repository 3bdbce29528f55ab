package com.selretec.avis.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorviren.android.ru.R;

/**
 * One ticked line of text, such as a term of a car's rate.
 */
public class TickLine extends LinearLayout {

    public TickLine(Context context) {
        super(context);
        // The layout is added as this line's child and must hold tick_line_text, which setText
        // looks up on each call.
        LayoutInflater.from(context).inflate(R.layout.tick_line, this);
    }

    public void setText(String text) {
        ((TextView) findViewById(R.id.tick_line_text)).setText(text);
    }
}
