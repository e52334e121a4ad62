// Stand-in for CommonsWare's cwac-merge library (no registry serves it): a ListAdapter that shows
// the rows of the adapters given to addAdapter one after another.
package com.commonsware.cwac.merge;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    private final List<ListAdapter> pieces = new ArrayList<>();

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter piece : pieces) count += piece.getCount();
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) return piece.getItem(position);
            position -= piece.getCount();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Returns the merged position itself, unlike cwac-merge, which returns the id given by the
        // adapter that owns the row.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter piece : pieces) count += piece.getViewTypeCount();
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int offset = 0;
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) return offset + piece.getItemViewType(position);
            position -= piece.getCount();
            offset += piece.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean isEnabled(int position) {
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) return piece.isEnabled(position);
            position -= piece.getCount();
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (ListAdapter piece : pieces) {
            if (position < piece.getCount()) return piece.getView(position, convertView, parent);
            position -= piece.getCount();
        }
        return null;
    }
}
