/*
 * Connects Java to the native p7zip library through static state kept per task id, plus one
 * archive file list shared by all tasks. The native list, extract, compress and update calls take
 * a task id, and the same id indexes the status, message and password arrays that InputMessage,
 * InputText, SetPassword and GetStatus read and write. InputText appends archive entries to
 * lArchiveFiles, and GetFileList later returns the direct children of a folder from that list.
 * InputMessage posts requests to the Handler set through setHendler and returns the task's current
 * status without waiting for any reply.
 */
package ru.dornezo.zarchiver.arc;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fentarex.gnav.ZArchiver;

/**
 * Class for comunication with native library
 *
 */
public class C2JBridge {
	
	/**
	 * InputMessage sends these codes as Message.what, and CMD_GET_PASSWORD may instead be answered
	 * at once with the held password.
	 */
	public static final int	CMD_SHOW_MES=0;
	public static final int	CMD_GET_PASSWORD=1;
	public static final int	CMD_SET_PROGRESS=2;
        public static final int	CMD_SET_TEXT=3;
	public static final int	CMD_END_TASK=4;
        public static final int	CMD_GET_PASSWORD_HOLD=5;

    public static final int	MES_FROM_CUSTOM_TEXT=0;
    public static final int	MES_UNKNOWN_FORMAT=1;
    public static final int	MES_WRONG_PASSWORD=2;
    public static final int	MES_CAN_NOT_ARCHIVE=3;
    public static final int	MES_OUT_OF_MEMORY=4;
    public static final int	MES_CRC_ERROR=5;
    public static final int	MES_DATA_ERROR=6;
    public static final int	MES_UNSUPORTED_METOD=7;
    public static final int	MES_UNSUPORTED_ARCHIVE=8;
    public static final int	MES_ERROR_FROM_CUSTOM_TEXT=10;
    
    public static final int	MES_SUCESSFUL_END=11;
    public static final int	MES_UNSUCESSFUL_END=12;
    
    /**
     * SetPassword sets STATUS_PASSWORD_ENTERED, and GetStatus then hands the stored password to
     * the native side.
     */
    public static final int	STATUS_CLEAR=0;
    public static final int	STATUS_PASSWORD_ENTERED=0xFFFF00;
    public static final int	STATUS_CANCEL_PROCESS=0xFFFF01;
	
	/**
	 * Every task id must lie in 0..4, because a larger id overruns the per-task arrays and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int MAX_TASK_COUNT=5;
	
	private static Handler HandlerMes = null;
	private static String[] sMes = new String[MAX_TASK_COUNT];
	private static int[] Status = new int[MAX_TASK_COUNT];
	public static String[] sPassword = new String[MAX_TASK_COUNT];


	private static native void setpassword(int taskId, String password, int passwordSet);
	
	static{
		// The library loads when the class is initialized, which happens before any of the native
		// methods below can run.
		System.loadLibrary("p7zip");
	}

	/**
	 * The held password is reused only while the current session is inside the archive whose path
	 * equals fListArchive.
	 */
	public static String sPasswordHold = "";
	public static String fListArchive = "";
	
	/**
	 * The binary search in delFileFrmList and the early exit in GetFileList both depend on this
	 * list being sorted. InputText appends without sorting, so SortFileList has to run after a
	 * listing.
	 */
	public static List<FileInfo> lArchiveFiles = new ArrayList<FileInfo>();
	
	public native static void setoption(int taskId, int level);
	
	public native static boolean list(int taskId, String archiveName);
	public native static boolean extract(int taskId, String archiveName, String packedFile);
	public native static boolean compres(int taskId, String archiveName, String packedFiles);
	public native static boolean update(int taskId, String archiveName, String addFiles);
	
	public static void setHendler(Handler Hendler){
		HandlerMes = Hendler;
	}
	
	public static void ClearFileList(){
		lArchiveFiles.clear();
	}

        public static String GetFileName(String Path)
        {
            // For example, "/a/b.txt" gives "b.txt", and a path with no '/' is returned whole.
            return Path.lastIndexOf('/')>=0?Path.substring(Path.lastIndexOf('/')+1):Path;
        }        
	
    public static void SortFileList(){
    	Collections.sort(lArchiveFiles);
	}
    
    /**
     * Builds a probe entry with rem_folder set, then keeps removing whatever the binary search
     * finds until the search misses. Which entries and how many match a probe is decided by
     * FileInfo's ordering.
     */
    public static void delFileFrmList(String arcPath, List<String> lDelFiles) {
    	Log.d("Del files", arcPath +": "+lDelFiles.size());
    	
    	int index;
    	FileInfo f;
    	for(String sFile: lDelFiles){
    		f=new FileInfo(arcPath + sFile, 0, 0, false, false);
    		f.rem_folder=true;
    		do{
    			index=Collections.binarySearch(lArchiveFiles, f);
    			if(index>=0 && index<lArchiveFiles.size())
    				lArchiveFiles.remove(index);
    		}while(index>=0);

    	};
    	
    }
    
	public static void addFileToList(String fsPath, String arcPath, List<String> lAddFiles, boolean enc) {
		
		File f;
    	// The trailing slash lets arcPath+sFile form an entry path, so "/dir" with "a.txt" gives
    	// "/dir/a.txt".
    	if(!arcPath.endsWith("/"))
    		arcPath+="/";
		for(String sFile: lAddFiles){
			f=new File(fsPath+"/"+sFile);
			// Modification times are stored in seconds, as milliseconds divided by 1000 and cast
			// to int. A folder is walked recursively instead of being added as a file.
			if(f.isFile())
				lArchiveFiles.add(new FileInfo(arcPath+sFile, f.length(), (int) (f.lastModified()/1000), false, enc));
			if(f.isDirectory()){
				addFileToList(fsPath+"/"+sFile, arcPath+sFile, f.listFiles(), enc);
			}
		};
		// Sorting once after all the additions restores the order that the searches rely on.
		SortFileList();
	}
	
	/**
	 * Each file inside the folder is added with its size and date, and each subfolder recurses.
	 * Folder entries are always stored as not encrypted.
	 */
	private static void addFileToList(String path, String arcPath, File[] files, boolean enc) {
		// An empty directory, or one that can't be listed, is kept as a directory entry with size
		// and date 0.
		if(files==null || files.length<=0)
			lArchiveFiles.add(new FileInfo(arcPath, 0, 0, true, false));
		else
		{
			if(!arcPath.endsWith("/"))
	    		arcPath+="/";
			
			for(File f: files){
				if(f!=null){
					if(f.isFile())
						lArchiveFiles.add(new FileInfo(arcPath + f.getName(), f.length(), (int) (f.lastModified()/1000), false, enc));
					if(f.isDirectory())
						addFileToList(path + "/" + f.getName(), arcPath + f.getName(), f.listFiles(), enc);
				}
			};
		}
	}
	
	/**
	 * Collects the direct children of Path, so for Path "/a" (which becomes "/a/", length 3) the
	 * item "/a/b/c.txt" gives the folder "b" and "/a/d.txt" gives the file "d.txt". Names are
	 * deduplicated by name together with the folder flag, and size and date come from the first
	 * item that produced the name. The loop stops at the first non-matching item after a match,
	 * which is correct only if the sorted list keeps all items under Path next to each other.
	 */
	public static List<FileInfo> GetFileList(String Path) {
		List<FileInfo> list = new ArrayList<FileInfo>();
		
		boolean exit=false;
		if(!Path.endsWith("/"))
			Path+='/';
		int iPathLen=Path.length();
			
		for(FileInfo item: lArchiveFiles){
			if(item.Path.startsWith(Path)){
				exit=true;
				try {
					boolean add=true;
					boolean dir=false;
					int end=item.Path.indexOf('/', iPathLen);
					if(end<0)
						end=item.Path.length();
					else
						dir=true;
					// This test always passes, and an item equal to Path itself gives an empty
					// name.
					if(end>=iPathLen){
						String name=item.Path.substring(iPathLen, end);
						for(FileInfo existItem: list){
							if(existItem.Path.equals(name)&&
							  ((item.Dir||dir)==existItem.Dir)){
								add=false;
								break;
							}
						}
						if(add)
							list.add(new FileInfo(name, item.Size, item.Date, item.Dir||dir, item.Enc));
					};
				} catch (Exception e) {};
			}else if(exit)//закончилось - вышли
				break;
		}
		return list;
	}
	
	/**
	 * When a password request arrives and a held password exists, the request is answered at once
	 * if the session is still in the same archive; otherwise the held password is dropped. The
	 * request is then posted with arg1 as the task and arg2 as the message, and the status is
	 * returned without waiting.
	 */
	public static int InputMessage(int TaskID, int TargetID, int mes) {
		if(TargetID==CMD_GET_PASSWORD && sPasswordHold.length()>0){
			if(ZArchiver.mContext!=null && ZArchiver.mContext.cs!=null)
				Log.d("In mes", ZArchiver.mContext.cs.getArchivePath()+" == "+fListArchive);
			if(ZArchiver.mContext!=null&&
					ZArchiver.mContext.cs!=null &&
					ZArchiver.mContext.cs.isInArchive() &&
					ZArchiver.mContext.cs.getArchivePath().equals(fListArchive)){
				SetPassword(TaskID, sPasswordHold);
				return Status[TaskID];
			}else
				sPasswordHold="";
		};
		
		if(HandlerMes!=null)
			try {
				Message oMessage = HandlerMes.obtainMessage();
				oMessage.arg1 = TaskID;
				oMessage.arg2 = mes;
				oMessage.what = TargetID;
				HandlerMes.sendMessage(oMessage);
				Log.d("C2JBridge", "Send message: "+TargetID);
			} catch (Exception e) {
				Log.d("C2JBridge", "Error resend message!");
			}
		return Status[TaskID];
	}
	
	public static String GetCustomMes(int TaskID) {
		return sMes[TaskID];
	}

	/**
	 * TargetID values 1 to 3 add an archive entry with a leading '/' added when missing, and 4
	 * stores text for GetCustomMes.
	 */
	public static int InputText(int TaskID, int TargetID, String text, int date, long size) {
		switch(TargetID){
		// archive entry: 2 - directory, 3 - encrypted file
		case 1:
		case 2:
		case 3:
			if(text.startsWith("/"))
				lArchiveFiles.add(new FileInfo(text, size, date, TargetID==2, TargetID==3));
			else
				lArchiveFiles.add(new FileInfo('/'+text, size, date, TargetID==2, TargetID==3));
			break;
		case 4:
			sMes[TaskID] = text;
                        Log.d("InputText", text);
			break;
                default:
			break;
		}
		return Status[TaskID];
	}

	public static  void SetPassword(int TaskID, String password){
		Status[TaskID]=STATUS_PASSWORD_ENTERED;
		sPassword[TaskID]=password;
	}

	public static  void SetStatus(int TaskID, int stat){
		Status[TaskID]=stat;
	}


	public static  int GetStatusEx(int TaskID){
		return Status[TaskID];
	}
        
	/**
	 * Unlike GetStatusEx, this call resends the password to the native side on every call while
	 * the status stays STATUS_PASSWORD_ENTERED, with flag 1 if the password is non-empty and 0 if
	 * it is empty.
	 */
	public static  int GetStatus(int TaskID){
		if(Status[TaskID]==STATUS_PASSWORD_ENTERED)
                    setpassword(TaskID, sPassword[TaskID],sPassword[TaskID].length()>0?1:0);
		return Status[TaskID];
	}

	public static  String GetPassword(int TaskID){
		return sPassword[TaskID];
	}
}
