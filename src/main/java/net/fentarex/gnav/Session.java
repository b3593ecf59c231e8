/*
 * Holds the state of one browsing session: current path, file list, selection mode, favorites,
 * history, views and dialogs. The constructor registers itself with ZDialog and ZView, adds three
 * views and loads favorites from Settings. The path helpers split the current path at "||".
 */
package net.fentarex.gnav;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import net.fentarex.gnav.dlg.ZDialog;
import net.fentarex.gnav.gui.MenusItem;
import net.fentarex.gnav.view.ARCView;
import net.fentarex.gnav.view.ExListItem;
import net.fentarex.gnav.view.FSView;
import net.fentarex.gnav.view.FileView;
import net.fentarex.gnav.view.ZView;

public class Session {
  public Session() {
    action = new Actions(this);
    // These are static fields, so all dialogs and views see the most recently constructed Session.
    ZDialog.cs = this;
    ZView.cs = this;
    Views.add(new FileView());
    Views.add(new ARCView());
    Views.add(new FSView());
    buildFaveList();
  }
  
  public boolean         bMultiSelectMode = false;
  public int             iViewAction      = 0;
  public String          sCurrentPath     = Settings.sHomeDir;
  public String          sStartPath       = Settings.sHomeDir;
  public List<ExListItem> filelist         = new ArrayList<ExListItem>();
  public int             FileClick        = 0;
  public List<MenusItem> FavoList         = new ArrayList<MenusItem>();
  public char            iAutoCount       = 0;
  public List<ZView>     Views            = new ArrayList<ZView>();
  public List<ZDialog>   Dialogs          = new ArrayList<ZDialog>();
  public Actions         action           = null;
  
  public Stack<String>   StackHistory     = new Stack<String>();
  
  /**
   * Rebuilds FavoList from scratch. The loop runs over Settings.sAutoFavo, then Settings.sFavo,
   * and iAutoCount counts the leading automatic entries. For example, "[Home]/sdcard|" then
   * "[A]/x|[B]/y|" gives three items and iAutoCount 1.
   */
  public void buildFaveList() {
    FavoList.clear();
    
    String sFavo = Settings.sAutoFavo;
    
    // Entries have the form "[title]path|"; first the automatic ones, then the user's
    for (int i = 0; i < 2; i++) {
      while (sFavo.length() > 0) {
        // Each entry needs ']' and '|', or substring throws; the first character is skipped as the
        // opening bracket.
        String sTitle = sFavo.substring(1, sFavo.indexOf(']'));
     
        sFavo = sFavo.substring(sFavo.indexOf(']') + 1);
        String sDir =sFavo.substring(0, sFavo.indexOf('|'));
        
        sFavo = sFavo.substring(sFavo.indexOf('|') + 1);
        FavoList.add(new MenusItem(sTitle, sDir));    
      }
      
      if (i == 0) {
        iAutoCount = (char) FavoList.size();
        sFavo = Settings.sFavo;
      }
    }
  }
  
  /**
   * "||" separates the archive file from the path inside it. For example, "/sdcard/a.zip||dir/sub"
   * splits into "/sdcard/a.zip" and "dir/sub"; without "||", both getters return "".
   */
  public boolean isInArchive(){
    return sCurrentPath.contains("||");
  }
  
  public String getArchivePath (){
    
    return isInArchive()?sCurrentPath.substring(0, sCurrentPath.indexOf("||")):"";
  }
  
  public String getInArchivePath(){
    return isInArchive()?sCurrentPath.substring(sCurrentPath.indexOf("||") + 2):"";
  } 
}
