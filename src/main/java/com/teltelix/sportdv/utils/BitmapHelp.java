package com.teltelix.sportdv.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes bitmaps to files.
 */
public class BitmapHelp {

	/**
	 * Saves bitmap as a JPEG named name in the folder dir (dir ends in "/"), creating the folder
	 * when it is missing. context is not used.
	 */
	public static void saveFile(Context context, Bitmap bitmap, String dir,
			String name) throws IOException {
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(dir + name);
		BufferedOutputStream out = new BufferedOutputStream(
				new FileOutputStream(file));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
	}
}
