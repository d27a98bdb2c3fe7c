// Stand-in for the AndroidSwipeLayout library's BaseSwipeAdapter: not the real library; a small
// working replacement written from the app's calls, see stubs/ in README.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter for rows holding a SwipeLayout. A row is built with generateView() the first
 * time and filled with fillValues() on every bind. getCount, getItem and getItemId are left to
 * the subclass.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

    /**
     * Id of the SwipeLayout inside the row.
     */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
        }
        fillValues(position, v);
        return v;
    }
}
