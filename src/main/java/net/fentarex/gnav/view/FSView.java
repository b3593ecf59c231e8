/*
 * Lists a folder on the device file system into the shared list. iFile chooses what to open: a row
 * index to enter, VIEW_UP_FOLDER for the parent, or VIEW_UPDATE to reload sPath. After going up,
 * the name of the folder just left is kept in sPreName. Once the list is sorted, iGoTo is set to
 * that row's index. If the target is not a directory, it returns false and leaves the list
 * untouched.
 */
package net.fentarex.gnav.view;

import android.content.Context;

import java.io.File;
import java.util.Collections;
import java.util.List;

import net.fentarex.gnav.tool.Tool;

public class FSView extends ZView
{
	public String sCurPath="";
	public boolean bShowFile = true;

	@Override
	public boolean Open(Context context, String sPath, int iFile, List<ExListItem> lFileList)
	{
		File fNew=null;
		sCurPath=sPath;
		boolean ret=false;
		iGoTo=-1;
		if (iFile>=lFileList.size())
			return ret;
		if (iFile>=0)
		{
			if (lFileList.get(iFile).getType()==FILE_TYPE_UP_FOLDER)
				//folder up
				iFile=VIEW_UP_FOLDER;
			else
				fNew=new File(sPath + "/" + lFileList.get(iFile).getText());
		}
		//dir
		if (iFile==VIEW_UPDATE)
			fNew=new File(sPath);
		else
			sPreName="";
		if (iFile==VIEW_UP_FOLDER)
		{
			File file = new File(sPath);
			sPreName=file.getName();
			fNew=file.getParentFile();
		}
		if (fNew == null || !fNew.isDirectory())
			return ret;
		sCurPath=fNew.getAbsolutePath();

		lFileList.clear();
		// There is no folder-up row at the file system root, where getParent is null.
		if (fNew.getParent() != null && bAddFolderUp)
			lFileList.add(new ExListItem("...", FILE_TYPE_UP_FOLDER, "", 0, false));

		try
		{
			ExListItem itemGo=null;
			// listFiles returns null for an unreadable folder. The resulting exception is caught,
			// so the list keeps only the folder-up row and the method still returns true.
			for (File currentFile : fNew.listFiles())
			{
				//show file check
				if (!bShowFile)
				if(currentFile.isFile())
						continue;
				//hide file check
				if (!bFMHidenFile)
				if(currentFile.getName().startsWith("."))
						continue;

				String scInfo="";
				if(bFMFileLastMod)
				scInfo=dfFormat.format(currentFile.lastModified());
				if(bFMFileLastMod&&bFMFileSize)
					scInfo+="\n";

				byte iType=FILE_TYPE_FOLDER;
				if (!currentFile.isDirectory())
				{
					iType=getFileType(currentFile.getName());
					if (bFMFileSize)
					scInfo+=Tool.SizeToText(currentFile.length());
				}
				long iSortVal=0;
				switch (iSortType){
					case 2:
						iSortVal=currentFile.length();
					break;
					case 3:
						iSortVal=currentFile.lastModified();
					break;
				}
				ExListItem item=new ExListItem(currentFile.getName(),iType, scInfo,iSortVal,false);
				// convert go to name to goto index
				if (sPreName.length()>0)
					if (itemGo==null)
						if (currentFile.getName().equals(sPreName))
							itemGo=item;

				lFileList.add(item);
			}
			Collections.sort(lFileList);
			//fix go to name
			if (itemGo!=null)
				iGoTo=Collections.binarySearch(lFileList, itemGo);
		} catch (Exception e) { }
		ret=true;
		return ret;
	}

	@Override
	public String GetCurrentPath()
	{
		return sCurPath;
	}
}
