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
		// Nothing opens while another view action is in progress.
		if(cs.iViewAction!=0)return ret;
		if ((iFile < 0)||(iFile >= lFileList.size()))
			return ret;
		//selectable
		if (!lFileList.get(iFile).isFolder())
		{
			// Only files reach this point. Folders and the folder-up entry return false.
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
				// An APK matches both checks, so it gets item 2 here and then the archive items.
				if(checkEndsWithInStringArray(file.getName().toLowerCase(), ssExtApk))
					m.addItem(menu,2);
				// Archives and APKs get archive items. Other files get item 2 plus the two
				// compress items.
				if(checkEndsWithInStringArray(file.getName().toLowerCase(), ssExtArchive)
					||checkEndsWithInStringArray(file.getName().toLowerCase(), ssExtApk)){
					m.addItem(menu,1);
					m.addItem(menu,4);	
					m.addItem(menu,5);	
					m.addItem(menu,3);
				}else{
					m.addItem(menu,2);
					m.addItem(menu,7, "*.zip");	
					m.addItem(menu,8, "*.7z");	
				}
				m.addItem(menu,6);	
			//archive
			}else{
				sCaption=lFileList.get(iFile).getText();
				m.addItem(menu,2);
				m.addItem(menu,3);
				m.addItem(menu,36);
			}

			MenuDlg dl=new MenuDlg(context,menu);
			dl.setCaption(sCaption);
			dl.setOnMenuSelect(cs.action);
			// A single file is wrapped in an array so the action sees the same shape as a multiple
			// selection.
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
			m.addItem(menu,7, file.getName()+".zip");
			m.addItem(menu,8, file.getName()+".7z");
			m.addItem(menu,6);
		}
		else
		{
			m.addItem(menu,3);
			if (Actions.isSupportEdit(cs.getArchivePath()))
				m.addItem(menu,36);
		}
		MenuDlg dl=new MenuDlg(context,menu);
		dl.setCaption(context.getString(R.string.MENU_SELECTED_FILES));
		dl.setOnMenuSelect(cs.action);
		// Stores the caller's array itself, so later changes to it are seen by the action.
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
			m.addItem(menu,16);
			m.addItem(menu,15);
			sCaption=context.getString(R.string.MENU_SELECTED_FILES);
		}
		else
		{
			// The index is checked before use. The multi-entry path never reads the list.
			if ((iFile[0]<0)||(iFile[0]>=lFileList.size()))
				return false;
			File file = new File(sPath + "/" + lFileList.get(iFile[0]).getText());
			if(file.isFile())m.addItem(menu,12);

			m.addItem(menu,14);

			m.addItem(menu,16);
			m.addItem(menu,15);

			m.addItem(menu,46);

			if(file.isFile())m.addItem(menu,13);
			else m.addItem(menu,44);
			sCaption=lFileList.get(iFile[0]).getText();
		}
		MenuDlg dl=new MenuDlg(context,menu);
		dl.setCaption(sCaption);
		dl.setOnMenuSelect(cs.action);
		cs.action.selFiles=iFile;
		return true;
	}
}
