/*
 * Builds entries for the app's menus. addItem maps a numeric id to a localized label from string
 * resources and, for some ids, an icon picked by the icon theme setting, then appends a MenusItem
 * to a list the caller owns. The char constants are those ids, and the two-argument overload
 * forwards empty text. The Context given at construction is used for every resource lookup.
 */
package net.fentarex.gnav;

import android.content.Context;

import java.util.List;

import net.fentarex.gnav.gui.MenusItem;

public class Menus {
    /**
     * Keeps the Context for later lookups; every addItem call reads strings and drawables through
     * it, so it must be non-null before the first call.
     */
    public Menus(Context c) {
        mContext = c;
    }

    /**
     * The null initializer runs before the constructor body, so the value assigned in the
     * constructor is the one that stays, even though this declaration comes after the constructor
     * in the source.
     */
    private Context mContext = null;

    /**
     * Same as the three-argument form with empty text; for ITEM_DECOMPRESS_TO_NAM,
     * ITEM_COMPRESS_ZIP and ITEM_COMPRESS_7Z this gives the base label followed by a single space,
     * and an empty extra value.
     */
    public void addItem(List<MenusItem> mMenuItems, int menuItem) {
        addItem(mMenuItems, menuItem, "");
    }

    /**
     * Menu ids are stored as char but passed as int. They are the case labels in addItem, so each
     * value must stay distinct or the switch will not compile. The numeric ids run from 1 to 30
     * with gaps, and ITEM_EXIT_M (25) sits below ITEM_MORE (26) despite its place in this list.
     */
    public final static char ITEM_VIEW                = 1;
    public final static char ITEM_OPEN                = 2;
    public final static char ITEM_DECOMPRESS          = 3;
    public final static char ITEM_DECOMPRESS_TO_CUR   = 4;
    public final static char ITEM_DECOMPRESS_TO_NAM   = 5;
    public final static char ITEM_COMPRESS            = 6;
    public final static char ITEM_COMPRESS_ZIP        = 7;
    public final static char ITEM_COMPRESS_7Z         = 8;
    public final static char ITEM_SELECT_ALL          = 9;
    public final static char ITEM_SELECT_CLR          = 10;
    public final static char ITEM_SELECT_INV          = 11;
    public final static char ITEM_OPEN_AS_ARCHIVE     = 12;
    public final static char ITEM_SHARE               = 13;
    public final static char ITEM_FILE_INFO           = 14;
    public final static char ITEM_FILE_REMOVE         = 15;
    public final static char ITEM_FILE_COPY           = 16;
    public final static char ITEM_ABOUT               = 17;
    public final static char ITEM_SEND_MAIL           = 18;
    public final static char ITEM_GO_MARKET           = 19;
    public final static char ITEM_DONATE              = 21;
    public final static char ITEM_MULTISELECT         = 22;
    public final static char ITEM_EXTRACT_FROM_ARC    = 23;
    public final static char ITEM_MORE                = 26;
    public final static char ITEM_EXIT_M              = 25;
    public final static char ITEM_DECOMPRESS_M        = 27;
    public final static char ITEM_COMPRESS_M          = 28;
    public final static char ITEM_SELECT_M            = 29;
    public final static char ITEM_SETTINGS_M          = 30;
    /**
     * Char literals as ids: ' ' through '.' are 32 through 46, so they continue above the numeric
     * ids without colliding with any of them.
     */
    public final static char ITEM_ADD_FILE_TO_ARC     = '#';
    public final static char ITEM_ADD_FILE            = ' ';
    public final static char ITEM_ADD_FOLDER          = '!';
    public final static char ITEM_ADD_MULTI          = '"';
    public final static char ITEM_DEL_FILE_FRM_ARC    = '$';
    public final static char ITEM_NEW_FOLDER          = '%';
    public final static char ITEM_NEW_ARCHIVE         = '&';
    public final static char ITEM_SORT_BY_NAME        = '(';
    public final static char ITEM_SORT_BY_TYPE        = ')';
    public final static char ITEM_SORT_BY_SIZE        = '*';
    public final static char ITEM_SORT_BY_DATE        = '+';
    public final static char ITEM_FAVORITE_ADD        = ',';
    public final static char ITEM_FAVORITE_DEL        = '-';
    public final static char ITEM_FILE_RENAME         = '.';


    /**
     * Appends at most one MenusItem for the given id. Labels come from string resources. sText is
     * used only by the extract-to-name and compress-as cases, where it is appended to the label
     * and also passed to MenusItem as an extra value.
     */
    public void addItem(List<MenusItem> mMenuItems, int menuItem, String sText) {        
        switch (menuItem) {
            // The icon theme is read from Settings on each call: iIconTheme 0 picks the plain
            // drawable and any other value picks the _2 variant, so items built before a theme
            // change keep their old icons.
            case Menus.ITEM_VIEW:
                
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_VIEW),
                      mContext.getResources().getDrawable(Settings.iIconTheme == 0?
                              R.drawable.menu_arc_view:R.drawable.menu_arc_view_2)));
                break;
          
            case Menus.ITEM_OPEN:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_OPEN),
                        mContext.getResources().getDrawable(Settings.iIconTheme == 0?
                                R.drawable.menu_open:R.drawable.menu_open_2)));
                break;
                
            // The selection ids pass a null drawable, so these items carry no icon.
            case Menus.ITEM_SELECT_ALL:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_ALL_SELECT), null));
                break;   
            
            case Menus.ITEM_SELECT_CLR:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_CLEAR_SELECT), null));
                break;
                
            // Both ids share one label and icon, but the item records which id built it, so
            // handlers can still tell them apart.
            case Menus.ITEM_FILE_REMOVE:
            case Menus.ITEM_DEL_FILE_FRM_ARC:

                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_DELETE),
                        mContext.getResources().getDrawable(Settings.iIconTheme == 0?
                                R.drawable.menu_remove:R.drawable.menu_remove_2)));
                break;
                
            case Menus.ITEM_SELECT_INV:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_INVERT_SELECT), null));
                break;
                
            case Menus.ITEM_FILE_COPY:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_COPY),
                        mContext.getResources().getDrawable(Settings.iIconTheme == 0?
                                R.drawable.menu_copy:R.drawable.menu_copy_2)));
                break;
                
            // The three extract variants share the same extract icon pair; only
            // ITEM_DECOMPRESS_TO_NAM adds caller text.
            case Menus.ITEM_DECOMPRESS:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_EXTRACT_TO),
                        mContext.getResources().getDrawable(Settings.iIconTheme == 0?
                               R.drawable.menu_arc_extract:R.drawable.menu_arc_extract_2)));
                break;
                
            case Menus.ITEM_DECOMPRESS_TO_CUR:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_EXTRACT_TO_CURRENT_DIR),
                        mContext.getResources().getDrawable(Settings.iIconTheme == 0?
                               R.drawable.menu_arc_extract:R.drawable.menu_arc_extract_2)));
                break;
                
            // The label is the extract-to-dir string, a space, then sText. For example, sText
            // "photos" yields that string followed by " photos", and "photos" is also stored in
            // the item through the four-argument MenusItem constructor.
            case Menus.ITEM_DECOMPRESS_TO_NAM:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_EXTRACT_TO_DIR) + " " + sText,
                        mContext.getResources().getDrawable(Settings.iIconTheme == 0?
                               R.drawable.menu_arc_extract:R.drawable.menu_arc_extract_2)
                        , sText));
                break;
            
                
            // Reuses the ITEM_VIEW icon pair with its own label.
            case Menus.ITEM_OPEN_AS_ARCHIVE:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_OPEN_AS_ARC),
                        mContext.getResources().getDrawable(Settings.iIconTheme == 0?
                               R.drawable.menu_arc_view:R.drawable.menu_arc_view_2)));
                break;
                
            case Menus.ITEM_COMPRESS:
                
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_COMPRESS_TO),
                        mContext.getResources().getDrawable(Settings.iIconTheme == 0?
                               R.drawable.menu_arc_create:R.drawable.menu_arc_create_2)));
                break;
                
            // ZIP and 7Z share one branch, so their labels differ only by the sText the caller
            // passes, which is appended after the compress-as label and also stored in the item.
            case Menus.ITEM_COMPRESS_ZIP:
            case Menus.ITEM_COMPRESS_7Z:
                
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_COMPRESS_AS) + " " + sText,
                                mContext.getResources().getDrawable(Settings.iIconTheme == 0?
                                        R.drawable.menu_arc_create:R.drawable.menu_arc_create_2), sText));
                break;
                
            case Menus.ITEM_SHARE:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_SHARE), 
                        mContext.getResources().getDrawable(Settings.iIconTheme == 0?
                                R.drawable.menu_send:R.drawable.menu_send_2)));
                break;

            case Menus.ITEM_FILE_INFO:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_INFO),
                        mContext.getResources().getDrawable(Settings.iIconTheme == 0?
                                R.drawable.menu_info:R.drawable.menu_info_2)));
                break;
         
            // From here to the end of the switch, only ITEM_FAVORITE_ADD and ITEM_FILE_RENAME get
            // an icon; every other case passes null.
            case Menus.ITEM_ABOUT:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_ABOUT),
                        null));
                break;
                
            case Menus.ITEM_SEND_MAIL:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_FEEDBACK),
                         null));
                break;
                
            case Menus.ITEM_GO_MARKET:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_RATE), 
                        null));
                break;
                
            case Menus.ITEM_DONATE:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_DONATE), 
                        null));
                break;
                 
            case Menus.ITEM_MULTISELECT:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_MULTISELECT),
                        null));
                break;
                
            case Menus.ITEM_SELECT_M:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_SELECT),
                        null));
                break;
                
           case Menus.ITEM_SETTINGS_M:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_SETTINGS),
                        null));
                break;
               
            case Menus.ITEM_MORE:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_MORE),
                        null));
				break;
				
            // These two ids produce identical items except for the id they carry.
            case Menus.ITEM_DECOMPRESS_M:
            case Menus.ITEM_EXTRACT_FROM_ARC:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_EXTRACT),
                        null));
                break;
                
           case Menus.ITEM_COMPRESS_M:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_COMPRESS),
                        null));
                break;
                

            case Menus.ITEM_EXIT_M:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_EXIT), null));
                break;
                
            // ITEM_ADD_MULTI and ITEM_ADD_FILE share the add-files label; ITEM_ADD_FILE_TO_ARC
            // below uses a separate string.
            case Menus.ITEM_ADD_MULTI:
            case Menus.ITEM_ADD_FILE:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_ADD_FILES),
                        null));
                break;
                
            case Menus.ITEM_ADD_FOLDER:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_ADD_FOLDER),
                        null));
                break;
                
            case Menus.ITEM_ADD_FILE_TO_ARC:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_ADD_FILES_TO_ARCHIVE),
                        null));
                break;
                
          case Menus.ITEM_NEW_FOLDER:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_NEW_FOLDER),
                        null));
                break;
                
                
          case Menus.ITEM_NEW_ARCHIVE:
                mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_NEW_ARCHIVE),
                        null));
                break;
                
          // Each sort id gets its own label and no icon; nothing here marks which sort order is
          // active.
          case Menus.ITEM_SORT_BY_NAME:
             mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_SORT_BY_NAME),
                     
                     null));
             break;
            
          case Menus.ITEM_SORT_BY_TYPE:
              mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_SORT_BY_TYPE),
                      
                      null));
              break;
              
          case Menus.ITEM_SORT_BY_SIZE:
              mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_SORT_BY_SIZE),

                      null));
              break;
              
          case Menus.ITEM_SORT_BY_DATE:
              mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_SORT_BY_DATE),

                      null));
              break;
              
          // Adding a favorite gets a themed icon, while the removal entry below gets none.
          case Menus.ITEM_FAVORITE_ADD:
              mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_FAVORITE_ADD),
                      mContext.getResources().getDrawable(Settings.iIconTheme == 0?
                              R.drawable.menu_add_bookmarks:R.drawable.menu_add_bookmarks_2)));
              break;
              
          case Menus.ITEM_FAVORITE_DEL:
              mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_FAVORITE_DEL),
                      null));
              break;              
              
          // Every constant declared above has a case; since there is no default branch, any other
          // int leaves the list unchanged.
          case Menus.ITEM_FILE_RENAME:
              mMenuItems.add(new MenusItem(menuItem, mContext.getResources().getString(R.string.MENU_RENAME),
                      mContext.getResources().getDrawable(Settings.iIconTheme == 0?
                              R.drawable.menu_rename:R.drawable.menu_rename_2)));
              break;               
        }
    }
}
