/*
 * Drives the whole app under Robolectric against real archives. Before each test, the 7zz
 * command-line tool builds a plain zip, a 7z, a zip with encrypted entries and a 7z with encrypted
 * headers from one small tree in a temporary folder, and AppHost starts the app with that folder
 * as home. Each test taps rows, picks menu items or presses toolbar buttons, then runs
 * AppHost.idle until the service's tasks end. It then checks the current path, the rows, toasts,
 * dialogs and the files written to disk. A path inside an archive is the archive's path, then
 * "||", then the inner path. After each test, every task slot is cancelled through C2JBridge, so
 * no task stays waiting for a password.
 */
package net.fentarex.gnav;

import static net.fentarex.gnav.AppHost.pick;
import static net.fentarex.gnav.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.fentarex.gnav.dlg.ZDialog;
import net.fentarex.gnav.dlg.ZEnterTextDialog;
import net.fentarex.gnav.dlg.ZProcDialog;
import net.fentarex.gnav.tool.Tool;

import ru.dornezo.zarchiver.arc.C2JBridge;

/**
 * Archives from the start, on archives made with 7zz: view and browse, extract (here, to a folder
 * named after it, to a chosen folder, entries from inside), open an entry, passwords, cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {
	/**
	 * Temporary root: the archives, fake.zip, the out and sel folders and the src tree the
	 * archives are built from.
	 */
	private File d;
	private ActivityController<ZArchiver> c;
	private ZArchiver a;
	private ListView lv;

	/**
	 * Runs "7zz a -bd" followed by args with src as working folder, so archive names are given as
	 * "../name" to land in d, and entry paths are relative such as "dir/e/c.txt".
	 */
	private void zip(String... args) throws Exception {
		String[] s = new String[args.length + 3];
		s[0] = "7zz";
		s[1] = "a";
		s[2] = "-bd";
		System.arraycopy(args, 0, s, 3, args.length);
		// Output is discarded so a full pipe cannot block 7zz; only the exit code is checked.
		Process p = new ProcessBuilder(s).directory(new File(d, "src")).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		assertEquals(0, p.waitFor());
	}

	/** plain.zip, sub.7z, enc.zip (encrypted entries), he.7z (encrypted headers) of a.txt, dir/b.txt, dir/e/c.txt. */
	@Before
	public void start() throws Exception {
		d = Files.createTempDirectory("arc").toFile();
		new File(d, "src/dir/e").mkdirs();
		Files.write(new File(d, "src/a.txt").toPath(), "hello\n".getBytes());
		Files.write(new File(d, "src/dir/b.txt").toPath(), "inner\n".getBytes());
		Files.write(new File(d, "src/dir/e/c.txt").toPath(), "deep\n".getBytes());
		zip("../plain.zip", "a.txt", "dir");
		zip("../sub.7z", "a.txt", "dir");
		// -p sets the password on entries only, so the listing of enc.zip still reads without it.
		zip("-pSECRET", "../enc.zip", "a.txt", "dir");
		// -mhe=on also encrypts the headers, so even listing he.7z needs the password.
		zip("-pSECRET", "-mhe=on", "../he.7z", "a.txt", "dir");
		// A .zip name over plain text, for the not-an-archive case.
		Files.write(new File(d, "fake.zip").toPath(), "not an archive\n".getBytes());
		new File(d, "out").mkdir();
		new File(d, "sel").mkdir();
		// true saves an icon theme first, so no theme choice comes up over the file list.
		c = AppHost.start(d.getPath(), true);
		a = c.get();
		lv = (ListView) a.findViewById(android.R.id.list);
	}

	/** A failed test leaves no task waiting for a password behind it. */
	@After
	public void cancelLeftTasks() {
		// Cancels all MAX_TASK_COUNT slots, used or not; the idle that follows lets cancelled
		// threads end before the next test.
		for (int i = 0; i < ZArchiverService.MAX_TASK_COUNT; i++)
			C2JBridge.SetStatus(i, C2JBridge.STATUS_CANCEL_PROCESS);
		AppHost.idle();
	}

	private void tool(int iId) {
		a.findViewById(iId).performClick();
	}

	/**
	 * Back goes through onKeyDown, the same path as the hardware key.
	 */
	private void back() {
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** In the password dialog shown last: types sText, presses the button, lets the task go on. */
	private AlertDialog password(String sText, int iButton) {
		// The password dialog must be the latest dialog shown; the text check proves it is the
		// password prompt and not another text dialog.
		AlertDialog p = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(p.isShowing());
		assertEquals(a.getString(R.string.PWD_ENTER_PASSWORD), ((TextView) p.findViewById(R.id.tvText)).getText().toString());
		((EditText) p.findViewById(R.id.edt_text)).setText(sText);
		p.getButton(iButton).performClick();
		// The click's posted work runs on the main looper first; AppHost.idle then waits for the
		// task thread it resumes.
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.idle();
		return p;
	}

	private String read(String sPath) throws Exception {
		return new String(Files.readAllBytes(new File(sPath).toPath()));
	}

	private boolean toasted(int iStr) {
		return ShadowToast.showedToast(a.getString(iStr));
	}

	private boolean hasDialog(Class<?> k) {
		for (ZDialog z : a.cs.Dialogs)
			if (k.isInstance(z))
				return true;
		return false;
	}

	/**
	 * 0 is the latest shown dialog, 1 the one shown before it, and so on.
	 */
	private Dialog shown(int iFromEnd) {
		return ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1 - iFromEnd);
	}

	@Test
	public void viewsArchiveGoesInAndOutOfItsFolders() {
		tap(a, "sub.7z");
		pick(Menus.ITEM_VIEW);
		AppHost.idle();
		// Just after opening, the inner path is empty, so the path ends in "||".
		assertEquals(d.getPath() + "/sub.7z||", a.cs.sCurrentPath);
		// "..." comes first, then folders, then files.
		assertEquals(Arrays.asList("...", "dir", "a.txt"), AppHost.rows(a));
		assertTrue(a.cs.Dialogs.isEmpty());
		tap(a, "dir");
		tap(a, "e");
		assertEquals(d.getPath() + "/sub.7z||/dir/e", a.cs.sCurrentPath);
		assertEquals(Arrays.asList("...", "c.txt"), AppHost.rows(a));
		// Back inside an archive goes up one inner folder, from dir/e to dir.
		back();
		assertEquals(Arrays.asList("...", "e", "b.txt"), AppHost.rows(a));
		tap(a, "...");
		assertEquals(d.getPath() + "/sub.7z||", a.cs.sCurrentPath);
		// Up from the archive's root leaves it for the folder that holds it.
		tool(R.id.toolUp);
		assertEquals(d.getPath(), a.cs.sCurrentPath);
		// The top item kept for the folder is the archive's own row.
		int iTop = a.cs.Views.get(2).GetTopItem();
		assertEquals("sub.7z", AppHost.rows(a).get(iTop));
		// The scroll is applied through posted work, so the looper runs before the list positions
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lv.getFirstVisiblePosition() > 0 && lv.getLastVisiblePosition() >= iTop);
	}

	@Test
	public void notAnArchiveOpenedAsArchiveGivesItsMessageAndStaysInFolder() {
		// The row index before opening, to compare with the top item kept after the failure.
		int i = AppHost.rows(a).indexOf("fake.zip");
		AppHost.press(a, "fake.zip");
		pick(Menus.ITEM_OPEN_AS_ARCHIVE);
		AppHost.idle();
		assertTrue(toasted(R.string.ERROR_IS_NOT_ARCHIVE));
		assertEquals(d.getPath(), a.cs.sCurrentPath);
		assertEquals(i, a.cs.Views.get(2).GetTopItem());
		// The listing's progress dialog was shown and is closed again after the error.
		ProgressDialog p = (ProgressDialog) shown(0);
		assertEquals(a.getString(R.string.MES_GET_FILE_LIST_PROCESS), shadowOf(p).getMessage().toString());
		assertFalse(p.isShowing());
		assertTrue(a.cs.Dialogs.isEmpty());
	}

	@Test
	public void extractsHereAndToFolderNamedAfterArchive() throws Exception {
		tap(a, "plain.zip");
		// Extracts into the current folder, so a.txt and dir land directly in d.
		pick(Menus.ITEM_DECOMPRESS_TO_CUR);
		AppHost.idle();
		assertEquals("hello\n", read(d + "/a.txt"));
		assertEquals("deep\n", read(d + "/dir/e/c.txt"));
		assertTrue(AppHost.rows(a).containsAll(Arrays.asList("dir", "a.txt")));
		assertTrue(toasted(R.string.MES_SUCESSFUL_DECOMPRESS));
		// The extract dialog is the latest shown; after the task it still holds its last progress,
		// with the percent text matching the bar.
		Dialog p = shown(0);
		assertEquals(a.getString(R.string.MES_DECOMPRESS_FILE_PROCESS), ((TextView) p.findViewById(R.id.tvProgress)).getText().toString());
		int iPercent = ((ProgressBar) p.findViewById(R.id.pbProgress)).getProgress();
		assertTrue(iPercent > 0);
		assertEquals(iPercent + "%", ((TextView) p.findViewById(R.id.tvProgressPercent)).getText().toString());
		assertTrue(((TextView) p.findViewById(R.id.tvProgressName)).getText().length() > 0);
		assertFalse(p.isShowing());

		tap(a, "sub.7z");
		// Extracts to a folder named after the archive without its extension: sub.7z gives d/sub.
		pick(Menus.ITEM_DECOMPRESS_TO_NAM);
		AppHost.idle();
		assertEquals("inner\n", read(d + "/sub/dir/b.txt"));
		assertTrue(AppHost.rows(a).contains("sub"));
		assertTrue(a.cs.Dialogs.isEmpty());
	}

	@Test
	public void extractsToFolderChosenFromToolbar() throws Exception {
		tap(a, "plain.zip");
		// Extract-to puts the app into folder-choosing mode: a second toolbar shows, and its
		// action button reads "Extract to".
		pick(Menus.ITEM_DECOMPRESS);
		assertEquals(View.VISIBLE, a.findViewById(R.id.llToolbarDown2).getVisibility());
		assertEquals(a.getString(R.string.TOOL_EXTRACT_TO), ((TextView) a.findViewById(R.id.toolAction_text)).getText().toString());
		// Tapping a folder while choosing opens it, and the action then extracts into the current
		// folder, here out.
		tap(a, "out");
		tool(R.id.toolAction);
		AppHost.idle();
		assertEquals("inner\n", read(d + "/out/dir/b.txt"));
		// After extracting, the list stays in out and the second toolbar is gone.
		assertEquals(Arrays.asList("...", "dir", "a.txt"), AppHost.rows(a));
		assertEquals(View.GONE, a.findViewById(R.id.llToolbarDown2).getVisibility());
		// Nothing is written to d itself.
		assertFalse(new File(d, "a.txt").exists());
	}

	@Test
	public void extractsTappedEntryAndSelectionFromInsideArchive() throws Exception {
		tap(a, "sub.7z");
		pick(Menus.ITEM_VIEW);
		AppHost.idle();
		tap(a, "a.txt");
		pick(Menus.ITEM_DECOMPRESS);
		// Leaving the archive to choose the target does not drop the tapped entry.
		tool(R.id.toolUp);
		tap(a, "out");
		tool(R.id.toolAction);
		AppHost.idle();
		// Only the tapped a.txt went to out.
		assertEquals(Arrays.asList("...", "a.txt"), AppHost.rows(a));

		tool(R.id.toolUp);
		tap(a, "sub.7z");
		pick(Menus.ITEM_VIEW);
		AppHost.idle();
		tap(a, "dir");
		tool(R.id.toolSelect);
		// All rows of dir are selected; the tap on b.txt then opens the menu for the selection.
		pick(Menus.ITEM_SELECT_ALL);
		tap(a, "b.txt");
		pick(Menus.ITEM_DECOMPRESS);
		// Two Backs leave dir and then the archive, back to d.
		back();
		back();
		tap(a, "sel");
		tool(R.id.toolAction);
		AppHost.idle();
		// A selected folder is extracted with its subfolders, and paths keep their place under
		// dir.
		assertEquals("inner\n", read(d + "/sel/dir/b.txt"));
		assertEquals("deep\n", read(d + "/sel/dir/e/c.txt"));
		assertEquals(Arrays.asList("...", "dir"), AppHost.rows(a));
	}

	@Test
	public void opensFileFromArchiveThroughTempFolder() throws Exception {
		tap(a, "plain.zip");
		pick(Menus.ITEM_VIEW);
		AppHost.idle();
		tap(a, "dir");
		tap(a, "b.txt");
		pick(Menus.ITEM_OPEN);
		AppHost.idle();
		// Opening an entry extracts it to the temp folder, keeping its inner path, and starts a
		// VIEW activity on that copy with a type taken from the name.
		Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, in.getAction());
		assertEquals(Tool.GetTempDir() + "/dir/b.txt", in.getData().getPath());
		assertEquals("text/plain", in.getType());
		assertEquals("inner\n", read(in.getData().getPath()));
	}

	@Test
	public void wrongPasswordAsksAgainAndListingPasswordIsHeldInsideArchive() throws Exception {
		// Encrypted headers make the listing task stop and ask for the password before any row is
		// known.
		tap(a, "he.7z");
		pick(Menus.ITEM_VIEW);
		AppHost.idle();
		// The progress dialog is open while the task waits.
		assertTrue(hasDialog(ZProcDialog.class));
		// A wrong password gives its own toast, not the generic end-with-error one, and a fresh
		// prompt for the same task.
		AlertDialog p = password("WRONG", AlertDialog.BUTTON_POSITIVE);
		assertTrue(toasted(R.string.ERROR_WRONG_PASSWORD));
		assertFalse(toasted(R.string.MES_END_WITH_ERROR));
		// The path is already inside the archive while the password is still wanted.
		assertEquals(d.getPath() + "/he.7z||", a.cs.sCurrentPath);
		assertTrue(ShadowDialog.getLatestDialog() != p && hasDialog(ZEnterTextDialog.class));
		int iType = ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_text)).getInputType();
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, iType & InputType.TYPE_MASK_VARIATION);
		// a rotation reshows it, still hiding what is typed
		a = c.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		iType = ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edt_text)).getInputType();
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, iType & InputType.TYPE_MASK_VARIATION);
		password("SECRET", AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("...", "dir", "a.txt"), AppHost.rows(a));
		assertTrue(a.cs.Dialogs.isEmpty());

		// Opening an entry needs no second prompt: the password given for the listing is reused
		// while inside this archive.
		tap(a, "a.txt");
		pick(Menus.ITEM_OPEN);
		AppHost.idle();
		assertTrue(a.cs.Dialogs.isEmpty());
		assertEquals("hello\n", read(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getPath()));
	}

	@Test
	public void encryptedEntriesTakePasswordFromNotificationWhenAppIsGone() throws Exception {
		// Only entries are encrypted, so the listing needs no password.
		tap(a, "enc.zip");
		pick(Menus.ITEM_VIEW);
		AppHost.idle();
		assertEquals(Arrays.asList("...", "dir", "a.txt"), AppHost.rows(a));
		// Rows: 0 "...", 1 dir (not encrypted), 2 a.txt (encrypted).
		assertTrue(a.cs.filelist.get(2).isEncrypted());
		assertFalse(a.cs.filelist.get(1).isEncrypted());
		tool(R.id.toolUp);
		tap(a, "enc.zip");
		pick(Menus.ITEM_DECOMPRESS_TO_CUR);
		// The app is left while the extract waits for its password; the activity is then
		// destroyed, but the task lives on in the service.
		tool(R.id.toolExit);
		c.pause().stop().destroy();
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls up to 250 times 20 ms, about 5 s, for notification 70 to be posted from the task
		// thread.
		for (int i = 0; i < 250 && shadowOf(nm).getNotification(70) == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent in = shadowOf(shadowOf(nm).getNotification(70).contentIntent).getSavedIntent();
		// A new activity built from the notification's intent shows the prompt for the waiting
		// task.
		a = Robolectric.buildActivity(ZArchiver.class, in).setup().get();
		password("SECRET", AlertDialog.BUTTON_POSITIVE);
		assertEquals("deep\n", read(d + "/dir/e/c.txt"));
		assertTrue(toasted(R.string.MES_SUCESSFUL_DECOMPRESS));
		// The notification goes away once the task ends.
		assertNull(shadowOf(nm).getNotification(70));
	}

	@Test
	public void cancelEndsTheTaskAndSaysSo() {
		tap(a, "enc.zip");
		pick(Menus.ITEM_DECOMPRESS_TO_CUR);
		AppHost.idle();
		// The password prompt is the latest dialog, so the extract's progress dialog is the one
		// before it.
		AlertDialog p = (AlertDialog) shown(1);
		assertEquals(a.getString(R.string.MES_DECOMPRESS_FILE_PROCESS), ((TextView) p.findViewById(R.id.tvProgress)).getText().toString());
		// Cancelling the progress dialog ends a task that was still waiting for its password.
		p.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.idle();
		assertTrue(toasted(R.string.MES_CANCEL_PROCES));
		// The cancelled extract wrote nothing.
		assertFalse(new File(d, "a.txt").exists());
		assertTrue(a.cs.Dialogs.isEmpty());

		tap(a, "he.7z");
		pick(Menus.ITEM_VIEW);
		AppHost.idle();
		// Cancel on the prompt of a listing leaves the archive: the path returns to d and the
		// archive's row is on top.
		password("", AlertDialog.BUTTON_NEGATIVE);
		assertEquals(d.getPath(), a.cs.sCurrentPath);
		assertEquals("he.7z", AppHost.rows(a).get(a.cs.Views.get(2).GetTopItem()));
		assertTrue(a.cs.Dialogs.isEmpty());
	}

	/** Five tasks wait for their passwords: a sixth is refused and takes none of their slots. */
	@Test
	public void sixthTaskIsRefusedWhileFiveWait() throws Exception {
		// Each extract of enc.zip waits for a password, so all MAX_TASK_COUNT slots stay busy.
		for (int i = 0; i < ZArchiverService.MAX_TASK_COUNT; i++) {
			tap(a, "enc.zip");
			pick(Menus.ITEM_DECOMPRESS_TO_CUR);
		}
		// Threads that already exist, so the loop below joins only the thread of the refused task.
		Set<Thread> lRun = Thread.getAllStackTraces().keySet();
		tap(a, "plain.zip");
		pick(Menus.ITEM_DECOMPRESS_TO_NAM);
		// Each new task thread gets up to 20 s to end; with no free slot, nothing should be
		// extracted.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t instanceof Tasks && !lRun.contains(t))
				t.join(20000);
		assertFalse(new File(d, "plain/a.txt").exists());
	}

	@Test
	public void passwordHoldServesOnlyTheListedArchive() {
		// sPasswordHold is served only while the current path is inside fListArchive.
		C2JBridge.sPasswordHold = "S";
		C2JBridge.fListArchive = d + "/he.7z";
		a.cs.sCurrentPath = d + "/he.7z||/dir";
		// Clears slot 0 so the status read next comes from this request only.
		C2JBridge.SetStatus(0, 0);
		C2JBridge.InputMessage(0, C2JBridge.CMD_GET_PASSWORD, 0);
		// Inside he.7z, even in a subfolder, the held password is handed back at once and the slot
		// is marked entered with no dialog.
		assertEquals("S", C2JBridge.GetPassword(0));
		assertEquals(C2JBridge.STATUS_PASSWORD_ENTERED, C2JBridge.GetStatusEx(0));
		// From another archive the hold is cleared and the status left at 0; a prompt is shown
		// instead, once the looper runs.
		a.cs.sCurrentPath = d + "/enc.zip||";
		C2JBridge.SetStatus(0, 0);
		C2JBridge.InputMessage(0, C2JBridge.CMD_GET_PASSWORD, 0);
		assertEquals("", C2JBridge.sPasswordHold);
		assertEquals(0, C2JBridge.GetStatusEx(0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(hasDialog(ZEnterTextDialog.class));
	}
}
