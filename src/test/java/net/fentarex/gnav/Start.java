package net.fentarex.gnav;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.fentarex.gnav.view.ExListItem;

/**
 * The start: ZArchiver on the folder given as -Ddir (a new sample folder without it), prints the
 * rows of the list and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		String sDir = System.getProperty("dir", "");
		File d = sDir.length() > 0 ? new File(sDir) : AppHost.makeFolder();
		ZArchiver a = AppHost.start(d.getAbsolutePath(), true).get();
		System.out.println("ZArchiver: " + a.cs.sCurrentPath);
		for (ExListItem i : a.cs.filelist)
			System.out.println("  " + i.getText() + (i.getInfo().length() > 0 ? "  [" + i.getInfo() + "]" : ""));
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		new File("target").mkdirs();
		try (FileOutputStream o = new FileOutputStream("target/screen.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		assertEquals(d.getCanonicalPath(), new File(a.cs.sCurrentPath).getCanonicalPath());
	}
}
