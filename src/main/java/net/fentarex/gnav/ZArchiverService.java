/*
 * Runs up to five archive and file jobs at once in a bound Android service, each in a numbered
 * slot. Binder methods claim a slot with getFreeTaskID, record a display name, set up a Tasks
 * worker that is given HandlerService, broadcast a start command, post a progress notification and
 * start the worker. HandlerService, which onCreate also registers with C2JBridge, receives reports
 * by slot. It updates the per-slot arrays, rebroadcasts while a GUI is attached, shows toasts and
 * notifications, and frees the slot when a task ends. Progress notifications use id 60 plus the
 * slot and prompts use 70 plus the slot, so the two ranges never overlap for slots 0 to 4.
 */
package net.fentarex.gnav;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.dornezo.zarchiver.arc.C2JBridge;

public class ZArchiverService extends Service
{
	/**
	 * Sizes every per-slot array and bounds the notification ids to 60–64 and 70–74.
	 */
	public static final int MAX_TASK_COUNT = 5;
	/**
	 * Handled like C2JBridge.CMD_END_TASK, except that it is ignored once the slot is already
	 * free.
	 */
	public static final byte MES_STOP_TASK = 10;
	/**
	 * Set in onCreate and cleared in onDestroy. The binder methods read strings through it, and
	 * stopService calls stopSelf through it.
	 */
	public static Service _this = null;

	/**
	 * Zero marks a free slot; any other value is the Tasks type constant of the job in that slot.
	 * The arrays below are indexed by the same slot id.
	 */
	private int[] tasks = new int[MAX_TASK_COUNT];
	private String[] tName  = new String[MAX_TASK_COUNT];
	private String[] tMes  = new String[MAX_TASK_COUNT];
	private int[] tProc  = new int[MAX_TASK_COUNT];
	private boolean[] tWrongPass  = new boolean[MAX_TASK_COUNT];
	/**
	 * While true, state changes are broadcast and toasts are short. While false, nothing is
	 * broadcast and toasts use the long duration.
	 */
	private boolean iGUIStatus = true;
	private NotificationManager mNotifi = null;
	/**
	 * Keyed by the boxed slot id and holding that slot's progress notification, so upProgress can
	 * change its bar and post it again. Entries are replaced on the next show for the slot, never
	 * removed.
	 */
	private Map<Object,Notification> mNotification = new HashMap<Object,Notification>();
		
	/**
	 * Claims the first free slot for the given task type and clears its wrong-password flag. If
	 * all five slots are busy, it writes nothing and throws, so no task starts.
	 */
	public int getFreeTaskID(int task) throws RemoteException {
		int id = -1;
		for (int i=0;i<MAX_TASK_COUNT;i++) {
			if (tasks[i] == 0) {
				id = i;
				tasks[i] = task;
				tWrongPass[i] = false;
				break;
			}
		}		
		// Example: when all five slots hold non-zero types, id stays -1, and the binder method
		// that called this aborts before writing tName.
		if (id < 0) throw new RemoteException();
		return id;
	}	

	public void ShowMessage(int tID, String mes) {
		Toast toast = Toast.makeText(this, mes, iGUIStatus?Toast.LENGTH_SHORT:Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * The cancel status is checked first, so a cancelled job reports cancellation whatever status
	 * it ended with. The success text depends on tasks[tID], so this must run before the slot is
	 * cleared. Task types not listed in the switch get no success toast.
	 */
	public void ShowEndMessage(int tID, int status) {
		if (C2JBridge.GetStatusEx(tID) == C2JBridge.STATUS_CANCEL_PROCESS) {
			ShowMessage(tID,(getString(R.string.MES_CANCEL_PROCES)));
		} else if (status == C2JBridge.MES_UNSUCESSFUL_END) {
				ShowMessage(tID,(getString(R.string.MES_END_WITH_ERROR)));
		} else {
			switch (tasks[tID]) {
				case Tasks.TASK_EXTRACT:
					ShowMessage(tID,(getString(R.string.MES_SUCESSFUL_DECOMPRESS)));
					break;
				case Tasks.TASK_COMPRESS:
					ShowMessage(tID,(getString(R.string.MES_SUCESSFUL_COMPRESS)));
					break;
				case Tasks.TASK_ADD_TO_ARC:
					ShowMessage(tID,(getString(R.string.MES_SUCESSFUL_ADD_FILE)));
					break;
				case Tasks.TASK_DEL_FR_ARC:
					ShowMessage(tID,(getString(R.string.MES_SUCESSFUL_DEL_FILE)));
					break;
			}
		}
	}

	/**
	 * Maps a bridge message code to localized text, and any code without a case gives an empty
	 * string. The custom-text codes fetch the message stored by the bridge for slot pID.
	 */
	public String getMesText(int n, int pID) {
		String inf = "";
		switch (n) {
			case C2JBridge.MES_CRC_ERROR:
				inf = getString(R.string.ERROR_CRC_ERROR);
				break;
			case C2JBridge.MES_DATA_ERROR:
				inf = getString(R.string.ERROR_DATA_ERROR);
				break;
			case C2JBridge.MES_CAN_NOT_ARCHIVE:
				inf = getString(R.string.ERROR_IS_NOT_ARCHIVE);
				break;
			case C2JBridge.MES_OUT_OF_MEMORY:
				inf = getString(R.string.ERROR_OUT_OF_MEMORY);
				break;
			case C2JBridge.MES_UNKNOWN_FORMAT:
				inf = getString(R.string.ERROR_UNKNOWN_FORMAT);
				break;
			case C2JBridge.MES_UNSUPORTED_METOD:
				inf = getString(R.string.ERROR_UNSUPORTED_METOD);
				break;
			case C2JBridge.MES_WRONG_PASSWORD:
				inf = getString(R.string.ERROR_WRONG_PASSWORD);
				break;
			case C2JBridge.MES_UNSUPORTED_ARCHIVE:
				inf = getString(R.string.MES_DONT_SUPPORT_EDIT);
				break;
			case C2JBridge.MES_ERROR_FROM_CUSTOM_TEXT:
				// Prefixes the generic error label to the bridge's custom message for this slot.
				inf = getString(R.string.ERROR_ERROR) + C2JBridge.GetCustomMes(pID);
				break;
			case C2JBridge.MES_FROM_CUSTOM_TEXT:
				inf = C2JBridge.GetCustomMes(pID);
				break;
			case 20:
				// Code 20 reads the static Tasks.sMes field, not a value kept per slot.
				inf = Tasks.sMes;
				break;
		}
		return inf;
	}

	/**
	 * Broadcasts the action "ZArchiverService" carrying the command, the slot's task type and the
	 * slot id. It reads tasks[task_id], so the slot must be claimed first, and it sends nothing
	 * while no GUI is attached.
	 */
	private void sendCMD(int task_id, int CMD) { 
		if (iGUIStatus) {
			Intent in = new Intent("ZArchiverService");
			in.putExtra("CMD",CMD);			
			in.putExtra("tType",tasks[task_id]);
			in.putExtra("pID",task_id);
			sendBroadcast(in);
		}
	} 
	
	/**
	 * Each start method claims a slot, names it, configures a worker, broadcasts, notifies and
	 * starts the worker. If the claim throws, none of the later steps run.
	 */
	private final ZArchiverServiceConnect.Stub mBinder = new ZArchiverServiceConnect.Stub() {
		public void Compress(String Name, String sParam,String sDir) throws RemoteException {
			int id = getFreeTaskID(Tasks.TASK_COMPRESS);
			tName[id] = Name;
			Tasks t = new Tasks(HandlerService,Tasks.TASK_COMPRESS,id);
			t.sPath = sParam;
			t.sDir = sDir;
			sendCMD(id,1);
			// The localized template's %1 is replaced by the name the caller passed in.
			showNotificationProgress(id,_this.getString(R.string.NTF_COMPRESS).replace("%1", tName[id]));
			t.start();
		}

		public void Extract(String Name, String sParam,String sDir) throws RemoteException {
			int id = getFreeTaskID(Tasks.TASK_EXTRACT);
			tName[id] = Name;
			Tasks t = new Tasks(HandlerService,Tasks.TASK_EXTRACT,id);
			t.sPath = sParam;
			t.sDir = sDir;
			sendCMD(id,1);
			showNotificationProgress(id,_this.getString(R.string.NTF_EXTRACT).replace("%1", tName[id]));
			t.start();
		}

		public void ArcList(String Name, String arc) throws RemoteException {
			int id = getFreeTaskID(Tasks.TASK_ARCLIST);
			tName[id] = Name;
			Tasks t = new Tasks(HandlerService,Tasks.TASK_ARCLIST,id);
			t.sPath = arc;
			// Listing broadcasts command 6 and posts no progress notification, so upProgress has
			// nothing to update for this slot.
			sendCMD(id,6);
			t.start();
		}

		public void Copy(String sPathIn, String sPathTo, List<String> lsFiles) throws RemoteException {
			int id = getFreeTaskID(Tasks.TASK_COPYFILE);
			tName[id] = "";
			Tasks t = new Tasks(HandlerService,Tasks.TASK_COPYFILE,id);
			t.sPath = sPathIn;
			t.sDir = sPathTo;
			t.lsFiles = lsFiles;
			// Unlike the other start methods, this one starts the worker before the broadcast and
			// the progress notification. The slot name is empty.
			t.start();
			sendCMD(id,1);
			showNotificationProgress(id,_this.getString(R.string.NTF_COPY_FILE));
		}

		public void GUIStatus(boolean show) throws RemoteException {
			// Only a change of state acts. Detaching sets the flag and then lets stopService end
			// the service if no slot is busy, while reattaching only sets the flag.
			if( !iGUIStatus && show) iGUIStatus = show;
			else if( iGUIStatus && !show ) {
				iGUIStatus = show;
				stopService();
			}
		}

		public void ArcOpen(String sFile,String sParam, String sDir) throws RemoteException {
			int id = getFreeTaskID(Tasks.TASK_ARCOPENF);
			tName[id] = sFile;
			Tasks t = new Tasks(HandlerService,Tasks.TASK_ARCOPENF,id);			
			t.sPath = sParam;
			t.sDir = sDir;
			sendCMD(id,1);
			showNotificationProgress(id,_this.getString(R.string.NTF_OPEN_FILE_FROM_ARCHIVE).replace("%1", tName[id]));
			t.start();
		}

		public void Remove(String sPath, List<String> lsFiles) throws RemoteException {
			File f;

			// With several files the title names the folder, and with one file it names that file.
			// Example: sPath "/sdcard/a" with ["x.txt"] gives "x.txt", while two entries give "a".
			if (lsFiles.size() > 1)
				f = new File(sPath);
			else
				f = new File(sPath+"/" + lsFiles.get(0));

			int id = getFreeTaskID(Tasks.TASK_REMOVE);
			tName[id] = f.getName();
			Tasks t = new Tasks(HandlerService,Tasks.TASK_REMOVE,id);			
			t.sPath = sPath;
			t.lsFiles = lsFiles;
			sendCMD(id,1);	
			if (lsFiles.size() > 1) 
				showNotificationProgress(id,_this.getString(R.string.NTF_REMOVE_FILES).replace("%1", tName[id]));
			else 
				showNotificationProgress(id,_this.getString(R.string.NTF_REMOVE_FILE).replace("%1", tName[id]));
			t.start();
		}

		// Removes the password-request notification. For a listing task, it also keeps that slot's
		// password as the held password.
		public void pwdEntered(int id) throws RemoteException {
			hideNotification(id);
			if (tasks[id] == Tasks.TASK_ARCLIST) {
				C2JBridge.sPasswordHold = C2JBridge.sPassword[id];
			}
		}
		
		public void AddFiles(String Name, String sParam,String sDir)  throws RemoteException {
			int id = getFreeTaskID(Tasks.TASK_ADD_TO_ARC);
			tName[id] = Name;
			Tasks t = new Tasks(HandlerService,Tasks.TASK_ADD_TO_ARC,id);
			t.sPath = sParam;
			t.sDir = sDir;
			sendCMD(id,1);
			showNotificationProgress(id,_this.getString(R.string.NTF_ADD_FILES_TO_ARC).replace("%1", tName[id]));
			t.start();
		}

		public void DelFiles(String Name, String sParam,String sDir)  throws RemoteException {
			int id = getFreeTaskID(Tasks.TASK_DEL_FR_ARC);
			tName[id] = Name;
			Tasks t = new Tasks(HandlerService,Tasks.TASK_DEL_FR_ARC,id);
			t.sPath = sParam;
			t.sDir = sDir;
			sendCMD(id,1);
			showNotificationProgress(id,_this.getString(R.string.NTF_DEL_FILES_FROM_ARC).replace("%1", tName[id]));
			t.start();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets the same stub instance, so all clients share the one slot table.
		return mBinder;
	}

	@Override
	public void onCreate() {
		_this = this;
		for (int i=0;i<ZArchiverService.MAX_TASK_COUNT;i++) {
			tasks[i] = 0;
		}
		mNotifi = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Registers the handler so the bridge's messages for any slot are delivered to this
		// service.
		C2JBridge.setHendler(HandlerService);
	}
	@Override
	public void onStart(Intent intent, int startid) {
	}
	@Override
	public void onDestroy() {
		// The handler is detached from the bridge before the notifications of every slot are
		// cancelled.
		C2JBridge.setHendler(null);
		// progress notifications use ids 60+, other notifications 70+
		for (int i=0;i<ZArchiverService.MAX_TASK_COUNT;i++) {
			mNotifi.cancel(i+60);
			mNotifi.cancel(i+70);
		}
		_this = null;
	}

	private void showNotificationProgress(int pID,String mes) {
    	// Builds an ongoing notification with a custom layout whose bar runs from 0 to 100.
    	// Tapping it opens ZArchiver with command 11, the slot and the task type.
    	Notification notification = new Notification(R.drawable.sys_notif, "ZArchiver", System.currentTimeMillis());
    	Intent backIntent = new Intent(this, ZArchiver.class);
    	backIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
    	backIntent.putExtra("CMD", 11);
		backIntent.putExtra("pID", pID);
		backIntent.putExtra("tType",tasks[pID]);
    	// Request code 60 plus the slot keeps each slot's pending intent separate from the other
    	// slots' intents.
    	PendingIntent contentIntent = PendingIntent.getActivity(this, pID+60, backIntent, 0);
    	notification.flags |= Notification.FLAG_ONGOING_EVENT;
    	notification.contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.ntf_progress);
   		notification.contentIntent = contentIntent;
    	notification.contentView.setTextViewText(R.id.ntfTitle, mes);
    	notification.contentView.setImageViewResource(R.id.ntfImage, R.drawable.sys_notif);
    	notification.contentView.setProgressBar(R.id.ntfProgress, 100, 0, false);
   		mNotifi.notify(pID+60, notification);
   		// Stored so later progress reports can change this same object and post it again under the
   		// same id.
   		mNotification.put(new Integer(pID), notification);
	}

	/**
	 * Scans the map for the slot's entry. If none is found, no notification is posted.
	 */
	private void upProgress(int pID, int proc) {
		Notification notification = null;
		Iterator<Map.Entry<Object, Notification>> it = mNotification.entrySet().iterator();
		while (it.hasNext()) {
		    Map.Entry<Object, Notification> m = it.next();
		    if (((Integer)m.getKey()).intValue() == pID) {
		    	notification = m.getValue();
		    	break;
		    }
		}
		if (notification != null) {
    		notification.contentView.setProgressBar(R.id.ntfProgress, 100, proc, false);
    		// Posting under the same id replaces the notification that is shown.
    		mNotifi.notify(pID+60, notification);
		}
	}	

	/**
	 * Cancels only the visible notification and leaves the map entry in place.
	 */
	private void hideNotificationProgress(int pID) {
   		mNotifi.cancel(pID+60);
	}

	/**
	 * Posts a prompt under 70 plus the slot. Tapping it opens ZArchiver with iCMD, which is 12 for
	 * the password request.
	 */
	private void showNotification(int pID,String title,String mes,int iCMD) {
    	Notification notification = new Notification(R.drawable.sys_notif, mes, System.currentTimeMillis());
    	Intent backIntent = new Intent(this, ZArchiver.class);
    	backIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
    	backIntent.putExtra("CMD", iCMD);
		backIntent.putExtra("pID", pID);
    	PendingIntent contentIntent = PendingIntent.getActivity(this, pID+70, backIntent, 0);
    	notification.setLatestEventInfo(this, title, mes, contentIntent);
    	notification.flags |= Notification.FLAG_ONGOING_EVENT;
   		mNotifi.notify(pID+70, notification);
	}
	
	private void hideNotification(int pID) {
   		mNotifi.cancel(pID+70);
	}
	
	/**
	 * Stops only when no GUI is attached and every slot is zero.
	 */
	private void stopService() {
		if(!iGUIStatus) {
			boolean stop = true;
			for (int i=0;i<MAX_TASK_COUNT;i++) {
				if (tasks[i] != 0) {
					stop = false;
					break;
				}
			}
			if (stop) _this.stopSelf();
		}
	}

	/**
	 * In every case arg1 is the slot id. arg2 holds the message code, the progress percent or the
	 * end status, depending on what.
	 */
	public final Handler HandlerService = new Handler() {
		@Override
		public void handleMessage(final Message mes) {
			boolean bShowEndMes = true; 
			
			switch (mes.what) {
			case C2JBridge.CMD_SHOW_MES:
				// A wrong-password report is recorded here so the later end-of-task handling for
				// a listing can react to it.
				if (mes.arg2 == C2JBridge.MES_WRONG_PASSWORD) tWrongPass[mes.arg1] = true;
				// The toast is skipped only for a wrong-password report on a slot already being
				// cancelled. Every other combination shows it.
				if ( C2JBridge.GetStatusEx(mes.arg1) != C2JBridge.STATUS_CANCEL_PROCESS ||
					 mes.arg2 != C2JBridge.MES_WRONG_PASSWORD )
				{
					ShowMessage(mes.arg1,getMesText(mes.arg2,mes.arg1));
				}
				break;
			case C2JBridge.CMD_GET_PASSWORD:
			case C2JBridge.CMD_GET_PASSWORD_HOLD:
				// Broadcasts command 5 and posts a prompt titled with the task name, which
				// pwdEntered later removes.
				sendCMD(mes.arg1,5);	
				showNotification(mes.arg1,tName[mes.arg1],getString(R.string.NTF_REQUEST_PASSWORD),12);
				break;
			case C2JBridge.CMD_SET_PROGRESS:
				// The percent is stored, broadcast as command 4 and drawn into the progress
				// notification.
				tProc[mes.arg1] = mes.arg2;
				if (iGUIStatus) {
					Intent in = new Intent("ZArchiverService");
					in.putExtra("CMD",4);				
					in.putExtra("tProc",tProc[mes.arg1]);
					in.putExtra("pID",mes.arg1);
					sendBroadcast(in);
				}
				upProgress(mes.arg1,tProc[mes.arg1]);
				break;
			case C2JBridge.CMD_SET_TEXT:
				// The resolved text is kept per slot and broadcast as command 3.
				tMes[mes.arg1] = getMesText(mes.arg2,mes.arg1);
				if (iGUIStatus) {
					Intent in = new Intent("ZArchiverService");
					in.putExtra("CMD",3);				
					in.putExtra("tMes",tMes[mes.arg1]);
					in.putExtra("pID",mes.arg1);
					sendBroadcast(in);
				}
				break;
			case C2JBridge.CMD_END_TASK:
			case MES_STOP_TASK:
				// a stop request is only handled while the task is still registered
				if (mes.what == MES_STOP_TASK && tasks[mes.arg1] == 0) return;
				// Only slots 0 to 4 are processed, and stopService runs afterwards in either case.
				if ((mes.arg1<MAX_TASK_COUNT) && (mes.arg1>=0)) {					
					int cmd = 0;
					int cmd2 = 0;
					switch (tasks[mes.arg1]) {
						case Tasks.TASK_EXTRACT :
						case Tasks.TASK_COMPRESS :
						case Tasks.TASK_COPYFILE :
						case Tasks.TASK_REMOVE : {
							// cmd is the main broadcast command and cmd2 a follow-up. For these
							// four types the pair is always 2 and 8, whatever the end status.
							cmd = 2;
							cmd2 = 8;
							hideNotificationProgress(mes.arg1);
							break;
						}
						// For a listing, any end status but MES_SUCESSFUL_END drops the held password and
						// archive list. CMD2 8 is kept only when a wrong password was reported,
						// and in that case the end toast is skipped.
						case Tasks.TASK_ARCLIST : {
							cmd = 7;
							cmd2 = 8;
							if (mes.arg2 != C2JBridge.MES_SUCESSFUL_END) {
								C2JBridge.sPasswordHold = "";
								C2JBridge.fListArchive = "";
								if (!tWrongPass[mes.arg1]) cmd2 = 0;
								else bShowEndMes = false;  
							}
							break;
						}
						case Tasks.TASK_REN_IN_ARC :{
							// Renaming broadcasts command 7 with follow-up 0 and has no progress
							// notification to hide.
							cmd = 7;

							break;
						}
						
						case Tasks.TASK_ADD_TO_ARC :
						case Tasks.TASK_DEL_FR_ARC : {
							cmd = 2;
							// Adding and deleting broadcast follow-up 13 only on success and 0
							// otherwise.
							if (mes.arg2 == C2JBridge.MES_SUCESSFUL_END) cmd2 = 13;
							hideNotificationProgress(mes.arg1);
							break;
						}
						case Tasks.TASK_ARCOPENF :
						{
							cmd = 2;							
							hideNotificationProgress(mes.arg1);
							if (mes.arg2 == C2JBridge.MES_SUCESSFUL_END) cmd2 = 9;
							break;
						}
					}
					if (iGUIStatus) {
						Intent in = new Intent("ZArchiverService");
						in.putExtra("CMD",cmd);				
						in.putExtra("CMD2",cmd2);	
						if (cmd2==9) in.putExtra("exInf",tName[mes.arg1]);
						in.putExtra("pID",mes.arg1);
						in.putExtra("tType",tasks[mes.arg1]);
						sendBroadcast(in);
					}
					// This runs before the slot is cleared because ShowEndMessage reads tasks[] to
					// choose its text.
					if (bShowEndMes) ShowEndMessage(mes.arg1,mes.arg2);
					hideNotification(mes.arg1);
					// Resetting every per-slot field, including the bridge password for the slot,
					// lets getFreeTaskID hand this slot out again.
					tasks[mes.arg1] = 0;
					tName[mes.arg1] = "";
					tMes[mes.arg1] = "";
					tProc[mes.arg1] = 0;
					tWrongPass[mes.arg1] = false;
					C2JBridge.sPassword[mes.arg1] = "";
				}
				// Checked after every end, so once the GUI has detached the service stops after
				// its last task.
				stopService();
				break;
			default :
				break;
			}
		};
	};
}
