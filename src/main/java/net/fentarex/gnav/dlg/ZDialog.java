/*
 * Base for the app's dialogs: each instance adds itself to and removes itself from the shared
 * session's Dialogs list, and holds optional OK and cancel listeners plus a task id and a subtype.
 * Show, ReShow, Hide and Close are empty hooks for subclasses to override, and getType returns one
 * of the DLG_ constants, DLG_NONE here.
 */
package net.fentarex.gnav.dlg;

import android.content.Context;
import android.util.Log;

import net.fentarex.gnav.Session;

public class ZDialog {
    public final static char DLG_NONE = 0;
    public final static char DLG_PROCESS = 1;
    public final static char DLG_PROGRESS = 2;
    public final static char DLG_ENTER_TEXT = 3;
    public final static char DLG_SHOW_MES = 4;
    public final static char DLG_OPT_COMRESS = 5;
    public final static char DLG_FILE_INFO = 6;
    public final static char DLG_FILE_SELECT = 7;
    public final static char DLG_THEME_SELECT = 8;

    /**
     * Must be set before addDialog or delDialog is called, since both go through it.
     */
    public static Session cs = null;
	OnCancel onCancel = null;
	OnOk onOk = null;
	/**
	 * Task id and subtype both stay -1 until set.
	 */
	private int mID = -1;

	private int mSubType = -1;
	
	public void addDialog() {
		cs.Dialogs.add(this);
		Log.d("ZDialog", "add dlg - "+cs.Dialogs.size());
	}

	public void delDialog() {
		cs.Dialogs.remove(this);
		Log.d("ZDialog", "del dlg - "+cs.Dialogs.size());
	}
	
	public void Show() {
		
	}
	public void ReShow(Context c) {
		
	}
	public void Hide() {
		
	}
	public void Close( ) {
		
	}
	public void setOnCancel(OnCancel l) {
		onCancel = l;
	}
	public void setOnOk(OnOk l) {
		onOk = l;
	}
	public int getType() {
		return DLG_NONE;
	}
	
	public interface OnCancel {
		public void onCancel(ZDialog d);
	}
	public interface OnOk {
		public void onOk(ZDialog d);
	}
	public void setTaskID(int id) {
		mID = id;
	}
	public int getTaskID() {
		return mID;
	}
	public void setSubType(int type) {
		mSubType = type;
	}
	public int getSubType() {
		return mSubType;
	}
	
}
