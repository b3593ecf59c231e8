/*
 * Shows the session's FavoList in a PopupDlg anchored to a view. It places the list by rewriting
 * the padding of the popup's full-screen root layout and points an arrow at the anchor. The
 * constructor already shows the dialog so it can measure it. A tap reports a folder to
 * OnFavoriteSelect, a long tap passes the list and position to OnFavoriteLongClick, and either one
 * dismisses the popup.
 */
package net.fentarex.gnav.dlg;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import net.fentarex.gnav.R;
import net.fentarex.gnav.Session;
import net.fentarex.gnav.gui.FavoriteAdapter;
import net.fentarex.gnav.gui.MenusItem;

public class FavoriteDlg implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	PopupDlg dlg = null;

	public FavoriteDlg(Context context, View vParent, View vAnchor, Session currSession) {
		// The same two-element array is reused for both screen-location reads: first the parent's
		// top, then the anchor made relative to that top.
		int[] xy = new int[2];
		vParent.getLocationOnScreen(xy);
		int iTopOffset = xy[1]; // Смещение главного окна относительно верхней границы экрана
		vAnchor.getLocationOnScreen(xy);
		xy[1] -= iTopOffset; // Смещение вершины anchor-а от вверхнего, возможно открытого, dialog-а

		dlg = new PopupDlg(context);
		dlg.createDialog(R.layout.dlg_favorite, 0);
		ListView lv = (ListView) dlg.findViewById(R.id.popup_list);

		FavoriteAdapter laListAdapter = new FavoriteAdapter(context);
		laListAdapter.setListItems(currSession.FavoList);

		lv.setAdapter(laListAdapter);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);

		// testShow shows the dialog and measures the root layout, so getH() in the landscape
		// branch has a real height to compare.
		dlg.testShow();
		int x = 0, y = 0, iWRight = 0, iWBottom = 0;
		RelativeLayout rlMain = (RelativeLayout) dlg.findViewById(R.id.popup_main);
		int iPB = rlMain.getPaddingBottom();
		int iPT = rlMain.getPaddingTop();
		// In portrait the list spans the screen width minus two left paddings, for example 480 −
		// 2×10 = 460. It opens below the anchor when the anchor's top is in the upper half.
		// Otherwise it stays at the top, and its bottom padding becomes the anchor height.
		iWBottom = iPB;
		if (dlg.getOrientation()) {
			// Планшет вертикально, не определил как спрятать arrow-right и определить его размер и координаты
			x = rlMain.getPaddingLeft();
			y = iPT;
			iWRight = dlg.getScreenW() - rlMain.getPaddingLeft() * 2;
			if (xy[1] < dlg.getScreenH() / 2) {
				// Ниже
				y = xy[1] + vAnchor.getHeight();
			} else {
				// Выше
				iWBottom = vAnchor.getHeight();
			}
		} else {
			// Планшет горизонтально
			y = xy[1] + vAnchor.getHeight() / 2;
			// In landscape the list is as wide as the screen height and sits to the left of the
			// anchor. For example, an anchor at x 700 with screen height 480 gives x = 220,
			// centred vertically on the anchor.
			iWRight = dlg.getScreenH();
			x = xy[0] - iWRight;
			if (dlg.getH() > dlg.getScreenH() - rlMain.getPaddingBottom() - iTopOffset) {
				// Диалог не влезет на прежней высоте, надо брать всю высоту диалога
				y = rlMain.getPaddingBottom();
			}
		}
		// If the right edge passes the screen, x shifts left by half the width. It falls back to
		// the left padding if that would go negative. Example: x 300, width 460, screen 480 → 760
		// > 480, and 300 − 230 = 70 ≥ 0, so x = 70.
		if (x + iWRight > dlg.getScreenW()) {
			if (x - iWRight / 2 < 0) {
				x = rlMain.getPaddingLeft(); // Убейте меня - не придумал как смещать назад, чтобы не по центру
			} else {
				x -= iWRight / 2;
			}
		}

		// Right padding takes whatever space is left, so the content between the paddings is
		// exactly iWRight wide.
		rlMain.setPadding(x, y, dlg.getScreenW() - (x + iWRight), iWBottom);

		// The up arrow is used when the anchor is in the upper half of the screen, matching the
		// list opening below it.
		ImageView ivArrow = dlg.getArrow(dlg.getOrientation(), xy[1] < dlg.getScreenH() / 2);
		if (dlg.getOrientation()) {
			// Вертикально
			ivArrow
					.setPadding(xy[0] + vAnchor.getMeasuredWidth() / 2 - rlMain.getPaddingLeft() - 20,
							0, 0, 0);
		} else {
			// Горизонтально
			ivArrow.setPadding(0, xy[1] + vAnchor.getHeight() / 2 - y, 0, 0);
		}
	}

	public ListView getListView() {
		return (ListView) dlg.findViewById(R.id.popup_list);
	}

	public void show() {
		if (dlg != null) dlg.show();
	}

	public void setMainToolbar() {
		if (dlg != null) dlg.bMainToolBar = true;
	}

	// onFavoriteSelect
	public static interface OnFavoriteSelect {
		public void onFavoriteSelect(String sFolder);
	}

	OnFavoriteSelect onFavSel = null;

	public void setOnFavoriteSelect(OnFavoriteSelect val) {
		onFavSel = val;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Falls back to "/" when no adapter view is given. Otherwise the item's mDesc is reported
		// as the folder.
		String sFolder = "/";
		if (parent != null) {
			MenusItem item = (MenusItem) parent.getItemAtPosition(position);
			sFolder = item.mDesc;
		}

		if (onFavSel != null) onFavSel.onFavoriteSelect(sFolder);
		// The popup closes after the callback, whether or not a listener is set.
		dlg.dismiss();
	}

	// onFavoriteLongClick Listener
	public static interface OnFavoriteLongClick {
		public void onFavoriteLongClick(ListView lvFavorite, int position);
	}

	OnFavoriteLongClick onFavLC = null;

	public void setOnFavoriteLongClick(OnFavoriteLongClick val) {
		onFavLC = val;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the long press, so the list does not also deliver a normal click
		// for it.
		if (parent != null) {
			if (onFavLC != null) onFavLC.onFavoriteLongClick((ListView) parent, position);
			dlg.dismiss();
			return true;
		}
		return false;
	}
}
