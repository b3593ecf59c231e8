/*
 * Lists one folder inside an archive into the shared list, using paths of the form
 * "archive||/inner/path". When the archive matches C2JBridge.fListArchive, its rows are read from
 * C2JBridge.GetFileList and sorted. Otherwise the list is cleared to at most the folder-up row,
 * the service is asked to list the archive, and true is returned. Going up from the archive root
 * returns false with the list untouched. It also stores the archive's file name in sPreName and
 * clears any held password.
 */
package net.fentarex.gnav.view;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import net.fentarex.gnav.ZArchiver;
import net.fentarex.gnav.tool.Tool;

import ru.dornezo.zarchiver.arc.C2JBridge;
import ru.dornezo.zarchiver.arc.FileInfo;

public class ARCView extends ZView
{
	public String sCurPath="";
	
	@Override
	public boolean Open(Context context,String sPath, int iFile, List<ExListItem> lFileList)
	{
		boolean ret=false;
		sCurPath=sPath;
		// A path without "||" is not an archive path, so nothing is listed.
		if (!sPath.contains("||"))
			return ret;
		
		if (iFile>=0)
		{
			if (iFile>=lFileList.size())
				return ret;
			if (lFileList.get(iFile).getType()==FILE_TYPE_UP_FOLDER)
				//folder up
				iFile=VIEW_UP_FOLDER;
			else
				sCurPath+="/"+lFileList.get(iFile).getText();
		}
		
		if (iFile==VIEW_UP_FOLDER)
		{
			// Drops the last segment. "/sd/a.zip||/dir" becomes "/sd/a.zip||", and going up again
			// gives "/sd", which has left the archive.
			sCurPath=sPath.substring(0,sPath.lastIndexOf("/"));
			//left the archive
			if (!sCurPath.contains("||"))
			{
				sPreName=sPath.substring(0,sPath.indexOf("||"));
				// Uses sPath's last slash, which at the archive root is the one before the archive
				// name, so "/sd/a.zip||" gives "a.zip".
				sPreName=sPreName.substring(sPath.lastIndexOf("/")+1);
	            if (C2JBridge.sPasswordHold.length()>0)
				{
					C2JBridge.sPasswordHold = "";
					C2JBridge.fListArchive = "";
				}
				return ret;
			}
		}
		
		lFileList.clear();
		if (bAddFolderUp)
			lFileList.add(new ExListItem("...", FILE_TYPE_UP_FOLDER, "", 0, false));
		
		// The "||" index is taken from sPath, but the prefix is the same in sCurPath.
		// "/sd/a.zip||/dir" splits into "/sd/a.zip" and "/dir".
		String sArcPath=sCurPath.substring(0,sPath.indexOf("||"));
		String sPathInArc=sCurPath.substring(sPath.indexOf("||")+2);
		String scInfo="";
		if(sArcPath.compareTo(C2JBridge.fListArchive)==0)
		{
			try {
				for (FileInfo currentFile : C2JBridge.GetFileList(sPathInArc))
				{
					scInfo="";
					if(bFMFileLastMod)
						scInfo=dfFormat.format(currentFile.Date*1000L);
			      	if(bFMFileLastMod&&bFMFileSize)
	      				scInfo+="\n";
				
					byte iType=FILE_TYPE_FOLDER;
					if (!currentFile.Dir)
					{
						iType=getFileType(currentFile.Path);
						if (bFMFileSize)
						scInfo+=Tool.SizeToText(currentFile.Size);
					}
					long iSortVal=0;
					switch (iSortType){
					case 2:
						iSortVal=currentFile.Size;
					break;
					case 3:
						iSortVal=currentFile.Date;
					break;
					}
					lFileList.add(new ExListItem(currentFile.Path, iType, scInfo,iSortVal, currentFile.Enc));
				}
			} catch (Exception e) { }
				Collections.sort(lFileList);
		}
		else
		try {
			// The name keeps its leading slash, e.g. "/a.zip".
			String arcName = sArcPath.substring(sArcPath.lastIndexOf("/"));
			if (arcName == null) arcName = "-";
			ZArchiver.mContext.iService.ArcList(arcName, sArcPath);
		} catch (Exception e) { e.printStackTrace(); }
		return true;
	}

	@Override
	public String GetCurrentPath()
	{
		return sCurPath;
	}
}
