/*
 * Sorts file names into type codes by matching their endings against configurable extension lists,
 * and holds display and sort settings as static fields shared by every instance. getFileType
 * lowercases the name and tests the lists in a fixed order, with checkEndsWithInStringArray doing
 * each test. The instance methods return fixed defaults: UpdateFS reports true, the open methods
 * report false, the current path is empty and the top item is iGoTo.
 */
package net.fentarex.gnav.view;

import android.content.Context;

import java.text.DateFormat;
import java.util.List;

import net.fentarex.gnav.Session;

public class ZView {

	public final static int VIEW_UPDATE=-1;
	public final static int VIEW_UP_FOLDER=-2;
	
        /**
         * getFileType can return every code here except FILE_TYPE_UP_FOLDER and FILE_TYPE_FOLDER,
         * which it never produces.
         */
        public final static byte FILE_TYPE_UNKNOWN =0x00;
        public final static byte FILE_TYPE_UP_FOLDER=0x01;
        public final static byte FILE_TYPE_FOLDER=0x02;
        public final static byte FILE_TYPE_MSWORD=0x05;
        public final static byte FILE_TYPE_APK=0x06;
        public final static byte FILE_TYPE_ARCHIVE=0x07;
        public final static byte FILE_TYPE_AUDIO=0x08;
        public final static byte FILE_TYPE_MSEXCEL=0x09;
        public final static byte FILE_TYPE_PICTURE=0x0A;
        public final static byte FILE_TYPE_MSPOWERPOINT=0x0B;
        public final static byte FILE_TYPE_TEXT=0x0C;
        public final static byte FILE_TYPE_WEB=0x0D;
        public final static byte FILE_TYPE_ACROBAT=0x0E;
        
	public static Session cs = null;
    public static boolean bFMHidenFile = true;
    public static boolean bFMFileLastMod = false;
    public static boolean bFMFileSize = true;
    public static byte iSortType=0;
    public static boolean bAddFolderUp=true;	

    /**
     * These lists start empty, so getFileType gives FILE_TYPE_UNKNOWN for every name until they
     * are filled. Entries are compared against a lowercased name, so an entry holding an uppercase
     * letter can never match.
     */
    public static String[] ssExtAcrobat= new String[0];
    public static String[] ssExtApk= new String[0];
    public static String[] ssExtArchive= new String[0];
    public static String[] ssExtAudio= new String[0];
    public static String[] ssExtExcel= new String[0];
    public static String[] ssExtPicture= new String[0];
    public static String[] ssExtPowerpoint= new String[0];
    public static String[] ssExtText= new String[0];
    public static String[] ssExtWeb= new String[0];
    public static String[] ssExtWord= new String[0];

    public static DateFormat dfFormat=DateFormat.getDateInstance();

	protected static String sPreName = "";
	protected int iGoTo=-1;

        /**
         * Returns true as soon as any suffix matches, and false for an empty array.
         */
        public static boolean checkEndsWithInStringArray(String checkItsEnd,
        String[] fileEndings)
        {
                for(String aEnd : fileEndings)
                {
                        if(checkItsEnd.endsWith(aEnd))
                        return true;
                }
                return false;
        }

        /**
         * The lists are tested in the order Word, APK, archive, audio, Excel, picture, PowerPoint,
         * text, web, Acrobat, and the first hit wins, so an ending that sits in two lists takes
         * the earlier type. For example, if ssExtWord holds ".doc", "Report.DOC" becomes
         * "report.doc" and yields FILE_TYPE_MSWORD (0x05).
         */
        public static byte getFileType(String fileName) {
        String sFilename=fileName.toLowerCase();
        byte result= (checkEndsWithInStringArray(sFilename, ssExtWord))?FILE_TYPE_MSWORD:
            (checkEndsWithInStringArray(sFilename, ssExtApk))?FILE_TYPE_APK:
                (checkEndsWithInStringArray(sFilename, ssExtArchive))?FILE_TYPE_ARCHIVE:
                    (checkEndsWithInStringArray(sFilename, ssExtAudio))?FILE_TYPE_AUDIO:
                        (checkEndsWithInStringArray(sFilename, ssExtExcel))?FILE_TYPE_MSEXCEL:
                            (checkEndsWithInStringArray(sFilename, ssExtPicture))?FILE_TYPE_PICTURE:
                                (checkEndsWithInStringArray(sFilename, ssExtPowerpoint))?FILE_TYPE_MSPOWERPOINT:
                                    (checkEndsWithInStringArray(sFilename, ssExtText))?FILE_TYPE_TEXT:
                                        (checkEndsWithInStringArray(sFilename, ssExtWeb))?FILE_TYPE_WEB:
                                            (checkEndsWithInStringArray(sFilename, ssExtAcrobat))?FILE_TYPE_ACROBAT:FILE_TYPE_UNKNOWN;
        return result;
    }

    public boolean UpdateFS(){
		return true;
	}

	public boolean Open(Context context, String szPath, int iKey,  List<ExListItem> fileList){
		return false;
	}

	public boolean MultiOpen(Context context, String szPath, int[] iKeys,  List<ExListItem> fileList){
		return false;
	}


	public boolean Open2(Context context, String szPath, int[] iKeys,  List<ExListItem> fileList) {
		return false;
	}


	public String GetCurrentPath() {

		return "";
	}


	/**
	 * Gives back iGoTo, which starts at -1 and is not changed anywhere in this class.
	 */
	public int GetTopItem() {
		return iGoTo;
	}


	/**
	 * sPreName is static, so the value set here is seen by all instances.
	 */
	public static void setNameFirst(String sName)
	{
		sPreName = sName;
	}

}
