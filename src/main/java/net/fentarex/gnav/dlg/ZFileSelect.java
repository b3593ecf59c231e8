/*
 * Lets the user pick files, or a folder when built with Folder set, through an FSSelect list, and
 * can also ask for a password and an encryption type. FSSelect reports path changes and selection
 * counts back through onPathChange and onMarckFile, which update the path and info labels. Hide
 * copies the list, path and password state into fields and drops every view; ReShow rebuilds the
 * dialog for a new Context and writes that state back. The Add and Cancel buttons call onOk or
 * onCancel before Close, so listeners can still read getSelectedFiles, getDir, getPassword and
 * getEncType while the views exist.
 */
package net.fentarex.gnav.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import net.fentarex.gnav.R;
import net.fentarex.gnav.gui.ExListAdapter;
import net.fentarex.gnav.gui.FSSelect;
import net.fentarex.gnav.view.ExListItem;

public class ZFileSelect extends ZDialog implements DialogInterface.OnCancelListener, android.content.DialogInterface.OnClickListener, FSSelect.FileMarckListener, FSSelect.PathChangeListener
{
	AlertDialog dlg = null;
	private int iStrID = 0;
	private boolean bFolder = false;
	private boolean bSetPass = false;
	private boolean b7Z = false;
	private boolean bHidePas = false;
	private String sPath = "";
	private List<ExListItem> oldList = null;
	private boolean bEncrypt = false;
	private String sPassword = "";
	private int iEncType = 0;
	private TextView tvPath = null;
	private TextView tvInfo = null;
	private FSSelect fssFileList = null;
	private CheckBox cbEncrypt = null;
	private Spinner spnEncrypt = null;
	private EditText edtPassword = null;
	private String sInfo = "";
	
	public ZFileSelect(Context c, int StrID, boolean Folder)
	{
		iStrID = StrID;
		bFolder = Folder;
		sInfo = c.getString(R.string.ADD_SELECTED_FILES);
		create(c);
		addDialog();
	}
	public ZFileSelect(Context c, int StrID, boolean Folder, boolean SetPas, boolean is7Z)
	{
		// Flags are set before create because create reads them to decide which controls to build.
		bSetPass = SetPas;
		b7Z = is7Z;
		iStrID = StrID;
		bFolder = Folder;
		sInfo = c.getString(R.string.ADD_SELECTED_FILES);
		create(c);
		addDialog();
	}
	@SuppressWarnings("deprecation")
	private void create(Context c)
	{
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(c);
		alt_bld.setTitle(iStrID);

		View view = LayoutInflater.from(c).inflate(R.layout.dlg_select_file, null);
		tvPath = (TextView) view.findViewById(R.id.tvPath);
		tvInfo = (TextView) view.findViewById(R.id.tvInfo);
		fssFileList = (FSSelect) view.findViewById(R.id.fssFileList);
		fssFileList.setSelectFileMode(!bFolder);
		fssFileList.setOnPathChange(this);
		fssFileList.setOnFileMarck(this);
		
		if(bFolder) //Hide info
		{
			// Folder mode hides the count label and nulls tvInfo, which turns onMarckFile into a
			// no-op for this dialog.
			tvInfo.setText(null);
			tvInfo.setHeight(1);
			tvInfo = null;
		}
		else
		{
			//Set select file mode
			fssFileList.setSelectionMode(true);
		}
		
		//Find and init encrypt items
		if(bSetPass)
		{
			cbEncrypt = (CheckBox) view.findViewById(R.id.cb_Encrypt);
			cbEncrypt.setVisibility(View.VISIBLE);
			final LinearLayout llPass = (LinearLayout) view.findViewById(R.id.llPass);
			// Password fields show only while the box is ticked; without SetPas cbEncrypt stays
			// null, so getPassword returns an empty string.
			cbEncrypt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					llPass.setVisibility(isChecked?View.VISIBLE:View.GONE);
				}
			});
			spnEncrypt = (Spinner) view.findViewById(R.id.spn_encrypt);
			edtPassword = (EditText) view.findViewById(R.id.edt_password);
			
			if(b7Z)
			{
				spnEncrypt.setVisibility(View.GONE);
				// With spnEncrypt null, getEncType returns -1 and Hide keeps the old iEncType.
				spnEncrypt = null; //disable encryption
				
				//disable text
				TextView tvEnc = (TextView) view.findViewById(R.id.tvEnc);
				if(tvEnc != null)
				{
					tvEnc.setVisibility(View.GONE);
				}
			}
		}
		
		alt_bld.setView(view);
		alt_bld.setPositiveButton(R.string.BTN_ADD, this);
		alt_bld.setNegativeButton(R.string.BTN_CANCEL, this);
		alt_bld.setOnCancelListener(this);
		// dlg must exist before the two label calls below, since both return early while it is
		// null; the count starts at 0.
		dlg = alt_bld.create();
		
		//Show info
		onMarckFile(0);
		onPathChange(fssFileList.sCurrentPath);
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
		if(dlg != null)
		{
			if(fssFileList != null)
			{
				// Restores the path and items saved by Hide, then recomputes the count label from
				// the restored selection.
				fssFileList.sCurrentPath = sPath;
				ExListAdapter laListAdapter = (ExListAdapter) fssFileList.getAdapter();
				if(laListAdapter != null)
				{
					laListAdapter.setListItemsWithPath(oldList, sPath);
					onMarckFile(laListAdapter.getSelectCount());
				}
			}
			if(cbEncrypt != null)
			{
				cbEncrypt.setChecked(bEncrypt);
			}
			if(edtPassword != null)
			{
				edtPassword.setText("");
				edtPassword.setText(sPassword);
			}
			if(spnEncrypt != null)
			{
				spnEncrypt.setSelection(iEncType);
			}
			// Reapplies the last masking choice; bHidePas changes only when setPassword runs while
			// the dialog and password field exist.
			setPassword(bHidePas);
			Show();
		}
	}	
	/**
	 * Returns the adapter's selected items joined by div, or an empty string when nothing is
	 * selected or the dialog is hidden or closed.
	 */
	public String getSelectedFiles(String div)
	{
		if((dlg != null) && (fssFileList != null))
		{
			ExListAdapter laListAdapter = (ExListAdapter) fssFileList.getAdapter();
			if((laListAdapter != null) && (laListAdapter.getSelectCount() > 0))
			{
				return(laListAdapter.getSelectListItems(div));
			}
		}
		return("");
	}
	public String getDir()
	{
		return( ((dlg != null) && (fssFileList != null))?fssFileList.sCurrentPath:"" );
	}
	public void Hide()
	{
		if(dlg != null)
		{
			if(fssFileList != null)
			{
				// State must be read before the views are nulled below; afterwards the getters
				// return empty values until ReShow.
				sPath = fssFileList.sCurrentPath;
				ExListAdapter laListAdapter = (ExListAdapter) fssFileList.getAdapter();
				if(laListAdapter != null)
				{
					oldList = laListAdapter.getListItem();
				}
			}
			if(cbEncrypt != null)
			{
				bEncrypt = cbEncrypt.isChecked();
			}
			if(edtPassword != null)
			{
				sPassword = edtPassword.getText().toString();
			}
			if(spnEncrypt != null)
			{
				iEncType = spnEncrypt.getSelectedItemPosition();
			}
			dlg.dismiss();
		}
		dlg = null;
		tvPath = null;
		tvInfo = null;
		fssFileList = null;
		cbEncrypt = null;
		spnEncrypt = null;
		edtPassword = null;
	}
	public void setPassword(Boolean hide)
	{
		if((dlg != null) && (edtPassword != null))
		{
			bHidePas = hide;
			//Show as password
			int type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			
			//keep normal text
			if(!hide)
			{
				// The visible-password variation contains the password variation's bits, so ORing
				// it in leaves the visible variation and the text shows unmasked.
				type |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			}
			
			edtPassword.setInputType(type);
		}
	}
	public void Close()
	{
		Hide();
		delDialog();
	}
	public int getType()
	{
		return(DLG_FILE_SELECT);
	}
	public void onPathChange(String path)
	{
		if((dlg != null) && (tvPath != null))
		{
			tvPath.setText(path);
		}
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
	public String getPassword()
	{
		// Empty unless the encrypt box exists and is ticked, so text typed before unticking is
		// ignored.
		return((cbEncrypt != null) && (edtPassword != null) && (cbEncrypt.isChecked()) ? edtPassword.getText().toString():"");
	}
	public int getEncType()
	{
		// Returns -1 in 7z mode or when the spinner is absent, including after Hide.
		return(!b7Z && (spnEncrypt != null)?spnEncrypt.getSelectedItemPosition():-1);
	}
	public void onCancel(DialogInterface dialog)
	{
		if(onCancel != null)
		{
			onCancel.onCancel(this);
		}
		Close();
	}
	public void onMarckFile(int count)
	{
		// Each "%1" in the ADD_SELECTED_FILES text is replaced by the count, so 3 selected files
		// put "3" where "%1" stood.
		if((dlg != null) && (tvInfo != null))
		{
			//Set info about the number of selected files
			tvInfo.setText(sInfo.replace("%1", count + ""));
		}
	}
}
