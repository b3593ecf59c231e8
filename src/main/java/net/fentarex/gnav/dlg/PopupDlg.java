/*
 * Wraps a Dialog in CustomDialogTheme whose layout must contain a RelativeLayout with id
 * popup_main. Callers position their content by setting that root's padding. createDialog must run
 * before the padding, show and lookup methods do anything, and after dismiss they do nothing
 * because the dialog reference is cleared. Touches that reach the root itself rather than a child
 * close the popup. When bMainToolBar is set, the touch point is also forwarded to
 * ZArchiver.mContext.ClickOnPoint.
 */
package net.fentarex.gnav.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.fentarex.gnav.R;
import net.fentarex.gnav.ZArchiver;

public class PopupDlg implements View.OnTouchListener {
	WindowManager mWindowManager = null; // for Screen W/H
	Context mContext = null;
	private Dialog dialog = null;
	private RelativeLayout rlMain = null;
	private int mAnimation = 0;
	public boolean bMainToolBar = false;

	public PopupDlg(Context context) {
		mContext = context;
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	}

	// Screen W/H
	public int getScreenW() {
		return mWindowManager.getDefaultDisplay().getWidth();
	}

	public int getScreenH() {
		return mWindowManager.getDefaultDisplay().getHeight();
	}

	public int getW() {
		return rlMain.getMeasuredWidth();
	}

	public int getH() {
		return rlMain.getMeasuredHeight();
	}

	/**
	 * True for portrait, when width is less than height. A square display counts as landscape.
	 */
	public boolean getOrientation() {
		return (mWindowManager.getDefaultDisplay().getWidth() < mWindowManager.getDefaultDisplay()
				.getHeight());
	}

	// PoupDlg Padding
	public void setPadding(int left, int top, int right, int bottom) {
		if (rlMain != null) {
			rlMain.setPadding(left, top, right, bottom);
		}
	}

	public int getPaddingLeft() {
		return rlMain != null ? rlMain.getPaddingLeft() : 0;
	}

	public int getPaddingRight() {
		return rlMain != null ? rlMain.getPaddingRight() : 0;
	}

	public void setPaddingRight(int value) {
		if (rlMain != null)
			rlMain.setPadding(rlMain.getPaddingLeft(), rlMain.getPaddingTop(), value,
					rlMain.getPaddingBottom());
	}

	public void setPaddingTop(int value) {
		if (rlMain != null)
			rlMain.setPadding(rlMain.getPaddingLeft(), value, rlMain.getPaddingRight(),
					rlMain.getPaddingBottom());
	}

	public int getPaddingTop() {
		return rlMain != null ? rlMain.getPaddingTop() : 0;
	}

	public int getPaddingBottom() {
		return rlMain != null ? rlMain.getPaddingBottom() : 0;
	}

	public void createDialog(int layout, int animation) {
		mAnimation = animation;
		dialog = new Dialog(mContext, R.style.CustomDialogTheme);
		dialog.setContentView(layout);
		rlMain = (RelativeLayout) dialog.findViewById(R.id.popup_main);
		rlMain.setOnTouchListener(this);
	}

	public void setOnKeyListener(DialogInterface.OnKeyListener l) {
		if (dialog != null) dialog.setOnKeyListener(l);
	}

	public View findViewById(int id) {
		if (dialog == null) return null;
		return dialog.findViewById(id);
	}

	public void testShow() {
		if (dialog != null) {
			dialog.show();
			// Measures the root after showing, so getW and getH return non-zero sizes for
			// placement.
			rlMain.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
	}

	public void show() {
		if (dialog != null) {
			// The window animation is applied only here, not in testShow.
			if (mAnimation != 0) dialog.getWindow().setWindowAnimations(mAnimation);
			dialog.show();
		}
	}

	public void hide() {
		if (dialog != null) dialog.hide();
	}

	public void dismiss() {
		if (dialog != null) dialog.dismiss();
		// Cleared so that later show, hide, dismiss and touch calls on this wrapper are skipped.
		dialog = null;
	}

	public ImageView getArrow(boolean bV, boolean bUp) {
		ImageView iv = null;
		if (bV) {
			// VIEW V
			if (bUp) iv = (ImageView) findViewById(R.id.arrow_up);
			else iv = (ImageView) findViewById(R.id.arrow_down);

			iv.setVisibility(View.VISIBLE);
		} else {
			// VIEW H
			iv = (ImageView) findViewById(R.id.arrow_right);
			iv.setVisibility(View.VISIBLE);
		}
		return iv;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;

			try {
				// The event coordinates are relative to the root layout. Any exception from
				// forwarding is ignored so the popup still counts as dismissed.
				if (bMainToolBar && ZArchiver.mContext != null)
					ZArchiver.mContext.ClickOnPoint(event.getX(), event.getY());
			} catch (Exception e) { }
			return true; // Поглащаем
		}

		return false;
	}
}
