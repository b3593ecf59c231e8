package net.fentarex.gnav;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import net.fentarex.gnav.dlg.ZDialog;
import net.fentarex.gnav.gui.MenusItem;
import net.fentarex.gnav.view.ExListItem;

/**
 * The host's part, as Android does it: creates ZArchiverService, hands its binder to bindService
 * and starts ZArchiver with the given home folder; then runs the main looper until the service's
 * task threads are done.
 */
public class AppHost {
	public static ActivityController<ZArchiver> start(String sHome, boolean bThemeChosen) {
		Application app = RuntimeEnvironment.getApplication();
		Settings.getPref(app).edit().putString("sHomeDir", sHome).commit();
		if (bThemeChosen)
			Settings.Save(app, "iIconTheme", "0");
		ZArchiverService svc = Robolectric.buildService(ZArchiverService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZArchiverService.class), svc.onBind(null));
		ActivityController<ZArchiver> c = Robolectric.buildActivity(ZArchiver.class).setup();
		idle();
		return c;
	}

	/**
	 * Runs the main looper until no task runs and no message waits, or a task waits for its
	 * password. A task thread is let end first: it may still sort a listing after its end message.
	 */
	public static void idle() {
		long lEnd = System.currentTimeMillis() + 60000;
		do {
			for (long l = System.currentTimeMillis() + 500; busy() && System.currentTimeMillis() < l; )
				sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			if (!busy() && shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			for (ZDialog d : ZDialog.cs.Dialogs)
				if (d.getType() == ZDialog.DLG_ENTER_TEXT && d.getTaskID() >= 0)
					return;
		} while (System.currentTimeMillis() < lEnd);
	}

	private static boolean busy() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof Tasks && t.isAlive())
				return true;
		return false;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) { }
	}

	public static List<String> rows(ZArchiver a) {
		List<String> l = new ArrayList<String>();
		for (ExListItem i : a.cs.filelist)
			l.add(i.getText());
		return l;
	}

	/** A tap on the row named sRow. */
	public static void tap(ZArchiver a, String sRow) {
		int i = rows(a).indexOf(sRow);
		assertTrue(sRow, i >= 0);
		((ListView) a.findViewById(android.R.id.list)).performItemClick(null, i, i);
	}

	/** A long press on the row named sRow. */
	public static void press(ZArchiver a, String sRow) {
		int i = rows(a).indexOf(sRow);
		assertTrue(sRow, i >= 0);
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, i, i);
	}

	/** Picks item iID of the latest menu (MenuDlg) or toolbar popup (QActionDlg). */
	public static void pick(int iID) {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) d.findViewById(R.id.popup_list);
		ViewGroup g = (ViewGroup) d.findViewById(R.id.popup_linelist);
		for (int i = 0; lv != null && i < lv.getCount(); i++)
			if (((MenusItem) lv.getItemAtPosition(i)).iID == iID) {
				lv.performItemClick(null, i, i);
				return;
			}
		for (int i = 0; g != null && i < g.getChildCount(); i++)
			if (((MenusItem) g.getChildAt(i).getTag()).iID == iID) {
				g.getChildAt(i).performClick();
				return;
			}
		fail("no item " + iID);
	}

	/** A folder with two files and a subfolder. */
	public static File makeFolder() throws Exception {
		File d = Files.createTempDirectory("gnav").toFile();
		Files.write(new File(d, "notes.txt").toPath(), "some notes\n".getBytes());
		Files.write(new File(d, "photo.jpg").toPath(), new byte[2048]);
		new File(d, "sub").mkdir();
		return d;
	}
}
