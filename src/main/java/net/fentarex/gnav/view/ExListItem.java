/*
 * One row of a file or archive listing. It holds the name, a type code, an info text, a numeric
 * sort key, and flags for selection and encryption. compareTo puts the folder-up row first, then
 * folders, then files. Files are ordered by the static iSortType, which is shared by all items.
 */
package net.fentarex.gnav.view;

public class ExListItem implements Comparable<ExListItem> {
	private String sText = "";
	private byte    iType = 0;
	private boolean bSelect = false;
	private boolean bEncrypted = false;
	private String  sInfo = "";
	private long    iSort = 0;
	/**
	 * 0 sorts files by name, 1 by extension, and 2 or 3 by iSort, which the views fill with size
	 * or date.
	 */
	public static byte iSortType=0;
	
	public ExListItem(String text, byte type, String info, long sortVal,boolean enc) {
		iType = type;
		sText = text;
		sInfo = info;
		iSort = sortVal;
		bEncrypted=enc;
	}

	public boolean isSelect() {
		return bSelect;
	}

	public void setSelect(boolean select) {
		bSelect = select;
	}
	public boolean isFolder() {
		return iType == ZView.FILE_TYPE_FOLDER || iType == ZView.FILE_TYPE_UP_FOLDER;
	}
	public boolean isSelectable() {
		return iType != ZView.FILE_TYPE_UP_FOLDER;
	}
	public boolean isEncrypted() {
		return bEncrypted;
	}
	public String getText() {
		return sText;
	}
	public String getInfo() {
		return sInfo;
	}
	public byte getType() {
		return iType;
	}
	public long getSort() {
		return iSort;
	}
	
	public static String GetExt(String s)
	{
		// Same rule as Tool.GetExt: a leading dot does not count as an extension.
		return s.lastIndexOf('.') > 0 ? s.substring(s.lastIndexOf('.') + 1, s.length()).toLowerCase() : "";
	}

	/**
	 * The folder-up entry comes first, then folders ordered by name, ignoring case, then files by
	 * iSortType. A null text throws IllegalArgumentException.
	 */
	public int compareTo(ExListItem other) {
		if(this.sText != null) {
			if(isSelectable() && other.isSelectable()){
				if(this.isFolder()){
					  if(other.isFolder()){
						  return this.sText.compareToIgnoreCase(other.getText());
					  }else{
						  return -1;
					  }
				 }else if(!other.isFolder()){
					 switch(iSortType){
					   case 0: return this.sText.compareToIgnoreCase(other.getText());
					   case 1: return GetExt(this.sText).compareToIgnoreCase(GetExt(other.getText()));
					   case 2:
					   // Compares explicitly instead of subtracting, which could overflow when a
					   // long difference is cast to int.
					   case 3: if(this.iSort<other.getSort()){return -1;}else if(this.iSort>other.getSort()){return 1;}else{return 0;}
					   }
				 }
			} else 
				return isSelectable() ? 1 : -1;
		} else 
			throw new IllegalArgumentException();
		// Reached when this row is a file and the other is a folder, so files sort after folders.
		// Also reached for an iSortType outside 0 to 3.
		return 1;
	}
}
