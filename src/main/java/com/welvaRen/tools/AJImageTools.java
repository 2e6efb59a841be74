package com.welvaRen.tools;

import com.welvaRen.AppleJuice;

import java.io.File;

public class AJImageTools {
	/**
	 * Folder of the picture a microblog share uploads, <BLOGICONPATH>/<gameID>.jpeg.
	 */
	public static String BLOGICONPATH = null;

	public static void InitSavePaths() {
		File dir = new File(AppleJuice.GetInstance().GetContext().getFilesDir(), "aj_blogicon");
		dir.mkdirs();
		BLOGICONPATH = dir.getAbsolutePath();
	}
}
