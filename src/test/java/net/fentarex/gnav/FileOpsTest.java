/*
 * Drives the file jobs through the running activity under Robolectric. A tap or long press on a
 * row opens a menu and the test picks an item from it. The test then checks the started intent,
 * the dialog texts, the files on disk and the list rows that follow. Each test calls start()
 * first, which sets the fields a and d that every helper reads. The helpers always act on the
 * latest dialog, so steps must follow the order a user would see them. Jobs that report from a
 * task thread arrive through the main looper, so tests idle or step that looper before asserting.
 */
package net.fentarex.gnav;

import static net.fentarex.gnav.AppHost.pick;
import static net.fentarex.gnav.AppHost.press;
import static net.fentarex.gnav.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.fentarex.gnav.gui.MenusItem;

import ru.dornezo.zarchiver.arc.C2JBridge;

/** The file jobs from the file menus and the toolbar, from the start to the result. */
@RunWith(RobolectricTestRunner.class)
public class FileOpsTest {
	/**
	 * The activity under test. Together with d it is set only by start, so start must run before
	 * any helper in a test.
	 */
	private ZArchiver a;
	private File d;

	/**
	 * Makes a fresh folder, starts the activity on its path and keeps the controller, so a test
	 * can later send it a new intent.
	 */
	private ActivityController<ZArchiver> start() throws Exception {
		d = AppHost.makeFolder();
		ActivityController<ZArchiver> c = AppHost.start(d.getPath(), true);
		a = c.get();
		return c;
	}

	/**
	 * Robolectric's most recently created dialog, whether a popup, an alert or a progress window,
	 * so a helper called after the wrong step reads the wrong window.
	 */
	private static Dialog latest() {
		return ShadowDialog.getLatestDialog();
	}

	/** Taps a toolbar button and picks an item of its popup. */
	private void qaction(int iTool, int iID) {
		// The click opens the tool's popup, and AppHost.pick then chooses the entry by its menu ID
		// rather than by its position.
		a.findViewById(iTool).performClick();
		pick(iID);
	}

	/**
	 * Casts the latest dialog to AlertDialog, so it only works while an alert, not a popup, is on
	 * top.
	 */
	private static void button(int iWhich) {
		((AlertDialog) latest()).getButton(iWhich).performClick();
	}

	private static String text(Dialog dl, int iID) {
		return ((TextView) dl.findViewById(iID)).getText().toString();
	}

	/**
	 * Idling after the confirm lets the job's result reach the list before the caller reads the
	 * rows.
	 */
	private static void enter(String s) {
		((EditText) latest().findViewById(R.id.edt_text)).setText(s);
		button(AlertDialog.BUTTON_POSITIVE);
		AppHost.idle();
	}

	@Test
	public void openStartsViewerForTheFileType() throws Exception {
		start();
		tap(a, "notes.txt");
		pick(Menus.ITEM_OPEN);
		// The .txt extension yields the text/plain type on the ACTION_VIEW intent, next to the
		// file URI.
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, in.getAction());
		assertEquals(Uri.fromFile(new File(d, "notes.txt")), in.getData());
		assertEquals("text/plain", in.getType());
	}

	@Test
	public void shareSendsTheFileThroughAChooser() throws Exception {
		start();
		press(a, "photo.jpg");
		pick(Menus.ITEM_SHARE);
		// Sharing wraps an ACTION_SEND intent, carrying the file as EXTRA_STREAM, inside a chooser
		// intent.
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, in.getAction());
		Intent send = in.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(new File(d, "photo.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void infoShowsFileWithMd5AndFolderWithItsContentSize() throws Exception {
		start();
		// Five bytes in sub/five give the folder the "5 B" content size that is checked below.
		Files.write(new File(d, "sub/five").toPath(), "12345".getBytes());
		press(a, "notes.txt");
		pick(Menus.ITEM_FILE_INFO);
		Dialog dl = latest();
		// the MD5 comes from another thread through the UI handler
		for (int i = 0; i < 500 && text(dl, R.id.tvFileMD5).equals("-"); i++) {
			// Sleeping lets the hash thread run, and idling then delivers its message; 500 rounds
			// of 10 ms allow about five seconds while the field still shows "-".
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("notes.txt", text(dl, R.id.tvFileName));
		assertEquals("text/plain", text(dl, R.id.tvFileType));
		// notes.txt holds "some notes\n", which is 11 bytes, hence "11 B (11B)".
		assertEquals("11 B (11B)", text(dl, R.id.tvFileSize));
		// The dialog must format the modified time with the default locale's date-time format.
		assertEquals(DateFormat.getDateTimeInstance().format(new File(d, "notes.txt").lastModified()), text(dl, R.id.tvFileLastMod));
		assertEquals("3daf9071f85296467f9669febf63b349", text(dl, R.id.tvFileMD5));
		button(AlertDialog.BUTTON_POSITIVE);
		AppHost.idle();

		press(a, "sub");
		pick(Menus.ITEM_FILE_INFO);
		dl = latest();
		assertEquals(a.getString(R.string.FINFO_TYPE_FOLDER), text(dl, R.id.tvFileType));
		assertEquals("5 B (5B)", text(dl, R.id.tvFileSize));
		// back closes it for good
		dl.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling removes the dialog from cs.Dialogs, the list the session keeps for dialogs
		// that are still open.
		assertTrue(a.cs.Dialogs.isEmpty());
	}

	@Test
	public void renameRenamesAndRefusesAnExistingName() throws Exception {
		start();
		press(a, "notes.txt");
		pick(Menus.ITEM_FILE_RENAME);
		assertEquals(a.getString(R.string.REN_ENTER_NEW_NAME), text(latest(), R.id.tvText));
		// The rename dialog starts filled with the current name.
		assertEquals("notes.txt", ((EditText) latest().findViewById(R.id.edt_text)).getText().toString());
		enter("memo.txt");
		assertEquals(Arrays.asList("...", "sub", "memo.txt", "photo.jpg"), AppHost.rows(a));

		press(a, "memo.txt");
		pick(Menus.ITEM_FILE_RENAME);
		// Renaming onto an existing name changes nothing: memo.txt keeps its 11 bytes and
		// photo.jpg its 2048.
		enter("photo.jpg");
		assertEquals(11, new File(d, "memo.txt").length());
		assertEquals(2048, new File(d, "photo.jpg").length());
	}

	@Test
	public void deleteOfSelectionAsksThenShowsProgressAndRefreshes() throws Exception {
		start();
		// The first click turns on multi-select, the two taps mark both files, and the second
		// click leaves the mode with the marks kept. The long press then acts on the whole
		// selection.
		qaction(R.id.toolSelect, Menus.ITEM_MULTISELECT);
		tap(a, "notes.txt");
		tap(a, "photo.jpg");
		qaction(R.id.toolSelect, Menus.ITEM_MULTISELECT);
		press(a, "notes.txt");
		pick(Menus.ITEM_FILE_REMOVE);
		assertEquals(a.getString(R.string.MES_QUESTION_REMOVE), shadowOf((AlertDialog) latest()).getMessage().toString());
		button(AlertDialog.BUTTON_POSITIVE);
		// one message at a time until the progress shows the whole list done
		Dialog dl = null;
		// Runs one main-looper task at a time, sleeping 5 ms when the queue is empty, for up to
		// 4000 rounds. A full idle would also run the message that closes the progress window
		// before the 100% state could be seen.
		for (int i = 0; i < 4000 && dl == null; i++) {
			if (shadowOf(Looper.getMainLooper()).isIdle())
				Thread.sleep(5);
			else
				shadowOf(Looper.getMainLooper()).runOneTask();
			if (latest().findViewById(R.id.tvProgressPercent) != null && text(latest(), R.id.tvProgressPercent).equals("100%"))
				dl = latest();
		}
		assertEquals(a.getString(R.string.MES_REMOVE_FILE), text(dl, R.id.tvProgress));
		// photo.jpg is the last of the two selected files, so its name remains in the progress
		// window.
		assertEquals("photo.jpg", text(dl, R.id.tvProgressName));
		assertTrue(dl.isShowing());
		// The rest of the queue closes the progress window and refreshes the list.
		AppHost.idle();
		assertFalse(dl.isShowing());
		assertEquals(Arrays.asList("...", "sub"), AppHost.rows(a));
		assertEquals(Arrays.asList("sub"), Arrays.asList(d.list()));
	}

	@Test
	public void copyPastesIntoTheFolderBrowsedToAndCancelLeavesTheMode() throws Exception {
		start();
		press(a, "notes.txt");
		pick(Menus.ITEM_FILE_COPY);
		// Picking copy shows the second lower toolbar with the paste label.
		assertTrue(a.findViewById(R.id.llToolbarDown2).isShown());
		assertEquals(a.getString(R.string.TOOL_PAST_TO), ((TextView) a.findViewById(R.id.toolAction_text)).getText().toString());
		Dialog dlMenu = latest();
		tap(a, "photo.jpg");
		// While in paste mode, a tap on a file opens no menu, and a tap on a folder enters it.
		assertSame(dlMenu, latest());
		tap(a, "sub");
		// Pastes into the folder currently browsed, here sub.
		a.findViewById(R.id.toolAction).performClick();
		AppHost.idle();
		assertEquals(Arrays.asList("...", "notes.txt"), AppHost.rows(a));
		assertEquals("some notes\n", new String(Files.readAllBytes(new File(d, "sub/notes.txt").toPath())));
		assertFalse(a.findViewById(R.id.llToolbarDown2).isShown());

		// pasted into its own folder, the file stays whole
		a.findViewById(R.id.toolUp).performClick();
		press(a, "photo.jpg");
		pick(Menus.ITEM_FILE_COPY);
		// Pasting into the file's own folder must not cut it short, so photo.jpg still holds 2048
		// bytes.
		a.findViewById(R.id.toolAction).performClick();
		AppHost.idle();
		assertEquals(2048, new File(d, "photo.jpg").length());
		press(a, "photo.jpg");
		pick(Menus.ITEM_FILE_COPY);
		// Cancel hides the paste toolbar and sets iViewAction back to 0.
		a.findViewById(R.id.toolCancel).performClick();
		assertFalse(a.findViewById(R.id.llToolbarDown2).isShown());
		assertEquals(0, a.cs.iViewAction);
	}

	@Test
	public void newFolderFromTheToolbar() throws Exception {
		start();
		a.findViewById(R.id.toolAdd).performClick();
		LinearLayout ll = (LinearLayout) latest().findViewById(R.id.popup_linelist);
		// The add popup lists new folder first, then new archive.
		assertEquals(Menus.ITEM_NEW_FOLDER, ((MenusItem) ll.getChildAt(0).getTag()).iID);
		assertEquals(Menus.ITEM_NEW_ARCHIVE, ((MenusItem) ll.getChildAt(1).getTag()).iID);
		ll.getChildAt(0).performClick();
		assertEquals(a.getString(R.string.NF_TTL_NEW_FOLDER), shadowOf((AlertDialog) latest()).getTitle().toString());
		enter("fresh");
		assertTrue(new File(d, "fresh").isDirectory());
		// fresh sorts ahead of sub because folders are ordered by name.
		assertEquals(Arrays.asList("...", "fresh", "sub", "notes.txt", "photo.jpg"), AppHost.rows(a));
	}

	/** Hide, the notification's way back and Cancel, while the task waits at its first message. */
	@Test
	public void progressHidesComesBackFromNotificationAndCancels() throws Exception {
		// The controller is kept so that the notification's intent can be delivered with
		// newIntent.
		ActivityController<ZArchiver> c = start();
		press(a, "photo.jpg");
		pick(Menus.ITEM_FILE_REMOVE);
		int iPID;
		// holding the main queue's lock stops the task thread at its first message
		synchronized (Looper.getMainLooper().getQueue()) {
			// Android's MessageQueue.enqueueMessage synchronizes on the queue, so the task thread
			// blocks at its first post while this block runs.
			button(AlertDialog.BUTTON_POSITIVE);
			shadowOf(Looper.getMainLooper()).idle();
			Dialog dl = latest();
			assertEquals(a.getString(R.string.MES_REMOVE_FILE), text(dl, R.id.tvProgress));
			// The task ID is the status slot that C2JBridge.GetStatusEx is read from below.
			iPID = a.cs.Dialogs.get(0).getTaskID();
			Thread t = null;
			// Polls the thread list for up to 4000 rounds of 5 ms for a Tasks thread whose stack
			// contains enqueueMessage, meaning it is blocked posting.
			for (int i = 0; i < 4000 && t == null; i++, Thread.sleep(5))
				for (Thread th : Thread.getAllStackTraces().keySet())
					if (th instanceof Tasks && Arrays.toString(th.getStackTrace()).contains("enqueueMessage"))
						t = th;
			// Here the positive button hides the progress window, and the task thread stays alive.
			button(AlertDialog.BUTTON_POSITIVE);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dl.isShowing());
			assertTrue(a.cs.Dialogs.isEmpty());
			assertTrue(t.isAlive());

			Intent in = shadowOf(shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0).contentIntent).getSavedIntent();
			// The notification's content intent carries CMD 11, and delivering it through
			// newIntent shows the progress window again.
			assertEquals(11, in.getIntExtra("CMD", 0));
			c.newIntent(in);
			assertTrue(latest().isShowing());
			assertEquals(a.getString(R.string.MES_REMOVE_FILE), text(latest(), R.id.tvProgress));
			// The negative button sets the cancel status at once, even though the task thread is
			// still blocked.
			button(AlertDialog.BUTTON_NEGATIVE);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(C2JBridge.STATUS_CANCEL_PROCESS, C2JBridge.GetStatusEx(iPID));
		}
		// Leaving the lock lets the task post again. It sees the cancel before deleting, so
		// photo.jpg stays, the cancel toast shows and the notification is removed.
		AppHost.idle();
		assertEquals(a.getString(R.string.MES_CANCEL_PROCES), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(d, "photo.jpg").exists());
		assertTrue(a.cs.Dialogs.isEmpty());
		assertTrue(shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}
}
