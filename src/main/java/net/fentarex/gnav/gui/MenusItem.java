/*
 * Plain data holder for one menu entry: an ID, display text, and an optional description and icon,
 * all public fields.
 */
package net.fentarex.gnav.gui;

import android.graphics.drawable.Drawable;

public class MenusItem{
    public String       mText  = "";
    public String       mDesc  = "";
    public Drawable     mIcon  = null;
    /**
     * Stays -1, as the description stays empty, whenever a constructor does not set it.
     */
    public int          iID    = -1;

    public MenusItem(int ID, String text, Drawable icon) {
        mText = text;
        mIcon = icon;
        iID   = ID;
    }

    public MenusItem(int ID, String text, Drawable icon, String desc) {
        mText = text;
        iID   = ID;
        mIcon = icon;
        mDesc = desc;
    }
    
    public MenusItem(String text, String desc) {
        mText = text;
        mDesc = desc;
    }

    public MenusItem(String text, String desc, Drawable icon) {
        mText = text;
        mDesc = desc;
        mIcon = icon;
    }
}
