package com.obbefen.log;

import android.content.Context;

import com.obbefen.ip3052.framework.service.ObbefenApp;

import java.io.File;

/**
 * Where the native log files are written.
 */
public class SaveLogHelper {

	/** "log" in the app's external files folder (internal files when there is none); created if missing. */
	public static File getTecomlogDirectory() {
		Context context = ObbefenApp.getAppInstance();
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, "log");
		dir.mkdirs();
		return dir;
	}
}
