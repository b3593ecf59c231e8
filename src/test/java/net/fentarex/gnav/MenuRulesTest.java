/*
 * Checks three rule sets. The first is the ExListItem ordering under each of four sort types. The
 * second is the favourites string stored under "sFavo" as entries are added and deleted through
 * onMenuSelect. The third is how Settings.Load parses stored preference values. Sort type and
 * settings live in static fields, so each test sets or loads them before reading.
 */
package net.fentarex.gnav;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import net.fentarex.gnav.gui.MenusItem;
import net.fentarex.gnav.view.ExListItem;
import net.fentarex.gnav.view.ZView;

/** The rules under the menus: list order by each sort type, favourite string edits, settings load. */
@RunWith(RobolectricTestRunner.class)
public class MenuRulesTest {
	@Test
	public void upRowThenFoldersThenFilesInTheOrderOfEachSortType() {
		String[] sExt = {"txt", "jpg", "zip"};
		// The up row and the folders must come first under every sort type, with "-old" ahead of
		// "sub".
		for (byte t = 0; t < 4; t++) {
			ExListItem.iSortType = t;
			List<ExListItem> l = new ArrayList<ExListItem>();
			l.add(new ExListItem("...", (byte) 1, "", 0, false));
			l.add(new ExListItem("sub", (byte) 2, "", 0, false));
			l.add(new ExListItem("-old", (byte) 2, "", 0, false));
			for (int i = 0; i < 32; i++)
				l.add(new ExListItem("f" + (40 - i) + "." + sExt[i % 3], (byte) 0, "", i % 3, false));
			Collections.sort(l);
			assertEquals("...", l.get(0).getText());
			assertEquals("-old", l.get(1).getText());
			assertEquals("sub", l.get(2).getText());
			// From the first file onward, each adjacent pair must not decrease. Type 0 compares
			// case-insensitive names, type 1 compares extensions, and the other types compare
			// getSort values.
			for (int i = 4; i < l.size(); i++) {
				String p = l.get(i - 1).getText(), n = l.get(i).getText();
				long d = t == 0 ? p.compareToIgnoreCase(n) : t == 1 ? ExListItem.GetExt(p).compareTo(ExListItem.GetExt(n))
						: l.get(i - 1).getSort() - l.get(i).getSort();
				assertTrue("sort " + t + ": " + p + " before " + n, d <= 0);
			}
		}
	}

	@Test
	public void favouriteEditsKeepTheOtherEntriesAndTheirFolders() throws Exception {
		File d = AppHost.makeFolder();
		// A bracket in the folder name exercises the stored format, which is "[name]path|" per
		// entry.
		new File(d, "[2019] trip").mkdir();
		ZArchiver a = AppHost.start(d.getPath(), true).get();
		for (String s : new String[] {"[2019] trip", "sub"}) {
			a.cs.action.selFiles = new int[] {AppHost.rows(a).indexOf(s)};
			a.cs.action.onMenuSelect(new MenusItem(Menus.ITEM_FAVORITE_ADD, "", null));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppHost.idle();
		}
		// The "]" is dropped from the entry's name, giving "[2019 trip", while the path keeps it.
		assertEquals("[[2019 trip]" + d + "/[2019] trip|[sub]" + d + "/sub|", Settings.getPref(a).getString("sFavo", ""));
		// Index 3 is the first user entry, after the three automatic ones.
		assertEquals("[2019 trip", a.cs.FavoList.get(3).mText);
		assertEquals(d + "/[2019] trip", a.cs.FavoList.get(3).mDesc);
		a.cs.action.iFavoPos = 3;
		a.cs.action.onMenuSelect(new MenusItem(Menus.ITEM_FAVORITE_DEL, "", null));
		// Deleting index 3 leaves the sub entry whole, path included.
		assertEquals("[sub]" + d + "/sub|", Settings.getPref(a).getString("sFavo", ""));
		assertEquals(4, a.cs.FavoList.size());
		assertEquals(d + "/sub", a.cs.FavoList.get(3).mDesc);
	}

	@Test
	public void settingsLoadReadsTheScreensValuesAndKeepsDefaultsForBadOnes() {
		android.content.Context c = RuntimeEnvironment.getApplication();
		// " 64 " is parsed despite its spaces. "big" is no number, so the font size stays at 18.
		// Sort type 3 is set on both ZView and ExListItem.
		Settings.getPref(c).edit().putString("sHomeDir", "/h").putString("iFMItemSize", " 64 ")
				.putString("iFMItemFontSize", "big").putString("iSortType", "3").putBoolean("iArcSupprtCP866", true)
				.putBoolean("bFMFileSize", false).putBoolean("bFMHidenFile", false).commit();
		Settings.Load(c);
		assertEquals(64, Settings.iFMItemSize);
		assertEquals(18, Settings.iFMItemFontSize);
		assertEquals(3, ZView.iSortType);
		assertEquals(3, ExListItem.iSortType);
		assertTrue(Settings.iArcSupprtCP866);
		assertFalse(ZView.bFMHidenFile || Settings.bFMShowInfo);
		String sStorage = Environment.getExternalStorageDirectory().getPath();
		// The automatic favourites are built from the home dir, external storage and the root.
		assertEquals("[Home]/h|[Internal memory]" + sStorage + "|[Device]/|", Settings.sAutoFavo);
		// With every key cleared, Load falls back to the storage path for home and to 48 for the
		// toolbar, with the default flags shown below.
		Settings.getPref(c).edit().clear().commit();
		Settings.Load(c);
		assertEquals(sStorage, Settings.sHomeDir);
		assertEquals(48, Settings.iFMToolBarSize);
		assertTrue(ZView.bFMHidenFile && ZView.bFMFileSize && ZView.bAddFolderUp && !ZView.bFMFileLastMod);
	}
}
