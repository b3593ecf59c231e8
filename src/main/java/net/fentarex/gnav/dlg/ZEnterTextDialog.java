/*
 * Text entry dialog built on AlertDialog, with a message label and an edit field. The typed text
 * is copied into sText on a button click and on Hide, so it survives ReShow, which rebuilds the
 * dialog on a new context. The password mode is kept in bHidePas for the same reason. The
 * constructors register the dialog in the session list, and Close removes it.
 */
package net.fentarex.gnav.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fentarex.gnav.R;

public class ZEnterTextDialog extends ZDialog implements
		android.content.DialogInterface.OnCancelListener,
		android.content.DialogInterface.OnClickListener {
	
	AlertDialog dlg = null;  
	EditText tText = null;
	
	/**
	 * When nonzero, this caption resource is used as the title instead of sCaption.
	 */
	private int iStrCaption = 0;
	private String sCaption = "";
	private String sText = "";
	private String sMes = "";
	/**
	 * Null means setPassword was never called, so ReShow leaves the input type as it is.
	 */
	private Boolean bHidePas = null;
	
	public ZEnterTextDialog(Context c, int idStrCaption, int idStrMes) {
		iStrCaption = idStrCaption;
		sMes = c.getString(idStrMes);
		create(c);
		addDialog();
	}
	public ZEnterTextDialog(Context c, int idStrCaption, String Mes) {
		iStrCaption = idStrCaption;
		sMes = Mes;
		create(c);
		addDialog();
	}
	public ZEnterTextDialog(Context c, String Caption, int idStrMes) {
		iStrCaption = 0;
		sCaption = Caption;
		sMes = c.getString(idStrMes);
		create(c);
		addDialog();
		
	}
	
	private void create(Context c) {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(c);

		if (iStrCaption != 0) {
			alt_bld.setTitle(iStrCaption);
		} else {
			alt_bld.setTitle(sCaption);
		}

		LinearLayout llmain = new LinearLayout(c); // create layout
		// Rows are inflated into the new LinearLayout, so view is that layout with the rows
		// attached.
		View view = LayoutInflater.from(c).inflate(R.layout.dlg_enter_text, llmain);
		TextView tMes = (TextView)view.findViewById(R.id.tvText);
		tMes.setText(sMes);
		tText = (EditText)view.findViewById(R.id.edt_text);
		
		alt_bld.setView(view);

		alt_bld.setPositiveButton(R.string.BTN_OK, this);
		alt_bld.setNegativeButton(R.string.BTN_CANCEL, this);
		alt_bld.setOnCancelListener(this);
		dlg = alt_bld.create();		
	}
	
	public String getText() {
		return sText;
	}
	
	public void setText(String s) {
		if (dlg != null && tText != null) {
			tText.setText(s);
		}
	}
	
	public void setPassword(Boolean hide) {
		if (dlg != null) {
			bHidePas = hide;
			// hide=true uses the plain password variation; false adds the visible-password
			// variation so the typed text shows.
			int type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			if (!hide) {
				type |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			}			
			tText.setInputType(type);
		}
	}
	
	@Override
	public void Show() {
		if (dlg != null) {
			dlg.show();
		}
	}

	@Override
	public void ReShow(Context c) {
		// Builds a fresh dialog on the given context and restores the text saved by Hide and the
		// password mode.
		create(c);
		if (dlg != null) {
			Show();
			// The password mode is applied again because create built a new EditText.
			if (bHidePas != null) {
				setPassword(bHidePas);
			}
			tText.setText(sText);
		}
	}
	
	@Override
	public void Hide() {
		if (dlg != null) {
			// Text is saved before dismissing so ReShow can restore it; clearing dlg makes Show
			// and setPassword do nothing until ReShow.
			sText = tText.getText().toString();
			dlg.dismiss();
		}
		dlg = null;
	}

	@Override
	public void Close() {
        Hide();
        delDialog();
	}
	
	@Override
	public int getType() {
		return DLG_ENTER_TEXT;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dlg != null) {
			// Text is captured before the callbacks run so listeners can read it through getText.
			sText = tText.getText().toString();
		}
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (onOk != null) {
				onOk.onOk(this);
			}
		}
		if (which == DialogInterface.BUTTON_NEGATIVE) {
			if (onCancel != null) {
				onCancel.onCancel(this);
			}
		}
		// Every button, neutral included, ends by closing and unregistering the dialog.
		Close();
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// A cancel without a button press reports to the same listener as the negative button.
		if (onCancel != null) {
			onCancel.onCancel(this);
		}
        Close();
	}
}
