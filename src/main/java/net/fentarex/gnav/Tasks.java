/*
 * Runs one archive or file task on its own thread, in a slot given by the task id that indexes the
 * shared static status arrays. The caller sets sPath, sDir and, for copy or remove, lsFiles before
 * starting the thread. run() marks the slot busy, sets the native code-page option for archive
 * tasks, then calls the native bridge or loops over the files. Progress goes to the service
 * handler, then a MES_STOP_TASK message, whose arg2 is MES_UNSUCESSFUL_END if an exception was
 * thrown.
 */
package net.fentarex.gnav;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fentarex.gnav.tool.FileTool;

import ru.dornezo.zarchiver.arc.C2JBridge;

public class Tasks extends Thread {

	public static final byte TASK_NONE = 0;
	public static final byte TASK_EXTRACT = 1;
	public static final byte TASK_ARCLIST = 2;
	public static final byte TASK_COMPRESS = 3;
	public static final byte TASK_COPYFILE = 4;
	public static final byte TASK_ARCOPENF = 5;
	public static final byte TASK_REMOVE = 6;
	public static final byte TASK_ADD_TO_ARC = 7;
	public static final byte TASK_DEL_FR_ARC = 8;
	public static final byte TASK_REN_IN_ARC = 9;

	/**
	 * Five entries each, so the task id must be 0 to 4.
	 */
	public static byte[] iStatus = new byte[5];
	public static byte[] iType = new byte[5];
	public static String sMes = "";

	private Handler mHandlerService = null;
	private byte mTask = TASK_NONE;
	private int mID = 0;

	public String sPath = ""; // Путь к файлу который необходимо открыть.
	public String sDir = ""; // Папка для сохранения результата.
	public List<String> lsFiles = new ArrayList<String>();

	public Tasks(Handler handler, byte task, int task_id) {
		mHandlerService = handler;
		mTask = task;
		mID = task_id;
	}

	@Override
	public void run() {
		Message mes;
		try {
			Log.d("Tasks", sPath);
			iStatus[mID] = 0;
			iType[mID] = mTask;
			C2JBridge.SetStatus(mID, 0);
			switch (mTask) {
			case TASK_EXTRACT:
			case TASK_ARCLIST:
			case TASK_COMPRESS:
			case TASK_ARCOPENF:
			case TASK_ADD_TO_ARC:
			case TASK_DEL_FR_ARC:
				// option 1: CP866 file name support
				C2JBridge.setoption(1,
						Settings.iArcSupprtCP866 ? 1 : 0);
				break;
			}
			switch (mTask) {
			case TASK_EXTRACT:
			case TASK_ARCOPENF:
				// Output folder is appended to the path after a backslash switch, e.g. "/a.zip"
				// and "/out" give "/a.zip\-o/out".
				C2JBridge.extract(mID, sPath + "\\-o" + sDir, sDir);
				break;
			case TASK_ARCLIST:
				File file = new File(sPath);
				if (file != null) {
					// Resets the held password, records the archive's absolute path and empties
					// the list before listing, so old entries are not mixed in; sorting follows
					// the list call.
					C2JBridge.sPasswordHold = "";
					C2JBridge.fListArchive = file.getAbsolutePath();
					C2JBridge.ClearFileList();
					C2JBridge.list(mID, sPath);
					C2JBridge.SortFileList();
				}
				break;
			case TASK_COMPRESS:
				C2JBridge.compres(mID, sPath, sDir);
				break;
			case TASK_COPYFILE:
			case TASK_REMOVE:
				int i = 0;
				for (String sFile : lsFiles) {
					// Shared static, set before the CMD_SET_TEXT message so the handler can read the
					// current name.
					sMes = sFile;
					mes = mHandlerService.obtainMessage();
					mes.arg1 = mID;
					mes.arg2 = 20;
					mes.what = C2JBridge.CMD_SET_TEXT;
					mHandlerService.sendMessage(mes);
					// Cancellation is checked before each file; once cancelled the loop stops, the
					// rest are skipped and the stop message is still sent.
					if (C2JBridge.GetStatusEx(mID) != C2JBridge.STATUS_CANCEL_PROCESS) {
						switch (mTask) {
						case TASK_COPYFILE:
							FileTool.Copy(sPath + "/" + sFile, sDir);
							break;
						case TASK_REMOVE:
							FileTool.Delete(sPath + "/" + sFile);
							break;
						}
						i++;
						// progress in percent
						mes = mHandlerService.obtainMessage();
						mes.arg1 = mID;
						// Integer percent of files done, e.g. 2 of 3 gives 200 / 3 = 66; inside
						// the loop the list is non-empty, so the divisor is never zero.
						mes.arg2 = i * 100 / lsFiles.size();
						mes.what = C2JBridge.CMD_SET_PROGRESS;
						mHandlerService.sendMessage(mes);
					} else
						break;
				}
				break;
			case TASK_ADD_TO_ARC:
				// The leading "a\" or "d\" selects add or delete for the same update call.
				C2JBridge.update(mID, "a\\" + sPath, sDir);
				break;
			case TASK_DEL_FR_ARC:
				C2JBridge.update(mID, "d\\" + sPath, sDir);
				break;
			}
			// notify the service that the task has finished
			mes = mHandlerService.obtainMessage();
			mes.arg1 = mID;
			mes.what = ZArchiverService.MES_STOP_TASK;
			mHandlerService.sendMessage(mes);
		} catch (Exception e) {
			// the task ends with an error
			mes = mHandlerService.obtainMessage();
			mes.arg1 = mID;
			mes.arg2 = C2JBridge.MES_UNSUCESSFUL_END;
			mes.what = ZArchiverService.MES_STOP_TASK;
			mHandlerService.sendMessage(mes);
		}
		// Runs even after an exception, which frees the slot.
		iType[mID] = TASK_NONE;
	}

}
