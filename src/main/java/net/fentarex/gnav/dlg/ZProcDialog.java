/*
 * Shows a spinner-style progress dialog titled with the app name and a message from a string
 * resource, by default the file-list message. iStrID keeps that resource so ReShow can rebuild the
 * dialog for a new Context.
 */
package net.fentarex.gnav.dlg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.fentarex.gnav.R;

public class ZProcDialog extends ZDialog implements DialogInterface.OnCancelListener
{
	@SuppressWarnings("deprecation")
	ProgressDialog dlg = null;
	private int iStrID = 0;
	
	public ZProcDialog(Context c)
	{
		create(c, R.string.MES_GET_FILE_LIST_PROCESS);
		addDialog();
	}	
	public ZProcDialog(Context c, int StrID)
	{
		create(c, StrID);
		addDialog();
	}
	@SuppressWarnings("deprecation")
	private void create(Context c, int StrID)
	{
		iStrID = StrID;
		dlg = new ProgressDialog(c);
		dlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dlg.setTitle(R.string.app_name);
		dlg.setMessage(c.getResources().getString(StrID));
		dlg.setOnCancelListener(this);
	}
	public void Show() 
	{
		if(dlg != null)
		{
			dlg.show();
		}
	}
	public void ReShow(Context c)
	{
		create(c, iStrID);
		Show();
	}
	public void Hide()
	{
		if(dlg != null)
		{
			dlg.dismiss();
		}
		dlg = null;
	}
	public void Close()
	{
		Hide();
		delDialog();
	}
	public int getType()
	{
		return(DLG_PROCESS);
	}
	public void onCancel(DialogInterface dialog) 
	{
		if(onCancel != null)
		{
			onCancel.onCancel(this);
		}
		// Only drops dlg, so a later Hide skips dismiss; Close is what calls delDialog.
		dlg = null;
	}
}
