/*
 * Starts the app on a temporary folder with two files and a subfolder, then walks it through the
 * real list and key handlers. Each step checks sCurrentPath, the caption and the rows AppHost
 * reads from cs.filelist.
 */
package net.fentarex.gnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Browsing from the start: into a folder, back up to the row left, the root, Back to exit. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	@Test
	public void browsesIntoFolderAndBack() throws Exception {
		File d = AppHost.makeFolder();
		ZArchiver a = AppHost.start(d.getPath(), true).get();
		// "..." leads, then folders, then files by name.
		assertEquals(Arrays.asList("...", "sub", "notes.txt", "photo.jpg"), AppHost.rows(a));
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		assertEquals(4, lv.getAdapter().getCount());

		// Position 1 is the sub row; the empty folder shows only "...".
		lv.performItemClick(null, 1, 1);
		assertEquals(d.getPath() + "/sub", a.cs.sCurrentPath);
		assertEquals(a.cs.sCurrentPath, ((TextView) a.findViewById(R.id.tvCaption)).getText().toString());
		assertEquals(Arrays.asList("..."), AppHost.rows(a));

		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(d.getPath(), a.cs.sCurrentPath);
		// Back returns to the parent with the row left, sub at 1, on top.
		assertEquals(1, a.cs.Views.get(2).GetTopItem());

		// Moves to the root directly; Up there stays put and no "..." row is shown.
		a.cs.sCurrentPath = "/";
		a.Refresh();
		a.findViewById(R.id.toolUp).performClick();
		assertEquals("/", a.cs.sCurrentPath);
		assertFalse(AppHost.rows(a).contains("..."));

		// At the root, the first Back only warns with a toast; a second one finishes the activity.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(a.getString(R.string.MES_PRESS_BACK_FOR_EXIT), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
	}
}
