/*
 * Lets the user choose between two toolbar themes, each previewed as a row of seven icons, with
 * iThemID holding the choice: 0 for the classic row, 1 for the kids row. onClick(View) sets the
 * two radio buttons by hand, and getThemeID reports the choice. iThemID survives Hide and ReShow,
 * so the rebuilt dialog checks the same button. OK calls onOk and then Close.
 */
package net.fentarex.gnav.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import net.fentarex.gnav.R;
import net.fentarex.gnav.Settings;

public class ZSelectThemeDialog extends ZDialog implements DialogInterface.OnCancelListener, android.content.DialogInterface.OnClickListener, android.view.View.OnClickListener 
{
	private AlertDialog dlg = null;
	private RadioButton rbClassic = null;
	private RadioButton rbKids = null;
	private int iThemID = 0;
	
	public ZSelectThemeDialog(Context c)
	{
		addDialog();
		create(c);
	}
	private void create(Context c)
	{
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(c);
		alt_bld.setTitle(R.string.ST_TTL_THEME);
		
		// The first array fills the classic row and the second the kids row; both hold seven icons
		// in the same order.
		int iToolBarBtnImg0[] = {R.drawable.tool_bookmarks, R.drawable.tool_folder_upload, R.drawable.tool_select, R.drawable.tool_sort, R.drawable.tool_add, R.drawable.tool_help, R.drawable.tool_exit};
		int iToolBarBtnImg1[] = {R.drawable.tool_bookmarks_2, R.drawable.tool_folder_upload_2, R.drawable.tool_select_2, R.drawable.tool_sort_2, R.drawable.tool_add_2, R.drawable.tool_help_2, R.drawable.tool_exit_2};

		LinearLayout layout = new LinearLayout(c);
		View view = LayoutInflater.from(c).inflate(R.layout.dlg_select_theme, layout);
		
		LinearLayout llClassic = (LinearLayout) view.findViewById(R.id.llClassic);
		LinearLayout.LayoutParams lpSizeBtn = new LinearLayout.LayoutParams(Settings.iFMToolBarSize, Settings.iFMToolBarSize);
		// setMargins takes left, top, right, bottom, so the horizontal margins are half of
		// llClassic's bottom padding and the vertical ones half its left padding; e.g. bottom 8
		// and left 6 give 4, 3, 4, 3. The same params object is shared by all fourteen icons.
		lpSizeBtn.setMargins(llClassic.getPaddingBottom() / 2, llClassic.getPaddingLeft() / 2, llClassic.getPaddingBottom() / 2, llClassic.getPaddingLeft() / 2);
		
		for(int i = 0; i < iToolBarBtnImg0.length; i++)
		{
			View item = LayoutInflater.from(c).inflate(R.layout.item_toolbar, null, false);
			item.setLayoutParams(lpSizeBtn);
			((ImageView)item).setImageResource(iToolBarBtnImg0[i]);
			llClassic.addView(item);
		}
			
		LinearLayout llKids = (LinearLayout) view.findViewById(R.id.llKids);
		for(int i = 0; i < iToolBarBtnImg1.length; i++)
		{
			View item = LayoutInflater.from(c).inflate(R.layout.item_toolbar, null, false);
			item.setLayoutParams(lpSizeBtn);
			((ImageView)item).setImageResource(iToolBarBtnImg1[i]);
			llKids.addView(item);
		}
		
		rbClassic = (RadioButton) view.findViewById(R.id.rbClassic);
		rbClassic.setOnClickListener(this);
		// Checks follow iThemID, so ReShow restores the last choice.
		rbClassic.setChecked(iThemID == 0);
		rbKids = (RadioButton) view.findViewById(R.id.rbKids);
		rbKids.setOnClickListener(this);
		rbKids.setChecked(iThemID == 1);
		
		alt_bld.setView(view);
		alt_bld.setOnCancelListener(this);
		alt_bld.setPositiveButton(R.string.BTN_OK, this);
		alt_bld.setOnCancelListener(this);
		dlg = alt_bld.create();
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
		Show();
	}
	public void Hide()
	{
		if(dlg != null)
		{
			// The radio buttons are dropped with the dialog; iThemID is kept.
			rbClassic = null;
			rbKids = null;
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
		return(DLG_THEME_SELECT);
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
	@Override
	public void onClick(View v)
	{
		// Any click other than on rbKids selects theme 0; both buttons are reset so exactly one
		// stays checked.
		iThemID = (v == rbKids)?1:0;
		rbClassic.setChecked(iThemID == 0);
		rbKids.setChecked(iThemID == 1);
	}
	public int getThemeID()
	{
		return(iThemID);
	}
}
