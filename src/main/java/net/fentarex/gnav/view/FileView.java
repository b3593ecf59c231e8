/*
 * Builds popup menus for list rows instead of navigating. Open handles one tapped file, MultiOpen
 * a multiple selection, and Open2 a row action menu. Each of them returns false while
 * cs.iViewAction is not 0. The items depend on whether the path is inside an archive and on the
 * file's extension. Each menu is wired to cs.action and the chosen row indices go into
 * cs.action.selFiles. UpdateFS always returns false.
 */
package net.fentarex.gnav.view;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fentarex.gnav.Actions;
import net.fentarex.gnav.Menus;
import net.fentarex.gnav.R;
import net.fentarex.gnav.dlg.MenuDlg;
import net.fentarex.gnav.gui.MenusItem;

//class for get popup menu
public class FileView extends ZView
{
	public String sCurPath="";
	
	@Override
	public boolean Open(Context context, String sPath, int iFile, List<ExListItem> lFileList)
	{
		sCurPath=sPath;
		boolean ret=false;
		if(cs.iViewAction!=0)return ret;
		if ((iFile < 0)||(iFile >= lFileList.size()))
			return ret;
		//selectable
		if (!lFileList.get(iFile).isFolder())
		{
			String sCaption;
			List<MenusItem> menu= new ArrayList<MenusItem>();
			Menus m=new Menus(context);
			//file system
			if (!sPath.contains("||"))
			{
				if (iFile>=lFileList.size())
					return ret;
				File file = new File(sPath + "/" + lFileList.get(iFile).getText());
				if (file==null)
					return ret;
				if(!file.isFile()) return ret;
				sCaption=file.getName();
				String sName=file.getName().toLowerCase();
				// An APK matches both checks, so it gets Open here and then the archive items.
				if(checkEndsWithInStringArray(sName, ssExtApk))
					m.addItem(menu,Menus.ITEM_OPEN);
				// Archives and APKs get archive items. Other files get Open plus the two
				// compress items.
				if(checkEndsWithInStringArray(sName, ssExtArchive)
					||checkEndsWithInStringArray(sName, ssExtApk)){
					m.addItem(menu,Menus.ITEM_VIEW);
					m.addItem(menu,Menus.ITEM_DECOMPRESS_TO_CUR);	
					m.addItem(menu,Menus.ITEM_DECOMPRESS_TO_NAM);	
					m.addItem(menu,Menus.ITEM_DECOMPRESS);
				}else{
					m.addItem(menu,Menus.ITEM_OPEN);
					m.addItem(menu,Menus.ITEM_COMPRESS_ZIP, "*.zip");	
					m.addItem(menu,Menus.ITEM_COMPRESS_7Z, "*.7z");	
				}
				// Compress is added for every file on the file system, after either branch.
				m.addItem(menu,Menus.ITEM_COMPRESS);	
			//archive
			}else{
				// Inside an archive the caption comes from the row text, and the menu always has
				// the same three items.
				sCaption=lFileList.get(iFile).getText();
				m.addItem(menu,Menus.ITEM_OPEN);
				m.addItem(menu,Menus.ITEM_DECOMPRESS);
				m.addItem(menu,Menus.ITEM_DEL_FILE_FRM_ARC);
			}

			MenuDlg dl=new MenuDlg(context,menu);
			dl.setCaption(sCaption);
			dl.setOnMenuSelect(cs.action);
			// A single index is wrapped in an array so selFiles has the same form as for multiple
			// selections.
			int[] selFile={iFile};
			cs.action.selFiles=selFile;
			ret= true;
		}
		return ret;
	}
	@Override
	public String GetCurrentPath()
	{
		return sCurPath;
	}
	@Override
	public boolean UpdateFS() {
		return false;
	 }
	@Override
	public boolean MultiOpen(Context context,String sPath, int[] iFile, List<ExListItem> lFileList)
	{
		if(cs.iViewAction!=0)return false;
		boolean ret=false;
		List<MenusItem> menu= new ArrayList<MenusItem>();
		Menus m=new Menus(context);
		if (!cs.isInArchive())
		{
			File file = new File(sPath);
			// The default archive names come from the current folder: "/sd/photos" suggests
			// "photos.zip" and "photos.7z".
			m.addItem(menu,Menus.ITEM_COMPRESS_ZIP, file.getName()+".zip");
			m.addItem(menu,Menus.ITEM_COMPRESS_7Z, file.getName()+".7z");
			m.addItem(menu,Menus.ITEM_COMPRESS);
		}
		else
		{
			m.addItem(menu,Menus.ITEM_DECOMPRESS);
			// Deleting from the archive is offered only when the archive format allows editing.
			if (Actions.isSupportEdit(cs.getArchivePath()))
				m.addItem(menu,Menus.ITEM_DEL_FILE_FRM_ARC);
		}
		MenuDlg dl=new MenuDlg(context,menu);
		dl.setCaption(context.getString(R.string.MENU_SELECTED_FILES));
		dl.setOnMenuSelect(cs.action);
		cs.action.selFiles=iFile;
		ret=true;
		return ret;
	}
	@Override
	public boolean Open2(Context context,String sPath, int[] iFile, List<ExListItem> lFileList){
		if (iFile.length<1) return false;
		if(cs.iViewAction!=0)return false;
		List<MenusItem> menu= new ArrayList<MenusItem>();
		Menus m=new Menus(context);
		String sCaption;
		if (iFile.length>1)
		{
			m.addItem(menu,Menus.ITEM_FILE_COPY);
			m.addItem(menu,Menus.ITEM_FILE_REMOVE);
			sCaption=context.getString(R.string.MENU_SELECTED_FILES);
		}
		else
		{
			if ((iFile[0]<0)||(iFile[0]>=lFileList.size()))
				return false;
			File file = new File(sPath + "/" + lFileList.get(iFile[0]).getText());
			// Open as archive and Share are offered only for regular files. Folders get Add to
			// favorites instead.
			if(file.isFile())m.addItem(menu,Menus.ITEM_OPEN_AS_ARCHIVE);

			m.addItem(menu,Menus.ITEM_FILE_INFO);

			m.addItem(menu,Menus.ITEM_FILE_COPY);
			m.addItem(menu,Menus.ITEM_FILE_REMOVE);

			m.addItem(menu,Menus.ITEM_FILE_RENAME);

			if(file.isFile())m.addItem(menu,Menus.ITEM_SHARE);
			else m.addItem(menu,Menus.ITEM_FAVORITE_ADD);
			sCaption=lFileList.get(iFile[0]).getText();
		}
		MenuDlg dl=new MenuDlg(context,menu);
		dl.setCaption(sCaption);
		dl.setOnMenuSelect(cs.action);
		cs.action.selFiles=iFile;
		return true;
	}
}
