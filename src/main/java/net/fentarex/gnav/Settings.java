/*
 * Keeps the app's settings as static fields. Load fills them from the default shared preferences,
 * also sets the list display options of ZView and ExListItem, and builds the automatic favourites,
 * so it must run with a Context before any of these are read. Save writes one string value and
 * commits it at once.
 */
package net.fentarex.gnav;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import net.fentarex.gnav.view.ExListItem;
import net.fentarex.gnav.view.ZView;

/**
 * The settings, read from the default shared preferences under the names of the fields (the keys
 * of the settings screen); a missing or unreadable value keeps its default.
 */
public class Settings {
	public static String  sHomeDir          = "/";
	/** Favourites made by the app itself: "[title]path|" each. */
	public static String  sAutoFavo         = "";
	/** The user's favourites, in the same form. */
	public static String  sFavo             = "";
	public static int     iIconTheme        = 0;
	public static int     iGUIBackground    = 0;
	/** Raised by the settings screen, so that the app reloads everything on return. */
	public static boolean bUpSetting        = false;
	public static boolean iArcSupprtCP866   = false;
	public static int     iFMToolBarSize    = 48;
	public static boolean bFMShowThumbnails = true;
	public static boolean bFMShowApkIcon    = true;
	public static int     iFMItemSize       = 48;
	public static int     iFMItemFontSize   = 18;
	public static boolean bFMShowInfo       = true;
	public static boolean bGUIAnimation     = true;
	public static boolean bHidePassword     = true;

	public static SharedPreferences getPref(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c);
	}

	/**
	 * Numbers are stored as strings, as Save writes them, so they are parsed. A blank or
	 * non-numeric value, or a key stored with another type (getString then throws
	 * ClassCastException), gives def.
	 */
	private static int getInt(SharedPreferences p, String key, int def) {
		try {
			return Integer.parseInt(p.getString(key, "" + def).trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static void Load(Context c) {
		SharedPreferences p = getPref(c);
		// The home folder defaults to the external storage path, which also becomes the second
		// automatic favourite.
		String sStorage = Environment.getExternalStorageDirectory().getPath();
		sHomeDir = p.getString("sHomeDir", sStorage);
		sFavo = p.getString("sFavo", "");
		iIconTheme = getInt(p, "iIconTheme", 0);
		iGUIBackground = getInt(p, "iGUIBackground", 0);
		iArcSupprtCP866 = p.getBoolean("iArcSupprtCP866", false);
		iFMToolBarSize = getInt(p, "iFMToolBarSize", 48);
		bFMShowThumbnails = p.getBoolean("bFMShowThumbnails", true);
		bFMShowApkIcon = p.getBoolean("bFMShowApkIcon", true);
		iFMItemSize = getInt(p, "iFMItemSize", 48);
		iFMItemFontSize = getInt(p, "iFMItemFontSize", 18);
		bGUIAnimation = p.getBoolean("bGUIAnimation", true);
		bHidePassword = p.getBoolean("bHidePassword", true);

		ZView.bFMHidenFile = p.getBoolean("bFMHidenFile", true);
		ZView.bFMFileLastMod = p.getBoolean("bFMFileLastMod", false);
		ZView.bFMFileSize = p.getBoolean("bFMFileSize", true);
		ZView.bAddFolderUp = p.getBoolean("bAddFolderUp", true);
		ZView.iSortType = (byte) getInt(p, "iSortType", 0);
		ExListItem.iSortType = ZView.iSortType;
		// Item details are shown only when the date or the size display is enabled.
		bFMShowInfo = ZView.bFMFileLastMod || ZView.bFMFileSize;

		// Three fixed entries in the "[title]path|" form: home, storage and the device root "/",
		// with titles taken from resources.
		sAutoFavo = "[" + c.getString(R.string.FVR_HOME) + "]" + sHomeDir + "|"
				+ "[" + c.getString(R.string.FVR_INTERNAL) + "]" + sStorage + "|"
				+ "[" + c.getString(R.string.FVR_DEVICE) + "]/|";
	}

	public static void Save(Context c, String key, String value) {
		// commit writes synchronously, so the caller waits until the value is stored.
		getPref(c).edit().putString(key, value).commit();
	}
}
