/*
 * Static helpers for local files: creating one folder, hashing a file with MD5, summing the bytes
 * under a folder, deleting a file or a whole tree, renaming inside one folder, and copying a file
 * or folder tree into a target folder. dirSize, DeleteFolderRecursiv and Copy call themselves once
 * per child. They treat a null listing from listFiles or list as an empty folder. Errors while
 * hashing or copying are caught and dropped. The caller sees only an empty string, a missing or
 * partial target, or nothing at all.
 */
package net.fentarex.gnav.tool;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileTool
{
	public static void mkDir(String path)
	{
		Log.d("FileTool", "mkDir: " + path);
        File folder = new File(path);
        // mkdir creates only the last path element, so if the parent is missing nothing is created
        // and no error is reported.
        if (!folder.exists())
        	folder.mkdir();
	}

    
    public static String GetMD5(String path){
    	return GetMD5(new File(path));
    }
    /**
     * Returns the MD5 as 32 lowercase hex digits, leading zeros kept, or "" if the file can't be
     * read.
     */
    public static String GetMD5(File f){
    	String md5 = "";
    	try{
    		MessageDigest digest = MessageDigest.getInstance("MD5");
    		InputStream is = new FileInputStream(f);
    		try{
    			byte[] buffer = new byte[4096];
    			int read = 0;
    			// Reads in 4096-byte chunks and stops at the first read that returns 0 or -1.
    			while( (read = is.read(buffer)) > 0) {
    				digest.update(buffer, 0, read);
    			}
    		}finally{
    			is.close();
    		}
    		byte[] md5sum = digest.digest();
    		// Signum 1 makes the value non-negative, so a digest whose first byte has its high bit
    		// set does not print a minus sign.
    		BigInteger bigInt = new BigInteger(1, md5sum);
    		md5 = String.format("%032x", bigInt);
    	}catch(Exception e){
    	}
    	return md5;
    }
    
    public static long dirSize(String dir) {
    	return dirSize(new File(dir));
    }
    
    public static long dirSize(File dir) {
    	long result = 0;
    	// listFiles gives null for a plain file or an unreadable folder, so a plain file passed in
    	// yields 0 rather than its length.
    	File[] fileList = dir.listFiles();
    	if (fileList != null) {
    	   for(int i = 0; i < fileList.length; i++) {
    		   if(fileList[i].isDirectory())
    			   result += dirSize(fileList[i]);
    		   else
    			   result += fileList[i].length();
    	   }
    	   return result;
    	}
    	return 0; 
    }
    
	public static void Delete(String path)
	{
		File f = new File(path);
		if (f.exists())
		{
			if (f.isDirectory())
				DeleteFolderRecursiv(f);
			else
				f.delete();
		}
	}

	public static void DeleteFolder(String path)
	{
		File f = new File(path);
		if (f.exists())
			DeleteFolderRecursiv(f);
	}

	public static void DeleteFolderRecursiv(File fileOrDirectory)
	{
		if (fileOrDirectory.isDirectory()) {
			File[] fileList = fileOrDirectory.listFiles();
			if(fileList != null)
				for (File child : fileList)
					DeleteFolderRecursiv(child);
		}
		// Children are removed first because File.delete fails on a directory that still has
		// entries.
		fileOrDirectory.delete();
	}
	public static boolean Rename(String sPath, String sOldName, String sNewName){
		File file = new File(sPath + "/" + sOldName);
		File new_file = new File(sPath + "/" + sNewName);
		// Returns false if the new name is already taken. Returns true without doing anything if
		// the old file is missing. Otherwise returns the result of renameTo.
		if(new_file != null && new_file.exists()) {
			return false;
		}else if(new_file != null && file != null && file.exists()) {
			return file.renameTo(new_file);
		}
		return true;
	}
	public static void Copy(String old, String newDir) {
		File old_file = new File(old);
		File new_dir = new File(newDir);
		byte[] data = new byte[2048];
		int read=0;
		final int BUFFER = 2048;
		BufferedOutputStream o_stream = null;
		BufferedInputStream i_stream = null;
		if (new_dir.isDirectory() && new_dir.canWrite()) {
			if (old_file.isFile()) {
				// The name keeps its leading slash, e.g. "/sd/a/b.txt" gives "/b.txt", so the
				// target becomes newDir + "/b.txt".
				String file_name = old.substring(old.lastIndexOf("/"),
						old.length());
				File cp_file = new File(newDir + file_name);
				// A file pasted into its own folder is left as it is; opening it for writing
				// would empty it.
				if (cp_file.getAbsoluteFile().equals(old_file.getAbsoluteFile()))
					return;
				try {
					o_stream = new BufferedOutputStream(new FileOutputStream(
							cp_file));
					i_stream = new BufferedInputStream(new FileInputStream(
							old_file));
					while ((read = i_stream.read(data, 0, BUFFER)) != -1)
						o_stream.write(data, 0, read);
					o_stream.flush();
					i_stream.close();
					o_stream.close();
				} catch (Exception e) {
					// A failed copy closes both files and leaves no partial target behind.
					try {
						if (i_stream != null)
							i_stream.close();
						if (o_stream != null)
							o_stream.close();
					} catch (Exception e2) {
					}
					// A non-null output stream means the target file was opened, and possibly
					// created, before the failure.
					if (o_stream != null)
						cp_file.delete();
				}
			} else if (old_file.isDirectory()) {
				String[] files = old_file.list();
				// Same name extraction as for files: copying "/sd/x" into "/mnt" creates "/mnt/x"
				// and copies each child into it.
				String dir = newDir + old.substring(old.lastIndexOf("/"), old.length());
				int len = (files != null) ? files.length : 0;
				File new_folder = new File(dir);
				// Children are copied only if mkdir succeeds, so an existing folder with the same
				// name is not merged into.
				if(new_folder.mkdir())
					for (int i = 0; i < len; i++)
						Copy(old + "/" + files[i], dir);
			}
		}
	}
}
