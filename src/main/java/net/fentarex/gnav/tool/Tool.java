/*
 * Static helpers shared by the views and actions: extension and MIME lookup, sending or opening a
 * file through an Android intent, a lazily built temp-folder path, bitmap scaling, and
 * human-readable sizes. SendFile, OpenFile and GetTempDir rely on the static ZArchiver.mContext.
 * The first two return at once when it is null. The size units start as English strings and are
 * replaced by localized ones once LoagFileSize has run. The MESSAGE_ constants are a set of
 * integer message codes from 0 to 8.
 */
package net.fentarex.gnav.tool;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;

import net.fentarex.gnav.R;
import net.fentarex.gnav.ZArchiver;

public class Tool
{
	public static final int MESSAGE_UPDATE_FS = 0;
	public static final int MESSAGE_CLOSE_PROGRESS = 1;
	public static final int MESSAGE_SET_PROGRESS = 2;
	public static final int MESSAGE_OPEN_ARCHIVE = 3;
	public static final int MESSAGE_SHOW_TOAST = 4;
	public static final int MESSAGE_SHOW_PASSWORD_DLG = 5;
	public static final int MESSAGE_SET_PROGRESS_TEXT = 6;
	public static final int MESSAGE_OPEN_FILE = 7;
	public static final int MESSAGE_UPDATE_MD5 = 8;

	static String sTemPath = "";

	public static String GetExt(String s)
	{
		// lastIndexOf must be above 0, so a name like ".nomedia" has no extension, and "A.TAR.GZ"
		// gives "gz".
		return s.lastIndexOf('.') > 0 ? s.substring(s.lastIndexOf('.') + 1, s.length()).toLowerCase() : "";
	}
	
	public static String RemoveExt(String s)
	{
		return s.lastIndexOf('.') > 0 ? s.substring(0, s.lastIndexOf('.')) : s;
	}
	
	public static String RemoveAllExt(String s)
	{
		// Cuts at the first dot, so "a.tar.gz" gives "a". A name that starts with a dot is
		// returned whole.
		return s.indexOf('.') > 0 ? s.substring(0, s.indexOf('.')) : s;
	}
	
	public static String getMIME(String sExt){
		String sType = sExt.toLowerCase();
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		
		String smime = mime.getMimeTypeFromExtension(sType);
		if(smime == null){
		if(sType.equals("7z")){ smime = "application/x-7z-compressed";
		}else if(sType.equals("bz2")){ smime = "application/x-bzip2";
		}else if(sType.equals("gz")){ smime = "application/x-gzip";
		}else {smime = "*/*";
		}}
		return smime;
	}
	
	public static void SendFile(String sPath){
		if(ZArchiver.mContext == null)return;

		File file = new File(sPath);
		Uri fileUri = Uri.fromFile(file);

		String ext = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
		String smime = getMIME(ext);
		
		try{
		Intent intent = new Intent(Intent.ACTION_SEND);
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity may be started from a context that
		// is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType(smime);
		intent.putExtra(Intent.EXTRA_STREAM, fileUri);
		ZArchiver.mContext.startActivity(Intent.createChooser(intent, ZArchiver.mContext.getResources().getString(R.string.MENU_SHARE)));
		}catch(Exception e){		
			try{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_STREAM, fileUri);
			ZArchiver.mContext.startActivity(Intent.createChooser(intent, ZArchiver.mContext.getResources().getString(R.string.MENU_SHARE)));			
			}catch(Exception e2){
			}
		}
	}

	public static void OpenFile(String sPath){
		if(ZArchiver.mContext == null)return;

		File file = new File(sPath);
		Uri fileUri = Uri.fromFile(file);

		String ext = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
		String smime = getMIME(ext);
		
		try{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(fileUri, smime);
		ZArchiver.mContext.startActivity(intent);
		}catch(Exception e){		
			try{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(fileUri, "*/*");
			ZArchiver.mContext.startActivity(intent);
			}catch(Exception e2){
			}
		}
	}
	    
	public static String GetTempDir(){
	  // An empty string means not yet computed. The path is built once, and if that throws (for
	  // example because mContext is null) a fixed path is stored instead.
	  if (sTemPath.length()<=0){
	    try{
	      sTemPath=Environment.getExternalStorageDirectory().getPath()+"/Android/data/"+ZArchiver.mContext.getPackageName()+"/temp";
	    }catch(Exception e){
	      sTemPath="/sdcard/Android/data/net.fentarex.gnav/temp";
	    }
	  }
	  return sTemPath;
	}
	
	public static void ClearTempDir(){
		FileTool.DeleteFolder(GetTempDir());
	}
	public static Bitmap GetImageEx(Resources res,int img,int w,int h) {
		final Bitmap bitmapOrg = BitmapFactory.decodeResource(res, img);
		final int width = bitmapOrg.getWidth();
		final int height = bitmapOrg.getHeight();
		Matrix matrix = new Matrix();
		// Scales to 1.1 times the requested size. For example, a 100x50 image with w=h=40 gets
		// factors 0.44 and 0.88 and comes out 44x44.
		float scaleWidth = (w*1.1f) / width;
		float scaleHeight = (h*1.1f) / height;
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
	}

	public static String sGB = "GB";
	public static String sMB = "MB";
	public static String sKB = "KB";
	public static String sB = "B";

	/**
	 * Must run before SizeToText to get localized units. Until then the English defaults are used.
	 */
	public static void LoagFileSize(Context c){
		sGB = c.getResources().getString(R.string.INFO_GB);
		sMB = c.getResources().getString(R.string.INFO_MB);
		sKB = c.getResources().getString(R.string.INFO_KB);
		sB = c.getResources().getString(R.string.INFO_B);
	}
	public static String SizeToText(long len){
		String sOut;//Размер
		// Thresholds are strict, so exactly 1024 prints "1024 B" while 1536 prints "1.50" plus sKB
		// with no space. The decimal separator follows the default locale.
		if (len>1073741824)
      			sOut = String.format("%.2f", ((float)len / (float)1073741824)) + sGB;
		else if (len>1048576)
			sOut = String.format("%.2f", ((float)len / (float)1048576)) + sMB;
		else if (len>1024)
			sOut = String.format("%.2f", ((float)len / (float)1024)) + sKB;
		else
			sOut = String.format("%d ", len) + sB;
		return sOut;
	}
}
