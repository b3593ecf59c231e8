/*
 * Shows favourites rows with MenuAdapter's inflater and item list, but inflates item_favorite and
 * fills its two text views from mText and mDesc, with no icon.
 */
package net.fentarex.gnav.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.fentarex.gnav.R;

/**
 * Rows of the favourites list: the title and, below it, the folder.
 */
public class FavoriteAdapter extends MenuAdapter {

    public FavoriteAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is, so convertView must come from item_favorite or the two
        // findViewById calls find nothing.
        View v = convertView != null ? convertView : mInflater.inflate(R.layout.item_favorite, parent, false);
        MenusItem item = mItems.get(position);
        ((TextView) v.findViewById(R.id.text)).setText(item.mText);
        ((TextView) v.findViewById(R.id.desc)).setText(item.mDesc);
        return v;
    }
}
