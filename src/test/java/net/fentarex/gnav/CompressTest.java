/*
 * Tests compress, new archive, add and delete from the UI through to the archive on disk. Archives
 * are made and read back with the 7zz command-line tool. arc turns its technical listing into a
 * sorted list of entries, with the type first, so tests compare whole contents at once. make
 * builds a starting archive, startIn opens the app in a folder, and optionally inside an archive,
 * and select and enter fill in the app's dialogs. The last test calls C2JBridge's list functions
 * directly, without the UI.
 */
package net.fentarex.gnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static net.fentarex.gnav.AppHost.pick;
import static net.fentarex.gnav.AppHost.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.fentarex.gnav.dlg.ZDialog;
import net.fentarex.gnav.tool.Tool;
import net.fentarex.gnav.view.ExListItem;

import ru.dornezo.zarchiver.arc.C2JBridge;
import ru.dornezo.zarchiver.arc.FileInfo;

/** Compress, new archive, add to and delete from an archive: from the start to the archive on disk. */
@RunWith(RobolectricTestRunner.class)
public class CompressTest {
	/**
	 * "l -slt" prints one block of key = value lines per entry; stdin is closed so 7zz cannot wait
	 * on it, and the output is in the failure message.
	 */
	static String slt(File f) throws Exception {
		Process p = new ProcessBuilder("7zz", "l", "-slt", f.getPath()).redirectErrorStream(true).start();
		p.getOutputStream().close();
		String s = new String(p.getInputStream().readAllBytes(), "UTF-8");
		assertEquals(s, 0, p.waitFor());
		return s;
	}

	/** The archive's type, then its entries sorted ("/" ends a folder, "*" marks an encrypted file). */
	static List<String> arc(File f) throws Exception {
		// The part before the first "----------" line is the archive header, with its Type; the
		// part after it holds the entry blocks, split by blank lines.
		String[] ss = slt(f).split("\n----------\n");
		List<String> l = new ArrayList<String>();
		// Example: the block "Path = sub" with "Folder = +" gives "sub/", and an encrypted
		// notes.txt gives "notes.txt*".
		for (String s : ss[1].split("\n\n"))
			if (s.startsWith("Path = "))
				l.add(s.substring(7, s.indexOf('\n')) + (s.contains("\nFolder = +") || s.contains("\nAttributes = D") ? "/" : "")
						+ (s.contains("\nEncrypted = +") ? "*" : ""));
		Collections.sort(l);
		// The type goes in front after sorting, so it stays first, e.g. ["zip", "notes.txt"].
		l.add(0, ss[0].split("\nType = ")[1].split("\n")[0]);
		return l;
	}

	/** An archive made by 7zz in d of the given files (each holds its name); the files go again. */
	static void make(File d, String sName, String... sFiles) throws Exception {
		// The archive is made in d, so paths such as "docs/old.txt" keep their folder.
		List<String> c = new ArrayList<String>(Arrays.asList("7zz", "a", sName));
		for (String s : sFiles) {
			// Folder and file are made first; each file holds its own path as text.
			new File(d, s).getParentFile().mkdirs();
			Files.write(new File(d, s).toPath(), s.getBytes());
			c.add(s);
		}
		assertEquals(0, new ProcessBuilder(c).directory(d).start().waitFor());
		// Only the files are deleted: folders such as docs stay on disk.
		for (String s : sFiles)
			new File(d, s).delete();
	}

	static ZArchiver startIn(File d, String sArchive) {
		ZArchiver a = AppHost.start(d.getPath(), true).get();
		// null stays in the folder; a name opens that archive with View and waits for its listing.
		if (sArchive != null) {
			tap(a, sArchive);
			pick(Menus.ITEM_VIEW);
			AppHost.idle();
		}
		return a;
	}

	/**
	 * Opens the toolbar button's popup, then picks the item from it.
	 */
	static void tool(ZArchiver a, int iTool, int iID) {
		a.findViewById(iTool).performClick();
		pick(iID);
	}

	static AlertDialog dlg() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Checks the text of the latest text dialog, types sText and presses OK. */
	static void enter(String sWas, String sText) {
		EditText e = (EditText) dlg().findViewById(R.id.edt_text);
		assertEquals(sWas, e.getText().toString());
		e.setText(sText);
		dlg().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	/** In the latest ZFileSelect: taps the rows, sets the password ("" = none) and presses Add. */
	static void select(String sPassword, String... sRows) {
		// Every row whose text matches is tapped, so names must be unique in the list.
		ListView fss = (ListView) dlg().findViewById(R.id.fssFileList);
		for (String s : sRows)
			for (int i = 0; i < fss.getCount(); i++)
				if (((ExListItem) fss.getItemAtPosition(i)).getText().equals(s))
					fss.performItemClick(null, i, i);
		// Ticking Encrypt reveals the password field, and the check makes sure it is on screen.
		if (sPassword.length() > 0) {
			dlg().findViewById(R.id.cb_Encrypt).performClick();
			AppHost.idle();
			// the field the tick shows is on the screen, inside the dialog
			assertTrue(dlg().findViewById(R.id.edt_password).getGlobalVisibleRect(new Rect()));
		}
		((EditText) dlg().findViewById(R.id.edt_password)).setText(sPassword);
		dlg().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	static void toast(ZArchiver a, int iStr) {
		assertEquals(a.getString(iStr), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	@Test
	public void compressesFileAsZipAndSelectAllAs7z() throws Exception {
		File d = AppHost.makeFolder();
		ZArchiver a = startIn(d, null);
		tap(a, "notes.txt");
		pick(Menus.ITEM_COMPRESS_ZIP);
		AppHost.idle();
		toast(a, R.string.MES_SUCESSFUL_COMPRESS);
		// Compressing one file names the archive after it, without its extension.
		assertEquals(Arrays.asList("zip", "notes.txt"), arc(new File(d, "notes.zip")));
		assertEquals(Arrays.asList("...", "sub", "notes.txt", "notes.zip", "photo.jpg"), AppHost.rows(a));

		// the "..." row is not taken along
		tool(a, R.id.toolSelect, Menus.ITEM_SELECT_ALL);
		// With a selection, a tap on any row opens the menu for the whole selection.
		tap(a, "sub");
		pick(Menus.ITEM_COMPRESS_7Z);
		AppHost.idle();
		// A selection is archived under the folder's own name, and the subfolder goes in as a
		// folder entry.
		assertEquals(Arrays.asList("7z", "notes.txt", "notes.zip", "photo.jpg", "sub/"), arc(new File(d, d.getName() + ".7z")));
		assertTrue(AppHost.rows(a).contains(d.getName() + ".7z"));
	}

	@Test
	public void compressesToChosenFolderInFormatOfName() throws Exception {
		File d = AppHost.makeFolder();
		ZArchiver a = startIn(d, null);
		tap(a, "photo.jpg");
		// Compress-to first chooses a folder, like extract-to, and then asks the name.
		pick(Menus.ITEM_COMPRESS);
		assertEquals(View.VISIBLE, a.findViewById(R.id.llToolbarDown2).getVisibility());
		tap(a, "sub");
		a.findViewById(R.id.toolAction).performClick();
		// The name offered is the file's with .zip; typing pics.7z makes a 7z, chosen by the
		// extension.
		enter("photo.zip", "pics.7z");
		assertEquals(View.GONE, a.findViewById(R.id.llToolbarDown2).getVisibility());
		assertEquals(Arrays.asList("7z", "photo.jpg"), arc(new File(d, "sub/pics.7z")));
		assertEquals(Arrays.asList("...", "pics.7z"), AppHost.rows(a));
	}

	@Test
	public void newArchiveWithPasswordAsksItWhenOpened() throws Exception {
		File d = AppHost.makeFolder();
		ZArchiver a = startIn(d, null);
		tool(a, R.id.toolAdd, Menus.ITEM_NEW_ARCHIVE);
		enter(d.getName() + ".zip", "secret.zip");
		((Spinner) dlg().findViewById(R.id.spn_encrypt)).setSelection(3);
		// The password marks both new entries encrypted, "*" in arc.
		select("pw", "notes.txt", "photo.jpg");
		File f = new File(d, "secret.zip");
		assertEquals(Arrays.asList("zip", "notes.txt*", "photo.jpg*"), arc(f));
		assertTrue(slt(f).contains("Method = AES-256"));

		tap(a, "secret.zip");
		pick(Menus.ITEM_VIEW);
		AppHost.idle();
		assertEquals(Arrays.asList("...", "notes.txt", "photo.jpg"), AppHost.rows(a));
		assertTrue(a.cs.filelist.get(1).isEncrypted());
		// The temp copy is removed so the later read checks what this open extracted.
		new File(Tool.GetTempDir(), "notes.txt").delete();
		tap(a, "notes.txt");
		pick(Menus.ITEM_OPEN);
		// the task waits for the password: run the looper until it is asked
		for (int i = 0; i < 500 && a.cs.Dialogs.stream().noneMatch(z -> z.getType() == ZDialog.DLG_ENTER_TEXT); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(a.getString(R.string.PWD_ENTER_PASSWORD), ((TextView) dlg().findViewById(R.id.tvText)).getText().toString());
		// The prompt starts empty; the right password lets the extract finish before enter
		// returns.
		enter("", "pw");
		assertEquals("some notes\n", new String(Files.readAllBytes(new File(Tool.GetTempDir(), "notes.txt").toPath())));
	}

	@Test
	public void addsFilesAndFolderIntoFolderOfArchive() throws Exception {
		File d = AppHost.makeFolder();
		Files.write(new File(d, "sub/deep.txt").toPath(), "deep".getBytes());
		make(d, "box.zip", "docs/old.txt", "top.txt");
		ZArchiver a = startIn(d, "box.zip");
		// Files are added into the folder open inside the archive, here docs.
		tap(a, "docs");
		tool(a, R.id.toolAdd, Menus.ITEM_ADD_FILE);
		select("pw", "notes.txt", "photo.jpg");
		toast(a, R.string.MES_SUCESSFUL_ADD_FILE);
		tool(a, R.id.toolAdd, Menus.ITEM_ADD_FOLDER);
		// No password: the folder and the file under it are stored unencrypted.
		select("", "sub");
		assertEquals(Arrays.asList("zip", "docs/notes.txt*", "docs/old.txt", "docs/photo.jpg*", "docs/sub/",
				"docs/sub/deep.txt", "top.txt"), arc(new File(d, "box.zip")));
		// The list is reloaded after adding, and row 2, notes.txt, shows as encrypted.
		assertEquals(Arrays.asList("...", "sub", "notes.txt", "old.txt", "photo.jpg"), AppHost.rows(a));
		assertTrue(a.cs.filelist.get(2).isEncrypted());
		tap(a, "sub");
		assertEquals(Arrays.asList("...", "deep.txt"), AppHost.rows(a));
	}

	@Test
	public void deletesEntryAndSelectionWithFolderFromArchive() throws Exception {
		File d = AppHost.makeFolder();
		make(d, "box.7z", "docs/a.txt", "docs/deep/b.txt", "keep.txt", "top.txt", "two.txt");
		ZArchiver a = startIn(d, "box.7z");
		tap(a, "two.txt");
		pick(Menus.ITEM_DEL_FILE_FRM_ARC);
		// Delete asks first; the positive button confirms.
		dlg().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		toast(a, R.string.MES_SUCESSFUL_DEL_FILE);
		assertEquals(Arrays.asList("...", "docs", "keep.txt", "top.txt"), AppHost.rows(a));

		// Multiselect on, two rows ticked, multiselect off; the tap on keep.txt then opens the
		// menu that acts on the selection.
		tool(a, R.id.toolSelect, Menus.ITEM_MULTISELECT);
		tap(a, "docs");
		tap(a, "top.txt");
		tool(a, R.id.toolSelect, Menus.ITEM_MULTISELECT);
		tap(a, "keep.txt");
		pick(Menus.ITEM_DEL_FILE_FRM_ARC);
		dlg().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		// Only the selection went, docs with everything under it and top.txt, while the tapped
		// keep.txt stayed.
		assertEquals(Arrays.asList("7z", "keep.txt"), arc(new File(d, "box.7z")));
		assertEquals(Arrays.asList("...", "keep.txt"), AppHost.rows(a));
	}

	@Test
	public void archiveThatCantBeEditedRefusesAddAndDelete() throws Exception {
		File d = AppHost.makeFolder();
		// A gz holds one stream, so it cannot be edited: Add and Delete both give the same toast.
		make(d, "one.gz", "one.txt");
		ZArchiver a = startIn(d, "one.gz");
		a.findViewById(R.id.toolAdd).performClick();
		toast(a, R.string.MES_DONT_SUPPORT_EDIT);
		tap(a, "one.txt");
		pick(Menus.ITEM_DEL_FILE_FRM_ARC);
		toast(a, R.string.MES_DONT_SUPPORT_EDIT);
		// The check goes by extension, without regard to case; only the final extension counts, so
		// .tar.gz is refused.
		assertTrue(Actions.isSupportEdit("/x/A.TAR") && Actions.isSupportEdit("b.7z") && !Actions.isSupportEdit("c.tar.gz"));
	}

	/**
	 * Names of one level of the current listing, marked like arc: "/" for a folder, "*" for
	 * encrypted.
	 */
	static List<String> level(String sPath) {
		List<String> l = new ArrayList<String>();
		for (FileInfo f : C2JBridge.GetFileList(sPath))
			l.add(f.Path + (f.Dir ? "/" : "") + (f.Enc ? "*" : ""));
		return l;
	}

	@Test
	public void addedFolderTreeListsByLevelAndDeleteTakesItWhole() throws Exception {
		File d = AppHost.makeFolder();
		new File(d, "sub/x/empty").mkdirs();
		Files.write(new File(d, "sub/x/y.txt").toPath(), "y".getBytes());
		// Builds a listing by hand: folder docs, its file old.txt and the sibling docs.txt, then
		// sorts it.
		C2JBridge.ClearFileList();
		C2JBridge.InputText(0, 2, "docs", 0, 0);
		C2JBridge.InputText(0, 1, "docs/old.txt", 0, 1);
		C2JBridge.InputText(0, 1, "docs.txt", 0, 1);
		C2JBridge.SortFileList();
		// Adds sub and notes.txt from d under /docs/, taking all of sub's tree, with the files
		// marked encrypted.
		C2JBridge.addFileToList(d.getPath(), "/docs/", Arrays.asList("sub", "notes.txt"), true);
		assertEquals(Arrays.asList("notes.txt*", "old.txt", "sub/"), level("/docs"));
		// Deeper levels are listed too; an empty folder shows as a folder entry.
		assertEquals(Arrays.asList("empty/", "y.txt*"), level("/docs/sub/x"));
		// Deleting sub removes its whole tree; old.txt goes too.
		C2JBridge.delFileFrmList("/docs/", Arrays.asList("sub", "old.txt"));
		assertEquals(Arrays.asList("notes.txt*"), level("/docs"));
		// docs.txt, whose name only starts with "docs", is left in place.
		assertEquals(Arrays.asList("docs/", "docs.txt"), level("/"));
	}
}
