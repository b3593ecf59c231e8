/*
 * Calls FileTool's static copy, delete, rename and MD5 helpers directly on temporary folders and
 * checks the results on disk. It also runs a remove Tasks synchronously with a Handler that
 * records each message instead of queueing it. No activity is started here.
 */
package net.fentarex.gnav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.fentarex.gnav.tool.FileTool;

import ru.dornezo.zarchiver.arc.C2JBridge;

/** The rules the file jobs rest on: FileTool's copy, delete, rename and MD5, and the cancel in Tasks. */
@RunWith(RobolectricTestRunner.class)
public class FileRulesTest {
	/**
	 * mkdirs on the parent lets paths such as "tree/deep/y.txt" be written in one call.
	 */
	private static File file(File d, String sName, String s) throws Exception {
		File f = new File(d, sName);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), s.getBytes());
		return f;
	}

	private static String read(File d, String sName) throws Exception {
		return new String(Files.readAllBytes(new File(d, sName).toPath()));
	}

	@Test
	public void copyTakesFilesAndFoldersIntoAFolderOnly() throws Exception {
		File d = Files.createTempDirectory("gnav").toFile();
		File to = new File(d, "to");
		to.mkdir();
		file(d, "a.txt", "aaa");
		file(d, "tree/x.txt", "xx");
		file(d, "tree/deep/y.txt", "y");

		// Copy puts the source, file or whole folder tree, under its own name inside the target
		// folder.
		FileTool.Copy(d + "/a.txt", to.getPath());
		FileTool.Copy(d + "/tree", to.getPath());
		assertEquals("aaa", read(to, "a.txt"));
		assertEquals("xx", read(to, "tree/x.txt"));
		assertEquals("y", read(to, "tree/deep/y.txt"));

		// a folder that is there already is left as it is
		file(d, "tree/new.txt", "n");
		// Copying a folder onto an existing copy leaves the target unchanged, so new.txt is not
		// added.
		FileTool.Copy(d + "/tree", to.getPath());
		assertFalse(new File(to, "tree/new.txt").exists());
		// a target that is a file or missing takes nothing
		FileTool.Copy(d + "/tree", to + "/a.txt");
		FileTool.Copy(d + "/a.txt", d + "/none");
		assertEquals("aaa", read(to, "a.txt"));
		assertFalse(new File(d, "none").exists());
	}

	@Test
	public void deleteTakesWholeTreesAndRenameRefusesAnExistingName() throws Exception {
		File d = Files.createTempDirectory("gnav").toFile();
		file(d, "a.txt", "aaa");
		file(d, "b.txt", "bbb");
		file(d, "tree/deep/y.txt", "y");
		FileTool.Delete(d + "/tree");
		// Rename returns false when the new name exists and leaves b.txt's contents as they were.
		// For a missing source it returns true and creates nothing.
		assertFalse(FileTool.Rename(d.getPath(), "a.txt", "b.txt"));
		assertTrue(FileTool.Rename(d.getPath(), "missing", "c.txt"));
		assertArrayEquals(new String[] {"a.txt", "b.txt"}, sorted(d.list()));
		assertEquals("bbb", read(d, "b.txt"));
		assertTrue(FileTool.Rename(d.getPath(), "a.txt", "c.txt"));
		FileTool.Delete(d + "/b.txt");
		assertArrayEquals(new String[] {"c.txt"}, d.list());
		assertEquals("aaa", read(d, "c.txt"));
	}

	@Test
	public void md5KeepsItsLeadingZero() throws Exception {
		File d = Files.createTempDirectory("gnav").toFile();
		// The expected digest begins with a 0 digit. A hex conversion that drops leading zeros
		// would give 31 characters and fail.
		assertEquals("0e39f3f6373d84e769136923b2a7cef5", FileTool.GetMD5(file(d, "z", "x15")));
	}

	/**
	 * Sorts in place and returns the same array, because File.list gives no fixed order.
	 */
	private static String[] sorted(String[] s) {
		Arrays.sort(s);
		return s;
	}

	/** A cancel left from an earlier task is cleared; one set while the list runs stops it. */
	@Test
	public void removeLoopStopsAtCancelAndStillEnds() throws Exception {
		File d = Files.createTempDirectory("gnav").toFile();
		for (String s : new String[] {"a", "b", "c"})
			file(d, s, s);
		// The status slot for C2JBridge, which also indexes Tasks.iType.
		final int iSlot = 3;
		final List<String> lSeen = new ArrayList<String>();
		// Android routes every send path of a Handler through sendMessageAtTime. Overriding it
		// records each message as "what:sMes" for what 3 and as "what:arg2" otherwise. It returns
		// true without queueing anything.
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message m, long lWhen) {
				lSeen.add(m.what + ":" + (m.what == 3 ? Tasks.sMes : "" + m.arg2));
				// Setting cancel when the message naming b arrives stands in for a user cancelling
				// partway through the list.
				if (m.what == 3 && Tasks.sMes.equals("b"))
					C2JBridge.SetStatus(iSlot, C2JBridge.STATUS_CANCEL_PROCESS);
				return true;
			}
		};
		// A stale cancel set before the task is built. a still being removed shows that it gets
		// cleared.
		C2JBridge.SetStatus(iSlot, C2JBridge.STATUS_CANCEL_PROCESS);
		Tasks t = new Tasks(h, Tasks.TASK_REMOVE, iSlot);
		t.sPath = d.getPath();
		t.lsFiles = Arrays.asList("a", "b", "c");
		// run() is called directly, so the whole list is processed on this thread before the
		// asserts.
		t.run();
		// a is named and deleted, and then 33 is reported as one third done. b is named, the
		// cancel is seen before deleting, and what 10 with arg2 0 ends the task.
		assertEquals(Arrays.asList("3:a", "2:33", "3:b", "10:0"), lSeen);
		assertArrayEquals(new String[] {"b", "c"}, sorted(d.list()));
		// The slot's type returns to TASK_NONE even after a cancel.
		assertEquals(Tasks.TASK_NONE, Tasks.iType[iSlot]);
	}
}
