/*
 * Turns a list of MenusItem into rows of the item_menu layout for a list view. The constructor
 * takes the inflater from the context, and setListItems supplies the items. getCount, getItem and
 * getView then read that list by position, and subclasses such as FavoriteAdapter reuse the same
 * inflater and list.
 */
package net.fentarex.gnav.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.fentarex.gnav.R;

/**
 * Rows of a menu: the item's icon, hidden when it has none, and its text.
 */
public class MenuAdapter extends BaseAdapter {
    protected LayoutInflater  mInflater = null;
    protected List<MenusItem> mItems    = new ArrayList<MenusItem>();

    public MenuAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setListItems(List<MenusItem> items) {
        // The caller's list is kept by reference, so later changes to it show up in getCount and
        // getView without another call here.
        mItems = items;
    }

    public int getCount() {
        return mItems.size();
    }

    public MenusItem getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        // The row id is the position, so ids change whenever the list is reordered.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : mInflater.inflate(R.layout.item_menu, parent, false);
        MenusItem item = mItems.get(position);
        ImageView icon = (ImageView) v.findViewById(R.id.icon);
        icon.setImageDrawable(item.mIcon);
        // GONE, not INVISIBLE, so an item without an icon gives its space to the text.
        icon.setVisibility(item.mIcon != null ? View.VISIBLE : View.GONE);
        ((TextView) v.findViewById(R.id.text)).setText(item.mText);
        return v;
    }
}
