/*
 * Shows a list of MenusItem entries in a PopupDlg with the menu animation, centred horizontally on
 * screen. The constructor shows the dialog at once, so the caption and the listener are set
 * afterwards. A tap on an item forwards it to OnMenuSelect and closes the menu, as does pressing
 * the Menu key.
 */
package net.fentarex.gnav.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.fentarex.gnav.R;
import net.fentarex.gnav.gui.MenuAdapter;
import net.fentarex.gnav.gui.MenusItem;

public class MenuDlg implements DialogInterface.OnKeyListener, AdapterView.OnItemClickListener {
	PopupDlg dlg = null;

	public MenuDlg(Context context, List<MenusItem> lsMenus) {
		dlg = new PopupDlg(context);
		dlg.createDialog(R.layout.dlg_menu, R.style.Animations_Menu);

		int iWidth;
		RelativeLayout rlMain = (RelativeLayout) dlg.findViewById(R.id.popup_main);
		// Width is the screen width minus two left paddings in portrait, or the screen height in
		// landscape. The rest is split evenly, for example screen 800×480 in landscape → (800 −
		// 480) / 2 = 160 on each side.
		if (dlg.getOrientation())
			iWidth = dlg.getScreenW() - rlMain.getPaddingLeft() * 2;
		else
			iWidth = dlg.getScreenH();

		int iPadding = (dlg.getScreenW() - iWidth) / 2;
		dlg.setPadding(iPadding, rlMain.getPaddingTop(), iPadding, rlMain.getPaddingBottom());

		MenuAdapter laListAdapter = new MenuAdapter(context);
		laListAdapter.setListItems(lsMenus);
		ListView lv = (ListView) dlg.findViewById(R.id.popup_list);
		lv.setAdapter(laListAdapter);
		lv.setOnItemClickListener(this);

		dlg.show();
		dlg.setOnKeyListener(this);
	}

	/**
	 * Sets the caption text and makes both the caption and its divider visible.
	 */
	public void setCaption(String sCaption) {
		TextView tv = (TextView) dlg.findViewById(R.id.menu_caption);
		View divider = dlg.findViewById(R.id.menu_div);
		tv.setText(sCaption);
		tv.setVisibility(View.VISIBLE);
		divider.setVisibility(View.VISIBLE);
	}

	// onMenuSelect
	public static interface OnMenuSelect {
		public abstract void onMenuSelect(MenusItem selMenu);
	}

	OnMenuSelect onMenuSel = null;

	public void setOnMenuSelect(OnMenuSelect val) {
		onMenuSel = val;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent != null && onMenuSel != null) {
			MenusItem item = (MenusItem) parent.getItemAtPosition(position);
			onMenuSel.onMenuSelect(item);
		}
		// Dismisses on every tap, even when no listener is set.
		dlg.dismiss();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Acting only on ACTION_DOWN closes the menu once per press. Returning true keeps the key
		// from reaching other handlers.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			dlg.dismiss();
			return true;
		}
		return false;
	}
}
