/*
 * Shows a popup list of menu items anchored to a view, with an arrow pointing at that view. The
 * constructor records the anchor's position relative to a parent view and inflates one row per
 * item. show() then places the popup below, above or beside the anchor, depending on the popup's
 * orientation and on which half of the screen the anchor is in, and lines the arrow up with it.
 * Clicking a row passes its item to the listener set by setOnMenuSelect and dismisses the popup.
 */
package net.fentarex.gnav.dlg;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.fentarex.gnav.R;
import net.fentarex.gnav.gui.MenusItem;

public class QActionDlg implements View.OnClickListener {
    PopupDlg dlg = null; 
    MenuDlg.OnMenuSelect onMenuSel = null;
    /**
     * Anchor's screen x and y, with y made relative to the parent's top.
     */
    private int locate[] = null;
    private View view = null;
    /**
     * Parent's screen y; it is subtracted from the anchor's y here and added back when checking
     * the screen bottom in show().
     */
    private int iTopOffset = 0;
    public QActionDlg (Context c, View p, View v, List<MenusItem> items) {
        locate = new int[2];
        p.getLocationOnScreen(locate);
		iTopOffset = locate[1];
        // The same array first holds the parent's position and then the anchor's; for a parent at
        // y=50 and an anchor at y=300, locate[1] ends up as 250.
        v.getLocationOnScreen(locate);
        locate[1] = locate[1] - iTopOffset;
        view = v;
		dlg = new PopupDlg(c);
		dlg.createDialog(R.layout.dlg_qaction, R.anim.grow_from_top);

        //fill items and it controls
    	LinearLayout listView = (LinearLayout)dlg.findViewById(R.id.popup_linelist);
        LayoutInflater layoutInflater 
          = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for(MenusItem item : items) {
			View vitem = layoutInflater.inflate(R.layout.item_qaction, null);
			// The tag carries the item through to onClick.
			vitem.setTag(item);
			ImageView icon = (ImageView)vitem.findViewById(R.id.icon);
			TextView  text = (TextView)vitem.findViewById(R.id.text);
			text.setText(item.mText);
			// Without an icon the image view is removed from layout rather than left empty.
			if (item.mIcon != null)
				icon.setImageDrawable(item.mIcon);
			else
				icon.setVisibility(View.GONE);
			
			vitem.setOnClickListener(this);
			listView.addView(vitem);
		}		
		
	}
    
    public void setMainToolbar() {
    	if (dlg != null) {
    		dlg.bMainToolBar = true;
    	}
    }
    
    public void show() {
    	int sw = dlg.getScreenW();
    	int sh = dlg.getScreenH();
    	boolean bUp = false;
    	// The arrow direction depends on whether the anchor is in the upper half of the screen;
    	// with sh=800 and locate[1]=250, bUp is true.
    	if (locate[1] < (sh/2)) bUp = true; 
        ImageView img = dlg.getArrow(dlg.getOrientation(), bUp);
        dlg.testShow();
    	
    	// The popup's width and height are read only after testShow.
    	int w = dlg.getW();
    	int h = dlg.getH();
    	int b = dlg.getPaddingBottom();
    	int t = dlg.getPaddingTop();
    	int l = dlg.getPaddingLeft();
        if (dlg.getOrientation()) {
        	// Centred horizontally on the anchor: anchor x 100, width 60 and popup width 200 give
        	// l = 100 + 30 - 100 = 30.
        	l = locate[0] + view.getWidth()/2 - w/2;
        	if (locate[1] < sh/2) {
        		t = locate[1] + view.getHeight();
        		dlg.setPaddingTop(t);
        	} else {
        		b = view.getHeight();
        	}
        } else {
        	// In the other orientation the popup is centred vertically on the anchor, and the
        	// right padding keeps it left of the anchor's x.
        	t = locate[1] + view.getHeight()/2 - h/2;
        	dlg.setPaddingRight(sw-locate[0]);
        }
        if (t < dlg.getPaddingTop()) t = dlg.getPaddingTop();
		// cut to screen
        if ((t + iTopOffset + h) > (sh-dlg.getPaddingBottom())
        		&& !dlg.getOrientation()) {
        	t = (sh-b-h);
	        if (t < dlg.getPaddingTop()) t = dlg.getPaddingTop();
        } else if (dlg.getOrientation()
        		&& (locate[1] < sh/2 && (t + iTopOffset + h) > (sh-dlg.getPaddingBottom()))) {
        	t = (sh-b-h);
	        if (t < dlg.getPaddingTop()) t = dlg.getPaddingTop();
        } else if (dlg.getOrientation() && locate[1] >= sh/2) {
        	t = sh-b-h;
	        if (t < dlg.getPaddingTop()) t = dlg.getPaddingTop();
        }
        Log.d("setPadding", "l: "+l+", t: "+t+", r: "+dlg.getPaddingRight()+", b: "+b);
        dlg.setPadding(l, t, dlg.getPaddingRight(), b);
        if ( dlg.getOrientation()) {
        	// Arrow offset is the anchor centre minus the popup's left edge minus half the arrow
        	// width; with centre 130, l=30 and a 20-wide arrow it is 90.
        	img.setPadding(locate[0] + view.getWidth()/2-l-img.getMeasuredWidth()/2, 0, 0, 0);
        } else {
            img.setPadding(0, locate[1] + view.getHeight()/2-t-img.getMeasuredHeight()/2, 0, 0);
        }
        dlg.hide();
		dlg.show();
    	
    }


	public void setCaption(String caption) {
		TextView tc = (TextView)dlg.findViewById(R.id.menu_caption);
		View divider = dlg.findViewById(R.id.menu_div);
		tc.setText(caption);
		tc.setVisibility(View.VISIBLE);
		divider.setVisibility(View.VISIBLE);
	}
	
	public void setOnMenuSelect(MenuDlg.OnMenuSelect l) {
		onMenuSel = l;
	}
	
    @Override
	public void onClick(View v) {
		// A null view skips the listener and only dismisses.
		if (v != null)
			onMenuSel.onMenuSelect((MenusItem)v.getTag());
		dlg.dismiss();
	}
    
}
