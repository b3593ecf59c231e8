/*
 * Shows a read-only dialog with a file's name, type, size, last-modified text and MD5, filled in
 * through the setters after construction. Each setter stores its text in a string field and also
 * writes it to the matching view. ReShow can then rebuild the dialog for a new Context and put the
 * same text back. The setters do nothing while dlg is null, as after Close. OK, Back and an
 * outside touch all end in Close, which dismisses the dialog, drops dlg and calls delDialog.
 */
package net.fentarex.gnav.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fentarex.gnav.R;
import net.fentarex.gnav.tool.Tool;

public class ZFileInfoDialog extends ZDialog implements DialogInterface.OnCancelListener, android.content.DialogInterface.OnClickListener
{
	AlertDialog dlg = null;
	TextView tFileName = null;
	TextView tType = null;
	TextView tSize = null;
	TextView tLastMod = null;
	TextView tFileMD5 = null;
		
	private String sFileName = "";
	private String sType = "";
	private String sSize = "";
	private String sLastMod = "";
	private String sFileMD5 = "";
	
	public ZFileInfoDialog(Context c)
	{
		create(c);
		addDialog();
	}
	private void create(Context c)
	{
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(c);
		alt_bld.setTitle(R.string.FINFO_TTL_FILE_INFO);

		LinearLayout layout = new LinearLayout(c);
		View view = LayoutInflater.from(c).inflate(R.layout.dlg_info, layout);
		tFileName = (TextView) view.findViewById(R.id.tvFileName);
		tType = (TextView) view.findViewById(R.id.tvFileType);
		tSize = (TextView) view.findViewById(R.id.tvFileSize);
		// Placeholders shown until setSize and setMD5 run; the cached strings start empty, so a
		// ReShow before those calls shows blank fields instead of these marks.
		tSize.setText("...");
		tLastMod = (TextView) view.findViewById(R.id.tvFileLastMod);
		tFileMD5 = (TextView) view.findViewById(R.id.tvFileMD5);
		tFileMD5.setText("-");

		alt_bld.setView(view);
		alt_bld.setPositiveButton(R.string.BTN_OK, this);
		alt_bld.setOnCancelListener(this);
		dlg = alt_bld.create();
	}
	public void setFileName(String name, String type)
	{
		if(dlg != null)
		{
			sFileName = name;
			tFileName.setText(name);
			sType = type;
			tType.setText(type);
		}
	}
	public void setSize(long size)
	{
		if(dlg != null)
		{
			// Readable size followed by the exact byte count, e.g. 2048 gives SizeToText(2048) + "
			// (2048" + Tool.sB + ")".
			sSize = Tool.SizeToText(size) + " (" + size + Tool.sB + ")";
			tSize.setText(sSize);
		}
	}	
	public void setLastMod(String l)
	{
		if(dlg != null)
		{
			sLastMod = l;
			tLastMod.setText(l);
		}
	}
	public void setMD5(String md5)
	{
		if(dlg != null)
		{
			sFileMD5 = md5;
			tFileMD5.setText(md5);
		}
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
		// create replaces dlg and every view, so the cached strings are written into the new
		// views; they can be set after show because these views belong to the new dialog.
		create(c);
		if(dlg != null)
		{
			Show();
			tFileName.setText(sFileName);
			tType.setText(sType);
			tSize.setText(sSize);
			tLastMod.setText(sLastMod);
			tFileMD5.setText(sFileMD5);
		}
	}
	public void Hide()
	{
		Close();
	}
	public void Close()
	{
		if(dlg != null)
		{
			dlg.dismiss();
		}
		dlg = null;
		delDialog();
	}
	public int getType()
	{
		return(DLG_FILE_INFO);
	}
	public void onCancel(DialogInterface dialog) 
	{
		if(onCancel != null)
		{
			onCancel.onCancel(this);
		}
		// Back or an outside touch closes it like the buttons, so it is not shown again.
		Close();
	}
	public void onClick(DialogInterface dialog, int which) 
	{
		if( (which == DialogInterface.BUTTON_POSITIVE) && (onOk != null) )
		{
			onOk.onOk(this);
		}
		
    	if( (which == DialogInterface.BUTTON_NEGATIVE) && (onCancel != null) )
		{
			onCancel.onCancel(this);
		}
    	
    	Close();
	}
}
