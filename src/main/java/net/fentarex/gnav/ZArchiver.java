/*
 * Main activity: it lists folders and archive contents, and turns taps, long presses, toolbar
 * buttons and keys into calls on the Session's views and on cs.action. It binds to
 * ZArchiverService to send commands and registers for the service's "ZArchiverService" broadcasts.
 * onServiceMessage turns those broadcasts into progress, password and busy dialogs and into list
 * refreshes. The static mContext lets dialogs and Actions reach the live instance and is replaced
 * in every onCreate. The Session, its dialogs and any pending second-row action carry over a
 * rotation through onRetainNonConfigurationInstance.
 */
package net.fentarex.gnav;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fentarex.gnav.dlg.FavoriteDlg;
import net.fentarex.gnav.dlg.MenuDlg;
import net.fentarex.gnav.dlg.QActionDlg;
import net.fentarex.gnav.dlg.ZDialog;
import net.fentarex.gnav.dlg.ZEnterTextDialog;
import net.fentarex.gnav.dlg.ZFileInfoDialog;
import net.fentarex.gnav.dlg.ZProcDialog;
import net.fentarex.gnav.dlg.ZProgDialog;
import net.fentarex.gnav.dlg.ZSelectThemeDialog;
import net.fentarex.gnav.gui.ExListAdapter;
import net.fentarex.gnav.gui.MenusItem;
import net.fentarex.gnav.tool.Tool;
import net.fentarex.gnav.view.ZView;

import ru.dornezo.zarchiver.arc.C2JBridge;

/**
 * The main screen: the file list, its caption and the toolbar. Browsing goes through the views of
 * the Session: Views[0] shows the file menus, Views[1] lists inside archives, Views[2] the file
 * system. The Session is kept across a rotation, and so are its dialogs.
 */
public class ZArchiver extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, View.OnClickListener {
	public static ZArchiver mContext = null;
	public Session cs = null;
	/**
	 * Null until onServiceConnected runs, and null again after a disconnect.
	 */
	public ZArchiverServiceConnect iService = null;
	public ExListAdapter adapter = null;

	// in the order of ZSelectThemeDialog's icons
	private static final int[] iToolIds = {R.id.toolBookmarks, R.id.toolUp, R.id.toolSelect, R.id.toolSort,
			R.id.toolAdd, R.id.toolHelp, R.id.toolExit};
	/**
	 * Row 0 holds the icons for theme 0 and row 1 those for any other theme. The first seven match
	 * iToolIds; indexes 7 and 8 are the second row's action and cancel images.
	 */
	private static final int[][] iToolImg = {
			{R.drawable.tool_bookmarks, R.drawable.tool_folder_upload, R.drawable.tool_select, R.drawable.tool_sort,
					R.drawable.tool_add, R.drawable.tool_help, R.drawable.tool_exit, R.drawable.tool_to, R.drawable.tool_cancel},
			{R.drawable.tool_bookmarks_2, R.drawable.tool_folder_upload_2, R.drawable.tool_select_2, R.drawable.tool_sort_2,
					R.drawable.tool_add_2, R.drawable.tool_help_2, R.drawable.tool_exit_2, R.drawable.tool_to_2, R.drawable.tool_cancel_2}};

	private ListView lvFiles = null;
	private TextView tvCaption = null;
	private LinearLayout llToolbar = null;
	/**
	 * Set by the first Back press that cannot go up. Any successful Open clears it, so exiting
	 * takes two Back presses in a row.
	 */
	private boolean bExitOnBack = false;

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			iService = ZArchiverServiceConnect.Stub.asInterface(service);
			try {
				// Reports the screen as present to the service; Exit sends false.
				iService.GUIStatus(true);
			} catch (RemoteException e) { }
		}

		public void onServiceDisconnected(ComponentName name) {
			iService = null;
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent in) {
			onServiceMessage(in);
		}
	};

	private ZDialog.OnCancel cancelTask = new ZDialog.OnCancel() {
		public void onCancel(ZDialog d) {
			// Cancelling any task dialog sets that task's status through C2JBridge, identified by
			// the dialog's task ID.
			C2JBridge.SetStatus(d.getTaskID(), C2JBridge.STATUS_CANCEL_PROCESS);
		}
	};

	public final Handler hUI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// MD5 results from the worker thread in Actions arrive here, so the dialog is updated
			// on the UI thread.
			if (msg.what == Tool.MESSAGE_UPDATE_MD5) {
				Object[] o = (Object[]) msg.obj;
				((ZFileInfoDialog) o[0]).setMD5((String) o[1]);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Settings must be loaded before the toolbar and the list are built, because both read
		// them.
		Settings.Load(this);
		Tool.LoagFileSize(this);
		ExListAdapter.loadIconByName(this);
		Resources r = getResources();
		ZView.ssExtAcrobat = r.getStringArray(R.array.fs_acrobat_ext);
		ZView.ssExtApk = r.getStringArray(R.array.fs_apk_ext);
		ZView.ssExtArchive = r.getStringArray(R.array.fs_archive_ext);
		ZView.ssExtAudio = r.getStringArray(R.array.fs_audio_ext);
		ZView.ssExtExcel = r.getStringArray(R.array.fs_excel_ext);
		ZView.ssExtPicture = r.getStringArray(R.array.fs_picture_ext);
		ZView.ssExtPowerpoint = r.getStringArray(R.array.fs_powerpoint_ext);
		ZView.ssExtText = r.getStringArray(R.array.fs_text_ext);
		ZView.ssExtWeb = r.getStringArray(R.array.fs_web_ext);
		ZView.ssExtWord = r.getStringArray(R.array.fs_word_ext);

		// Non-null after a configuration change, carrying the old Session; a fresh start makes a
		// new one.
		cs = (Session) getLastNonConfigurationInstance();
		boolean bNew = cs == null;
		if (bNew)
			cs = new Session();

		// Binding is asynchronous, so iService may still be null while the rest of onCreate runs.
		bindService(new Intent(this, ZArchiverService.class), mConnection, BIND_AUTO_CREATE);
		registerReceiver(mReceiver, new IntentFilter("ZArchiverService"));

		setContentView(R.layout.main);
		tvCaption = (TextView) findViewById(R.id.tvCaption);
		llToolbar = (LinearLayout) findViewById(R.id.llToolbarDownContent);
		lvFiles = (ListView) findViewById(android.R.id.list);
		adapter = new ExListAdapter(this);
		lvFiles.setAdapter(adapter);
		lvFiles.setOnItemClickListener(this);
		lvFiles.setOnItemLongClickListener(this);
		findViewById(R.id.toolAction).setOnClickListener(this);
		findViewById(R.id.toolCancel).setOnClickListener(this);
		buildToolbar();
		// Restores the second toolbar row when a two-step action was pending before a rotation.
		showActionBar(cs.iViewAction != 0 ? cs.action.iActionStr : 0);

		if (bNew) {
			Open(ZView.VIEW_UPDATE);
			// A fresh start lists the Session's starting path and, when no icon theme was ever
			// saved, asks for one.
			if (!Settings.getPref(this).contains("iIconTheme"))
				selectTheme();
		} else {
			updateList(-1);
			// The list already sits in cs.filelist. A copy of Dialogs is iterated, so changes to
			// cs.Dialogs during ReShow cannot break the loop.
			for (ZDialog d : new ArrayList<ZDialog>(cs.Dialogs))
				d.ReShow(this);
		}
		// The starting intent is handled too, so a tap on a notification that launched the
		// activity still opens its dialog.
		handleIntent(getIntent());
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return cs;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Settings.bUpSetting) {
			Settings.bUpSetting = false;
			Settings.Load(this);
			ExListAdapter.loadIconByName(this);
			adapter.changeImageLoadStatus();
			lvFiles.setAdapter(adapter);
			cs.buildFaveList();
			buildToolbar();
			Refresh();
		}
	}

	@Override
	protected void onDestroy() {
		// Hides the dialogs before the window goes, and releases the receiver and the binding made
		// in onCreate.
		for (ZDialog d : new ArrayList<ZDialog>(cs.Dialogs))
			d.Hide();
		unregisterReceiver(mReceiver);
		unbindService(mConnection);
		super.onDestroy();
	}

	// the notification's intents: CMD 11 shows a task's progress, CMD 12 asks its password
	private void handleIntent(Intent in) {
		int iPID = in.getIntExtra("pID", 0);
		if (in.getIntExtra("CMD", 0) == 11)
			showProgress(iPID, in.getIntExtra("tType", 0));
		else if (in.getIntExtra("CMD", 0) == 12)
			askPassword(iPID);
	}

	private void selectTheme() {
		final ZSelectThemeDialog d = new ZSelectThemeDialog(this);
		d.setOnOk(new ZDialog.OnOk() {
			public void onOk(ZDialog z) {
				Settings.iIconTheme = d.getThemeID();
				Settings.Save(ZArchiver.this, "iIconTheme", "" + Settings.iIconTheme);
				mContext.buildToolbar();
			}
		});
		d.Show();
	}

	private void buildToolbar() {
		// Every theme other than 0 uses the second icon row.
		int iTheme = Settings.iIconTheme == 0 ? 0 : 1;
		llToolbar.removeAllViews();
		for (int i = 0; i < iToolIds.length; i++) {
			ImageView iv = (ImageView) getLayoutInflater().inflate(R.layout.item_toolbar, llToolbar, false);
			iv.setId(iToolIds[i]);
			iv.setImageResource(iToolImg[iTheme][i]);
			// Each button has zero width and weight 1, so the seven share the row evenly; the
			// height is the configured toolbar size in pixels.
			iv.setLayoutParams(new LinearLayout.LayoutParams(0, Settings.iFMToolBarSize, 1));
			iv.setOnClickListener(this);
			llToolbar.addView(iv);
		}
		((ImageView) findViewById(R.id.toolAction_img)).setImageResource(iToolImg[iTheme][7]);
		((ImageView) findViewById(R.id.toolCancel)).setImageResource(iToolImg[iTheme][8]);
	}

	/** Shows the second toolbar row with the given text, or hides it for 0. */
	public void showActionBar(int iStr) {
		findViewById(R.id.llToolbarDown2).setVisibility(iStr != 0 ? View.VISIBLE : View.GONE);
		if (iStr != 0)
			((TextView) findViewById(R.id.toolAction_text)).setText(iStr);
	}

	private void updateList(int iTop) {
		tvCaption.setText(cs.sCurrentPath);
		adapter.setListItemsWithPath(cs.filelist, cs.sCurrentPath);
		adapter.notifyDataSetChanged();
		// A negative or zero top index scrolls to the first row.
		lvFiles.setSelection(iTop > 0 ? iTop : 0);
	}

	/**
	 * Opens row iFile of the list, or lists the current path (ZView.VIEW_UPDATE) or its parent
	 * (ZView.VIEW_UP_FOLDER). Returns false when nothing changed.
	 */
	public boolean Open(int iFile) {
		// Views[0] gets the first try and returns true when it handles the row itself; otherwise
		// only folder rows, or the update and up-folder codes, go on to the archive or disk view.
		if (cs.Views.get(0).Open(this, cs.sCurrentPath, iFile, cs.filelist))
			return true;
		if (iFile >= 0 && !cs.filelist.get(iFile).isFolder())
			return false;
		ZView v = cs.Views.get(cs.isInArchive() ? 1 : 2);
		if (!v.Open(this, cs.sCurrentPath, iFile, cs.filelist)) {
			if (!cs.isInArchive())
				return false;
			// left the archive: its folder is listed with the archive's row in sight
			v = cs.Views.get(2);
			if (!v.Open(this, cs.Views.get(1).GetCurrentPath(), ZView.VIEW_UPDATE, cs.filelist))
				return false;
		}
		// sCurrentPath moves only after a successful listing, and any such move resets the
		// two-press exit.
		cs.sCurrentPath = v.GetCurrentPath();
		bExitOnBack = false;
		updateList(v.GetTopItem());
		return true;
	}

	public void Refresh() {
		Open(ZView.VIEW_UPDATE);
	}

	public void openArchive(String sArchive) {
		cs.sCurrentPath = sArchive + "||";
		Refresh();
	}

	public void Exit() {
		try {
			if (iService != null)
				iService.GUIStatus(false);
		} catch (RemoteException e) { }
		// Removes the files that ITEM_OPEN extracted for viewing.
		Tool.ClearTempDir();
		finish();
	}

	/**
	 * Matches both the task and the dialog kind, so one task can show a progress dialog and a
	 * password dialog at the same time.
	 */
	private ZDialog findDialog(int iPID, int iType) {
		for (ZDialog d : cs.Dialogs)
			if (d.getTaskID() == iPID && d.getType() == iType)
				return d;
		return null;
	}

	private void showProgress(int iPID, int iType) {
		// A repeated start message or notification tap does not stack a second progress dialog.
		if (findDialog(iPID, ZDialog.DLG_PROGRESS) != null)
			return;
		// Any unlisted task type falls back to the extraction message.
		int iStr = iType == Tasks.TASK_COMPRESS ? R.string.MES_COMPRESS_FILE_PROCESS
				: iType == Tasks.TASK_COPYFILE ? R.string.MES_COPY_FILE
				: iType == Tasks.TASK_REMOVE ? R.string.MES_REMOVE_FILE
				: iType == Tasks.TASK_ADD_TO_ARC ? R.string.MES_ADD_TO_ARCHIVE
				: iType == Tasks.TASK_DEL_FR_ARC ? R.string.MES_DEL_FROM_ARCHIVE : R.string.MES_DECOMPRESS_FILE_PROCESS;
		ZProgDialog d = new ZProgDialog(this, iStr);
		d.setTaskID(iPID);
		d.setOnCancel(cancelTask);
		d.Show();
	}

	private void askPassword(final int iPID) {
		if (findDialog(iPID, ZDialog.DLG_ENTER_TEXT) != null)
			return;
		ZEnterTextDialog d = new ZEnterTextDialog(this, R.string.PWD_TTL_PASSWORD, R.string.PWD_ENTER_PASSWORD);
		d.setTaskID(iPID);
		d.setPassword(Settings.bHidePassword);
		d.setOnOk(new ZDialog.OnOk() {
			public void onOk(ZDialog z) {
				// The password goes to the native side under the task ID before the service is
				// told to continue.
				C2JBridge.SetPassword(iPID, ((ZEnterTextDialog) z).getText());
				try {
					mContext.iService.pwdEntered(iPID);
				} catch (RemoteException e) { }
			}
		});
		d.setOnCancel(cancelTask);
		d.Show();
	}

	private void closeTaskDialogs(int iPID) {
		for (ZDialog d : new ArrayList<ZDialog>(cs.Dialogs))
			if (d.getTaskID() == iPID)
				d.Close();
	}

	/** The service's "ZArchiverService" broadcasts. */
	private void onServiceMessage(Intent in) {
		// pID defaults to -1, so a broadcast without it matches no dialog.
		int iPID = in.getIntExtra("pID", -1);
		int iCMD2 = in.getIntExtra("CMD2", 0);
		ZDialog d = findDialog(iPID, ZDialog.DLG_PROGRESS);
		// CMD codes: 1 starts a task, 2 ends it, 3 and 4 update the text and percent, 5 asks for a
		// password, 6 shows a busy dialog, and 7 reports a failure.
		switch (in.getIntExtra("CMD", 0)) {
		case 1:
			showProgress(iPID, in.getIntExtra("tType", 0));
			break;
		case 2:
			closeTaskDialogs(iPID);
			// CMD2 8 refreshes the list; 13 first patches the archive listing with Actions'
			// recorded edit; 9 opens the file named in exInf from the temp folder.
			if (iCMD2 == 8)
				Refresh();
			else if (iCMD2 == 13) {
				cs.action.onArchiveEdited();
				Refresh();
			} else if (iCMD2 == 9)
				Tool.OpenFile(Tool.GetTempDir() + "/" + in.getStringExtra("exInf"));
			break;
		case 3:
			if (d != null)
				((ZProgDialog) d).setText(in.getStringExtra("tMes"));
			break;
		case 4:
			if (d != null)
				((ZProgDialog) d).setProgress(in.getIntExtra("tProc", 0));
			break;
		case 5:
			askPassword(iPID);
			break;
		case 6:
			ZProcDialog p = new ZProcDialog(this);
			p.setTaskID(iPID);
			p.setOnCancel(cancelTask);
			p.Show();
			break;
		case 7:
			closeTaskDialogs(iPID);
			if (iCMD2 != 8 && cs.isInArchive()) {
				// the listing failed: back to the archive's folder
				File f = new File(cs.getArchivePath());
				ZView.setNameFirst(f.getName());
				cs.sCurrentPath = f.getParent();
			}
			Refresh();
			break;
		}
	}

	private List<MenusItem> menuItems(int... iItems) {
		List<MenusItem> l = new ArrayList<MenusItem>();
		Menus m = new Menus(this);
		for (int i : iItems)
			m.addItem(l, i);
		return l;
	}

	private void showQAction(View v, int... iItems) {
		// The popup is anchored to the pressed toolbar button, and its choices go to cs.action.
		QActionDlg d = new QActionDlg(this, lvFiles.getRootView(), v, menuItems(iItems));
		d.setMainToolbar();
		d.setOnMenuSelect(cs.action);
		d.show();
	}

	private MenuDlg showMenu(String sCaption, int... iItems) {
		MenuDlg d = new MenuDlg(this, menuItems(iItems));
		if (sCaption != null)
			d.setCaption(sCaption);
		d.setOnMenuSelect(cs.action);
		return d;
	}

	private void showFavorites(View v) {
		FavoriteDlg d = new FavoriteDlg(this, lvFiles.getRootView(), v, cs);
		d.setMainToolbar();
		d.setOnFavoriteSelect(new FavoriteDlg.OnFavoriteSelect() {
			public void onFavoriteSelect(String sFolder) {
				String sOld = cs.sCurrentPath;
				cs.sCurrentPath = sFolder;
				// A favourite that cannot be listed leaves the previous path in place.
				if (!Open(ZView.VIEW_UPDATE))
					cs.sCurrentPath = sOld;
			}
		});
		d.setOnFavoriteLongClick(new FavoriteDlg.OnFavoriteLongClick() {
			public void onFavoriteLongClick(ListView lvFavorite, int position) {
				// the automatic entries can't be deleted
				if (position < cs.iAutoCount)
					return;
				cs.action.iFavoPos = position;
				showMenu(cs.FavoList.get(position).mText, Menus.ITEM_FAVORITE_DEL);
			}
		});
		d.show();
	}

	private void showMainMenu() {
		showMenu(null, Menus.ITEM_SETTINGS_M, Menus.ITEM_ABOUT, Menus.ITEM_SEND_MAIL, Menus.ITEM_GO_MARKET,
				Menus.ITEM_DONATE, Menus.ITEM_EXIT_M);
	}

	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.toolBookmarks:
				showFavorites(v);
				break;
			case R.id.toolUp:
				Open(ZView.VIEW_UP_FOLDER);
				break;
			case R.id.toolSelect:
				showQAction(v, Menus.ITEM_MULTISELECT, Menus.ITEM_SELECT_ALL, Menus.ITEM_SELECT_CLR, Menus.ITEM_SELECT_INV);
				break;
			case R.id.toolSort:
				showQAction(v, Menus.ITEM_SORT_BY_NAME, Menus.ITEM_SORT_BY_TYPE, Menus.ITEM_SORT_BY_SIZE,
						Menus.ITEM_SORT_BY_DATE);
				break;
			case R.id.toolAdd:
				if (!cs.isInArchive())
					showQAction(v, Menus.ITEM_NEW_FOLDER, Menus.ITEM_NEW_ARCHIVE);
				else if (Actions.isSupportEdit(cs.getArchivePath()))
					showQAction(v, Menus.ITEM_ADD_FILE, Menus.ITEM_ADD_FOLDER);
				else
					Toast.makeText(this, R.string.MES_DONT_SUPPORT_EDIT, Toast.LENGTH_SHORT).show();
				break;
			case R.id.toolHelp:
				showMainMenu();
				break;
			case R.id.toolExit:
				Exit();
				break;
			case R.id.toolAction:
				cs.action.doViewAction();
				break;
			case R.id.toolCancel:
				cs.iViewAction = 0;
				showActionBar(0);
				break;
			}
		} catch (RemoteException e) { }
	}

	/** A touch outside a toolbar popup clicks the toolbar button under that point. */
	public void ClickOnPoint(float x, float y) {
		// x and y are screen coordinates, compared with each button's on-screen bounds; a point
		// outside every button does nothing.
		int[] xy = new int[2];
		for (int i = 0; i < llToolbar.getChildCount(); i++) {
			View v = llToolbar.getChildAt(i);
			v.getLocationOnScreen(xy);
			if (x >= xy[0] && x < xy[0] + v.getWidth() && y >= xy[1] && y < xy[1] + v.getHeight()) {
				v.performClick();
				return;
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In multiselect mode a tap toggles the row. With rows already selected, a tap opens the
		// file menu for the whole selection; otherwise the row itself opens.
		if (cs.bMultiSelectMode)
			adapter.changeSelect(position);
		else if (adapter.getSelectCount() > 0)
			cs.Views.get(0).MultiOpen(this, cs.sCurrentPath, adapter.getSelectItems(), cs.filelist);
		else
			Open(position);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press acts on the selection when there is one, else on the pressed row. It is
		// refused inside archives and when the first row is not selectable.
		int[] iSel = adapter.getSelectCount() > 0 ? adapter.getSelectItems() : new int[] {position};
		if (cs.isInArchive() || !cs.filelist.get(iSel[0]).isSelectable())
			return false;
		return cs.Views.get(0).Open2(this, cs.sCurrentPath, iSel, cs.filelist);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMainMenu();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes up one level; at the top, the first press warns and a second press in a
			// row exits.
			if (!Open(ZView.VIEW_UP_FOLDER)) {
				if (bExitOnBack)
					Exit();
				else {
					bExitOnBack = true;
					Toast.makeText(this, R.string.MES_PRESS_BACK_FOR_EXIT, Toast.LENGTH_SHORT).show();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
