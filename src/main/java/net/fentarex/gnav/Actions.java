/*
 * Turns menu choices into work: file operations and archive commands go to the bound service
 * through ZArchiver.mContext.iService, and dialogs collect names, passwords and confirmations
 * first. The selection is read as names from cs.filelist through the rows in selFiles, which the
 * caller sets before the menu is shown. Extract-to, copy and compress are two-step actions: their
 * sources are stored in the sAct fields, and doViewAction runs them once the user has browsed to a
 * target and pressed the second toolbar row. Adds and deletes inside an archive record their
 * changes in the sEdit fields, so that onArchiveEdited can patch the archive listing when the
 * service reports the end. A RemoteException from the service is swallowed at each call.
 */
package net.fentarex.gnav;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import net.fentarex.gnav.dlg.AboutDlg;
import net.fentarex.gnav.dlg.MenuDlg;
import net.fentarex.gnav.dlg.SettingsDlg;
import net.fentarex.gnav.dlg.ZDialog;
import net.fentarex.gnav.dlg.ZEnterTextDialog;
import net.fentarex.gnav.dlg.ZFileInfoDialog;
import net.fentarex.gnav.dlg.ZFileSelect;
import net.fentarex.gnav.gui.MenusItem;
import net.fentarex.gnav.tool.FileTool;
import net.fentarex.gnav.tool.Tool;
import net.fentarex.gnav.view.ExListItem;
import net.fentarex.gnav.view.ZView;

import ru.dornezo.zarchiver.arc.C2JBridge;

/**
 * Carries out the menu items. Archive work goes to the service as 7-Zip command-line style
 * arguments, separated by backslashes: the archive, then its entries or files, then switches.
 */
public class Actions implements MenuDlg.OnMenuSelect {
	/** Rows of cs.filelist that the menu was opened for. */
	public int[] selFiles = new int[0];
	/** Text of the second toolbar row while cs.iViewAction is set. */
	public int iActionStr = 0;
	/** Favourite that ITEM_FAVORITE_DEL removes. */
	public int iFavoPos = -1;

	/**
	 * Indexed by ZFileSelect.getEncType(); passSwitch adds no -mem switch when that index is
	 * negative.
	 */
	private static final String[] sZipEnc = {"ZipCrypto", "AES128", "AES192", "AES256"};

	/**
	 * Shared with ZArchiver. The list, current path and archive path are read when each action
	 * runs, so selFiles must still match the rows shown.
	 */
	private Session cs = null;
	// the files a pending second-row action works on
	private String sActFolder = "";
	/**
	 * For a source inside an archive, this is the archive path followed by backslash-separated
	 * entries; on disk, it is the full path of the first selected file.
	 */
	private String sActArchive = "";
	private List<String> lActFiles = new ArrayList<String>();
	// the archive edit that waits for the service's end (CMD2 13)
	private boolean bEditAdd = false;
	private boolean bEditEnc = false;
	/**
	 * The folder on disk that the added files came from; only adds read it.
	 */
	private String sEditFsDir = "";
	private String sEditArcPath = "";
	private List<String> lEditFiles = new ArrayList<String>();

	public Actions(Session s) {
		cs = s;
	}

	/** The formats that 7-Zip updates. */
	public static boolean isSupportEdit(String archivePath) {
		// Any other extension, such as "rar", makes the archive read-only here, both for deleting
		// entries and for the add buttons in ZArchiver.
		String sExt = Tool.GetExt(archivePath);
		return sExt.equals("zip") || sExt.equals("7z") || sExt.equals("tar");
	}

	/**
	 * Name of the first selected row; an empty selFiles throws ArrayIndexOutOfBoundsException.
	 */
	private String selName() {
		return cs.filelist.get(selFiles[0]).getText();
	}

	private List<String> selNames() {
		List<String> l = new ArrayList<String>();
		for (int i : selFiles)
			l.add(cs.filelist.get(i).getText());
		return l;
	}

	/**
	 * Each name gets a leading backslash, so the result can follow an archive path directly: ["a",
	 * "b"] gives "\a\b", and an empty list gives "".
	 */
	private static String join(List<String> l) {
		String s = "";
		for (String n : l)
			s += "\\" + n;
		return s;
	}

	/** The folder shown inside the archive: "/" or "/dir/". */
	private String arcFolder() {
		return cs.getInArchivePath() + "/";
	}

	/** The names as entries of the archive, relative to its root. */
	private String arcEntries(List<String> l) {
		String s = "";
		for (String n : l)
			s += "\\" + (arcFolder() + n).substring(1);
		return s;
	}

	private static void toast(int iStr) {
		Toast.makeText(ZArchiver.mContext, iStr, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The dialog shows sText prefilled; ok runs on confirmation and reads the entered text back
	 * from the dialog it is given.
	 */
	private static ZEnterTextDialog askText(int iCaption, int iMes, String sText, ZDialog.OnOk ok) {
		ZEnterTextDialog d = new ZEnterTextDialog(ZArchiver.mContext, iCaption, iMes);
		d.setText(sText);
		d.setOnOk(ok);
		d.Show();
		return d;
	}

	/**
	 * Every confirmation asks the removal question; No only closes the dialog.
	 */
	private static void askYesNo(DialogInterface.OnClickListener yes) {
		new AlertDialog.Builder(ZArchiver.mContext).setMessage(R.string.MES_QUESTION_REMOVE)
				.setPositiveButton(R.string.BTN_YES, yes).setNegativeButton(R.string.BTN_NO, null).show();
	}

	private static void start(Intent in) {
		// An intent that no installed app handles is ignored instead of crashing the menu.
		try {
			ZArchiver.mContext.startActivity(in);
		} catch (Exception e) { }
	}

	/**
	 * Password "pw" with encryption index 3 gives "\-ppw\-mem=AES256"; a negative index gives just
	 * "\-ppw", and an empty password gives "".
	 */
	private static String passSwitch(ZFileSelect fs) {
		String sPass = fs.getPassword();
		if (sPass.length() == 0)
			return "";
		int iEnc = fs.getEncType();
		return "\\-p" + sPass + (iEnc >= 0 ? "\\-mem=" + sZipEnc[iEnc] : "");
	}

	private static void compress(String sArchive, String sFromDir, String sFiles) throws RemoteException {
		// The task is titled with the archive's file name. The argument string is the archive path
		// plus the joined file names, which are taken relative to sFromDir.
		ZArchiver.mContext.iService.Compress(new File(sArchive).getName(), sArchive + sFiles, sFromDir);
	}

	/**
	 * Snapshots the selection now, because the user browses elsewhere before doViewAction runs;
	 * cs.iViewAction marks the pending action and survives in the Session across a rotation.
	 */
	private void startViewAction(int iID, int iStr) {
		sActFolder = cs.sCurrentPath;
		lActFiles = selNames();
		// In an archive, "/s/a.zip" with folder "/dir/" and selection "x" gives "/s/a.zip\dir/x";
		// on disk, "/s" with "x" gives "/s/x".
		sActArchive = cs.isInArchive() ? cs.getArchivePath() + arcEntries(lActFiles) : sActFolder + "/" + selName();
		cs.iViewAction = iID;
		iActionStr = iStr;
		ZArchiver.mContext.showActionBar(iStr);
	}

	/** The second toolbar row's action, in the folder now shown. */
	public void doViewAction() throws RemoteException {
		final ZArchiver a = ZArchiver.mContext;
		int iID = cs.iViewAction;
		// Inside an archive the press does nothing and the action stays pending, because a target
		// must be a folder on disk.
		if (cs.isInArchive())
			return;
		cs.iViewAction = 0;
		a.showActionBar(0);
		switch (iID) {
		case Menus.ITEM_DECOMPRESS:
			// The part before the first backslash is the archive path, whose file name titles the
			// task; the whole string, entries included, says what to extract.
			a.iService.Extract(new File(sActArchive.split("\\\\")[0]).getName(), sActArchive, cs.sCurrentPath);
			break;
		case Menus.ITEM_FILE_COPY:
			a.iService.Copy(sActFolder, cs.sCurrentPath, lActFiles);
			break;
		case Menus.ITEM_COMPRESS:
			// Captured now, since the user may browse elsewhere before confirming the name.
			final String sDir = cs.sCurrentPath;
			// The proposed name is the source folder's name when several files are selected, or
			// the single file's name; Tool.RemoveAllExt trims it before ".zip" is added.
			askText(R.string.CMP_TTL_COMPRESS, R.string.CMP_NAME, Tool.RemoveAllExt(lActFiles.size() > 1
					? new File(sActFolder).getName() : lActFiles.get(0)) + ".zip", new ZDialog.OnOk() {
				public void onOk(ZDialog d) {
					String sName = ((ZEnterTextDialog) d).getText().trim();
					try {
						// A blank name cancels silently.
						if (sName.length() > 0)
							compress(sDir + "/" + sName, sActFolder, join(lActFiles));
					} catch (RemoteException e) { }
				}
			});
			break;
		}
	}

	/** The service ended an edit of the listed archive: the listing follows it. */
	public void onArchiveEdited() {
		// Uses the sEdit fields of the most recent add or delete started from this object.
		if (bEditAdd)
			C2JBridge.addFileToList(sEditFsDir, sEditArcPath, lEditFiles, bEditEnc);
		else
			C2JBridge.delFileFrmList(sEditArcPath, lEditFiles);
	}

	private void fileInfo(final ZArchiver a) {
		// The dialog is filled synchronously, and a folder is sized with FileTool.dirSize on the
		// UI thread.
		final File f = new File(cs.sCurrentPath + "/" + selName());
		final ZFileInfoDialog d = new ZFileInfoDialog(a);
		String sExt = Tool.GetExt(f.getName());
		String sMime = Tool.getMIME(sExt);
		d.setFileName(f.getName(), f.isDirectory() ? a.getString(R.string.FINFO_TYPE_FOLDER)
				: sMime.equals("*/*") ? sExt : sMime);
		d.setSize(f.isDirectory() ? FileTool.dirSize(f) : f.length());
		d.setLastMod(DateFormat.getDateTimeInstance().format(f.lastModified()));
		d.Show();
		// Only files get an MD5. It is computed on a worker thread and posted to hUI, because
		// dialog views must be updated on the UI thread.
		if (f.isFile())
			new Thread() {
				public void run() {
					a.hUI.obtainMessage(Tool.MESSAGE_UPDATE_MD5, new Object[] {d, FileTool.GetMD5(f)}).sendToTarget();
				}
			}.start();
	}

	/**
	 * Asks for a name, proposing the current folder's name plus ".zip", and then for the files.
	 * The archive is written into the current folder, and a blank name or an empty choice does
	 * nothing.
	 */
	private void newArchive(final ZArchiver a) {
		askText(R.string.CMP_TTL_COMPRESS, R.string.CMP_NAME, new File(cs.sCurrentPath).getName() + ".zip", new ZDialog.OnOk() {
			public void onOk(ZDialog d) {
				final String sName = ((ZEnterTextDialog) d).getText().trim();
				if (sName.length() == 0)
					return;
				final String sArchive = cs.sCurrentPath + "/" + sName;
				final ZFileSelect fs = new ZFileSelect(a, R.string.ADD_TTL_FILE, false, true, Tool.GetExt(sName).equals("7z"));
				fs.setPassword(Settings.bHidePassword);
				fs.setOnOk(new ZDialog.OnOk() {
					public void onOk(ZDialog d) {
						String sFiles = fs.getSelectedFiles("\\");
						try {
							if (sFiles.length() > 0)
								compress(sArchive, fs.getDir(), sFiles + passSwitch(fs));
						} catch (RemoteException e) { }
					}
				});
				fs.Show();
			}
		});
	}

	private void addToArchive(final ZArchiver a, final boolean bFolder) {
		final ZFileSelect fs = new ZFileSelect(a, bFolder ? R.string.ADD_TTL_FOLDER : R.string.ADD_TTL_FILE, bFolder, true,
				Tool.GetExt(cs.getArchivePath()).equals("7z"));
		fs.setPassword(Settings.bHidePassword);
		fs.setOnOk(new ZDialog.OnOk() {
			public void onOk(ZDialog d) {
				String sDir = fs.getDir();
				List<String> lFiles = new ArrayList<String>();
				if (bFolder) {
					// In folder mode the chosen directory itself is the single entry, and its
					// parent becomes the base: "/s/music" adds "music" from "/s".
					lFiles.add(new File(sDir).getName());
					sDir = new File(sDir).getParent();
				} else
					for (String s : fs.getSelectedFiles("\\").split("\\\\"))
						if (s.length() > 0)
							lFiles.add(s);
				// A folder at the file-system root has no parent, so sDir is null and nothing is
				// added.
				if (lFiles.isEmpty() || sDir == null)
					return;
				// Recorded before the call so that onArchiveEdited can later put exactly these
				// names into the listing; bEditEnc marks them as encrypted when a password was
				// given.
				bEditAdd = true;
				bEditEnc = fs.getPassword().length() > 0;
				sEditFsDir = sDir;
				sEditArcPath = arcFolder();
				lEditFiles = lFiles;
				try {
					// The target folder inside the archive comes first among the entries:
					// "/s/a.zip\/dir/\x.txt\-ppw" adds x.txt under "/dir/" with password "pw".
					a.iService.AddFiles(new File(cs.getArchivePath()).getName(),
							cs.getArchivePath() + "\\" + arcFolder() + join(lFiles) + passSwitch(fs), sDir);
				} catch (RemoteException e) { }
			}
		});
		fs.Show();
	}

	/**
	 * One dispatcher serves every menu and popup. Items that act on files read selFiles, while
	 * toolbar items such as sorting or the main menu ignore it.
	 */
	public void onMenuSelect(MenusItem item) {
		final ZArchiver a = ZArchiver.mContext;
		try {
			switch (item.iID) {
			case Menus.ITEM_VIEW:
			case Menus.ITEM_OPEN_AS_ARCHIVE:
				a.openArchive(cs.sCurrentPath + "/" + selName());
				break;
			case Menus.ITEM_OPEN:
				if (cs.isInArchive()) {
					// Extracts just that entry into the temp folder. The service ends the task
					// with CMD2 9, and ZArchiver then opens the extracted file.
					String sEntry = (arcFolder() + selName()).substring(1);
					a.iService.ArcOpen(sEntry, cs.getArchivePath() + "\\" + sEntry, Tool.GetTempDir());
				} else
					Tool.OpenFile(cs.sCurrentPath + "/" + selName());
				break;
			case Menus.ITEM_DECOMPRESS:
				startViewAction(item.iID, R.string.TOOL_EXTRACT_TO);
				break;
			case Menus.ITEM_DECOMPRESS_TO_CUR:
				a.iService.Extract(selName(), cs.sCurrentPath + "/" + selName(), cs.sCurrentPath);
				break;
			case Menus.ITEM_DECOMPRESS_TO_NAM:
				String sDir = cs.sCurrentPath + "/" + Tool.RemoveAllExt(selName());
				// Extracts into a new folder beside the archive, named by Tool.RemoveAllExt from
				// the archive's name.
				FileTool.mkDir(sDir);
				a.iService.Extract(selName(), cs.sCurrentPath + "/" + selName(), sDir);
				break;
			case Menus.ITEM_COMPRESS:
				startViewAction(item.iID, R.string.TOOL_CREATE_ARCHIVE);
				break;
			case Menus.ITEM_COMPRESS_ZIP:
			case Menus.ITEM_COMPRESS_7Z:
				// The item's description is the archive name pattern: each "*" becomes the first
				// selected name with Tool.RemoveExt applied, and every selected name is packed.
				compress(cs.sCurrentPath + "/" + item.mDesc.replace("*", Tool.RemoveExt(selName())), cs.sCurrentPath,
						join(selNames()));
				break;
			case Menus.ITEM_SHARE:
				Tool.SendFile(cs.sCurrentPath + "/" + selName());
				break;
			case Menus.ITEM_FILE_INFO:
				fileInfo(a);
				break;
			case Menus.ITEM_FILE_REMOVE:
				// Copied before the question, so a refresh while the dialog is open cannot change
				// what gets removed.
				final String sFolder = cs.sCurrentPath;
				final List<String> lFiles = selNames();
				askYesNo(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							a.iService.Remove(sFolder, lFiles);
						} catch (RemoteException e) { }
					}
				});
				break;
			case Menus.ITEM_FILE_COPY:
				startViewAction(item.iID, R.string.TOOL_PAST_TO);
				break;
			case Menus.ITEM_DEL_FILE_FRM_ARC:
				if (!isSupportEdit(cs.getArchivePath())) {
					toast(R.string.MES_DONT_SUPPORT_EDIT);
					break;
				}
				// Captured before the question. The sEdit fields are only set once the user
				// agrees, so answering No leaves a pending edit's record untouched.
				final List<String> lEntries = selNames();
				final String sArcFolder = arcFolder();
				final String sParam = cs.getArchivePath() + arcEntries(lEntries);
				askYesNo(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						bEditAdd = false;
						sEditArcPath = sArcFolder;
						lEditFiles = lEntries;
						try {
							a.iService.DelFiles(new File(cs.getArchivePath()).getName(), sParam, cs.getArchivePath());
						} catch (RemoteException e) { }
					}
				});
				break;
			case Menus.ITEM_FAVORITE_ADD:
				final String sPath = cs.sCurrentPath + "/" + selName();
				askText(R.string.ADDF_TTL_ADD_FAVORITE, R.string.ADDF_ENTER_FAVORITE_NAME, selName(), new ZDialog.OnOk() {
					public void onOk(ZDialog d) {
						// Appends "[title]path|"; any "]" is stripped from the title because that
						// character ends the title field.
						Settings.sFavo += "[" + ((ZEnterTextDialog) d).getText().replace("]", "") + "]" + sPath + "|";
						Settings.Save(a, "sFavo", Settings.sFavo);
						cs.buildFaveList();
					}
				});
				break;
			case Menus.ITEM_FAVORITE_DEL:
				String sFavo = "";
				// Rebuilds sFavo from the list, skipping the first cs.iAutoCount entries (the
				// automatic ones) and the entry at iFavoPos, which ZArchiver sets on a long click.
				for (int i = cs.iAutoCount; i < cs.FavoList.size(); i++)
					if (i != iFavoPos)
						sFavo += "[" + cs.FavoList.get(i).mText + "]" + cs.FavoList.get(i).mDesc + "|";
				Settings.sFavo = sFavo;
				Settings.Save(a, "sFavo", sFavo);
				cs.buildFaveList();
				break;
			case Menus.ITEM_FILE_RENAME:
				final String sOld = selName();
				askText(R.string.MENU_RENAME, R.string.REN_ENTER_NEW_NAME, sOld, new ZDialog.OnOk() {
					public void onOk(ZDialog d) {
						// The rename runs on the UI thread, and the list is then reloaded to show
						// the new name.
						FileTool.Rename(cs.sCurrentPath, sOld, ((ZEnterTextDialog) d).getText());
						ZArchiver.mContext.Refresh();
					}
				});
				break;
			case Menus.ITEM_NEW_FOLDER:
				askText(R.string.NF_TTL_NEW_FOLDER, R.string.NF_ENTER_FOLDER_NAME, "", new ZDialog.OnOk() {
					public void onOk(ZDialog d) {
						FileTool.mkDir(cs.sCurrentPath + "/" + ((ZEnterTextDialog) d).getText());
						ZArchiver.mContext.Refresh();
					}
				});
				break;
			case Menus.ITEM_NEW_ARCHIVE:
				newArchive(a);
				break;
			case Menus.ITEM_ADD_FILE:
			case Menus.ITEM_ADD_FOLDER:
				addToArchive(a, item.iID == Menus.ITEM_ADD_FOLDER);
				break;
			case Menus.ITEM_SORT_BY_NAME:
			case Menus.ITEM_SORT_BY_TYPE:
			case Menus.ITEM_SORT_BY_SIZE:
			case Menus.ITEM_SORT_BY_DATE:
				// Relies on the four sort IDs being consecutive from ITEM_SORT_BY_NAME, which
				// gives types 0 to 3. The value is saved as text because Settings parses its
				// numbers from strings.
				ZView.iSortType = (byte) (item.iID - Menus.ITEM_SORT_BY_NAME);
				ExListItem.iSortType = ZView.iSortType;
				Settings.Save(a, "iSortType", "" + ZView.iSortType);
				a.Refresh();
				break;
			case Menus.ITEM_MULTISELECT:
				cs.bMultiSelectMode = !cs.bMultiSelectMode;
				break;
			case Menus.ITEM_SELECT_ALL:
				a.adapter.selectAll();
				break;
			case Menus.ITEM_SELECT_CLR:
				a.adapter.selectClear();
				break;
			case Menus.ITEM_SELECT_INV:
				a.adapter.selectInvert();
				break;
			case Menus.ITEM_SETTINGS_M:
				start(new Intent(a, SettingsDlg.class));
				break;
			case Menus.ITEM_ABOUT:
				start(new Intent(a, AboutDlg.class));
				break;
			case Menus.ITEM_SEND_MAIL:
				// Opens a mail composer with only the subject filled in.
				start(new Intent(Intent.ACTION_SEND).setType("message/rfc822")
						.putExtra(Intent.EXTRA_SUBJECT, a.getString(R.string.app_name)));
				break;
			case Menus.ITEM_GO_MARKET:
				start(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + a.getPackageName())));
				break;
			case Menus.ITEM_DONATE:
				new AlertDialog.Builder(a).setTitle(R.string.DNT_TTL_DONATE)
						.setView(a.getLayoutInflater().inflate(R.layout.dlg_donate, null))
						.setPositiveButton(R.string.BTN_OK, null).show();
				break;
			case Menus.ITEM_EXIT_M:
				a.Exit();
				break;
			}
		} catch (RemoteException e) { }
	}
}
