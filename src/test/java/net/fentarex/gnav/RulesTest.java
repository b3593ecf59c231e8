/*
 * Checks the static archive listing in C2JBridge, favourite parsing in Session and extension
 * typing in ZView. Each listing test rebuilds the shared list before asserting on it. The type
 * test starts AppHost first.
 */
package net.fentarex.gnav;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.fentarex.gnav.gui.MenusItem;
import net.fentarex.gnav.view.ZView;

import ru.dornezo.zarchiver.arc.C2JBridge;
import ru.dornezo.zarchiver.arc.FileInfo;

/** The rules browsing rests on: archive listing order and probes, favourites, types. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Appends "/" to directory entries, so the expected lists show which rows are folders.
	 */
	private static List<String> paths(List<FileInfo> l) {
		List<String> r = new ArrayList<String>();
		for (FileInfo f : l)
			r.add(f.Path + (f.Dir ? "/" : ""));
		return r;
	}

	private static void listing(String... sPaths) {
		C2JBridge.ClearFileList();
		for (String s : sPaths)
			C2JBridge.InputText(0, s.endsWith("/") ? 2 : 1, s.endsWith("/") ? s.substring(0, s.length() - 1) : s, 0, 1);
		C2JBridge.SortFileList();
	}

	@Test
	public void folderSortsBeforeSiblingsAndProbeTakesAllUnderIt() {
		listing("a/b c", "a/b/x", "a/b/", "a/", "a/b/y/z");
		// "/a/b/" and its contents come before "/a/b c", so the sort groups a folder's contents
		// ahead of its siblings.
		assertEquals(Arrays.asList("/a/", "/a/b/", "/a/b/x", "/a/b/y/z", "/a/b c"), paths(C2JBridge.lArchiveFiles));
		// Deleting "b" under "/a/" takes "/a/b/", "/a/b/x" and "/a/b/y/z", but not "/a/b c".
		C2JBridge.delFileFrmList("/a/", Arrays.asList("b"));
		assertEquals(Arrays.asList("/a/", "/a/b c"), paths(C2JBridge.lArchiveFiles));
	}

	@Test
	public void getFileListGivesFirstLevelOnce() {
		listing("top.txt", "d/one.txt", "d/e/two.txt", "d/e/three.txt", "d/e/", "d2/");
		// "d/" appears once, though only files under it were entered.
		assertEquals(Arrays.asList("d/", "d2/", "top.txt"), paths(C2JBridge.GetFileList("")));
		assertEquals(Arrays.asList("e/", "one.txt"), paths(C2JBridge.GetFileList("/d")));
		assertEquals(Arrays.asList("three.txt", "two.txt"), paths(C2JBridge.GetFileList("/d/e/")));
	}

	@Test
	public void favouriteStringsSplitIntoAutomaticAndUsers() {
		// Entries are "[name]path" and end with "|". Automatic ones come first, so index 2 is the
		// first user entry.
		Settings.sAutoFavo = "[Home]/h|[Device]/|";
		Settings.sFavo = "[Music]/m/music|";
		Session s = new Session();
		assertEquals(2, s.iAutoCount);
		assertEquals(3, s.FavoList.size());
		MenusItem m = s.FavoList.get(2);
		assertEquals("Music", m.mText);
		assertEquals("/m/music", m.mDesc);
		assertEquals("/", s.FavoList.get(1).mDesc);
	}

	@Test
	public void typeByExtensionFromTheResources() {
		AppHost.start(System.getProperty("java.io.tmpdir"), true);
		// Matching ignores case, and "zip" with no dot is unknown.
		assertEquals(ZView.FILE_TYPE_ARCHIVE, ZView.getFileType("Backup.ZIP"));
		assertEquals(ZView.FILE_TYPE_APK, ZView.getFileType("app.apk"));
		assertEquals(ZView.FILE_TYPE_PICTURE, ZView.getFileType("a.b.jpg"));
		assertEquals(ZView.FILE_TYPE_UNKNOWN, ZView.getFileType("zip"));
	}
}
