/*
 * Shows the about layout and, when Settings.iGUIBackground is 1, puts the wallpaper behind its
 * scroll view at alpha 160 of 255, making it partly transparent.
 */
package net.fentarex.gnav.dlg;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ScrollView;

import net.fentarex.gnav.R;
import net.fentarex.gnav.Settings;

public class AboutDlg extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_about);

		ScrollView sv = (ScrollView) findViewById(R.id.svAbout);
		if (Settings.iGUIBackground == 1) {
			Drawable wp = getWallpaper();
			wp.setAlpha(160);
			sv.setBackgroundDrawable(wp);
		}
	}

}
