/*
 * Starts the activity on a folder and works its UI as a user would. Toolbar buttons open popups
 * whose rows are clicked by position, and the help button or menu key opens the main menu. Each
 * test then checks list rows, stored preferences, started intents or dialogs. Helpers read top(),
 * the latest dialog, so each must run right after the step that opens the window it reads. Some
 * tests build the settings and about screens from the intents the main menu starts, and one
 * recreates the activity.
 */
package net.fentarex.gnav;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.preference.*;
import android.view.*;
import android.widget.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import net.fentarex.gnav.dlg.AboutDlg;
import net.fentarex.gnav.dlg.SettingsDlg;
import net.fentarex.gnav.gui.MenusItem;
import net.fentarex.gnav.tool.Tool;

/** From the start: the toolbar popups, the main menu and its screens, the theme, exit, a rotation. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
	private static Dialog top() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Clicks the i-th row of the popup by position, so reordering popup rows changes what the
	 * tests pick.
	 */
	private static void tapRow(ZArchiver a, int iTool, int i) {
		a.findViewById(iTool).performClick();
		((ViewGroup) top().findViewById(R.id.popup_linelist)).getChildAt(i).performClick();
	}

	private static String txt(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static ListView menu() {
		return (ListView) top().findViewById(R.id.popup_list);
	}

	private static MenusItem item(int i) {
		return (MenusItem) menu().getAdapter().getItem(i);
	}

	private static void pick(int i) {
		menu().performItemClick(null, i, i);
	}

	private static void ok(Dialog d) {
		((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	private static ListView list(ZArchiver a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	/**
	 * Idling first gives the list its child views. The child index equals the list position only
	 * while the list is unscrolled.
	 */
	private static TextView row(ZArchiver a, int i, int id) {
		AppHost.idle();
		return (TextView) list(a).getChildAt(i).findViewById(id);
	}

	private static int icon(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Returns the next started activity, or null when the item shows a dialog instead.
	 */
	private static Intent mainMenu(ZArchiver a, int i) {
		a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		pick(i);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void selectPopupMarksRowsAndOpensMenusForThem() throws Exception {
		ZArchiver a = AppHost.start(AppHost.makeFolder().getPath(), true).get();
		ListView lv = list(a);
		tapRow(a, R.id.toolSelect, 0);
		// Marks the rows at positions 2 and 3. The joined names begin with the separator.
		lv.performItemClick(null, 2, 2);
		lv.performItemClick(null, 3, 3);
		assertEquals(";notes.txt;photo.jpg", a.adapter.getSelectListItems(";"));
		assertEquals(0xff0099cc, row(a, 2, R.id.label).getCurrentTextColor());
		// With multi-select off again, tapping a marked row opens the menu for the whole
		// selection.
		tapRow(a, R.id.toolSelect, 0);
		lv.performItemClick(null, 2, 2);
		assertEquals(a.getString(R.string.MENU_SELECTED_FILES), txt(top(), R.id.menu_caption));
		assertArrayEquals(new int[] {2, 3}, a.cs.action.selFiles);
		// A long press on unmarked row 1, sub, gives the single-item menu, with copy first.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		assertEquals(a.getString(R.string.MENU_COPY), item(0).mText);
		// Popup rows 1 to 3 leave 3, then 0, then 3 of the three rows below the up row marked.
		int[] iWant = {3, 0, 3};
		for (int i = 1; i <= 3; i++) {
			tapRow(a, R.id.toolSelect, i);
			assertEquals(iWant[i - 1], a.adapter.getSelectCount());
		}
		row(a, 1, R.id.label);
		// Tapping sub's icon toggles only its mark, leaving notes.txt and photo.jpg.
		lv.getChildAt(1).findViewById(R.id.icon).performClick();
		assertEquals(";notes.txt;photo.jpg", a.adapter.getSelectListItems(";"));
	}

	@Test
	public void sortPopupResortsTheListAndSavesTheType() throws Exception {
		File d = AppHost.makeFolder();
		// a.zip gets 5000 bytes, more than photo.jpg (2048) and notes.txt (11), so the size order
		// is notes, photo, a.zip.
		Files.write(new File(d, "a.zip").toPath(), new byte[5000]);
		String[][] w = {{"a.zip", "notes.txt", "photo.jpg"}, {"photo.jpg", "notes.txt", "a.zip"},
				{"notes.txt", "photo.jpg", "a.zip"}, {"photo.jpg", "a.zip", "notes.txt"}};
		// Sets rising modified times 100000000 ms apart in the order photo.jpg, a.zip, notes.txt.
		// That is the expected order for type 3.
		for (int i = 0; i < 3; i++)
			new File(d, w[3][i]).setLastModified(1000000000000L + i * 100000000L);
		ZArchiver a = AppHost.start(d.getPath(), true).get();
		for (int k = 0; k < 4; k++) {
			tapRow(a, R.id.toolSort, k);
			// Each pick stores its position as the iSortType string.
			assertEquals("" + k, Settings.getPref(a).getString("iSortType", ""));
			assertEquals(Arrays.asList("...", "sub", w[k][0], w[k][1], w[k][2]), AppHost.rows(a));
			assertEquals(w[k][0], row(a, 2, R.id.label).getText().toString());
		}
	}

	@Test
	public void favouritesOpenAddAndDeleteButAutomaticOnesStay() throws Exception {
		File d = AppHost.makeFolder();
		ZArchiver a = AppHost.start(d.getPath(), true).get();
		View vFav = a.findViewById(R.id.toolBookmarks);
		vFav.performClick();
		// Three automatic entries are shown, with home first and pointing at the folder.
		assertEquals(3, menu().getCount());
		assertEquals(a.getString(R.string.FVR_HOME), item(0).mText);
		assertEquals(d.getPath(), item(0).mDesc);
		pick(2);
		assertEquals("/", ((TextView) a.findViewById(R.id.tvCaption)).getText());
		vFav.performClick();
		pick(0);
		list(a).getOnItemLongClickListener().onItemLongClick(list(a), null, 1, 1);
		// The last entry of a row's menu adds the row as a favourite.
		pick(menu().getCount() - 1);
		assertEquals(a.getString(R.string.ADDF_TTL_ADD_FAVORITE), shadowOf(top()).getTitle());
		assertEquals(a.getString(R.string.ADDF_ENTER_FAVORITE_NAME), txt(top(), R.id.tvText));
		((TextView) top().findViewById(R.id.edt_text)).setText("Work");
		ok(top());
		assertEquals("[Work]" + d + "/sub|", Settings.getPref(a).getString("sFavo", ""));
		vFav.performClick();
		pick(3);
		assertEquals(d + "/sub", a.cs.sCurrentPath);

		vFav.performClick();
		Dialog f = top();
		// A long press on an automatic entry opens no menu and only closes the popup.
		menu().getOnItemLongClickListener().onItemLongClick(menu(), null, 0, 0);
		assertSame(f, top());
		assertFalse(f.isShowing());
		vFav.performClick();
		// A long press on a user entry opens a menu captioned with its name, with delete first.
		// Deleting it empties "sFavo".
		menu().getOnItemLongClickListener().onItemLongClick(menu(), null, 3, 3);
		assertEquals("Work", txt(top(), R.id.menu_caption));
		assertEquals(a.getString(R.string.MENU_FAVORITE_DEL), item(0).mText);
		pick(0);
		assertEquals("", Settings.getPref(a).getString("sFavo", "?"));
		assertEquals(3, a.cs.FavoList.size());
	}

	@Test
	public void touchOnAnotherToolButtonClosesPopupAndClicksIt() throws Exception {
		ZArchiver a = AppHost.start(AppHost.makeFolder().getPath(), true).get();
		for (int i = 0; i < 2; i++) {
			a.findViewById(R.id.toolSelect).performClick();
			Dialog p = top();
			View v = a.findViewById(i == 0 ? R.id.tvCaption : R.id.toolSort);
			int[] xy = new int[2];
			v.getLocationOnScreen(xy);
			// The touch lands at the centre of another view. On the caption the popup only closes.
			// On the sort button the sort popup opens as well.
			p.findViewById(R.id.popup_main).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
					xy[0] + v.getWidth() / 2, xy[1] + v.getHeight() / 2, 0));
			assertFalse(p.isShowing());
			assertEquals(i == 1, top() != p);
		}
		assertTrue(top().isShowing());
		assertEquals(a.getString(R.string.MENU_SORT_BY_NAME), txt(top(), R.id.text));
	}

	@Test
	public void mainMenuFromHelpAndMenuKeyCarriesOutEachItem() throws Exception {
		ZArchiver a = AppHost.start(AppHost.makeFolder().getPath(), true).get();
		a.findViewById(R.id.toolHelp).performClick();
		int[] iStr = {R.string.MENU_SETTINGS, R.string.MENU_ABOUT, R.string.MENU_FEEDBACK, R.string.MENU_RATE,
				R.string.MENU_DONATE, R.string.MENU_EXIT};
		// The main menu lists six items in this order.
		for (int i = 0; i < iStr.length; i++)
			assertEquals(a.getString(iStr[i]), item(i).mText);
		pick(0);
		assertEquals(SettingsDlg.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(AboutDlg.class.getName(), mainMenu(a, 1).getComponent().getClassName());
		Intent in = mainMenu(a, 2);
		assertEquals(Intent.ACTION_SEND, in.getAction());
		assertEquals(a.getString(R.string.app_name), in.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("market://details?id=net.fentarex.gnav", mainMenu(a, 3).getDataString());
		// Item 4 starts nothing and shows the donate dialog instead.
		assertNull(mainMenu(a, 4));
		assertEquals(a.getString(R.string.DNT_TTL_DONATE), shadowOf(top()).getTitle());
		assertEquals(a.getString(R.string.DNT_DONATE), txt(top(), R.id.dnt_dn));
		mainMenu(a, 5);
		assertTrue(a.isFinishing());
	}

	@Test
	public void settingsHaveEveryKeyAndChangesShowOnReturn() throws Exception {
		File d = AppHost.makeFolder();
		// The hidden file shows only while hidden files are on, so turning them off below must
		// drop it from the rows.
		new File(d, ".hidden").createNewFile();
		ActivityController<ZArchiver> c = AppHost.start(d.getPath(), true);
		ZArchiver a = c.get();
		Intent in = mainMenu(a, 0);
		// Pausing first means resume below runs the path that applies changed settings.
		c.pause();
		SettingsDlg s = Robolectric.buildActivity(SettingsDlg.class, in).setup().get();
		// Pairs each preference key with the suffix of its OPT_ title string.
		String[] k = ("sHomeDir HOME_DIR iIconTheme ICON_THEME iGUIBackground BACKGROUND bGUIAnimation ANIMATION"
				+ " iFMItemSize ITEM_SIZE iFMItemFontSize ITEM_FONT_SIZE iFMToolBarSize TOOLBAR_SIZE bFMHidenFile HIDE_FILE"
				+ " bFMFileSize FILE_SIZE bFMFileLastMod FILE_LAST_MOD iSortType FILE_SORT bAddFolderUp UP_FOLDER"
				+ " bFMShowThumbnails IMG_THUMB bFMShowApkIcon APK_ICON bHidePassword HIDE_PASSWORD"
				+ " iArcSupprtCP866 SUPPORT_CP866").split(" ");
		for (int i = 0; i < k.length; i += 2)
			assertEquals(a.getString(a.getResources().getIdentifier("OPT_" + k[i + 1], "string", a.getPackageName())),
					s.findPreference(k[i]).getTitle());
		assertArrayEquals(a.getResources().getTextArray(R.array.OPT_LIST_FILE_SORT),
				((ListPreference) s.findPreference("iSortType")).getEntries());
		((CheckBoxPreference) s.findPreference("bFMHidenFile")).setChecked(false);
		((CheckBoxPreference) s.findPreference("bFMFileSize")).setChecked(false);
		((EditTextPreference) s.findPreference("iFMItemFontSize")).setText("30");
		((EditTextPreference) s.findPreference("iFMToolBarSize")).setText("64");
		((ListPreference) s.findPreference("iIconTheme")).setValue("1");
		// Resume applies the edits: the hidden row and file sizes go, the font becomes 30, the
		// toolbar 64 and the icon set 1.
		c.resume();
		AppHost.idle();
		assertFalse(Settings.bUpSetting);
		assertEquals(Arrays.asList("...", "sub", "notes.txt", "photo.jpg"), AppHost.rows(a));
		assertEquals(30f, row(a, 2, R.id.label).getTextSize(), 0f);
		assertEquals("", row(a, 2, R.id.info).getText().toString());
		assertEquals(64, a.findViewById(R.id.toolSort).getLayoutParams().height);
		assertEquals(R.drawable.tool_sort_2, icon(a.findViewById(R.id.toolSort)));
	}

	@Test
	public void aboutShowsTheAppsTexts() throws Exception {
		ZArchiver a = AppHost.start(AppHost.makeFolder().getPath(), true).get();
		AboutDlg ab = Robolectric.buildActivity(AboutDlg.class, mainMenu(a, 1)).setup().get();
		ViewGroup g = (ViewGroup) ((ViewGroup) ab.findViewById(R.id.svAbout)).getChildAt(0);
		assertEquals(a.getString(R.string.app_name), ((TextView) g.getChildAt(0)).getText());
		// Child 5 of the about layout holds the open-source text.
		assertEquals(a.getString(R.string.ABT_OPEN_SOURCE_7ZIP), ((TextView) g.getChildAt(5)).getText());
		assertNull(ab.findViewById(R.id.svAbout).getBackground());
	}

	@Test
	public void firstStartAsksIconSetAndToolbarAndMenusFollow() throws Exception {
		// Starting with the flag false brings up the theme dialog.
		ZArchiver a = AppHost.start(AppHost.makeFolder().getPath(), false).get();
		assertEquals(a.getString(R.string.ST_TTL_THEME), shadowOf(top()).getTitle());
		top().findViewById(R.id.rbKids).performClick();
		ok(top());
		assertEquals("1", Settings.getPref(a).getString("iIconTheme", ""));
		assertEquals(R.drawable.tool_sort_2, icon(a.findViewById(R.id.toolSort)));
		list(a).getOnItemLongClickListener().onItemLongClick(list(a), null, 1, 1);
		// Icon set "1" switches both the toolbar and the menu icons to the _2 drawables.
		assertEquals(R.drawable.menu_info_2, shadowOf(item(0).mIcon).getCreatedFromResId());
	}

	@Test
	public void exitStopsServiceClearsTempAndUnbinds() throws Exception {
		ActivityController<ZArchiver> c = AppHost.start(AppHost.makeFolder().getPath(), true);
		// A file in the temp dir shows that exit removes the whole folder.
		File t = new File(Tool.GetTempDir());
		t.mkdirs();
		new File(t, "x.txt").createNewFile();
		c.get().findViewById(R.id.toolExit).performClick();
		assertTrue(c.get().isFinishing());
		assertFalse(t.exists());
		assertTrue(shadowOf((Service) ZArchiverService._this).isStoppedBySelf());
		c.pause().stop().destroy();
		// After destroy, exactly one service connection has been unbound.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void rotationKeepsSessionAndReshowsDialogsAsLeft() throws Exception {
		ActivityController<ZArchiver> c = AppHost.start(AppHost.makeFolder().getPath(), false);
		ZArchiver a = c.get();
		Dialog t = top();
		// Picks the radio button without confirming and leaves the new-folder dialog open with
		// typed text, so both must come back after recreate.
		t.findViewById(R.id.rbKids).performClick();
		tapRow(a, R.id.toolAdd, 0);
		((TextView) top().findViewById(R.id.edt_text)).setText("typed");
		ZArchiver b = c.recreate().get();
		// The session object survives recreate, and the old window closes.
		assertSame(a.cs, b.cs);
		assertFalse(t.isShowing());
		List<Dialog> l = new ArrayList<Dialog>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				l.add(d);
		assertEquals(2, l.size());
		assertTrue(((RadioButton) l.get(0).findViewById(R.id.rbKids)).isChecked());
		assertEquals("typed", txt(l.get(1), R.id.edt_text));
		ok(l.get(1));
		// The new folder sorts after sub, at row 2.
		assertEquals("typed", row(b, 2, R.id.label).getText().toString());
		ok(l.get(0));
		assertEquals(R.drawable.tool_sort_2, icon(b.findViewById(R.id.toolSort)));
		assertTrue(b.cs.Dialogs.isEmpty());
	}
}
