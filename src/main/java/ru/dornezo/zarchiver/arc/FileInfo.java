package ru.dornezo.zarchiver.arc;

/**
 * One entry of an archive listing. Paths are compared with '/' below every other character, so a
 * folder and everything under it sit together in the sorted list; a probe with rem_folder set
 * matches the folder itself and every entry under it.
 */
public class FileInfo implements Comparable<FileInfo> {
	public String Path = "";
	public long Size = 0;
	public int Date = 0;
	public boolean Dir = false;
	public boolean Enc = false;
	public boolean rem_folder = false;

	public FileInfo(String path, long size, int date, boolean dir, boolean enc) {
		Path = path;
		Size = size;
		Date = date;
		Dir = dir;
		Enc = enc;
	}

	private static boolean isUnder(String path, String folder) {
		return path.equals(folder) || path.startsWith(folder.endsWith("/") ? folder : folder + "/");
	}

	public int compareTo(FileInfo other) {
		if ((other.rem_folder && isUnder(Path, other.Path)) || (rem_folder && isUnder(other.Path, Path)))
			return 0;
		int len = Math.min(Path.length(), other.Path.length());
		for (int i = 0; i < len; i++) {
			char a = Path.charAt(i), b = other.Path.charAt(i);
			if (a != b)
				return a == '/' ? -1 : b == '/' ? 1 : a - b;
		}
		return Path.length() - other.Path.length();
	}
}
