/*
 * Flattens titled sections into one ListView list. Each section takes one header row plus its
 * adapter's rows, and locate maps a flat position back to a section and an inner position. Headers
 * are disabled and get view type 0, while each section's own types are shifted past those of
 * earlier sections, so a recycled view never crosses sections. Add all sections before the adapter
 * is set on a ListView, because ListView reads the type count at that point.
 */
package com.selretec.avis.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorviren.android.ru.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of titled sections: each section is a header row followed by the rows of its adapter.
 */
public class SeperatedListAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;

    private final LayoutInflater inflater;
    /**
     * These are parallel lists: index i of headers is the title of index i of sections.
     */
    private final List<String> headers = new ArrayList<String>();
    private final List<Adapter> sections = new ArrayList<Adapter>();

    public SeperatedListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void addSection(String header, Adapter adapter) {
        headers.add(header);
        sections.add(adapter);
    }

    public int getCount() {
        int count = 0;
        // Each section adds its rows plus one header, so sections of 2 and 3 rows give 7.
        for (Adapter section : sections)
            count += section.getCount() + 1;
        return count;
    }

    /** The section of the position and the position within it, -1 for its header. */
    private int[] locate(int position) {
        for (int i = 0; i < sections.size(); i++) {
            int size = sections.get(i).getCount() + 1;
            // With sections of 2 and 3 rows, position 4 skips the first block of 3, leaves 1, and
            // gives {1, 0}; position 3 gives {1, -1}, the second header.
            if (position < size)
                return new int[] { i, position - 1 };
            position -= size;
        }
        // Reached for any position at or past getCount.
        throw new IndexOutOfBoundsException();
    }

    public Object getItem(int position) {
        int[] at = locate(position);
        return at[1] < 0 ? headers.get(at[0]) : sections.get(at[0]).getItem(at[1]);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int types = 1;
        for (Adapter section : sections)
            types += section.getViewTypeCount();
        return types;
    }

    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        if (at[1] < 0)
            return TYPE_HEADER;
        // With sections of 2 and 1 view types, a row of the second section gets 1 + 2 + its own
        // type, here 3.
        int type = 1;
        for (int i = 0; i < at[0]; i++)
            type += sections.get(i).getViewTypeCount();
        return type + sections.get(at[0]).getItemViewType(at[1]);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return locate(position)[1] >= 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        if (at[1] >= 0)
            return sections.get(at[0]).getView(at[1], convertView, parent);
        View header = convertView != null ? convertView : inflater.inflate(R.layout.list_header, parent, false);
        ((TextView) header.findViewById(R.id.list_header_title)).setText(headers.get(at[0]));
        return header;
    }
}
