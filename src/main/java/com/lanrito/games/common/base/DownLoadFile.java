/*
 * Fetches a URL's whole body into memory, writes it to a temporary file beside the target under
 * external storage, then renames it into place; any failure deletes the temporary file and answers
 * false.
 */
package com.lanrito.games.common.base;

import com.lanrito.games.common.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;

public class DownLoadFile {
	/**
	 * Downloads pUrl into pPath, a path relative to the external storage root. The file is written
	 * beside its place and renamed once whole, so a reader never sees half of it.
	 */
	public static boolean downLoadFile(String pUrl, String pPath) {
		File target = Utils.getExternalFile(pPath);
		// The thread id in the suffix keeps two threads that fetch the same path from sharing one
		// temporary file.
		File part = new File(target.getPath() + ".part" + Thread.currentThread().getId());
		try {
			byte[] content = Utils.readUrl(pUrl);
			target.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(part);
			out.write(content);
			out.close();
			return part.renameTo(target);
		} catch (Exception e) {
			part.delete();
			return false;
		}
	}
}
