/*
 * Holds the folder for the microblog share picture and writes that picture into it. InitSavePaths
 * must run before SaveBlogImage; until then BLOGICONPATH is null, and the concatenated path starts
 * with "null/".
 */
package com.welvaRen.tools;

import android.graphics.Bitmap;
import android.util.Log;

import com.welvaRen.AppleJuice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AJImageTools {
	/**
	 * Folder of the picture a microblog share uploads, <BLOGICONPATH>/<gameID>.jpeg.
	 */
	public static String BLOGICONPATH = null;

	public static void InitSavePaths() {
		File dir = new File(AppleJuice.GetInstance().GetContext().getFilesDir(), "aj_blogicon");
		// The result of mkdirs is ignored, so a folder that already exists is simply reused.
		dir.mkdirs();
		BLOGICONPATH = dir.getAbsolutePath();
	}

	/**
	 * Writes the picture a share uploads, as a JPEG.
	 */
	public static void SaveBlogImage(Bitmap bitmap) {
		try {
			FileOutputStream out = new FileOutputStream(BLOGICONPATH + "/" + AppleJuice.GetInstance().m_gameID + ".jpeg");
			// Saves at quality 90 out of 100. The file name comes from the game id, so each save
			// overwrites the previous picture of that game.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			Log.w("AJImageTools", "SaveBlogImage: " + e);
		}
	}
}
