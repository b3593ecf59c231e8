/*
 * A ListView that browses folders: FSView.Open fills lDirectoryEntries for the current path, and
 * an ExListAdapter shows the entries. Tapping a row either navigates through BrowseTo or, in
 * file-select mode on a non-folder, toggles the row's selection. Callers learn of chosen files,
 * path changes and selection counts through three optional listeners, and each notification does
 * nothing while its listener is unset.
 */
package net.fentarex.gnav.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.fentarex.gnav.Settings;
import net.fentarex.gnav.view.ExListItem;
import net.fentarex.gnav.view.FSView;
import net.fentarex.gnav.view.ZView;

public class FSSelect extends ListView implements AdapterView.OnItemClickListener {

    FileSelectListener cFileSelectListener = null;
    PathChangeListener cPathChangeListener = null;
    FileMarckListener  cFileMarckListener  = null;

    /**
     * Starts at the home directory and is updated by BrowseTo after each successful Open.
     */
    public    String            sCurrentPath = "";
    private   boolean           bMultiSelect;
    /**
     * Shared with the adapter, which holds this same list rather than a copy.
     */
    private   List<ExListItem>  lDirectoryEntries = new ArrayList<ExListItem>();
    private   FSView            v = new FSView();
    /**
     * When true, taps on files mark them instead of opening them, while folders still navigate.
     */
    private   boolean           bSelectFile = false;
    private   Context           mContext;

    public FSSelect(Context context) {
        super(context);
        mContext = context;
        this.setOnItemClickListener(this);
        sCurrentPath = Settings.sHomeDir;
        // VIEW_UPDATE lists sCurrentPath itself without picking an entry.
        BrowseTo(ZView.VIEW_UPDATE);
        this.setCacheColorHint(0);
        this.setDrawingCacheEnabled(false);    
    }

    public FSSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.setOnItemClickListener(this);
        sCurrentPath = Settings.sHomeDir;
        BrowseTo(ZView.VIEW_UPDATE);
        this.setCacheColorHint(0);
        this.setDrawingCacheEnabled(false);    
    }

    public interface FileSelectListener {
        void onFileSelect(String sPath, String sFile);
    }

    public interface PathChangeListener {
        void onPathChange(String sPath);
    }

    public interface FileMarckListener {
        void onMarckFile(int iSelect);
    }
    
    public void setSelectFileMode (boolean SelectFile) {
        this.bSelectFile = SelectFile;
    }

    public void setOnFileClick(FileSelectListener listener) {
        this.cFileSelectListener = listener;
    }

    public void setOnPathChange(PathChangeListener listener) {
        this.cPathChangeListener = listener;
    }

    public void setOnFileMarck(FileMarckListener listener) {
        this.cFileMarckListener = listener;
    }

    private void onFileClick(String sPath, String sFile) {
        if(this.cFileSelectListener != null) {
            this.cFileSelectListener.onFileSelect(sPath, sFile);
        }
    }

    private void onPathChange(String sPath) {
        if(this.cPathChangeListener != null) {
            this.cPathChangeListener.onPathChange(sPath);
        }
    }
    
    private void onFileMarck(int iSelect) {
        if(this.cFileMarckListener != null) {
            this.cFileMarckListener.onMarckFile(iSelect);
        }
    }
    
    /**
     * Asks FSView to open entry iPos of the current folder. A false result means the entry was not
     * entered as a folder, so the file-select listener gets the path and that entry's name;
     * otherwise the path is updated, the list reloaded, and the path and select-count listeners
     * are notified.
     */
    public void BrowseTo(int iPos) {
        boolean old = ZView.bAddFolderUp;
        // Forces the up-folder row on for this listing, and restores the caller's shared flag on
        // either branch.
        ZView.bAddFolderUp = true;
        if ( !v.Open(mContext, sCurrentPath, iPos, lDirectoryEntries) ) {
            onFileClick(v.GetCurrentPath(), lDirectoryEntries.get(iPos).getText());
            ZView.bAddFolderUp = old;
        } else {
            sCurrentPath = v.GetCurrentPath();
            ZView.bAddFolderUp = old;
            
            if (Settings.bGUIAnimation) {
                // The slide direction depends on whether iPos is positive.
                Animation mAnimation = AnimationUtils.makeInAnimation(mContext, iPos > 0);
                this.setAnimation(mAnimation);
            }

            // The adapter is reused across folders so its thumbnail loader survives;
            // setListItemsWithPath clears its thumbnail cache when the path changes.
            ExListAdapter laListAdapter = (ExListAdapter) this.getAdapter();
            if (laListAdapter == null) {
                laListAdapter = new ExListAdapter(mContext);
                laListAdapter.setSelectMode(false);
            }
    
            if (Settings.bGUIAnimation) this.startLayoutAnimation();
            // Passing 0 resets the adapter's count without recounting the new entries' flags.
            laListAdapter.setListItemsWithPath(lDirectoryEntries, 0, sCurrentPath);

            this.setAdapter(laListAdapter);
            
            this.onFileMarck(((ExListAdapter) this.getAdapter()).getSelectCount());
            this.onPathChange(this.sCurrentPath);
        }
    }
    
    /**
     * Creates and attaches an adapter if none exists yet, then sets whether icon taps toggle
     * selection.
     */
    public void setSelectionMode(boolean select) {

        ExListAdapter laListAdapter = (ExListAdapter) this.getAdapter();
        if (laListAdapter == null) {
            laListAdapter = new ExListAdapter(mContext);
            laListAdapter.setSelectMode(select);
            this.setAdapter(laListAdapter);
        } else {
            laListAdapter.setSelectMode(select);
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Folders always navigate; files navigate only outside multi-select and file-select modes,
        // and otherwise toggle their mark and report the new count.
        if (!bMultiSelect && (!bSelectFile || lDirectoryEntries.get(position).isFolder())) {
            BrowseTo(position);
        } else {
            ((ExListAdapter) this.getAdapter()).changeSelect(position);
            onFileMarck( ((ExListAdapter)this.getAdapter()).getSelectCount());
        }
    }
}
