/*
 * Static helpers for files and external storage: renaming within a directory, measuring free
 * space, checking mount state and comparing two file names.
 */
package com.talritro.global;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class FileTool {
	/**
	 * 重命名文件
	 * 
	 * @param source
	 *            ：源文件
	 * @param newName
	 *            ：新文件名
	 * @return 是否重命名成功
	 */
	public static boolean reNameFile(File source, String newName) {
		File to = new File(source.getParentFile(), newName);
		// The new file keeps the source's parent directory; renameTo returns false when the rename
		// fails.
		return source.renameTo(to);
	}
	
	public static long SDCardAvailable() {
		long result = -1;
		try {
			StatFs fs = new StatFs(getExternalDirectory());
			long count = fs.getBlockSize();
			long availu = fs.getAvailableBlocks();
			// Free bytes are block size times available blocks, computed as long. Any exception
			// leaves the result at -1.
			result = count * availu;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean isSDCardAvailable() {
		// Requires more than 40 MiB (41,943,040 bytes) free, so the -1 failure result counts as
		// unavailable.
		return SDCardAvailable() > 1024 * 1024 * 40;
	}

	public static String getExternalDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static boolean isMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
	/**
	 * 比较两个文件名string的顺序
	 * @param prevName
	 * @param currName
	 * @return
	 */
	public static boolean isSort(String prevName,String currName){
		// Compares the names character by character, so the result follows lexicographic order.
		// Equal names give true.
		return (prevName.compareTo(currName) <= 0);
	}
	
}
