/*
 * Shows operation progress with a bar, a percent label and a status line, plus Hide and Cancel
 * buttons. setProgress and setText write to the views only while dlg exists. Hide saves the bar
 * value and status text before dismissing. ReShow then rebuilds the dialog for a new Context and
 * writes them back. Close dismisses without saving and calls delDialog.
 */
package net.fentarex.gnav.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.fentarex.gnav.R;

public class ZProgDialog extends ZDialog implements DialogInterface.OnCancelListener, android.content.DialogInterface.OnClickListener
{
	private AlertDialog dlg = null;
	private ProgressBar pbProgress = null;
	private TextView tvProgressPercent = null;
	private TextView tvProgressName = null;
	private int iStrID = 0;
	private int iPercent = 0;
	private String sStatus = "";
	
	public ZProgDialog(Context c, int StrID)
	{		
		// Registration comes before create here; create only needs iStrID, which is set next.
		addDialog();
		
		iStrID = StrID;
		create(c);
			
	}
	private void create(Context c)
	{
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(c);

		LinearLayout layout = new LinearLayout(c);
		View view = LayoutInflater.from(c).inflate(R.layout.dlg_compress_proc, layout);
		TextView tvOperation = (TextView) view.findViewById(R.id.tvProgress);
		if(tvOperation != null)
		{
			tvOperation.setText(c.getResources().getString(iStrID));
		}
		pbProgress = (ProgressBar) view.findViewById(R.id.pbProgress);
		tvProgressPercent = (TextView) view.findViewById(R.id.tvProgressPercent);
		tvProgressName = (TextView) view.findViewById(R.id.tvProgressName);

		alt_bld.setView(view);
		alt_bld.setOnCancelListener(this);
		alt_bld.setPositiveButton(R.string.BTN_HIDE, this);
		alt_bld.setNegativeButton(R.string.BTN_CANCEL, this);
		alt_bld.setOnCancelListener(this);
		dlg = alt_bld.create();
	}
	public void setText(String s)
	{
		if(dlg != null)
		{
			// With dlg null the text goes only to the log and is not kept for ReShow.
			tvProgressName.setText(s);
			Log.d("Set text", s);
		}
		else
		{
			Log.d("Error set text", s);
		}	
	}
	public void setProgress(int p)
	{
		if(dlg != null)
		{
			pbProgress.setProgress(p);
			// The percent label is the raw value plus a sign, e.g. 42 shows "42%".
			tvProgressPercent.setText(p + "%");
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
		create(c);
		// Saved values are applied after Show, to the views of the rebuilt dialog.
		Show();
		
		//Set prev values
		setProgress(iPercent);
		setText(sStatus);
	}
	public void Hide()
	{
		if(dlg != null)
		{
			iPercent = pbProgress.getProgress();
			sStatus = tvProgressName.getText().toString();
			dlg.dismiss();
		}
		dlg = null;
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
		return(DLG_PROGRESS);
	}
	public void onCancel(DialogInterface dialog) 
	{
		if(onCancel != null)
		{
			onCancel.onCancel(this);
		}
		dlg = null;
	}
	public void onClick(DialogInterface dialog, int which) 
	{
		// The positive button is labelled Hide, but after onOk this still calls Close, ending the
		// dialog.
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
